/*
 * Sends either a POST with JSON parameters or a GET, adding a bearer token header, and reports the
 * reply to the handler tagged with the service type given at construction. The token and the last
 * posted parameters are kept in fields so the handler receives them with the response. As in the
 * other service classes, one request runs at a time and a canceled request's reply is dropped.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverServicesPackage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverServicesPackage.ServicesEnumsPackage.ServiceType;

import org.json.JSONObject;

public class DriverServiceClass extends AQuery {

    private DriverMainContext driverMainContext;
    private ServiceType serviceType;
    private boolean serviceRuns;

    private String authToken;
    private JSONObject request;
    private boolean canceled;

    public DriverServiceClass(DriverMainContext driverMainContext,ServiceType serviceType){
        super(driverMainContext);
        this.driverMainContext = driverMainContext;
        this.serviceType = serviceType;
        serviceRuns = false;
    }

    public void post(String url,JSONObject params,String authToken) {
        if(serviceRuns)
            return;
        canceled = false;
        CustomCallBack cb = new CustomCallBack();
        // For a token abc the header value becomes "Bearer abc".
        cb.header("Authorization", "Bearer " + authToken);
        serviceRuns = true;
        this.authToken = authToken;
        this.request = params;
        this.post(url, params, JSONObject.class, cb);
    }

    public void get(String url,String entity,String authToken){
        if(serviceRuns)
            return;
        canceled = false;
        CustomCallBack cb = new CustomCallBack();
        cb.header("Authorization", "Bearer " + authToken);
        serviceRuns = true;
        this.authToken = authToken;
        // The entity is appended directly, so a url of base/ and an entity of trips request
        // base/trips; no separator is added.
        ajax(url+entity,JSONObject.class,cb);
    }

    @Override
    public AQuery ajaxCancel() {
        canceled = true;
        serviceRuns = false;
        return super.ajaxCancel();
    }

    public void setBothStop(){
        canceled = true;
        serviceRuns = false;
        ajaxCancel();
    }

    /**
     * Reads true between a cancel and the arrival of that request's callback, which resets it to
     * false.
     */
    public boolean isCanceled() {
        return canceled;
    }

    private class CustomCallBack extends AjaxCallback<JSONObject> {

        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            super.callback(url, jsonObject, status);
            serviceRuns = false;
            if(canceled) {
                canceled = false;
                return;
            }

            driverMainContext.getDriverServicesHandler().onDriverServicesResponse(status,jsonObject,serviceType,authToken,request);
        }
    }
}
