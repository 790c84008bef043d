/*
 * A three-part id whose JSON form is the public fields id1, id2 and sessionId;
 * grabDriverThreeCompositeIdAsString joins them with "@", so (3, 8, 12) gives "3@8@12".
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverRemoveThreeCompositeId {

    public int id1;
    public int id2;
    public int sessionId;

    public DriverRemoveThreeCompositeId() {
        super();
    }

    /**
     * Jackson builds instances with the no-argument constructor and then fills the fields,
     * ignoring unknown properties.
     */
    @JsonIgnore
    public DriverRemoveThreeCompositeId(int id1, int id2, int sessionId) {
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
