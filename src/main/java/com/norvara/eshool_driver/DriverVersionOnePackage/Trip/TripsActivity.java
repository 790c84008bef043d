/*
 * Shows the signed-in driver's trips in a going list and an arriving list, and lets the driver
 * start, resume, take over, stop or refresh a trip, log out, or change the app language. On create
 * it asks the application object Main for trips, and Main calls back onLoadTripsSucceed or
 * onLoadTripsFailure; PopulateData then fills the two adapters. Tapping a trip stashes it in
 * tempSelectedTrip, reads the driver's node under driverList in the Realtime Database, and lets
 * performItemClicked choose a confirmation dialog whose answer arrives in yesDialogPressed or
 * noDialogPressed. A confirmed start passes the connectivity, GPS and optional QR checks, posts a
 * start log through Main, and opens StudentsActivity from onPostAddDriverTripLogSuccess. The
 * Firebase listeners and the dialog handlers share currentTrip, tempSelectedTrip, tripId,
 * driverDeviceId, durationMillisec and the found flags, so the order in which they run decides
 * what each later step sees.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Trip;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout.CustomDialog;
import com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout.TripMainBottomSheetFragment;
import com.norvara.eshool_driver.DriverVersionOnePackage.LanguagePackage.Adapters.LanguageListDialogAdapter;
import com.norvara.eshool_driver.DriverVersionOnePackage.LanguagePackage.Objects.LanguageDto;
import com.norvara.eshool_driver.DriverVersionOnePackage.LoginActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.Main;
import com.norvara.eshool_driver.DriverVersionOnePackage.QRCodeReaderPackage.QRCodeScanActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.Student.StudentsActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Objects.StudentTripsLog;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTrip;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTripStudents;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.PermissionsActivity;
import com.norvara.eshool_driver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for both trip lists and the language list, and for every button in
 * the layout and in the dialogs it builds, so onClick and onItemClick route by view id.
 */
