// Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector (play-services-vision): reads each code
// the camera stand-in shows it as one Barcode with that rawValue.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

public final class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    @Override
    protected SparseArray<Barcode> detect(String shown) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        barcodes.append(0, new Barcode(shown));
        return barcodes;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
