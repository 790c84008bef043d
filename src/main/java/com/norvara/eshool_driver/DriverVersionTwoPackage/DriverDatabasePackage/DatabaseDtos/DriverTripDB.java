package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DateObjectDto;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverLocalizedField;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverTripDBRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm trip row, also read by Jackson, which skips JSON properties that have no matching field.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverTripDB extends RealmObject
        implements com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverTripDBRealmProxyInterface {
    public String name;
    public boolean isActive;
    public String time;
    public String timeStr;

    /**
     * Durations are kept as strings, and callers parse them to numbers.
     */
    public String endTripDurationMillisec;
    public String durationMillisec;

    /**
     * int columns cannot hold null, so a missing value reads as 0.
     */
    public int id;
    public int sessionId;
    public int type;
    /**
     * Boxed Float, so a trip may have no speed limit. DriverTripSpeedLogsDB stores its speedLimit
     * as Integer instead.
     */
    public Float speedLimit;
    public DateObjectDto timeDto;
    public RealmList<DriverTripStudentsDB> driverTripStudents;

    /**
     * Not stored by Realm. A selection is lost when the trip is read back, and it starts as false
     * again.
     */
    @Ignore
    public Boolean selected;

    public DriverTripDB() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Assigned directly because an ignored field has no proxy accessor.
        selected = false;
        // Set through the accessor so that a managed proxy stores false as well.
        realmSet$isActive(false);
    }

    /**
     * Reads the name through the accessor so that a managed object returns the stored value.
     */
    public DriverLocalizedField grabTripLocalizedName() {
        return new DriverLocalizedField(realmGet$name());
    }

    @Override
    public RealmList<DriverTripStudentsDB> realmGet$driverTripStudents() {
        return driverTripStudents;
    }

    @Override
    public void realmSet$driverTripStudents(RealmList<DriverTripStudentsDB> driverTripStudents) {
        this.driverTripStudents = driverTripStudents;
    }

    @Override
    public String realmGet$durationMillisec() {
        return durationMillisec;
    }

    @Override
    public void realmSet$durationMillisec(String durationMillisec) {
        this.durationMillisec = durationMillisec;
    }

    @Override
    public String realmGet$endTripDurationMillisec() {
        return endTripDurationMillisec;
    }

    @Override
    public void realmSet$endTripDurationMillisec(String endTripDurationMillisec) {
        this.endTripDurationMillisec = endTripDurationMillisec;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public boolean realmGet$isActive() {
        return isActive;
    }

    @Override
    public void realmSet$isActive(boolean isActive) {
        this.isActive = isActive;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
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
    public Float realmGet$speedLimit() {
        return speedLimit;
    }

    @Override
    public void realmSet$speedLimit(Float speedLimit) {
        this.speedLimit = speedLimit;
    }

    @Override
    public String realmGet$time() {
        return time;
    }

    @Override
    public void realmSet$time(String time) {
        this.time = time;
    }

    @Override
    public DateObjectDto realmGet$timeDto() {
        return timeDto;
    }

    @Override
    public void realmSet$timeDto(DateObjectDto timeDto) {
        this.timeDto = timeDto;
    }

    @Override
    public String realmGet$timeStr() {
        return timeStr;
    }

    @Override
    public void realmSet$timeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
