/*
 * Generic server acknowledgement; both flags are primitives, so an absent property reads as false.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverAcknowledgement {

    public boolean acknowledgement;
    public boolean loggedIn;
}
