/*
 * Holds a driver's user name, password and token and turns them into org.json objects:
 * getInformationToJson builds one with the userName and password keys, and getJwtTojson one with
 * the jwt key.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    /**
     * These are the key names getInformationToJson uses; getJwtTojson writes its own key as a
     * literal.
     */
    private static String USER_NAME = "userName";
    private static String PASSWORD = "password";
    private String userName;
    private String password;
    private String jwt;

    public void setInformation(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * JSONObject.put removes the key when the value is null, so before setJwt this returns an
     * empty object rather than one holding a null jwt. The same applies to a null name or password
     * in getInformationToJson.
     */
    public JSONObject getJwtTojson(){
        JSONObject jwtJsonObj = new JSONObject();
        try {
            jwtJsonObj.put("jwt" , jwt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jwtJsonObj;
    }

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    public JSONObject getInformationToJson() {
        JSONObject userInformation = new JSONObject();
        try {
            userInformation.put(USER_NAME , getUserName());
            userInformation.put(PASSWORD , getPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInformation;
    }
}
