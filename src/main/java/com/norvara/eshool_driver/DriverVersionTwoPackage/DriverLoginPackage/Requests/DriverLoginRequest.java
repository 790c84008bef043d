/*
 * Carries the credentials given to the constructor; every other field keeps its fixed initial
 * value unless a caller reassigns it.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.Requests;

public class DriverLoginRequest {

    public String userName;
    public String password;
    public String fcmToken = "sample_fcm_token_android";
    public String source   = "android";
    public String os       = "android";
    public String deviceId = "sample_device_id_android";
    public String appName  = "driver";

    public DriverLoginRequest( String userName, String password ) {
        this.userName = userName;
        this.password = password;
    }
}
