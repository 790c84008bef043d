/*
 * Runs the driver sign-in screen, which settles runtime permissions first and only then decides
 * what to show. onCreate registers the activity with the application object Main and starts a
 * permission round in addPermissionsNeeded. When nothing is left to ask and the phone checks pass,
 * allPermissionsGranted does one of two things: if Main already holds a driver it opens
 * TripsActivity at once, and otherwise it builds the login form. Credentials typed in or read from
 * a scanned QR code go to main.userLogin while a loader layout is shown. onLoginSucceed then moves
 * on to the trips screen, and onLoginFailure rebuilds the form with a message. Both buttons of the
 * location-access dialog end in killAllApplicationProcessAndClose.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.LoginRequest;
import com.norvara.eshool_driver.DriverVersionOnePackage.QRCodeReaderPackage.QRCodeScanActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.Student.StudentsActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.Trip.TripsActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.PermissionsActivity;
import com.norvara.eshool_driver.R;

import java.util.ArrayList;
import java.util.List;

public final class LoginActivity extends PermissionsActivity implements TextWatcher, EditText.OnEditorActionListener, View.OnClickListener{
    /**
     * Holds the last user name submitted, from the form or from a QR code. onLoginFailure writes
     * it back into the rebuilt form, so a failed attempt keeps the name but not the password.
     */
    private String tempUserName = "";
    private TextView errorMessage;
    private LinearLayout errorMessageLayout;
    private EditText userName;
    private EditText password;
    /**
     * The application object, cast in onCreate, which supplies the current driver and the locale
     * and performs the login call.
     */
    Main main;
    private String locale;
    /**
     * This request code goes with the whole batch of permissions, not only the write permission.
     */
    private final int REQUEST_ASK_WRITE_PERMISSIONS = 3;

    /**
     * The single location-access dialog, or null when none has been built or it was dismissed
     * through dismissLocationAccessDialog.
     */
    Dialog connectLocationAccessDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast succeeds only when the application class is Main; any other class throws
        // ClassCastException here.
        main = (Main) getApplicationContext();
        main.setCurrentActivity(this);
        // Registering lets Main reach this screen. The reference is cleared in onDestroy and
        // before the dialog's close button ends the app.
        main.setLoginActivity(this);
        locale = main.getLocale();
        // No layout is set here. The screen gets content only after the permission round, from
        // setLoginView or from loadTrips.
        addPermissionsNeeded();
    }

    @Override
    protected void allPermissionsGranted(){
        // From Android 11 background location is asked for alone, once foreground location is
        // granted. A driver already held by Main skips the form. The trips screen then gets
        // onLoginLoad false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
            addPermissionsNeeded();
        else if (main.currentDriver != null)
            loadTrips(false);
        else {
            setLoginView();
            // Another screen can start this one with a "loginError" extra. onLoginFailure then
            // shows that message, or hides the error area when the message is empty or the literal
            // key.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String loginErrorMessage = extras.getString("loginError");
                onLoginFailure(loginErrorMessage);
            }
            // checkMobileData runs only when checkAirPlaneMode returns true.
            if (checkAirPlaneMode())
                checkMobileData();
        }
    }

    /**
     * Collects every permission still denied and requests them in one batch. When nothing is
     * missing it goes on to checkInitPhoneConfig.
     */
    private void addPermissionsNeeded() {
        int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int background = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        int network = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int post_notifications = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);

        List<String> listPermissionsNeeded = new ArrayList<>();

        // WRITE_EXTERNAL_STORAGE is requested only below Android 11. Background location is
        // requested only from Android 10, and from Android 11 only once fine location is granted,
        // since the system ignores a request that asks for both. POST_NOTIFICATIONS is requested
        // only from Android 13.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            if (write != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (fine != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (background != PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || fine == PackageManager.PERMISSION_GRANTED))
                listPermissionsNeeded.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        if (network != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        if (coarse != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (post_notifications != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        // Example: on Android 12 with only fine location missing, the list is just FINE, because
        // background location is held back until fine is granted. Afterwards allPermissionsGranted
        // sees background missing and calls back here, and the list becomes just BACKGROUND.
        if (listPermissionsNeeded.size() > 0) {
            String [] permissionsNeeded = new String[listPermissionsNeeded.size()];
            for (int i=0; i<listPermissionsNeeded.size(); i++)
                permissionsNeeded[i] = listPermissionsNeeded.get(i);
            ActivityCompat.requestPermissions(this, permissionsNeeded, REQUEST_ASK_WRITE_PERMISSIONS);
            // The same list is handed to the base class after the request has been sent.
            addMultipleApplicationPermissions(listPermissionsNeeded);
        } else
            checkInitPhoneConfig();
    }

    private void checkInitPhoneConfig() {
        // When checkGSMPhoneType returns false nothing more runs, and the screen keeps no layout.
        if (checkGSMPhoneType()){
            if (!isPermissionsEnabled()){
                showLocationAccessDialog();
            } else {
                allPermissionsGranted();
            }
        }
    }

    public void showLocationAccessDialog() {
        // Builds a new dialog only when none is showing, so repeated calls never stack a second
        // dialog. A dismissed dialog that is not null is replaced.
        if(connectLocationAccessDialog == null || !connectLocationAccessDialog.isShowing()) {
            connectLocationAccessDialog = new Dialog(this);
            connectLocationAccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            connectLocationAccessDialog.setContentView(R.layout.access_location_dialog_layout);
            Window window = connectLocationAccessDialog.getWindow();
            window.getDecorView().setBackgroundResource(R.drawable.rounded_edges_popup_background);
            // getDimension returns pixels as a float, and the cast drops the fractional part.
            int width = (int)getApplicationContext().getResources().getDimension(R.dimen.popup_dimen_value);
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setLayout(width, height);
            window.setGravity(Gravity.CENTER);

            connectLocationAccessDialog.findViewById(R.id.con_close_dialog_button).setOnClickListener(this);
            connectLocationAccessDialog.findViewById(R.id.con_open_settings_button).setOnClickListener(this);

            // The dialog cannot be cancelled by touch or by the back key, so the user must press
            // one of its two buttons.
            connectLocationAccessDialog.setCanceledOnTouchOutside(false);
            connectLocationAccessDialog.setCancelable(false);
            connectLocationAccessDialog.show();
        }
    }
    public void dismissLocationAccessDialog() {
        // Nulling the field after dismissing makes showLocationAccessDialog build a fresh dialog
        // next time; a second call here does nothing.
        if(connectLocationAccessDialog != null) {
            connectLocationAccessDialog.dismiss();
            connectLocationAccessDialog = null;
        }
    }

    private void closeKeyboard() {
        View view = this.getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }

    /**
     * The View argument is not read, which lets onEditorAction pass null.
     */
    public void loginWithUserInputs(View view) {
        String uName = userName.getText().toString();
        tempUserName = uName;
        String psw = password.getText().toString();
        // Example: user name "driver1" with an empty password shows the required-fields message
        // and makes no login call.
        if (!uName.equals("") && !psw.equals("")) {
            closeKeyboard();
            // The loader layout replaces the form. userName and password still refer to the old
            // views until setLoginView runs again.
            setContentView(R.layout.activity_login_loader);
            main.userLogin(uName, psw);
        } else
            onLoginFailure(getString(R.string.complete_required_fields));
    }

    public void loginWithQRCode(View view) {
        // The scanner's answer comes back through onActivityResult under SCAN_QR_CODE_REQUEST.
        startActivityForResult(new Intent(this, QRCodeScanActivity.class), CONSTANTS.SCAN_QR_CODE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONSTANTS.SCAN_QR_CODE_REQUEST) {
            // The raw value must contain the text "userName" before it is parsed. A cancelled scan
            // or a value without that text is ignored with no message.
            if (resultCode == RESULT_OK && data != null && data.getStringExtra("RawValue").contains("userName")) {
                LoginRequest loginQrCodeRequest = mapLoginQRRequest(data.getStringExtra("RawValue"));
                // A payload that fails to parse or lacks either field shows the invalid login text.
                if (loginQrCodeRequest != null && loginQrCodeRequest.userName != null && loginQrCodeRequest.password != null) {
                    String uName = loginQrCodeRequest.userName;
                    tempUserName = uName;
                    String psw = loginQrCodeRequest.password;
                    // The same empty-field rule as the typed login applies to values taken from
                    // the QR code.
                    if (!uName.equals("") && !psw.equals("")) {
                        closeKeyboard();
                        setContentView(R.layout.activity_login_loader);
                        main.userLogin(uName, psw);
                    } else
                        onLoginFailure(getString(R.string.complete_required_fields));
                } else
                    onLoginFailure(getString(R.string.invalid_user_name));
            }
        }
    }

    /**
     * Parses the scanned text as JSON with Jackson. If parsing throws, it returns the freshly
     * constructed LoginRequest, not null, so the caller sees that object's default fields.
     */
    public LoginRequest mapLoginQRRequest(String loginQRRequest){
        ObjectMapper mapper = new ObjectMapper();
        LoginRequest loginQRRequestMapped =  new LoginRequest();
        try {
            loginQRRequestMapped = mapper.readValue(loginQRRequest,LoginRequest.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return loginQRRequestMapped;
    }

    private void setLoginView() {
        // Each call inflates new views and rebinds every field, so listeners attached to the
        // earlier views are lost with them.
        setContentView(R.layout.activity_login);
        userName = findViewById(R.id.login_user_name);
        password = findViewById(R.id.login_user_password);
        password.setOnEditorActionListener(this);
        errorMessageLayout = findViewById(R.id.login_error_message_layout);
        errorMessage = findViewById(R.id.login_error_message);
        TextView privacyPolicy = findViewById(R.id.privacy_policy_text_view);
        SpannableString content = new SpannableString(getString(R.string.privacy_policy_string));
        // Underlines the whole text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        privacyPolicy.setText(content);
        privacyPolicy.setOnClickListener(this);
    }

    public void onLoginFailure(String message) {
        setLoginView();
        errorMessage.setText(message);
        // Example: the message "loginError" is still set as text, but the layout stays invisible.
        if (message == null || message.isEmpty() || message.equals("loginError"))
            errorMessageLayout.setVisibility(View.INVISIBLE);
        else
            errorMessageLayout.setVisibility(View.VISIBLE);
        userName.setText(tempUserName);
        // The listeners are attached only here, so the first edit after a failure hides the error.
        userName.addTextChangedListener(this);
        password.addTextChangedListener(this);
    }

    public void onLoginSucceed() {
        loadTrips(true);
    }

    private void loadTrips(boolean onLoginLoad) {
        Intent i = new Intent(this, TripsActivity.class);
        Bundle bundle = new Bundle();
        // The flag is true after a fresh login and false when Main already held a driver.
        bundle.putBoolean("onLoginLoad", onLoginLoad);
        i.putExtras(bundle);
        startActivity(i);
        overridePendingTransition(R.transition.right_slide_in, R.transition.right_slide_out);
        // Finishing removes the login screen from the back stack, so Back from the trips screen
        // does not return here.
        finish();
 }

    private void loadStudents() {
        Intent i = new Intent(this, StudentsActivity.class);
        startActivity(i);
        overridePendingTransition(R.transition.right_slide_in, R.transition.right_slide_out);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes, so its window does not outlive the
        // activity.
        dismissLocationAccessDialog();
        main.setLoginActivity(null);
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_DONE)
            loginWithUserInputs(null);
        // Returning false leaves the editor's default action handling in place after the login
        // starts.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The first change hides the error and detaches both listeners. Later keystrokes skip this
        // until onLoginFailure attaches the listeners again.
        errorMessageLayout.setVisibility(View.INVISIBLE);
        userName.removeTextChangedListener(this);
        password.removeTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.privacy_policy_text_view:
                Uri uriUrl = Uri.parse("https://www.driver-app.example/help/privacy.html");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
                break;
            case R.id.con_close_dialog_button:
                // Main's reference is cleared before the close call, as it is in onDestroy.
                main.setLoginActivity(null);
                killAllApplicationProcessAndClose();
                break;
            case R.id.con_open_settings_button:
                // The app is closed right after the settings screen opens, so changed permissions
                // take effect on the next launch.
                openPermissionSettings();
                killAllApplicationProcessAndClose();
                break;
            default:
                break;
        }
    }
}
