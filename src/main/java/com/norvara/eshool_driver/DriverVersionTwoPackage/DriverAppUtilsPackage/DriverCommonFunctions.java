/*
 * Shared UI helpers that map AQuery error codes to localized messages, keep one process-wide
 * loading dialog, and reformat 24-hour times for display. showLoader and hideLoader share the
 * static loaderDialog, so a loader shown from one screen is the same dialog that another screen's
 * hideLoader dismisses. After hideLoader, the next showLoader builds a new dialog on the Context
 * it is given.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppUtilsPackage;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.androidquery.callback.AjaxStatus;
import com.norvara.eshool_driver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final public class DriverCommonFunctions {

    /**
     * Held statically across calls, so it keeps the Context it was built with until hideLoader
     * clears it.
     */
    private static Dialog loaderDialog = null;

    /**
     * AUTH_ERROR, TRANSFORM_ERROR and HTTP 400 share the transform message, and any other code,
     * such as 500, falls to the server message.
     */
    public static String generateErrorByCode(Context ctx, int errorCode) {
        switch (errorCode) {
            case AjaxStatus.AUTH_ERROR:
            case AjaxStatus.TRANSFORM_ERROR:
                return ctx.getString(R.string.transform_error);
            case AjaxStatus.NETWORK_ERROR:
                return ctx.getString(R.string.network_error);
            case 400:
                return ctx.getString(R.string.transform_error);
            default:
                return ctx.getString(R.string.server_error);
        }
    }

    public static void showLoader(Context ctx) {
        // A new dialog is built whenever none is on screen, so a hidden one is dropped; while one
        // is showing, the call just re-shows it.
        if (loaderDialog == null || !loaderDialog.isShowing()) {

            loaderDialog = new Dialog(ctx);
            loaderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loaderDialog.setContentView(R.layout._driver_general_loader_layout);
            loaderDialog.getWindow().getDecorView().setBackgroundResource(R.drawable.loader_container_background);
            loaderDialog.getWindow().setDimAmount(0.0f);
            loaderDialog.setCanceledOnTouchOutside(false);

            loaderDialog.setCancelable(false);

        }

        loaderDialog.show();

    }

    public static void hideLoader(Context ctx) {
        if (loaderDialog != null && loaderDialog.isShowing()) {

            loaderDialog.dismiss();

            if (loaderDialog != null) {
                loaderDialog = null;
            }

        }
    }

    /**
     * Parses with HH:mm and prints with h:mm a, so "14:05" becomes "2:05 PM" (the marker text
     * follows the default locale); input that fails to parse yields an empty string.
     */
    public static String timeFormatterFromString(String inputTime) {

        String outTimeString = "";

        SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat outFormat = new SimpleDateFormat("h:mm a");

        try {
            Date date = inFormat.parse(inputTime);
            outTimeString = outFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return outTimeString;

    }

}
