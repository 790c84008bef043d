// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps): keeps the flags it is given.
package com.google.android.gms.maps;

public final class UiSettings {

    /**
     * One flag for all gestures; the real class keeps each.
     */
    private boolean gesturesEnabled = true;
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return gesturesEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
