// Stand-in for com.google.android.gms.vision.CameraSource (play-services-vision; the device camera):
// showCode(rawValue) plays the part of a code held in front of the camera, for every started camera.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraSource {

    private static final List<CameraSource> started = new ArrayList<>();
    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /** Stand-in only: hands the code to the detector of every started camera, on the caller's thread. */
    public static void showCode(String rawValue) {
        for (CameraSource cameraSource : new ArrayList<>(started))
            cameraSource.detector.receiveCode(rawValue);
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (!started.contains(this))
            started.add(this);
        return this;
    }

    public void stop() {
        started.remove(this);
    }

    public void release() {
        stop();
        detector.release();
    }

    public static class Builder {

        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
