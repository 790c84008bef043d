/*
 * Realm row pairing a student id with a status code; both boxed Integers stay null until set.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import io.realm.RealmObject;

public class DriverCheckedOutStudentsRecordsDB extends RealmObject {

    public Integer status;
    public Integer studentId;

    public DriverCheckedOutStudentsRecordsDB() {
    }
}
