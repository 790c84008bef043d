/*
 * Holds a driver's login credentials, profile and boolean flags, read from JSON with unknown keys
 * skipped. getInitValues flattens everything into ContentValues keyed by column name for a full
 * row, and getProfileValues gives just the composite id and image. getFullModifiedDriver merges a
 * profile reply into a new Driver that keeps this one's credentials.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionOnePackage.UserProfileDto;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.LocalizedField;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Driver {
    public String jwt;
    public String userNumber;
    public ThreeCompositeId threeCompositeId;
    public LocalizedField fullName;
    public String profileImage;
    public String password;
    public String userName;
    public boolean isActive;
    public boolean QRRequiredOnStartTrip;
    public boolean QRRequiredOnEndTrip;
    public boolean tripMessagesEnabled;
    public boolean displayStudentAbsence;
    public boolean parentCustomLocationEnabled;
    public String restrictedSystemLanguages;

    public Driver() {
    }

    /**
     * Requires threeCompositeId to be non-null, since its id1, id2 and sessionId entries are
     * merged in. Booleans are stored as the strings "true" or "false", and a null fullName becomes
     * the string "null"; restrictedSystemLanguages is not written.
     */
    public ContentValues getInitValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("jwt", jwt);
        contentValues.put("userNumber", userNumber);
        contentValues.putAll(threeCompositeId.getValues());
        contentValues.put("fullName", String.valueOf(fullName));
        contentValues.put("profileImage", profileImage);
        contentValues.put("password", password);
        contentValues.put("userName", userName);
        contentValues.put("isActive", String.valueOf(isActive));
        contentValues.put("QRRequiredOnStartTrip", String.valueOf(QRRequiredOnStartTrip));
        contentValues.put("QRRequiredOnEndTrip", String.valueOf(QRRequiredOnEndTrip));
        contentValues.put("tripMessagesEnabled", String.valueOf(tripMessagesEnabled));
        contentValues.put("displayStudentAbsence", String.valueOf(displayStudentAbsence));
        contentValues.put("parentCustomLocationEnabled", String.valueOf(parentCustomLocationEnabled));

        return contentValues;
    }

    /**
     * Holds only the three id columns and profileImage, for writing the image alone;
     * threeCompositeId must be set.
     */
    public ContentValues getProfileValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.putAll(threeCompositeId.getValues());
        contentValues.put("profileImage", profileImage);
        return contentValues;
    }

    public String getUserName(String systemLanguage) {
        return fullName.getLocalizedFiledByLocal(systemLanguage);
    }

    /**
     * Sets only credentials; isActive starts true and every other field stays null or false until
     * a profile is merged.
     */
    public Driver(String jwt, String password, String userName) {
        this.jwt = jwt;
        this.password = password;
        this.userName = userName;
        this.isActive = true;
    }

    /**
     * Copies jwt, userName and password from this driver and takes image, number, localized name
     * and composite id from the response; every boolean flag except isActive stays false.
     */
    public Driver getFullModifiedDriver(UserProfileDto response) {
        Driver driver = new Driver();
        driver.jwt = this.jwt;
        driver.userName = this.userName;
        driver.password = this.password;
        driver.isActive = true;
        driver.profileImage = response.profileImage;
        driver.userNumber = response.userNumber;
        driver.fullName = response.userLocalizedName;
        driver.threeCompositeId = response.userCompositeId;
        return driver;
    }
}
