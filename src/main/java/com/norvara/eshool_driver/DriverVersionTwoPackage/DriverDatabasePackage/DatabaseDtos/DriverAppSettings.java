/*
 * Stores per-device app settings as a Realm row: interface language, version numbers and
 * force/recommended update messages in three languages. The two grab methods each pack one message
 * trio into a DriverLocalizedField for display.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverLocalizedField;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm model for app settings, one row per device.
 */
public class DriverAppSettings extends RealmObject {

    @PrimaryKey
    public String deviceId;
    public String appLanguage;
    public Integer appVersion;
    public Integer forceUpdateVersion;
    public String forceUpdateMessageEn;
    public String forceUpdateMessageAr;
    public String forceUpdateMessageFr;
    public String recommendedUpdateMessageEn;
    public String recommendedUpdateMessageAr;
    public String recommendedUpdateMessageFr;

    public String fcmToken;

    /**
     * The defaults give English, version 0 and empty messages, so a fresh row reads empty strings
     * instead of null; deviceId and fcmToken stay null until assigned.
     */
    public DriverAppSettings() {
        appLanguage = "en";
        appVersion = 0;
        forceUpdateVersion = 0;
        forceUpdateMessageEn = "";
        forceUpdateMessageAr = "";
        forceUpdateMessageFr = "";
        recommendedUpdateMessageEn = "";
        recommendedUpdateMessageAr = "";
        recommendedUpdateMessageFr = "";
    }

    /**
     * The Ar, En, Fr values are passed in that order, which must match the DriverLocalizedField
     * constructor.
     */
    public DriverLocalizedField grabForceUpdateMessage() {

        return new DriverLocalizedField(forceUpdateMessageAr, forceUpdateMessageEn, forceUpdateMessageFr);

    }

    /**
     * Uses the same Ar, En, Fr argument order as grabForceUpdateMessage.
     */
    public DriverLocalizedField grabRecommendedUpdateMessage() {
        return new DriverLocalizedField(recommendedUpdateMessageAr, recommendedUpdateMessageEn, recommendedUpdateMessageFr);

    }
}
