package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.realm.RealmObject;

/**
 * Unknown JSON fields are skipped. Boxed Integers keep an absent value as null rather than 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DateObjectDto extends RealmObject
{
    public Integer day;
    public Integer month;
    public Integer year;
    public Integer hour;
    public Integer minutes;
    public Integer seconds;
    public String dateStr;
    public String timeStr;

    public String realmGet$dateStr() {
        return dateStr;
    }

    public void realmSet$dateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String realmGet$timeStr() {
        return timeStr;
    }

    public void realmSet$timeStr(String timeStr) {
        this.timeStr = timeStr;
    }
}
