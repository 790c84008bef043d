/*
 * A three-part id whose "@"-joined string, e.g. "3@8@12", uses id1, id2 and sessionId only. The id
 * field is @JsonIgnore, so it is neither read from nor written to JSON, and it stays 0 unless code
 * sets it.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverThreeCompositeId {

    public int id1;
    public int id2;
    public int sessionId;
    @JsonIgnore
    public int id;

    public DriverThreeCompositeId() {
        super();
    }

    @JsonIgnore
    public DriverThreeCompositeId(int id1, int id2, int sessionId) {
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
