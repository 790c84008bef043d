/*
 * Posts login parameters as JSON and delivers the reply to the services handler's login response
 * method. Only one login request runs at a time. Canceling clears the running flag at once and
 * sets a flag that makes the pending callback return silently instead of reporting.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverServicesPackage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;

import org.json.JSONObject;

public class DriverLoginServiceClass extends AQuery {

    private DriverMainContext driverMainContext;
    private boolean serviceRuns;
    private boolean canceled;

    public DriverLoginServiceClass(DriverMainContext driverMainContext){
        super(driverMainContext);
        this.driverMainContext = driverMainContext;
        serviceRuns = false;
    }

    public void post(String url,JSONObject params) {
        if(serviceRuns)
            return;
        // Reset so a leftover cancel from an earlier request cannot swallow this request's reply.
        canceled = false;
        CustomCallBack cb = new CustomCallBack();
        serviceRuns = true;
        this.post(url, params, JSONObject.class, cb);
    }

    @Override
    public AQuery ajaxCancel() {
        // Set before cancelling so the callback, if it is invoked, sees the flag and skips the
        // handler.
        canceled = true;
        serviceRuns = false;
        return super.ajaxCancel();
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

            driverMainContext.getDriverServicesHandler().onLoginServiceResponse(status,jsonObject);
        }
    }
}
