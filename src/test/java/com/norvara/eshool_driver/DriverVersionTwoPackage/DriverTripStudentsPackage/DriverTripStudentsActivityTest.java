/*
 * Covers the trip students screen. It shows each student's state from Firebase. It checks students
 * in and out by tap, by the sheet's all-in and all-out items or by message, stops a trip with or
 * without the teacher's code, and closes when another device takes the trip. Tests start a trip
 * with startTrip and open the screen either plainly with openScreen or with tracking through
 * openTracking. They then read row badges, Firebase nodes under DRIVER and the request bodies the
 * test server recorded.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripStudentsLogDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverQRPackage.DriverTeacherQRCodeScanActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.Fragments.DriverTripStudentsLegendBottomSheetFragment;
import com.norvara.eshool_driver.R;
import com.norvara.eshool_driver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DriverTripStudentsActivityTest extends TripStudentsTestCase {
    /**
     * Driver node of the first test account, which the going-trip helper starts with.
     */
    private static final String DRIVER = "driverList/501@3@9";

    /**
     * Opens row 0 of the going list with tracking running, the starting point most tests share.
     */
    private DriverTripStudentsActivity openGoingTrip() {
        return openTracking(startTrip("samir.haddad", "Bus-1234", R.id.going_trips_list_view, 0));
    }

    private static JsonNode lastReceived(String path) {
        List<JsonNode> bodies = TestServer.get().received(path);
        // Returns the newest recorded body, or null when the path received no request.
        return bodies.isEmpty() ? null : bodies.get(bodies.size() - 1);
    }

    @Test
    public void showsTheTripStudentsWithTheirStatesFromFirebase() {
        Intent open = startTrip("samir.haddad", "Bus-1234", R.id.going_trips_list_view, 0);
        // Written before the screen opens, so the first student is already on the bus when the
        // list loads.
        writeFirebase(DRIVER + "/driverStudentList/301@0@9", Map.of("isAbsent", false, "notes", "", "status", "available"));

        DriverTripStudentsActivity screen = openScreen(open);

        waitFor(() -> badge(screen, 0).equals("On bus"));
        // The second student shows Absent with no Firebase entry, matching the absent flag set
        // when the trip started.
        assertEquals("Absent", badge(screen, 1));
        assertEquals("Layla Nasser", rowText(screen, 0, R.id.row_student_name));
        assertEquals("Omar Saleh", rowText(screen, 1, R.id.row_student_name));
    }

    @Test
    public void marksOnlyTheListedStudentsAsNext() {
        // A second account with its own driver node under 502@3@9.
        Intent open = startTrip("lina.karam", "Route-5678", R.id.going_trips_list_view, 0);
        // The next list is written as a bracketed string; only the student whose key it contains
        // gets the Next badge, and the other row's badge stays empty.
        writeFirebase("driverList/502@3@9/nextStudentIdList", "[304@0@9]");

        DriverTripStudentsActivity screen = openScreen(open);

        waitFor(() -> badge(screen, 0).equals("Next"));
        assertEquals("", badge(screen, 1));
    }

    @Test
    public void checksAStudentInAndOutByTapOnAnArrivingTrip() {
        DriverTripStudentsActivity screen = openTracking(startTrip("samir.haddad", "Bus-1234", R.id.arriving_trips_list_view, 0));
        // Places the bus at the first student's home, so the later drop-off counts as inside the
        // home zone.
        moveBus(33.5138, 36.2765, 0);

        // On an arriving trip the first tap checks the student in.
        tapStudent(screen, 0);
        waitFor(() -> badge(screen, 0).equals("On bus"));
        assertEquals("available", ((Map<?, ?>) firebase(DRIVER + "/driverStudentList/301@0@9")).get("status"));
        // After the check-in Firebase names 303@0@9 as the next student, row 1 shows Next, and the
        // checked-in student is stored as selected.
        assertEquals("303@0@9", firebase(DRIVER + "/nextStudentId"));
        assertEquals("Next", badge(screen, 1));
        assertTrue(app.getDriverDataBaseFunctions().grabDriverTripStudents(12).get(0).selected);

        // Counts earlier notifications so that the wait below detects the one the second tap
        // sends.
        int notified = TestServer.get().received("notifyTeachersAboutStudentLocation").size();
        // A second tap on the same row checks the student out.
        tapStudent(screen, 0);
        waitFor(() -> TestServer.get().received("notifyTeachersAboutStudentLocation").size() > notified);
        JsonNode notify = lastReceived("notifyTeachersAboutStudentLocation");
        assertEquals(12, notify.get("tripId").asInt());
        // The drop-off happened at home, so the notification lists no student dropped outside
        // home.
        assertEquals(0, notify.get("studentsDroppedOutsideHomeLocation").size());
        Map<?, ?> state = (Map<?, ?>) firebase(DRIVER + "/driverStudentList/301@0@9");
        assertEquals("notAvailable", state.get("status"));
        assertEquals(true, state.get("droppedInHomeZone"));
        waitFor(() -> badge(screen, 0).equals(""));
        List<DriverTripStudentsLogDB> logs = app.getDriverDataBaseFunctions().grabDriverTripStudentsLogDB();
        // One log per tap: status 1 for the check-in, then status 2 with the home-zone flag for
        // the check-out.
        assertEquals(2, logs.size());
        assertEquals(1, (int) logs.get(0).status);
        assertEquals(2, (int) logs.get(1).status);
        assertEquals(true, logs.get(1).droppedInHomeZone);
    }

    @Test
    public void aRecycledRowDropsTheLastStudentsPhoto() {
        ((ObjectNode) TestServer.get().getData().at("/drivers/0/trips/0/students/0")).put("imageURL", "file:///photos/layla.png");
        // The first student's photo URL was set on the server before the trip loads.
        DriverTripStudentsActivity screen = openGoingTrip();
        ListView list = screen.findViewById(R.id.student_list_view);

        // Asks the adapter for a fresh row for student 0; its photo controller refers to the file
        // that was set.
        View row = list.getAdapter().getView(0, null, list);
        SimpleDraweeView photo = row.findViewById(R.id.row_student_image);
        assertTrue(photo.getController().toString().contains("layla.png"));
        // Reusing that row as convertView for student 1 must replace the photo, so a recycled row
        // never keeps the previous student's picture.
        list.getAdapter().getView(1, row, list);
        assertFalse(photo.getController().toString().contains("layla.png"));
    }

    @Test
    public void aCheckInWhoseScreenClosedMeanwhileIsDroppedQuietly() {
        DriverTripStudentsActivity screen = openGoingTrip();

        tapStudent(screen, 0);
        // Pressing back right after the tap closes the screen while the check-in is still in
        // flight.
        screen.onBackPressed();
        // Firebase still receives the check-in, and the screen finishes without a failure.
        waitFor(() -> "available".equals(((Map<?, ?>) firebase(DRIVER + "/driverStudentList/301@0@9")).get("status")));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logsNoCheckInForTheAbsentStudentTheNextMarkerSkips() {
        DriverTripStudentsActivity screen = openGoingTrip();

        // Only the present student is checked in; the absent second student gets no log, so
        // exactly one entry is stored.
        tapStudent(screen, 0);

        waitFor(() -> badge(screen, 0).equals("On bus"));
        assertEquals(1, app.getDriverDataBaseFunctions().grabDriverTripStudentsLogDB().size());
    }

    @Test
    public void checksAllStudentsInThenOut() {
        DriverTripStudentsActivity screen = openGoingTrip();

        // Checks in every student at once, including the one marked absent, whose badge also turns
        // to On bus.
        sheetItem(screen, R.id.bottom_sheet_check_in_all_students_item);
        waitFor(() -> badge(screen, 1).equals("On bus"));
        assertEquals("On bus", badge(screen, 0));
        assertEquals("available", ((Map<?, ?>) firebase(DRIVER + "/driverStudentList/302@0@9")).get("status"));
        // The loader dialog is closed once the batch is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        sheetItem(screen, R.id.bottom_sheet_check_out_all_students_item);
        // After the all-out item, the absent student's badge goes back to Absent and the first
        // student's badge clears.
        waitFor(() -> badge(screen, 1).equals("Absent"));
        assertEquals("", badge(screen, 0));
        assertEquals("notAvailable", ((Map<?, ?>) firebase(DRIVER + "/driverStudentList/301@0@9")).get("status"));
        assertFalse(app.getDriverDataBaseFunctions().grabDriverTripStudents(11).get(0).selected);
        // Four logs in all: one check-in and one check-out for each of the two students.
        assertEquals(4, app.getDriverDataBaseFunctions().grabDriverTripStudentsLogDB().size());
    }

    @Test
    public void sendsATripMessageToTheStudentsNotOnTheBus() {
        DriverTripStudentsActivity screen = openGoingTrip();
        tapStudent(screen, 0);
        waitFor(() -> badge(screen, 0).equals("On bus"));
        // Counts earlier sends so the test can show that the blocked first attempt adds none.
        int sent = TestServer.get().received("sendTripMessage").size();

        View messageIcon = screen.findViewById(R.id.toolbar_send_message_image_view);
        assertEquals(View.VISIBLE, messageIcon.getVisibility());
        messageIcon.performClick();
        // The dialog shows a time input; the 10 typed below is sent as tripDurationMessage.
        waitFor(() -> dialogView(R.id.time_input_container) != null && dialogView(R.id.time_input_container).getVisibility() == View.VISIBLE);
        ((EditText) dialogView(R.id.time_input_edit_text)).setText("10");
        // Pressing add before choosing recipients shows the error and sends nothing.
        dialogView(R.id.popup_add_button).performClick();
        assertEquals(View.VISIBLE, dialogView(R.id.popup_error_text).getVisibility());
        assertEquals(sent, TestServer.get().received("sendTripMessage").size());

        // The not-on-bus option targets only students who are not checked in, which leaves 302
        // because 301 is on the bus.
        dialogView(R.id.not_students_radio).performClick();
        dialogView(R.id.popup_add_button).performClick();
        waitFor(() -> TestServer.get().received("sendTripMessage").size() > sent);
        JsonNode message = lastReceived("sendTripMessage");
        assertEquals(11, message.get("tripId").asInt());
        assertEquals("The bus is running late", message.get("tripMessage").asText());
        assertEquals("10", message.get("tripDurationMessage").asText());
        assertEquals(1, message.get("studentIdList").size());
        assertEquals(302, message.get("studentIdList").get(0).get("id1").asInt());
        // The screen drops its dialog reference after a successful send.
        waitFor(() -> screen.messageDialog == null);
    }

    @Test
    public void stopsTheTripAndAcceptsAnEndOfATripAlreadyEnded() {
        Intent open = startTrip("samir.haddad", "Bus-1234", R.id.going_trips_list_view, 0);
        DriverTripStudentsActivity screen = openTracking(open);
        tapStudent(screen, 0);
        waitFor(() -> badge(screen, 0).equals("On bus"));
        // A speed of 30 here shows up in the end log as maxSpeed 108, against the trip's speed
        // limit of 60.
        moveBus(33.5200, 36.2800, 30);
        // Counts the start log already sent, so the stop must add exactly one more.
        int ends = TestServer.get().received("addDriverTripLog").size();

        sheetItem(screen, R.id.bottom_sheet_stop_trip_item);
        waitFor(screen::isFinishing);
        JsonNode end = lastReceived("addDriverTripLog");
        assertEquals(ends + 1, TestServer.get().received("addDriverTripLog").size());
        assertEquals(11, end.get("tripId").asInt());
        assertTrue(end.get("tripEnded").asBoolean());
        // The end log lists student 301 with status 1, the checked-in state.
        assertEquals(301, end.get("students").get(0).get("studentId").asInt());
        assertEquals(1, end.get("students").get(0).get("status").asInt());
        assertEquals(108, end.get("tripSpeedLogs").get(0).get("maxSpeed").asInt());
        assertEquals(60, end.get("tripSpeedLogs").get(0).get("speedLimit").asInt());
        // Stopping removes the whole driver node from Firebase and stops the location service.
        assertNull(firebase(DRIVER));
        assertNotNull(shadowOf(app).getNextStoppedService());
        waitFor(() -> !trips.isThereAnyActiveTrip());

        // Reopening the same trip after it ended and stopping again must still finish the screen,
        // so ending an already ended trip is accepted.
        DriverTripStudentsActivity again = openScreen(open);
        sheetItem(again, R.id.bottom_sheet_stop_trip_item);
        waitFor(again::isFinishing);
    }

    @Test
    public void stopsTheTripAfterTheTeachersCodeWhenTheSchoolAsksForIt() {
        ((ObjectNode) TestServer.get().getData().get("tripSettings")).put("QRRequiredOnEndTrip", true);
        DriverTripStudentsActivity screen = openGoingTrip();

        // With QRRequiredOnEndTrip set, stopping opens the teacher scanner instead of ending at
        // once.
        sheetItem(screen, R.id.bottom_sheet_stop_trip_item);
        Intent scan = shadowOf(screen).getNextStartedActivity();
        DriverTeacherQRCodeScanActivity scanner = Robolectric.buildActivity(DriverTeacherQRCodeScanActivity.class, scan).setup().get();
        showCode(scanner, "501@3@9");
        waitFor(scanner::isFinishing);
        // Returning the scanner's result to the screen lets the stop go ahead, after which the
        // driver node is removed.
        shadowOf(screen).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        waitFor(screen::isFinishing);
        assertNull(firebase(DRIVER));
    }

    @Test
    public void aFailedEndOfTripHidesTheLoaderAndKeepsTheScreen() {
        DriverTripStudentsActivity screen = openGoingTrip();
        // An expired token makes the end request fail; the loader must hide and the screen must
        // stay open.
        app.getDriverDataBaseFunctions().grabActiveUser().authToken = "expired";

        sheetItem(screen, R.id.bottom_sheet_stop_trip_item);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aTripTakenByAnotherDeviceClosesTheScreen() {
        DriverTripStudentsActivity screen = openGoingTrip();

        // A different deviceId in the driver node means another device has taken the trip.
        writeFirebase(DRIVER + "/deviceId", "another-device");

        waitFor(screen::isFinishing);
        // The screen shows the trip-taken dialog and stops the location service while it finishes.
        assertNotNull(dialogView(R.id.trip_taken_close_dialog_button));
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void showsTheLegendAndTheStudentsViewItemClosesTheSheet() {
        DriverTripStudentsActivity screen = openGoingTrip();

        screen.findViewById(R.id.toolbar_trips_info_image_view).performClick();
        // Used only to let queued work settle before the fragment list is read.
        waitFor(() -> true);
        // The legend sheet is the only fragment at this point, so index 0 holds it.
        DriverTripStudentsLegendBottomSheetFragment legend = (DriverTripStudentsLegendBottomSheetFragment) screen.getSupportFragmentManager().getFragments().get(0);
        assertTrue(legend.getDialog().isShowing());

        // The students view item closes the options sheet, so the latest dialog is no longer
        // showing.
        sheetItem(screen, R.id.bottom_sheet_students_view_item);
        waitFor(() -> true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
