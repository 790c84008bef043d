/*
 * Serves as the application object shared by every screen. On process start it connects a Google
 * API client for location, initializes Fresco, creates the services handler, opens the Realm
 * database behind DriverDataBaseFunctions, and creates the Firebase handler. It then loads or
 * creates the stored app settings that set the locale. Activities store and clear themselves in
 * the activity slots so other code can reach the open screen. It also clears the old version-one
 * stores, maps language codes to indexes, and starts or stops the location foreground service
 * through intents.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.FirebaseApp;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.Driver;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverDB;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.SettingsDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage.DriverAppIntroActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverAppSettings;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseUtils.DriverDataBaseFunctions;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseUtils.DriverDataBaseMigration;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverFireBasePackage.DriverFireBaseHandler;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverForegroundServicesPackage.LocationForegroundService;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.DriverLoginActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMapPackage.DriverMapActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverServicesPackage.DriverServicesHandler;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.DriverTripsActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.DriverTripStudentsActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsSortPackage.DriverTripStudentsSortingActivity;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class DriverMainContext extends MultiDexApplication implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Starts as "en" and is replaced when stored app settings exist at startup or when setLocale
     * is called.
     */
    private String locale = "en";

    // GOOGLE CLIENT
    private GoogleApiClient googleApiClient;

    // VERSION ONE
    private SettingsDB settingsDB;
    /**
     * Like settingsDB above, this is reassigned to a new instance each time the old stores are
     * touched; nothing opens them at startup.
     */
    private DriverDB driverDb;

    private FirebaseApp firebaseApp;

    /**
     * ======================================================================================
     * -- NEW VERSION --
     * ======================================================================================
     */
    private DriverServicesHandler driverServicesHandler;
    /**
     * Stays null until initRealm runs in onCreate, so every data call through
     * getDriverDataBaseFunctions depends on that order.
     */
    private DriverDataBaseFunctions driverDataBaseFunctions;
    private DriverFireBaseHandler driverFireBaseHandler;

    // ======================================================================================
    //                                  ACTIVITIES
    // ======================================================================================
    private DriverAppIntroActivity driverAppIntroActivity;
    /**
     * Each slot holds the instance its activity stored last and keeps it until that activity sets
     * it to null, so readers must handle null.
     */
    private DriverLoginActivity driverLoginActivity;
    private DriverTripsActivity driverTripsActivity;
    private DriverTripStudentsActivity driverTripStudentsActivity;
    private DriverTripStudentsSortingActivity driverTripStudentsSortingActivity;
    private DriverMapActivity driverMapActivity;

    // ======================================================================================
    //                                  APP LIFE CYCLE
    // ======================================================================================

    @Override
    public void onCreate() {
        super.onCreate();

        createGoogleClientBuilder();

        Fresco.initialize(this);

        setLanguage();

        // The services handler is built before the database exists, so its constructor receives
        // only this context.
        init();

        // Must run before initAppSettings, which reads settings through the database functions
        // created in here.
        initRealm();

        initFireBaseHandler();

        initAppSettings();
    }

    private void initAppSettings() {
        // With no stored settings the defaults are created and the locale stays "en"; otherwise
        // the stored appLanguage becomes the locale.
        DriverAppSettings appSettings = getDriverDataBaseFunctions().grabAppSettings();

        if (getDriverDataBaseFunctions().grabAppSettings() == null) {
            // create and save app settings in database
            getDriverDataBaseFunctions().initAppSettings();
        } else {
            // set locale from database
            locale = appSettings.appLanguage;
        }
    }

    private void init() {
        driverServicesHandler = new DriverServicesHandler(this);
    }

    public void initRealm() {
        // Realm.init has to come before the configuration is built and getInstance is called.
        Realm.init(this);

        // When a database file with a lower stored schema version is opened, Realm upgrades it
        // through DriverDataBaseMigration.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("driverRealmDatabase.realm")
                .schemaVersion(42L)
                .migration(new DriverDataBaseMigration())
                .build();

        // Realm instances are confined to the thread that opened them, here the main thread during
        // onCreate, and this one is kept in DriverDataBaseFunctions for the rest of the process.
        Realm realm = Realm.getInstance(realmConfiguration);

        initDriverDatabaseFunctions(realm);

    }

    private void initFireBaseHandler() {
        driverFireBaseHandler = new DriverFireBaseHandler(this);
    }

    public void initFirebaseMainRefsInFireBaseHandler() {
        // Requires an active user in the new database, whose generated key selects the Firebase
        // references.
        String userKey = getDriverDataBaseFunctions().grabActiveUser().generatedUserKey;

        driverFireBaseHandler.initMainRefs(userKey);
    }

    private void initDriverDatabaseFunctions(Realm realm) {
        driverDataBaseFunctions = new DriverDataBaseFunctions(realm);
    }

    // ======================================================================================
    //                                  - DATA - DATA -
    // ======================================================================================

    /**
     * Deletes the records kept by the old (version one) databases.
     */
    public void deleteOldDatabaseRecords() {
        // Opens the old settings store by name and version and clears its active user and
        // messages. It then opens the old driver store and clears trip logs, speed logs and
        // student locations, and logs out.
        settingsDB = new SettingsDB(this, "DRIVER_SETTING_DB", 42);
        settingsDB.removeActiveUser();
        settingsDB.deleteAllDriverMessages();

        driverDb = new DriverDB(this, "DRIVER_USER_DB", 42);
        driverDb.deleteStudentsTripsLogs();
        driverDb.deleteSpeedLogs();
        driverDb.deleteStudentsLocationList();
        driverDb.logout();
    }

    public Driver grabAnyOldLoggedInUser() {
        // create new settingsDb
        settingsDB = new SettingsDB(this, "DRIVER_SETTING_DB", 42);
        Driver activeUser = settingsDB.getActiveUser();
        if (activeUser != null) {
            return activeUser;
        }

        return null;
    }

    // ======================================================================================
    private void createGoogleClientBuilder() {
        // The client connects right away, and the three callbacks at the end of the class have
        // empty bodies, so connection results are not acted on.
        googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();
    }

