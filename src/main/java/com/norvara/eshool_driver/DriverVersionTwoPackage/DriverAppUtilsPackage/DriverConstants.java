/*
 * Constants shared by the driver app: identity values sent in requests, service URLs composed from
 * one base address, key and value strings, and Firebase node and field names. The URL constants
 * are computed once, when the class is first initialized. The driver.server.address property must
 * therefore be set before any code touches DriverConstants, because setting it later leaves these
 * already-built strings unchanged.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppUtilsPackage;

public class DriverConstants {

    /**
     * Sent as appId by DriverGetDomainsRequest.
     */
    public static final int APP_ID_NUM = 7;
    /**
     * This and APP_NAME are copied into DriverMigrateUserRequest as os and appName.
     */
    public static final String OP_SYS_NAME = "android";
    public static final String APP_NAME = "driver";

    /**
     * Every service address below is built on this base, so changing it moves all endpoints at
     * once; the trailing slash is needed because each path is appended without a leading one.
     * The system property driver.server.address, when set, replaces the default.
     */
    public static final String MAIN_ADDRESS = System.getProperty("driver.server.address", "https://www.school-service.example/");
    // ******** Version Two Constants ********** //
    public static final String DRIVER_LOGIN_SERVICE_ADDRESS = DriverConstants.MAIN_ADDRESS + "driver/webservice/app/user/login";
    /**
     * Each endpoint is the base followed by a relative path, e.g. MAIN_ADDRESS plus
     * driver/webservice/app/user/removeUser; because MAIN_ADDRESS comes from a runtime call, these
     * are not compile-time constants and are not inlined into other classes.
     */
    public static final String DRIVER_REMOVE_USER_ADDRESS = DriverConstants.MAIN_ADDRESS + "driver/webservice/app/user/removeUser";
    public static final String DRIVER_GET_DRIVER_TRIPS_SERVICE_ADDRESS = DriverConstants.MAIN_ADDRESS + "driver/webservice/driver/drivertrip/getDriverTrips";
    public static final String DRIVER_SEND_TRIP_MESSAGE_SERVICE_ADDRESS = DriverConstants.MAIN_ADDRESS + "driver/webservice/driver/drivertrip/sendTripMessage";
    public static final String DRIVER_ADD_DRIVER_TRIP_LOG_SERVICE_ADDRESS = DriverConstants.MAIN_ADDRESS + "driver/webservice/driver/drivertrip/addDriverTripLog";
    public static final String DRIVER_NOTIFY_TEACHERS_ABOUT_STUDENT_LOCATION_SERVICE_ADDRESS = DriverConstants.MAIN_ADDRESS + "driver/webservice/driver/drivertrip/notifyTeachersAboutStudentLocation";
    /**
     * Names MAIN_ADDRESS without the class prefix, which resolves to the same field as its
     * neighbours.
     */
    public static final String DRIVER_GET_DOMAINS_SERVICE_ADDRESS = MAIN_ADDRESS + "driver/webservice/app/metadata/getApplicationDomainsV2";
    public static final String DRIVER_GET_RESTRICTED_SYSTEM_LANGUAGES_SERVICE_ADDRESS = DriverConstants.MAIN_ADDRESS + "driver/webservice/app/metadata/getRestrictedSystemLanguages";

    // ******** Version Two Response Constants ********** //
    public static final String DRIVER_TRIP_ID_FLAG = "DRIVER_TRIP_ID_FLAG";
    /**
     * Each flag's value is its own name, so it serves only as a string key.
     */
    public static final String DRIVER_TRIP_HAND_OVER_FLAG = "DRIVER_TRIP_HAND_OVER_FLAG";
    // ******** Version Two Request Constants ********** //
    public static final String DROPPED_IN_HOME_ZONE_VALUE = "droppedInHomeZone";
    /**
     * Values are exact strings with mixed conventions, such as "trip_status" in snake case beside
     * camelCase keys like "checkTimeStamp", so copy them verbatim rather than deriving them from
     * the constant names.
     */
    public static final String NEXT_STUDENT_VALUE = "nextStudentId";
    public static final String NEXT_STUDENT_LIST_VALUE = "nextStudentIdList";
    public static final String STUDENT_LATITUDE_VALUE = "checkOutLatitude";
    public static final String STUDENT_LONGITUDE_VALUE = "checkOutLongitude";
    public static final String DURATION_MILLI_SEC_VALUE = "durationMillisec";
    public static final String TRIP_START_VALUE = "started";
    public static final String TRIP_STOP_VALUE = "stopped";
    public static final String TRIP_STATUS_KEY = "trip_status";
    public static final String STUDENT_LIST_NO_DRIVER_VALUE = "noDriver";
    public static final String STUDENT_ABSENT_KEY = "isAbsent";
    public static final String STUDENT_NOTES_KEY = "notes";
    public static final String STUDENT_STATUS_KEY = "status";
    public static final String STUDENT_CHECK_TIME_STAMP_KEY = "checkTimeStamp";
    public static final String STUDENT_STATUS_NOT_AVAILABLE_VALUE = "notAvailable";
    public static final String STUDENT_STATUS_AVAILABLE_VALUE = "available";
    // Firebase constants
    public static final String FIRE_BASE_BEARING_KEY = "bearing";
    public static final String FIRE_BASE_SPEED_KEY = "speed";
    public static final String GEO_FIRE_LOCATION_KEY = "location";
    public static final String DRIVER_FIRE_BASE_DB_URL = "https://YOUR_FIREBASE_PROJECT_ID.firebaseio.com";
    public static final String DRIVER_FIRE_BASE_APPLICATION_ID = "YOUR_FIREBASE_PROJECT_ID";
    public static final String DRIVER_FIRE_BASE_APPLICATION_NAME = "EschoolDriver";
    public static final String DRIVER_FIRE_BASE_DRIVERS_LIST_KEY = "driverList";
    public static final String DRIVER_FIRE_BASE_STUDENTS_LIST_KEY = "studentList";
    public static final String DRIVER_FIRE_BASE_DRIVER_STUDENTS_LIST_KEY = "driverStudentList";
    // Firebase Keys
    public static final String FIRE_BASE_DRIVER_TRIP_ID_KEY = "tripId";
    /**
     * These are plain field-name strings; "sessionId" matches the sessionId field name used by the
     * composite id classes.
     */
    public static final String FIRE_BASE_DRIVER_ID_KEY = "driverId";
    public static final String FIRE_BASE_DRIVER_SESSION_ID_KEY = "sessionId";
    public static final String FIRE_BASE_DRIVER_TRIP_START_TIME_STAMP_KEY = "tripStartTimeStamp";
    public static final String FIRE_BASE_DRIVER_TRIP_END_TIME_STAMP_KEY = "tripEndTimeStamp";
    public static final int SHORT_WEBSERVICE_TIMEOUT = 30000;

}
