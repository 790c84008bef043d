/*
 * One scheduled driver trip as read from JSON, with getters that turn raw fields into display
 * values and a method that flattens it into ContentValues for storage.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverTrip
{
    public int id;

    public String timeStr;

    public String time;

    public int type;

    public String name;

    public int sessionId;

    public String durationMillisec;

    public List<DriverTripStudents> driverTripStudents;

    public BigDecimal speedLimit;

    public List<DriverTripStudents> getDriverTripStudents() {
        return driverTripStudents;
    }

    @JsonIgnore
    public Boolean selected;

    @JsonIgnore
    public ContentValues getTripValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("time", time);
        cv.put("type", type);
        cv.put("name", name.toString());
        cv.put("sessionId", sessionId);
        cv.put("timeStr", timeStr);
        cv.put("selected", selected != null ? selected.toString(): "false");
        cv.put("durationMillisec", durationMillisec);
        cv.put("speedLimit", (speedLimit != null ? speedLimit.floatValue() : 0.0f));
        return cv;
    }

    public DateObjectDto timeDto;

    public int getId()
    {
        return id;
    }

    public String getTime()
    {
        if(timeStr != null && !timeStr.equals(""))
            return PublicFunctions.timeFormatterFromString(timeStr);
        else
            return PublicFunctions.getDate(time, CONSTANTS.TIME_PATTERN);
    }

    public CONSTANTS.TRIP_TYPE getType() {

        return CONSTANTS.TRIP_TYPE.values()[type];
    }

    public int getSessionId()
    {
        return sessionId;
    }

    public LocalizedField getName()
    {
        return new LocalizedField(name);
    }

    public String getPeriod() {
        return PublicFunctions.getDate(time, CONSTANTS.MARKER_PATTERN);
    }
}
