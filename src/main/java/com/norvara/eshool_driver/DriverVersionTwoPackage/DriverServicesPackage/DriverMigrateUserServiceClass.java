/*
 * Posts a user migration request and passes the reply, together with the original request
 * parameters, to the services handler. It follows the same single-request rule as the other
 * service classes: a post while one is running does nothing, and a canceled request's reply is
 * discarded.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverServicesPackage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;

import org.json.JSONObject;

public class DriverMigrateUserServiceClass extends AQuery {

    private DriverMainContext driverMainContext;
    private boolean serviceRuns;
    private boolean canceled;
    /**
     * Parameters of the most recent post, kept so the handler can see what was sent alongside the
     * reply.
     */
    private JSONObject request;

    public DriverMigrateUserServiceClass(DriverMainContext driverMainContext){
        super(driverMainContext);
        this.driverMainContext = driverMainContext;
        serviceRuns = false;
    }

    public void post(String url,JSONObject params) {
        if(serviceRuns)
            return;
        canceled = false;
        this.request = params;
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
            serviceRuns = false;
            // The flag is cleared here so it affects only the reply of the canceled request.
            if(canceled) {
                canceled = false;
                return;
            }

            driverMainContext.getDriverServicesHandler().onMigrateUserServiceResponse(status,jsonObject,request);
        }
    }
}
