/*
 * Version numbers and localized update messages read from the domains response; appVersion and
 * forceUpdateVersion are Integers, so an absent property leaves them null rather than 0.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverLocalizedField;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ESchoolAppDto {

    public Integer appVersion;
    public Integer forceUpdateVersion;

    public DriverLocalizedField forceUpdateMessage;
    public DriverLocalizedField recommendedUpdateMessage;


}
