/*
 * Central table of settings for the driver app: the service base address and the endpoint URLs
 * built from it, key strings for JSON, Firebase and stored values, on-device folder paths, request
 * codes, and enums for trip, dialog and service kinds. The address fields are computed once when
 * the class is first initialized, in declaration order, so every derived URL reflects the
 * driver.server.address property as it stood at that moment. Nothing here changes afterwards;
 * other classes read the fields directly.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import android.os.Environment;

import java.io.File;

public class CONSTANTS {
    /**
     * Two hours in milliseconds: 2 * 60 * 60000 = 7,200,000, which fits easily in an int.
     */
    public static final int TOTAL_TRIP_TIME=2*60*60000;

    /**
     * The system property driver.server.address, when set, replaces this default.
     */
    private static final String SERVER_ADDRESS = System.getProperty("driver.server.address", "https://driver-service.example:8443/");

    public static final String HTTP_PROTOCOL = SERVER_ADDRESS.substring(0, SERVER_ADDRESS.indexOf("//") + 2);

    /**
     * Everything after the protocol, e.g. "driver-service.example:8443/" for the default, so
     * protocol plus this part rebuilds the full address.
     */
    public static final String MAIN_ADDRES = SERVER_ADDRESS.substring(HTTP_PROTOCOL.length());

    /**
     * Endpoint paths carry no leading slash, so the configured address must end with "/" for URLs
     * like this one to come out well formed.
     */
    public static final String LOGIN_SERVICE_ADDRESS = HTTP_PROTOCOL + MAIN_ADDRES + "account/webservice/account/apploginservice/appsLogin";


    public static final String GET_DRIVER_TRIPS_ADDRESS = HTTP_PROTOCOL + MAIN_ADDRES + "driver/webservice/driver/drivertrip/getDriverTrips";

    public static final String ADD_DRIVER_TRIP_LOG_ADDRESS = HTTP_PROTOCOL + MAIN_ADDRES + "driver/webservice/driver/drivertrip/addDriverTripLog";

    public static final String SEND_TRIP_MESSAGE_ADDRESS = HTTP_PROTOCOL + MAIN_ADDRES + "driver/webservice/driver/drivertrip/sendTripMessage";

    public static final String PROFILE_SERVICE_ADDRESS = HTTP_PROTOCOL + MAIN_ADDRES + "webservice/eschool/notifications/getUserProfile";

    public static final String GET_RESTRICTED_SYSTEM_LANGUAGES_SERVICE_URL = HTTP_PROTOCOL + MAIN_ADDRES + "driver/webservice/app/metadata/getRestrictedSystemLanguages";


    public static final String FIRE_BASE_DB_URL = "https://YOUR_FIREBASE_PROJECT_ID.firebaseio.com";

    public static final String IMAGES_FOLDER_NAME = "thumbs";
    public static final String IMAGE_EXTENTION = ".jpg";
    public static final String IMAGE_STARTING_PATH = "file:///";

    public static final String JWT_KEY = "jwt";

    public static final String FIRE_BASE_BEARING_KEY = "bearing";
    public static final String FIRE_BASE_SPEED_KEY = "speed";

    public static final String FIRE_BASE_DRIVERS_LIST_KEY = "driverList";
    public static final String FIRE_BASE_DRIVER_ID_KEY = "driverId";

    public static final String FIRE_BASE_DRIVER_TRIP_ID_KEY = "tripId";
    public static final String FIRE_BASE_DRIVER_SESSION_ID_KEY = "sessionId";

    public static final String ON_LOGIN_LOAD_KEY = "onLoginLoad";

    public static final String FIRE_BASE_DRIVER_TRIP_START_TIME_STAMP_KEY = "tripStartTimeStamp";
    public static final String FIRE_BASE_DRIVER_TRIP_END_TIME_STAMP_KEY = "tripEndTimeStamp";
    public static final String FIRE_BASE_STUDENTS_LIST_KEY = "studentList";

    public static final String FIRE_BASE_DRIVER_STUDENTS_LIST_KEY = "driverStudentList";

    public static final String TURKISH_LANGUAGE_ACRONYM_KEY = "tur";
    public static final String KURDISH_LANGUAGE_ACRONYM_KEY = "kur";

    public static final String IMAGE_EXTENSION = ".jpg";

    public static final String OP_SYS = "operatingSystem";

    public static final String OP_SYS_NAME = "android";

    /**
     * DriverTrip.getPeriod passes this as the date pattern to PublicFunctions.getDate.
     */
    public static final String MARKER_PATTERN = "a";

    public static final String GEO_FIRE_LOCATION_KEY = "location";

    public static final String APPLICATION_FOLDER_NAME = "eschool_driver";

    /**
     * Resolved once at class initialization from Android's external storage root, and ends with a
     * separator so file names can be appended directly.
     */
    public static final String APPLICATION_FOLDER_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APPLICATION_FOLDER_NAME + File.separator;

    public static final String FIRE_BASE_APPLICATION_ID = "YOUR_FIREBASE_PROJECT_ID";
    public static final String FIRE_BASE_APPLICATION_NAME = "EschoolDriver";

    public static final String TRIP_ID_FLAG = "TRIP_ID_FLAG";

    public static final String APP_ID = "appId";
    public static final String APP_VERSION = "appVersion";
    public static final String DEVICE_ID_VALUE = "deviceId";

    public static final int APP_ID_NUM = 7;

    /**
     * Also fixed at class initialization; unlike APPLICATION_FOLDER_PATH it joins with a literal
     * "/" rather than File.separator.
     */
    public static final String IMAGES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/driver/";

    public static final int HOME_ZONE_VALUE = 50;

    /**
     * 24-hour hours:minutes pattern; DriverTrip.getTime passes it to PublicFunctions.getDate when
     * no preformatted time string is present.
     */
    public static final String TIME_PATTERN = "HH:mm";

    public static final String TRIP_ID_KEY = "tripId";

    public static final String NEXT_STUDENT_VALUE = "nextStudentId";

    public static final String DROPPED_IN_HOME_ZONE_VALUE = "droppedInHomeZone";
    public static final String DURATION_MILLI_SEC_VALUE = "durationMillisec";

    public static final String STUDENT_LIST_NO_DRIVER_VALUE = "noDriver";

    public static final String STUDENT_LATITUDE_VALUE = "checkOutLatitude";
    public static final String STUDENT_LONGITUDE_VALUE = "checkOutLongitude";

    public static final String STUDENT_STATUS_KEY = "status";

    public static final String STUDENT_ABSENT_KEY = "isAbsent";

    public static final String STUDENT_NOTES_KEY = "notes";

    public static final String STUDENT_CHECK_TIME_STAMP_KEY = "checkTimeStamp";

    public static final String STUDENT_STATUS_AVAILABLE_VALUE = "available";

    public static final String STUDENT_STATUS_NOT_AVAILABLE_VALUE = "notAvailable";

    public static final String TRIP_STATUS_KEY = "trip_status";

    public static final String TRIP_START_VALUE = "started";

    public static final String TRIP_STOP_VALUE = "stopped";

    public static final String DIALOG_HAS_TITLE = "dialogHasTitle";

    public static final String DIALOG_MESSAGE = "dialogMessage";

    public static final String DIALOG_TITLE = "dialogTitle";

    public static final String MAP_FRAGMENT = "map_fragment";

    public static final String STUDENTS_FRAGMENT = "students_fragment";

    public static final int REQUEST_AIRPLANE_MODE_REQUEST = 102;

    public static final int REQUEST_MOBILE_DATA_REQUEST = 101;

    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 10001;

    public static final int REQUEST_CHECK_SETTINGS_GPS = 103;

    public static final int SCAN_QR_CODE_REQUEST = 104;

    public static final String SCAN_QR_STATE_EXTRA_KEY = "SCAN_QR_STATE_EXTRA_KEY";

    /**
     * DriverTrip.getType indexes values() with its int type, so this order is the encoding: 0
     * notDefined, 1 going, 2 arriving. Reordering or inserting constants changes how received and
     * stored trips are read.
     */
    public enum TRIP_TYPE {notDefined, going, arriving}

    public enum UPGRADE_TYPE {NO_UPGRADE, RECOMMEND, FORCE}

    public enum SERVICE_TYPE {userProfile, trips, addDriverTripLog,
        addDriverTripLogOnUpdateTrip,
        sendTripMessage,
        getRestrictedSystemLanguages}

    public enum USER_TYPE {student, parent, teacher, driver}

    public enum FIREBASE_LISTENER_TYPE {tripStarted, tripAvailability, studentsState, updateTrips, checkTrips}

    public enum DIALOG_TYPE {logout, logoutAndStopTrip, back, startTrip, stopTrip, stopAndStartTrip, selectAll, unSelectAll, updateTrips,
        GSM,
        applicationPermissions,
        GPS,
        mobileData,
        airPlaneMode,
        gpsNotConfirmed,
        forceClose,
        takeTripControl,
    }
}
