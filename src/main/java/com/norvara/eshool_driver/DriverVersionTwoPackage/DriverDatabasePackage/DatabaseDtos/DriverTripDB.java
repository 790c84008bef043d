/*
 * Realm row for one trip: schedule time, duration strings, speed limit and the list of
 * DriverTripStudentsDB rows it holds. JSON with unknown keys still maps onto it.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DateObjectDto;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverLocalizedField;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverTripDB extends RealmObject {
    public String name;
    public boolean isActive;
    public String time;
    public String timeStr;

    public String endTripDurationMillisec;
    public String durationMillisec;

    public int id;
    public int sessionId;
    public int type;
    public Float speedLimit;
    public DateObjectDto timeDto;
    public RealmList<DriverTripStudentsDB> driverTripStudents;

    /**
     * Excluded from Realm, so this UI flag lives only on the in-memory object and starts false
     * from the constructor rather than null.
     */
    @Ignore
    public Boolean selected;

    public DriverTripDB() {
        selected = false;
        isActive = false;
    }

    /**
     * Wraps the single stored name string in a DriverLocalizedField.
     */
    public DriverLocalizedField grabTripLocalizedName() {
        return new DriverLocalizedField(name);
    }
}
