package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.StudentCompositeId;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.com_norvara_eshool_driver_DriverVersionOnePackage_Utils_DriverTripStudentsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Unknown JSON properties are ignored, so extra fields sent by the server do not fail
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverTripStudents extends RealmObject
        implements com_norvara_eshool_driver_DriverVersionOnePackage_Utils_DriverTripStudentsRealmProxyInterface {
    /**
     * Realm does not store this field. Only the flattened uniqueId, sessionId, id1 and id2 columns
     * are stored, so getValues and mapStudentsListTripId need id set on the instance they use.
     */
    @Ignore
    public StudentCompositeId id;
    @JsonIgnore
    public String uniqueId;
    @JsonIgnore
    public int sessionId;
    @JsonIgnore
    public int id1;
    @JsonIgnore
    public int id2;
    @JsonIgnore
    public int trip;
    /**
     * Selected and absent are boxed and may be null; getValues writes null as the string "false".
     */
    @JsonIgnore
    public Boolean selected;
    @JsonIgnore
    public Boolean absent;
    public String fullname;
    public String image;
    public boolean isNext;

    public String imageURL;
    public String latitude;
    public String longitude;
    public String locationDescription;
    public String defaultImage;



    /**
     * On a Realm proxy instance, the object context is injected before any accessor runs.
     */
    public DriverTripStudents() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Flattens this student into ContentValues for one trip. The tripId argument is used, not the
     * stored trip field. id and fullname must be non-null, or this throws NullPointerException.
     * Booleans are stored as the strings "true" or "false".
     */
    public ContentValues getValues(int tripId) {
        ContentValues values = new ContentValues();
        values.put("uniqueId", id.getThreeCompositeIdAsString());
        values.put("sessionId", id.sessionId);
        values.put("id1", id.id);
        values.put("id2", id.id2);
        values.put("trip", tripId);
        values.put("selected", realmGet$selected() != null ? realmGet$selected().toString() : "false");
        values.put("absent", realmGet$absent() != null ? realmGet$absent().toString() : "false");
        // Fullname is written under the key "name", not "fullname".
        values.put("name", realmGet$fullname().toString());
        values.put("image", realmGet$image());
        values.put("imageURL", realmGet$imageURL());
        values.put("latitude", realmGet$latitude());
        values.put("longitude", realmGet$longitude());
        values.put("locationDescription", realmGet$locationDescription());
        return values;
    }
    public String getUniqueId() {
        return realmGet$uniqueId();
    }

    public String getImage() {
        return realmGet$image();
    }

    /**
     * Fullname holds a JSON object with per-language names; it is parsed by
     * LocalizedField(String).
     */
    public LocalizedField getName() {
        return new LocalizedField(realmGet$fullname());
    }

    public void setUniqueId(String uniqueId) {
        realmSet$uniqueId(uniqueId);
    }

    public void setTrip(int trip) {
        realmSet$trip(trip);
    }

    public void setFullname(String fullname) {
        realmSet$fullname(fullname);
    }

    public void setImage(String image) {
        realmSet$image(image);
    }

    public void setImageURL(String imageURL) {
        realmSet$imageURL(imageURL);
    }

    public void setAbsent(Boolean absent) {
        realmSet$absent(absent);
    }

    public void setSelected(Boolean selected) {
        realmSet$selected(selected);
    }

    public void setId1(int id1) {
        realmSet$id1(id1);
    }

    public void setId2(int id2) {
        realmSet$id2(id2);
    }

    public void setSessionId(int sessionId) {
        realmSet$sessionId(sessionId);
    }

    public void setDefaultImage(String defaultImage) {
        realmSet$defaultImage(defaultImage);
    }

    public void setLatitude(String latitude) {
        realmSet$latitude(latitude);
    }

    public void setLongitude(String longitude) {
        realmSet$longitude(longitude);
    }

    public void setLocationDescription(String locationDescription) {
        realmSet$locationDescription(locationDescription);
    }

    public Boolean getSelected() {
        return realmGet$selected();
    }

    public Boolean getAbsent() {
        return realmGet$absent();
    }

    /**
     * Access state through these realmGet$/realmSet$ methods rather than the fields. On a managed
     * Realm proxy they are overridden to read and write the stored row.
     */
    @Override
    public Boolean realmGet$absent() {
        return absent;
    }

    @Override
    public String realmGet$defaultImage() {
        return defaultImage;
    }

    @Override
    public String realmGet$fullname() {
        return fullname;
    }

    @Override
    public int realmGet$id1() {
        return id1;
    }

    @Override
    public int realmGet$id2() {
        return id2;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public String realmGet$imageURL() {
        return imageURL;
    }

    @Override
    public boolean realmGet$isNext() {
        return isNext;
    }

    @Override
    public String realmGet$latitude() {
        return latitude;
    }

    @Override
    public String realmGet$locationDescription() {
        return locationDescription;
    }

    @Override
    public String realmGet$longitude() {
        return longitude;
    }

    @Override
    public Boolean realmGet$selected() {
        return selected;
    }

    @Override
    public int realmGet$sessionId() {
        return sessionId;
    }

    @Override
    public int realmGet$trip() {
        return trip;
    }

    @Override
    public String realmGet$uniqueId() {
        return uniqueId;
    }

    @Override
    public void realmSet$absent(Boolean absent) {
        this.absent = absent;
    }

    @Override
    public void realmSet$defaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    @Override
    public void realmSet$fullname(String fullname) {
        this.fullname = fullname;
    }

    @Override
    public void realmSet$id1(int id1) {
        this.id1 = id1;
    }

    @Override
    public void realmSet$id2(int id2) {
        this.id2 = id2;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$imageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @Override
    public void realmSet$isNext(boolean isNext) {
        this.isNext = isNext;
    }

    @Override
    public void realmSet$latitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$locationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
    }

    @Override
    public void realmSet$longitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$selected(Boolean selected) {
        this.selected = selected;
    }

    @Override
    public void realmSet$sessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void realmSet$trip(int trip) {
        this.trip = trip;
    }

    @Override
    public void realmSet$uniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
