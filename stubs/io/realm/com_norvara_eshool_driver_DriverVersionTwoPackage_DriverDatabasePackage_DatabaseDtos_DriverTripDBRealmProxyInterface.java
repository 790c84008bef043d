// Stand-in for the interface Realm's annotation processor generates for DriverTripDB: its accessors.
package io.realm;

import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DateObjectDto;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripStudentsDB;

public interface com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverTripDBRealmProxyInterface {

    RealmList<DriverTripStudentsDB> realmGet$driverTripStudents();

    void realmSet$driverTripStudents(RealmList<DriverTripStudentsDB> driverTripStudents);

    String realmGet$durationMillisec();

    void realmSet$durationMillisec(String durationMillisec);

    String realmGet$endTripDurationMillisec();

    void realmSet$endTripDurationMillisec(String endTripDurationMillisec);

    int realmGet$id();

    void realmSet$id(int id);

    boolean realmGet$isActive();

    void realmSet$isActive(boolean isActive);

    String realmGet$name();

    void realmSet$name(String name);

    int realmGet$sessionId();

    void realmSet$sessionId(int sessionId);

    Float realmGet$speedLimit();

    void realmSet$speedLimit(Float speedLimit);

    String realmGet$time();

    void realmSet$time(String time);

    DateObjectDto realmGet$timeDto();

    void realmSet$timeDto(DateObjectDto timeDto);

    String realmGet$timeStr();

    void realmSet$timeStr(String timeStr);

    int realmGet$type();

    void realmSet$type(int type);
}
