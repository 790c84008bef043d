// Stand-in for the interface Realm's annotation processor generates for DriverTripStudentsLogDB: its accessors.
package io.realm;

public interface com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverTripStudentsLogDBRealmProxyInterface {

    Boolean realmGet$droppedInHomeZone();

    void realmSet$droppedInHomeZone(Boolean droppedInHomeZone);

    String realmGet$latitude();

    void realmSet$latitude(String latitude);

    String realmGet$longitude();

    void realmSet$longitude(String longitude);

    Integer realmGet$status();

    void realmSet$status(Integer status);

    Integer realmGet$statusDurationMillisec();

    void realmSet$statusDurationMillisec(Integer statusDurationMillisec);

    Integer realmGet$studentId();

    void realmSet$studentId(Integer studentId);
}
