/*
 * Runs the driver's trip list screen. Trips come from the local database, or from the services
 * handler when the database holds none, and are split into a going list and an arriving list, each
 * with its own adapter. Tapping a trip passes through location permission checks and then Firebase
 * lookups, whose public callbacks choose between a start-trip dialog, a take-over dialog, an
 * end-active-trip warning and opening the trip's student screen. Starting a trip can first need a
 * QR scan that must match the user's stored key, then sends a trip log request, and callbacks such
 * as onStartTripOnFirebaseSuccess mark the trip active in both lists and the database. The
 * activity registers itself on the application context in onCreate and clears that in
 * finishThisActivity, or in onDestroy if it is still the registered one. It also hosts the
 * language picker and several dialogs, each guarded so one instance shows at a time.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppUtilsPackage.DriverCommonFunctions;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverAppSettings;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverUserDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverEnumsPackage.TripStatusEnums;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLanguagePackage.Adapters.DriverLanguageListDialogAdapter;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLanguagePackage.DriverLanguageDto;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.DriverLoginActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverQRPackage.DriverTeacherQRCodeScanActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Adapters.DriverTripsListAdapter;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Fragments.DriverTripsMainBottomSheetFragment;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Requests.DriverAddTripLogsRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.DriverTripStudentsActivity;
import com.norvara.eshool_driver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One listener for both trip lists and the language list, and one for every button of every dialog
 * here; onItemClick and onClick tell the sources apart by view id.
 */
