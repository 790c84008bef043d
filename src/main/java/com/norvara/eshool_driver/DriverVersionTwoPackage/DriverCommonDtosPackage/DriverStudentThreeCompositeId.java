/*
 * A three-part id plus a field id that is serialized but not set by the three-argument constructor
 * and not part of the "@"-joined string; with no @JsonIgnoreProperties, Jackson's default setting
 * rejects unknown JSON properties.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class DriverStudentThreeCompositeId {

    public int id1;
    public int id2;
    public int sessionId;
    public int id;

    public DriverStudentThreeCompositeId() {
        super();
    }

    @JsonIgnore
    public DriverStudentThreeCompositeId(int id1, int id2, int sessionId) {
        super();
        this.id1 = id1;
        this.id2 = id2;
        this.sessionId = sessionId;
    }

    @JsonIgnore
    public String grabDriverThreeCompositeIdAsString() {
        return new String("" + Integer.toString(id1) + "@" + Integer.toString(id2) + "@" + Integer.toString(sessionId));
    }

}
