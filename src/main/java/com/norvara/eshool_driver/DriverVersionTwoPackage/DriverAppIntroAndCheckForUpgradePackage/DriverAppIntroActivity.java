/*
 * Runs the startup screen. On create it looks in the old version-one store for a logged-in driver
 * that has a token. If one exists, it offers to migrate or discard it. Otherwise it shows the
 * loading views and asks the services handler for application domains. The activity registers
 * itself on the application object, and its public on…Succeeded/Failed methods are the entry
 * points for the results of those calls. A domains success reads the stored app settings, then
 * either shows a required or recommended update panel or moves on to the login or trips screen.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.norvara.eshool_driver.BuildConfig;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.Driver;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppUtilsPackage.DriverCommonFunctions;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverAppSettings;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.DriverLoginActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.DriverTripsActivity;
import com.norvara.eshool_driver.R;

/**
 * One instance serves as the click listener for all seven buttons, and onClick dispatches on the
 * view id.
 */
public class DriverAppIntroActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Copied once from the application object in onCreate and used only to pick the localized
     * update message, so a later change to the application's locale is not seen by this instance.
     */
    private String locale;
    private DriverMainContext driverMainContext;

    // views
    private ImageView splashImageView;
    private LinearLayout loadingContainer;
    private LinearLayout errorContainer;
    private TextView thisMayTakeSomeTimeTextView;
    private TextView errorTextView;
    private MaterialButton errorTryAgainButton;

    // RELATIVE LAYOUTS
    private RelativeLayout userMigrationContainer;
    private RelativeLayout recommendedUpdateContainer;
    private RelativeLayout requiredUpdateContainer;

    // USER_MIGRATION
    private Button userMigrationContinueButton;
    private Button userMigrationRemoveButton;

    // UPDATES
    private TextView recommendedUpdateTextView;
    private Button recommendedUpdateContinueButton;
    private Button recommendedUpdateButton;
    private TextView requiredUpdateTextView;
    private Button requiredUpgradeCloseButton;
    private Button requiredUpdateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._driver_splash_activity_main_layout);

        // The cast relies on the application class being DriverMainContext. Registering here lets
        // other code reach this screen through getDriverAppIntroActivity until finishThisActivity
        // sets the slot back to null.
        driverMainContext = (DriverMainContext) getApplicationContext();
        driverMainContext.setDriverAppIntroActivity(this);
        locale = driverMainContext.getLocale();

        // Views must be bound before the migration check, because both of its branches change
        // their visibility.
        initViews();

        // handle if we need to migrate user
        handleMigrationIfNeeded();
    }

    private void initViews() {

        splashImageView = findViewById(R.id.con_splash_app_image_view);
        loadingContainer = findViewById(R.id.loading_container);
        errorContainer = findViewById(R.id.error_container);
        thisMayTakeSomeTimeTextView = findViewById(R.id.take_some_time_text_view);
        errorTextView = findViewById(R.id.error_text_view);
        errorTryAgainButton = findViewById(R.id.try_again_btn);

        userMigrationContainer = findViewById(R.id.user_migration_container);
        userMigrationContinueButton = findViewById(R.id.user_migration_continue_button);
        userMigrationRemoveButton = findViewById(R.id.user_migration_remove_button);

        recommendedUpdateContainer = findViewById(R.id.recommended_update_container);
        recommendedUpdateTextView = findViewById(R.id.recommended_update_text_view);
        recommendedUpdateContinueButton = findViewById(R.id.continue_recommended_button);
        recommendedUpdateButton = findViewById(R.id.update_recommended_button);

        requiredUpdateContainer = findViewById(R.id.required_update_container);
        requiredUpdateTextView = findViewById(R.id.required_update_text_view);
        requiredUpgradeCloseButton = findViewById(R.id.close_button);
        requiredUpdateButton = findViewById(R.id.update_button);

        recommendedUpdateContinueButton.setOnClickListener(this);
        recommendedUpdateButton.setOnClickListener(this);
        requiredUpgradeCloseButton.setOnClickListener(this);
        requiredUpdateButton.setOnClickListener(this);
        errorTryAgainButton.setOnClickListener(this);
        userMigrationContinueButton.setOnClickListener(this);
        userMigrationRemoveButton.setOnClickListener(this);

    }

    private void handleMigrationIfNeeded() {
        // grab any old logged in user from the old database
        Driver oldLoggedInUser = driverMainContext.grabAnyOldLoggedInUser();
        // A stored old user without a jwt is treated like no user at all, so only a token-bearing
        // session brings up the migration prompt.
        if (oldLoggedInUser == null || oldLoggedInUser.jwt == null) {
            // call service to get new data if the user not logged in
            getApplicationDomain();
        } else {
            // show user migration here
            showUserMigrationView();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.try_again_btn:
                // try to re get application domains
                handleMigrationIfNeeded();
                break;

            case R.id.user_migration_continue_button:
                // call migrate user service here
                onMigrateUserClicked();
                break;

            case R.id.user_migration_remove_button:
                // this will remove app data and goto login screen
                onCancelMigrationClicked();
                break;

            case R.id.continue_recommended_button:
                startDriverLoginOrTripsActivity();
                break;

            case R.id.update_recommended_button:
            case R.id.update_button:
                // open this app's store page
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                break;

            case R.id.close_button:
                finishThisActivity();
                break;
        }
    }

    //  <*> <*> <*> SHOW_USER_MIGRATION <*> <*> <*> //
    private void showUserMigrationView() {
        // Hides the splash image, the loading views and the error text so the migration choice is
        // the visible prompt.
        userMigrationContainer.setVisibility(View.VISIBLE);
        recommendedUpdateContainer.setVisibility(View.GONE);
        thisMayTakeSomeTimeTextView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        splashImageView.setVisibility(View.GONE);
        errorTextView.setVisibility(View.GONE);
    }

    // <*> <*> <*> START MIGRATION SERVICE <*> <*> <*> //
    private void onMigrateUserClicked() {
        // Only starts the call. The screen moves on in onMigrateUserServiceSucceeded, which opens
        // trips directly.
        driverMainContext.getDriverServicesHandler().callMigrateUserService();
    }

    // <*> <*> <*> CANCEL MIGRATION, REMOVE APP DATA , GOTO LOGIN SCREEN <*> <*> <*> //
    private void onCancelMigrationClicked() {
        // this will remove old database data
        driverMainContext.deleteOldDatabaseRecords();

        // create app settings if not created yet
        driverMainContext.getDriverDataBaseFunctions().createAppSettingsIfNotCreated(null);

        // goto login screen
        startDriverLoginActivity();
    }

    // <*> <*> <*> PUBLIC METHODS <*> <*> <*> //

    public void onGetApplicationDomainsServiceSucceeded() {
        // Runs after the domains call succeeds, and compares whatever settings are stored against
        // this build's VERSION_CODE.
        DriverAppSettings appSettings = driverMainContext.getDriverDataBaseFunctions().grabAppSettings();

        // Because && binds tighter than ||, this reads: no settings, or (force version absent or
        // not above the build, and app version absent or not above the build). With build 10,
        // force 8 and app 10 go straight on, while force 8 and app 12 reach the update branch.
        if (appSettings == null
                || (appSettings.forceUpdateVersion == null
                || appSettings.forceUpdateVersion <= BuildConfig.VERSION_CODE)
                && (appSettings.appVersion == null
                || appSettings.appVersion <= BuildConfig.VERSION_CODE)) {

            startDriverLoginOrTripsActivity();

        } else {

            // show update views here

            boolean isRequiredUpdate = (appSettings.forceUpdateVersion != null
                    && (appSettings.appVersion == null
                    || appSettings.forceUpdateVersion >= appSettings.appVersion
                    || appSettings.forceUpdateVersion > BuildConfig.VERSION_CODE));

            // decide which type of update you will show
            String messageToShow = isRequiredUpdate
                    ? appSettings.grabForceUpdateMessage().getLocalizedFiledByLocal(locale)
                    : appSettings.grabRecommendedUpdateMessage().getLocalizedFiledByLocal(locale);

            // show the update views
            showUpdateViews(isRequiredUpdate, messageToShow);

        }
    }

    /**
     * The flag is true when a force version exists and either no app version is set, the force
     * version is at least the app version, or it exceeds the build. With build 10, force 8 and app
     * 12 gives a recommended panel, and force 12 and app 11 a required one. Only the chosen panel
     * gets the message and the other is hidden.
     */
    private void showUpdateViews(boolean isRequiredUpdate, String messageToShow) {
        if (isRequiredUpdate) {
            requiredUpdateTextView.setText(messageToShow);
            recommendedUpdateContainer.setVisibility(View.GONE);
            requiredUpdateContainer.setVisibility(View.VISIBLE);
        } else {
            recommendedUpdateTextView.setText(messageToShow);
            recommendedUpdateContainer.setVisibility(View.VISIBLE);
            requiredUpdateContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the loading views for the error container with text chosen by error code. Its
     * try-again button reruns handleMigrationIfNeeded, so a retry repeats the old-user check
     * before calling the service.
     */
    public void onGetApplicationDomainsServiceFailed(int errorCode) {
        thisMayTakeSomeTimeTextView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        splashImageView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.VISIBLE);

        errorTextView.setText(DriverCommonFunctions.generateErrorByCode(this, errorCode));
    }

    /**
     * Goes straight to trips and skips the active-user check used after the domains call.
     */
    public void onMigrateUserServiceSucceeded() {
        startDriverTripsActivity();
    }

    // <*> <*> <*> PRIVATE METHODS <*> <*> <*> //
    private void startDriverLoginOrTripsActivity(){
        // go to login if there is no active user, to trips if there is one
        if (driverMainContext.getDriverDataBaseFunctions().grabActiveUser() == null) {
            // An active user in the new database decides the target. Either path finishes this
            // activity after starting the next one.
            startDriverLoginActivity();
        } else {
            startDriverTripsActivity();
        }
    }

    private void startDriverTripsActivity(){
        // The next screen is started before this one is finished and unregistered.
        startActivity(new Intent(this, DriverTripsActivity.class));
        finishThisActivity();
    }

    private void startDriverLoginActivity(){
        startActivity(new Intent(this, DriverLoginActivity.class));
        finishThisActivity();
    }

    @Override
    public void onBackPressed() {
        // super is not called. finishThisActivity clears the registration and finishes, so back
        // behaves like the close button.
        finishThisActivity();
    }

    private void finishThisActivity(){
        // Cleared before finish so the application object no longer hands out this activity.
        driverMainContext.setDriverAppIntroActivity(null);
        finish();
    }

    private void getApplicationDomain() {
        // Resets to the loading state and hides any earlier error before the call, so a retry
        // shows progress again.
        loadingContainer.setVisibility(View.VISIBLE);
        thisMayTakeSomeTimeTextView.setVisibility(View.VISIBLE);
        splashImageView.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);

        driverMainContext.getDriverServicesHandler().callGetApplicationDomainsService();
    }
}
