// Stand-in for com.google.android.gms.location.LocationServices (play-services-location): with no Google Play services
// the served FusedLocationApi and SettingsApi never answer, so these two answer from Android's LocationManager.
// API stays the served one.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzcg;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = zzcg.zzb;
    public static final FusedLocation FusedLocationApi = new FusedLocation();
    public static final LocationSettings SettingsApi = new LocationSettings();

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static class FusedLocation {
        public Location getLastLocation(GoogleApiClient client) {
            Location last = null;
            // Takes the newest fix, by time, from the last known locations of the enabled
            // providers, or null if none has one, in place of Play services' fused location.
            for (String provider : locationManager(client).getProviders(true)) {
                Location location = locationManager(client).getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime()))
                    last = location;
            }
            return last;
        }
    }

    public static class LocationSettings {
        // The callers ask for high accuracy, which needs GPS.
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            // The request is not read here, unlike the real API, which checks it.
            Status status = locationManager(client).isProviderEnabled(LocationManager.GPS_PROVIDER) ? Status.RESULT_SUCCESS
                    : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, PendingIntent.getActivity(client.getContext(), 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE));
            return PendingResults.immediatePendingResult(new LocationSettingsResult(status, null));
        }
    }
}
