/*
 * Embeds a MapView in a fragment, forwarding the fragment's lifecycle calls to it so the map can
 * start, pause and be torn down. The map arrives asynchronously in onMapReady, which turns traffic
 * on, gestures off and zoom controls on, then centres the camera on the host StudentsActivity's
 * last location. googleMap stays null until that callback, so updateMapLocation and switchViewType
 * do nothing before it. A button toggles between hybrid and normal map types.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Student;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.norvara.eshool_driver.R;

public class MapFragment extends Fragment implements OnMapReadyCallback,View.OnClickListener {

    MapView mMapView;
    private View view;
    GoogleMap googleMap;
    ImageView mapsView;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setTrafficEnabled(true);
        this.googleMap.getUiSettings().setAllGesturesEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        // The next animateCamera call follows at once, so the camera ends at zoom 12 on the last
        // location.
        this.googleMap.animateCamera(CameraUpdateFactory.zoomTo(20));
        // The cast needs the host activity to be a StudentsActivity; any other host throws
        // ClassCastException here.
        LatLng myPosition = ((StudentsActivity) getActivity()).getLastLocation();
        this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 12.0f));


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = LayoutInflater.from(getActivity()).inflate(R.layout.map_fragment, container, false);
        mMapView = view.findViewById(R.id.map_view);
        mapsView = view.findViewById(R.id.switch_map_view);
        // MapView needs onCreate with the saved state before getMapAsync, or the map won't
        // initialise.
        mMapView.onCreate(savedInstanceState);

        // Resuming here lets the map start drawing right away; the fragment's own onResume
        // forwards the call again later.
        mMapView.onResume();

        // The map is delivered later through onMapReady on this fragment.
        mMapView.getMapAsync(this);
        mapsView.setOnClickListener(this);
        return view;

    }


    public void updateMapLocation(LatLng latLng)
    {
        // googleMap is set only in onMapReady; until then there is no map to move.
        if (googleMap == null)
            return;
        // moveCamera recentres on the point without animation and keeps the current zoom.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView is set only in onCreateView; these checks cover lifecycle calls that come when
        // no view was created.
        if (mMapView != null)
            mMapView.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null)
            mMapView.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null)
            mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null)
            mMapView.onLowMemory();
    }


    @Override
    public void onClick(View view)
    {
        // Only the map-type button is handled; clicks from any other view are ignored.
        switch (view.getId())
        {

            case R.id.switch_map_view:
                switchViewType();
                break;
        }

    }


    public void switchViewType()
    {
        // Hybrid becomes normal, and any other type becomes hybrid. The icon is updated to match.
        // Before onMapReady there is no map to switch.
        if (googleMap == null)
            return;
        if (googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID)
        {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mapsView.setImageResource(R.drawable.satellite_view_icon);
        }
        else
        {
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            mapsView.setImageResource(R.drawable.map_view_icon);

        }
    }
}
