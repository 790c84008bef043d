/*
 * Request body for migrating a user: the constructor fixes fcmToken to an empty string and sets
 * the os, appName and source labels, while authToken and deviceId stay null until the caller sets
 * them.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage.Requests;

import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppUtilsPackage.DriverConstants;

public class DriverMigrateUserRequest {

    public String authToken;
    public String fcmToken;
    public String os;
    public String appName;
    public String source;
    public String deviceId;

    public DriverMigrateUserRequest() {
        fcmToken = "";
        os = DriverConstants.OP_SYS_NAME;
        appName = DriverConstants.APP_NAME;
        source = "android";
    }
}
