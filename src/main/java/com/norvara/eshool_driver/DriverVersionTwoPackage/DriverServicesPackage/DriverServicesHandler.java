/*
 * Sends the driver app's web-service requests and routes each reply back to local storage and to
 * the screen waiting for it. Each call method builds a request object, has ServiceObjectsMapper
 * turn it into JSON and posts or gets it through a service-class instance. The matching response
 * method then decides success with a status check, maps the reply JSON and either writes through
 * the database functions or calls a screen held by DriverMainContext. Replies tagged with a
 * ServiceType come in through onDriverServicesResponse, and several handlers also get the sent
 * request JSON back so they can read fields such as the trip id from it. Calls that send the
 * active user's auth token do nothing at all when there is no active user, and a reply that parses
 * but is refused by the server is reported to screens as code 200.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverServicesPackage;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.Driver;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage.Requests.DriverGetDomainsRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage.Requests.DriverMigrateUserRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage.Responses.DriverGetDomainsResponse;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppUtilsPackage.DriverConstants;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverAcknowledgement;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.Responses.DriverRemoveUserResponse;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverRemoveThreeCompositeId;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverUserDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.Requests.DriverLoginRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.Requests.DriverRemoveUserRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.Responses.DriverLoginResponse;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverServicesPackage.ServicesEnumsPackage.ServiceType;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverServicesPackage.ServicesMappersPackage.ServiceObjectsMapper;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Requests.DriverAddTripLogsRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Requests.DriverTripMessageRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Responses.DriverAddTripLogsResponse;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Responses.DriverGetRestrictedSystemLanguagesResponse;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Responses.DriverGetTripsResponse;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.Requests.NotifyTeachersAboutStudentLocationRequest;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class DriverServicesHandler {
    /**
     * The only service object kept between calls; every other request gets a fresh service
     * instance. Holding it lets the restricted-languages request be reused, stopped and checked
     * for cancellation from outside.
     */
    private DriverServiceClass driverGetRestrictedSystemLanguagesService;
    private DriverMainContext driverMainContext;
    /**
     * Converts request objects to JSON and reply JSON to response objects, and for the migrate and
     * trip-log requests also maps the sent JSON back into a request object.
     */
    private ServiceObjectsMapper serviceObjectsMapper;


    public DriverServicesHandler(DriverMainContext driverMainContext) {
        this.driverMainContext = driverMainContext;
        serviceObjectsMapper = new ServiceObjectsMapper();
        // The timeout is set statically on AjaxCallback, so it applies to every AQuery callback in
        // the process, not only to the ones made here. It is set before initServices creates the
        // first service object.
        AjaxCallback.setTimeout(DriverConstants.SHORT_WEBSERVICE_TIMEOUT);
        initServices();
    }


    /**
     * Replaces the held restricted-languages service with a new instance. Because this method is
     * public, calling it again drops the reference to any earlier instance, so later stop and
     * cancel checks act on the new one only.
     */
    public void initServices(){
        driverGetRestrictedSystemLanguagesService = new DriverServiceClass(driverMainContext, ServiceType.getRestrictedSystemLanguages);
    }

    // Both flags must be true; a reply without an acknowledgement refuses the login.
    private boolean isLoginAccepted(DriverLoginResponse loginResponse) {
        return loginResponse.acknowledgement != null && loginResponse.acknowledgement.acknowledgement && loginResponse.loggedIn;
    }

    /**
     * 400, 401 and AQuery's auth, network and transform error codes count as failures; any other
     * code passes only if a JSON body was parsed. For example, 200 with no body fails, while a 404
     * or 500 that still carries a JSON body counts as success and is handed to the mapper.
     */
    private boolean isServiceCallSuccessful(AjaxStatus status, JSONObject responseJson) {
        int statusCode = status.getCode();
        boolean successful;
        switch (statusCode) {
            case 400:
            case 401:
            case AjaxStatus.AUTH_ERROR:
            case AjaxStatus.NETWORK_ERROR:
            case AjaxStatus.TRANSFORM_ERROR:
                successful = false;
                break;
            default:
                if (responseJson != null) {
                    successful = true;
                } else {
                    successful = false;
                    break;
                }
        }
        return successful;
    }

    /**
     * Needs no active user or token; the request object is built with no arguments and goes
     * through a dedicated domains service class rather than DriverServiceClass.
     */
    public void callGetApplicationDomainsService(){
        DriverGetDomainsServiceClass getApplicationDomainsService =
                new DriverGetDomainsServiceClass(driverMainContext);

        DriverGetDomainsRequest domainsRequest = new DriverGetDomainsRequest();

        String url = DriverConstants.DRIVER_GET_DOMAINS_SERVICE_ADDRESS;

        JSONObject requestJson =
                serviceObjectsMapper.mapDriverGetDomainsRequest(domainsRequest);

        getApplicationDomainsService.post(url, requestJson);
    }

    /**
     * A usable reply stores the app info; any other outcome passes the status code on to the intro
     * screen, if it exists.
     */
    public void onGetApplicationDomainsServiceResponse(AjaxStatus status, JSONObject response){
        boolean successful = isServiceCallSuccessful(status, response);
        if (successful) {
            onGetApplicationDomainsServiceSucceeded(response);
            return;
        }
        onGetApplicationDomainsServiceFailed(status);
    }

    /**
     * Nothing happens if the intro screen is gone, so the upgrade fields are stored only while
     * that screen exists. The settings update is started before the screen is told of success.
     */
    private void onGetApplicationDomainsServiceSucceeded(JSONObject response){
        if(driverMainContext.getDriverAppIntroActivity() != null){
            DriverGetDomainsResponse domainsResponse =
                    serviceObjectsMapper.mapDriverGetDomainsResponse(response);

            driverMainContext.getDriverDataBaseFunctions()
                    .updateUpgradeFieldsInAppSettings(domainsResponse.appInfo);

            driverMainContext.getDriverAppIntroActivity()
                    .onGetApplicationDomainsServiceSucceeded();
        }
    }

    /**
     * The code passed on may be one of AQuery's negative error codes as well as an HTTP status
     * code.
     */
    private void onGetApplicationDomainsServiceFailed(AjaxStatus status){
        if(driverMainContext.getDriverAppIntroActivity() != null){
            driverMainContext.getDriverAppIntroActivity()
                    .onGetApplicationDomainsServiceFailed(status.getCode());
        }
    }

    /**
     * Logs in with the jwt of a user found by grabAnyOldLoggedInUser instead of a user name and
     * password.
     */
    public void callMigrateUserService(){
        Driver driver = driverMainContext.grabAnyOldLoggedInUser();

        DriverMigrateUserServiceClass migrateUserServiceClass =
                new DriverMigrateUserServiceClass(driverMainContext);
        DriverMigrateUserRequest migrateUserRequest = new DriverMigrateUserRequest();
        migrateUserRequest.authToken = driver.jwt;
        // A new random device id is made on every call, and the FCM token is derived from it as
        // "driverFcmAndroid-" followed by the id's 36-character text, so each call sends a new
        // pair.
        migrateUserRequest.deviceId = String.valueOf(UUID.randomUUID());
        migrateUserRequest.fcmToken =
                "driverFcmAndroid-" + migrateUserRequest.deviceId;


        // Posts to the same address as credential login, and the reply is read as a
        // DriverLoginResponse.
        String url = DriverConstants.DRIVER_LOGIN_SERVICE_ADDRESS;

        JSONObject requestJson = serviceObjectsMapper.mapDriverMigrateUserRequest(migrateUserRequest);

        migrateUserServiceClass.post(url, requestJson);
    }

    public void onMigrateUserServiceResponse(AjaxStatus status, JSONObject responseJson,
                                             JSONObject requestJson){
        boolean successful = isServiceCallSuccessful(status, responseJson);
        if (successful) {
            onMigrateUserServiceSucceeded(responseJson,requestJson);
            return;
        }
        onMigrateUserServiceFailed(status.getCode());
    }

    private void onMigrateUserServiceSucceeded(JSONObject responseJson,
                                               JSONObject requestJson){
        // The sent request JSON is mapped back into a request object so its values can be passed
        // to createAppSettingsIfNotCreated.
        DriverMigrateUserRequest migrateUserRequest =
                serviceObjectsMapper.mapDriverMigrateUserRequestFromJson(requestJson);

        DriverLoginResponse loginResponse =
                serviceObjectsMapper.mapDriverLoginResponse(responseJson);

        // As with credential login, a parsed reply that refuses the login is reported with code
        // 200 and the old records stay.
        if(!isLoginAccepted(loginResponse)){
            onMigrateUserServiceFailed(200);
            return;
        }

        driverMainContext.deleteOldDatabaseRecords();

        driverMainContext.getDriverDataBaseFunctions()
                .createAppSettingsIfNotCreated(migrateUserRequest);

        // The intro screen is told once the user row is stored (insertDriverUser's OnSuccess).
        driverMainContext.getDriverDataBaseFunctions()
                .insertDriverUser(driverMainContext,loginResponse);
    }

    /**
     * Migration failures go to the intro screen's domains-failure callback, the same one used when
     * fetching domains fails, so that screen receives both errors the same way.
     */
    private void onMigrateUserServiceFailed(int errorCode){
        if(driverMainContext.getDriverAppIntroActivity() != null){
            driverMainContext.getDriverAppIntroActivity()
                    .onGetApplicationDomainsServiceFailed(errorCode);
        }
    }

    /**
     * Needs no active user: the credentials travel in the request body rather than as a token.
     */
    public void callDriverLoginService(String userName,String password){
        DriverLoginServiceClass driverLoginServiceClass =
                new DriverLoginServiceClass(driverMainContext);

        DriverLoginRequest loginRequest = new DriverLoginRequest(userName,password);

        String url = DriverConstants.DRIVER_LOGIN_SERVICE_ADDRESS;

        JSONObject requestJson = serviceObjectsMapper.mapDriverLoginRequest(loginRequest);

        driverLoginServiceClass.post(url,requestJson);
    }

    /**
     * A failed status is passed straight to the login screen as its code.
     */
    public void onLoginServiceResponse(AjaxStatus status, JSONObject response){
        boolean successful = isServiceCallSuccessful(status, response);
        if (successful) {
            onLoginServiceSucceeded(response);
            return;
        }
        onLoginServiceFailed(status.getCode());
    }

    /**
     * On acceptance only the user row is inserted and nothing is reported from here; a reply that
     * parses but does not pass isLoginAccepted goes to the login screen as code 200.
     */
    private void onLoginServiceSucceeded(JSONObject responseJson){
        DriverLoginResponse loginResponse = serviceObjectsMapper.mapDriverLoginResponse(responseJson);
        if(isLoginAccepted(loginResponse)){
            driverMainContext.getDriverDataBaseFunctions().insertDriverUser(driverMainContext,loginResponse);
        } else {
            onLoginServiceFailed(200);
        }
    }

    private void onLoginServiceFailed(int errorCode){
        driverMainContext.getDriverLoginActivity().onLoginServiceFailed(errorCode);
    }

    /**
     * The active user's auth token goes with the GET and the second argument is an empty string.
     * With no active user nothing is sent and no screen is told.
     */
    public void callGetDriverTripsService(){
        DriverUserDB activeUser = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();
        if(activeUser != null){
            DriverServiceClass driverGetTripsService =
                    new DriverServiceClass(driverMainContext,ServiceType.getDriverTrips);
            String url = DriverConstants.DRIVER_GET_DRIVER_TRIPS_SERVICE_ADDRESS;

            driverGetTripsService.get(url,"",activeUser.authToken);
        }
    }

    public void onGetDriverTripsResponse(AjaxStatus status, JSONObject responseJson){
        boolean successful = isServiceCallSuccessful(status, responseJson);
        if (successful) {
            onGetDriverTripsSucceeded(responseJson);
            return;
        }
        onGetDriverTripsFailed(status);
    }

    /**
     * mapInternalValues runs on the mapped reply before its fields are used. Permissions are
     * updated first, then the reply's trip list and message list are handed together to
     * deleteAndInsertAllTrips.
     */
    private void onGetDriverTripsSucceeded(JSONObject responseJson){
        DriverGetTripsResponse getTripsResponse =
                serviceObjectsMapper.mapGetDriverTripsResponse(responseJson);
        getTripsResponse.mapInternalValues();
        driverMainContext.getDriverDataBaseFunctions().updateDriverPermissions(getTripsResponse);
        driverMainContext.getDriverDataBaseFunctions().deleteAndInsertAllTrips(driverMainContext,
                getTripsResponse.driverTrips, getTripsResponse.tripMessagesList);
    }

    /**
     * The trips screen receives the raw status code, which may be an AQuery error code.
     */
    private void onGetDriverTripsFailed(AjaxStatus status){
        driverMainContext.getDriverTripsActivity().onGetDriverTripsFailed(status.getCode());
    }

    /**
     * The body lists remove ids for all stored users, from grabAllUsersRemoveIds, while the token
     * sent is the active user's only. With no active user nothing is posted and no screen is told.
     */
    public void callRemoveUserService(){
        DriverUserDB activeUser = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();
        if(activeUser != null){
            DriverServiceClass removeUserService =
                    new DriverServiceClass(driverMainContext,ServiceType.removeDriverUser);

            List<DriverRemoveThreeCompositeId> removeThreeCompositeIdList =
                    driverMainContext.getDriverDataBaseFunctions().grabAllUsersRemoveIds();

            DriverRemoveUserRequest removeUserRequest =
                    new DriverRemoveUserRequest(removeThreeCompositeIdList);

            String url = DriverConstants.DRIVER_REMOVE_USER_ADDRESS;

            JSONObject requestJson = serviceObjectsMapper.mapDriverRemoveUserRequest(removeUserRequest);

            removeUserService.post(url,requestJson,activeUser.authToken);
        }
    }

    public void onRemoveUserResponse(AjaxStatus status, JSONObject responseJson){
        boolean successful = isServiceCallSuccessful(status, responseJson);
        if (successful) {
            onRemoveUserSucceeded(responseJson);
            return;
        }
        onRemoveUserFailed(status);
    }

    private void onRemoveUserSucceeded(JSONObject responseJson){
        DriverRemoveUserResponse acknowledgement =
                serviceObjectsMapper.mapDriverRemoveUserResponse(responseJson);

        // The local user is deleted only when the server acknowledged and the trips screen still
        // exists. Otherwise the stored user stays and a refusal is reported with code 200.
        if(acknowledgement.acknowledgement && driverMainContext.getDriverTripsActivity() != null){
            driverMainContext.getDriverDataBaseFunctions().deleteActiveUser(driverMainContext);
        } else if(driverMainContext.getDriverTripsActivity() != null){
            driverMainContext.getDriverTripsActivity().onRemoveUserFailed(200);
        }

    }

    private void onRemoveUserFailed(AjaxStatus status){
        if(driverMainContext.getDriverTripsActivity() != null){
            driverMainContext.getDriverTripsActivity().onRemoveUserFailed(status.getCode());
        }
    }

    /**
     * The caller builds the request; only its JSON is posted, with the active user's token.
     */
    public void callAddDriverTripLogsService(DriverAddTripLogsRequest driverAddTripLogsRequest){
        DriverUserDB activeUser = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();
        if(activeUser != null){
            DriverServiceClass addDriverTripLogsService =
                    new DriverServiceClass(driverMainContext,ServiceType.addDriverTripLog);

            String url = DriverConstants.DRIVER_ADD_DRIVER_TRIP_LOG_SERVICE_ADDRESS;

            JSONObject requestJson = serviceObjectsMapper.mapDriverAddTripLogsRequest(driverAddTripLogsRequest);

            addDriverTripLogsService.post(url,requestJson,activeUser.authToken);
        }
    }

    public void onAddDriverTripLogsResponse(AjaxStatus status, JSONObject responseJson, JSONObject requestJson){
        boolean successful = isServiceCallSuccessful(status, responseJson);
        if (successful) {
            onAddDriverTripLogsSucceeded(responseJson,requestJson);
            return;
        }
        onAddDriverTripLogsFailed(status);
    }

    /**
     * Only an acknowledged reply is acted on, and mapInternalData is called before
     * absentStudentsStrings is read.
     */
    private void onAddDriverTripLogsSucceeded(JSONObject responseJson, JSONObject requestJson){
        DriverAddTripLogsResponse addTripLogsResponse =
                serviceObjectsMapper.mapDriverAddTripLogsResponse(responseJson);
        if(addTripLogsResponse.acknowledgement){
            addTripLogsResponse.mapInternalData();
            // The trip id is read from the sent request JSON, mapped back into a request object,
            // not from the reply.
            DriverAddTripLogsRequest tripLogsRequest =
                    serviceObjectsMapper.mapDriverAddTripLogsRequestFromJson(requestJson);
            driverMainContext.getDriverDataBaseFunctions()
                    .updateAbsenceForStudents(tripLogsRequest.tripId,
                            addTripLogsResponse.absentStudentsStrings);

            // Absence is updated for that trip before startTripOnFireBase is called with the same
            // trip id.
            driverMainContext.getDriverTripsActivity().startTripOnFireBase(tripLogsRequest.tripId);
        } else if(driverMainContext.getDriverTripsActivity() != null){
            driverMainContext.getDriverTripsActivity().onAddDriverTripLogsFailed(200);
        }
    }

    private void onAddDriverTripLogsFailed(AjaxStatus status){
        if(driverMainContext.getDriverTripsActivity() != null){
            driverMainContext.getDriverTripsActivity().onAddDriverTripLogsFailed(status.getCode());
        }
    }

    /**
     * Uses the same address and request mapping as the start-trip log; only the ServiceType
     * differs, which routes the reply to the end-trip handlers and the trip students screen
     * instead.
     */
    public void callAddDriverEndTripLogsService(DriverAddTripLogsRequest driverAddTripLogsRequest){
        DriverUserDB activeUser = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();
        if(activeUser != null){
            DriverServiceClass addDriverEndTripLogsService =
                    new DriverServiceClass(driverMainContext,ServiceType.addDriverEndTripLog);

            String url = DriverConstants.DRIVER_ADD_DRIVER_TRIP_LOG_SERVICE_ADDRESS;

            JSONObject requestJson = serviceObjectsMapper.mapDriverAddTripLogsRequest(driverAddTripLogsRequest);

            addDriverEndTripLogsService.post(url,requestJson,activeUser.authToken);
        }
    }

    /**
     * A failed status goes to the trip students screen as its code, if that screen exists.
     */
    public void onAddDriverEndTripLogsResponse(AjaxStatus status, JSONObject responseJson, JSONObject requestJson){
        boolean successful = isServiceCallSuccessful(status, responseJson);
        if (successful) {
            onAddDriverEndTripLogsSucceeded(responseJson,requestJson);
            return;
        }
        onAddDriverEndTripLogsFailed(status.getCode());
    }

    private void onAddDriverEndTripLogsSucceeded(JSONObject responseJson, JSONObject requestJson){
        DriverAddTripLogsResponse addTripLogsResponse =
                serviceObjectsMapper.mapDriverAddTripLogsResponse(responseJson);
        // An "already_ended" status also counts as success, so resending an end log for a finished
        // trip still completes on screen. Any other refusal is reported with code 200.
        if(addTripLogsResponse.acknowledgement || "already_ended".equals(addTripLogsResponse.tripLogStatus)){
            DriverAddTripLogsRequest tripLogsRequest =
                    serviceObjectsMapper.mapDriverAddTripLogsRequestFromJson(requestJson);

            // Success is reported only to the trip students screen, with the trip id from the sent
            // request; if that screen is gone the reply has no effect.
            if(driverMainContext.getDriverTripStudentsActivity() != null){
                driverMainContext.getDriverTripStudentsActivity().onAddDriverEndTripLogsSucceeded(tripLogsRequest.tripId);
            }
        } else {
            onAddDriverEndTripLogsFailed(200);
        }
    }

    private void onAddDriverEndTripLogsFailed(int errorCode){
        if(driverMainContext.getDriverTripStudentsActivity() != null){
            driverMainContext.getDriverTripStudentsActivity().onAddDriverEndTripLogsFailed(errorCode);
        }
    }

    /**
     * Posts the caller-built request with the active user's token, like the other trip calls, and
     * is skipped when there is no active user.
     */
    public void callNotifyTeachersAboutStudentLocationService(
            NotifyTeachersAboutStudentLocationRequest notifyTeachersAboutStudentLocationRequest
    ){
        DriverUserDB activeUser = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();
        if(activeUser != null){
            DriverServiceClass notifyTeachersAboutStudentLocationService =
                    new DriverServiceClass(driverMainContext,ServiceType.notifyTeachersAboutStudentLocation);

            String url = DriverConstants.DRIVER_NOTIFY_TEACHERS_ABOUT_STUDENT_LOCATION_SERVICE_ADDRESS;

            JSONObject requestJson =
                    serviceObjectsMapper.mapNotifyTeachersAboutStudentLocationRequest(notifyTeachersAboutStudentLocationRequest);

            notifyTeachersAboutStudentLocationService.post(url,requestJson,activeUser.authToken);
        }
    }

    public void onNotifyTeachersAboutStudentLocationResponse(AjaxStatus status, JSONObject responseJson, JSONObject requestJson){
        boolean successful = isServiceCallSuccessful(status, responseJson);
        if (successful) {
            onNotifyTeachersAboutStudentLocationSucceeded(responseJson,requestJson);
            return;
        }
        onNotifyTeachersAboutStudentLocationFailed(status);
    }

    private void onNotifyTeachersAboutStudentLocationSucceeded(JSONObject responseJson, JSONObject requestJson){
        DriverAddTripLogsResponse addTripLogsResponse =
                serviceObjectsMapper.mapDriverAddTripLogsResponse(responseJson);
        if(addTripLogsResponse.acknowledgement){

        }
    }

    private void onNotifyTeachersAboutStudentLocationFailed(AjaxStatus status){

    }

    /**
     * Tagged sendDriverTripMessage so that onDriverServicesResponse routes the reply to
     * onCallSendDriverMessageResponse.
     */
    public void callSendDriverMessageService(DriverTripMessageRequest driverTripMessageRequest){
        DriverUserDB activeUser = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();
        if(activeUser != null){
            DriverServiceClass sendDriverMessageService =
                    new DriverServiceClass(driverMainContext, ServiceType.sendDriverTripMessage);

            String url = DriverConstants.DRIVER_SEND_TRIP_MESSAGE_SERVICE_ADDRESS;

            JSONObject requestJson =
                    serviceObjectsMapper.mapDriverTripMessageRequest(driverTripMessageRequest);

            sendDriverMessageService.post(url,requestJson,activeUser.authToken);
        }
    }
    public void onCallSendDriverMessageResponse(AjaxStatus status, JSONObject responseJson,
                                                JSONObject requestJson){
        boolean successful = isServiceCallSuccessful(status, responseJson);
        if (successful) {
            onCallSendDriverMessageSucceeded(responseJson,requestJson);
            return;
        }
        onCallSendDriverMessageFailed(status.getCode());
    }

    /**
     * The reply is read as a bare acknowledgement; a refusal is reported as code 200, and with no
     * trip students screen neither outcome is shown.
     */
    private void onCallSendDriverMessageSucceeded(JSONObject responseJson, JSONObject requestJson){
        DriverAcknowledgement acknowledgement =
                serviceObjectsMapper.mapDriverAcknowledgement(responseJson);
        if(driverMainContext.getDriverTripStudentsActivity() != null){
            if(acknowledgement.acknowledgement){
                driverMainContext.getDriverTripStudentsActivity().onCallSendDriverMessageSucceeded();
            } else {
                driverMainContext.getDriverTripStudentsActivity()
                        .onCallSendDriverMessageFailed(200);
            }
        }
    }

    private void onCallSendDriverMessageFailed(int errorCode){
        driverMainContext.getDriverTripStudentsActivity()
                .onCallSendDriverMessageFailed(errorCode);
    }

    /**
     * Returns true when no held service exists, so a missing service reads the same as a cancelled
     * one; otherwise the answer comes from the service's own isCanceled.
     */
    public boolean grabRestrictedSystemLanguagesServiceIsCancelled(){
        if(driverGetRestrictedSystemLanguagesService != null){
            return driverGetRestrictedSystemLanguagesService.isCanceled();
        }
        return true;
    }

    /**
     * Has no effect when the held service is null.
     */
    public void stopRestrictedSystemLanguagesService(){
        if(driverGetRestrictedSystemLanguagesService != null){
            driverGetRestrictedSystemLanguagesService.setBothStop();
        }
    }

    /**
     * Reuses the service from initServices instead of making a new one, so stop and cancel checks
     * apply to this request. Without an active user nothing is sent.
     */
    public void getRestrictedSystemLanguages(){
        DriverUserDB activeUser = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();
        if (activeUser != null) {
            String url = DriverConstants.DRIVER_GET_RESTRICTED_SYSTEM_LANGUAGES_SERVICE_ADDRESS;

            driverGetRestrictedSystemLanguagesService.get(url,"",activeUser.authToken);
        }
    }

    /**
     * Uses its own status check: unlike isServiceCallSuccessful, 401 is not listed, so a 401 reply
     * with a JSON body goes to the success path while one with no body goes to the failure path.
     */
    public void onGetRestrictedSystemLanguagesResponse(AjaxStatus status, JSONObject responseJson){
        int statusCode = status.getCode();
        switch (statusCode) {
            case 400:
            case AjaxStatus.AUTH_ERROR:
            case AjaxStatus.NETWORK_ERROR:
            case AjaxStatus.TRANSFORM_ERROR:
                onGetRestrictedSystemLanguagesFailure(status.getCode());
                break;
            default:
                if (responseJson != null) {
                    onGetRestrictedSystemLanguagesSucceed(responseJson);
                } else {
                    onGetRestrictedSystemLanguagesFailure(status.getCode());
                }
                break;
        }

    }

    /**
     * mapLanguages runs before restrictedSystemLanguagesString is read and stored.
     */
    private void onGetRestrictedSystemLanguagesSucceed(JSONObject responseJson){
        DriverGetRestrictedSystemLanguagesResponse languagesResponse =
                serviceObjectsMapper.mapDriverGetRestrictedSystemLanguagesResponse(responseJson);
        languagesResponse.mapLanguages();
        driverMainContext.getDriverDataBaseFunctions()
                .updateRestrictedSystemLanguages(languagesResponse.restrictedSystemLanguagesString);
    }

    private void onGetRestrictedSystemLanguagesFailure(int errorCode){

    }

    /**
     * Receives replies from service classes tagged with a ServiceType, and each case forwards to
     * that type's response handler, passing the sent request JSON to the handlers whose signatures
     * take it. A type with no case here is dropped.
     */
    public void onDriverServicesResponse(AjaxStatus status, JSONObject responseJson,
                                    ServiceType serviceType, String serviceExtra,JSONObject requestJson){
        switch (serviceType){
            case getDriverTrips:
                onGetDriverTripsResponse(status,responseJson);
                break;
            case removeDriverUser:
                onRemoveUserResponse(status,responseJson);
                break;
            case addDriverTripLog:
                onAddDriverTripLogsResponse(status, responseJson,requestJson);
                break;
            case addDriverEndTripLog:
                onAddDriverEndTripLogsResponse(status, responseJson,requestJson);
                break;
            case sendDriverTripMessage:
                onCallSendDriverMessageResponse(status, responseJson,requestJson);
                break;
            case getRestrictedSystemLanguages:
                onGetRestrictedSystemLanguagesResponse(status,responseJson);
                break;
            case driverMigrateUser:
                onMigrateUserServiceResponse(status, responseJson,requestJson);
                break;
            case notifyTeachersAboutStudentLocation:
                onNotifyTeachersAboutStudentLocationResponse(status, responseJson,requestJson);
                break;
        }
    }
}
