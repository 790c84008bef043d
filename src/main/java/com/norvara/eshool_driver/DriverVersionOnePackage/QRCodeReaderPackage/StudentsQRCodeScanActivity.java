/*
 * Scans barcodes from the camera preview and matches the decoded text against the trip's student
 * list held by the application object. A match opens a confirmation dialog, and tapping OK sends
 * the student's new state to the students screen. onResume builds the detector and camera source
 * and hooks the surface callbacks, which start the camera if permission is already granted or
 * request it; onPause releases the camera. Detections arrive off the UI thread, so results are
 * posted with runOnUiThread. The pendingAttendanceTaken flag blocks further detections until the
 * dialog closes or the code is rejected.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.QRCodeReaderPackage;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.norvara.eshool_driver.DriverVersionOnePackage.Main;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTripStudents;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.LocalizedField;
import com.norvara.eshool_driver.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StudentsQRCodeScanActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code sent with the camera permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    ImageView backImg;
    SurfaceView surfaceView;
    TextView txtBarcodeValue;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    /**
     * Raw text of the last accepted code, written on the detector thread and compared with each
     * student's uniqueId; set to null after a wrong code.
     */
    String intentData = "";
    List<String> intentDataList = new ArrayList<>();
    /**
     * Gate that lets only one detection be handled at a time. It is set on the first frame whose
     * code is non-empty and cleared when the dialog closes or a wrong code is reported.
     */
    boolean pendingAttendanceTaken = false;
    /**
     * True makes the dialog ask whether the student is entering the bus, false whether they are
     * leaving; it is passed unchanged to changeStudentStateFromQR.
     */
    public boolean checkStudents = false;
    Dialog studentAttendanceConfirmationDialog;
    /**
     * Student matched by the latest scan; setStudentState reads it later when OK is tapped, so it
     * must still refer to the dialog's student then.
     */
    DriverTripStudents foundStudent = null;
    boolean isManager;
    Main main;
    String locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_scanner_main_layout);

        // The cast only succeeds if the application class is Main, which supplies the locale, the
        // student list and the students activity.
        main = (Main) getApplicationContext();
        locale = main.getLocale();

        Intent intent = getIntent();
        if (intent.hasExtra("SCAN_QR_STATE_EXTRA_KEY")) {
            // When the extra is absent, checkStudents stays false, so the dialog asks about
            // leaving the bus.
            checkStudents = intent.getBooleanExtra("SCAN_QR_STATE_EXTRA_KEY", false);
        }

        // Camera setup happens in onResume, which runs after onCreate, so the surface view must
        // already be looked up here.
        initViews();

    }

    private void initViews() {
        surfaceView = findViewById(R.id.surfaceView);
        backImg = findViewById(R.id.back_img);
        backImg.setOnClickListener(this);
    }

    /**
     * On grant the camera starts on the existing surface; on denial the screen closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // Walks the parallel arrays. If CAMERA was granted, the camera starts on the
                // surface built in onResume; if it was denied, onBackPressed closes the screen.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        try {
                            if (grantResult == PackageManager.PERMISSION_GRANTED)
                                cameraSource.start(surfaceView.getHolder());
                            else
                                onBackPressed();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
        }
    }

    private void initialiseDetectorsAndSources() {

        // ALL_FORMATS decodes any barcode type, not only QR, and its raw text is what gets
        // matched.
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // 1920x1080 is only a requested preview size; the camera picks the closest size it
        // supports.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {

                    // Starting needs both the surface and the permission. Without the permission,
                    // the request is made here and the start moves to onRequestPermissionsResult.
                    if (ActivityCompat.checkSelfPermission(StudentsQRCodeScanActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED)
                        cameraSource.start(surfaceView.getHolder());
                    else
                        ActivityCompat.requestPermissions(StudentsQRCodeScanActivity.this, new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

                // Stops the preview when the surface goes away.
                cameraSource.stop();
            }
        });


        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                // When several codes are in view, only the first entry, valueAt(0), is considered.
                final SparseArray<Barcode> qrCode = detections.getDetectedItems();
                if (qrCode.size() != 0 && !pendingAttendanceTaken) {
                    if (qrCode.valueAt(0) != null && !qrCode.valueAt(0).rawValue.equals("")) {
                        // The flag is set before the lookup, so frames that arrive while the
                        // result is being handled are skipped.
                        pendingAttendanceTaken = true;
                        intentData = qrCode.valueAt(0).rawValue;
                        onCheckWorked();
                        try {
                            // Blocks the detector thread for one second, which delays handling of
                            // the next frame.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Does a linear search for the first student whose uniqueId equals intentData. If the students
     * activity is null, no dialog or toast appears and the flag is not cleared here.
     */
    private void onCheckWorked() {
        foundStudent = null;
        if (main.getStudentsActivity() != null) {
            for (DriverTripStudents driverTripStudents : main.getStudentList()) {
                if (driverTripStudents.uniqueId.equals(intentData)) {
                    foundStudent = driverTripStudents;
                    break;
                }
            }
            if (foundStudent != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showStudentAttendanceDialog(foundStudent);
                    }
                });

            } else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the flag after the toast lets scanning resume.
                        Toast.makeText(StudentsQRCodeScanActivity.this, "QR code wrong", Toast.LENGTH_SHORT).show();
                        pendingAttendanceTaken = false;
                        intentData = null;

                    }
                });
        }
    }


    @Override
    public void onBackPressed() {
        // Back only finishes the screen; no scan state is saved.
        finishThisActivity();
    }

    private void finishThisActivity() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera; onResume builds a new one.
        cameraSource.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen becomes visible, including after onCreate, so the camera is
        // rebuilt after every pause.
        initialiseDetectorsAndSources();
    }

    @Override
    public void onClick(View view) {
        // The back image and both dialog buttons share this listener and are told apart by view
        // id.
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.take_attendance_ok_popup_button:
                // The state is applied before dismissing, while foundStudent still refers to the
                // confirmed student.
                setStudentState();
                dismissStudentAttendanceDialog();
                pendingAttendanceTaken = false;
                break;
            case R.id.take_attendance_cancel_popup_button:
                dismissStudentAttendanceDialog();
                pendingAttendanceTaken = false;
                break;
        }
    }

    public void setStudentState() {

        // Passes the uniqueId and checkStudents to the students activity; if that activity is
        // gone, nothing happens.
        if (main.getStudentsActivity() != null)
            main.getStudentsActivity().changeStudentStateFromQR(foundStudent.uniqueId, checkStudents);
    }

    public void showStudentAttendanceDialog(DriverTripStudents driverTripStudents) {
        // Prevents a second dialog from opening while one is already showing.
        if (studentAttendanceConfirmationDialog != null && studentAttendanceConfirmationDialog.isShowing())
            return;
        studentAttendanceConfirmationDialog = new Dialog(this);
        studentAttendanceConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        studentAttendanceConfirmationDialog.setContentView(R.layout.qr_confirmation_dialog_layout);
        studentAttendanceConfirmationDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled, so only OK or Cancel close it, and both clear the flag
        // that reopens scanning.
        studentAttendanceConfirmationDialog.setCancelable(false);
        SimpleDraweeView studentImageView = studentAttendanceConfirmationDialog
                .findViewById(R.id.student_image_view);
        TextView studentInfoTextView = studentAttendanceConfirmationDialog
                .findViewById(R.id.student_info_text_view);
        studentImageView.setImageURI(driverTripStudents.imageURL);

        if (checkStudents) {
            // Shows the student's name, localized by the app locale, followed by an English
            // question.
            studentInfoTextView.setText((new LocalizedField(driverTripStudents.fullname)
                    .getLocalizedFiledByLocal(locale)
                    + " " + "is entering Bus?"));
        }
        else {
            studentInfoTextView.setText((new LocalizedField(driverTripStudents.fullname)
                    .getLocalizedFiledByLocal(locale)
                    + " " + "is leaving Bus?"));
        }
        Button cancelButton = studentAttendanceConfirmationDialog
                .findViewById(R.id.take_attendance_cancel_popup_button);
        Button okButton = studentAttendanceConfirmationDialog
                .findViewById(R.id.take_attendance_ok_popup_button);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        studentAttendanceConfirmationDialog.show();
    }

    public void dismissStudentAttendanceDialog() {
        // Clearing the flag here as well means every dismissal reopens scanning.
        pendingAttendanceTaken = false;
        if (studentAttendanceConfirmationDialog != null) {
            studentAttendanceConfirmationDialog.dismiss();
        }
    }
}
