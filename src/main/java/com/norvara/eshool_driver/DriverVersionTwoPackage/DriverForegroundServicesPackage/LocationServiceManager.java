package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverForegroundServicesPackage;

import android.content.Context;
import android.location.Location;

import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;

/**
 * The trip students screen's access to the running LocationForegroundService: it reads the last
 * location from the service registered on DriverMainContext and passes on each new location the
 * service hands it.
 */
public class LocationServiceManager {
    private static LocationServiceManager instance;

    private final DriverMainContext driverMainContext;
    private LocationUpdateListener locationListener;

    public interface LocationUpdateListener {
        void onLocationUpdate(Location location);
    }

    private LocationServiceManager(Context context) {
        driverMainContext = (DriverMainContext) context.getApplicationContext();
    }

    public static LocationServiceManager getInstance(Context context) {
        // A new application object (a new process, or a new test) gets a new manager.
        if (instance == null || instance.driverMainContext != context.getApplicationContext()) {
            instance = new LocationServiceManager(context);
        }
        return instance;
    }

    public void setLocationListener(LocationUpdateListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * Detaches the listener. Starting and stopping the service stays with DriverMainContext.
     */
    public void unbindFromService() {
        locationListener = null;
    }

    /**
     * Null while no service runs or it has no fix yet.
     */
    public Location getLastKnownLocation() {
        LocationForegroundService locationForegroundService = driverMainContext.getLocationForegroundService();
        return locationForegroundService != null ? locationForegroundService.getLastKnownLocation() : null;
    }

    void onLocationChanged(Location location) {
        if (locationListener != null) {
            locationListener.onLocationUpdate(location);
        }
    }
}
