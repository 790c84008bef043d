/*
 * Converts driver request objects into org.json JSONObject payloads, and JSON replies back into
 * typed response objects, using Jackson in both directions. Outgoing conversions serialize the
 * object to a JSON string with Jackson and parse that string with org.json. Incoming conversions
 * render the JSONObject as text and let Jackson bind it to the target class. Every method builds
 * its own ObjectMapper, so calls share no state and can run in any order. Failures are only
 * printed: outgoing methods then return null, while incoming ones return a freshly constructed,
 * unfilled instance.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverServicesPackage.ServicesMappersPackage;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage.Requests.DriverGetDomainsRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage.Requests.DriverMigrateUserRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage.Responses.DriverGetDomainsResponse;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverAcknowledgement;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.Requests.DriverLoginRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.Requests.DriverRemoveUserRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.Responses.DriverLoginResponse;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.Responses.DriverRemoveUserResponse;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Requests.DriverAddTripLogsRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Requests.DriverTripMessageRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Responses.DriverAddTripLogsResponse;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Responses.DriverGetRestrictedSystemLanguagesResponse;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Responses.DriverGetTripsResponse;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.Requests.NotifyTeachersAboutStudentLocationRequest;

import java.io.IOException;

import org.json.JSONObject;

public class ServiceObjectsMapper {

    // Driver Login Request
    public JSONObject mapDriverLoginRequest(DriverLoginRequest driverLoginRequest) {
        // Jackson picks the field names and values, so any Jackson annotations on the request
        // class shape the payload that org.json receives.
        ObjectMapper objectMapper = new ObjectMapper();
        // Stays null if either step fails, so callers get null rather than a partial payload and
        // must check for it.
        JSONObject object = null;
        try {
            object = new JSONObject(objectMapper.writeValueAsString(driverLoginRequest));
        } catch (Exception e) {
            // Errors from Jackson serialization or from the org.json parser both end up here; they
            // are printed and not rethrown.
            e.printStackTrace();
        }
        return object;
    }

    // Driver Migrate User Request
    public JSONObject mapDriverMigrateUserRequest(DriverMigrateUserRequest driverMigrateUserRequest) {
        ObjectMapper objectMapper = new ObjectMapper();
        JSONObject object = null;
        try {
            // Same two-step conversion as the login request: Jackson writes the string, then
            // JSONObject parses it.
            object = new JSONObject(objectMapper.writeValueAsString(driverMigrateUserRequest));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Reverses mapDriverMigrateUserRequest. The JSONObject is turned back into text and Jackson
     * binds it to the request class, giving a round trip for this type.
     */
    public DriverMigrateUserRequest mapDriverMigrateUserRequestFromJson(JSONObject jsonObject) {
        ObjectMapper objectMapper = new ObjectMapper();
        // Preset to an empty instance, so a failed parse returns an object with default field
        // values instead of null.
        DriverMigrateUserRequest driverMigrateUserRequest = new DriverMigrateUserRequest();
        try {
            driverMigrateUserRequest = objectMapper
                    .readValue(jsonObject.toString(), DriverMigrateUserRequest.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return driverMigrateUserRequest;
    }

    // Driver Remove User Request
    public JSONObject mapDriverRemoveUserRequest(DriverRemoveUserRequest driverRemoveUserRequest) {
        ObjectMapper objectMapper = new ObjectMapper();
        JSONObject object = null;
        try {
            // Returns null on any failure, like the other outgoing mappers.
            object = new JSONObject(objectMapper.writeValueAsString(driverRemoveUserRequest));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    // Driver Login Response
    public DriverLoginResponse mapDriverLoginResponse(JSONObject driverLoginResponseObject) {
        ObjectMapper objectMapper = new ObjectMapper();
        // The default instance is what the caller receives if the reply cannot be bound to
        // DriverLoginResponse.
        DriverLoginResponse driverLoginResponse = new DriverLoginResponse();
        try {
            driverLoginResponse = objectMapper
                    .readValue(driverLoginResponseObject.toString(), DriverLoginResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return driverLoginResponse;
    }

    // Driver Get Domains Request
    public JSONObject mapDriverGetDomainsRequest(DriverGetDomainsRequest driverGetDomainsRequest) {
        ObjectMapper objectMapper = new ObjectMapper();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(objectMapper.writeValueAsString(driverGetDomainsRequest));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // Driver Get Domains Response
    public DriverGetDomainsResponse mapDriverGetDomainsResponse(JSONObject driverGetDomainsResponseObject) {
        ObjectMapper objectMapper = new ObjectMapper();
        // Same fallback rule as the login response: a bind failure leaves this empty instance as
        // the result.
        DriverGetDomainsResponse driverGetDomainsResponse = new DriverGetDomainsResponse();
        try {
            driverGetDomainsResponse = objectMapper.readValue(driverGetDomainsResponseObject.toString(),
                    DriverGetDomainsResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return driverGetDomainsResponse;
    }

    // Driver Get Trips Response
    public DriverGetTripsResponse mapGetDriverTripsResponse(JSONObject driverGetTripsResponseObject) {
        ObjectMapper objectMapper = new ObjectMapper();
        // Catches any Exception, unlike the login and domains mappers. Even a null argument
        // therefore ends in the empty default response.
        DriverGetTripsResponse driverGetTripsResponse = new DriverGetTripsResponse();
        try {
            driverGetTripsResponse = objectMapper.readValue(driverGetTripsResponseObject.toString(),
                    DriverGetTripsResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return driverGetTripsResponse;
    }

    // Driver Remove User Response
    public DriverRemoveUserResponse mapDriverRemoveUserResponse(JSONObject driverRemoveUserResponseObject) {
        ObjectMapper objectMapper = new ObjectMapper();
        // A failed bind returns this unfilled instance, which callers cannot tell apart from an
        // empty reply by type alone.
        DriverRemoveUserResponse driverRemoveUserResponse = new DriverRemoveUserResponse();
        try {
            driverRemoveUserResponse = objectMapper.readValue(driverRemoveUserResponseObject.toString(),
                    DriverRemoveUserResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return driverRemoveUserResponse;
    }

    // Driver Add Trip Log Request
    public JSONObject mapDriverAddTripLogsRequest(DriverAddTripLogsRequest driverAddUpdateTripLogsRequest) {
        ObjectMapper objectMapper = new ObjectMapper();
        JSONObject object = null;
        try {
            // Serialized with Jackson and reparsed by org.json; a failure at either step yields
            // null.
            object = new JSONObject(objectMapper.writeValueAsString(driverAddUpdateTripLogsRequest));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Inverse of mapDriverAddTripLogsRequest. It rebuilds the request object from the JSONObject
     * form, so the two methods give a round trip for this type.
     */
    public DriverAddTripLogsRequest mapDriverAddTripLogsRequestFromJson(JSONObject driverAddUpdateTripLogsRequestObject) {
        ObjectMapper objectMapper = new ObjectMapper();
        // Fallback instance returned if Jackson cannot bind the JSON text.
        DriverAddTripLogsRequest driverAddUpdateTripLogsRequest = new DriverAddTripLogsRequest();
        try {
            driverAddUpdateTripLogsRequest = objectMapper
                    .readValue(driverAddUpdateTripLogsRequestObject.toString(), DriverAddTripLogsRequest.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return driverAddUpdateTripLogsRequest;
    }

    // Driver Add Trip Log Response
    public DriverAddTripLogsResponse mapDriverAddTripLogsResponse(JSONObject driverAddTripLogsResponseObject) {
        ObjectMapper objectMapper = new ObjectMapper();
        // Any exception, including a null argument, leaves this default response as the result.
        DriverAddTripLogsResponse driverAddTripLogsResponse = new DriverAddTripLogsResponse();
        try {
            driverAddTripLogsResponse = objectMapper.readValue(driverAddTripLogsResponseObject.toString(),
                    DriverAddTripLogsResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return driverAddTripLogsResponse;
    }

    // Notify Teachers About Student Location Request
    public JSONObject mapNotifyTeachersAboutStudentLocationRequest(NotifyTeachersAboutStudentLocationRequest notifyTeachersAboutStudentLocationRequest) {
        ObjectMapper objectMapper = new ObjectMapper();
        JSONObject object = null;
        try {
            // Jackson writes the request and org.json parses the result; the method returns null
            // if either fails.
            object = new JSONObject(objectMapper.writeValueAsString(notifyTeachersAboutStudentLocationRequest));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    // Driver Trip Message Request
    public JSONObject mapDriverTripMessageRequest(DriverTripMessageRequest driverTripMessageRequest) {
        ObjectMapper objectMapper = new ObjectMapper();
        JSONObject object = null;
        try {
            // Same null-on-failure conversion as the other outgoing requests.
            object = new JSONObject(objectMapper.writeValueAsString(driverTripMessageRequest));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    // Driver Acknowledgement
    public DriverAcknowledgement mapDriverAcknowledgement(JSONObject driverAcknowledgementObject) {
        ObjectMapper objectMapper = new ObjectMapper();
        // Left as a no-arg instance when parsing fails, so its fields hold only what that
        // constructor sets.
        DriverAcknowledgement driverAcknowledgement = new DriverAcknowledgement();
        try {
            driverAcknowledgement = objectMapper.readValue(driverAcknowledgementObject.toString(),
                    DriverAcknowledgement.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return driverAcknowledgement;
    }

    // Driver Get Restricted System Languages Response
    public DriverGetRestrictedSystemLanguagesResponse mapDriverGetRestrictedSystemLanguagesResponse(JSONObject driverGetRestrictedSystemLanguagesResponseObject) {
        ObjectMapper objectMapper = new ObjectMapper();
        // Default instance returned when the JSON cannot be bound; every exception type is caught
        // below.
        DriverGetRestrictedSystemLanguagesResponse driverGetRestrictedSystemLanguagesResponse = new DriverGetRestrictedSystemLanguagesResponse();
        try {
            driverGetRestrictedSystemLanguagesResponse = objectMapper
                    .readValue(driverGetRestrictedSystemLanguagesResponseObject.toString(),
                            DriverGetRestrictedSystemLanguagesResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return driverGetRestrictedSystemLanguagesResponse;
    }
}
