package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverLocalizedField;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverAppSettingsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for app settings, one row per device. A managed instance is a generated proxy that
 * overrides the realmGet$/realmSet$ accessors to read and write the database, so code in this
 * class goes through the accessors, not the fields.
 */
public class DriverAppSettings extends RealmObject
        implements com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverAppSettingsRealmProxyInterface {

    /**
     * Realm keeps deviceId unique, so a second row with the same id cannot be inserted. Update the
     * existing row instead.
     */
    @PrimaryKey
    public String deviceId;
    public String appLanguage;
    /**
     * Boxed Integer columns accept null, unlike int columns, so readers must handle a null
     * version.
     */
    public Integer appVersion;
    public Integer forceUpdateVersion;
    public String forceUpdateMessageEn;
    public String forceUpdateMessageAr;
    public String forceUpdateMessageFr;
    public String recommendedUpdateMessageEn;
    public String recommendedUpdateMessageAr;
    public String recommendedUpdateMessageFr;

    public String fcmToken;

    public DriverAppSettings() {
        // This must run before the setters below, because a proxy's accessors depend on the
        // injected object context.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Defaults go through the accessors so managed proxies store them too
        realmSet$appLanguage("en");
        // Versions start at 0 rather than null, so a new object compares as a number.
        realmSet$appVersion(0);
        realmSet$forceUpdateVersion(0);
        // Messages start empty rather than null. A new object therefore hands no null parts to the
        // grab methods until a setter stores one.
        realmSet$forceUpdateMessageEn("");
        realmSet$forceUpdateMessageAr("");
        realmSet$forceUpdateMessageFr("");
        realmSet$recommendedUpdateMessageEn("");
        realmSet$recommendedUpdateMessageAr("");
        realmSet$recommendedUpdateMessageFr("");
    }

    /**
     * The Ar, En, Fr values are passed in that order, which must match the DriverLocalizedField
     * constructor. Reading through the accessors makes this work on managed objects.
     */
    public DriverLocalizedField grabForceUpdateMessage() {

        return new DriverLocalizedField(realmGet$forceUpdateMessageAr(), realmGet$forceUpdateMessageEn(), realmGet$forceUpdateMessageFr());

    }

    public DriverLocalizedField grabRecommendedUpdateMessage() {
        return new DriverLocalizedField(realmGet$recommendedUpdateMessageAr(), realmGet$recommendedUpdateMessageEn(), realmGet$recommendedUpdateMessageFr());

    }

    @Override
    public String realmGet$appLanguage() {
        return appLanguage;
    }

    @Override
    public void realmSet$appLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    @Override
    public Integer realmGet$appVersion() {
        return appVersion;
    }

    @Override
    public void realmSet$appVersion(Integer appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public Integer realmGet$forceUpdateVersion() {
        return forceUpdateVersion;
    }

    @Override
    public void realmSet$forceUpdateVersion(Integer forceUpdateVersion) {
        this.forceUpdateVersion = forceUpdateVersion;
    }

    @Override
    public String realmGet$forceUpdateMessageEn() {
        return forceUpdateMessageEn;
    }

    @Override
    public void realmSet$forceUpdateMessageEn(String forceUpdateMessageEn) {
        this.forceUpdateMessageEn = forceUpdateMessageEn;
    }

    @Override
    public String realmGet$forceUpdateMessageAr() {
        return forceUpdateMessageAr;
    }

    @Override
    public void realmSet$forceUpdateMessageAr(String forceUpdateMessageAr) {
        this.forceUpdateMessageAr = forceUpdateMessageAr;
    }

    @Override
    public String realmGet$forceUpdateMessageFr() {
        return forceUpdateMessageFr;
    }

    @Override
    public void realmSet$forceUpdateMessageFr(String forceUpdateMessageFr) {
        this.forceUpdateMessageFr = forceUpdateMessageFr;
    }

    @Override
    public String realmGet$recommendedUpdateMessageEn() {
        return recommendedUpdateMessageEn;
    }

    @Override
    public void realmSet$recommendedUpdateMessageEn(String recommendedUpdateMessageEn) {
        this.recommendedUpdateMessageEn = recommendedUpdateMessageEn;
    }

    @Override
    public String realmGet$recommendedUpdateMessageAr() {
        return recommendedUpdateMessageAr;
    }

    @Override
    public void realmSet$recommendedUpdateMessageAr(String recommendedUpdateMessageAr) {
        this.recommendedUpdateMessageAr = recommendedUpdateMessageAr;
    }

    @Override
    public String realmGet$recommendedUpdateMessageFr() {
        return recommendedUpdateMessageFr;
    }

    @Override
    public void realmSet$recommendedUpdateMessageFr(String recommendedUpdateMessageFr) {
        this.recommendedUpdateMessageFr = recommendedUpdateMessageFr;
    }

    @Override
    public String realmGet$deviceId() {
        return deviceId;
    }

    @Override
    public void realmSet$deviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String realmGet$fcmToken() {
        return fcmToken;
    }

    @Override
    public void realmSet$fcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }
}
