package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.realm.RealmObject;

/**
 * Realm row for one student status entry. Realm needs the public no-arg constructor below. The
 * other constructor fills every column at once.
 */
public class DriverTripStudentsLogDB extends RealmObject {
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
     * Any argument may be null, since every column is boxed.
     */
    public DriverTripStudentsLogDB(Integer studentId, Integer status, Integer statusDurationMillisec, String latitude, String longitude, Boolean droppedInHomeZone) {
        this.studentId = studentId;
        this.status = status;
        this.statusDurationMillisec = statusDurationMillisec;
        this.latitude = latitude;
        this.longitude = longitude;
        this.droppedInHomeZone = droppedInHomeZone;
    }

    /**
     * Realm uses this constructor when reading rows back. Used directly, it leaves every column
     * null.
     */
    public DriverTripStudentsLogDB() {
    }
}
