/*
 * Realm row holding one message text and a flag; the Jackson annotation lets JSON with extra keys
 * map onto it without failing.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.realm.RealmObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverMessagesDB extends RealmObject {

    public String message;
    public boolean durationMessageRequired;

    public DriverMessagesDB() {
    }
}
