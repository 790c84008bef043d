package com.norvara.eshool_driver.DriverVersionOnePackage.Services;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.norvara.eshool_driver.DriverVersionOnePackage.Main;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS;

import org.json.JSONObject;

/**
 * AQuery wrapper that allows one request at a time per instance and sends every response to Main,
 * tagged with this instance's service type.
 */
public class CustomWebServices extends AQuery {

    private CONSTANTS.SERVICE_TYPE service_type;
    private Main context;
    private boolean serviceRuns;
    private boolean canceled;
    private CustomCallBack callBack;

    public CustomWebServices(Main context, CONSTANTS.SERVICE_TYPE service_type) {
        super(context);
        this.context = context;
        this.service_type = service_type;
        this.serviceRuns = false;
    }

    /**
     * POST web services
     *
     * @param url    - web service url
     * @param params - post parameters
     * @param token  - authentication token
     */
    public void post(String url, JSONObject params, String token) {
        // A call made while a request is in flight is silently ignored, not queued.
        if (serviceRuns) return;
        canceled = false;
        callBack = new CustomCallBack();
        // The token is sent as a Bearer Authorization header.
        callBack.header("Authorization", "Bearer " + token);
        serviceRuns = true;
        post(url, params, JSONObject.class, callBack);
    }

    /**
     * GET web service
     *
     * @param baseUrl - base web service url
     * @param method  - last part of urls (i.e. getExample)
     * @param token   - authentication token
     */
    public void get(String baseUrl, String method, String token) {
        if (serviceRuns) return;
        canceled = false;
        callBack = new CustomCallBack();
        callBack.header("Authorization", "Bearer " + token);
        serviceRuns = true;
        ajax(baseUrl + method, JSONObject.class, callBack);
    }

    /**
     * Marks the request as cancelled so its late callback is swallowed instead of reaching Main.
     */
    @Override
    public AQuery ajaxCancel() {
        canceled = true;
        serviceRuns = false;
        return super.ajaxCancel();
    }

    /**
     * stopping any running service
     */
    public void setBothStop() {
        canceled = true;
        serviceRuns = false;
        ajaxCancel();
    }

    public boolean isCanceled() {
        return canceled;
    }

    private class CustomCallBack extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            super.callback(url, object, status);
            // A cancelled request answering after a newer one started is dropped.
            if (this != callBack) return;
            // Cleared before the cancel check, so a new request may start after any completion,
            // cancelled or not.
            serviceRuns = false;
            if (canceled) {
                // Only one response is swallowed per cancel.
                canceled = false;
                return;
            }
            //pass the response to the application
            context.onCustomServiceResponse(status, object, service_type);
        }
    }
}
