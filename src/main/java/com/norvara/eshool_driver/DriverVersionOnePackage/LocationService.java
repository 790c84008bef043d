/*
 * Runs a foreground Android service that tracks the driver's GPS position during a trip and
 * mirrors the trip's state into a Firebase realtime database. The service must be started first,
 * because onStartCommand creates the location manager, the listener and the foreground
 * notification that startTrip and useGpsProvider rely on. startTrip writes a fresh driver node,
 * one entry per student and a GeoFire handle. From then on each accepted GPS fix pushes bearing,
 * speed and position while Main reports a running trip. stopTrip detaches the students, deletes
 * the driver node, stops updates, cancels the trip alarm and leaves the foreground.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.maps.android.SphericalUtil;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.Driver;
import com.norvara.eshool_driver.DriverVersionOnePackage.Student.StudentsActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Objects.StudentTripsLog;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTripStudents;
import com.norvara.eshool_driver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LocationService extends Service {
    private final String LOCATION_SERVICE_LOG_TAG = "location service log: ";
    private static final int TIME_IN_MILLISECONDS = 2000;
    Driver currentDriver;
    private String driverStringId;
    private Firebase driverSpeed;
    private Firebase driverBearing;
    private Firebase driversFireBase;
    Firebase studentsFireBase;
    Firebase driverStudentsList;
    private Firebase nextStudentIdFirebase;
    private GeoFire geoFire;
    public FirebaseApp firebaseApp;
    /**
     * Copied from the driver in startTrip; when true, addStudentToListById adds check-out
     * coordinates taken from the trip logs.
     */
    private boolean parentCustomLocationEnabled;

    /**
     * Returns the last fix accepted by the listener. It is null before startTrip, and just after
     * startTrip it is the seeded Location with 0,0 coordinates.
     */
    public Location grabCurrentLocation() {
        return previousBestLocation;
    }

    /**
     * Lets bound clients reach this service instance and call startTrip, stopTrip and the student
     * setters on it directly.
     */
    public class LocationServiceBinder extends Binder {
        LocationService getService() {
            return LocationService.this;
        }
    }

    private IBinder locationServiceBinder = new LocationServiceBinder();

    public class MyLocationListener implements LocationListener {
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {
            Toast.makeText(getApplicationContext(), getString(R.string.gps_enabled), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderDisabled(String s) {
            // The application object must be Main, otherwise this cast throws ClassCastException.
            Main app = (Main) getApplicationContext();
            app.onGpsProviderDisabled();
            Toast.makeText(getApplicationContext(), getString(R.string.gps_disabled), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLocationChanged(Location location) {
            Main app = (Main) getApplicationContext();
            // Fixes are handled only while Main says a trip is running; otherwise the listener
            // unregisters itself, so a trip ended elsewhere also ends GPS updates.
            if (app.checkIfTripIsRunning()) {
                if (isBetterLocation(location, previousBestLocation)) {
                    LatLng somePos = new LatLng(location.getLatitude(), location.getLongitude());
                    // After startTrip, previousBestLocation is never null here, because startTrip
                    // seeds it and this method only replaces it with a real fix.
                    LatLng previousPos = new LatLng(previousBestLocation.getLatitude(), previousBestLocation.getLongitude());
                    // speed in km/h
                    float speed = location.getSpeed() * 3.6f;
                    // For example, a reported 10 m/s becomes 36 km/h. The old and new positions
                    // together give the bearing written in updateLocation.
                    updateLocation(somePos, previousPos, speed);
                    handleSpeedCases(speed);
                    // Stored only after the writes, so the next fix measures its heading from this
                    // one.
                    previousBestLocation = location;
                }
            } else {
                locationManager.removeUpdates(this);
            }
        }

        /**
         * Distance in metres divided by elapsed milliseconds, times 3600, gives km/h: 100 m over
         * 10000 ms is 0.01 × 3600 = 36 km/h. Equal timestamps make dt zero, and the double
         * division then yields Infinity or NaN.
         */
        public float CalculateSpeed(Location prev, Location cur) {
            double dt = cur.getTime() - prev.getTime();
            double distance = cur.distanceTo(prev);
            float speed = (float) ((distance / dt) * 3600);
            return speed;
        }

    }

    public LocationManager locationManager;
    public MyLocationListener listener;
    public Location previousBestLocation;
    /**
     * Check-out coordinates are read from this list when student entries are written.
     */
    private List<StudentTripsLog> studentTripsLogList = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(LOCATION_SERVICE_LOG_TAG, "onBind");
        return locationServiceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(LOCATION_SERVICE_LOG_TAG, "onUnbind");
        // Returning true makes the system call onRebind, not onBind, when clients bind again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.v(LOCATION_SERVICE_LOG_TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    String channelId = "";

    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager) {
        String channelOldId = "my_service_channelid";
        String channelId = channelOldId + UUID.randomUUID().toString(); // The id of the channel.
        String channelName = "My Foreground Service" + UUID.randomUUID().toString();
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setImportance(importance);

        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }

    /**
     * Math.random() is in [0,1), so this gives 101 to 200. It is fixed once per class load and
     * shared by startForeground and notificationManager.cancel.
     */
    private static final int ID_SERVICE = ((int) (Math.random() * 100)) + 101;

    /**
     * Order matters here. The location seed and GPS registration come first, the driver node is
     * wiped before new fields are written, and geoFire is created last. Until geoFire exists,
     * updateLocation skips all Firebase writes.
     */
    public void startTrip(Driver driver, int tripId, FirebaseApp app,
                          List<DriverTripStudents> studentList, String deviceId, String durationMillisec, String nextStudentId,
                          List<StudentTripsLog> studentTripsLog) {
        previousBestLocation = new Location(LocationManager.GPS_PROVIDER);
        firebaseApp = app;
        currentDriver = driver;
        this.tripId = tripId;
        driverStringId = currentDriver.threeCompositeId.getThreeCompositeIdAsString();
        studentTripsLogList = studentTripsLog;
        parentCustomLocationEnabled = currentDriver.parentCustomLocationEnabled;
        useGpsProvider();
        startNewAlarmManager();
        String firebaseUrl = app.getOptions().getDatabaseUrl();
        Firebase firebase = new Firebase(firebaseUrl);
        driversFireBase = firebase.child("driverList").child(driverStringId);
        // Clears any fields left from a previous trip under the same driver id, so the node holds
        // only this trip's values.
        this.driversFireBase.removeValue();
        studentsFireBase = firebase.child("studentList");
        driverStudentsList = driversFireBase.child("driverStudentList");
        driverBearing = driversFireBase.child("bearing");
        driverSpeed = driversFireBase.child("speed");
        this.driversFireBase.child("trip_status").setValue("started");
        driversFireBase.child("driverId").setValue(currentDriver.threeCompositeId.id1);
        driversFireBase.child("sessionId").setValue(currentDriver.threeCompositeId.sessionId);
        driversFireBase.child("tripId").setValue(tripId);
        // The device id and duration are written only together and only when a device id is given.
        if (deviceId != null) {
            this.driversFireBase.child("deviceId").setValue(deviceId);
            this.driversFireBase.child("durationMillisec").setValue(durationMillisec);
        }
        // next unique id
        driversFireBase.child("nextStudentId").setValue(nextStudentId);
        // Kept so that getIsStudentNextUniqueId can read the current next-student value.
        nextStudentIdFirebase = driversFireBase.child("nextStudentId");
        addStudentList(studentList);
        FirebaseDatabase ref = FirebaseDatabase.getInstance(app);
        // On Android File.separator is "/", so this points at the driverList path under the
        // database root.
        DatabaseReference firebaseRef = ref.getReferenceFromUrl(firebaseUrl + File.separator + "driverList");
        geoFire = new GeoFire(firebaseRef.child(driverStringId));
    }

    private void addStudentList(List<DriverTripStudents> studentList) {
        // A student's selected flag becomes its available/notAvailable status.
        for (int i = 0; i < studentList.size(); i++) {
            DriverTripStudents student = studentList.get(i);
            addStudentToListById(String.valueOf(student.getUniqueId()), student.selected,
                    student.absent, student.id1);
        }
    }

    private void addStudentToListById(String uniqueId, boolean available, boolean isAbsent, Integer id) {
        // Maps the student's unique id to this driver's id under studentList; stopTrip later
        // overwrites it with "noDriver".
        studentsFireBase.child(uniqueId).setValue(driverStringId);
        driverStudentsList.push().child(uniqueId);
        String status = "notAvailable";
        if (available) {
            status = "available";
        }
        Map<String, Object> studentMap = new HashMap<>();
        studentMap.put("status", status);
        studentMap.put("notes", "");
        studentMap.put("isAbsent", isAbsent);
        // The first log whose studentId equals the given id supplies the coordinates. With no
        // match, or with the flag off or the list empty, the check-out fields are not written.
        if (parentCustomLocationEnabled && studentTripsLogList != null && !studentTripsLogList.isEmpty()) {
            for (StudentTripsLog studentTripsLog : studentTripsLogList) {
                if (studentTripsLog.studentId.equals(id)) {
                    studentMap.put("checkOutLatitude", studentTripsLog.latitude);
                    studentMap.put("checkOutLongitude", studentTripsLog.longitude);
                    break;
                }
            }
        }
        // updateChildren merges these keys into the node and leaves its other children in place.
        driverStudentsList.child(uniqueId).updateChildren(studentMap);
    }

    public void setStudentStatus(String uniqueId, boolean available) {
        String status = "notAvailable";
        if (available) {
            status = "available";
        }
        driverStudentsList.child(uniqueId).child("status").setValue(status);
    }

    public void setNextStudent(String nextStudentUniqueId) {
        driversFireBase.child("nextStudentId").setValue(nextStudentUniqueId);
    }

    String isNextUniqueId = null;

    /**
     * The read is asynchronous, so the value returned is whatever the field held before this read
     * (null on the first call). The fresh value reaches the caller through populateStudents. A
     * null snapshot keeps the previous value, and a cancelled read passes null.
     */
    public String getIsStudentNextUniqueId(StudentsActivity studentsActivity) {
        nextStudentIdFirebase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    isNextUniqueId = dataSnapshot.getValue().toString();
                }
                // Runs on every successful read, even when the snapshot is empty.
                studentsActivity.populateStudents(isNextUniqueId);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                studentsActivity.populateStudents(null);
            }
        });
        return isNextUniqueId;
    }

    /**
     * Writes an empty string whatever id is passed.
     */
    public void setNotNextStudent(String nextStudentUniqueId) {
        driversFireBase.child("nextStudentId").setValue("");
    }

    /**
     * Each student gets the same status through setStudentStatus, one write per student.
     */
    public void setAllStudentsStatus(List<DriverTripStudents> studentList, boolean available) {
        for (int i = 0; i < studentList.size(); i++) {
            DriverTripStudents student = studentList.get(i);
            setStudentStatus(String.valueOf(student.getUniqueId()), available);
        }
    }

    /**
     * Requires a prior startTrip, since geoFire, studentsFireBase and driversFireBase are set
     * there. The service itself keeps running; only its foreground notification is dropped.
     */
    public void stopTrip(List<DriverTripStudents> studentList) {
        geoFire.removeLocation("location");
        for (int i = 0; i < studentList.size(); i++) {
            DriverTripStudents student = studentList.get(i);
            String uniqueId = String.valueOf(student.getUniqueId());
            studentsFireBase.child(uniqueId).setValue("noDriver");
        }
        this.driversFireBase.removeValue();
        locationManager.removeUpdates(listener);
        stopAlarmManager();
        onTaskRemoved();
    }

    NotificationManager notificationManager = null;

    int tripId;

    /**
     * computeHeading returns degrees from -180 to 180, measured from the previous point to the new
     * one. Main is updated even before startTrip has created geoFire.
     */
    public void updateLocation(LatLng latLng, LatLng previousBestLocation, float speed) {
        if (geoFire != null) {
            Double bearing = SphericalUtil.computeHeading(previousBestLocation, latLng);
            driverBearing.setValue(bearing.floatValue());
            driverSpeed.setValue(speed);
            geoFire.setLocation("location", new GeoLocation(latLng.latitude, latLng.longitude));
        }
        Main app = (Main) getApplicationContext();
        app.updateLocation(latLng);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent notificationIntent = new Intent(this, StudentsActivity.class);

        // Tapping the ongoing notification opens StudentsActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, PendingIntent.FLAG_MUTABLE);

        // Runs on every start command, so locationManager and listener are replaced each time the
        // service is started.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setBearingRequired(true);

        locationManager.getBestProvider(criteria, true);

        listener = new MyLocationListener();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older versions the builder ignores the
        // empty channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(notificationManager);
        } else {
            channelId = "";
        }

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getText(R.string.notification_title))
                .setContentText(getText(R.string.notification_message))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.driver_icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // From API 34 a foreground service that uses location must declare the location type when
        // it starts.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(ID_SERVICE, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);

        } else {
            startForeground(ID_SERVICE, notification);

        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void startNewAlarmManager() {
        // The alarm is a one-shot RTC_WAKEUP alarm at now plus TOTAL_TRIP_TIME. stopAlarmManager
        // builds an identical PendingIntent (same request code 0 and target), which is what lets
        // it cancel this alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmManagerBroadcast.class), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + CONSTANTS.TOTAL_TRIP_TIME, alarmIntent);
    }

    private void stopAlarmManager() {
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmManagerBroadcast.class), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
    }

    private void useGpsProvider() {
        try {
            // Any one of the three permissions is enough to register.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Minimum time 0 ms and minimum distance 10 m, so fixes arrive only after the
                // device moves about 10 m.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 10.0f, listener);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.requires_gps_permission), Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Only coordinates are compared, and accuracy and time are ignored. A repeated fix at the same
     * point is rejected, so nothing is written while the vehicle stands still.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }
        // Only a change in coordinates counts as a better location
        if (currentBestLocation.getLatitude() != location.getLatitude() || currentBestLocation.getLongitude() != location.getLongitude()) {
            return true;
        }
        return false;
    }

    /**
     * Passes the km/h speed to Main, which records any time spent above the limit.
     */
    public void handleSpeedCases(float currentSpeed) {
        Main app = (Main) getApplicationContext();
        app.updateOrInsertSpeedLimitExceedDuration(currentSpeed);
    }

    /**
     * Runs when the user removes the app's task. It clears the GeoFire location and GPS updates
     * and drops the notification. It then tells Main to stop its background service, stops this
     * service and kills the process.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (geoFire != null) {
            geoFire.removeLocation("location");
        }
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        onTaskRemoved();

        Main app = (Main) getApplicationContext();
        app.stopBgService();

        stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onTaskRemoved(rootIntent);
    }

    /**
     * stopForeground(true) also removes the notification. The explicit cancel covers the case
     * where the notification remains posted under ID_SERVICE.
     */
    public void onTaskRemoved() {
        if (notificationManager != null)
            notificationManager.cancel(ID_SERVICE);
        stopForeground(true);
    }
}
