/*
 * Shows a Google map for one trip: onCreate registers the activity on DriverMainContext, reads the
 * trip id from the starting intent and asks the MapView for its map, and onMapReady then places
 * the markers. Student rows with a home location come from the driver database for that trip, and
 * the bus position is read from the trip students screen only while that screen exists. The
 * activity forwards resume, pause, destroy and low-memory calls to the MapView and unregisters
 * itself on destroy.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMapPackage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverLocalizedField;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripStudentsDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.DriverTripStudentsActivity;
import com.norvara.eshool_driver.R;

/**
 * Map of a trip: a marker at each student's home location and one at the bus's last location,
 * with the camera on the bus, or on the first student while the bus has no location yet.
 */
public class DriverMapActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener
{
    private MapView mapView;

    private DriverMainContext driverMainContext;

    private int tripId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout._driver_map_activity_layout);

        driverMainContext = (DriverMainContext) getApplicationContext();

        driverMainContext.setDriverMapActivity(this);

        // Without the extra the id is 0, and the database query runs for trip 0.
        tripId = getIntent().getIntExtra("DRIVER_TRIP_ID_FLAG", 0);

        ImageView toolbarBackImageView = findViewById(R.id.toolbar_back_image_view);

        toolbarBackImageView.setOnClickListener(this);

        mapView = findViewById(R.id.map_view);

        // MapView needs its host to forward the lifecycle calls.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        googleMap.setTrafficEnabled(true);

        googleMap.getUiSettings().setZoomControlsEnabled(true);

        LatLng cameraTarget = null;

        // Coordinates are stored as strings and parsed here; a value that is not a number throws
        // NumberFormatException out of onMapReady.
        for (DriverTripStudentsDB driverTripStudentsDB : driverMainContext.getDriverDataBaseFunctions().grabDriverTripStudentsWithHomeLocation(tripId))
        {
            LatLng homeLocation = new LatLng(Double.parseDouble(driverTripStudentsDB.latitude), Double.parseDouble(driverTripStudentsDB.longitude));

            googleMap.addMarker(new MarkerOptions().position(homeLocation).title(new DriverLocalizedField(driverTripStudentsDB.fullName).getLocalizedFiledByLocal(driverMainContext.getLocale())));

            // The first student is the camera target only until a bus location replaces it; for
            // example, students A then B and no bus put the camera on A, while any bus location
            // moves it to the bus.
            if (cameraTarget == null)
            {
                cameraTarget = homeLocation;
            }
        }

        DriverTripStudentsActivity driverTripStudentsActivity = driverMainContext.getDriverTripStudentsActivity();

        // The bus position depends on the trip students screen being open; with it closed no bus
        // marker is drawn.
        LatLng busLocation = driverTripStudentsActivity != null ? driverTripStudentsActivity.getLastLocation() : null;

        if (busLocation != null)
        {
            googleMap.addMarker(new MarkerOptions().position(busLocation).title("Bus"));

            cameraTarget = busLocation;
        }

        // With no students and no bus location the camera keeps its default position; otherwise it
        // animates to zoom 12 on the chosen point.
        if (cameraTarget != null)
        {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraTarget, 12.0f));
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.toolbar_back_image_view)
        {
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        mapView.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        mapView.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        mapView.onDestroy();

        // Cleared so DriverMainContext holds no reference to a destroyed activity.
        driverMainContext.setDriverMapActivity(null);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        mapView.onLowMemory();
    }
}
