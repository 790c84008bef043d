/*
 * Carries a user's profile as read by Jackson, which skips unknown JSON properties, and turns it
 * into ContentValues for a row insert. getType reads the user type from the composite id.
 * getContentValues stores the id columns, the names, the type, the image fields and a fixed active
 * flag.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.ThreeCompositeId;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.LocalizedField;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.PublicFunctions;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfileDto {
    public ThreeCompositeId userCompositeId;
    public String userNumber;
    public LocalizedField userLocalizedName;
    public String profileImage;
    public String profileImageURL;
    public LocalizedField className;
    public AppUpgradeInfo appUpgradeInfo;
    public UserProfileDto(){}

    /**
     * Clears the id, number and name. Both getType and getContentValues read userCompositeId, so
     * either one then throws NullPointerException.
     */
    public void setUnValid() {
        this.userCompositeId = null;
        userNumber = null;
        userLocalizedName = null;
    }

    /**
     * id2 is used as an index into USER_TYPE. An id2 of 1 gives the second constant, and a value
     * outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    @JsonIgnore
    public CONSTANTS.USER_TYPE getType(){
        return CONSTANTS.USER_TYPE.values()[userCompositeId.id2];
    }

    @JsonIgnore
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.putAll(userCompositeId.getValues());
        contentValues.put("fullname", userLocalizedName.toString());
        contentValues.put("userIdNumber", userNumber);
        // Stores the ordinal, which equals id2, so the stored type matches the composite id.
        contentValues.put("type", getType().ordinal());
        contentValues.put("profileImage", getProfileImagePath());
        contentValues.put("profileImageURL", profileImageURL);
        // Rows written from here are always marked active.
        contentValues.put("isActive", 1);
        // A missing class name falls back to the placeholder from PublicFunctions.
        contentValues.put("className", className != null ? className.toString() : PublicFunctions.getEmptyClassLocalized());
        return contentValues;
    }

    private String getProfileImagePath() {
        // Overwrites the profileImage field with the value saveHashedImageFromCompositeId returns,
        // so after getContentValues the field holds that result instead of the received value.
        profileImage = PublicFunctions.saveHashedImageFromCompositeId(profileImage, userCompositeId, "thumbs");
        return profileImage;
    }


}
