/*
 * Checks a student in by scanning the student's own code during a tracked going trip. The sheet
 * item opens the scanner in student-scan mode. An unknown code only raises a toast. A known code
 * opens a confirmation dialog whose OK button marks the student as on the bus, both in the list
 * badge and in the driver's Firebase student node.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverQRPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.DriverTripStudentsActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.TripStudentsTestCase;
import com.norvara.eshool_driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DriverStudentsQRCodeScanActivityTest extends TripStudentsTestCase {

    @Test
    public void checksAStudentInByTheStudentsCode() {
        DriverTripStudentsActivity screen = openTracking(startTrip("samir.haddad", "Bus-1234", R.id.going_trips_list_view, 0));
        sheetItem(screen, R.id.bottom_sheet_check_in_all_students_by_qr_item);
        Intent scan = shadowOf(screen).getNextStartedActivity();
        // The flag puts the scanner in student mode; false is the default if the extra is absent.
        assertTrue(scan.getBooleanExtra("SCAN_QR_STATE_EXTRA_KEY", false));
        DriverStudentsQRCodeScanActivity scanner = Robolectric.buildActivity(DriverStudentsQRCodeScanActivity.class, scan).setup().get();

        showCode(scanner, "999@0@9");
        waitFor(() -> "QR code wrong".equals(ShadowToast.getTextOfLatestToast()));
        // A code that matches no trip student must not open the confirmation dialog.
        assertNull(dialogView(R.id.take_attendance_ok_popup_button));

        showCode(scanner, "301@0@9");
        waitFor(() -> dialogView(R.id.take_attendance_ok_popup_button) != null);
        // The dialog text names the scanned student before anything is written.
        assertEquals("Layla Nasser is entering Bus?", ((TextView) dialogView(R.id.student_info_text_view)).getText().toString());
        dialogView(R.id.take_attendance_ok_popup_button).performClick();
        waitFor(() -> badge(screen, 0).equals("On bus"));
        // A student on the bus has status available in the driver's Firebase student node.
        assertEquals("available", ((Map<?, ?>) firebase("driverList/501@3@9/driverStudentList/301@0@9")).get("status"));
    }
}
