// Stand-in for com.google.android.gms.vision.Detector (play-services-vision): hands what the camera stand-in
// shows it to its processor as Detections.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void release() {
        if (processor != null)
            processor.release();
    }

    protected abstract SparseArray<T> detect(String shown);

    void receiveCode(String shown) {
        // Detects on the caller's thread, not on a camera frame thread as in the real library.
        processor.receiveDetections(new Detections<>(detect(shown)));
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
