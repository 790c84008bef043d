/*
 * Jackson target for a login-status reply: a logged-in flag and a status string, with other
 * properties ignored.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JwtResponse {
    public boolean loggedIn;
    public String status;
}
