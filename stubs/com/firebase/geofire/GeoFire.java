// Stand-in for GeoFire for Android (com.firebase.geofire.GeoFire): writes {g: geohash, l: [lat, lng]}
// under a key through the DatabaseReference stand-in; the geohash comes from the served geofire-common.
package com.firebase.geofire;

import com.firebase.geofire.core.GeoHash;
import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeoFire {
    private final DatabaseReference databaseReference;

    public GeoFire(DatabaseReference databaseReference) {
        this.databaseReference = databaseReference;
    }

    public void setLocation(String key, GeoLocation location) {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("g", new GeoHash(location).getGeoHashString());
        value.put("l", Arrays.asList(location.latitude, location.longitude));
        databaseReference.child(key).setValue(value);
    }

    public void removeLocation(String key) {
        databaseReference.child(key).removeValue();
    }
}
