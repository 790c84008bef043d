// Stand-in for the interface Realm's annotation processor generates for DriverMessagesDB: its accessors.
package io.realm;

public interface com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverMessagesDBRealmProxyInterface {

    boolean realmGet$durationMessageRequired();

    void realmSet$durationMessageRequired(boolean durationMessageRequired);

    String realmGet$message();

    void realmSet$message(String message);
}
