package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverRemoveThreeCompositeId;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverThreeCompositeId;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverUserDBRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Stored by Realm and mapped from JSON by Jackson. Unknown JSON fields are skipped instead of
 * failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverUserDB extends RealmObject
        implements com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverUserDBRealmProxyInterface {

    public String userHashId;
    public String userNumber;

    /**
     * Realm allows one row per key value, so two users with the same generatedUserKey cannot both
     * be stored.
     */
    @PrimaryKey
    public String generatedUserKey;

    /**
     * These are boxed and may be null. Both grab methods unbox all three.
     */
    public Integer id1;
    public Integer id2;
    public Integer sessionId;
    public Long lastSeenTimeStamp;

    public String firstNameEn;
    public String middleNameEn;
    public String lastNameEn;
    public String fullNameEn;

    public String firstNameAr;
    public String middleNameAr;
    public String lastNameAr;
    public String fullNameAr;

    public String firstNameFr;
    public String middleNameFr;
    public String lastNameFr;
    public String fullNameFr;

    public String profileImageURL;
    public String authToken;
    public boolean isActive=false;
    public boolean tripMessagesEnabled=false;

    public boolean parentCustomLocationEnabled=false;
    public String  restrictedSystemLanguages;
    public boolean  displayStudentAbsence=false;
    public boolean  QRRequiredOnStartTrip=false;
    public boolean  QRRequiredOnEndTrip=false;

    /**
     * Realm needs this public no-argument constructor. Every flag starts false.
     */
    public DriverUserDB() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.isActive = false;
        this.tripMessagesEnabled = false;
        this.parentCustomLocationEnabled = false;
        this.displayStudentAbsence = false;
        this.QRRequiredOnStartTrip = false;
        this.QRRequiredOnEndTrip = false;
    }

    /**
     * Kept out of Jackson's JSON mapping.
     */
    @JsonIgnore
    public DriverThreeCompositeId grabDriverThreeCompositeId(){

        // Unboxing throws NullPointerException if id1, id2 or sessionId is null.
        int uid=this.id1;
        int uid2=this.id2;
        int sid=this.sessionId;

        DriverThreeCompositeId driverThreeCompositeId=new DriverThreeCompositeId(uid,uid2,sid);

        return driverThreeCompositeId;
    }

    @JsonIgnore
    public DriverRemoveThreeCompositeId grabDriverRemoveThreeCompositeId(){

        int uid=this.id1;
        int uid2=this.id2;
        int sid=this.sessionId;

        DriverRemoveThreeCompositeId driverThreeCompositeId=new DriverRemoveThreeCompositeId(uid,uid2,sid);

        return driverThreeCompositeId;
    }

    @Override
    public String realmGet$userHashId() {
        return userHashId;
    }

    @Override
    public void realmSet$userHashId(String userHashId) {
        this.userHashId = userHashId;
    }

    @Override
    public String realmGet$userNumber() {
        return userNumber;
    }

    @Override
    public void realmSet$userNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    @Override
    public String realmGet$generatedUserKey() {
        return generatedUserKey;
    }

    @Override
    public void realmSet$generatedUserKey(String generatedUserKey) {
        this.generatedUserKey = generatedUserKey;
    }

    @Override
    public Integer realmGet$id1() {
        return id1;
    }

    @Override
    public void realmSet$id1(Integer id1) {
        this.id1 = id1;
    }

    @Override
    public Integer realmGet$id2() {
        return id2;
    }

    @Override
    public void realmSet$id2(Integer id2) {
        this.id2 = id2;
    }

    @Override
    public Integer realmGet$sessionId() {
        return sessionId;
    }

    @Override
    public void realmSet$sessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public Long realmGet$lastSeenTimeStamp() {
        return lastSeenTimeStamp;
    }

    @Override
    public void realmSet$lastSeenTimeStamp(Long lastSeenTimeStamp) {
        this.lastSeenTimeStamp = lastSeenTimeStamp;
    }

    @Override
    public String realmGet$firstNameEn() {
        return firstNameEn;
    }

    @Override
    public void realmSet$firstNameEn(String firstNameEn) {
        this.firstNameEn = firstNameEn;
    }

    @Override
    public String realmGet$middleNameEn() {
        return middleNameEn;
    }

    @Override
    public void realmSet$middleNameEn(String middleNameEn) {
        this.middleNameEn = middleNameEn;
    }

    @Override
    public String realmGet$lastNameEn() {
        return lastNameEn;
    }

    @Override
    public void realmSet$lastNameEn(String lastNameEn) {
        this.lastNameEn = lastNameEn;
    }

    @Override
    public String realmGet$fullNameEn() {
        return fullNameEn;
    }

    @Override
    public void realmSet$fullNameEn(String fullNameEn) {
        this.fullNameEn = fullNameEn;
    }

    @Override
    public String realmGet$firstNameAr() {
        return firstNameAr;
    }

    @Override
    public void realmSet$firstNameAr(String firstNameAr) {
        this.firstNameAr = firstNameAr;
    }

    @Override
    public String realmGet$middleNameAr() {
        return middleNameAr;
    }

    @Override
    public void realmSet$middleNameAr(String middleNameAr) {
        this.middleNameAr = middleNameAr;
    }

    @Override
    public String realmGet$lastNameAr() {
        return lastNameAr;
    }

    @Override
    public void realmSet$lastNameAr(String lastNameAr) {
        this.lastNameAr = lastNameAr;
    }

    @Override
    public String realmGet$fullNameAr() {
        return fullNameAr;
    }

    @Override
    public void realmSet$fullNameAr(String fullNameAr) {
        this.fullNameAr = fullNameAr;
    }

    @Override
    public String realmGet$firstNameFr() {
        return firstNameFr;
    }

    @Override
    public void realmSet$firstNameFr(String firstNameFr) {
        this.firstNameFr = firstNameFr;
    }

    @Override
    public String realmGet$middleNameFr() {
        return middleNameFr;
    }

    @Override
    public void realmSet$middleNameFr(String middleNameFr) {
        this.middleNameFr = middleNameFr;
    }

    @Override
    public String realmGet$lastNameFr() {
        return lastNameFr;
    }

    @Override
    public void realmSet$lastNameFr(String lastNameFr) {
        this.lastNameFr = lastNameFr;
    }

    @Override
    public String realmGet$fullNameFr() {
        return fullNameFr;
    }

    @Override
    public void realmSet$fullNameFr(String fullNameFr) {
        this.fullNameFr = fullNameFr;
    }

    @Override
    public String realmGet$profileImageURL() {
        return profileImageURL;
    }

    @Override
    public void realmSet$profileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    @Override
    public String realmGet$authToken() {
        return authToken;
    }

    @Override
    public void realmSet$authToken(String authToken) {
        this.authToken = authToken;
    }

    @Override
    public boolean realmGet$isActive() {
        return isActive;
    }

    @Override
    public void realmSet$isActive(boolean isActive) {
        this.isActive = isActive;
    }

    @Override
    public boolean realmGet$tripMessagesEnabled() {
        return tripMessagesEnabled;
    }

    @Override
    public void realmSet$tripMessagesEnabled(boolean tripMessagesEnabled) {
        this.tripMessagesEnabled = tripMessagesEnabled;
    }

    @Override
    public boolean realmGet$parentCustomLocationEnabled() {
        return parentCustomLocationEnabled;
    }

    @Override
    public void realmSet$parentCustomLocationEnabled(boolean parentCustomLocationEnabled) {
        this.parentCustomLocationEnabled = parentCustomLocationEnabled;
    }

    @Override
    public String realmGet$restrictedSystemLanguages() {
        return restrictedSystemLanguages;
    }

    @Override
    public void realmSet$restrictedSystemLanguages(String restrictedSystemLanguages) {
        this.restrictedSystemLanguages = restrictedSystemLanguages;
    }

    @Override
    public boolean realmGet$displayStudentAbsence() {
        return displayStudentAbsence;
    }

    @Override
    public void realmSet$displayStudentAbsence(boolean displayStudentAbsence) {
        this.displayStudentAbsence = displayStudentAbsence;
    }

    @Override
    public boolean realmGet$QRRequiredOnStartTrip() {
        return QRRequiredOnStartTrip;
    }

    @Override
    public void realmSet$QRRequiredOnStartTrip(boolean QRRequiredOnStartTrip) {
        this.QRRequiredOnStartTrip = QRRequiredOnStartTrip;
    }

    @Override
    public boolean realmGet$QRRequiredOnEndTrip() {
        return QRRequiredOnEndTrip;
    }

    @Override
    public void realmSet$QRRequiredOnEndTrip(boolean QRRequiredOnEndTrip) {
        this.QRRequiredOnEndTrip = QRRequiredOnEndTrip;
    }
}
