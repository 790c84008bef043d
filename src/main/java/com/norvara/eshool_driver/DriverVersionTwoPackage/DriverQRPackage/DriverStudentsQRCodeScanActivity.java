/*
 * Keeps the scanner open across many codes: the base class hands each detected code to
 * onCodeScanned, which looks it up among the students shown by the trip students screen for the
 * same trip id. A match opens a confirmation dialog, and pressing OK passes the student, its list
 * position and the enter-or-leave flag to changeStudentStateFromQR on that screen. Both dialog
 * buttons and an unmatched code clear codeFound so the detector accepts the next code; the
 * activity does not finish on a scan.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverQRPackage;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvara.eshool_driver.DriverVersionOnePackage.QRCodeReaderPackage.QRCodeScanActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.DriverTripStudentsActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.ViewDtos.DriverTripStudentsViewDto;
import com.norvara.eshool_driver.R;

/**
 * Scans student codes (the student's generatedUserKey). Each matched code asks the driver to
 * confirm boarding or leaving before the state is handed to the trip students screen.
 */
public class DriverStudentsQRCodeScanActivity extends QRCodeScanActivity
{
    private DriverMainContext driverMainContext;

    private String locale;

    private int tripId;

    /**
     * True marks scanned students as entering the bus and false as leaving.
     */
    private boolean checkStudents;

    private DriverTripStudentsViewDto foundStudent;

    private Dialog studentAttendanceConfirmationDialog;

    @Override
    protected int getLayoutId()
    {
        return R.layout._driver_qr_scanner_main_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        driverMainContext = (DriverMainContext) getApplicationContext();

        locale = driverMainContext.getLocale();

        // A missing extra reads as false, so scans then mark students as leaving.
        checkStudents = getIntent().getBooleanExtra("SCAN_QR_STATE_EXTRA_KEY", false);

        // Compared with the open trip screen's id; a missing extra gives 0.
        tripId = getIntent().getIntExtra("tripId", 0);
    }

    /**
     * Matches the code against the students of the trip students screen open on this trip. The
     * next code is handled once the dialog closes or a wrong code is reported.
     */
    @Override
    protected void onCodeScanned(String rawValue)
    {
        DriverTripStudentsActivity driverTripStudentsActivity = driverMainContext.getDriverTripStudentsActivity();

        // Cleared first so a student matched by an earlier scan is never reused for this code.
        foundStudent = null;

        // A code is matched only when the trip screen is open on the same trip this scanner was
        // started for; otherwise it is reported as wrong.
        if (driverTripStudentsActivity != null && driverTripStudentsActivity.getTripId() == tripId)
        {
            for (DriverTripStudentsViewDto driverTripStudentsViewDto : driverTripStudentsActivity.grabTripStudentsViewDtos())
            {
                if (driverTripStudentsViewDto.generatedUserKey.equals(rawValue))
                {
                    foundStudent = driverTripStudentsViewDto;

                    break;
                }
            }
        }

        if (foundStudent != null)
        {
            showStudentAttendanceDialog(foundStudent);
        }
        else
        {
            Toast.makeText(this, "QR code wrong", Toast.LENGTH_SHORT).show();

            // Reset at once so the detector can take the next code.
            codeFound = false;
        }
    }

    public void showStudentAttendanceDialog(DriverTripStudentsViewDto driverTripStudentsViewDto)
    {
        studentAttendanceConfirmationDialog = new Dialog(this);

        studentAttendanceConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        studentAttendanceConfirmationDialog.setContentView(R.layout._driver_qr_scan_confirmation_dialog_layout);

        // Not cancelable, so the dialog closes only through its two buttons, which are the places
        // that clear codeFound.
        studentAttendanceConfirmationDialog.setCancelable(false);

        SimpleDraweeView studentImageView = studentAttendanceConfirmationDialog.findViewById(R.id.student_image_view);

        TextView studentInfoTextView = studentAttendanceConfirmationDialog.findViewById(R.id.student_info_text_view);

        studentImageView.setImageURI(driverTripStudentsViewDto.imageURL);

        studentInfoTextView.setText(driverTripStudentsViewDto.grabLocalizedFullName().getLocalizedFiledByLocal(locale) + (checkStudents ? " is entering Bus?" : " is leaving Bus?"));

        Button cancelButton = studentAttendanceConfirmationDialog.findViewById(R.id.take_attendance_cancel_popup_button);

        Button okButton = studentAttendanceConfirmationDialog.findViewById(R.id.take_attendance_ok_popup_button);

        cancelButton.setOnClickListener(this);

        okButton.setOnClickListener(this);

        studentAttendanceConfirmationDialog.show();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.take_attendance_ok_popup_button:
                // The trip screen is fetched again, as it may have closed while the dialog was
                // shown; then no state changes but the dialog still closes.
                DriverTripStudentsActivity driverTripStudentsActivity = driverMainContext.getDriverTripStudentsActivity();
                if (driverTripStudentsActivity != null)
                {
                    driverTripStudentsActivity.changeStudentStateFromQR(foundStudent, foundStudent.position, checkStudents);
                }
                studentAttendanceConfirmationDialog.dismiss();
                codeFound = false;
                break;
            case R.id.take_attendance_cancel_popup_button:
                studentAttendanceConfirmationDialog.dismiss();
                codeFound = false;
                break;
            default:
                // Other clicks, such as the back image, go to the base handler, which finishes on
                // the back image.
                super.onClick(view);
        }
    }
}
