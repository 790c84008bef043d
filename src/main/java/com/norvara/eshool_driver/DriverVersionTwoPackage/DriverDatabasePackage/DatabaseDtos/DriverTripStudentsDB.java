/*
 * Realm row for one student on a trip: name, key, ids, order, location strings and status flags.
 * JSON with unknown keys still maps onto it.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverLocalizedField;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverStudentThreeCompositeId;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverTripStudentsDB extends RealmObject {
    public String fullName;
    public String generatedUserKey;
    /**
     * Ignored by Realm, so values here are not persisted; only fullName is stored and read by
     * grabLocalizedFullName.
     */
    @Ignore
    public String fullname;
    /**
     * The composite id object is not persisted either; id1 and id2 are the stored int ids.
     */
    @Ignore
    public DriverStudentThreeCompositeId id;
    public int id1;
    public int id2;
    public int sessionId;
    public int tripId;
    public int studentOrder;
    public String latitude;
    public String longitude;
    public String imageURL;
    public String locationDescription;
    public boolean isNext;
    public boolean absent;
    public boolean selected;

    public DriverTripStudentsDB() {
    }

    public DriverLocalizedField grabLocalizedFullName() {
        return new DriverLocalizedField(fullName);
    }
}
