/*
 * Bundles the app id number, operating system name and build version code, plus an optional JWT,
 * in one object.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils;

import com.norvara.eshool_driver.BuildConfig;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS;

public class ConstantApplicationInformation {

    public int appId;

    public int appVersion;

    public String operatingSystem;

    public String jwt;

    public ConstantApplicationInformation() {
        this.appId = CONSTANTS.APP_ID_NUM;
        this.operatingSystem = CONSTANTS.OP_SYS_NAME;
        this.appVersion = BuildConfig.VERSION_CODE;
    }

    public ConstantApplicationInformation(String jwt) {
        // Chains to the no-argument constructor first, so the three fixed fields are set before
        // the JWT is added.
        this();
        this.jwt = jwt;
    }

}
