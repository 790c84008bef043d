/*
 * Sends a login POST with a JSON body and passes the status and JSON reply to
 * Main.onLoginResponse. Each call creates its own callback, and unlike other requests no
 * authorization header is added.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Services;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.norvara.eshool_driver.DriverVersionOnePackage.Main;

import org.json.JSONObject;

public class LoginWebService extends AQuery {

    private Main context;

    public LoginWebService(Main activity) {
        super(activity);
        this.context = activity;
    }


    public void post(String path, JSONObject obj) {
        post(path, obj, JSONObject.class, new LogInCallback());
    }

    private class LogInCallback extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            // The library's default callback handling runs first, then Main receives the response.
            super.callback(url, object, status);
            context.onLoginResponse(status, object);
        }
    }
}
