/*
 * Application-wide coordinator for a driver app: at startup it sets up a named Firebase app, a
 * location API client, Fresco, two local databases, a stored device id, the UI language and one
 * web-service client per request type. Activities register themselves through setters, and each
 * network reply comes back through onLoginResponse or onCustomServiceResponse, whose handlers
 * write to SettingsDB or DriverDB and then notify whichever activity is registered, preferring the
 * students screen over the trips screen. Login takes two requests: credentials first, then a
 * profile request signed with the returned jwt, with tempDriver carrying state between them. Trip
 * tracking binds LocationService, which receives the current driver, trip and student state when
 * it connects; trip logs are posted to the server and removed locally only once the server
 * acknowledges them.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDexApplication;

import com.androidquery.callback.AjaxStatus;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.firebase.client.Firebase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.norvara.eshool_driver.R;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.ConstantApplicationInformation;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.Driver;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.LoginRequest;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.LoginResponse;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.StudentCompositeId;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.TripLogStatus;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.TripsRequest;
import com.norvara.eshool_driver.DriverVersionOnePackage.LanguagePackage.Response.GetRestrictedSystemLanguagesResponse;
import com.norvara.eshool_driver.DriverVersionOnePackage.Services.CustomWebServices;
import com.norvara.eshool_driver.DriverVersionOnePackage.Services.LoginWebService;
import com.norvara.eshool_driver.DriverVersionOnePackage.Student.StudentsActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Objects.StudentTripsLog;
import com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Requests.SendTripMessageRequest;
import com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Requests.TripStudentsLogsRequest;
import com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Responses.Acknowledgement;
import com.norvara.eshool_driver.DriverVersionOnePackage.Trip.TripSortingActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.Trip.TripsActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CustomMapper;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverDB;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverMessages;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTrip;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTripSpeedLogs;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTripStudents;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTripsInterface;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.SettingsDB;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.StudentLocationDto;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.TripSortedStudent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Besides being the Application, it receives the location API client's connection callbacks and
 * the result of the location-settings check started in getGoogleApiLocation.
 */
public class Main extends MultiDexApplication implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult> {
    /**
     * Registered screens; each stays null when no screen is registered, and every handler checks
     * for null before calling one.
     */
    private TripsActivity tripsActivity;
    private LoginActivity loginActivity;
    /**
     * Set from the stored active user at startup or after a successful login, and null after
     * logout; every method that posts to the server reads currentDriver.jwt, so it needs a
     * logged-in driver.
     */
    public Driver currentDriver;
    LoginWebService loginWebService;
    /**
     * Each client is built with its own SERVICE_TYPE, and that type is what
     * onCustomServiceResponse switches on to pick the response handler.
     */
    private CustomWebServices tripsWebService;
    private CustomWebServices getUserProfileWebService;
    private CustomWebServices addDriverTripLogService;
    private CustomWebServices addDriverTripLogOnUpdateTripService;
    private CustomWebServices sendTripMessageService;
    private CustomWebServices getRestrictedSystemLanguagesService;
    private CustomMapper customMapper;
    /**
     * Credentials live only between userLogin and the end of the login flow; onLoginSucceed and
     * onLoginFailure both clear them.
     */
    private String userName;
    private String password;
    private StudentsActivity studentsActivity;
    private TripSortingActivity tripSortingActivity;
    private SettingsDB settingsDB;
    private String locale;
    /**
     * Holds the driver built from the login jwt until the profile reply arrives;
     * onUserProfileResponse sets it back to null in both branches.
     */
    private Driver tempDriver;
    /**
     * Decides in onGpsProviderDisabled whether to prompt or to stop the trip, and hosts the
     * settings dialog in onResult.
     */
    private Activity currentActivity;
    public FirebaseApp firebaseApp;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * A non-null builder marks a settings check as already issued, so getGoogleApiLocation does
     * nothing until resetGoogleClientApiLocationBuilder clears it.
     */
    private LocationSettingsRequest.Builder locationBuilder;

    private DriverDB driverDb;
    /**
     * Assigned in onServiceConnected and cleared by logout; the student selection methods below
     * call it directly, so they need the service to have connected first.
     */
    private LocationService locationService;

    public LocationService getLocationService()
    {
        return locationService;
    }
    /**
     * True only between onServiceConnected and an unbind or disconnect; startBgService,
     * stopBgService and stopBgServiceOnTripUpdate test it before unbinding.
     */
    boolean locationServiceIsBound = false;
    private ServiceConnection locationServiceConnection;

