package com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The appsLogin body; also read from a login QR code, whose extra fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginRequest {
    public String userName;
    public String password;

    public LoginRequest() {
    }

    public LoginRequest(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
