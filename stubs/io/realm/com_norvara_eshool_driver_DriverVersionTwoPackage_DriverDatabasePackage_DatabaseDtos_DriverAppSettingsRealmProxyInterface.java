// Stand-in for the interface Realm's annotation processor generates for DriverAppSettings: its accessors.
package io.realm;

public interface com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverAppSettingsRealmProxyInterface {

    String realmGet$appLanguage();

    void realmSet$appLanguage(String appLanguage);

    Integer realmGet$appVersion();

    void realmSet$appVersion(Integer appVersion);

    Integer realmGet$forceUpdateVersion();

    void realmSet$forceUpdateVersion(Integer forceUpdateVersion);

    String realmGet$forceUpdateMessageEn();

    void realmSet$forceUpdateMessageEn(String forceUpdateMessageEn);

    String realmGet$forceUpdateMessageAr();

    void realmSet$forceUpdateMessageAr(String forceUpdateMessageAr);

    String realmGet$forceUpdateMessageFr();

    void realmSet$forceUpdateMessageFr(String forceUpdateMessageFr);

    String realmGet$recommendedUpdateMessageEn();

    void realmSet$recommendedUpdateMessageEn(String recommendedUpdateMessageEn);

    String realmGet$recommendedUpdateMessageAr();

    void realmSet$recommendedUpdateMessageAr(String recommendedUpdateMessageAr);

    String realmGet$recommendedUpdateMessageFr();

    void realmSet$recommendedUpdateMessageFr(String recommendedUpdateMessageFr);

    String realmGet$deviceId();

    void realmSet$deviceId(String deviceId);

    String realmGet$fcmToken();

    void realmSet$fcmToken(String fcmToken);
}
