package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverQRPackage;

import android.Manifest;
import android.app.Dialog;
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
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.DriverTripStudentsActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.ViewDtos.DriverTripStudentsViewDto;
import com.norvara.eshool_driver.R;

import java.io.IOException;

/**
 * Scans student codes (the student's generatedUserKey). Each matched code asks the driver to
 * confirm boarding or leaving before the state is handed to the trip students screen.
 */
public class DriverStudentsQRCodeScanActivity extends AppCompatActivity implements View.OnClickListener
{
    private static final int REQUEST_CAMERA_PERMISSION = 201;

    private SurfaceView surfaceView;

    private CameraSource cameraSource;

    private DriverMainContext driverMainContext;

    private String locale;

    private int tripId;

    /**
     * True marks scanned students as entering the bus and false as leaving.
     */
    private boolean checkStudents;

    /**
     * Lets only one code be handled at a time; cleared when the dialog closes or a wrong code is
     * reported.
     */
    private boolean pendingAttendanceTaken = false;

    private DriverTripStudentsViewDto foundStudent;

    private Dialog studentAttendanceConfirmationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout._driver_qr_scanner_main_layout);

        driverMainContext = (DriverMainContext) getApplicationContext();

        locale = driverMainContext.getLocale();

        checkStudents = getIntent().getBooleanExtra("SCAN_QR_STATE_EXTRA_KEY", false);

        tripId = getIntent().getIntExtra("tripId", 0);

        surfaceView = findViewById(R.id.surfaceView);

        ImageView backImageView = findViewById(R.id.back_img);

        backImageView.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0)
        {
            try
            {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    cameraSource.start(surfaceView.getHolder());
                else
                    finish();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void initialiseDetectorsAndSources()
    {
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();

        cameraSource = new CameraSource.Builder(this, barcodeDetector).setRequestedPreviewSize(1920, 1080).setAutoFocusEnabled(true).build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback()
        {
            @Override
            public void surfaceCreated(SurfaceHolder holder)
            {
                try
                {
                    if (ActivityCompat.checkSelfPermission(DriverStudentsQRCodeScanActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        cameraSource.start(surfaceView.getHolder());
                    else
                        ActivityCompat.requestPermissions(DriverStudentsQRCodeScanActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
                cameraSource.stop();
            }
        });

        // Runs on the detector's thread; frames seen while a code is pending are dropped.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>()
        {
            @Override
            public void release()
            {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections)
            {
                SparseArray<Barcode> qrCode = detections.getDetectedItems();

                if (qrCode.size() != 0 && !pendingAttendanceTaken && qrCode.valueAt(0) != null && !qrCode.valueAt(0).rawValue.equals(""))
                {
                    pendingAttendanceTaken = true;

                    final String rawValue = qrCode.valueAt(0).rawValue;

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onCodeScanned(rawValue);
                        }
                    });
                }
            }
        });
    }

    /**
     * Matches the code against the students of the trip students screen open on this trip.
     */
    private void onCodeScanned(String rawValue)
    {
        DriverTripStudentsActivity driverTripStudentsActivity = driverMainContext.getDriverTripStudentsActivity();

        foundStudent = null;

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

            pendingAttendanceTaken = false;
        }
    }

    public void showStudentAttendanceDialog(DriverTripStudentsViewDto driverTripStudentsViewDto)
    {
        studentAttendanceConfirmationDialog = new Dialog(this);

        studentAttendanceConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        studentAttendanceConfirmationDialog.setContentView(R.layout._driver_qr_scan_confirmation_dialog_layout);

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
    protected void onPause()
    {
        super.onPause();

        cameraSource.release();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        initialiseDetectorsAndSources();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back_img:
                finish();
                break;
            case R.id.take_attendance_ok_popup_button:
                DriverTripStudentsActivity driverTripStudentsActivity = driverMainContext.getDriverTripStudentsActivity();
                if (driverTripStudentsActivity != null)
                    driverTripStudentsActivity.changeStudentStateFromQR(foundStudent, foundStudent.position, checkStudents);
                studentAttendanceConfirmationDialog.dismiss();
                pendingAttendanceTaken = false;
                break;
            case R.id.take_attendance_cancel_popup_button:
                studentAttendanceConfirmationDialog.dismiss();
                pendingAttendanceTaken = false;
                break;
        }
    }
}
