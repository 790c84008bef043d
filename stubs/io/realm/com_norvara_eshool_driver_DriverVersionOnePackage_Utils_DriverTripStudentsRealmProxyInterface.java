// Stand-in for the interface Realm's annotation processor generates for DriverTripStudents: its accessors.
package io.realm;

public interface com_norvara_eshool_driver_DriverVersionOnePackage_Utils_DriverTripStudentsRealmProxyInterface {

    Boolean realmGet$absent();

    String realmGet$defaultImage();

    String realmGet$fullname();

    int realmGet$id1();

    int realmGet$id2();

    String realmGet$image();

    String realmGet$imageURL();

    boolean realmGet$isNext();

    String realmGet$latitude();

    String realmGet$locationDescription();

    String realmGet$longitude();

    Boolean realmGet$selected();

    int realmGet$sessionId();

    int realmGet$trip();

    String realmGet$uniqueId();

    void realmSet$absent(Boolean absent);

    void realmSet$defaultImage(String defaultImage);

    void realmSet$fullname(String fullname);

    void realmSet$id1(int id1);

    void realmSet$id2(int id2);

    void realmSet$image(String image);

    void realmSet$imageURL(String imageURL);

    void realmSet$isNext(boolean isNext);

    void realmSet$latitude(String latitude);

    void realmSet$locationDescription(String locationDescription);

    void realmSet$longitude(String longitude);

    void realmSet$selected(Boolean selected);

    void realmSet$sessionId(int sessionId);

    void realmSet$trip(int trip);

    void realmSet$uniqueId(String uniqueId);
}
