/*
 * One interval in which the trip's speed limit was exceeded, given as start and end durations in
 * milliseconds with the top speed reached and the limit in force, convertible to ContentValues for
 * storage.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverTripSpeedLogs
{
    public long speedLimitExceededFromDurationMillisec;
    public long speedLimitExceededToDurationMillisec;

    public float maxSpeed;
    public float speedLimit;

    /**
     * Explicit no-argument constructor for Jackson, since declaring the four-argument one removes
     * the implicit default.
     */
    public DriverTripSpeedLogs(){}

    public DriverTripSpeedLogs(long speedLimitExceededFromDurationMillisec,
                               long speedLimitExceededToDurationMillisec,
                               float maxSpeed, float speedLimit) {
        this.speedLimitExceededFromDurationMillisec = speedLimitExceededFromDurationMillisec;
        this.speedLimitExceededToDurationMillisec = speedLimitExceededToDurationMillisec;
        this.maxSpeed = maxSpeed;
        this.speedLimit = speedLimit;
    }

    @JsonIgnore
    public ContentValues getValues(){
        ContentValues values = new ContentValues();
        values.put("speedLimitExceededFromDurationMillisec", speedLimitExceededFromDurationMillisec);
        values.put("speedLimitExceededDurationMillisec", speedLimitExceededToDurationMillisec);
        values.put("maxSpeed", maxSpeed);
        values.put("speedLimit", speedLimit);
        return values;
    }
}
