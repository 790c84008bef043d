package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import io.realm.RealmObject;
import io.realm.com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverTripSpeedLogsDBRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm row for one speed-limit log entry. There is no primary key, so duplicate entries are not
 * rejected.
 */
public class DriverTripSpeedLogsDB extends RealmObject
        implements com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverTripSpeedLogsDBRealmProxyInterface {

    /**
     * Integer here, while DriverTripDB keeps speedLimit as Float. Converting with intValue() drops
     * the fraction, so 42.7 becomes 42.
     */
    public Integer speedLimit;
    public Integer maxSpeed;
    /**
     * Both durations are stored as strings, and callers parse them.
     */
    public String speedLimitExceededDurationMillisec;
    public String speedLimitExceededFromDurationMillisec;
    /**
     * Primitive, so a new entry starts with isPending false unless it is set.
     */
    public boolean isPending;

    public DriverTripSpeedLogsDB() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public boolean realmGet$isPending() {
        return isPending;
    }

    @Override
    public void realmSet$isPending(boolean isPending) {
        this.isPending = isPending;
    }

    @Override
    public Integer realmGet$maxSpeed() {
        return maxSpeed;
    }

    @Override
    public void realmSet$maxSpeed(Integer maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    @Override
    public Integer realmGet$speedLimit() {
        return speedLimit;
    }

    @Override
    public void realmSet$speedLimit(Integer speedLimit) {
        this.speedLimit = speedLimit;
    }

    @Override
    public String realmGet$speedLimitExceededDurationMillisec() {
        return speedLimitExceededDurationMillisec;
    }

    @Override
    public void realmSet$speedLimitExceededDurationMillisec(String speedLimitExceededDurationMillisec) {
        this.speedLimitExceededDurationMillisec = speedLimitExceededDurationMillisec;
    }

    @Override
    public String realmGet$speedLimitExceededFromDurationMillisec() {
        return speedLimitExceededFromDurationMillisec;
    }

    @Override
    public void realmSet$speedLimitExceededFromDurationMillisec(String speedLimitExceededFromDurationMillisec) {
        this.speedLimitExceededFromDurationMillisec = speedLimitExceededFromDurationMillisec;
    }
}