public class TripsActivity extends PermissionsActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Both adapters are rebuilt on each successful load, so they stay null until trips first
     * arrive; stopTrip, StopTripByOtherUser and setNumberOfTrips use them without a null check.
     */
    TripAdapter goingTripAdapter;
    TripAdapter arrivingTripAdapter;
    ListView goingTripList;
    ListView arrivingTripList;
    TextView numOfGoing;
    TextView numOfArriving;
    TextView goingTitle;
    TextView arrivingTitle;
    long selectedTrip;
    private Main main;
    /**
     * Non-null while this screen treats a trip as chosen or running, and this decides which dialog
     * performItemClicked, onUpdateTripsClicked and the logout handlers show. It is set from Main,
     * or from tempSelectedTrip when a start is confirmed, and cleared on stop, update and logout.
     */
    private DriverTrip currentTrip;
    private ImageView toolbarOptionsImageView;
    private LinearLayout failureTripActivityLayout;
    private LinearLayout tripActivityLayout;

    private TextView errorTextView;
    private Button errorRetryButton;
    /**
     * Start confirmation dialog; the null checks here and in dismissStartTripInfoDialog keep a
     * second copy from opening.
     */
    Dialog startTripInfoDialog = null;
    Dialog loadingDialog;
    private Dialog userChangedDialog;
    /**
     * Device id that owns the trip. It is set either to this device's id or to the deviceId value
     * read from Firebase, and is later compared with main.grabDeviceId() to tell whether another
     * device has taken the trip.
     */
    private String driverDeviceId;
    /**
     * Start time stamp in epoch milliseconds, kept as text. performItemClicked fills it with the
     * current time before a start, and the Firebase listeners overwrite it with the stored
     * durationMillisec value.
     */
    private String durationMillisec;
    /**
     * Trip id handed to StudentsActivity and used to mark rows. Confirm handlers set it from the
     * selection, and the tripStarted and updateTrips listeners overwrite it with the tripId stored
     * in Firebase.
     */
    private int tripId;
    /**
     * Each reference is kept so that checkFirebaseConnection can remove the matching single-value
     * listener if the connectivity probe fails.
     */
    private Firebase studentsStateFireBase;
    private Firebase tripStartedFireBase;
    private Firebase tripAvailabilityFireBase;
    private DriverTrip tempSelectedTrip;
    private Firebase checkTripsFireBase;
    private Firebase updateTripsFireBase;
    /**
     * Set by tripAvailabilityEventListener when the stored tripId equals tempSelectedTrip's id.
     */
    private boolean isTripStillAvailable;
    /**
     * Raised by any listener that finds a deviceId child. checkIfTripStillAvailable clears it, but
     * checkIfAnyTripStarted and updateTripsListFromFirebase do not, so a value from an earlier
     * read can carry over into performItemClicked.
     */
    private boolean deviceIdFound;
    /**
     * Cleared before each driver-node read and raised when trip_status is started;
     * performItemClicked holds back the start dialog while it is true.
     */
    private boolean tripStartedFound;
    /**
     * Scratch values for one student node. studentsStateEventListener resets isAbsentFirebase and
     * selectedFirebase at each child and copies all three into each DriverTripStudents.
     */
    private boolean isAbsentFirebase = false;
    private boolean isNextFirebase = false;
    private boolean selectedFirebase = false;
    /**
     * Replaced with a new list on each grabFirebaseStudentsState call, so students from an earlier
     * read do not pile up.
     */
    private List<DriverTripStudents> tripStudentsList = new ArrayList<>();
    /**
     * Starts empty. It is filled from the nextStudentId node in checkNextStudentId or worked out
     * from Main's student list in updateNextStudentId.
     */
    private String nextStudentId = "";

    /**
     * Language acronym used to build the Locale in updateLocale and passed to the adapters for row
     * text.
     */
    private String locale;

    Dialog languageDialog;
    /**
     * Built in showLanguageDialog. The confirm button and language row clicks read it, so they
     * depend on that dialog having been opened first.
     */
    LanguageListDialogAdapter languageListDialogAdapter;

    Dialog languageChangeDialog;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // setContentView inside initUi throws away the old list views and their adapters, so
        // passing true makes initUi reload trips instead of just showing the empty layout.
        super.onConfigurationChanged(newConfig);

        initUi(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Main is the application object and holds the trip, driver and Firebase state.
        // Registering this activity lets Main route its callbacks here.
        main = (Main) getApplicationContext();
        main.setCurrentActivity(this);
        locale = main.getLocale();
        // The locale is applied before any layout is inflated, so the first setContentView already
        // resolves strings in the saved language.
        updateLocale();

        //in case you want to keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        selectedTrip = -1;
        main.setTripsActivity(this);
        boolean userChanged = false;
        initUi(false);
        // An extras bundle means the screen was opened with an onLoginLoad flag, and in that case
        // the running-trip restore below is skipped. Without extras, currentTrip is restored from
        // Main only when a trip is running and the airplane-mode and mobile-data checks pass.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            userChanged = extra.getBoolean("onLoginLoad");
        } else if (main.checkIfTripIsRunning() && checkInternetUserPermissions()) {
            currentTrip = main.getCurrentTrip();
        }

        // Trips are requested either way. The onLoginLoad flag picks postGetTrips over loadTrips,
        // and the result comes back through onLoadTripsSucceed or onLoadTripsFailure.
        if (userChanged) {
            main.postGetTrips();
        } else {
            main.loadTrips();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from settings or another app with GPS turned off during a running trip hands
        // the case to Main.
        if (main.checkIfTripIsRunning() && !checkGpsEnabled()) {
            main.onGpsProviderDisabled();
        }
    }

    /**
     * Every view field is looked up again because setContentView replaces the whole view tree. A
     * true landScape flag, sent from onConfigurationChanged, reloads trips; false, sent from
     * onCreate, only shows the list layout because onCreate requests trips itself.
     */
    private void initUi(boolean landScape) {
        setContentView(R.layout.trip_activity);
        tripActivityLayout = findViewById(R.id.trip_activity_linear_layout);
        failureTripActivityLayout = findViewById(R.id.trip_activity_failure_layout);

        numOfGoing = findViewById(R.id.going_trip_num);
        numOfArriving = findViewById(R.id.arriving_trip_num);
        goingTitle = findViewById(R.id.trips_going_title);
        arrivingTitle = findViewById(R.id.trips_arriving_title);
        toolbarOptionsImageView = findViewById(R.id.toolbar_options_image_view);
        toolbarOptionsImageView.setOnClickListener(this);

        errorTextView = findViewById(R.id.trip_failed_text);
        errorRetryButton = findViewById(R.id.trip_failed_retry_button);
        errorRetryButton.setOnClickListener(this);

        if (landScape) {
            main.loadTrips();
        } else {
            showTripLayout();

        }
    }

    @Override
    public void onClick(View view) {
        // Ids from the activity layout and from the start, user-changed and language dialogs all
        // arrive here, because each of those dialogs sets this activity as its listener.
        switch (view.getId()) {
            case R.id.trip_failed_retry_button:
                onUpdateTripsClicked();
                break;
            case R.id.toolbar_options_image_view:
                showTripMainBottomSheetFragment(view);
                break;
            // OK in the start-trip info dialog. This commits the pending selection as the current
            // trip and sets tripId before the permission chain, because startTrip and
            // callAddDriverLogsOnStart read those fields later.
            case R.id.ok_button:
                currentTrip = tempSelectedTrip;
                tripId = currentTrip.getId();
                startTripWithPermissions();
                dismissStartTripInfoDialog();
                break;
            case R.id.change_user_ok_button:
                // After another device has taken or stopped the trip, the driver node is read
                // again so the list reflects what Firebase now holds.
                checkIfAnyTripStarted();
                hideUserChangedDialog();
                break;
            case R.id.language_select_cancel_button:
                hideLanguageDialog();
                break;
            // Nothing changes unless a pending language exists and differs from the current
            // locale. setNewLocale stores it in Main, and locale is then overwritten with the
            // chosen acronym before updateLocale applies it.
            case R.id.language_select_confirm_button:
                LanguageDto selectedLang = languageListDialogAdapter.grabPendingLanguage();
                if (selectedLang != null) {
                    if (!selectedLang.languageAcronym.equals(locale)) {
                        setNewLocale(selectedLang.languageAcronym);
                        locale = selectedLang.languageAcronym;
                        updateLocale();
                        showLanguageChangePopup();
                    }
                }
                hideLanguageDialog();

                break;
            case R.id.language_ok_button:
                hideLanguageChangePopup();
                break;
        }
    }

    /**
     * Runs after the driver confirms refreshing while a trip is selected. The loader shown here is
     * dismissed by onPostAddDriverTripLogOnUpdateTripSuccess, which runs straight away when
     * currentTrip has no start stamp.
     */
    private void onUpdateConfirmClicked() {
        showLoader();
        if (currentTrip != null && currentTrip.durationMillisec != null && !currentTrip.durationMillisec.equals("")) {
            // Elapsed time is now minus the start stamp kept on Main's trip; for example, a start
            // stamp of 1,000,000 and a current time of 1,600,000 give 600,000 ms. The value stays
            // 0 when Main has no stamped trip, and it is narrowed to int for the call.
            long endTime = Calendar.getInstance().getTimeInMillis();
            DriverTrip driverTrip = main.getCurrentTrip();
            long durationInMillis = 0;
            if (driverTrip != null && driverTrip.durationMillisec != null && !driverTrip.durationMillisec.equals("")) {
                if (Long.valueOf(driverTrip.durationMillisec) != null) {
                    durationInMillis = endTime - Long.valueOf(driverTrip.durationMillisec);
                }
            }
            main.postAddDriverTripLogOnUpdateTripService(true, (int) durationInMillis, main.getAllStudentsLogs());
        } else {
            onPostAddDriverTripLogOnUpdateTripSuccess();
        }
    }


    /**
     * Runs once the closing log has been posted. It detaches the StudentsActivity device-id
     * listener, clears the local trip, stops the background service, reloads trips, and then
     * dismisses the loader shown in onUpdateConfirmClicked.
     */
    public void onPostAddDriverTripLogOnUpdateTripSuccess() {
        if (main.getStudentsActivity() != null) {
            main.getStudentsActivity().removeDriverDeviceIdEventListener();
        }
        currentTrip = null;
        main.stopBgServiceOnTripUpdate();
        updateTrips();
        dismissLoader();
    }

    public void onLoadTripsSucceed(List<DriverTrip> tripList) {
        // An empty result is shown as a failure with the no_trips message rather than as two empty
        // lists.
        if (tripList.size() == 0) {
            onLoadTripsFailure(getString(R.string.no_trips));
        } else {
            currentTrip = null;

            // Fresh adapters are created before PopulateData and checkIfAnyTripStarted run,
            // because both the row inserts and tripStartedEventListener, through updateTripStatus
            // or stopTrip, use these adapters.
            goingTripAdapter = new TripAdapter(this, R.layout.trip_row_layout, locale);
            arrivingTripAdapter = new TripAdapter(this, R.layout.trip_row_layout, locale);
            goingTripList = findViewById(R.id.going_list);
            goingTripList.setOnItemClickListener(this);
            arrivingTripList = findViewById(R.id.arriving_list);
            arrivingTripList.setOnItemClickListener(this);
            goingTripList.setAdapter(goingTripAdapter);
            arrivingTripList.setAdapter(arrivingTripAdapter);
            new PopulateData().execute(tripList);
            showTripLayout();
            // Once the rows are queued, the driver node is read so that a trip already running in
            // Firebase is marked in the list or reset locally.
            checkIfAnyTripStarted();
        }
    }

    public void showFailureLayout() {
        tripActivityLayout.setVisibility(View.GONE);
        failureTripActivityLayout.setVisibility(View.VISIBLE);
    }

    public void showTripLayout() {
        failureTripActivityLayout.setVisibility(View.GONE);
        tripActivityLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps in the failure layout with the given text. Its retry button leads back through
     * onUpdateTripsClicked.
     */
    public void onLoadTripsFailure(String errorMessage) {
        showFailureLayout();
        errorTextView.setText(errorMessage);
        dismissLoader();
    }


    /**
     * Called on the UI thread by PopulateData for each trip.
     */
    public void addItemToTripList(TripAdapter tripAdapter, DriverTrip value) {
        tripAdapter.add(value);
        tripAdapter.notifyDataSetChanged();
    }

    /**
     * While a trip is selected, refreshing first needs confirmation through the updateTrips
     * dialog, which leads to onUpdateConfirmClicked.
     */
    public void onUpdateTripsClicked() {
        if (currentTrip != null) {
            createAlertDialog(getString(R.string.stop_trip_before_updating), CONSTANTS.DIALOG_TYPE.updateTrips, true, false, 0);
        } else {
            updateTrips();
            dismissLoader();
        }
    }

    /**
     * Both lists are detached and the headings hidden so that old rows do not stay visible while
     * Main fetches trips again; the new adapters come back through onLoadTripsSucceed.
     */
    public void updateTrips() {
        if (goingTripList != null) {
            goingTripList.setAdapter(null);
        }
        if (arrivingTripList != null) {
            arrivingTripList.setAdapter(null);
        }
        hideInformationList();
        main.updateTrips();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        switch (parent.getId()) {
            // Both trip lists share one path: the tapped trip is stashed, and nothing is decided
            // until the driver node has been read from Firebase in updateTripsListEventListener.
            case R.id.going_list:
            case R.id.arriving_list:
                tempSelectedTrip = (DriverTrip) parent.getItemAtPosition(position);
                updateTripsListFromFirebase();
                break;
            case R.id.language_list_view:
                // A tapped language becomes the pending choice only if it is neither restricted
                // nor already pending; the confirm button applies it later.
                LanguageDto selectedLanguage = languageListDialogAdapter.getItem(position);
                if (selectedLanguage != null) {
                    if (!selectedLanguage.isRestricted) {
                        if (!selectedLanguage.isPending) {
                            languageListDialogAdapter.updatePendingLanguage(selectedLanguage.languageAcronym);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Chooses what a trip tap leads to, and runs after updateTripsListEventListener has refreshed
     * the flags and ids. With no current trip, it records this device and the current time as the
     * start stamp and asks to start, unless Firebase reports a started trip. With a current trip,
     * the branches below go in this order: a stored device id that differs from this one, the same
     * trip already stamped, the same trip not yet stamped, and a different trip.
     */
    public void performItemClicked() {
        int selectedTripId = tempSelectedTrip.getId();
        if (currentTrip == null) {
            setDriverDeviceId(main.grabDeviceId());
            setDurationMillisec(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            if (!tripStartedFound) {
                createAlertDialog(getString(R.string.start_new_trip), CONSTANTS.DIALOG_TYPE.startTrip, true, false, selectedTripId);
            }
        } else {
            // if there is a trip is currently running
            // check the deviceId of tripId of the selected trip and compare it with the running trip
            if (deviceIdFound && !checkIfDriverDeviceIdSimilar()) {
                // Another device holds the driver node, so whether the tapped trip is still the
                // one stored there is checked before any dialog appears.
                checkIfTripStillAvailable();
            }
            // if the current trip is the same as selected trip and this trip is taken using mobile at least one time
            // you have to check if this mobile is still the same as old one if so you can continue, if not alert user changed and force him to take control of trip
            else if (currentTrip != null && currentTrip.id == selectedTripId &&
                    currentTrip.durationMillisec != null && !currentTrip.durationMillisec.equals("")) {
                String mobileDeviceId = main.grabDeviceId();

                // The same device resumes without a dialog: it works out the next student,
                // restarts the background service and opens the students screen. A different or
                // unknown device is offered the takeover dialog.
                if (driverDeviceId != null && driverDeviceId.equals(mobileDeviceId)) {
                    updateNextStudentId();
                    main.startBgService();
                    startTrip();
                } else {
                    createAlertDialog(getString(R.string.trip_user_changed_overtake_trip_string), CONSTANTS.DIALOG_TYPE.takeTripControl, true, true, tempSelectedTrip.getId());
                }
            }
            // if the current trip is the same as selected trip and this trip is not taken using this mobile yet
            // you have to start new one with this mobile
            else if (currentTrip != null && currentTrip.id == selectedTripId) {
                setDriverDeviceId(main.grabDeviceId());
                setDurationMillisec(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                createAlertDialog(getString(R.string.start_new_trip), CONSTANTS.DIALOG_TYPE.startTrip, true, false, selectedTripId);
            }
            // the default behaviour
            else {
                createAlertDialog(getString(R.string.stop_trip_and_start_new_trip), CONSTANTS.DIALOG_TYPE.stopAndStartTrip, true, true, selectedTripId);
            }
        }
    }

    /**
     * Opens the students screen for the field tripId, not currentTrip, so tripId must already be
     * set by a confirm handler or a Firebase read.
     */
    public void startTrip() {
        Intent startStudentsActivity = new Intent(this, StudentsActivity.class);
        startStudentsActivity.putExtra("TRIP_ID_FLAG", tripId);
        startActivity(startStudentsActivity);
        overridePendingTransition(
                R.transition.right_slide_in,
                R.transition.right_slide_out
        );
        dismissLoader();
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole task instead of returning to an earlier screen.
        finishThisActivity();
    }


    /**
     * Main's reference is cleared first so its callbacks stop reaching this activity;
     * finishAffinity also closes the activities below this one in the task.
     */
    public void finishThisActivity() {
        main.setTripsActivity(null);
        finishAffinity();
        finish();
    }

    /**
     * Takes a View so it can be bound as a click handler. It shows the same two logout dialogs as
     * onLogOutClicked, chosen by whether a trip is selected.
     */
    public void onBackButtonPressed(View view) {
        if (currentTrip != null) {
            createAlertDialog(getString(R.string.stop_trip_and_logout), CONSTANTS.DIALOG_TYPE.logoutAndStopTrip, true, true, -1);
        } else {
            createAlertDialog(getString(R.string.want_to_logout), CONSTANTS.DIALOG_TYPE.logout, true, true, -1);
        }
    }

    private void backToLoginActivity() {
        // Logging out is refused while Main still holds a trip with a start stamp. The snackbar
        // text here is fixed English and does not come from the string resources.
        if (main.getCurrentTrip() != null && main.getCurrentTrip().durationMillisec != null && !main.getCurrentTrip().durationMillisec.equals("")) {
            Snackbar.make(findViewById(R.id.trip_activity_linear_layout), "You can't logout before stopping all trips!", Snackbar.LENGTH_LONG).show();
        } else {
            Intent bactToLoginActivity = new Intent(this, LoginActivity.class);
            main.logout();
            currentTrip = null;
            startActivity(bactToLoginActivity);
            main.setTripsActivity(null);
            finish();
        }
    }

    /**
     * The error is passed as its text, which LoginActivity shows.
     */
    public void onUnAuthorizedUser() {
        // Unlike backToLoginActivity, this logs out without checking for a running trip and passes
        // the error text to the login screen; Main's reference to this activity is cleared later
        // by onDestroy.
        Intent bactToLoginActivity = new Intent(this, LoginActivity.class);
        main.logout();
        currentTrip = null;
        bactToLoginActivity.putExtra("loginError", getString(R.string.not_authorized_user));
        startActivity(bactToLoginActivity);
        finish();
    }

    public void setCurrentTrip(DriverTrip driverTrip) {
        // Lets outside callers replace the current trip directly, without any dialog or Firebase
        // check.
        currentTrip = driverTrip;
    }

    private void onLogoutConfirmClicked() {
        backToLoginActivity();
    }

    /**
     * Runs its checks in order: connectivity, then GPS, then either a QR scan or an immediate
     * start log. A failed connectivity check stops here, and GPS off goes to Main, after which the
     * GPS settings result in onActivityResult resumes the same chain when currentTrip is set.
     */
    private void startTripWithPermissions() {
        if (checkInternetUserPermissions()) {
            if (checkGpsEnabled()) {
                if (main.currentDriver.QRRequiredOnStartTrip) {
                    startQRCodeScanActivity();
                } else {
                    callAddDriverLogsOnStart();
                }
            } else {
                main.onGpsProviderDisabled();
            }
        }
    }

    private boolean checkInternetUserPermissions() {
        // Both PermissionsActivity checks must pass; because of the short-circuit, mobile data is
        // not checked once the airplane-mode check fails.
        return (checkAirPlaneMode() && checkMobileData());
    }

    public void hideInformationList() {
        goingTitle.setVisibility(View.INVISIBLE);
        arrivingTitle.setVisibility(View.INVISIBLE);
        numOfGoing.setVisibility(View.INVISIBLE);
        numOfArriving.setVisibility(View.INVISIBLE);
    }


    /**
     * Shows only the headings. The counts are shown or hidden separately by setNumberOfTrips.
     */
    public void showInformationList() {
        goingTitle.setVisibility(View.VISIBLE);
        arrivingTitle.setVisibility(View.VISIBLE);
    }

    /**
     * A count is shown only when its list has rows; for example, 3 going and 0 arriving shows "3"
     * beside the going heading and hides the arriving count.
     */
    public void setNumberOfTrips() {
        int numberOfGoingTrips = goingTripAdapter.getCount();
        int numberOfArrivingTrips = arrivingTripAdapter.getCount();
        if (numberOfGoingTrips > 0) {
            numOfGoing.setText(Integer.toString(goingTripAdapter.getCount()));
            numOfGoing.setVisibility(View.VISIBLE);
        } else {
            numOfGoing.setVisibility(View.INVISIBLE);
        }
        if (numberOfArrivingTrips > 0) {
            numOfArriving.setText(Integer.toString(arrivingTripAdapter.getCount()));
            numOfArriving.setVisibility(View.VISIBLE);
        } else {
            numOfArriving.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        // Dismissing the loader here keeps it from staying attached to a destroyed window, and
        // Main's callback target is cleared.
        dismissLoader();
        main.setTripsActivity(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the GPS settings request. The location builder is reset first, and then an
            // accepted result either restores the trip from Main when none is held or continues
            // the start chain with the QR scan or the start log.
            case CONSTANTS.REQUEST_CHECK_SETTINGS_GPS:
                main.resetGoogleClientApiLocationBuilder();
                if (resultCode != RESULT_CANCELED) {
                    if (currentTrip == null) {
                        currentTrip = main.getCurrentTrip();
                    } else {
                        if (main.currentDriver.QRRequiredOnStartTrip) {
                            startQRCodeScanActivity();
                        } else {
                            callAddDriverLogsOnStart();
                        }
                    }
                } else {
                    // Declining to turn on GPS leads to the gpsNotConfirmed dialog, whose yes
                    // answer posts a closing log for Main's trip.
                    createAlertDialog(getString(R.string.trip_stop_gps_not_enabled), CONSTANTS.DIALOG_TYPE.gpsNotConfirmed, false, false, -1);
                }
                break;
            case CONSTANTS.SCAN_QR_CODE_REQUEST:
                // The start log is posted only when the scanned raw value equals the signed-in
                // driver's id. A mismatch, a cancelled scan or missing data does nothing more, and
                // any loader is left as it was.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String scannedDriverId = data.getStringExtra("RawValue");
                        if (main.getDriverId().equals(scannedDriverId)) {
                            callAddDriverLogsOnStart();
                        }
                    }
                }
        }
    }


    /**
     * Ends the trip locally: it detaches the students listener, stops Main's trip and clears both
     * adapters. It needs both adapters to exist, which holds after a successful load.
     */
    public void stopTrip() {
        if (main.getStudentsActivity() != null) {
            main.getStudentsActivity().removeDriverDeviceIdEventListener();
        }
        main.stopCurrentTrip();
        currentTrip = null;
        arrivingTripAdapter.resetAdapter();
        goingTripAdapter.resetAdapter();
    }


    @Override
    public void noDialogPressed(CustomDialog dialog) {
        super.noDialogPressed(dialog);
        // Declining a start clears currentTrip, and declining either start dialog reads Firebase
        // again so the list matches the stored state. Any other refusal just drops the loader.
        switch (dialog.getTag()) {
            case startTrip:
                currentTrip = null;
                checkIfAnyTripStarted();
                break;
            case stopAndStartTrip:
                checkIfAnyTripStarted();
                break;
            default:
                dismissLoader();
                break;
        }
        dialog.dismiss();
    }

    @Override
    public void yesDialogPressed(CustomDialog dialog) {
        super.yesDialogPressed(dialog);
        switch (dialog.getTag()) {
            // tempSelectedTrip becomes the current trip and tripId follows it before the
            // background service stops, so the permission chain and startTrip work on the new
            // trip.
            case stopAndStartTrip:
                dialog.dismiss();
                currentTrip = tempSelectedTrip;
                tripId = currentTrip.getId();
                main.stopBgServiceOnTripUpdate();
                startTripWithPermissions();
                break;
            case startTrip:
                dialog.dismiss();
                showStartTripInfoDialog();
                break;
            case logout:
                dialog.dismiss();
                onLogoutConfirmClicked();
                break;
            case updateTrips:
                dialog.dismiss();
                onUpdateConfirmClicked();
                break;
            case logoutAndStopTrip:
                // Order matters: the closing log is posted for Main's trip, the trip is then
                // stopped locally, and only then is the logout attempted.
                dialog.dismiss();
                stopTripOnNoPermission();
                stopTrip();
                backToLoginActivity();
                break;
            case gpsNotConfirmed:
                dialog.dismiss();
                stopTripOnNoPermission();
                break;
            case takeTripControl:
                // Taking control binds the selected trip to this device, then makes two
                // single-value reads, one for the stored next student and one for the student
                // states. They have no set order, and the students read goes on to start the trip.
                dialog.dismiss();
                tripId = tempSelectedTrip.getId();
                setDriverDeviceId(main.grabDeviceId());
                checkNextStudentId();
                grabFirebaseStudentsState();
                break;
        }
    }

    /**
     * Posts a closing log only when main holds a trip with a start stamp. Otherwise nothing is sent.
     */
    public void stopTripOnNoPermission() {
        // For example, a stored start stamp of 5,000 and a current time of 65,000 post a duration
        // of 60,000 ms together with Main's collected student logs.
        DriverTrip driverTrip = main.getCurrentTrip();
        if (driverTrip != null && driverTrip.durationMillisec != null && !driverTrip.durationMillisec.equals("")) {
            long endTime = Calendar.getInstance().getTimeInMillis();
            long durationInMillis = 0;
            if (!driverTrip.durationMillisec.equals("")) {
                if (Long.valueOf(driverTrip.durationMillisec) != null) {
                    durationInMillis = endTime - Long.valueOf(driverTrip.durationMillisec);
                }
            }
            main.postAddDriverTripLogOnUpdateTripService(true, (int) durationInMillis, main.getAllStudentsLogs());
        }
    }

    /**
     * Only one copy of the dialog is kept. The dialog cannot be cancelled, so its OK button,
     * handled in onClick, is the only way out, and it goes on to start the trip.
     */
    public void showStartTripInfoDialog() {
        if (startTripInfoDialog != null && startTripInfoDialog.isShowing()) {
            return;
        }
        startTripInfoDialog = new Dialog(this);
        startTripInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        startTripInfoDialog.setContentView(R.layout.start_trip_info_dialog_layout);
        Window window = startTripInfoDialog.getWindow();
        View decoView = window.getDecorView();
        decoView.setBackgroundResource(R.drawable.rounded_edges_popup_background);
        // The width comes from a dimension resource, and the height wraps its content.
        int width = (int) getApplicationContext().getResources().getDimension(R.dimen.popup_dimen_value);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        Button okButton = startTripInfoDialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
        startTripInfoDialog.setCanceledOnTouchOutside(false);
        startTripInfoDialog.setCancelable(false);
        startTripInfoDialog.show();
    }

    public void dismissStartTripInfoDialog() {
        if (startTripInfoDialog != null) {
            startTripInfoDialog.dismiss();
            // The reference is dropped so that showStartTripInfoDialog builds a new dialog next
            // time.
            startTripInfoDialog = null;
        }
    }


    /**
     * Runs after the start log is accepted. The row for tripId is stamped, Main starts tracking
     * currentTrip with the same start stamp, and the students screen opens; currentTrip must still
     * be set at this point.
     */
    public void onPostAddDriverTripLogSuccess() {
        setDriverDeviceId(main.grabDeviceId());
        updateTripStatus(durationMillisec);
        main.startNewTrip(currentTrip.id, durationMillisec);
        startTrip();
        dismissLoader();
    }

    public void onPostAddDriverTripLogFailure(String message) {
        dismissLoader();
        Snackbar.make(tripActivityLayout, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Fills the adapters from a background thread, but each insert is posted to the UI thread
     * because adapters and list views may be changed only there. Trips whose type is neither going
     * nor arriving are skipped.
     */
    private class PopulateData extends AsyncTask<List<DriverTrip>, Void, Void> {

        public PopulateData() {
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected Void doInBackground(List<DriverTrip>... params) {

            List<DriverTrip> tripList = params[0];
            for (int i = 0; i < tripList.size(); i++) {
                final DriverTrip item = tripList.get(i);
                // Every runnable is posted before doInBackground returns, so on the main thread it
                // is queued ahead of onPostExecute, and the counts are taken after the rows are
                // added.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (item.getType()) {
                            case going:
                                addItemToTripList(goingTripAdapter, item);
                                break;
                            case arriving:
                                addItemToTripList(arrivingTripAdapter, item);
                                break;
                        }
                    }
                });

            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Runs on the UI thread once the loop is done; it refreshes both lists and then
                // shows the counts and headings.
                goingTripAdapter.notifyDataSetChanged();
                arrivingTripAdapter.notifyDataSetChanged();
                setNumberOfTrips();
                showInformationList();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Only one loader exists at a time. It cannot be cancelled by touch or back and has no dim, so
     * each showLoader needs a matching dismissLoader on every success and failure path.
     */
    public void showLoader() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.loader_layout);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().getDecorView().setBackgroundResource(R.drawable.loader_container_background);
        loadingDialog.getWindow().setDimAmount(0);
        loadingDialog.show();
    }


    /**
     * The reference is kept after dismissing, so a later showLoader sees it is not showing and
     * builds a new one.
     */
    public void dismissLoader() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Posts the start log for currentTrip with a false flag, zero duration and empty lists. The
     * loader stays up until onPostAddDriverTripLogSuccess or onPostAddDriverTripLogFailure
     * dismisses it.
     */
    public void callAddDriverLogsOnStart() {
        showLoader();
        main.postAddDriverTripLogService(currentTrip.id, false, 0, new ArrayList<>(), new ArrayList<>());
    }


    public void startQRCodeScanActivity() {
        Intent qrScanIntent = new Intent(this, QRCodeScanActivity.class);
        // The result comes back in onActivityResult under SCAN_QR_CODE_REQUEST.
        startActivityForResult(qrScanIntent, CONSTANTS.SCAN_QR_CODE_REQUEST);
    }

    public boolean checkIfDriverDeviceIdSimilar() {
        String mobileDeviceId = main.grabDeviceId();
        // When either id is unknown the ids count as different, so performItemClicked treats a
        // missing id as another device.
        if (mobileDeviceId != null && driverDeviceId != null) {
            return mobileDeviceId.equals(driverDeviceId);
        } else {
            return false;
        }
    }

    /**
     * Marks the row for the field tripId in whichever list holds it, and skips null or empty
     * adapters; it is called both after a start and after Firebase reports a started trip.
     */
    private void updateTripStatus(final String tripDurationMillisec) {
        if (goingTripAdapter != null) {
            if (!goingTripAdapter.isEmpty()) {
                goingTripAdapter.updateTripInList(tripId, tripDurationMillisec);
            }
        }
        if (arrivingTripAdapter != null) {
            if (!arrivingTripAdapter.isEmpty()) {
                arrivingTripAdapter.updateTripInList(tripId, tripDurationMillisec);
            }
        }

    }

    public String getDriverDeviceId() {
        return driverDeviceId;
    }

    public void setDriverDeviceId(String driverDeviceId) {
        this.driverDeviceId = driverDeviceId;
    }

    public String getDurationMillisec() {
        return durationMillisec;
    }

    public void setDurationMillisec(String durationMillisec) {
        this.durationMillisec = durationMillisec;
    }

    /**
     * Like stopTrip but leaves currentTrip unchanged, and shows the organization argument as the
     * user-changed message.
     */
    public void StopTripByOtherUser(String organization) {
        if (main.getStudentsActivity() != null) {
            main.getStudentsActivity().removeDriverDeviceIdEventListener();
        }
        main.stopCurrentTrip();
        arrivingTripAdapter.resetAdapter();
        goingTripAdapter.resetAdapter();
        showUserChangedDialog(organization);
    }

    public void showUserChangedDialog(String message) {
        if (userChangedDialog != null && userChangedDialog.isShowing()) {
            return;
        }
        // The students screen is closed first so the message appears over this list.
        if (main.getStudentsActivity() != null) {
            main.getStudentsActivity().finishThisActivity();
        }
        userChangedDialog = new Dialog(this);
        userChangedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        userChangedDialog.setContentView(R.layout.trip_user_changed_popup_layout);
        // Touching outside does not close the dialog; its OK button does, and it reads the driver
        // node again.
        userChangedDialog.setCanceledOnTouchOutside(false);
        userChangedDialog.getWindow().setDimAmount(0.3f);
        TextView messageTextView = userChangedDialog.findViewById(R.id.dialog_message_text_view);
        messageTextView.setText(message);
        Button okButton = userChangedDialog.findViewById(R.id.change_user_ok_button);
        okButton.setOnClickListener(this);
        userChangedDialog.show();

    }

    /**
     * The reference is dropped after dismissing, so the next call builds a fresh dialog.
     */
    private void hideUserChangedDialog() {
        if (userChangedDialog != null) {
            userChangedDialog.dismiss();
            userChangedDialog = null;
        }
    }

    public void updateStudentsState(List<DriverTripStudents> tripStudentsList) {
        // Student states are pushed to Main only when Firebase returned any. The trip then
        // restarts on this device using the start stamp read earlier from Firebase.
        if (!tripStudentsList.isEmpty()) {
            main.updateStudentsStateFromFirebase(tripStudentsList);
        }
        setDriverDeviceId(main.grabDeviceId());
        setDurationMillisec(durationMillisec);
        main.startTripAfterTakingControl(durationMillisec);
        startTrip();
    }


    /**
     * Tells Main the taken-over trip id first, then reads driverList, the composite id, and
     * driverStudentList once. The connectivity probe is started before studentsStateFireBase is
     * assigned, which works because its failure callback runs later.
     */
    public void grabFirebaseStudentsState() {
        showLoader();
        checkFirebaseConnection(CONSTANTS.FIREBASE_LISTENER_TYPE.studentsState);

        tripStudentsList = new ArrayList<>();
        main.updateDriverTripId(tripId);
        String activeThreeCompositeId = main.getActiveUser().threeCompositeId.getThreeCompositeIdAsString();
        String firebaseReference = main.getFirebaseApp().getOptions().getDatabaseUrl();
        Firebase rootRef = new Firebase(firebaseReference);
        studentsStateFireBase = rootRef.child("driverList").child(activeThreeCompositeId).child("driverStudentList");
        studentsStateFireBase.addListenerForSingleValueEvent(studentsStateEventListener);

    }

    /**
     * Turns each student node into a DriverTripStudents for state and a StudentTripsLog for
     * drop-off coordinates, then hands both lists to Main. The loader is dismissed whether or not
     * the snapshot had children.
     */
    ValueEventListener studentsStateEventListener = new ValueEventListener() {
        List<StudentTripsLog> studentTripsLogList = new ArrayList<>();

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Reset on each callback so that logs from an earlier read are not sent again.
            studentTripsLogList = new ArrayList<>();
            if (dataSnapshot != null) {
                for (DataSnapshot studentsIdsNode : dataSnapshot.getChildren()) {
                    isAbsentFirebase = false;
                    selectedFirebase = false;
                    if (studentsIdsNode != null) {
                        if (studentsIdsNode.child("isAbsent").getValue() != null) {
                            isAbsentFirebase = (Boolean) studentsIdsNode.child("isAbsent").getValue();
                        }
                    }
                    if (studentsIdsNode != null) {
                        if (studentsIdsNode.child("status").getValue() != null) {
                            String status = (String) studentsIdsNode.child("status").getValue();
                            // Only the status value "available" marks the student as selected; any
                            // other status leaves it false, and a missing status keeps the false
                            // set at the top of the loop.
                            if (status.equals("available")) {
                                selectedFirebase = true;
                            } else {
                                selectedFirebase = false;
                            }
                        }
                    }
                    String latitude = null;
                    String longitude = null;
                    if (studentsIdsNode != null) {
                        // Coordinates are kept as text only when present and not empty; otherwise
                        // the log carries null for them.
                        if (studentsIdsNode.child("checkOutLatitude").getValue() != null && !studentsIdsNode.child("checkOutLatitude").getValue().equals("")) {
                            latitude = String.valueOf(studentsIdsNode.child("checkOutLatitude").getValue());
                        }
                    }
                    if (studentsIdsNode != null) {
                        if (studentsIdsNode.child("checkOutLongitude").getValue() != null && !studentsIdsNode.child("checkOutLongitude").getValue().equals("")) {
                            longitude = String.valueOf(studentsIdsNode.child("checkOutLongitude").getValue());
                        }
                    }
                    int studentId = 0;
                    if (studentsIdsNode != null) {
                        // The student id is parsed from the node key only when droppedInHomeZone
                        // exists; for example, a key of 42@a gives 42. Without that child the log
                        // keeps id 0, and a key whose part before "@" is not a number throws
                        // NumberFormatException.
                        if (studentsIdsNode.child("droppedInHomeZone").getValue() != null) {
                            Boolean state = (Boolean) studentsIdsNode.child("droppedInHomeZone").getValue();
                            // the node key holds the student id before the "@"
                            String originalUniqueId = studentsIdsNode.getKey().split("@")[0];
                            studentId = Integer.parseInt(originalUniqueId);
                        }
                    }

                    DriverTripStudents driverTripStudents = new DriverTripStudents();
                    driverTripStudents.uniqueId = studentsIdsNode.getKey();
                    driverTripStudents.absent = isAbsentFirebase;
                    driverTripStudents.isNext = isNextFirebase;
                    driverTripStudents.selected = selectedFirebase;
                    tripStudentsList.add(driverTripStudents);
                    StudentTripsLog studentTripLog = new StudentTripsLog();
                    studentTripLog.studentId = studentId;

                    studentTripLog.latitude = latitude;
                    studentTripLog.longitude = longitude;
                    studentTripsLogList.add(studentTripLog);


                }
            }
            dismissLoader();
            updateStudentsState(tripStudentsList);
            updateStudentTripsLogByIdList(studentTripsLogList);
        }

        @Override
        public void onCancelled(FirebaseError databaseError) {
            dismissLoader();
        }
    };

    public void updateStudentTripsLogByIdList(List<StudentTripsLog> studentTripsList) {
        main.updateStudentTripsLogByIdList(studentTripsList);
    }


    /**
     * Clears both flags before the read, so the listener decides only from the current contents of
     * the driver node.
     */
    public void checkIfTripStillAvailable() {
        showLoader();
        checkFirebaseConnection(CONSTANTS.FIREBASE_LISTENER_TYPE.tripAvailability);
        deviceIdFound = false;
        isTripStillAvailable = false;
        String activeThreeCompositeId = main.getActiveUser().threeCompositeId.getThreeCompositeIdAsString();
        String firebaseReference = main.getFirebaseApp().getOptions().getDatabaseUrl();
        Firebase rootRef = new Firebase(firebaseReference);
        tripAvailabilityFireBase = rootRef.child("driverList").child(activeThreeCompositeId);
        tripAvailabilityFireBase.addListenerForSingleValueEvent(tripAvailabilityEventListener);
    }


    ValueEventListener tripAvailabilityEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Any deviceId child raises deviceIdFound and overwrites driverDeviceId, and a tripId
            // equal to the tapped trip marks it as still available.
            for (DataSnapshot data : dataSnapshot.getChildren()) {
                if (data != null && data.getKey().equals("tripId") && data.getValue() != null) {
                    // The database returns whole numbers as Long. toIntExact throws if the stored
                    // id does not fit in an int.
                    int id = Math.toIntExact((long) data.getValue());
                    if (id == tempSelectedTrip.getId()) {
                        isTripStillAvailable = true;
                    }
                }
                if (data != null && data.getKey().equals("deviceId") && data.getValue() != null) {
                    deviceIdFound = true;
                    setDriverDeviceId((String) data.getValue());
                }
            }

            // The takeover dialog appears only when the stored trip is the tapped one and another
            // device holds it. Any other stored device leads to a refresh and the stop-and-start
            // dialog, and no stored device leads to the plain start dialog.
            if (deviceIdFound) {
                String mobileDeviceId = main.grabDeviceId();
                if (isTripStillAvailable && driverDeviceId != null && !driverDeviceId.equals(mobileDeviceId)) {
                    // show user changed
                    createAlertDialog(getString(R.string.trip_user_changed_overtake_trip_string), CONSTANTS.DIALOG_TYPE.takeTripControl, true, true, tempSelectedTrip.getId());
                    dismissLoader();
                    return;
                } else {
                    // do the default behaviour
                    checkIfAnyTripStarted();
                    createAlertDialog(getString(R.string.stop_trip_and_start_new_trip), CONSTANTS.DIALOG_TYPE.stopAndStartTrip, true, true, tempSelectedTrip.getId());
                }
            } else {
                // do the default behaviour
                createAlertDialog(getString(R.string.start_new_trip), CONSTANTS.DIALOG_TYPE.startTrip, true, false, tempSelectedTrip.getId());
            }
            dismissLoader();
        }

        @Override
        public void onCancelled(FirebaseError databaseError) {
            dismissLoader();
        }
    };

    /**
     * Reads the driver node once to learn whether a trip is running. It clears only
     * tripStartedFound, so deviceIdFound and the other fields keep earlier values unless the node
     * overwrites them.
     */
    public void checkIfAnyTripStarted() {
        showLoader();
        checkFirebaseConnection(CONSTANTS.FIREBASE_LISTENER_TYPE.tripStarted);
        tripStartedFound = false;
        String activeThreeCompositeId = main.getActiveUser().threeCompositeId.getThreeCompositeIdAsString();
        String firebaseReference = main.getFirebaseApp().getOptions().getDatabaseUrl();
        Firebase rootRef = new Firebase(firebaseReference);
        tripStartedFireBase = rootRef.child("driverList").child(activeThreeCompositeId);
        tripStartedFireBase.addListenerForSingleValueEvent(tripStartedEventListener);
    }

    ValueEventListener tripStartedEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            // Copies trip_status, tripId, deviceId and a non-empty durationMillisec from the node
            // into the shared fields; children that are missing leave the old values in place.
            for (DataSnapshot data : dataSnapshot.getChildren()) {
                if (data != null && data.getKey().equals("trip_status") && data.getValue() != null) {
                    if (data.getValue().equals("started")) {
                        tripStartedFound = true;
                    }
                }
                if (data != null && data.getKey().equals("tripId") && data.getValue() != null) {
                    long firebaseTripId = (long) data.getValue();
                    tripId = Math.toIntExact(firebaseTripId);
                }
                if (data != null && data.getKey().equals("deviceId") && data.getValue() != null) {
                    deviceIdFound = true;
                    driverDeviceId = (String) data.getValue();
                    setDriverDeviceId(driverDeviceId);
                }
                if (data != null && data.getKey().equals("durationMillisec") && data.getValue() != null) {
                    if (data.getValue() != null && !data.getValue().equals("")) {
                        durationMillisec = String.valueOf(data.getValue());
                    }
                }
            }

            // A started trip with a positive id is marked in the list. The next student and the
            // background service are restored only when this device owns it, and otherwise the
            // local trip is stopped and the adapters reset.
            if (tripStartedFound && tripId > 0) {
                String mobileDeviceId = main.grabDeviceId();
                if (mobileDeviceId != null && mobileDeviceId.equals(driverDeviceId)) {
                    // update the next student id from the local student list
                    updateNextStudentId();
                    // start the background service for the running trip
                    main.startBgService();
                }
                updateTripStatus(durationMillisec);
            } else {
                stopTrip();
            }
            dismissLoader();
        }

        @Override
        public void onCancelled(FirebaseError databaseError) {
            dismissLoader();
        }
    };

    /**
     * A single read of nextStudentId. When the node is missing, the last known value is stored
     * again, and a cancelled read leaves it unchanged.
     */
    public void checkNextStudentId() {
        String activeThreeCompositeId = main.getActiveUser().threeCompositeId.getThreeCompositeIdAsString();
        String firebaseReference = main.getFirebaseApp().getOptions().getDatabaseUrl();
        Firebase rootRef = new Firebase(firebaseReference);
        rootRef.child("driverList").child(activeThreeCompositeId).child("nextStudentId").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot != null) {
                    if (dataSnapshot.getValue() != null) {
                        nextStudentId = dataSnapshot.getValue().toString();
                    }
                }
                setNextStudentId(nextStudentId);

            }

            @Override
            public void onCancelled(FirebaseError databaseError) {
            }
        });
    }


    /**
     * Runs on each trip tap. It clears tripStartedFound so the listener only learns from this
     * read, and it keeps the loader up until the listener or a later dialog step dismisses it.
     */
    public void updateTripsListFromFirebase() {
        showLoader();
        checkFirebaseConnection(CONSTANTS.FIREBASE_LISTENER_TYPE.updateTrips);
        tripStartedFound = false;
        String activeThreeCompositeId = main.getActiveUser().threeCompositeId.getThreeCompositeIdAsString();
        String firebaseReference = main.getFirebaseApp().getOptions().getDatabaseUrl();
        Firebase rootRef = new Firebase(firebaseReference);
        updateTripsFireBase = rootRef.child("driverList").child(activeThreeCompositeId);
        updateTripsFireBase.addListenerForSingleValueEvent(updateTripsListEventListener);
    }

    ValueEventListener updateTripsListEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            for (DataSnapshot data : dataSnapshot.getChildren()) {
                if (data != null && data.getKey().equals("trip_status") && data.getValue() != null) {
                    if (data.getValue().equals("started")) {
                        tripStartedFound = true;
                    }
                }
                if (data != null && data.getKey().equals("tripId") && data.getValue() != null) {
                    long firebaseTripId = (long) data.getValue();
                    tripId = Math.toIntExact(firebaseTripId);
                }
                if (data != null && data.getKey().equals("deviceId") && data.getValue() != null) {
                    deviceIdFound = true;
                    setDriverDeviceId((String) data.getValue());
                }
                if (data != null && data.getKey().equals("durationMillisec") && data.getValue() != null) {
                    if (data.getValue() != null && !data.getValue().equals("")) {
                        durationMillisec = String.valueOf(data.getValue());
                    }
                }
            }

            // With nothing selected locally but a trip started in Firebase, the list is just
            // marked and a notice shown, and no start is offered. Every other case, including a
            // started trip with a non-positive id, goes on to performItemClicked.
            if (currentTrip == null && tripStartedFound && tripId > 0) {
                updateTripStatus(durationMillisec);
                Snackbar.make(findViewById(android.R.id.content), "" + getString(R.string.trip_user_changed_updated_string), Snackbar.LENGTH_LONG).show();
                dismissLoader();
            } else {
                performItemClicked();
            }
        }

        @Override
        public void onCancelled(FirebaseError databaseError) {
            dismissLoader();
        }
    };


    /**
     * Reads the driver node to check the trip shown in StudentsActivity against what Firebase
     * holds.
     */
    public void checkTrips() {
        showLoader();
        checkFirebaseConnection(CONSTANTS.FIREBASE_LISTENER_TYPE.checkTrips);
        tripStartedFound = false;
        String activeThreeCompositeId = main.getActiveUser().threeCompositeId.getThreeCompositeIdAsString();
        String firebaseReference = main.getFirebaseApp().getOptions().getDatabaseUrl();
        Firebase rootRef = new Firebase(firebaseReference);
        checkTripsFireBase = rootRef.child("driverList").child(activeThreeCompositeId);
        checkTripsFireBase.addListenerForSingleValueEvent(checkTripsEventListener);
    }

    ValueEventListener checkTripsEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Kept local so the comparison is against the stored id and does not overwrite the
            // field tripId; it stays 0 when the node has no tripId.
            int serviceTripId = 0;
            for (DataSnapshot data : dataSnapshot.getChildren()) {
                if (data != null && data.getKey().equals("trip_status") && data.getValue() != null) {
                    if (data.getValue().equals("started")) {
                        tripStartedFound = true;
                    }
                }
                if (data != null && data.getKey().equals("tripId") && data.getValue() != null) {
                    long firebaseTripId = (long) data.getValue();
                    serviceTripId = Math.toIntExact(firebaseTripId);
                }

                if (data != null && data.getKey().equals("deviceId") && data.getValue() != null) {
                    deviceIdFound = true;
                    driverDeviceId = (String) data.getValue();
                    setDriverDeviceId(driverDeviceId);
                }

                if (data != null && data.getKey().equals("durationMillisec") && data.getValue() != null) {
                    if (data.getValue() != null && !data.getValue().equals("")) {
                        durationMillisec = String.valueOf(data.getValue());
                    }
                }
            }

            String mobileDeviceId = main.grabDeviceId();
            StudentsActivity studentsActivity = main.getStudentsActivity();
            // Case by case: the same trip on another device shows the user-changed message; a
            // different stored trip shows the trip-changed message; no stored trip shows the
            // stopped message. Each dialog appears only while StudentsActivity exists.
            if (tripId != 0 && serviceTripId == tripId) {
                if (mobileDeviceId != null && driverDeviceId != null) {
                    if (!mobileDeviceId.equals(driverDeviceId)) {
                        if (studentsActivity != null) {
                            studentsActivity.removeDriverDeviceIdEventListener();
                            showUserChangedDialog(getString(R.string.trip_user_changed_message_string));
                        }
                    }
                }
            } else {
                if (serviceTripId != 0) {
                    if (studentsActivity != null) {
                        studentsActivity.removeDriverDeviceIdEventListener();
                        showUserChangedDialog(getString(R.string.trip_user_changed_trip_message_string));
                    }
                } else {
                    if (studentsActivity != null) {
                        studentsActivity.removeDriverDeviceIdEventListener();
                        showUserChangedDialog(getString(R.string.trip_user_stopped_trip_string));
                    }
                }
            }
            dismissLoader();
        }

        @Override
        public void onCancelled(FirebaseError databaseError) {
            dismissLoader();
        }
    };

    public void showSnackBarError() {
        // Uses the network_error string on an error-coloured bar with white text.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "" + getString(R.string.network_error), Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(getResources().getColor(R.color.error_snackBar_background_color));
        TextView textView = snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }


    /**
     * Probes the database with a one-time get through the newer client. If it fails, the
     * single-value listener matching listenerType is removed so it cannot fire later, an error is
     * shown and the loader dropped. Callers assign the matching reference field right after
     * calling, before this asynchronous callback can run.
     */
    public void checkFirebaseConnection(CONSTANTS.FIREBASE_LISTENER_TYPE listenerType) {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.get().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (listenerType.equals(CONSTANTS.FIREBASE_LISTENER_TYPE.tripStarted)) {
                    tripStartedFireBase.removeEventListener(tripStartedEventListener);
                } else if (listenerType.equals(CONSTANTS.FIREBASE_LISTENER_TYPE.tripAvailability)) {
                    tripAvailabilityFireBase.removeEventListener(tripAvailabilityEventListener);
                } else if (listenerType.equals(CONSTANTS.FIREBASE_LISTENER_TYPE.studentsState)) {
                    studentsStateFireBase.removeEventListener(studentsStateEventListener);
                } else if (listenerType.equals(CONSTANTS.FIREBASE_LISTENER_TYPE.updateTrips)) {
                    updateTripsFireBase.removeEventListener(updateTripsListEventListener);
                } else if (listenerType.equals(CONSTANTS.FIREBASE_LISTENER_TYPE.checkTrips)) {
                    checkTripsFireBase.removeEventListener(checkTripsEventListener);
                }
                showSnackBarError();
                dismissLoader();
            }
        });
    }

    /**
     * Finds the first selected student in Main's list and takes the following entry as next. For
     * example, with A selected in A, B, C the next is B, while with C selected or nothing selected
     * the stored value is kept. A single-student list gives an empty id when that student is
     * selected and its own id otherwise.
     */
    public void updateNextStudentId() {

        List<DriverTripStudents> driverTripStudentsList = main.getStudentList();
        if (driverTripStudentsList != null && !driverTripStudentsList.isEmpty()) {
            if (driverTripStudentsList.size() > 1) {
                for (int i = 0; i < driverTripStudentsList.size(); i++) {
                    DriverTripStudents driverTripStudents = driverTripStudentsList.get(i);
                    if (driverTripStudents != null && driverTripStudents.selected) {
                        if (driverTripStudentsList.size() > (i + 1)) {
                            setNextStudentId(driverTripStudentsList.get(i + 1).getUniqueId());
                            break;
                        } else {
                            break;
                        }
                    }
                }
            } else {
                DriverTripStudents driverTripStudents = driverTripStudentsList.get(0);
                if (driverTripStudents.selected) {
                    setNextStudentId("");
                } else {
                    setNextStudentId(driverTripStudents.getUniqueId());
                }
            }

        }
    }

    public String getNextStudentId() {
        return nextStudentId;
    }

    public void setNextStudentId(String nextStudentId) {
        this.nextStudentId = nextStudentId;
    }


    public void updateTripId(int tripId) {
        // Forwards the trip id to Main and does not change the field tripId here.
        main.updateTripId(tripId);
    }

    public void showTripMainBottomSheetFragment(View v) {
        TripMainBottomSheetFragment bottomSheetFragment = new TripMainBottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Builds the language picker. It restarts Main's request for restricted languages, then reads
     * Main's stored comma-separated acronyms, where null or empty means nothing is restricted.
     * Restricted languages are left out unless one is the current language, which stays listed and
     * shows the restriction message; for example, with en, fr and de, restricted fr and de, and de
     * current, the list shows en and de.
     */
    public void showLanguageDialog() {
        if (languageDialog != null && languageDialog.isShowing()) {
            return;
        }
        languageDialog = new Dialog(this);
        languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        languageDialog.setContentView(R.layout.trip_change_laguage_popup_dialog);

        ListView languageListView = languageDialog.findViewById(R.id.language_list_view);
        Button cancelDialogButton = languageDialog.findViewById(R.id.language_select_cancel_button);
        Button confirmDialogButton = languageDialog.findViewById(R.id.language_select_confirm_button);
        TextView restrictedLanguagesTextView = languageDialog.findViewById(R.id.language_restricted_messages_text_view);

        cancelDialogButton.setOnClickListener(this);
        confirmDialogButton.setOnClickListener(this);
        // querying restricted system languages from service
        if(!main.grabRestrictedSystemLanguagesServiceIsCancelled()){
            main.stopRestrictedSystemLanguagesService();
        }
         main.getRestrictedSystemLanguages();

        String[] allLanguages = getResources().getStringArray(R.array.languagesArray);
        int selectedLanguageIndex=main.getLanguageIndexByConstant();
        String restrictedLanguageAcronyms = main.grabRestrictedSystemLanguages();
        List<String> restrictedLanguagesAcronymList = new ArrayList<>();
        if (restrictedLanguageAcronyms != null) {
            if (!restrictedLanguageAcronyms.isEmpty()) {
                String[] strings = restrictedLanguageAcronyms.split(",");
                restrictedLanguagesAcronymList.addAll(Arrays.asList(strings));
            }
        } else {
            restrictedLanguagesAcronymList = null;
        }
        List<LanguageDto> allLanguageList = new ArrayList<>();
        for (int i = 0; i < allLanguages.length; i++) {
            LanguageDto language = new LanguageDto();
            language.language = allLanguages[i];
            // The current language starts as both selected and pending, so confirming without
            // another pick keeps it and changes nothing.
            if(selectedLanguageIndex==i){
                language.selected=true;
                language.isPending=true;
            }
            if (restrictedLanguagesAcronymList != null && !restrictedLanguagesAcronymList.isEmpty()) {
                if (restrictedLanguagesAcronymList.contains(main.getLanguageByIndex(i))) {
                    language.isRestricted = true;
                }
            }
            String acronym=main.getLanguageByIndex(i);
            language.languageAcronym=acronym;
            allLanguageList.add(language);
        }
        List<LanguageDto> languageDtosListAfterRestrictions = new ArrayList<>();
        boolean showRestrictedMessages = false;
        for (LanguageDto item : allLanguageList) {
            if (item.selected) {
                languageDtosListAfterRestrictions.add(item);
                if (item.isRestricted) {
                    showRestrictedMessages = true;
                }
            }  else{
                if(!item.isRestricted){
                    languageDtosListAfterRestrictions.add(item);
                }
            }
        }
        if (showRestrictedMessages) {
            restrictedLanguagesTextView.setVisibility(View.VISIBLE);
        }
        languageListDialogAdapter = new LanguageListDialogAdapter(this, R.layout.langauge_item_layout, locale);
        languageListDialogAdapter.addAll(languageDtosListAfterRestrictions);
        languageListView.setAdapter(languageListDialogAdapter);
        languageListView.setOnItemClickListener(this);

        languageDialog.getWindow().getDecorView().setBackgroundResource(R.drawable.rounded_edges_popup_background);
        languageDialog.getWindow().setDimAmount(0.3f);

        languageDialog.setCanceledOnTouchOutside(false);
        languageDialog.setCancelable(false);
        languageDialog.show();
    }

    public void hideLanguageDialog() {
        if (languageDialog != null) {
            languageDialog.dismiss();
            // The reference is dropped so the next showLanguageDialog builds a new adapter and
            // reads the restrictions again.
            languageDialog = null;
        }
    }


    private void setNewLocale(String language) {
        // Main stores the choice and reports the locale it resolves; onClick then sets locale to
        // the chosen acronym.
        main.setUserLanguage(language);
        locale = main.getLocale();
    }


    public void showLanguageChangePopup() {
        if (languageChangeDialog != null && languageChangeDialog.isShowing()) {
            return;
        }
        languageChangeDialog = new Dialog(this);
        languageChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        languageChangeDialog.setContentView(R.layout.change_language_popup_layout);
        languageChangeDialog.setCanceledOnTouchOutside(false);
        WebView webView = languageChangeDialog.findViewById(R.id.change_language_web_view);
        // The popup plays a bundled animation from the app's assets in a WebView.
        webView.loadUrl("file:///android_asset/language_gif.gif");
        Button okButton = languageChangeDialog.findViewById(R.id.language_ok_button);
        okButton.setOnClickListener(this);
        languageChangeDialog.show();

    }

    public void hideLanguageChangePopup() {
        // The reference is kept, so the isShowing check in showLanguageChangePopup decides whether
        // a new popup is built.
        if (languageChangeDialog != null) {
            languageChangeDialog.dismiss();
        }
    }

    public void updateLocale() {
        // Sets the process default locale and updates the base context's resources. Text that is
        // already inflated keeps the old language until its views are rebuilt.
        Locale myLocale = new Locale(locale);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // Updating locale after selecting new one
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }


    public void onLogOutClicked() {
        // Shows the same dialogs as onBackButtonPressed, chosen by whether a trip is selected.
        if (currentTrip != null) {
            createAlertDialog(getString(R.string.stop_trip_and_logout), CONSTANTS.DIALOG_TYPE.logoutAndStopTrip, true, true, -1);
        } else {
            createAlertDialog(getString(R.string.want_to_logout), CONSTANTS.DIALOG_TYPE.logout, true, true, -1);
        }
    }
}
