package com.google.android.gms.maps;

public final class R {

    public static final class attr {
        public static final int ambientEnabled = 2130968630;
        public static final int backgroundColor = 2130968652;
        public static final int cameraBearing = 2130968736;
        public static final int cameraMaxZoomPreference = 2130968737;
        public static final int cameraMinZoomPreference = 2130968738;
        public static final int cameraTargetLat = 2130968739;
        public static final int cameraTargetLng = 2130968740;
        public static final int cameraTilt = 2130968741;
        public static final int cameraZoom = 2130968742;
        public static final int latLngBoundsNorthEastLatitude = 2130969189;
        public static final int latLngBoundsNorthEastLongitude = 2130969190;
        public static final int latLngBoundsSouthWestLatitude = 2130969191;
        public static final int latLngBoundsSouthWestLongitude = 2130969192;
        public static final int liteMode = 2130969281;
        public static final int mapColorScheme = 2130969286;
        public static final int mapId = 2130969287;
        public static final int mapType = 2130969288;
        public static final int uiCompass = 2130969770;
        public static final int uiMapToolbar = 2130969771;
        public static final int uiRotateGestures = 2130969772;
        public static final int uiScrollGestures = 2130969773;
        public static final int uiScrollGesturesDuringRotateOrZoom = 2130969774;
        public static final int uiTiltGestures = 2130969775;
        public static final int uiZoomControls = 2130969776;
        public static final int uiZoomGestures = 2130969777;
        public static final int useViewLifecycle = 2130969781;
        public static final int zOrderOnTop = 2130969808;

        private attr() {
        }
    }

    public static final class id {
        public static final int dark = 2131296410;
        public static final int follow_system = 2131296484;
        public static final int hybrid = 2131296506;
        public static final int light = 2131296535;
        public static final int none = 2131296630;
        public static final int normal = 2131296631;
        public static final int satellite = 2131296710;
        public static final int terrain = 2131296799;

        private id() {
        }
    }

    public static final class styleable {
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_backgroundColor = 1;
        public static final int MapAttrs_cameraBearing = 2;
        public static final int MapAttrs_cameraMaxZoomPreference = 3;
        public static final int MapAttrs_cameraMinZoomPreference = 4;
        public static final int MapAttrs_cameraTargetLat = 5;
        public static final int MapAttrs_cameraTargetLng = 6;
        public static final int MapAttrs_cameraTilt = 7;
        public static final int MapAttrs_cameraZoom = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;
        public static final int MapAttrs_liteMode = 13;
        public static final int MapAttrs_mapColorScheme = 14;
        public static final int MapAttrs_mapId = 15;
        public static final int MapAttrs_mapType = 16;
        public static final int MapAttrs_uiCompass = 17;
        public static final int MapAttrs_uiMapToolbar = 18;
        public static final int MapAttrs_uiRotateGestures = 19;
        public static final int MapAttrs_uiScrollGestures = 20;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 21;
        public static final int MapAttrs_uiTiltGestures = 22;
        public static final int MapAttrs_uiZoomControls = 23;
        public static final int MapAttrs_uiZoomGestures = 24;
        public static final int MapAttrs_useViewLifecycle = 25;
        public static final int MapAttrs_zOrderOnTop = 26;
        public static final int[] MapAttrs = {R.attr.ambientEnabled, R.attr.backgroundColor, R.attr.cameraBearing, R.attr.cameraMaxZoomPreference, R.attr.cameraMinZoomPreference, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.latLngBoundsNorthEastLatitude, R.attr.latLngBoundsNorthEastLongitude, R.attr.latLngBoundsSouthWestLatitude, R.attr.latLngBoundsSouthWestLongitude, R.attr.liteMode, R.attr.mapColorScheme, R.attr.mapId, R.attr.mapType, R.attr.uiCompass, R.attr.uiMapToolbar, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiScrollGesturesDuringRotateOrZoom, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};

        private styleable() {
        }
    }

    private R() {
    }
}
