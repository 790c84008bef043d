/*
 * Realm row recording a speed limit, the top speed reached and duration strings for a limit
 * breach, plus a stored isPending flag.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import io.realm.RealmObject;

public class DriverTripSpeedLogsDB extends RealmObject {

    public Integer speedLimit;
    public Integer maxSpeed;
    public String speedLimitExceededDurationMillisec;
    public String speedLimitExceededFromDurationMillisec;
    public boolean isPending;

    public DriverTripSpeedLogsDB() {
    }
}
