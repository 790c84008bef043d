/*
 * Runs the login screen: it requests application domains on creation and enables the login button
 * only while both fields hold non-blank text. A tap on the button shows a loader, hides the
 * keyboard and hands trimmed credentials to the services handler. The public result methods
 * onLoginServiceFailed and onLoginServiceSucceeded hide the loader and either show an error block
 * or start the trips screen and close this one. A tap on the underlined privacy text opens a web
 * page in a viewer app.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppUtilsPackage.DriverCommonFunctions;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.R;

/**
 * While shown, the login screen is registered on the application context. It is cleared again on a
 * successful login, before finish(), or when the screen is destroyed.
 */
public class DriverLoginActivity extends AppCompatActivity
        implements View.OnClickListener , TextWatcher {

    private DriverMainContext driverMainContext;
    private TextInputLayout loginUserNameInputLayout;
    private TextInputLayout loginPasswordInputLayout;
    private TextInputEditText loginUserNameInputText;
    private TextInputEditText loginPasswordInputText;
    private Button loginButton;
    private TextView loginErrorTextView;
    private LinearLayout loginErrorContainerView;
    private String locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._driver_login_activity_main_layout);

        // The cast holds only if the manifest names DriverMainContext as the application class;
        // otherwise it throws ClassCastException.
        driverMainContext = (DriverMainContext) getApplicationContext();
        driverMainContext.setDriverLoginActivity( this );

        locale = driverMainContext.getLocale();

        // Fires as soon as the screen is created, before the views are set up, without waiting for
        // any user input.
        driverMainContext.getDriverServicesHandler().callGetApplicationDomainsService();

        initViews();
    }

    private void initViews() {

        // The button starts disabled with the same drawable and tint that
        // changeLoginButtonState(false) applies, because afterTextChanged runs only after an edit.
        loginButton = findViewById( R.id.login_button );
        loginButton.setEnabled( false );

        loginButton.setBackground(
                getResources().getDrawable(R.drawable.login_button_disabled_background_drawable)
        );

        loginButton.setBackgroundTintList(
                ColorStateList.valueOf(
                        getResources().getColor( R.color.login_button_disabled_color )
                )
        );

        loginUserNameInputLayout = findViewById( R.id.login_user_name_layout );
        loginPasswordInputLayout = findViewById( R.id.login_password_layout );
        loginUserNameInputText   = findViewById( R.id.login_username_edit_text );
        loginPasswordInputText   = findViewById( R.id.login_password_edit_text );

        // Both fields share this activity as watcher, so an edit in either one re-checks both.
        loginUserNameInputText.addTextChangedListener( this );
        loginPasswordInputText.addTextChangedListener( this );
        loginButton.setOnClickListener( this );
        initializePrivacyPolicyView();
    }

    /**
     * Prefixes two spaces to the localized label and underlines the whole string, spaces included,
     * then routes taps to onClick.
     */
    private void initializePrivacyPolicyView() {
        TextView privacyPolicyTextView = findViewById(R.id.privacy_policy_text_view);

        SpannableString underScoredText = new SpannableString("  " + getString(R.string.privacy_policy_string));
        underScoredText.setSpan(new UnderlineSpan(), 0, underScoredText.length(), 0);

        privacyPolicyTextView.setText( underScoredText );

        privacyPolicyTextView.setOnClickListener( this );
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; any other id falls through with no action.
        switch ( view.getId() )
        {
            case R.id.login_button:
                onClickLoginButton();
                break;
            case R.id.privacy_policy_text_view:
                loadPrivacyPolicyUrl();
                break;
        }
    }

    /**
     * Opens a fixed web address with an ACTION_VIEW intent; startActivity throws
     * ActivityNotFoundException if no app can handle it.
     */
    private void loadPrivacyPolicyUrl()
    {
        Uri uri = Uri.parse("https://www.school-portal.example/help/driver-privacy.html");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * This callback and onTextChanged are required by TextWatcher and do nothing here; only
     * afterTextChanged acts.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Reads both fields whichever one changed. Example: user name "bob" with a password of
        // three spaces trims to an empty password, so the button stays disabled.
        String userNameCopy = loginUserNameInputText.getText().toString();
        String passwordCopy = loginPasswordInputText.getText().toString();

        if( userNameCopy == null || userNameCopy.trim().equals( "" ) || passwordCopy == null || passwordCopy.trim().equals( "" ) )
            changeLoginButtonState( false );
        else
            changeLoginButtonState( true );
    }

    /**
     * Sets enabled state, background drawable and tint together so the button's look matches
     * whether taps are accepted.
     */
    private void changeLoginButtonState(Boolean loginButtonState) {

        loginButton.setEnabled( loginButtonState );

        if( loginButtonState )
        {
            loginButton.setBackground(
                    getResources().getDrawable(R.drawable.login_button_enabled_background_drawable)
            );

            loginButton.setBackgroundTintList(
                    ColorStateList.valueOf(
                            getResources().getColor( R.color.login_button_color )
                    )
            );
        }
        else
        {
            loginButton.setBackground(
                    getResources().getDrawable(R.drawable.login_button_disabled_background_drawable)
            );

            loginButton.setBackgroundTintList(
                    ColorStateList.valueOf(
                            getResources().getColor( R.color.login_button_disabled_color )
                    )
            );
        }
    }

    /**
     * Looks up the error views on each call and makes the container visible; nothing in this
     * screen hides it again, so a message stays until the next one replaces it.
     */
    private void showLoginErrorMessage( String errorMessage )
    {
        loginErrorTextView      = findViewById( R.id.login_error_message_text_view );
        loginErrorContainerView = findViewById( R.id.login_error_message_layout );

        loginErrorTextView.setText( errorMessage );
        loginErrorContainerView.setVisibility( View.VISIBLE );
    }


    /**
     * Delegates directly, so a button tap and any outside caller of this public method reach the
     * same login path.
     */
    public void onClickLoginButton() {
        loginWithUserInputs();
    }

    public void loginWithUserInputs()
    {
        // Both values are trimmed like the button check, so when reached from the button neither
        // one is empty here.
        String userName = loginUserNameInputText.getText().toString().trim();
        String password = loginPasswordInputText.getText().toString().trim();

        // The loader shown here is hidden only in the two result methods below.
        DriverCommonFunctions.showLoader( this );
        hideKeyboard();

        driverMainContext.getDriverServicesHandler().callDriverLoginService(
                userName,
                password
        );
    }

    private void hideKeyboard()
    {
        // Uses the focused view's window token; with no focused view the keyboard is left alone.
        View view = this.getCurrentFocus();

        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Every code other than 200 is turned into a message by generateErrorByCode; either way the
     * text goes to the on-screen error block.
     */
    public void onLoginServiceFailed(int errorCode)
    {
        DriverCommonFunctions.hideLoader( this );
        // 200: the server answered but refused the credentials
        showLoginErrorMessage(errorCode == 200 ? getString(R.string.invalid_user_name) : DriverCommonFunctions.generateErrorByCode( this , errorCode) );
    }

    public void onLoginServiceSucceeded()
    {
        DriverCommonFunctions.hideLoader( this );
        // Clearing the registration here makes the identity check in onDestroy find null, so it
        // does nothing later.
        driverMainContext.setDriverLoginActivity( null );
        driverMainContext.startDriverTripsActivity();
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // a screen closed by back or by the system leaves no reference behind
        if (driverMainContext.getDriverLoginActivity() == this) {
            driverMainContext.setDriverLoginActivity( null );
        }
    }
}
