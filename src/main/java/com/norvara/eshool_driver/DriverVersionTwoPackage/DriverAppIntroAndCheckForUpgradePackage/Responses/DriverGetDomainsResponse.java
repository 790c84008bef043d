/*
 * Response wrapper holding app version info; JSON properties other than appInfo are ignored.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverGetDomainsResponse {

    public ESchoolAppDto appInfo;
}
