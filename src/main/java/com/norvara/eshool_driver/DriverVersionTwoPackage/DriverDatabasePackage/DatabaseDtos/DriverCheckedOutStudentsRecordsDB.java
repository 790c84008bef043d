package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import io.realm.RealmObject;
import io.realm.com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverCheckedOutStudentsRecordsDBRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm row that pairs a studentId with a status. There is no primary key, so nothing stops
 * several rows for the same student. Both columns are boxed and may be null.
 */
public class DriverCheckedOutStudentsRecordsDB extends RealmObject
        implements com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverCheckedOutStudentsRecordsDBRealmProxyInterface {

    public Integer status;
    public Integer studentId;

    public DriverCheckedOutStudentsRecordsDB() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public Integer realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(Integer status) {
        this.status = status;
    }

    @Override
    public Integer realmGet$studentId() {
        return studentId;
    }

    @Override
    public void realmSet$studentId(Integer studentId) {
        this.studentId = studentId;
    }
}
