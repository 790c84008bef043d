/*
 * Robolectric tests of a trip with the location service bound: startTrip logs in through the stub
 * server, loads the trips, starts trip 11 on the Main application and runs the service's start
 * command until Main reports the service. Each test then drives the service with simulated GPS
 * fixes, a disabled GPS provider or the scheduled trip alarm, and checks what Main and the
 * driver's Firebase node hold afterwards.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.firebase.client.Firebase;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.norvara.eshool_driver.AppTestCase;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTripSpeedLogs;
import com.norvara.eshool_driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends AppTestCase {
    /**
     * Firebase path the running trip is written under for the driver logged in by startTrip.
     */
    private static final String DRIVER = "driverList/501@3@9";

    private Main main;
    private ServiceController<LocationService> service;

    /** Logs in through the stub server, fetches the trips and starts trip 11 as the trips screen does. */
    private void startTrip() {
        main = (Main) RuntimeEnvironment.getApplication();
        shadowOf(main).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service = Robolectric.buildService(LocationService.class).create();
        // Makes Main's bindService for LocationService receive the binder of the service built
        // above, so Main and the test share one service instance.
        shadowOf(main).setComponentNameAndServiceForBindServiceForIntent(new Intent(main, LocationService.class),
                new ComponentName(main, LocationService.class), service.get().onBind(null));
        main.userLogin("samir.haddad", "Bus-1234");
        waitFor(() -> main.currentDriver != null);
        main.postGetTrips();
        waitFor(() -> !main.getTrips().isEmpty());
        main.startNewTrip(11, String.valueOf(System.currentTimeMillis()));
        service.startCommand(0, 1);
        // Waits until Main holds the service before any fix is simulated.
        waitFor(() -> main.getLocationService() != null);
    }

    private void moveTo(double latitude, double longitude, float speed) {
        gpsFix(main, latitude, longitude, speed);
        // Idling the main looper lets the location callbacks run before the assertions that
        // follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object firebase(String path) {
        return firebaseValue(new Firebase(main.getFirebaseApp().getOptions().getDatabaseUrl()).child(path));
    }

    @Test
    public void theBoundServiceSendsTheBusLocationToFirebaseAndLogsSpeeding() {
        startTrip();
        assertSame(service.get(), main.getLocationService());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals("started", firebase(DRIVER + "/trip_status"));
        assertEquals(11L, firebase(DRIVER + "/tripId"));

        moveTo(33.51, 36.27, 0);
        // 25 m/s times 3.6 gives 90 km/h, and the bearing is measured from the first fix at 33.51,
        // 36.27.
        moveTo(33.52, 36.28, 25);
        assertEquals(90, ((Number) firebase(DRIVER + "/speed")).doubleValue(), 0.01);
        assertEquals(SphericalUtil.computeHeading(new LatLng(33.51, 36.27), new LatLng(33.52, 36.28)),
                ((Number) firebase(DRIVER + "/bearing")).doubleValue(), 0.01);
        assertEquals(List.of(33.52, 36.28), ((Map<?, ?>) firebase(DRIVER + "/location")).get("l"));
        // 90 km/h is above the 60 km/h limit recorded in the log below, so the speeding state is
        // on.
        assertTrue(main.getIfSpeedTripDurationExceeded());

        // 10 m/s is 36 km/h, below the limit, which ends the speeding period and stores it as the
        // first speed log with its peak of 90.
        moveTo(33.53, 36.29, 10);
        assertFalse(main.getIfSpeedTripDurationExceeded());
        DriverTripSpeedLogs speeding = main.getAllSpeedLogs().get(0);
        assertEquals(90, speeding.maxSpeed, 0.01);
        assertEquals(60, speeding.speedLimit, 0.01);
    }

    @Test
    public void gpsTurnedOffWithNoScreenStopsTheTrip() {
        startTrip();
        // Turning GPS off reaches the service as a disabled provider; with no trip screen started
        // here, the trip stops, its Firebase node is removed and a toast is shown.
        shadowOf(main.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.checkIfTripIsRunning());
        assertNull(firebase(DRIVER));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.current_trip_stopped)));
    }

    @Test
    public void theTripAlarmStopsTheTripWhenItFires() throws Exception {
        long started = System.currentTimeMillis();
        startTrip();
        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // started is taken before startTrip, so the alarm must be set no earlier than
        // TOTAL_TRIP_TIME after that moment.
        assertTrue(alarm.getTriggerAtMs() >= started + CONSTANTS.TOTAL_TRIP_TIME);
        PendingIntent operation = alarm.operation;
        assertEquals(AlarmManagerBroadcast.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());

        // Sending the PendingIntent delivers the alarm's broadcast by hand; afterwards the trip is
        // stopped, its node gone and no alarm left.
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.checkIfTripIsRunning());
        assertNull(firebase(DRIVER));
        assertNull(alarms.getNextScheduledAlarm());
    }
}
