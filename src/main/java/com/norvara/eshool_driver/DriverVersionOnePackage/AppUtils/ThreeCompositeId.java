/*
 * Holds three integer ids, which Jackson can fill through the no-argument constructor and public
 * fields. getValues writes them under id1, id2 and sessionId, the same keys StudentCompositeId
 * uses.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ThreeCompositeId {
    public int id1;
    public int id2;
    public int sessionId;

    @JsonIgnore
    public ContentValues getValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id1", id1);
        contentValues.put("id2", id2);
        contentValues.put("sessionId", sessionId);
        return contentValues;
    }

    @JsonIgnore
    public String getThreeCompositeIdAsString() {
        return new String(
                Integer.toString(id1) +
                        "@" +
                        Integer.toString(id2) +
                        "@" +
                        Integer.toString(sessionId));
    }

    @JsonIgnore
    public ThreeCompositeId(int id1, int id2, int sessionId) {

        this.id1 = id1;
        this.id2 = id2;
        this.sessionId = sessionId;
    }

    public ThreeCompositeId() {
    }
}
