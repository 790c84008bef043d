/*
 * Base activity that subclasses use to check device prerequisites and runtime permissions before
 * continuing. Each failed check shows a CustomDialog whose DIALOG_TYPE later steers
 * yesDialogPressed and noDialogPressed either to a settings screen or to ending the process.
 * Settings screens opened for a result are re-checked in onActivityResult, which shows a
 * force-close dialog if the condition still fails. For permissions, a subclass first records them
 * with the add methods and then calls checkAllPermissionsGranted. The grant path ends in the
 * allPermissionsGranted hook, either at once or after onRequestPermissionsResult.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout.CustomDialog;
import com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout.CustomDialogInterface;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS.DIALOG_TYPE;
import com.norvara.eshool_driver.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends AppCompatActivity implements CustomDialogInterface {

    /**
     * Parallel to tempPermissionsNeeded: index i of both lists is the same permission and its
     * status as checked when it was added; the statuses are never refreshed.
     */
    private List<Integer> permissionStatus = new ArrayList<>();
    private List<String> tempPermissionsNeeded = new ArrayList<>();
    /**
     * Denied permissions collected by isPermissionsEnabled and sent in the request; nothing clears
     * this list.
     */
    private List<String> listPermissionsNeeded = new ArrayList<>();

    protected boolean checkGSMPhoneType() {
        TelephonyManager telMgr = (TelephonyManager) this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Any other phone type fails, including PHONE_TYPE_NONE on devices without a phone radio,
        // and both buttons of the GSM dialog end the process.
        if (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM) {
            createAlertDialog(getString(R.string.no_gsm_card), DIALOG_TYPE.GSM, false, false, -1);
            return false;
        }
        return true;
    }

    /**
     * checkAirPlaneMode: check if airplane mode is on and ask the user to open its settings
     */
    protected boolean checkAirPlaneMode() {
        if (isAirPlaneMode()) {
            // Back-pressable dialog whose yes button opens the airplane mode settings for a
            // result.
            createAlertDialog(getString(R.string.airplane_mode), DIALOG_TYPE.airPlaneMode, true, false, -1);
            return false;
        }
        return true;
    }

    private boolean isAirPlaneMode() {
        // Reads the global setting, taking 0 (off) when it is missing.
        return Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    private void openAirPlaneModeSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_AIRPLANE_MODE_SETTINGS);

        startActivityForResult(intent, CONSTANTS.REQUEST_AIRPLANE_MODE_REQUEST);
    }

    protected void onAirPlaneModeSettingResult(boolean checkResult) {
        // Called after returning from the airplane mode settings; if the mode is still on, only a
        // force-close dialog remains.
        if (checkResult) {
            createAlertDialog(getString(R.string.airplane_mode_is_enabled), DIALOG_TYPE.forceClose, false, false, -1);
        }
    }


    protected boolean checkMobileData() {
        if (!isMobileDataEnabled()) {
            createAlertDialog(getString(R.string.mobile_data), DIALOG_TYPE.mobileData, true, false, -1);
            return false;
        }
        return true;
    }

    private boolean isMobileDataEnabled() {
        // If the reflective call fails, the result comes from the public TelephonyManager call,
        // which exists from Android 8.
        boolean mobileDataEnabled = false; // Assume disabled
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        try {
            // getDeclaredMethod searches only the runtime class of this ConnectivityManager, not
            // its superclasses, and setAccessible lets a non-public method be invoked.
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(cm);
        } catch (Exception e) {
            // Some problem accessible private API
            e.printStackTrace();
            // Below Android 8 a failed reflective call leaves the result false, so checkMobileData
            // shows its dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mobileDataEnabled = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).isDataEnabled();
        }
        return mobileDataEnabled;
    }

    private void openMobileSetting() {
        Intent intent = new Intent();
        // Targets the data usage screen of the com.android.settings package by explicit component.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));

        startActivityForResult(intent, CONSTANTS.REQUEST_MOBILE_DATA_REQUEST);
    }

    protected void onMobileDataSettingResult(boolean checkResult) {
        // If mobile data is still off after the settings screen, a force-close dialog follows.
        if (!checkResult) {
            createAlertDialog(getString(R.string.mobile_data_is_disabled), DIALOG_TYPE.forceClose, false, false, -1);
        }
    }

    public void killAllApplicationProcessAndClose() {
        // finishAffinity closes this activity and the ones below it in the task; System.exit then
        // ends the process.
        finishAffinity();
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not used; the setting itself is re-read to see whether the user
        // changed it.
        switch (requestCode) {
            case CONSTANTS.REQUEST_MOBILE_DATA_REQUEST:
                boolean checkMobileResult = isMobileDataEnabled();
                onMobileDataSettingResult(checkMobileResult);
                break;
            case CONSTANTS.REQUEST_AIRPLANE_MODE_REQUEST:
                boolean checkAirPlaneModeResult = isAirPlaneMode();
                onAirPlaneModeSettingResult(checkAirPlaneModeResult);
                break;
        }

    }

    // START CHECK APPLICATION PERMISSIONS
    // add permission to permission list

    public PermissionsActivity() {
        this.tempPermissionsNeeded = new ArrayList<>();
    }

    protected void addApplicationPermission(String permission) {
        // The status is taken now and stored at the same index as the permission; adding the same
        // permission twice records it twice.
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        this.tempPermissionsNeeded.add(permission);
        this.permissionStatus.add(permissionCheck);
    }

    protected void addMultipleApplicationPermissions(List<String> permissions) {
        String currPermissionToAdded;
        int permissionCheck;
        for (int i = 0; i < permissions.size(); i++) {
            currPermissionToAdded = permissions.get(i);
            permissionCheck = ContextCompat.checkSelfPermission(this, currPermissionToAdded);
            // Background location is skipped below Android 10, where it does not exist, so it is
            // neither recorded nor requested there.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && currPermissionToAdded.equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
                continue;
            }
            this.tempPermissionsNeeded.add(currPermissionToAdded);
            this.permissionStatus.add(permissionCheck);
        }
    }

    protected void checkAllPermissionsGranted() {
        // With nothing added the lists are empty, so isPermissionsEnabled returns true and
        // allPermissionsGranted runs at once; otherwise only the denied permissions are requested.
        if (!isPermissionsEnabled()) {
            ActivityCompat.requestPermissions(
                    this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    CONSTANTS.REQUEST_ID_MULTIPLE_PERMISSIONS);
        } else {
            allPermissionsGranted();
        }
    }

    public boolean isPermissionsEnabled() {
        // Example: tempPermissionsNeeded [FINE_LOCATION, CAMERA] with statuses [GRANTED, DENIED]
        // appends CAMERA and returns false. Each call appends the denied entries again, and since
        // listPermissionsNeeded is never cleared, once a call returns false every later call does
        // too.
        for (int i = 0; i < permissionStatus.size(); i++) {
            if (permissionStatus.get(i) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(tempPermissionsNeeded.get(i));
            }
        }

        if (listPermissionsNeeded.isEmpty()) return true;
        else
            return false;
    }

    public void openPermissionSettings() {
        Intent intent = new Intent();
        // Opens this app's details page in system settings; NEW_TASK starts it in its own task,
        // NO_HISTORY drops it once the user leaves, and EXCLUDE_FROM_RECENTS keeps it out of the
        // recents list.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    private void onPermissionsSettingResult() {
        // isPermissionsEnabled reads the statuses stored when the permissions were added, not the
        // current grant state.
        if (!isPermissionsEnabled()) {
            createAlertDialog(getString(R.string.permissions_are_disabled), DIALOG_TYPE.forceClose, false, false, -1);
        }
    }

    /**
     * Stops at the first denied permission. If a rationale can still be shown, the stored statuses
     * are re-evaluated and a force-close dialog follows. Otherwise the user is sent to settings.
     * Empty arrays, as from a cancelled request, count as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            onPermissionsSettingResult();
            return;
        }
        // grantResults is read at the same index as permissions; requestCode is not checked.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (checkRationalePermission(permissions[i])) {
                    onPermissionsSettingResult();
                    return;
                } else {
                    // The yes button of this dialog opens the app settings and then ends the
                    // process.
                    createAlertDialog(getPermissionMessageByType(permissions[i]), DIALOG_TYPE.applicationPermissions, false, false, -1);
                    return;
                }
            }
        }
        allPermissionsGranted();
    }

    /**
     * checkRationalePermission: true when the permission was denied but can still be requested again
     */
    private boolean checkRationalePermission(String permission) {
        return shouldShowRequestPermissionRationale(permission);
    }

    private String getPermissionMessageByType(String permissionType) {
        // Permissions not listed below, such as CAMERA, keep this generic message.
        String message = getString(R.string.enable_permissions);
        switch (permissionType) {
            case Manifest.permission.ACCESS_NETWORK_STATE:
                message = getString(R.string.enable_network_permission);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                message = getString(R.string.enable_location_permission);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                message = getString(R.string.enable_storage_permission);
                break;
        }

        return message;
    }

    // END CHECK APPLICATION PERMISSIONS

    public void createAlertDialog(String message, DIALOG_TYPE dialogType, boolean backPressable, boolean noBtnExist, int tag) {
        // Every caller here passes tag -1; yesDialogPressed and noDialogPressed switch on the
        // DIALOG_TYPE returned by dialog.getTag(). dialogHasTitle is false, even though a fixed
        // title string is also passed.
        ContentValues dialogValues = new ContentValues();
        dialogValues.put("dialogHasTitle", false);
        dialogValues.put("dialogMessage", message);
        dialogValues.put("dialogTitle","Logout message");
        CustomDialog dialog = new CustomDialog(this, dialogValues, dialogType, backPressable, noBtnExist, tag);
        dialog.show();
    }

    @Override
    public void yesDialogPressed(CustomDialog dialog) {
        // forceClose and GSM end the process, airPlaneMode and mobileData open their settings for
        // a result and dismiss the dialog, and applicationPermissions opens the app settings and
        // then exits; any other type takes no action here.
        switch (dialog.getTag()) {
            case forceClose:
            case GSM:
                killAllApplicationProcessAndClose();
                break;
            case airPlaneMode:
                openAirPlaneModeSettings();
                dialog.dismiss();
                break;
            case mobileData:
                openMobileSetting();
                dialog.dismiss();
                break;
            case applicationPermissions:
                openPermissionSettings();
                killAllApplicationProcessAndClose();
                break;
        }
    }

    @Override
    public void noDialogPressed(CustomDialog dialog) {
        // Declining any prerequisite or permission dialog ends the process; only other dialog
        // types are simply dismissed.
        switch (dialog.getTag()) {
            case airPlaneMode:
            case mobileData:
            case GSM:
            case forceClose:
            case applicationPermissions:
                killAllApplicationProcessAndClose();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }

    protected boolean checkGpsEnabled() {
        // isProviderEnabled can throw; the catch turns any exception into false.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            return false;
        }

    }
    /**
     * Empty hook for subclasses, run by checkAllPermissionsGranted when nothing is denied and by
     * onRequestPermissionsResult when every result is granted.
     */
    protected void allPermissionsGranted() {
    }
}
