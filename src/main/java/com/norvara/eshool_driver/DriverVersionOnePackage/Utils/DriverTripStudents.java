/*
 * A Realm-persisted student entry of a driver trip that Jackson fills from a response, skipping
 * unknown properties. The fields marked @JsonIgnore are never read from JSON and are set through
 * the setters. getValues flattens the student, keyed by its composite id, into ContentValues for a
 * given trip. getName turns fullname, which holds a JSON object of translations, into a
 * LocalizedField.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.StudentCompositeId;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverTripStudents extends RealmObject {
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
     * Boxed, so these two flags can be null; getValues then stores the string "false" for them.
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

    public DriverTripStudents() {
    }

    /**
     * The trip column takes the tripId argument, not the trip field; a null id or fullname throws
     * NullPointerException here, and defaultImage and isNext are not written.
     */
    public ContentValues getValues(int tripId) {
        ContentValues values = new ContentValues();
        // The uniqueId column is derived from the composite id rather than from the uniqueId
        // field, and the id1 column comes from id.id.
        values.put("uniqueId", id.getThreeCompositeIdAsString());
        values.put("sessionId", id.sessionId);
        values.put("id1", id.id);
        values.put("id2", id.id2);
        values.put("trip", tripId);
        values.put("selected", selected != null ? selected.toString() : "false");
        values.put("absent", absent != null ? absent.toString() : "false");
        // Stored under the column name "name", holding the raw JSON text of the translations.
        values.put("name", fullname.toString());
        values.put("image", image);
        values.put("imageURL", imageURL);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("locationDescription", locationDescription);
        return values;
    }
    public String getUniqueId() {
        return uniqueId;
    }

    public String getImage() {
        return image;
    }

    /**
     * A new LocalizedField is parsed on every call; if fullname is not valid JSON the parse error
     * is caught and every language comes back null.
     */
    public LocalizedField getName() {
        return new LocalizedField(fullname);
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setTrip(int trip) {
        this.trip = trip;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setAbsent(Boolean absent) {
        this.absent = absent;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setId1(int id1) {
        this.id1 = id1;
    }

    public void setId2(int id2) {
        this.id2 = id2;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
    }

    public Boolean getSelected() {
        return selected;
    }

    public Boolean getAbsent() {
        return absent;
    }
}
