/*
 * Holds an id and a session id under the same id1, id2 and sessionId columns as ThreeCompositeId,
 * and can convert to one. id2 is skipped in JSON, and getValues always writes it as 0.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.chalup.microorm.annotations.Column;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StudentCompositeId {
    @Column("id1")
    public int id;
    @JsonIgnore
    @Column("id2")
    public int id2 = 0;
    @Column("sessionId")
    public int sessionId;

    public StudentCompositeId() {
    }

    @JsonIgnore
    public StudentCompositeId(int id, int sessionId) {
        this.id = id;
        this.sessionId = sessionId;
    }

    @JsonIgnore
    public ContentValues getValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id1", id);
        contentValues.put("id2", 0);
        contentValues.put("sessionId", sessionId);
        return contentValues;
    }

    /**
     * Joins id, id2 and sessionId with @; for example, id 12, session 3 and the default id2 of 0
     * give "12@0@3".
     */
    @JsonIgnore
    public String getThreeCompositeIdAsString() {
        return new String(
                Integer.toString(id) +
                        "@" +
                        Integer.toString(id2) +
                        "@" +
                        Integer.toString(sessionId));
    }

    /**
     * Carries id2 over as it stands, which is 0 unless set.
     */
    public ThreeCompositeId getThreeCompositeId() {
        return new ThreeCompositeId(id, id2, sessionId);
    }
}
