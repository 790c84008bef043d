/*
 * Carries a login reply's JWT and logged-in flag; Jackson ignores any other JSON fields.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse {
    public String jwt;
    public boolean loggedIn;

    public LoginResponse() {
    }
}
