// Stand-in for the interface Realm's annotation processor generates for DriverTripSpeedLogsDB: its accessors.
package io.realm;

public interface com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverTripSpeedLogsDBRealmProxyInterface {

    boolean realmGet$isPending();

    void realmSet$isPending(boolean isPending);

    Integer realmGet$maxSpeed();

    void realmSet$maxSpeed(Integer maxSpeed);

    Integer realmGet$speedLimit();

    void realmSet$speedLimit(Integer speedLimit);

    String realmGet$speedLimitExceededDurationMillisec();

    void realmSet$speedLimitExceededDurationMillisec(String speedLimitExceededDurationMillisec);

    String realmGet$speedLimitExceededFromDurationMillisec();

    void realmSet$speedLimitExceededFromDurationMillisec(String speedLimitExceededFromDurationMillisec);
}
