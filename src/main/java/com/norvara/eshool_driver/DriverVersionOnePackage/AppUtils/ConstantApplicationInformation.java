package com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils;

public class ConstantApplicationInformation {

    public int appId;

    public int appVersion;

    public String operatingSystem;

    public String jwt;

    public ConstantApplicationInformation() {
        this.appId = 7;
        this.operatingSystem = "android";
        this.appVersion = 42;
    }

    /**
     * Fills the fixed app id, version and platform first, then attaches the token.
     */
    public ConstantApplicationInformation(String jwt) {
        this();
        this.jwt = jwt;
    }

}
