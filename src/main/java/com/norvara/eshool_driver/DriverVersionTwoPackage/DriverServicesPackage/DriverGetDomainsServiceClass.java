/*
 * Posts a JSON request for the application domains and hands the reply to the services handler
 * from the main context. A running flag allows one request at a time. A cancel flag makes the
 * callback of a canceled request return without notifying the handler.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverServicesPackage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;

import org.json.JSONObject;

public class DriverGetDomainsServiceClass extends AQuery {

    private DriverMainContext driverMainContext;
    private boolean serviceRuns;
    private boolean canceled;

    public DriverGetDomainsServiceClass(DriverMainContext driverMainContext){
        super(driverMainContext);
        this.driverMainContext = driverMainContext;
        serviceRuns = false;
    }

    public void post(String url,JSONObject params) {
        // A call made while a request is pending is dropped without any callback.
        if(serviceRuns)
            return;
        canceled = false;
        CustomCallBack cb = new CustomCallBack();
        serviceRuns = true;
        this.post(url, params, JSONObject.class, cb);
    }

    @Override
    public AQuery ajaxCancel() {
        canceled = true;
        serviceRuns = false;
        return super.ajaxCancel();
    }

    private class CustomCallBack extends AjaxCallback<JSONObject> {

        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            super.callback(url, jsonObject, status);
            // Cleared before the cancel check so a new post can start even after a canceled reply.
            serviceRuns = false;
            if(canceled) {
                canceled = false;
                return;
            }

            driverMainContext.getDriverServicesHandler().onGetApplicationDomainsServiceResponse(status,jsonObject);
        }
    }
}
