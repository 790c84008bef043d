/*
 * Handles a fired alarm broadcast by telling the Main application object to stop the trip,
 * ignoring the intent.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmManagerBroadcast extends BroadcastReceiver {
    private Context context;

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Throws ClassCastException if the application object is not a Main.
        Main mainObj = (Main) context.getApplicationContext();
        mainObj.stopTripByAlarmManager();
    }
}
