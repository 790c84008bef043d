/*
 * Stores a driver's account as a Realm row keyed by generatedUserKey, and lets Jackson fill it
 * from JSON while skipping unknown fields. It holds two numeric ids and a session id, names in
 * English, Arabic and French, an auth token and boolean feature switches. Two helpers pack id1,
 * id2 and sessionId into composite id objects.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverRemoveThreeCompositeId;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverThreeCompositeId;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverUserDB extends RealmObject {

    public String userHashId;
    public String userNumber;

    @PrimaryKey
    public String generatedUserKey;

    /**
     * These are boxed, so they may be null; both grab methods unbox them and throw
     * NullPointerException if any one is unset.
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
    /**
     * These switches default to false both here and in the constructor.
     */
    public boolean isActive=false;
    public boolean tripMessagesEnabled=false;

    public boolean parentCustomLocationEnabled=false;
    public String  restrictedSystemLanguages;
    public boolean  displayStudentAbsence=false;
    public boolean  QRRequiredOnStartTrip=false;
    public boolean  QRRequiredOnEndTrip=false;

    public DriverUserDB() {
        this.isActive = false;
        this.tripMessagesEnabled = false;
        this.parentCustomLocationEnabled = false;
        this.displayStudentAbsence = false;
        this.QRRequiredOnStartTrip = false;
        this.QRRequiredOnEndTrip = false;
    }

    @JsonIgnore
    public DriverThreeCompositeId grabDriverThreeCompositeId(){

        int uid=this.id1;
        int uid2=this.id2;
        int sid=this.sessionId;

        DriverThreeCompositeId driverThreeCompositeId=new DriverThreeCompositeId(uid,uid2,sid);

        return driverThreeCompositeId;
    }

    /**
     * Unboxes the same ids in the same order as above, but builds a DriverRemoveThreeCompositeId.
     */
    @JsonIgnore
    public DriverRemoveThreeCompositeId grabDriverRemoveThreeCompositeId(){

        int uid=this.id1;
        int uid2=this.id2;
        int sid=this.sessionId;

        DriverRemoveThreeCompositeId driverThreeCompositeId=new DriverRemoveThreeCompositeId(uid,uid2,sid);

        return driverThreeCompositeId;
    }
}
