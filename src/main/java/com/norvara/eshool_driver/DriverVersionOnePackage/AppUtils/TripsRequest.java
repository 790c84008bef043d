/*
 * Carries only a JWT, given through its one constructor.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils;

public class TripsRequest {
    public String jwt;

    public TripsRequest(String jwt) {
        this.jwt = jwt;
    }
}
