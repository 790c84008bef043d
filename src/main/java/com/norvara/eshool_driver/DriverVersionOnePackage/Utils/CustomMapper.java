/*
 * Converts between the app's request and response objects and org.json JSONObject values using
 * Jackson, always by way of a JSON string: serializing writes the object with writeValueAsString
 * and parses that text into a JSONObject, and deserializing calls toString on the JSONObject and
 * reads it into the target class. Every method builds its own ObjectMapper, so no state is shared
 * and the methods can be called in any order. Failures are printed and swallowed: the request
 * builders then return null, while the response readers return a freshly constructed object of the
 * target type. Some methods are static and others need a CustomMapper instance.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.ConstantApplicationInformation;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.LoginRequest;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.LoginResponse;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.TripsRequest;
import com.norvara.eshool_driver.DriverVersionOnePackage.LanguagePackage.Response.GetRestrictedSystemLanguagesResponse;
import com.norvara.eshool_driver.DriverVersionOnePackage.Student.UpdateLoacationInterface;
import com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Requests.SendTripMessageRequest;
import com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Requests.TripStudentsLogsRequest;
import com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Responses.Acknowledgement;
import com.norvara.eshool_driver.DriverVersionOnePackage.UpdateLocationRequest;
import com.norvara.eshool_driver.DriverVersionOnePackage.UserProfileDto;

import java.io.IOException;

import org.json.JSONObject;

public class CustomMapper
{
    public CustomMapper() {
    }

    /**
     * Returns null if Jackson cannot serialize the request or the text fails to parse as a JSON
     * object, since both are caught by the Exception handler; callers must check before sending.
     */
    public JSONObject getUserLoginRequest(LoginRequest request)
    {
        JSONObject json = null;
        ObjectMapper mapper = new ObjectMapper();
        try
        {
            String jsonInString = mapper.writeValueAsString(request);
            json = new JSONObject(jsonInString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A successful read returns straight from the try; the LoginResponse built beforehand is only
     * the fallback after an IOException. A null jsonObject throws a NullPointerException from
     * toString, which this IOException handler does not catch, so it reaches the caller.
     */
    public static LoginResponse getLoginResponse(JSONObject jsonObject)
    {
        ObjectMapper mapper;
        LoginResponse response;
        mapper = new ObjectMapper();
        response = new LoginResponse();
        try
        {
            return mapper.readValue(jsonObject.toString(), LoginResponse.class);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return response;
    }

    public JSONObject getTripsRequest(TripsRequest request)
    {
        JSONObject json = null;
        ObjectMapper mapper = new ObjectMapper();
        try
        {
            String jsonInString = mapper.writeValueAsString(request);
            json = new JSONObject(jsonInString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Same shape as getLoginResponse: the pre-built DriverTripsInterface is returned only when
     * Jackson fails with an IOException, so callers receive a non-null object either way for
     * non-null input.
     */
    public static DriverTripsInterface getDriverResponse(JSONObject jsonObject)
    {
        ObjectMapper mapper;
        DriverTripsInterface dti;
        mapper = new ObjectMapper();
        dti = new DriverTripsInterface();
        try
        {
            return mapper.readValue(jsonObject.toString(), DriverTripsInterface.class);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return dti;
    }

    public JSONObject getUserProfileRequest(ConstantApplicationInformation constantAppInfo)
    {
        JSONObject jsObj = null;
        ObjectMapper mapper = new ObjectMapper();
        try
        {
            String jsonInString = mapper.writeValueAsString(constantAppInfo);
            jsObj = new JSONObject(jsonInString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return jsObj;
    }

    /**
     * Catches Exception rather than IOException, so a null object is also absorbed here and yields
     * the default UserProfileDto.
     */
    public UserProfileDto getUserProfileResponseObject(JSONObject object)
    {
        ObjectMapper mapper = new ObjectMapper();
        UserProfileDto userProfileDto = new UserProfileDto();
        try
        {
            userProfileDto = mapper.readValue(object.toString(), UserProfileDto.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return userProfileDto;
    }

    /**
     * On an IOException the returned StatusLogInObject is the one from its no-argument
     * constructor, with whatever defaults that class sets.
     */
    public static StatusLogInObject getLoginStatus(JSONObject object)
    {
        ObjectMapper mapper = new ObjectMapper();
        StatusLogInObject statusObj = new StatusLogInObject();
        try
        {
            statusObj = mapper.readValue(object.toString(), StatusLogInObject.class);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return statusObj;
    }

    /**
     * Static, unlike most of the other request builders, so it needs no CustomMapper instance;
     * returns null on any failure.
     */
    public static JSONObject getUpdateLocationRequest(UpdateLocationRequest request)
    {
        JSONObject json = null;
        ObjectMapper mapper = new ObjectMapper();
        try
        {
            String jsonInString = mapper.writeValueAsString(request);
            json = new JSONObject(jsonInString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Falls back to a new UpdateLoacationInterface after an IOException; a null argument is not
     * caught and propagates as a NullPointerException.
     */
    public static UpdateLoacationInterface getUpdateLocationResponse(JSONObject object)
    {
        ObjectMapper mapper = new ObjectMapper();
        UpdateLoacationInterface uli = new UpdateLoacationInterface();
        try
        {
            uli = mapper.readValue(object.toString(), UpdateLoacationInterface.class);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return uli;
    }

    /**
     * Reads the reply into JwtResponse; the default instance is returned if Jackson throws an
     * IOException while reading.
     */
    public static JwtResponse getJwtResponse(JSONObject object)
    {
        ObjectMapper mapper = new ObjectMapper();
        JwtResponse jwtResponse = new JwtResponse();
        try
        {
            jwtResponse = mapper.readValue(object.toString(), JwtResponse.class);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return jwtResponse;
    }

    /**
     * The empty Acknowledgement fallback means callers get a non-null result on mapping failure;
     * only a null input escapes as an exception.
     */
    public static Acknowledgement mapAcknowledgement(JSONObject object)
    {
        ObjectMapper mapper = new ObjectMapper();
        Acknowledgement acknowledgement = new Acknowledgement();
        try
        {
            acknowledgement = mapper.readValue(object.toString(), Acknowledgement.class);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return acknowledgement;
    }

    /**
     * Like the other request builders, yields null when serialization or parsing fails.
     */
    public JSONObject mapTripStudentsLogsRequest(TripStudentsLogsRequest request)
    {
        JSONObject json = null;
        ObjectMapper mapper = new ObjectMapper();
        try
        {
            String jsonInString = mapper.writeValueAsString(request);
            json = new JSONObject(jsonInString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject mapSendTripMessageRequest(SendTripMessageRequest request)
    {
        JSONObject json = null;
        ObjectMapper mapper = new ObjectMapper();
        try
        {
            String jsonInString = mapper.writeValueAsString(request);
            json = new JSONObject(jsonInString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Catches every Exception, so both a null argument and a mapping error give back a default
     * GetRestrictedSystemLanguagesResponse.
     */
    public GetRestrictedSystemLanguagesResponse mapGetRestrictedSystemLanguagesResponse(JSONObject object)
    {
        ObjectMapper mapper = new ObjectMapper();
        GetRestrictedSystemLanguagesResponse response = new GetRestrictedSystemLanguagesResponse();
        try
        {
            response = mapper.readValue(object.toString(), GetRestrictedSystemLanguagesResponse.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }
}