    /**
     * Each connection, once bound, hands the service the current driver, trip id, Firebase app,
     * student list and stored student logs. When the trips screen is registered it also passes
     * that screen's device id, duration and next student id; otherwise those three arguments are
     * null. The bound flag is set only after startTrip returns.
     */
    private ServiceConnection createNewServiceConnection()
    {
        return new ServiceConnection() {

            public void onServiceConnected(ComponentName className,
                                           IBinder binder) {
                LocationService.LocationServiceBinder myBinder = (LocationService.LocationServiceBinder) binder;
                locationService = myBinder.getService();
                if (tripsActivity != null) {
                    locationService.startTrip(currentDriver, getCurrentTripId(), firebaseApp, getStudentList(), tripsActivity.getDriverDeviceId(), tripsActivity.getDurationMillisec(), tripsActivity.getNextStudentId(), getAllStudentsLogs());
                }
                else
                {
                    locationService.startTrip(currentDriver, getCurrentTripId(), firebaseApp, getStudentList(), null, null, null, getAllStudentsLogs());
                }
                locationServiceIsBound = true;
            }

            public void onServiceDisconnected(ComponentName arg0) {
                // Only the flag is cleared; the locationService reference keeps pointing at the
                // old service.
                locationServiceIsBound = false;
            }
        };
    }
    public TripsActivity getTripsActivity()
    {
        return tripsActivity;
    }
    //app started
    @Override
    public void onCreate() {
        super.onCreate();
        // Created before anything can bind, because startBgService passes this connection to
        // bindService.
        locationServiceConnection = createNewServiceConnection();
        createFireBaseApp();
        createGoogleClientBuilder();
        Fresco.initialize(this);
        // Both helpers receive a database name and version 42.
        settingsDB = new SettingsDB(this, "DRIVER_SETTING_DB", 42);
        driverDb = new DriverDB(this, "DRIVER_USER_DB", 42);
        // Restores currentDriver and locale from the stored active user before the language is
        // settled below.
        checkActiveUserExist();
        // A device id is generated only when none is stored, so later launches read back the same
        // UUID.
        String udid = grabDeviceId();
        if (settingsDB != null && (udid == null || udid.isEmpty())) {
            udid = UUID.randomUUID().toString();
            settingsDB.insertDeviceId(udid);
        }
        // setLanguage replaces locale with the stored language or the system language, limited to
        // en, fr, ar or tr, and setUserLanguage then saves it and reads it back. For example, with
        // nothing stored and a German system locale, "de" falls to the default case and "en" is
        // saved.
        setLanguage();
        setUserLanguage(locale);
        loginActivity = null;
        customMapper = new CustomMapper();
        loginWebService = new LoginWebService(this);
        tripsWebService = new CustomWebServices(this, CONSTANTS.SERVICE_TYPE.trips);
        getUserProfileWebService = new CustomWebServices(this, CONSTANTS.SERVICE_TYPE.userProfile);
        addDriverTripLogService = new CustomWebServices(this, CONSTANTS.SERVICE_TYPE.addDriverTripLog);
        addDriverTripLogOnUpdateTripService = new CustomWebServices(this, CONSTANTS.SERVICE_TYPE.addDriverTripLogOnUpdateTrip);
        sendTripMessageService = new CustomWebServices(this, CONSTANTS.SERVICE_TYPE.sendTripMessage);
        getRestrictedSystemLanguagesService = new CustomWebServices(this, CONSTANTS.SERVICE_TYPE.getRestrictedSystemLanguages);
    }

    /**
     * Returns only the millisecond field of the current time, a value from 0 to 999, not an epoch
     * timestamp.
     */
    private int getCurrentTime()
    {
        return Calendar.getInstance().get(Calendar.MILLISECOND);
    }
    //initialize firebase app
    private void createFireBaseApp() {
        // The legacy Firebase client needs the Android context before any Firebase reference is
        // built, as in stopTripNoBoundService.
        Firebase.setAndroidContext(this);
        // The API key is read from a string resource; the options are passed to a separately named
        // app rather than the default instance.
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setDatabaseUrl("https://driver-app-db.example")
                .setApiKey(getResources().getString(R.string.google_api_key_value))
                .setApplicationId("YOUR_FIREBASE_APPLICATION_ID")
                .build();
        // The name lets this instance sit alongside a default FirebaseApp; its options also supply
        // the database URL used by stopTripNoBoundService.
        firebaseApp = FirebaseApp.initializeApp(getApplicationContext(), options, "EschoolDriver");
    }

    private boolean checkIfTripActivated()
    {
        // Any stored current trip counts as activated, whatever its state.
        DriverTrip driverTrip = driverDb.getCurrentTrip();
        if (driverTrip != null) {
            return true;
        }
        return false;
    }


    /**
     * Location fixes reach only the students screen; when it is not registered the fix is dropped.
     */
    public void updateLocation(LatLng latLng)
    {
        if (studentsActivity != null) {
            studentsActivity.updateLocation(latLng);
        }
    }
    //check if current trip is running
    public boolean checkIfTripIsRunning()
    {
        // DriverDB reports -1 when no trip is current, so any other id means a trip is running.
        return driverDb.getCurrentTripId() != -1;
    }

    public int getCurrentTripId()
    {
        return driverDb.getCurrentTripId();
    }

    public DriverTrip getCurrentTrip()
    {
        return driverDb.getCurrentTrip();
    }

