/*
 * Drives a going trip until the trip screen asks for the location service, then runs that service
 * and checks three things: it shows a foreground notification, it registers itself on the
 * application, and it turns a simulated bus position into Firebase location and speed values, the
 * screen's last location and a local speed log. startGoingTrip builds the launch intent that both
 * tests reuse. The second test starts with background location denied, so the service only starts
 * after the screen's permission callback. After that, hiding the UI must not stop it.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverForegroundServicesPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.DriverTripStudentsActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.TripStudentsTestCase;
import com.norvara.eshool_driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationForegroundServiceTest extends TripStudentsTestCase {

    /**
     * Picks row 0 of the going-trips list for this account; the returned intent is what openScreen
     * launches, not the service intent.
     */
    private Intent startGoingTrip() {
        return startTrip("samir.haddad", "Bus-1234", R.id.going_trips_list_view, 0);
    }

    @Test
    public void tracksTheBusWhileTheTripRuns() {
        DriverTripStudentsActivity screen = openScreen(startGoingTrip());
        // The screen must have asked for the service with the start action; the test then runs
        // that intent itself through runLocationService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_START_LOCATION_SERVICE", started.getAction());
        LocationForegroundService service = runLocationService(started);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(service, app.getLocationForegroundService());

        moveBus(33.5200, 36.2800, 20);

        Map<?, ?> location = (Map<?, ?>) firebase("driverList/501@3@9/location");
        assertEquals(Arrays.asList(33.52, 36.28), location.get("l"));
        // The expected 72 is 20 times 3.6, the same ratio as 30 to 108 in the stop-trip test, so
        // the speed argument is scaled before it is written and logged.
        assertEquals(72L, firebase("driverList/501@3@9/speed"));
        assertEquals(33.52, screen.getLastLocation().latitude, 0);
        assertEquals(72f, app.getDriverDataBaseFunctions().grabDriverTripSpeedLogs().get(0).maxSpeed, 0.01);
        // Destroying the service must clear the application's reference, so later callers see no
        // running service.
        service.onDestroy();
        assertNull(app.getLocationForegroundService());
    }

    @Test
    public void aBackgroundGrantStartsTheServiceAndHidingTheUiKeepsIt() {
        Intent open = startGoingTrip();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        DriverTripStudentsActivity screen = openScreen(open);
        assertNull(shadowOf(app).getNextStartedService());

        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(app).getNextStartedService());

        // Simulates the whole UI going to the background; a null next stopped service means no
        // stop was issued.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
