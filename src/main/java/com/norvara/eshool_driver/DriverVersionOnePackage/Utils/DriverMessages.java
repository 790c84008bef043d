/*
 * Driver message text with a flag, readable from JSON and convertible to ContentValues for
 * storage.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverMessages
{
    public String message;
    public boolean durationMessageRequired;

    /**
     * Explicit no-argument constructor used by Jackson to create instances before filling the
     * fields.
     */
    public DriverMessages(){ }

    @JsonIgnore
    public ContentValues getValues(){
        ContentValues values = new ContentValues();
        values.put("messageText", this.message);
        values.put("durationMessageRequired", durationMessageRequired + "");
        return values;
    }
}