// ======================================================================================
//                                  - ACTIVITY HANDLERS -
// ======================================================================================

    public void startDriverTripsActivity() {
        Intent i = new Intent(this, DriverTripsActivity.class);
        // NEW_TASK is needed because this starts an activity from the application context rather
        // than from an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(i);
    }

// ======================================================================================
//                                  - ACTIVITY GETTERS && SETTERS -
// ======================================================================================

    public DriverAppIntroActivity getDriverAppIntroActivity() {
        return driverAppIntroActivity;
    }

    public void setDriverAppIntroActivity(DriverAppIntroActivity driverAppIntroActivity) {
        this.driverAppIntroActivity = driverAppIntroActivity;
    }

    public DriverLoginActivity getDriverLoginActivity() {
        return driverLoginActivity;
    }

    public void setDriverLoginActivity(DriverLoginActivity driverLoginActivity) {
        this.driverLoginActivity = driverLoginActivity;
    }

    public DriverTripsActivity getDriverTripsActivity() {
        return driverTripsActivity;
    }

    public void setDriverTripsActivity(DriverTripsActivity driverTripsActivity) {
        this.driverTripsActivity = driverTripsActivity;
    }

    public DriverTripStudentsActivity getDriverTripStudentsActivity() {
        return driverTripStudentsActivity;
    }

    public void setDriverTripStudentsActivity(DriverTripStudentsActivity driverTripStudentsActivity) {
        this.driverTripStudentsActivity = driverTripStudentsActivity;
    }

    public DriverTripStudentsSortingActivity getDriverTripStudentsSortingActivity() {
        return driverTripStudentsSortingActivity;
    }

    public void setDriverTripStudentsSortingActivity(DriverTripStudentsSortingActivity driverTripStudentsSortingActivity) {
        this.driverTripStudentsSortingActivity = driverTripStudentsSortingActivity;
    }

    public DriverMapActivity getDriverMapActivity() {
        return driverMapActivity;
    }

    public void setDriverMapActivity(DriverMapActivity driverMapActivity) {
        this.driverMapActivity = driverMapActivity;
    }

    public DriverServicesHandler getDriverServicesHandler() {
        return driverServicesHandler;
    }

    public DriverDataBaseFunctions getDriverDataBaseFunctions() {
        return driverDataBaseFunctions;
    }

    public DriverFireBaseHandler getDriverFireBaseHandler() {
        return driverFireBaseHandler;
    }
    // ======================================================================================
//                                  - GETTERS && SETTERS -
// ======================================================================================

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public int grabLanguageIndexByConstant() {
        // Starts as the empty string, so with no stored settings the switch takes the default and
        // returns 0 whatever the locale is. The locale is used only when settings exist but their
        // language is null. For example, stored "tr" gives 2 and stored "de" gives 0.
        String grabbedLang = "";

        if (getDriverDataBaseFunctions().grabAppSettings() != null) {
            DriverAppSettings driverAppSettings = getDriverDataBaseFunctions().grabAppSettings();
            grabbedLang = driverAppSettings.appLanguage;
        }

        switch (grabbedLang != null ? grabbedLang : locale) {
            case "ar":
                return 1;
            case "tr":
                return 2;
            case "en":
            default:
                return 0;
        }
    }

    public String grabLanguageByIndex(int index) {
        // Inverse of grabLanguageIndexByConstant for 0 to 2; any other index, negatives included,
        // maps to "en".
        switch (index) {
            case 0:
            default:
                return "en";
            case 1:
                return "ar";
            case 2:
                return "tr";
        }
    }

    // ======================================================================================
//                                  - FOREGROUND SERVICES -
// ======================================================================================
    LocationForegroundService locationForegroundService = null;

    public void startLocationService() {
        Intent serviceIntent = new Intent(this, LocationForegroundService.class);
        // The action travels on the intent for the service to read.
        serviceIntent.setAction("ACTION_START_LOCATION_SERVICE");
        // From Android O, background service starts are restricted, so startForegroundService is
        // used there; the started service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(serviceIntent);
        } else {
            this.startService(serviceIntent);
        }
    }

    /**
     * The field returned here is package-private and is set only through
     * setLocationForegroundService. Starting and stopping the service go through intents and never
     * read it.
     */
    public LocationForegroundService getLocationForegroundService() {
        return locationForegroundService;
    }

    public void setLocationForegroundService(LocationForegroundService locationForegroundService) {
        this.locationForegroundService = locationForegroundService;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Stops the location service when the application is terminated.
        stopLocationService();
    }

    /**
     * The location service keeps running while the UI is only hidden, and is stopped once the
     * process has gone to the background list.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_BACKGROUND and the higher MODERATE and COMPLETE levels all pass this check.
        // UI_HIDDEN is lower and does not pass.
        if (level >= TRIM_MEMORY_BACKGROUND) {
            stopLocationService();
        }
    }

    public void stopLocationService() {
        Intent serviceIntent = new Intent(this, LocationForegroundService.class);
        // An explicit stop intent ends the service whatever action started it, and stopping a
        // service that is not running does nothing.
        stopService(serviceIntent);
    }

    // ======================================================================================
//                                  - OVERRIDES -
// ======================================================================================
    private void setLanguage() {
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


}
