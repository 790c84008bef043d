// Stand-in for the interface Realm's annotation processor generates for DriverCheckedOutStudentsRecordsDB: its accessors.
package io.realm;

public interface com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverCheckedOutStudentsRecordsDBRealmProxyInterface {

    Integer realmGet$status();

    void realmSet$status(Integer status);

    Integer realmGet$studentId();

    void realmSet$studentId(Integer studentId);
}
