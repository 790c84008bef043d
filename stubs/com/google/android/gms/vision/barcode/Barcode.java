// Stand-in for com.google.android.gms.vision.barcode.Barcode (play-services-vision): a code read by the camera stand-in.
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int ALL_FORMATS = 0;

    public String rawValue;

    Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
