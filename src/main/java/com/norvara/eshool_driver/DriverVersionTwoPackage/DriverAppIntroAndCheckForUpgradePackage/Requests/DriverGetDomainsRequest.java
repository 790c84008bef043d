/*
 * Request body for fetching application domains, with the platform fixed to "android" and appId
 * taken from DriverConstants.APP_ID_NUM.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage.Requests;

import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppUtilsPackage.DriverConstants;

public class DriverGetDomainsRequest {

    public String appPlatform;
    public Integer appId;

    public DriverGetDomainsRequest() {
        appPlatform = "android";
        appId = DriverConstants.APP_ID_NUM;
    }
}