public class DriverTripsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Shared by the fine and the background location requests, so onRequestPermissionsResult tells
     * them apart by permissions[0], not by the code.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;
    private LinearLayout listsContainerLayout;
    private LinearLayout failureContainerLayout;
    private TextView failureTextView;
    private Button retryButton;
    private ListView goingTripsListView;
    private TextView goingTripsCountTextView;
    private ListView arrivingTripsListView;
    private TextView arrivingTripsCountTextView;
    /**
     * Both adapters use the same item layout and locale and differ only in the database query that
     * fills them; clicks, active marks and lookups treat the two lists alike.
     */
    private DriverTripsListAdapter driverGoingTripsListAdapter;
    private DriverTripsListAdapter driverArrivingTripsListAdapter;
    /**
     * Each show method reads its field to skip when that dialog is already visible. The hide
     * methods dismiss but keep the reference, except hideLanguageDialog, which also nulls it.
     */
    Dialog takeOverTripDialog = null;
    Dialog endActiveTripDialog = null;
    Dialog tripTakenDialog = null;
    Dialog startTripDialog = null;
    private ImageView toolbarOptionsImageView;
    Dialog languageDialog;
    /**
     * Language acronym read from the application context; updateLocale builds the Locale from it,
     * and every adapter created here receives it.
     */
    private String locale;
    DriverLanguageListDialogAdapter languageListDialogAdapter;
    private Dialog languageChangeDialog;
    private DriverMainContext driverMainContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast only works when the manifest declares DriverMainContext as the application
        // class; otherwise it throws ClassCastException.
        driverMainContext = ((DriverMainContext)getApplicationContext());
        driverMainContext.setDriverTripsActivity(this);
        locale = driverMainContext.getLocale();
        // Applied before setContentView so the layout inflates with strings in the stored
        // language.
        updateLocale();
        // Keeps the display from sleeping while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout._driver_trips_activity_main_layout);
        // Must run before the branch below, since both paths fill the adapters created here.
        initViews();
        // Done before the lists are filled, because populateTripsFromDatabase goes straight on to
        // a Firebase check.
        driverMainContext.initFirebaseMainRefsInFireBaseHandler();
        List<DriverTripDB> driverTripDBList = driverMainContext.getDriverDataBaseFunctions().grabDriverTrips();
        // With no stored trips, the service is asked for them. With any stored trips, the cached
        // copy is shown and no request is made.
        if (driverTripDBList.isEmpty()) {
            callGetDriverTripsService();
        } else {
            populateTripsFromDatabase();
        }
    }

    /**
     * Refuses to refetch while any trip in either list is marked active and shows the end-trip
     * warning instead. It backs both the first load and the retry button. On the first load the
     * adapters are still empty, so the check always passes. The loader shown here is hidden in
     * onGetDriverTripsFailed on the failure path.
     */
    public void callGetDriverTripsService() {
        if (!isThereAnyActiveTrip()) {
            DriverCommonFunctions.showLoader(this);
            driverMainContext.getDriverServicesHandler().callGetDriverTripsService();
        } else {
            showEndActiveTripDialog();
        }
    }

    /**
     * Looks up the views and wires both trip lists, the toolbar options icon and the retry button
     * to this activity. The adapters start empty.
     */
    private void initViews() {
        listsContainerLayout = findViewById(R.id.trip_activity_linear_layout);
        failureContainerLayout = findViewById(R.id.trip_activity_failure_layout);
        failureTextView = findViewById(R.id.trip_failed_text);
        retryButton = findViewById(R.id.trip_failed_retry_button);
        goingTripsListView = findViewById(R.id.going_trips_list_view);
        goingTripsCountTextView = findViewById(R.id.going_trip_num);
        arrivingTripsListView = findViewById(R.id.arriving_trips_list_view);
        arrivingTripsCountTextView = findViewById(R.id.arriving_trip_num);
        driverGoingTripsListAdapter = new DriverTripsListAdapter(this,
                R.layout._driver_trips_list_item_layout,
                locale);
        driverArrivingTripsListAdapter = new DriverTripsListAdapter(this,
                R.layout._driver_trips_list_item_layout,
                locale);
        goingTripsListView.setAdapter(driverGoingTripsListAdapter);
        goingTripsListView.setOnItemClickListener(this);
        arrivingTripsListView.setAdapter(driverArrivingTripsListAdapter);
        arrivingTripsListView.setOnItemClickListener(this);
        toolbarOptionsImageView = findViewById(R.id.toolbar_options_image_view);
        toolbarOptionsImageView.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    /**
     * Success counterpart of onGetDriverTripsFailed: swaps the failure panel back for the lists
     * and reloads both from the database, not from any response data.
     */
    public void onGetDriverTripsInsertionSucceeded() {
        listsContainerLayout.setVisibility(View.VISIBLE);
        failureContainerLayout.setVisibility(View.GONE);
        populateTripsFromDatabase();
    }

    /**
     * Hides the lists, shows the failure panel with a message built from errorCode, and closes the
     * loader. The retry button then goes back through callGetDriverTripsService.
     * onAddDriverTripLogsFailed also lands here.
     */
    public void onGetDriverTripsFailed(int errorCode) {
        listsContainerLayout.setVisibility(View.GONE);
        failureContainerLayout.setVisibility(View.VISIBLE);
        failureTextView.setText(DriverCommonFunctions.generateErrorByCode(this, errorCode));
        DriverCommonFunctions.hideLoader(this);
    }

    /**
     * Both lists are refilled before the Firebase check starts, so any active-trip marks applied
     * afterwards find the items loaded.
     */
    private void populateTripsFromDatabase() {
        populateGoingTripsFromDatabase();
        populateArrivingTripsFromDatabase();
        /**
         * Check Firebase for active trips
         */
        driverMainContext.getDriverFireBaseHandler().checkIfAnyTripStarted(this);
    }

    /**
     * Updates the on-screen lists at once, then persists the change. When toStart is false, every
     * active mark in both lists is cleared whatever tripId is, while the database call still
     * receives tripId.
     */
    public void updateActiveTrip(int tripId, boolean toStart) {
        if (toStart) {
            updateActiveTripInLists(tripId);
        } else {
            stopAllActiveTripsInLists();
        }
        driverMainContext.getDriverDataBaseFunctions().updateActiveTrip(this, tripId, toStart);
    }

    /**
     * Re-applies the mark after the database update and closes the loader that earlier steps left
     * showing.
     */
    public void onUpdateActiveTripSucceeded(int tripId) {
        updateActiveTripInLists(tripId);
        DriverCommonFunctions.hideLoader(this);
    }

    /**
     * An adapter is touched only when it has items, so an empty list is neither updated nor
     * redrawn. notifyDataSetChanged redraws the rows with the new mark.
     */
    public void updateActiveTripInLists(int tripId) {
        if (driverGoingTripsListAdapter != null && driverGoingTripsListAdapter.getCount() > 0) {
            driverGoingTripsListAdapter.updateActiveTrip(tripId);
            driverGoingTripsListAdapter.notifyDataSetChanged();
        }
        if (driverArrivingTripsListAdapter != null && driverArrivingTripsListAdapter.getCount() > 0) {
            driverArrivingTripsListAdapter.updateActiveTrip(tripId);
            driverArrivingTripsListAdapter.notifyDataSetChanged();
        }
    }

    public void stopAllActiveTripsInLists() {
        if (driverGoingTripsListAdapter != null && driverGoingTripsListAdapter.getCount() > 0) {
            // -1 is the value getTempActiveTripInLists reports for "no active trip".
            driverGoingTripsListAdapter.updateActiveTrip(-1);
            driverGoingTripsListAdapter.notifyDataSetChanged();
        }
        if (driverArrivingTripsListAdapter != null && driverArrivingTripsListAdapter.getCount() > 0) {
            driverArrivingTripsListAdapter.updateActiveTrip(-1);
            driverArrivingTripsListAdapter.notifyDataSetChanged();
        }
    }

    private void populateGoingTripsFromDatabase() {
        List<DriverTripDB> tripDetailsList = driverMainContext.getDriverDataBaseFunctions().grabGoingDriverTrips();
        // Clearing first makes a reload replace the rows instead of appending to them.
        if (driverGoingTripsListAdapter.getCount() > 0) {
            driverGoingTripsListAdapter.clear();
        }
        // Concatenating with "" passes a String, not an int, so setText does not treat the count
        // as a resource id. For example, three going trips show "3".
        goingTripsCountTextView.setText(tripDetailsList.size() + "");
        driverGoingTripsListAdapter.addAll(tripDetailsList);
    }

    private void populateArrivingTripsFromDatabase() {
        // Same steps as the going list, using the arriving query and the arriving count label.
        List<DriverTripDB> tripDetailsList = driverMainContext.getDriverDataBaseFunctions().grabArrivingDriverTrips();
        if (driverArrivingTripsListAdapter.getCount() > 0) {
            driverArrivingTripsListAdapter.clear();
        }
        arrivingTripsCountTextView.setText(tripDetailsList.size() + "");
        driverArrivingTripsListAdapter.addAll(tripDetailsList);
    }

    /**
     * The going list is asked first, then the arriving list. Returns -1 when neither has one.
     */
    public int getTempActiveTripInLists() {
        int activeTripId = driverGoingTripsListAdapter.getTempActiveTripInLists();
        return activeTripId != -1 ? activeTripId : driverArrivingTripsListAdapter.getTempActiveTripInLists();
    }

    /**
     * Same lookup rule as getTempActiveTripInLists. Returns null when neither list has the trip.
     */
    public DriverTripDB getTripInsideListsById(int tripId) {
        DriverTripDB driverTripDB = driverGoingTripsListAdapter.getTripInsideListsById(tripId);
        return driverTripDB != null ? driverTripDB : driverArrivingTripsListAdapter.getTripInsideListsById(tripId);
    }

    /**
     * List view items
     */

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Trip rows go to onTripItemClicked whichever list they come from. Language rows only move
        // the pending choice.
        switch (adapterView.getId()) {
            case R.id.going_trips_list_view:
            case R.id.arriving_trips_list_view:
                onTripItemClicked((DriverTripDB) adapterView.getItemAtPosition(position));
                break;
            case R.id.language_list_view:
                DriverLanguageDto driverLanguageDto = languageListDialogAdapter.getItem(position);
                // Only a language that is neither restricted nor already pending becomes pending.
                // Tapping the pending row or a restricted row does nothing. The confirm button
                // reads the pending choice later.
                if (driverLanguageDto != null) {
                    if (!driverLanguageDto.isRestricted && !driverLanguageDto.isPending) {
                        languageListDialogAdapter.updatePendingLanguage(driverLanguageDto.languageAcronym);
                    }
                }
                break;
        }
    }

    /**
     * First gate of a trip tap. Without fine location, it requests the permission and drops this
     * tap. The result handler then asks for background location or shows a toast asking for
     * another tap, so no trip starts from the permission callback.
     */
    public void onTripItemClicked(DriverTripDB selectedTrip) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            requestBackgroundLocationPermission(selectedTrip);
        }
    }

    private void requestBackgroundLocationPermission(DriverTripDB selectedTrip) {
        // On Android 10 (Q) and above, missing background location opens this app's system
        // settings page instead of a runtime prompt, and the tap goes no further.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                // An unselected trip goes to a Firebase check for any started trip. A selected
                // one, such as a trip marked before a QR scan, goes straight to the device-id
                // take-over check.
                if (!selectedTrip.selected) {
                    driverMainContext.getDriverFireBaseHandler().checkIfAnyTripStartedOnItemClicked(this, selectedTrip.id);
                } else {
                    checkIfTripNeedsTakeOver(selectedTrip.id);
                }
            }
        } else {
            // Below Q, background location is not a separate permission, so only the selected flag
            // decides the path.
            if (!selectedTrip.selected) {
                driverMainContext.getDriverFireBaseHandler().checkIfAnyTripStartedOnItemClicked(this, selectedTrip.id);
            } else {
                checkIfTripNeedsTakeOver(selectedTrip.id);
            }
        }
    }

    /**
     * Overload called only from onRequestPermissionsResult. No trip is kept there, so once the
     * permissions are in place it can only ask the user to tap the trip again.
     */
    private void requestBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            } else {
                Toast.makeText(this, "Please click again on trip to start", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Please click again on trip to start", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // Only index 0 is read because each request here asks for a single permission. A
            // denial or an empty result, as when the prompt is dismissed, does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // ACCESS_FINE_LOCATION permission granted, now request background location permission
                    requestBackgroundLocationPermission();
                } else if (permissions[0].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    // ACCESS_BACKGROUND_LOCATION permission granted
                    requestBackgroundLocationPermission();

                }
            }
        }
    }

    /**
     * Three cases. toStart with tripId equal to tempActiveTripId means the tapped trip is the
     * active one: mark it and go on to the take-over check. toStart with different ids means
     * another trip is active: mark that one and show the end-trip warning. toStart false clears
     * all marks and offers to start tripId. Example: tapped 7 with active 4 marks trip 4 and shows
     * the warning.
     */
    public void updateActiveTripOnItemClicked(int tripId, int tempActiveTripId, boolean toStart) {
        if (toStart && tripId == tempActiveTripId) {
            updateActiveTripInLists(tempActiveTripId);
            checkIfTripNeedsTakeOver(tempActiveTripId);
        } else if (toStart) {
            updateActiveTripInLists(tempActiveTripId);
            showEndActiveTripDialog();
        } else {
            stopAllActiveTripsInLists();
            showStartDriverTripDialog(tripId);
        }
        // Persists tempActiveTripId, not the tapped tripId, in every case.
        driverMainContext.getDriverDataBaseFunctions().updateActiveTrip(this, tempActiveTripId, toStart);
    }

    public void checkIfTripNeedsTakeOver(int tempActiveTripId) {
        // The result handler for this lookup in this class is onGetDriverDeviceIdSucceed.
        driverMainContext.getDriverFireBaseHandler().getDriverDeviceId(this, tempActiveTripId);
    }

    /**
     * Compares the Firebase device id with this device's stored id, ignoring case. A different
     * device on the same trip opens the take-over dialog. A different device on another trip only
     * marks tempActiveTripId. No id in Firebase clears the marks and offers to start tripId. A
     * matching id opens the students screen. For example, stored "abc" and Firebase "ABC" count as
     * this device.
     */
    public void onGetDriverDeviceIdSucceed(String FireBaseDeviceId, int tripId, int tempActiveTripId) {
        DriverAppSettings driverAppSettings = driverMainContext.getDriverDataBaseFunctions().grabAppSettings();
        String deviceId = driverAppSettings.deviceId;
        if (FireBaseDeviceId != null && !FireBaseDeviceId.equalsIgnoreCase(deviceId) && tripId == tempActiveTripId) {
            /**
             * take over process
             * */
            showTakeOverDialog(tripId);
        } else if (FireBaseDeviceId != null && !FireBaseDeviceId.equalsIgnoreCase(deviceId)) {
            updateActiveTripInLists(tempActiveTripId);
        } else if (FireBaseDeviceId == null) {
            stopAllActiveTripsInLists();
            showStartDriverTripDialog(tripId);
        } else {
            // This device already holds the trip, so it resumes without hand-over and closes any
            // take-over dialog left open.
            startDriverTripStudentsActivity(tripId, false);
            dismissTakeOverDialog();
        }
    }

    /**
     * When a QR scan is required, the trip is marked selected so a later tap goes straight to the
     * take-over check. Student and speed logs are cleared before the trip starts, after the scan
     * when there is one.
     */
    public void onStartTripClicked(int tripId) {
        // The confirm dialog closes before any branch. The trip object is taken from the lists so
        // the QR branch can set its selected flag in place.
        hideStartDriverTripDialog();
        DriverTripDB driverTripDB = getTripInsideListsById(tripId);
        DriverUserDB driverUserDB = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();
        // The active user's setting decides whether a QR scan must come before the trip starts.
        if (driverUserDB.QRRequiredOnStartTrip) {
            driverTripDB.selected = true;
            launchDriverTeacherQRCodeScanActivity(tripId);
        } else {
            // Old student and speed logs are cleared before the start request is sent.
            driverMainContext.getDriverDataBaseFunctions().deleteAllStudentLogsAndSpeedLogs();
            startTrip(tripId);
        }
    }

    public void launchDriverTeacherQRCodeScanActivity(int tripId) {
        Intent i = new Intent(this, DriverTeacherQRCodeScanActivity.class);
        i.putExtra("DRIVER_TRIP_ID_FLAG", tripId);
        // The request code routes the scan result to the matching case in onActivityResult.
        startActivityForResult(i, CONSTANTS.SCAN_QR_CODE_REQUEST);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The scanned raw value must equal the active user's generatedUserKey before the trip
            // starts. The scan screen hands back the trip id it was given. A mismatch, cancel or
            // null data clears all active marks.
            case CONSTANTS.SCAN_QR_CODE_REQUEST:
                if (resultCode == RESULT_OK && data != null) {
                    DriverUserDB driverUserDB = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();
                    String generatedUserKey = data.getStringExtra("RawValue");
                    // Called on the stored key, so a null RawValue compares as unequal and takes
                    // the else branch.
                    if (driverUserDB.generatedUserKey.equals(generatedUserKey)) {
                        // Falls back to 0 if the extra is missing.
                        int tripId = data.getIntExtra("DRIVER_TRIP_ID_FLAG", 0);
                        driverMainContext.getDriverDataBaseFunctions().deleteAllStudentLogsAndSpeedLogs();
                        startTrip(tripId);
                    } else {
                        stopAllActiveTripsInLists();
                    }
                } else {
                    stopAllActiveTripsInLists();
                }
                break;
        }
    }

    public void showTakeOverDialog(int tripId) {
        // Returning early stops a second take-over dialog from stacking over a visible one.
        if (takeOverTripDialog != null && takeOverTripDialog.isShowing()) {
            // If the dialog is already showing, return immediately
            return;
        }
        takeOverTripDialog = new Dialog(this);
        takeOverTripDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        takeOverTripDialog.setContentView(R.layout._driver_take_over_trip_dialog_layout);
        // Touching outside does not close it, so it ends through its buttons or the Back key.
        takeOverTripDialog.setCanceledOnTouchOutside(false);
        Button closeButton = takeOverTripDialog.findViewById(R.id.popup_cancel_button);
        Button confirmCloseButton = takeOverTripDialog.findViewById(R.id.popup_confirm_button);
        // The trip id travels as the confirm button's tag and is parsed back in onClick.
        confirmCloseButton.setTag(tripId);
        closeButton.setOnClickListener(this);
        confirmCloseButton.setOnClickListener(this);
        takeOverTripDialog.show();
    }

    public void dismissTakeOverDialog() {
        // Does nothing when no take-over dialog has been created.
        if (takeOverTripDialog != null) {
            takeOverTripDialog.dismiss();
        }
    }


    /**
     * Marks the start by sending a trip log with tripEnded false. The loader stays up while the
     * request runs. onAddDriverTripLogsFailed shows the failure panel if it fails.
     */
    private void startTrip(int tripId) {
        DriverCommonFunctions.showLoader(this);
        DriverAddTripLogsRequest driverAddTripLogsRequest = new DriverAddTripLogsRequest();
        driverAddTripLogsRequest.tripId = tripId;
        driverAddTripLogsRequest.tripEnded = false;
        driverMainContext.getDriverServicesHandler().callAddDriverTripLogsService(driverAddTripLogsRequest);
    }

    /**
     * FireBase Service
     */
    public void startTripOnFireBase(int tripId) {
        DriverUserDB activeUser = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();
        DriverAppSettings driverAppSettings = driverMainContext.getDriverDataBaseFunctions().grabAppSettings();
        // Writes the start to Firebase with the active user's id and session, the started status,
        // and this device's id from the app settings.
        driverMainContext.getDriverFireBaseHandler().startTrip(this, activeUser.id1, tripId, activeUser.sessionId, TripStatusEnums.started, driverAppSettings.deviceId);
    }

    public void updateTripStartTimeInDatabase(int tripId, String tripStartTime, boolean isTripHandOver) {
        // This activity and the hand-over flag are passed through to the database layer along with
        // the start time.
        driverMainContext.getDriverDataBaseFunctions().updateTripStartTimeInDatabase(this, tripStartTime, tripId, isTripHandOver);
    }

    public void onStartTripOnFirebaseSuccess(int tripId) {
        // A confirmed Firebase start marks the trip active in both lists and then in the database.
        updateActiveTrip(tripId, true);
    }

    public void startDriverTripStudentsActivity(int tripId, boolean isTripHandOver) {
        Intent i = new Intent(this, DriverTripStudentsActivity.class);
        i.putExtra("DRIVER_TRIP_ID_FLAG", tripId);
        i.putExtra("DRIVER_TRIP_HAND_OVER_FLAG", isTripHandOver);
        // Closes the loader before leaving, because the paths into this method, such as take-over
        // confirmation, may have left it showing.
        DriverCommonFunctions.hideLoader(this);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Buttons from the start, take-over, end-trip, trip-taken and language dialogs all arrive
        // here, along with the retry and toolbar buttons.
        switch (v.getId()) {
            case R.id.trip_failed_retry_button:
                callGetDriverTripsService();
                break;
            case R.id.no_button:
                hideStartDriverTripDialog();
                break;
            case R.id.yes_button:
                // The tag was set from an int in showStartDriverTripDialog, so toString followed
                // by parseInt returns it: 42 becomes "42", then 42.
                int driverTripId = Integer.parseInt(v.getTag().toString());
                onStartTripClicked(driverTripId);
                break;
            case R.id.popup_cancel_button:
                dismissTakeOverDialog();
                break;
            case R.id.popup_confirm_button:
                // Confirming a take-over claims the trip by writing this device's id to Firebase.
                // onUpdateDriverDeviceIdSucceeded then opens the students screen, and
                // startDriverTripStudentsActivity closes this loader.
                DriverCommonFunctions.showLoader(this);
                int tripId = Integer.parseInt(v.getTag().toString());
                DriverAppSettings driverAppSettings = driverMainContext.getDriverDataBaseFunctions().grabAppSettings();
                String deviceId = driverAppSettings.deviceId;
                driverMainContext.getDriverFireBaseHandler().updateDriverDeviceId(this, deviceId, tripId);
                break;
            case R.id.toolbar_options_image_view:
                showTripMainBottomSheetFragment();
                break;
            case R.id.trip_taken_close_dialog_button:
                hideDriverTripTakenDialog();
                break;
            case R.id.close_dialog_button:
                hideEndActiveTripDialog();
                break;
            case R.id.language_select_confirm_button:
                DriverLanguageDto pendingLanguage = languageListDialogAdapter.grabPendingLanguage();
                if (pendingLanguage != null) {
                    // Confirming the language already in use changes nothing and only closes the
                    // dialog.
                    if (!pendingLanguage.languageAcronym.equals(locale)) {
                        /**
                         * update local and locale
                         */
                        setNewLocale(pendingLanguage.languageAcronym);
                        locale = pendingLanguage.languageAcronym;
                        // The choice is persisted by setNewLocale before it is applied to the
                        // resources.
                        updateLocale();
                        /*** show popup */
                        showLanguageChangePopup();
                    }
                }
                // The dialog closes whether or not the language changed.
                hideLanguageDialog();
                break;
            case R.id.language_select_cancel_button:
                hideLanguageDialog();
                break;
            case R.id.language_ok_button:
                hideLanguageChangePopup();
                break;
        }
    }

    public void onUpdateDriverDeviceIdSucceeded(int tripId, boolean isTripHandOver) {
        // The students screen opens before the take-over dialog is dismissed; the hand-over flag
        // is passed through unchanged.
        startDriverTripStudentsActivity(tripId, isTripHandOver);
        dismissTakeOverDialog();
    }

    public void showTripMainBottomSheetFragment() {
        // A new fragment is built on each call and shown with an empty tag.
        DriverTripsMainBottomSheetFragment optionsBottomSheetFragment = new DriverTripsMainBottomSheetFragment();
        optionsBottomSheetFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Rebuilds the language list each time it is shown. Any restricted-languages service call not
     * yet cancelled is stopped and a new one started. The list below, however, uses the restricted
     * ids already stored in the database.
     */
    public void showLanguageDialog() {
        if (languageDialog != null && languageDialog.isShowing()) {
            // If the dialog is already showing, return immediately
            return;
        }
        languageDialog = new Dialog(this);
        languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        languageDialog.setContentView(R.layout.trip_change_laguage_popup_dialog);
        ListView languagesListView = languageDialog.findViewById(R.id.language_list_view);
        Button cancelButton = languageDialog.findViewById(R.id.language_select_cancel_button);
        Button confirmButton = languageDialog.findViewById(R.id.language_select_confirm_button);
        TextView languageRestrictedMsg = languageDialog.findViewById(R.id.language_restricted_messages_text_view);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        if (!driverMainContext.getDriverServicesHandler().grabRestrictedSystemLanguagesServiceIsCancelled()) {
            driverMainContext.getDriverServicesHandler().stopRestrictedSystemLanguagesService();
        }
        driverMainContext.getDriverServicesHandler().getRestrictedSystemLanguages();
        // Index i of this array matches index i of grabLanguageByIndex, which supplies each
        // entry's acronym.
        String[] languages = getResources().getStringArray(R.array.languagesArray);
        DriverLanguageDto driverLanguageDto;
        List<DriverLanguageDto> languageList = new ArrayList<>();
        /***
         * get languageId
         */
        int languageId = driverMainContext.grabLanguageIndexByConstant();
        /**
         * grab Restricted languages
         */
        String restrictedLanguagesIds = driverMainContext.getDriverDataBaseFunctions().grabRestrictedSystemLanguages();
        List<String> restrictedSystemLanguagesList = new ArrayList<>();
        if (restrictedLanguagesIds != null && !restrictedLanguagesIds.isEmpty()) {
            // Split on commas exactly as stored; entries are then compared by exact string match
            // against the acronyms.
            String[] restrictedLanguagesIdsArray = restrictedLanguagesIds.split(",");
            restrictedSystemLanguagesList.addAll(Arrays.asList(restrictedLanguagesIdsArray));
        }
        for (int i = 0; i < languages.length; i++) {
            driverLanguageDto = new DriverLanguageDto();
            driverLanguageDto.language = languages[i];
            // The current language starts as both selected and pending, so confirming without a
            // tap keeps it.
            if (languageId == i) {
                driverLanguageDto.selected = true;
                driverLanguageDto.isPending = true;
            }
            if (restrictedSystemLanguagesList.contains(driverMainContext.grabLanguageByIndex(i))) {
                driverLanguageDto.isRestricted = true;
            }
            driverLanguageDto.languageAcronym = driverMainContext.grabLanguageByIndex(i);
            languageList.add(driverLanguageDto);
        }
        List<DriverLanguageDto> dynamicLanguageList = new ArrayList<>();
        boolean isAnyLanguageRestricted = false;
        // The current language is always listed, even when restricted. Any other restricted
        // language is dropped. Example: with three entries, current index 1 restricted and index 2
        // restricted, the list holds entries 0 and 1 and the restriction message is shown.
        for (DriverLanguageDto language : languageList) {
            if (language.selected) {
                dynamicLanguageList.add(language);
                if (language.isRestricted) {
                    isAnyLanguageRestricted = true;
                }
            } else {
                if (!language.isRestricted) {
                    dynamicLanguageList.add(language);
                }
            }
        }
        // The message appears only when the language in use is itself restricted.
        if (isAnyLanguageRestricted) {
            languageRestrictedMsg.setVisibility(View.VISIBLE);
        }
        languageListDialogAdapter = new DriverLanguageListDialogAdapter(this, R.layout.langauge_item_layout, locale);
        languageListDialogAdapter.addAll(dynamicLanguageList);
        languagesListView.setAdapter(languageListDialogAdapter);
        languagesListView.setOnItemClickListener(this);

        languageDialog.getWindow().getDecorView().setBackgroundResource(R.drawable.rounded_edges_popup_background);
        languageDialog.getWindow().setDimAmount(0.3f);
        languageDialog.setCanceledOnTouchOutside(false);
        // With Back and outside taps disabled, only the cancel or confirm button closes this
        // dialog.
        languageDialog.setCancelable(false);
        languageDialog.show();
    }

    public void hideLanguageDialog() {
        if (languageDialog != null) {
            languageDialog.dismiss();
            // Nulling the reference makes the next showLanguageDialog build a fresh dialog and
            // adapter.
            languageDialog = null;
        }
    }

    private void setNewLocale(String lang) {
        // The application context is updated first, locale is read back from it, and then the
        // choice is stored in the database.
        driverMainContext.setLocale(lang);
        locale = driverMainContext.getLocale();
        driverMainContext.getDriverDataBaseFunctions().updateAppLanguages(lang);
    }

    public void showLanguageChangePopup() {
        // Shown after a language change; its OK button is handled in onClick.
        if (languageChangeDialog != null && languageChangeDialog.isShowing()) {
            // If the dialog is already showing, return immediately
            return;
        }
        languageChangeDialog = new Dialog(this);
        languageChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        languageChangeDialog.setContentView(R.layout._driver_change_language_dialog_layout);
        languageChangeDialog.setCanceledOnTouchOutside(false);
        SimpleDraweeView changeLanguageWebView = languageChangeDialog.findViewById(R.id.change_language_web_view);
        Button okButton = languageChangeDialog.findViewById(R.id.language_ok_button);
        okButton.setOnClickListener(this);
        languageChangeDialog.show();
    }

    public void hideLanguageChangePopup() {
        if (languageChangeDialog != null) {
            languageChangeDialog.dismiss();
        }
    }

    public void updateLocale() {
        // Sets the process default locale and the base context's resource configuration from the
        // locale field. Only resources looked up afterwards use the new language.
        Locale mLocale = new Locale(locale);
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    public void callRemoveUserService() {
        // Like callGetDriverTripsService, this is blocked while any trip is marked active.
        if (!isThereAnyActiveTrip()) {
            DriverCommonFunctions.showLoader(this);
            driverMainContext.getDriverServicesHandler().callRemoveUserService();
        } else {
            showEndActiveTripDialog();
        }


    }

    public void onRemoveUserSucceeded() {
        // The login screen starts before this one finishes, and finishThisActivity clears the
        // registration on the application context.
        startDriverLoginActivity();
        DriverCommonFunctions.hideLoader(this);
        finishThisActivity();
    }

    public void onRemoveUserFailed(int errorCode) {
        // Only closes the loader; the screen is otherwise left as it was.
        DriverCommonFunctions.hideLoader(this);
    }

    public void onAddDriverTripLogsFailed(int errorCode) {
        // A failed trip log request reuses the trip-fetch failure panel and its retry button.
        onGetDriverTripsFailed(errorCode);
    }

    private void startDriverLoginActivity() {
        Intent i = new Intent(this, DriverLoginActivity.class);
        startActivity(i);
    }

    public void finishThisActivity() {
        // Clearing the registration first means the check in onDestroy then finds it already null.
        driverMainContext.setDriverTripsActivity(null);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a screen closed by back or by the system leaves no reference behind
        if (driverMainContext.getDriverTripsActivity() == this) {
            driverMainContext.setDriverTripsActivity(null);
        }
    }

    public boolean isThereAnyActiveTrip() {
        // Either list can report an active trip. An adapter that is null or empty counts as having
        // none.
        if (driverGoingTripsListAdapter != null && driverGoingTripsListAdapter.getCount() > 0 && driverGoingTripsListAdapter.isThereAnyActiveTrip()) {
            return true;
        } else if (driverArrivingTripsListAdapter != null && driverArrivingTripsListAdapter.getCount() > 0 && driverArrivingTripsListAdapter.isThereAnyActiveTrip()) {
            return true;
        }
        return false;
    }

    public void showEndActiveTripDialog() {
        // The warning shown when a fetch, sign-out or new trip is blocked by a trip that is still
        // active.
        if (endActiveTripDialog != null && endActiveTripDialog.isShowing()) {
            // If the dialog is already showing, return immediately
            return;
        }
        endActiveTripDialog = new Dialog(this);
        endActiveTripDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        endActiveTripDialog.setContentView(R.layout._driver_you_need_to_stop_trip_dialog_layout);
        endActiveTripDialog.setCanceledOnTouchOutside(false);
        Button closeButton = endActiveTripDialog.findViewById(R.id.close_dialog_button);
        closeButton.setOnClickListener(this);
        endActiveTripDialog.show();
    }

    public void hideEndActiveTripDialog() {
        if (endActiveTripDialog != null) {
            endActiveTripDialog.dismiss();
        }
    }

    public void showDriverTripTakenDialog() {
        // Has one close button, which onClick routes to hideDriverTripTakenDialog.
        if (tripTakenDialog != null && tripTakenDialog.isShowing()) {
            // If the dialog is already showing, return immediately
            return;
        }
        tripTakenDialog = new Dialog(this);
        tripTakenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tripTakenDialog.setContentView(R.layout._driver_trip_taken_dialog_layout);
        tripTakenDialog.setCanceledOnTouchOutside(false);
        Button closeButton = tripTakenDialog.findViewById(R.id.trip_taken_close_dialog_button);
        closeButton.setOnClickListener(this);
        tripTakenDialog.show();
    }

    public void hideDriverTripTakenDialog() {
        if (tripTakenDialog != null) {
            tripTakenDialog.dismiss();
        }
    }

    public void showStartDriverTripDialog(int driverTripId) {
        if (startTripDialog != null && startTripDialog.isShowing()) {
            // If the dialog is already showing, return immediately
            return;
        }
        startTripDialog = new Dialog(this);
        startTripDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        startTripDialog.setContentView(R.layout._driver_start_trip_dialog_layout);
        startTripDialog.setCanceledOnTouchOutside(false);
        Button noButton = startTripDialog.findViewById(R.id.no_button);
        noButton.setOnClickListener(this);
        Button yesButton = startTripDialog.findViewById(R.id.yes_button);
        // The trip id rides on the yes button as its tag until onClick parses it and passes it to
        // onStartTripClicked.
        yesButton.setTag(driverTripId);
        yesButton.setOnClickListener(this);
        startTripDialog.show();
    }

    public void hideStartDriverTripDialog() {
        // Also called from onStartTripClicked, so the dialog is gone before any QR scan or start
        // request.
        if (startTripDialog != null) {
            startTripDialog.dismiss();
        }
    }
}
