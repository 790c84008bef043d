// Stand-in for the interface Realm's annotation processor generates for DriverTripStudentsDB: its accessors.
package io.realm;

public interface com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverTripStudentsDBRealmProxyInterface {

    boolean realmGet$absent();

    void realmSet$absent(boolean absent);

    String realmGet$fullName();

    void realmSet$fullName(String fullName);

    int realmGet$id1();

    void realmSet$id1(int id1);

    int realmGet$id2();

    void realmSet$id2(int id2);

    boolean realmGet$isNext();

    void realmSet$isNext(boolean isNext);

    String realmGet$latitude();

    void realmSet$latitude(String latitude);

    String realmGet$locationDescription();

    void realmSet$locationDescription(String locationDescription);

    String realmGet$longitude();

    void realmSet$longitude(String longitude);

    boolean realmGet$selected();

    void realmSet$selected(boolean selected);

    int realmGet$sessionId();

    void realmSet$sessionId(int sessionId);

    int realmGet$studentOrder();

    void realmSet$studentOrder(int studentOrder);

    int realmGet$tripId();

    void realmSet$tripId(int tripId);

    String realmGet$generatedUserKey();

    void realmSet$generatedUserKey(String generatedUserKey);

    String realmGet$imageURL();

    void realmSet$imageURL(String imageURL);
}
