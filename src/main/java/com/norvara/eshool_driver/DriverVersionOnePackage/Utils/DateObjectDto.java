/*
 * Date and time parts stored by Realm and read by Jackson; the fields are boxed, so parts absent
 * from the JSON stay null.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.realm.RealmObject;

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
}