    //start location service
    public void startBgService()
    {
        Intent intent = new Intent(this, LocationService.class);
        if (locationServiceConnection != null && locationServiceIsBound == true) {
            unbindService(locationServiceConnection);
        }
        bindService(intent, locationServiceConnection, Context.BIND_AUTO_CREATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Later bind and unbind calls use whichever connection object is stored here.
     */
    public void setLocationServiceConnection(ServiceConnection _locationServiceConnection)
    {
        locationServiceConnection = _locationServiceConnection;
    }
    /**
     * NotificationChannel exists only from API 26, so this helper needs that level; it creates or
     * updates a low-importance channel and returns an empty notification that cancels itself when
     * tapped.
     */
    private Notification getNotification() {
        String NOTIFICATION_CHANNEL_ID = "channel_01";
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Channel", NotificationManager.IMPORTANCE_LOW);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);

        return new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .build();
    }

    //stop location service
    public void stopBgService()
    {
        if (locationServiceIsBound == true) {
            Log.e("****", "   called stop 1.1");
            locationService.stopTrip(getStudentList());
            unbindService(locationServiceConnection);
            locationServiceIsBound = false;
            Log.e("****", "   called stop 1.2");
        }
    }


    /**
     * A stored language wins over the system language, and anything outside en, fr, ar and tr
     * becomes "en". For example, stored "tr" is kept, and system "es" with nothing stored becomes
     * "en".
     */
    private void setLanguage() {
        String grabUserLanguage = grabUserLanguage();
        if (grabUserLanguage != null) {
            locale = grabUserLanguage;
        } else {
            locale = Locale.getDefault().getLanguage();
        }
        switch (locale) {
            case "en":
            case "fr":
            case "ar":
            case "tr":
                break;
            default:
                locale = "en";
                break;
        }
    }

    /**
     * settingsDB.getActiveUser must return a Driver object even when nobody is logged in, since
     * isActive is read without a null check. An active user's stored language becomes locale;
     * onCreate then runs setLanguage, which keeps that value when it is not null.
     */
    private boolean checkActiveUserExist() {
        Driver driver = settingsDB.getActiveUser();
        if (driver.isActive) {
            setCurrentDriver(driver);
            locale = settingsDB.getUserLanguage();
            return true;
        } else {
            setLanguage();
            return false;
        }
    }

    /**
     * Reading the value back makes locale match exactly what SettingsDB stored.
     */
    public void setUserLanguage(String locale) {
        settingsDB.setUserLanguage(locale);
        this.locale = settingsDB.getUserLanguage();
    }

    private void setCurrentDriver(Driver driver) {
        currentDriver = driver;
    }

    /**
     * Needs a logged-in driver; the id is the driver's composite id as a string.
     */
    public String getDriverId() {
        return currentDriver.threeCompositeId.getThreeCompositeIdAsString();
    }

    /**
     * First login step; the credentials are kept so postUserProfile can build a Driver from them
     * once the reply arrives.
     */
    public void userLogin(String _userName, String _password) {
        userName = _userName;
        password = _password;
        LoginRequest loginRequest = new LoginRequest(userName, password);
        loginWebService
                .post(CONSTANTS.LOGIN_SERVICE_ADDRESS, customMapper.getUserLoginRequest(loginRequest));
    }

    /**
     * A null response is reported as a connection failure whatever the status code; a parsed reply
     * with loggedIn false is reported as an unauthorized user.
     */
    public void onLoginResponse(AjaxStatus status, JSONObject response) {
        if (response != null) {
            LoginResponse loginResponse = CustomMapper.getLoginResponse(response);
            if (loginResponse.loggedIn) {
                postUserProfile(loginResponse);
            } else {
                onLoginFailure(getString(R.string.not_authorized_user));
            }
        } else {
            status.getCode();
            onLoginFailure(getString(R.string.failed_to_connect_to_internet));
        }
    }

    private void resetUserCredits()
    {
        userName = null;
        password = null;
    }

    /**
     * Second login step: the Driver is built from the returned jwt plus the kept credentials, and
     * the profile request is signed with that jwt.
     */
    public void postUserProfile(LoginResponse loginResponse) {
        tempDriver = new Driver(loginResponse.jwt, password, userName);
        ConstantApplicationInformation ai = new ConstantApplicationInformation(tempDriver.jwt);
        JSONObject request = customMapper.getUserProfileRequest(ai);
        getUserProfileWebService.post(CONSTANTS.PROFILE_SERVICE_ADDRESS, request, tempDriver.jwt);
    }

    /**
     * On success, the profile dto is merged into tempDriver to produce the logged-in driver; on a
     * null response, login fails with the connection message.
     */
    public void onUserProfileResponse(AjaxStatus status, JSONObject response) {
        if (response != null) {
            UserProfileDto dto = customMapper.getUserProfileResponseObject(response);
            onLoginSucceed(tempDriver.getFullModifiedDriver(dto));
        } else {
            status.getCode();
            onLoginFailure(getString(R.string.failed_to_connect_to_internet));
        }
        tempDriver = null;
    }

    /**
     * The driver is stored as active before becoming currentDriver, the credentials are cleared,
     * and the current locale is saved for this user before the login screen is told.
     */
    private void onLoginSucceed(Driver loggedDriver) {
        settingsDB.setActiveUser(loggedDriver);
        setCurrentDriver(loggedDriver);
        resetUserCredits();
        setUserLanguage(locale);
        if (loginActivity != null) {
            loginActivity.onLoginSucceed();
        }
    }

    /**
     * Clears the kept credentials even when no login screen is registered to show the message.
     */
    private void onLoginFailure(String message) {
        resetUserCredits();
        if (loginActivity != null) {
            loginActivity.onLoginFailure(message);
        }
    }

    public void setLoginActivity(LoginActivity activity) {
        loginActivity = activity;
    }

    /**
     * Trips come from the local database, filled by onTripsResponse, not from the server.
     */
    public List<DriverTrip> getTrips() {
        return driverDb.getTripsAvailable();
    }

    public void loadTrips() {
        if (tripsActivity != null) {
            tripsActivity.onLoadTripsSucceed(getTrips());
        }
    }

    private void onTripsFailure(String message) {
        if (tripsActivity != null) {
            tripsActivity.onLoadTripsFailure(message);
        }
    }

    /**
     * The reply arrives through onCustomServiceResponse with type trips and is handled by
     * onTripsResponse.
     */
    public void postGetTrips() {
        TripsRequest tripsRequest = new TripsRequest(currentDriver.jwt);
        tripsWebService.post(CONSTANTS.GET_DRIVER_TRIPS_ADDRESS, customMapper.getTripsRequest(tripsRequest), currentDriver.jwt);
    }

    /**
     * On success, server flags go into SettingsDB, with a null trip-messages or absence flag
     * stored as false. Driver messages are replaced as a whole, trips are stored, and
     * currentDriver is reloaded from the stored active user. The student location list is replaced
     * only when the reply holds a non-empty one, so an empty or missing list keeps the previous
     * rows. A 401 goes to the trips screen, or logs out when none is registered; any other failure
     * shows the update-trips message.
     */
    private void onTripsResponse(AjaxStatus status, JSONObject response) {
        if (response != null) {
            DriverTripsInterface driverResponse = CustomMapper.getDriverResponse(response);
            driverResponse.mapTripSpeedLimit();
            driverResponse.mapStudentsListTripId();
            settingsDB.setQRRequiredFlags(driverResponse.QRRequiredOnStartTrip, driverResponse.QRRequiredOnEndTrip);
            settingsDB.setParentCustomLocationEnabledFlag(driverResponse.parentCustomLocationEnabled);
            if(driverResponse.tripMessagesEnabled != null) {
                settingsDB.setTripMessagesEnabled(driverResponse.tripMessagesEnabled);
            }
            else
            {
                settingsDB.setTripMessagesEnabled(false);
            }

            if(driverResponse.displayStudentAbsence != null) {
                settingsDB.setDisplayStudentAbsence(driverResponse.displayStudentAbsence);
            }
            else
            {
                settingsDB.setDisplayStudentAbsence(false);
            }
            settingsDB.deleteAllDriverMessages();
            settingsDB.insertDriverMessages(driverResponse.tripMessagesList);
            driverDb.setTripsData(driverResponse.driverTrips);
            currentDriver = settingsDB.getActiveUser();
            if (driverResponse.arriveTripStudentsLocationList != null && !driverResponse.arriveTripStudentsLocationList.isEmpty()) {
                driverDb.deleteStudentsLocationList();
                driverDb.insertStudentsLocationList(driverResponse.arriveTripStudentsLocationList);
            }
            loadTrips();
        } else {
            if (status.getCode() == 401) {
                if (tripsActivity != null) {
                    tripsActivity.onUnAuthorizedUser();
                } else {
                    logout();
                }
            } else {
                onTripsFailure(getString(R.string.update_trips));
            }
        }
    }

    /**
     * Routes each reply by the type its client was created with; a type with no case here is
     * ignored. All six clients built in onCreate have a case.
     */
    public void onCustomServiceResponse(AjaxStatus status, JSONObject response, CONSTANTS.SERVICE_TYPE service) {
        switch (service) {
            case trips:
                onTripsResponse(status, response);
                break;
            case userProfile:
                onUserProfileResponse(status, response);
                break;
            case addDriverTripLog:
                onPostAddDriverTripLogService(status, response);
                break;
            case addDriverTripLogOnUpdateTrip:
                onPostAddDriverTripLogOnUpdateTripService(status, response);
                break;
            case sendTripMessage:
                onPostSendTripMessageService(status, response);
                break;
            case getRestrictedSystemLanguages:
                onGetRestrictedSystemLanguagesResponse(status, response);
                break;
        }
    }

    public void setTripsActivity(TripsActivity activity) {
        tripsActivity = activity;
    }

    /**
     * initTripsTables runs before the request, so the reply's setTripsData writes after it.
     */
    public void updateTrips() {
        driverDb.initTripsTables();
        postGetTrips();
    }

    /**
     * The service stops first, while getStudentList still reads the pre-stop data; only then are
     * the trips stopped in the database.
     */
    public void stopCurrentTrip()
    {
        stopBgService();
        driverDb.stopAllTrips();
    }

    /**
     * Starting an activity from the Application context requires FLAG_ACTIVITY_NEW_TASK; the
     * onLoginLoad extra tells TripsActivity how it was opened.
     */
    public void startTripsActivity(boolean onLoginLoad) {
        Intent intent = new Intent(this, TripsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("onLoginLoad", onLoginLoad);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The service is stopped while currentDriver and the database still hold trip data, then local
     * data and the active user are removed.
     */
    public void logout() {
        stopBgService();
        driverDb.logout();
        settingsDB.removeActiveUser();
        currentDriver = null;
        locationService = null;
    }

    /**
     * A registered students screen handles the stop first, then the trips screen; with neither,
     * the trip is stopped here directly.
     */
    public void stopTripByAlarmManager() {
        if (studentsActivity != null) {
            studentsActivity.stopTrip();
        } else  if (tripsActivity != null) {
            tripsActivity.stopTrip();
        } else {
            stopCurrentTrip();
        }
    }

    public void setStudentsActivity(StudentsActivity activity) {
        studentsActivity = activity;
    }

    public void setTripSortingActivity(TripSortingActivity activity) {
        tripSortingActivity = activity;
    }


    public List<StudentTripsLog> getAllStudentsLogs()
    {
        return driverDb.getStudentTripsLog();
    }
    /**
     * The database and the service are updated together so both hold the same selection; the
     * service must already be connected.
     */
    public void selectAllStudents() {
        driverDb.selectAllStudents();
        locationService.setAllStudentsStatus(getStudentList(), true);
    }

    /**
     * Sets one student's status by unique id in the database and then in the service.
     */
    public void selectStudent(String uniqueId, Boolean status) {
        driverDb.setStudentStatus(uniqueId, status);
        locationService.setStudentStatus(uniqueId, status);
    }

    public void setNextStudent(String uniqueId)
    {
        locationService.setNextStudent(uniqueId);
    }
    public void setNotNextStudent(String uniqueId)
    {
        locationService.setNotNextStudent(uniqueId);
    }
    public String getIsStudentNextUniqueId(StudentsActivity studentsActivity)
    {
        return locationService.getIsStudentNextUniqueId(studentsActivity);
    }
    /**
     * Mirror of selectAllStudents with status false.
     */
    public void resetStudents() {
        driverDb.unSelectAllStudents();
        locationService.setAllStudentsStatus(getStudentList(), false);
    }

    public List<DriverTripStudents> getStudentList() {
        return driverDb.getStudentList();
    }

    public List<TripSortedStudent> getSortedListOfStudents(int sortType) {
        return driverDb.getSortedListOfStudents(sortType);
    }

    public void saveTripSortingOrder(int selectedTripId, List<StudentCompositeId> selectedStudentsOrder) {
        driverDb.saveTripSortingOrder(selectedTripId, selectedStudentsOrder);
    }

    public List<StudentLocationDto> getAllStudentsLocationListByTripId() {
        return driverDb.getAllStudentsLocationListByTripId();
    }

    public StudentLocationDto getStudentLocationByUniqueId(String uniqueId) {
        return driverDb.getStudentLocationByUniqueId(uniqueId);
    }

    public StudentTripsLog grabStudentTripsLogById(Integer studentTripsLogId) {
        return driverDb.grabStudentTripsLogById(studentTripsLogId);
    }

    public void updateStudentTripsLogById(Integer studentId, String latitude, String longitude, Boolean droppedInHomeZone) {
        driverDb.updateStudentTripsLogById(studentId, latitude, longitude, droppedInHomeZone);
    }

    public void updateStudentTripsLogByIdList(List<StudentTripsLog> updatedStudentTripsLog) {
        driverDb.updateStudentTripsLogByIdList(updatedStudentTripsLog);
    }

    public String getLocale() {
        return locale;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * connect() is asynchronous; its outcome arrives through the empty callbacks below, and the
     * client is used for last-location and settings checks.
     */
    private void createGoogleClientBuilder() {
        googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();
    }

    /**
     * Returns (0,0) when none of the fine, coarse or background location permissions is granted,
     * and also when no last location is known.
     */
    public LatLng getLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new LatLng(0, 0);
        }

        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }
        return new LatLng(0, 0);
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

    /**
     * With a foreground activity the driver is asked to turn location back on; with none, the trip
     * is stopped and a toast explains it.
     */
    public void onGpsProviderDisabled() {
        if (currentActivity != null) {
            applicationWorksWithActivity();
        } else {
            stopCurrentTrip();
            Toast.makeText(this, getString(R.string.current_trip_stopped), Toast.LENGTH_LONG).show();
        }
    }

    private void applicationWorksWithActivity() {
        getGoogleApiLocation();
    }

    /**
     * Issues at most one settings check until the builder is reset. It asks for high accuracy, and
     * setAlwaysShow(true) makes the resolution dialog appear without a "never" option; the outcome
     * comes to onResult.
     */
    private void getGoogleApiLocation() {
        if (locationBuilder == null) {
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationBuilder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            locationBuilder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationBuilder.build());
            result.setResultCallback(this);
        }
    }

    public void resetGoogleClientApiLocationBuilder() {
        locationBuilder = null;
    }

    /**
     * Only RESOLUTION_REQUIRED is acted on: the system dialog opens over currentActivity, and its
     * result returns to that activity with REQUEST_CHECK_SETTINGS_GPS. Other status codes are
     * ignored.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    if (currentActivity != null) {
                        status.startResolutionForResult(currentActivity, CONSTANTS.REQUEST_CHECK_SETTINGS_GPS);
                    }
                } catch (IntentSender.SendIntentException e) {
                }
                break;
        }
    }

    /**
     * Uses the current trip id from DriverDB.
     */
    public void postAddDriverTripLogService(boolean tripEnded, Integer durationMillisec, List<StudentTripsLog> students,List<DriverTripSpeedLogs> tripSpeedLogs) {
        postAddDriverTripLogService(getCurrentTripId(), tripEnded, durationMillisec, students, tripSpeedLogs);
    }

    /**
     * The reply is handled by onPostAddDriverTripLogService through the addDriverTripLog type.
     */
    public void postAddDriverTripLogService(Integer tripId, boolean tripEnded, Integer durationMillisec, List<StudentTripsLog> students, List<DriverTripSpeedLogs> driverTripSpeedLogs) {
        TripStudentsLogsRequest tripStudentsLogsRequest = new TripStudentsLogsRequest();
        tripStudentsLogsRequest.tripId = tripId;
        tripStudentsLogsRequest.tripEnded = tripEnded;
        tripStudentsLogsRequest.durationMillisec = durationMillisec;
        tripStudentsLogsRequest.students = students;
        tripStudentsLogsRequest.tripSpeedLogs = driverTripSpeedLogs;
        JSONObject request = customMapper.mapTripStudentsLogsRequest(tripStudentsLogsRequest);
        addDriverTripLogService.post(CONSTANTS.ADD_DRIVER_TRIP_LOG_ADDRESS, request, currentDriver.jwt);
    }

    /**
     * Code 400 and the AjaxStatus network, auth and transform errors always count as failures; any
     * other code counts as success only if a body came back.
     */
    public void onPostAddDriverTripLogService(AjaxStatus status, JSONObject response) {
        switch (status.getCode()) {
            case 400:
            case AjaxStatus.NETWORK_ERROR:
            case AjaxStatus.AUTH_ERROR:
            case AjaxStatus.TRANSFORM_ERROR:
                onPostAddDriverTripLogFailure(status.getCode());
                break;
            default:
                if (response != null) {
                    onPostAddDriverTripLogSuccess(response);
                } else {
                    onPostAddDriverTripLogFailure(status.getCode());
                }
                break;
        }
    }

    /**
     * The students screen is told first; the trips screen is told only when no students screen is
     * registered.
     */
    private void onPostAddDriverTripLogFailure(int code) {
        if (studentsActivity != null) {
            studentsActivity.onPostAddDriverTripLogFailure(getErrorByCode(code));
        } else if (tripsActivity != null) {
            tripsActivity.onPostAddDriverTripLogFailure(getErrorByCode(code));
        }
    }

    /**
     * With an acknowledgement, absent students are updated from the reply, or cleared with an
     * empty list when the driver does not display absence. Local student logs and speed logs are
     * then deleted and the screen is told of success. Without one, an already_ended status still
     * counts as success but keeps the local logs, and the trips screen gets its update-trip
     * callback; any other status fails with code 5000.
     */
    private void onPostAddDriverTripLogSuccess(JSONObject response) {
        Acknowledgement ack = CustomMapper.mapAcknowledgement(response);
        if (ack.acknowledgement) {
            if(currentDriver.displayStudentAbsence)
            {
                driverDb.updateAbsentStudents(ack.absentStudents);
            }
            else
            {
                driverDb.updateAbsentStudents(new ArrayList<>());
            }
            driverDb.deleteStudentsTripsLogs();
            driverDb.deleteSpeedLogs();
            if (studentsActivity != null) {
                studentsActivity.onPostAddDriverTripLogSuccess();
            } else if (tripsActivity != null) {
                tripsActivity.onPostAddDriverTripLogSuccess();
            }
        } else {
            if(ack.tripLogStatus.equals(TripLogStatus.already_ended.toString()))
            {
                if (studentsActivity != null) {
                    studentsActivity.onPostAddDriverTripLogSuccess();
                } else if (tripsActivity != null) {
                    tripsActivity.onPostAddDriverTripLogOnUpdateTripSuccess();
                }
            }
            else {
                onPostAddDriverTripLogFailure(5000);
            }
        }
    }
    public void insertStudentTripsLogsList(List<StudentTripsLog> studentTripsLogList) {
        driverDb.insertStudentTripsLogsList(studentTripsLogList);
    }

    public void insertStudentTripsLog(StudentTripsLog studentTripsLog) {
        driverDb.insertStudentTripsLog(studentTripsLog);
    }

    public void updateTrimStartTime(String trimStartTime) {
        driverDb.updateTrimStartTime(trimStartTime);
    }

    /**
     * Maps a status code to a message: 400, transform and auth errors share the transform message,
     * 2000 and 4000 the invalid-user-name one. The codes 5000 and 6060 return fixed English text
     * instead of a resource; any other code, for example 500, gives the server error message.
     */
    public String getErrorByCode(int code) {
        switch (code) {
            case 400:
                return getString(R.string.transform_error);
            case AjaxStatus.TRANSFORM_ERROR:
            case AjaxStatus.AUTH_ERROR:
                return getString(R.string.transform_error);
            case AjaxStatus.NETWORK_ERROR:
                return getString(R.string.network_error);
            case 2000:
                return getString(R.string.invalid_user_name);
            case 4000:
                return getString(R.string.invalid_user_name);
            case 5000:
                return "Trip already started!";
            case 6060:
                return "Trip already Ended!";
            default:
                return getString(R.string.server_error);
        }
    }

    /**
     * Sends an empty speed-log list, so only student logs go with this update.
     */
    public void postAddDriverTripLogOnUpdateTripService(boolean tripEnded, Integer durationMillisec, List<StudentTripsLog> students) {
        postAddDriverTripLogOnUpdateTripService(getCurrentTripId(), tripEnded, durationMillisec, students, new ArrayList<DriverTripSpeedLogs>());
    }

    /**
     * Posts to the same address as postAddDriverTripLogService, but through a client of type
     * addDriverTripLogOnUpdateTrip, so the reply reaches the update-trip handlers.
     */
    public void postAddDriverTripLogOnUpdateTripService(Integer tripId, boolean tripEnded, Integer durationMillisec, List<StudentTripsLog> students, List<DriverTripSpeedLogs> driverTripSpeedLogs) {
        TripStudentsLogsRequest tripStudentsLogsRequest = new TripStudentsLogsRequest();
        tripStudentsLogsRequest.tripId = tripId;
        tripStudentsLogsRequest.tripEnded = tripEnded;
        tripStudentsLogsRequest.durationMillisec = durationMillisec;
        tripStudentsLogsRequest.students = students;
        tripStudentsLogsRequest.tripSpeedLogs = driverTripSpeedLogs;
        JSONObject request = customMapper.mapTripStudentsLogsRequest(tripStudentsLogsRequest);
        addDriverTripLogOnUpdateTripService.post(CONSTANTS.ADD_DRIVER_TRIP_LOG_ADDRESS, request, currentDriver.jwt);
    }

    /**
     * Same status rules as onPostAddDriverTripLogService.
     */
    public void onPostAddDriverTripLogOnUpdateTripService(AjaxStatus status, JSONObject response) {
        switch (status.getCode()) {
            case 400:
            case AjaxStatus.NETWORK_ERROR:
            case AjaxStatus.AUTH_ERROR:
            case AjaxStatus.TRANSFORM_ERROR:
                onPostAddDriverTripLogOnUpdateTripFailure(status.getCode());
                break;
            default:
                if (response != null) {
                    onPostAddDriverTripLogOnUpdateTripSuccess(response);
                } else {
                    onPostAddDriverTripLogOnUpdateTripFailure(status.getCode());
                }
                break;
        }
    }

    /**
     * Only the trips screen hears about failures of this request.
     */
    private void onPostAddDriverTripLogOnUpdateTripFailure(int code)
    {
        if (tripsActivity != null) {
            tripsActivity.onPostAddDriverTripLogFailure(getErrorByCode(code));
        }
    }

    /**
     * An acknowledgement or an already_ended status both delete the local student and speed logs.
     * Any other status goes to onPostAddDriverTripLogFailure with 5000, which notifies the
     * students screen first.
     */
    private void onPostAddDriverTripLogOnUpdateTripSuccess(JSONObject response)
    {
        Acknowledgement ack = CustomMapper.mapAcknowledgement(response);
        if (ack.acknowledgement ||  ack.tripLogStatus.equals(TripLogStatus.already_ended.toString())) {
            driverDb.deleteStudentsTripsLogs();
            driverDb.deleteSpeedLogs();
            if (tripsActivity != null) {
                tripsActivity.onPostAddDriverTripLogOnUpdateTripSuccess();
            }
        } else {
            onPostAddDriverTripLogFailure(5000);
        }
    }

    public boolean getIfSpeedTripDurationExceeded()
    {
        return driverDb.getIfSpeedTripDurationExceeded();
    }


    //records when the current speed goes above the trip's speed limit and when it drops back
    public void updateOrInsertSpeedLimitExceedDuration(float currentSpeed)
    {
        // Recording needs a current trip with a positive speed limit; a null, zero or negative
        // limit returns without writing anything.
        DriverTrip trip = getCurrentTrip();
        float speedLimit = 0;
        if (trip.speedLimit != null)
        {
            if (trip.speedLimit.signum() > 0) {
                speedLimit = trip.speedLimit.floatValue();
            }
            else
            {
                return;
            }
        }
        else
        {
            return;
        }
        // Stays 0 when the trip's durationMillisec is null or empty.
        long duration = 0;
        long currentMilliSec = Calendar.getInstance().getTimeInMillis();
        if (trip.durationMillisec != null && !trip.durationMillisec.equals("") && Long.valueOf(trip.durationMillisec) != null)
        {
            // durationMillisec is read as the trip's start time in epoch milliseconds, so duration
            // is the elapsed time. For example, a start of 1,000,000 and a current time of
            // 1,045,000 give 45,000.
            duration = currentMilliSec - Long.valueOf(trip.durationMillisec);
        }

        // Above the limit, the existing record gets the new speed when
        // getIfSpeedTripDurationExceeded is true; otherwise a new record starts at the elapsed
        // offset with the limit stored. At or below the limit, an existing record gets the elapsed
        // offset as its end; otherwise nothing is written.
        if (currentSpeed > speedLimit) {
            if (getIfSpeedTripDurationExceeded()) {
                driverDb.updateSpeedLimitExceedDuration(currentSpeed, 0);
            } else {
                driverDb.insertSpeedLimitExceedDuration((int)duration, currentSpeed, 0, speedLimit);
            }
        } else {
            if (getIfSpeedTripDurationExceeded()) {
                driverDb.updateSpeedLimitExceedDuration(0, (int)duration);
            }
        }
    }

    /**
     * Writes the given end duration with speed 0, the same call the at-or-below-limit branch
     * makes.
     */
    public void updateSpeedLimitOnStop(int duration)
    {
        driverDb.updateSpeedLimitExceedDuration(0, duration);
    }

    public List<DriverTripSpeedLogs> getAllSpeedLogs()
    {
        List<DriverTripSpeedLogs> driverTripSpeedLogs = new ArrayList<>();
        return driverDb.getAllSpeedLogs();
    }

    public List<DriverMessages> getAllDriverMessages()
    {
        return settingsDB.getAllDriverMessages();
    }

    /**
     * Recipients are taken from DriverDB using the isSelected filter. When none match, the
     * students screen gets a failure and its loader is dismissed without any request being sent;
     * otherwise the message is posted with the current trip id.
     */
    public void postSendTripMessage(String tripMessage, String tripDurationMessage, Boolean isSelected)
    {
        SendTripMessageRequest sendTripMessageRequest = new SendTripMessageRequest();
        sendTripMessageRequest.tripId = getCurrentTripId();
        sendTripMessageRequest.tripMessage = tripMessage;
        sendTripMessageRequest.tripDurationMessage = tripDurationMessage;
        sendTripMessageRequest.studentIdList = driverDb.getStudentListForMessage(isSelected);
        if(sendTripMessageRequest.studentIdList == null || sendTripMessageRequest.studentIdList.isEmpty())
        {
            if (studentsActivity != null) {
                studentsActivity.onPostSendTripMessageFailure("no students are available for you selection");
                studentsActivity.dismissLoader();
            }
        }
        else
        {
            JSONObject request = customMapper.mapSendTripMessageRequest(sendTripMessageRequest);
            sendTripMessageService.post(CONSTANTS.SEND_TRIP_MESSAGE_ADDRESS, request, currentDriver.jwt);
        }
    }

    /**
     * Same status rules as the trip-log handlers; the reply reaches the students screen only.
     */
    public void onPostSendTripMessageService(AjaxStatus status, JSONObject response)
    {
        switch (status.getCode()) {
            case 400:
            case AjaxStatus.NETWORK_ERROR:
            case AjaxStatus.AUTH_ERROR:
            case AjaxStatus.TRANSFORM_ERROR:
                onPostSendTripMessageFailure(status.getCode());
                break;
            default:
                if (response != null) {
                    onPostSendTripMessageSuccess(response);
                } else {
                    onPostSendTripMessageFailure(status.getCode());
                }
                break;
        }
    }

    private void onPostSendTripMessageFailure(int code)
    {
        if (studentsActivity != null) {
            studentsActivity.onPostSendTripMessageFailure(getErrorByCode(code));
        }
    }

    /**
     * An already_ended status also counts as delivered; anything else reports code 5000.
     */
    private void onPostSendTripMessageSuccess(JSONObject response)
    {
        Acknowledgement ack = CustomMapper.mapAcknowledgement(response);
        if (ack.acknowledgement ||  ack.tripLogStatus.equals(TripLogStatus.already_ended.toString())) {
            if (studentsActivity != null) {
                studentsActivity.onPostSendTripMessageSuccess();
            }
        } else {
            onPostSendTripMessageFailure(5000);
        }
    }

    public StudentsActivity getStudentsActivity() {
        return studentsActivity;
    }

    public String grabDeviceId() {
        return settingsDB.grabDeviceId();
    }

    public Driver getActiveUser() {
        return settingsDB.getActiveUser();
    }

    public FirebaseApp getFirebaseApp() {
        return firebaseApp;
    }

    /**
     * The trip is marked started in DriverDB before the service binds, so onServiceConnected reads
     * the new trip id.
     */
    public void startNewTrip(int tripId, String trimStartTime) {
        driverDb.startTrip(tripId);
        updateTrimStartTime(String.valueOf(trimStartTime));
        startBgService();
    }

    /**
     * Changes the current trip in DriverDB only; the location service is neither started nor told.
     */
    public void updateDriverTripId(int tripId) {
        driverDb.startTrip(tripId);
    }

    /**
     * Reuses whatever trip DriverDB already holds as current and only records the start time
     * before binding the service.
     */
    public void startTripAfterTakingControl(String trimStartTime) {
        updateTrimStartTime(String.valueOf(trimStartTime));
        startBgService();
    }

    public void updateStudentsStateFromFirebase(List<DriverTripStudents> driverTripStudents) {
        driverDb.updateStudentsStateFromFirebase(driverTripStudents);
    }

    public void updateTripId(int tripId) {
        driverDb.updateTripId(tripId);
    }

    /**
     * When bound, the service ends the trip; otherwise the driver's entry is removed from Firebase
     * directly. All trips are then stopped in DriverDB in both cases.
     */
    public void stopBgServiceOnTripUpdate() {
        if (locationServiceIsBound == true) {
            locationService.stopTrip(getStudentList());
            unbindService(locationServiceConnection);
            locationServiceIsBound = false;
        } else {
            stopTripNoBoundService();
        }
        driverDb.stopAllTrips();
    }

    /**
     * Builds a legacy Firebase reference from the named app's database URL and deletes
     * driverList/<driver id>, so it needs a logged-in driver.
     */
    public void stopTripNoBoundService() {
        Firebase fb = new Firebase(firebaseApp.getOptions().getDatabaseUrl());
        fb.child("driverList").child(getDriverId()).removeValue();
    }

    public String grabUserLanguage() {
        return settingsDB.getUserLanguage();
    }

    /**
     * Maps the language to a picker index: "ar" gives 1, "tr" gives 2, and anything else,
     * including "en" and "fr", gives 0. The stored language is preferred, with locale used only
     * when none is stored.
     */
    public int getLanguageIndexByConstant() {
        int language = 0;
        String appLanguage = grabUserLanguage();

        if (appLanguage == null) {
            appLanguage = locale;
        }
        switch (appLanguage) {
            case "tr":
                language = 2;
                break;
            case "ar":
                language = 1;
                break;
        }
        return language;
    }

    /**
     * Inverse of getLanguageByIndex's partner above; any unknown index gives "en". A round trip
     * turns "fr" into 0 and back into "en".
     */
    public String getLanguageByIndex(int index) {
        String language = "en";

        switch (index) {
            case 0:
                language = "en";
                break;
            case 2:
                language = "tr";
                break;
            case 1:
                language = "ar";
                break;
        }
        return language;
    }

    /**
     * A GET with an empty body string, signed with the driver's jwt; the reply is handled through
     * the getRestrictedSystemLanguages type.
     */
    public void getRestrictedSystemLanguages() {
        getRestrictedSystemLanguagesService.get(CONSTANTS.GET_RESTRICTED_SYSTEM_LANGUAGES_SERVICE_URL, "", currentDriver.jwt);
    }

    /**
     * Same status rules as the other handlers.
     */
    public void onGetRestrictedSystemLanguagesResponse(AjaxStatus status, JSONObject response)
    {
        switch (status.getCode()) {
            case 400:
            case AjaxStatus.NETWORK_ERROR:
            case AjaxStatus.AUTH_ERROR:
            case AjaxStatus.TRANSFORM_ERROR:
                onGetRestrictedSystemLanguagesFailure(status.getCode());
                break;
            default:
                if (response != null) {
                    onGetRestrictedSystemLanguagesSucceed(response);
                } else {
                    onGetRestrictedSystemLanguagesFailure(status.getCode());
                }
                break;
        }
    }

    /**
     * mapLanguages runs before restrictedSystemLanguagesString is read, and that string is what
     * gets stored in SettingsDB.
     */
    private void onGetRestrictedSystemLanguagesSucceed(JSONObject response)
    {
        GetRestrictedSystemLanguagesResponse getRestrictedSystemLanguagesResponse = customMapper.mapGetRestrictedSystemLanguagesResponse(response);
        getRestrictedSystemLanguagesResponse.mapLanguages();
        updateRestrictedSystemLanguages(getRestrictedSystemLanguagesResponse.restrictedSystemLanguagesString);
    }

    public String grabRestrictedSystemLanguages() {
        return settingsDB.grabRestrictedSystemLanguages();
    }

    public void updateRestrictedSystemLanguages(String restrictedSystemLanguages) {
        settingsDB.updateRestrictedSystemLanguages(restrictedSystemLanguages);
    }

    /**
     * A client that was never created is reported as cancelled.
     */
    public boolean grabRestrictedSystemLanguagesServiceIsCancelled() {
        if (getRestrictedSystemLanguagesService != null) {
            return getRestrictedSystemLanguagesService.isCanceled();
        } else {
            return true;
        }
    }

    /**
     * Calls setBothStop on the client only when it exists.
     */
    public void stopRestrictedSystemLanguagesService() {
        if (getRestrictedSystemLanguagesService != null) {
            getRestrictedSystemLanguagesService.setBothStop();
        }
    }

    private void onGetRestrictedSystemLanguagesFailure(int code) {

    }
}
