package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverLocalizedField;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverStudentThreeCompositeId;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverTripStudentsDBRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm row for one student on a trip, also deserialized by Jackson, which skips unknown JSON
 * properties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverTripStudentsDB extends RealmObject
        implements com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverTripStudentsDBRealmProxyInterface {
    public String fullName;
    public String generatedUserKey;
    /**
     * Not stored by Realm, and it differs from fullName only in letter case. Only fullName is
     * persisted and read by grabLocalizedFullName.
     */
    @Ignore
    public String fullname;
    /**
     * Not stored by Realm. Only id1 and id2 persist, so id is null on every object read from the
     * database.
     */
    @Ignore
    public DriverStudentThreeCompositeId id;
    /**
     * These int columns default to 0 and cannot hold null.
     */
    public int id1;
    public int id2;
    public int sessionId;
    public int tripId;
    public int studentOrder;
    /**
     * Coordinates are stored as strings, and callers parse them before use.
     */
    public String latitude;
    public String longitude;
    public String imageURL;
    public String locationDescription;
    public boolean isNext;
    public boolean absent;
    /**
     * This flag is persisted, unlike DriverTripDB.selected, so it survives a read back from Realm.
     */
    public boolean selected;

    public DriverTripStudentsDB() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through the accessor so that a managed object returns the stored name.
     */
    public DriverLocalizedField grabLocalizedFullName() {
        return new DriverLocalizedField(realmGet$fullName());
    }

    @Override
    public boolean realmGet$absent() {
        return absent;
    }

    @Override
    public void realmSet$absent(boolean absent) {
        this.absent = absent;
    }

    @Override
    public String realmGet$fullName() {
        return fullName;
    }

    @Override
    public void realmSet$fullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public int realmGet$id1() {
        return id1;
    }

    @Override
    public void realmSet$id1(int id1) {
        this.id1 = id1;
    }

    @Override
    public int realmGet$id2() {
        return id2;
    }

    @Override
    public void realmSet$id2(int id2) {
        this.id2 = id2;
    }

    @Override
    public boolean realmGet$isNext() {
        return isNext;
    }

    @Override
    public void realmSet$isNext(boolean isNext) {
        this.isNext = isNext;
    }

    @Override
    public String realmGet$latitude() {
        return latitude;
    }

    @Override
    public void realmSet$latitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public String realmGet$locationDescription() {
        return locationDescription;
    }

    @Override
    public void realmSet$locationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
    }

    @Override
    public String realmGet$longitude() {
        return longitude;
    }

    @Override
    public void realmSet$longitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean realmGet$selected() {
        return selected;
    }

    @Override
    public void realmSet$selected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int realmGet$sessionId() {
        return sessionId;
    }

    @Override
    public void realmSet$sessionId(int sessionId) {
        this.sessionId = sessionId;
    }
    @Override
    public int realmGet$studentOrder() {
        return studentOrder;
    }

    @Override
    public void realmSet$studentOrder(int studentOrder) {
        this.studentOrder = studentOrder;
    }

    @Override
    public int realmGet$tripId() {
        return tripId;
    }

    @Override
    public void realmSet$tripId(int tripId) {
        this.tripId = tripId;
    }

    @Override
    public String realmGet$generatedUserKey() {
        return generatedUserKey;
    }

    @Override
    public void realmSet$generatedUserKey(String generatedUserKey) {
        this.generatedUserKey = generatedUserKey;
    }

    @Override
    public String realmGet$imageURL() {
        return imageURL;
    }

    @Override
    public void realmSet$imageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
