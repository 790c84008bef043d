/*
 * Runs a camera preview on a SurfaceView, feeds its frames to a barcode detector for all formats,
 * and passes the first non-empty code to onCodeScanned on the UI thread, which by default returns
 * it to the caller and finishes. onResume builds a new detector and camera source each time and
 * onPause releases the camera source. The surface callback starts the camera once the surface
 * exists, asking for the camera permission first if it is missing, and onRequestPermissionsResult
 * starts it on grant or finishes on denial. Subclasses change the layout through getLayoutId and
 * the handling through onCodeScanned, clearing codeFound to accept another code.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.QRCodeReaderPackage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.norvara.eshool_driver.R;

import java.io.IOException;

/**
 * Scans one code and returns it to the caller as the "RawValue" extra with RESULT_OK, together
 * with the extras it was started with. The current app's scanners build on it.
 */
public class QRCodeScanActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code matched in onRequestPermissionsResult to recognise the camera request made from
     * surfaceCreated.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    ImageView backImg;
    SurfaceView surfaceView;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    /**
     * Lets only one code be handled at a time.
     */
    protected boolean codeFound = false;

    /**
     * Overridden by subclasses; the layout must hold the surfaceView and back_img ids looked up in
     * onCreate.
     */
    protected int getLayoutId() {
        return R.layout.qr_code_scanner_main_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        surfaceView = findViewById(R.id.surfaceView);
        backImg = findViewById(R.id.back_img);
        backImg.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            for (int i = 0; i < permissions.length; i++) {
                // Only the camera entry decides: granted starts the preview on the existing
                // surface, anything else closes the scanner without a result.
                if (permissions[i].equals(Manifest.permission.CAMERA)) {
                    try {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                            cameraSource.start(surfaceView.getHolder());
                        else
                            finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void initialiseDetectorsAndSources() {

        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // Frames from this source go straight to barcodeDetector, whose processor below receives
        // the results.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    if (ActivityCompat.checkSelfPermission(QRCodeScanActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED)
                        cameraSource.start(surfaceView.getHolder());
                    else
                        ActivityCompat.requestPermissions(QRCodeScanActivity.this, new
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
                // Stops the preview together with the surface; the source itself is released in
                // onPause.
                cameraSource.stop();
            }
        });

        // receiveDetections runs on the detector's thread; frames seen while a code is handled are dropped.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> qrCode = detections.getDetectedItems();
                // Only the first detected item is looked at, and an empty raw value is skipped so
                // scanning goes on. codeFound is set here, on the detector thread, before posting,
                // so no second code reaches onCodeScanned until a subclass clears it.
                if (qrCode.size() != 0 && !codeFound && qrCode.valueAt(0) != null && !qrCode.valueAt(0).rawValue.equals("")) {
                    codeFound = true;
                    final String rawValue = qrCode.valueAt(0).rawValue;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onCodeScanned(rawValue);
                        }
                    });
                }
            }
        });
    }

    protected void onCodeScanned(String rawValue) {
        // The result intent carries the extras of the starting intent plus RawValue, so the caller
        // can match the code to the request it made.
        setResult(RESULT_OK, new Intent().putExtras(getIntent()).putExtra("RawValue", rawValue));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraSource.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume because onPause released the previous camera source.
        initialiseDetectorsAndSources();
    }

    @Override
    public void onClick(View view) {
        // Leaving by the back image sets no result, so the caller sees RESULT_CANCELED.
        if (view.getId() == R.id.back_img)
            finish();
    }
}
