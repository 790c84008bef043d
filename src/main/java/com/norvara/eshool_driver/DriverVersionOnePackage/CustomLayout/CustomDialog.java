/*
 * A non-cancelable dialog that shows a message with an OK button and an optional Cancel button,
 * and reports each press back to a CustomDialogInterface. It passes itself to the callback, so the
 * handler can read getTag() and id to tell which dialog and session were answered. A press does
 * not close the dialog.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS;
import com.norvara.eshool_driver.R;

public class CustomDialog extends Dialog implements View.OnClickListener {
    public CustomDialogInterface activity;
    public Button yesButton, noButton;
    private String message;
    private String title;

    private boolean hasTitle;
    private boolean showCancelBtn;
    private boolean showAlertIcon;
    private CONSTANTS.DIALOG_TYPE tag;
    public int id;

    public CustomDialog(CustomDialogInterface a, ContentValues dialogInfo, CONSTANTS.DIALOG_TYPE dialogType,
                        boolean showCancelBtn, boolean showAlertIcon, int studentSessionId) {
        // The callback object is cast to Context, so it must be one, such as an Activity, or this
        // throws ClassCastException.
        super((Context) a);
        this.showCancelBtn = showCancelBtn;
        this.showAlertIcon = showAlertIcon;
        this.activity = a;
        // dialogHasTitle must be present, because a missing key gives null and unboxing it throws
        // NullPointerException.
        this.hasTitle = dialogInfo.getAsBoolean("dialogHasTitle");
        if (hasTitle) {
            this.title = dialogInfo.getAsString("dialogTitle");
        }

        this.message = dialogInfo.getAsString("dialogMessage");
        this.tag = dialogType;
        this.id = studentSessionId;
        // With cancelable false, back presses and outside touches don't close the dialog, so the
        // buttons are the only way out.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().getDecorView().setBackgroundResource(R.drawable.popup_background);

        setContentView(R.layout.custom_dialog);

        ((TextView) findViewById(R.id.dialog_message)).setText(message);


        yesButton = findViewById(R.id.yes_button);
        noButton = findViewById(R.id.no_button);
        yesButton.setText(R.string.ok);
        noButton.setText(R.string.cancel);

        if (showCancelBtn) {
            noButton.setVisibility(View.VISIBLE);
        } else {
            noButton.setVisibility(View.GONE);
        }

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes_button:
                activity.yesDialogPressed(this);
                break;

            case R.id.no_button:
                activity.noDialogPressed(this);
                break;

            default:
                break;
        }
    }

    public CONSTANTS.DIALOG_TYPE getTag() {
        return tag;
    }
}
