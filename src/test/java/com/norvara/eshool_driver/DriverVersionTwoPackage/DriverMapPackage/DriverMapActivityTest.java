/*
 * Starts and tracks a going trip, places the bus at a fixed point, then opens the map from the
 * screen's bottom sheet and checks what the map draws. The map comes back through getMapAsync into
 * a one-element array, because a lambda cannot assign a local variable. The test waits until that
 * callback has run before it reads the markers and the camera target.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMapPackage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.DriverTripStudentsActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.TripStudentsTestCase;
import com.norvara.eshool_driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriverMapActivityTest extends TripStudentsTestCase {

    @Test
    public void showsTheStudentsHomesAndTheBus() {
        DriverTripStudentsActivity screen = openTracking(startTrip("samir.haddad", "Bus-1234", R.id.going_trips_list_view, 0));
        // Speed 0; only the position matters here, as the bus marker and the camera target.
        moveBus(33.5200, 36.2800, 0);

        sheetItem(screen, R.id.bottom_sheet_map_view_item);
        Intent open = shadowOf(screen).getNextStartedActivity();
        // The sheet item passes trip id 11 to the map screen; 0 is the default if the extra were
        // missing.
        assertEquals(11, open.getIntExtra("DRIVER_TRIP_ID_FLAG", 0));
        DriverMapActivity map = Robolectric.buildActivity(DriverMapActivity.class, open).setup().get();
        GoogleMap[] googleMap = new GoogleMap[1];
        ((MapView) map.findViewById(R.id.map_view)).getMapAsync(ready -> googleMap[0] = ready);
        waitFor(() -> googleMap[0] != null);

        List<Marker> markers = googleMap[0].getMarkers();
        // Two student homes plus the bus: the student markers come first in list order and the bus
        // marker is last.
        assertEquals(3, markers.size());
        assertEquals("Layla Nasser", markers.get(0).getTitle());
        assertEquals(new LatLng(33.5138, 36.2765), markers.get(0).getPosition());
        assertEquals("Omar Saleh", markers.get(1).getTitle());
        assertEquals(new LatLng(33.5200, 36.2800), markers.get(2).getPosition());
        // The camera is centred on the bus position, not on a student.
        assertEquals(new LatLng(33.5200, 36.2800), googleMap[0].getCameraPosition().target);
    }
}
