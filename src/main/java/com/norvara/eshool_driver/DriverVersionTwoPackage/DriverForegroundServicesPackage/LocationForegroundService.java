package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverForegroundServicesPackage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.DriverTripStudentsActivity;
import com.norvara.eshool_driver.R;

/**
 * Foreground service started by DriverMainContext.startLocationService while a trip runs. Each new
 * GPS position is written to Firebase, fed to the speed log of the open trip screen and handed to
 * LocationServiceManager.
 */
public class LocationForegroundService extends Service implements LocationListener {
    private static final String ACTION_START_LOCATION_SERVICE = "ACTION_START_LOCATION_SERVICE";
    private static final String CHANNEL_ID = "driver_location_channel";
    private static final int ID_SERVICE = 101;

    private DriverMainContext driverMainContext;
    private LocationManager locationManager;
    private Location lastKnownLocation;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START_LOCATION_SERVICE.equals(intent.getAction())) {
            driverMainContext = (DriverMainContext) getApplicationContext();
            driverMainContext.setLocationForegroundService(this);

            startForegroundWithNotification();

            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                // As in version one: a fix each time the device moves 10 m.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 10.0f, this, Looper.getMainLooper());
            } catch (SecurityException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.requires_gps_permission), Toast.LENGTH_LONG).show();
            }
        }
        // A restart by the system would come without the trip's Firebase refs, so it is not asked for.
        return START_NOT_STICKY;
    }

    private void startForegroundWithNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.notification_title), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getText(R.string.notification_title))
                .setContentText(getText(R.string.notification_message))
                .setOngoing(true)
                .setSmallIcon(R.mipmap.driver_icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        // From API 34 a location foreground service must state its type when it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(ID_SERVICE, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(ID_SERVICE, notification);
        }
    }

    /**
     * Null until the first fix.
     */
    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    /**
     * As in version one, only a change of coordinates counts: the bearing is measured from the last
     * accepted position and the speed is converted from m/s to km/h. The first fix has no bearing,
     * and updateTripLocation keeps the stored one for 0.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (lastKnownLocation == null || lastKnownLocation.getLatitude() != location.getLatitude()
                || lastKnownLocation.getLongitude() != location.getLongitude()) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            Double bearing = 0.0;
            if (lastKnownLocation != null) {
                bearing = SphericalUtil.computeHeading(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), latLng);
            }
            float speed = location.getSpeed() * 3.6f;

            lastKnownLocation = location;

            driverMainContext.getDriverFireBaseHandler().updateTripLocation(latLng, bearing, speed);

            DriverTripStudentsActivity driverTripStudentsActivity = driverMainContext.getDriverTripStudentsActivity();
            if (driverTripStudentsActivity != null) {
                driverTripStudentsActivity.updateOrInsertSpeedLimitExceedDuration(speed);
            }

            LocationServiceManager.getInstance(this).onLocationChanged(location);
        }
    }

    // Abstract before API 30, so they must be implemented for the older devices minSdk allows.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (driverMainContext != null) {
            driverMainContext.setLocationForegroundService(null);
        }
        super.onDestroy();
    }
}
