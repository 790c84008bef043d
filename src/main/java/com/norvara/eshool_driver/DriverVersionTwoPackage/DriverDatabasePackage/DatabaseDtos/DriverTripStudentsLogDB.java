package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.realm.RealmObject;
import io.realm.com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverTripStudentsLogDBRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm row for one student status entry. Realm needs the public no-arg constructor below to build
 * proxies. The other constructor fills every column at once.
 */
public class DriverTripStudentsLogDB extends RealmObject
        implements com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverTripStudentsLogDBRealmProxyInterface {
    public Integer studentId;
    public Integer status;
    /**
     * Integer milliseconds top out at 2,147,483,647, which is about 24.8 days.
     */
    public Integer statusDurationMillisec;
    public String latitude;
    public String longitude;
    /**
     * Left out of Jackson serialization but still stored by Realm.
     */
    @JsonIgnore
    public Boolean droppedInHomeZone;

    /**
     * Values go through the setters so that a managed proxy stores them too. Any argument may be
     * null, since every column is boxed.
     */
    public DriverTripStudentsLogDB(Integer studentId, Integer status, Integer statusDurationMillisec, String latitude, String longitude, Boolean droppedInHomeZone) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$studentId(studentId);
        realmSet$status(status);
        realmSet$statusDurationMillisec(statusDurationMillisec);
        realmSet$latitude(latitude);
        realmSet$longitude(longitude);
        realmSet$droppedInHomeZone(droppedInHomeZone);
    }

    /**
     * Realm uses this constructor when reading rows back. Used directly, it leaves every column
     * null.
     */
    public DriverTripStudentsLogDB() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public Boolean realmGet$droppedInHomeZone() {
        return droppedInHomeZone;
    }

    @Override
    public void realmSet$droppedInHomeZone(Boolean droppedInHomeZone) {
        this.droppedInHomeZone = droppedInHomeZone;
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
    public String realmGet$longitude() {
        return longitude;
    }

    @Override
    public void realmSet$longitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public Integer realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(Integer status) {
        this.status = status;
    }

    @Override
    public Integer realmGet$statusDurationMillisec() {
        return statusDurationMillisec;
    }

    @Override
    public void realmSet$statusDurationMillisec(Integer statusDurationMillisec) {
        this.statusDurationMillisec = statusDurationMillisec;
    }

    @Override
    public Integer realmGet$studentId() {
        return studentId;
    }

    @Override
    public void realmSet$studentId(Integer studentId) {
        this.studentId = studentId;
    }
}
