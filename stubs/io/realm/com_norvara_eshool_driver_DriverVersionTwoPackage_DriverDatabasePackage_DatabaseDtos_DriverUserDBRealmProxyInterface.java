// Stand-in for the interface Realm's annotation processor generates for DriverUserDB: its accessors.
package io.realm;

public interface com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverUserDBRealmProxyInterface {

    String realmGet$userHashId();

    void realmSet$userHashId(String userHashId);

    String realmGet$userNumber();

    void realmSet$userNumber(String userNumber);

    String realmGet$generatedUserKey();

    void realmSet$generatedUserKey(String generatedUserKey);

    Integer realmGet$id1();

    void realmSet$id1(Integer id1);

    Integer realmGet$id2();

    void realmSet$id2(Integer id2);

    Integer realmGet$sessionId();

    void realmSet$sessionId(Integer sessionId);

    Long realmGet$lastSeenTimeStamp();

    void realmSet$lastSeenTimeStamp(Long lastSeenTimeStamp);

    String realmGet$firstNameEn();

    void realmSet$firstNameEn(String firstNameEn);

    String realmGet$middleNameEn();

    void realmSet$middleNameEn(String middleNameEn);

    String realmGet$lastNameEn();

    void realmSet$lastNameEn(String lastNameEn);

    String realmGet$fullNameEn();

    void realmSet$fullNameEn(String fullNameEn);

    String realmGet$firstNameAr();

    void realmSet$firstNameAr(String firstNameAr);

    String realmGet$middleNameAr();

    void realmSet$middleNameAr(String middleNameAr);

    String realmGet$lastNameAr();

    void realmSet$lastNameAr(String lastNameAr);

    String realmGet$fullNameAr();

    void realmSet$fullNameAr(String fullNameAr);

    String realmGet$firstNameFr();

    void realmSet$firstNameFr(String firstNameFr);

    String realmGet$middleNameFr();

    void realmSet$middleNameFr(String middleNameFr);

    String realmGet$lastNameFr();

    void realmSet$lastNameFr(String lastNameFr);

    String realmGet$fullNameFr();

    void realmSet$fullNameFr(String fullNameFr);

    String realmGet$profileImageURL();

    void realmSet$profileImageURL(String profileImageURL);

    String realmGet$authToken();

    void realmSet$authToken(String authToken);

    boolean realmGet$isActive();

    void realmSet$isActive(boolean isActive);

    boolean realmGet$tripMessagesEnabled();

    void realmSet$tripMessagesEnabled(boolean tripMessagesEnabled);

    boolean realmGet$parentCustomLocationEnabled();

    void realmSet$parentCustomLocationEnabled(boolean parentCustomLocationEnabled);

    String realmGet$restrictedSystemLanguages();

    void realmSet$restrictedSystemLanguages(String restrictedSystemLanguages);

    boolean realmGet$displayStudentAbsence();

    void realmSet$displayStudentAbsence(boolean displayStudentAbsence);

    boolean realmGet$QRRequiredOnStartTrip();

    void realmSet$QRRequiredOnStartTrip(boolean QRRequiredOnStartTrip);

    boolean realmGet$QRRequiredOnEndTrip();

    void realmSet$QRRequiredOnEndTrip(boolean QRRequiredOnEndTrip);
}
