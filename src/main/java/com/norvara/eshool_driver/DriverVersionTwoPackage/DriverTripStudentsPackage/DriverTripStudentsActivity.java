/*
 * Runs the student roster screen for one trip. Once fine location permission is granted, and also
 * background location on Android 10 and later, it loads the trip's students from the local
 * database into a list adapter, registers them with the Firebase handler and starts the location
 * service. Check-ins and check-outs go to Firebase through the handler. The matching success
 * methods then append a local log row, store the new state and move the next-student marker, which
 * can cover a group of students living within 50 m of each other. Ending a trip is a chain: an
 * optional teacher QR check, the Firebase end time, an upload of student and speed logs, then
 * stopping the trip on Firebase and closing the screen. Adapter positions are the shared key
 * across all these callbacks.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTripSpeedLogs;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppUtilsPackage.DriverCommonFunctions;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverThreeCompositeId;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverAppSettings;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverMessagesDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripSpeedLogsDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripStudentsDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripStudentsLogDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverUserDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverEnumsPackage.TripTypeEnums;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverForegroundServicesPackage.LocationServiceManager;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMapPackage.DriverMapActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverQRPackage.DriverStudentsQRCodeScanActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverQRPackage.DriverTeacherQRCodeScanActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Requests.DriverAddTripLogsRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Requests.DriverTripMessageRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.Adapters.DriverMessageSpinnerAdapter;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.Adapters.DriverTripStudentsListAdapter;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.Fragments.DriverTripStudentsLegendBottomSheetFragment;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.Fragments.DriverTripStudentsMainBottomSheetFragment;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.Requests.NotifyTeachersAboutStudentLocationRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.ViewDtos.DriverTripStudentsViewDto;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsSortPackage.Dtos.DriverStudentTripsLog;
import com.norvara.eshool_driver.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own click, list-item, spinner-selection and location listener, so onClick,
 * onItemClick and onItemSelected dispatch on view ids, and any new control wired to this must get
 * a case in those switches.
 */
public class DriverTripStudentsActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, LocationServiceManager.LocationUpdateListener
{
    private ListView studentListView;

    private ImageView toolbarSendMessageView, toolbarInfoImageView, toolbarBackImageView, toolbarOptionsImageView;

    private DriverTripStudentsListAdapter driverTripStudentsListAdapter;

    /**
     * Rebuilt in openSendMessageDialog each time a new dialog is created, and filled with the
     * stored driver messages.
     */
    DriverMessageSpinnerAdapter driverMessagesSpinnerAdapter;

    private DriverMainContext driverMainContext;

    /**
     * Trip whose students are shown, read from the DRIVER_TRIP_ID_FLAG extra. It stays 0 when the
     * extra is absent. Every database and Firebase call in this class is keyed by it.
     */
    private int tripId;

    private boolean isHandOver;

    private String locale;

    /**
     * These dialog views are looked up only in openSendMessageDialog. They stay null until the
     * dialog is first built, and afterwards they point at the newest dialog's views.
     */
    TextView popupErrorTextView;

    Spinner messagesSpinner;

    RelativeLayout timeInputContainer;

    RadioGroup radioButtonsGroup;

    RadioButton allStudentsRadioButton, notStudentsRadioButton, selectedStudentsRadioButton;

    /**
     * Null when no dialog exists. dismissSendMessageDialog resets it to null, while
     * hideSendMessageDialog keeps it so a failed send can show the same dialog again.
     */
    Dialog messageDialog;

    private LocationServiceManager serviceManager;

    TextInputEditText textInputEditText;

    /**
     * Used for both the fine and the background location request. onRequestPermissionsResult tells
     * the two apart by the first requested permission name.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;

    /**
     * Camera requests from the two QR openers use this code, which onRequestPermissionsResult does
     * not handle, so the scanner opens only on a later call once the permission is granted.
     */
    private final int REQUEST_CAMERA_PERMISSION = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout._driver_students_activity_main_layout);

        // The application object is cast to DriverMainContext, which hands out the database,
        // Firebase and services helpers used throughout this class.
        driverMainContext = ((DriverMainContext) getApplicationContext());

        // Registers this instance with the application context so other components can reach it.
        // finishThisActivity clears the registration by setting null.
        driverMainContext.setDriverTripStudentsActivity(this);

        locale = driverMainContext.getLocale();

        Intent intent = getIntent();

        // Without the extra, tripId keeps its default 0 and isHandOver stays false.
        if(intent.hasExtra("DRIVER_TRIP_ID_FLAG"))
        {
            tripId = intent.getIntExtra("DRIVER_TRIP_ID_FLAG", -1);

            isHandOver = intent.getBooleanExtra("DRIVER_TRIP_HAND_OVER_FLAG", false);
        }

        // Initialize the service manager
        serviceManager = LocationServiceManager.getInstance(this);

        // Views, the student list and the location service are set up only after location
        // permission is granted, so until then the list adapter is null.
        // grabAnotherDriverStudentsStates and onGrabNextStudents check for that.
        requestLocationPermissions();
    }

    public int getTripId()
    {
        return tripId;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Start listening for location updates
        serviceManager.setLocationListener(this);

    }

    @Override
    protected void onStart()
    {
        super.onStart();

    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unbinds the manager obtained from getInstance in onCreate when the screen is destroyed.
        serviceManager.unbindFromService();
    }

    /**
     * Runs only from the permission chain, before populateTripStudentsFromDatabase, which needs
     * the studentListView found here.
     */
    private void initViews()
    {
        studentListView = findViewById(R.id.student_list_view);

        toolbarInfoImageView = findViewById(R.id.toolbar_trips_info_image_view);

        toolbarSendMessageView = findViewById(R.id.toolbar_send_message_image_view);

        toolbarBackImageView = findViewById(R.id.toolbar_back_image_view);

        toolbarOptionsImageView = findViewById(R.id.toolbar_options_image_view);

        // The message icon shows only when the active user has trip messages enabled and at least
        // one stored message exists. A null or empty message list hides it.
        if(driverMainContext.getDriverDataBaseFunctions().grabActiveUser().tripMessagesEnabled)
        {
            List<DriverMessagesDB> driverMessagesDBList = driverMainContext.getDriverDataBaseFunctions().grabAllDriverMessages();

            if(driverMessagesDBList != null && !driverMessagesDBList.isEmpty())
            {
                toolbarSendMessageView.setVisibility(View.VISIBLE);
            }
            else
            {
                toolbarSendMessageView.setVisibility(View.GONE);
            }
        }
        else
        {
            toolbarSendMessageView.setVisibility(View.GONE);
        }

        toolbarInfoImageView.setOnClickListener(this);

        toolbarSendMessageView.setOnClickListener(this);

        toolbarBackImageView.setOnClickListener(this);

        toolbarOptionsImageView.setOnClickListener(this);
    }

    /**
     * Opens the student scanner in check mode, with SCAN_QR_STATE_EXTRA_KEY true, for this trip.
     * Without camera permission it only asks for it and returns.
     */
    public void openQRScanForCheckActivity()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            // Permission is not granted
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }

        Intent intent = new Intent(this, DriverStudentsQRCodeScanActivity.class);

        intent.putExtra("SCAN_QR_STATE_EXTRA_KEY", true);

        intent.putExtra("tripId", tripId);

        startActivity(intent);
    }

    /**
     * Same as openQRScanForCheckActivity but passes false, opening the scanner in uncheck mode.
     */
    public void openQRScanForUnCheckActivity()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            // Permission is not granted
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }

        Intent intent = new Intent(this, DriverStudentsQRCodeScanActivity.class);

        intent.putExtra("SCAN_QR_STATE_EXTRA_KEY", false);

        intent.putExtra("tripId", tripId);

        startActivity(intent);
    }

    /**
     * Fills the list in the order the database returns the trip's students, and that order fixes
     * the adapter positions every position-based callback below relies on. The active user's
     * displayStudentAbsence flag goes to the adapter. The Firebase handler then receives the
     * students under the user's generatedUserKey, a trip-owner listener keyed by this device's id,
     * and requests for other drivers' student states and for the next students, each given this
     * activity.
     */
    private void populateTripStudentsFromDatabase()
    {
        List<DriverTripStudentsDB> driverTripStudentsDBS = driverMainContext.getDriverDataBaseFunctions().grabDriverTripStudents(tripId);

        DriverUserDB driverUserDB = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();

        DriverAppSettings driverAppSettings = driverMainContext.getDriverDataBaseFunctions().grabAppSettings();

        driverTripStudentsListAdapter = new DriverTripStudentsListAdapter(this, R.layout._driver_student_list_item_layout, locale, driverUserDB.displayStudentAbsence);

        studentListView.setAdapter(driverTripStudentsListAdapter);

        driverTripStudentsListAdapter.addAll(generateViewDtos(driverTripStudentsDBS));

        driverMainContext.getDriverFireBaseHandler().addStudentsToDriver(driverUserDB.generatedUserKey, driverTripStudentsDBS);

        driverMainContext.getDriverFireBaseHandler().addTripOwnerListener(this, driverAppSettings.deviceId);

        studentListView.setOnItemClickListener(this);

        driverMainContext.getDriverFireBaseHandler().grabAnotherDriverStudentsStates(this);

        driverMainContext.getDriverFireBaseHandler().grabNextStudents(this);
    }

    /**
     * Applies student states fetched for another driver to the list. It does nothing while the
     * adapter does not exist yet.
     */
    public void grabAnotherDriverStudentsStates(List<DriverTripStudentsViewDto> driverTripStudentsViewDtoList)
    {
        if (driverTripStudentsListAdapter != null)
        {
            driverTripStudentsListAdapter.updateStudentsStates(driverTripStudentsViewDtoList);
        }
    }

    /**
     * Marks next students for the given key. A null or empty key, or a missing adapter, leaves the
     * list unchanged.
     */
    public void onGrabNextStudents(String generatedUserKey)
    {
        if (driverTripStudentsListAdapter != null && generatedUserKey != null && !generatedUserKey.isEmpty())
        {
            driverTripStudentsListAdapter.updateStudentsNextStates(generatedUserKey);
        }
    }

    /**
     * Handles losing the trip to someone else: local student states for this trip are reset, the
     * trips screen shows its dialog, location tracking stops and this screen closes through
     * finishThisActivity.
     */
    public void onTripTakenBySomeoneElse()
    {
        driverMainContext.getDriverDataBaseFunctions().resetDriverTripStudentState(tripId);

        driverMainContext.getDriverTripsActivity().showDriverTripTakenDialog();

        driverMainContext.stopLocationService();

        finishThisActivity();
    }

    /**
     * Builds one view dto per database row in the same order, copying display and state fields and
     * combining id1, id2 and sessionId into the composite id. An empty list gives an empty result.
     */
    private List<DriverTripStudentsViewDto> generateViewDtos(List<DriverTripStudentsDB> driverTripStudentsDBS)
    {
        List<DriverTripStudentsViewDto> driverTripStudentsViewDtos = new ArrayList<>();

        for(DriverTripStudentsDB driverTripStudentsDB : driverTripStudentsDBS)
        {
            DriverTripStudentsViewDto driverTripStudentsViewDto = new DriverTripStudentsViewDto();

            driverTripStudentsViewDto.generatedUserKey = driverTripStudentsDB.generatedUserKey;

            driverTripStudentsViewDto.imageURL = driverTripStudentsDB.imageURL;

            driverTripStudentsViewDto.fullName = driverTripStudentsDB.fullName;

            driverTripStudentsViewDto.tripId = driverTripStudentsDB.tripId;

            driverTripStudentsViewDto.id1 = driverTripStudentsDB.id1;

            driverTripStudentsViewDto.id2 = driverTripStudentsDB.id2;

            driverTripStudentsViewDto.sessionId = driverTripStudentsDB.sessionId;

            driverTripStudentsViewDto.absent = driverTripStudentsDB.absent;

            driverTripStudentsViewDto.selected = driverTripStudentsDB.selected;

            driverTripStudentsViewDto.isNext = driverTripStudentsDB.isNext;

            driverTripStudentsViewDto.latitude = driverTripStudentsDB.latitude;

            driverTripStudentsViewDto.longitude = driverTripStudentsDB.longitude;

            driverTripStudentsViewDto.locationDescription = driverTripStudentsDB.locationDescription;

            driverTripStudentsViewDto.id = new DriverThreeCompositeId(driverTripStudentsDB.id1, driverTripStudentsDB.id2, driverTripStudentsDB.sessionId);

            driverTripStudentsViewDtos.add(driverTripStudentsViewDto);
        }

        return driverTripStudentsViewDtos;
    }

    /**
     * Collects the adapter's items in list order and writes each item's current index into its
     * position field before returning them.
     */
    public List<DriverTripStudentsViewDto> grabTripStudentsViewDtos()
    {
        List<DriverTripStudentsViewDto> driverTripStudentsViewDtos = new ArrayList<>();

        for(int i = 0; i < driverTripStudentsListAdapter.getCount(); i ++)
        {
            DriverTripStudentsViewDto driverTripStudentsViewDto = driverTripStudentsListAdapter.getItem(i);

            driverTripStudentsViewDto.position = i;

            driverTripStudentsViewDtos.add(driverTripStudentsViewDto);
        }

        return driverTripStudentsViewDtos;
    }

    /**
     * Starts a check-in chain at position 0 using the first student's key and absent flag.
     * onSetAllStudentsCheckedInOutSucceeded then walks forward one student per confirmed write and
     * hides this loader at the last position.
     */
    public void onCheckInAllStudentsViewClicked()
    {
        DriverTripStudentsViewDto driverTripStudentsViewDto = driverTripStudentsListAdapter.getItem(0);

        if (driverTripStudentsViewDto != null)
        {
            DriverCommonFunctions.showLoader(this);

            driverMainContext.getDriverFireBaseHandler().setAllStudentsCheckedInOut(driverTripStudentsViewDto.generatedUserKey, 0, true, driverTripStudentsViewDto.absent);
        }
    }

    /**
     * Runs the same chain as check-in but with false. clearNextStudent is requested afterwards
     * even when no first item was found.
     */
    public void onCheckOutAllStudentsViewClicked()
    {
        DriverTripStudentsViewDto driverTripStudentsViewDto = driverTripStudentsListAdapter.getItem(0);

        if (driverTripStudentsViewDto != null)
        {
            DriverCommonFunctions.showLoader(this);

            driverMainContext.getDriverFireBaseHandler().setAllStudentsCheckedInOut(driverTripStudentsViewDto.generatedUserKey, 0, false, driverTripStudentsViewDto.absent);
        }

        driverMainContext.getDriverFireBaseHandler().clearNextStudent();
    }

    /**
     * When the active user must scan a teacher QR code to end a trip, ending waits for
     * onActivityResult. Otherwise the loader shows and the Firebase end-time write starts
     * directly.
     */
    public void onStopTripClicked()
    {
        DriverUserDB driverUserDB = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();

        if(driverUserDB.QRRequiredOnEndTrip)
        {
            launchDriverTeacherQRCodeScanActivity();
        }
        else
        {
            DriverCommonFunctions.showLoader(this);

            driverMainContext.getDriverFireBaseHandler().setTripEndTimeOnFirebase(this, tripId);
        }
    }

    /**
     * Used after a matching teacher QR scan. It starts the same end-time write as the path without
     * QR.
     */
    public void onStopTripCalled()
    {
        DriverCommonFunctions.showLoader(this);

        driverMainContext.getDriverFireBaseHandler().setTripEndTimeOnFirebase(this, tripId);
    }

    /**
     * Marks the trip inactive and resets its student states locally, then sends one end-trip log
     * request holding the trip duration, all stored student logs, all speed logs and the list of
     * students dropped outside home.
     */
    public void onFirebaseStopActiveTripSucceeded()
    {
        driverMainContext.getDriverDataBaseFunctions().updateActiveTrip(this, tripId, false);

        driverMainContext.getDriverDataBaseFunctions().resetDriverTripStudentState(tripId);

        DriverTripDB driverTripDB = driverMainContext.getDriverDataBaseFunctions().grabDriverTripById(tripId);

        DriverAddTripLogsRequest driverAddTripLogsRequest = new DriverAddTripLogsRequest();

        driverAddTripLogsRequest.tripId = tripId;

        driverAddTripLogsRequest.tripEnded = true;

        // Duration is the stored end string minus the stored start string. For example, end
        // 5,400,000 and start 1,800,000 give 3,600,000. If either string is null or empty, the
        // duration is 0.
        if (driverTripDB.endTripDurationMillisec != null && driverTripDB.durationMillisec != null && !driverTripDB.endTripDurationMillisec.isEmpty() && !driverTripDB.durationMillisec.isEmpty())
        {
            driverAddTripLogsRequest.durationMillisec = Math.round(Long.parseLong(driverTripDB.endTripDurationMillisec) - Long.parseLong(driverTripDB.durationMillisec));
        }
        else
        {
            driverAddTripLogsRequest.durationMillisec = 0;
        }

        // Both log tables are read whole here, since neither grab call takes a trip id.
        driverAddTripLogsRequest.students = grabDriverTripStudentsLogDB(driverMainContext.getDriverDataBaseFunctions().grabDriverTripStudentsLogDB());

        driverAddTripLogsRequest.tripSpeedLogs = grabDriverTripSpeedLogs(driverMainContext.getDriverDataBaseFunctions().grabDriverTripSpeedLogs());

        driverAddTripLogsRequest.studentsDroppedOutsideHomeLocation = driverMainContext.getDriverDataBaseFunctions().grabStudentsDroppedOutsideHomeLocation();

        driverMainContext.getDriverServicesHandler().callAddDriverEndTripLogsService(driverAddTripLogsRequest);
    }

    /**
     * Copies each local student log row into an upload dto in order. statusDurationMillisec is the
     * offset from trip start that handleStudentLogs stored.
     */
    public List<DriverStudentTripsLog> grabDriverTripStudentsLogDB(List<DriverTripStudentsLogDB> driverTripStudentsLogDBS)
    {
        List<DriverStudentTripsLog> driverStudentTripsLogs = new ArrayList<>();

        for(DriverTripStudentsLogDB driverTripStudentsLogDB : driverTripStudentsLogDBS)
        {
            DriverStudentTripsLog driverStudentTripsLog = new DriverStudentTripsLog();

            driverStudentTripsLog.studentId = driverTripStudentsLogDB.studentId;

            driverStudentTripsLog.status = driverTripStudentsLogDB.status;

            driverStudentTripsLog.statusDurationMillisec = driverTripStudentsLogDB.statusDurationMillisec;

            driverStudentTripsLog.latitude = driverTripStudentsLogDB.latitude;

            driverStudentTripsLog.longitude = driverTripStudentsLogDB.longitude;

            driverStudentTripsLogs.add(driverStudentTripsLog);
        }

        return driverStudentTripsLogs;
    }

    /**
     * Converts each speed log row for upload. Both duration strings go through Long.parseLong, so
     * a null or non-numeric value throws NumberFormatException. The end offset is read from
     * speedLimitExceededDurationMillisec.
     */
    public List<DriverTripSpeedLogs> grabDriverTripSpeedLogs(List<DriverTripSpeedLogsDB> driverTripSpeedLogsDBS)
    {
        List<DriverTripSpeedLogs> driverTripSpeedLogs = new ArrayList<>();

        for(DriverTripSpeedLogsDB driverTripSpeedLogsDB : driverTripSpeedLogsDBS)
        {
            DriverTripSpeedLogs driverTripSpeedLog = new DriverTripSpeedLogs();

            driverTripSpeedLog.maxSpeed = driverTripSpeedLogsDB.maxSpeed.intValue();

            driverTripSpeedLog.speedLimit = driverTripSpeedLogsDB.speedLimit.intValue();

            driverTripSpeedLog.speedLimitExceededFromDurationMillisec = Long.parseLong(driverTripSpeedLogsDB.speedLimitExceededFromDurationMillisec);

            driverTripSpeedLog.speedLimitExceededToDurationMillisec = Long.parseLong(driverTripSpeedLogsDB.speedLimitExceededDurationMillisec);

            driverTripSpeedLogs.add(driverTripSpeedLog);
        }

        return driverTripSpeedLogs;
    }

    /**
     * Forwards the updated trip id so the trips screen can refresh its lists.
     */
    public void onUpdateActiveTripSucceeded(int tripIdResult)
    {
        driverMainContext.getDriverTripsActivity().updateActiveTripInLists(tripIdResult);
    }

    /**
     * Runs once the end-trip logs are accepted. It stops location tracking and starts the Firebase
     * stop, whose completion method endTripOnFireBaseCompleted hides the loader and closes this
     * screen. It then stores the end time locally and marks the trip inactive on the trips screen.
     * The parameter shadows the tripId field.
     */
    public void onAddDriverEndTripLogsSucceeded(int tripId)
    {
        driverMainContext.stopLocationService();

        endTripOnFireBase();

        driverMainContext.getDriverDataBaseFunctions().updateTripEndTimeInDatabase(tripId);

        driverMainContext.getDriverTripsActivity().updateActiveTrip(tripId, false);
    }

    /**
     * Hides the loader shown when stopping began and shows the error text for the code. The screen
     * stays open, so stopping can be tried again.
     */
    public void onAddDriverEndTripLogsFailed(int errorCode)
    {
        DriverCommonFunctions.hideLoader(this);

        Snackbar.make(findViewById(android.R.id.content), ("Stop Trip Failed! " + DriverCommonFunctions.generateErrorByCode(this, errorCode)), Snackbar.LENGTH_LONG).show();
    }

    public void endTripOnFireBase()
    {
        driverMainContext.getDriverFireBaseHandler().stopTrip(this);
    }

    /**
     * Last step of ending a trip. It leaves through finishThisActivity, so the owner listener and
     * the context registration are removed too.
     */
    public void endTripOnFireBaseCompleted()
    {
        DriverCommonFunctions.hideLoader(this);

        finishThisActivity();
    }

    /**
     * Shows a new options sheet on each call, under an empty fragment tag.
     */
    public void showDriverTripStudentsMainBottomSheetFragment()
    {
        DriverTripStudentsMainBottomSheetFragment bottomSheetDialogFragment = new DriverTripStudentsMainBottomSheetFragment();

        bottomSheetDialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Shows a new legend sheet on each call, under an empty fragment tag.
     */
    public void showDriverTripStudentsLegendBottomSheetFragment()
    {
        DriverTripStudentsLegendBottomSheetFragment bottomSheetDialogFragment = new DriverTripStudentsLegendBottomSheetFragment();

        bottomSheetDialogFragment.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches by view id across the toolbar icons and the message dialog's controls. The
        // three radio buttons are kept exclusive by hand: each branch unchecks the other two
        // before checking its own.
        switch (view.getId())
        {
            case R.id.toolbar_send_message_image_view:
                openSendMessageDialog(view);
                break;

            case R.id.toolbar_trips_info_image_view:
                showDriverTripStudentsLegendBottomSheetFragment();
                break;

            case R.id.all_students_radio:
                selectedStudentsRadioButton.setChecked(false);
                notStudentsRadioButton.setChecked(false);
                allStudentsRadioButton.setChecked(true);
                break;

            case R.id.not_students_radio:
                selectedStudentsRadioButton.setChecked(false);
                allStudentsRadioButton.setChecked(false);
                notStudentsRadioButton.setChecked(true);
                break;

            case R.id.selected_students_radio:
                allStudentsRadioButton.setChecked(false);
                notStudentsRadioButton.setChecked(false);
                selectedStudentsRadioButton.setChecked(true);
                break;

            // Cancel dismisses the dialog, so the next open builds it from scratch.
            case R.id.popup_cancel_button:
                dismissSendMessageDialog();
                break;
            // Validation and sending happen in callSendMessageService, which also decides whether
            // the dialog stays visible.
            case R.id.popup_add_button:
                callSendMessageService();
                break;

            case R.id.toolbar_back_image_view:
                finishThisActivity();
                break;

            case R.id.toolbar_options_image_view:
                showDriverTripStudentsMainBottomSheetFragment();
                break;
        }
    }

    /**
     * Every exit goes through here: back, the toolbar back icon, permission denial, a trip taken
     * by someone else and the end of a trip. The trip-owner listener is removed and the
     * application's reference to this activity is cleared before finish.
     */
    private void finishThisActivity()
    {
        driverMainContext.getDriverFireBaseHandler().removeTripOwnerListener();

        driverMainContext.setDriverTripStudentsActivity(null);

        finish();
    }

    /**
     * Back is routed through finishThisActivity instead of the default handling, so the same
     * cleanup runs.
     */
    @Override
    public void onBackPressed()
    {
        finishThisActivity();
    }

    /**
     * A tap toggles the tapped student, with the new state being the opposite of selected. For a
     * check-out the home-zone result is worked out before the Firebase write and passed along with
     * it.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
    {
        switch(adapterView.getId())
        {
            case R.id.student_list_view:

                DriverTripStudentsViewDto driverTripStudentsViewDto = driverTripStudentsListAdapter.getItem(position);

                if (driverTripStudentsViewDto != null)
                {
                    boolean studentSelected = driverTripStudentsViewDto.selected;

                    driverMainContext.getDriverFireBaseHandler().setStudentCheckedInOut(driverTripStudentsViewDto.generatedUserKey, position, !studentSelected, driverTripStudentsViewDto.absent, grabDroppedInHomeZone(driverTripStudentsViewDto, !studentSelected));
                }
                break;
        }
    }

    /**
     * Returns null unless all of these hold: an active user with parentCustomLocationEnabled, both
     * student coordinates present, an arriving trip, and a check-out. In that case it compares the
     * last known location with the student's home and sends the result to Firebase through
     * updateDroppedOutsideHome. With no last known location the result is still null.
     */
    public Boolean grabDroppedInHomeZone(DriverTripStudentsViewDto driverTripStudentsViewDto, boolean studentChecked)
    {
        Location lastKnownLocation = driverMainContext.getLocationForegroundService().getLastKnownLocation();

        DriverUserDB driverUserDB = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();

        DriverTripDB driverTripDB = driverMainContext.getDriverDataBaseFunctions().grabDriverTripById(tripId);

        Boolean droppedInHomeLocation = null;

        if(driverUserDB != null && driverUserDB.parentCustomLocationEnabled && driverTripStudentsViewDto.longitude != null && driverTripStudentsViewDto.latitude != null && (driverTripDB.type == TripTypeEnums.arriving.ordinal()) && !studentChecked)
        {
            droppedInHomeLocation = checkIfDroppedInHomeZone(driverTripStudentsViewDto, lastKnownLocation);

            driverMainContext.getDriverFireBaseHandler().updateDroppedOutsideHome(driverTripStudentsViewDto.generatedUserKey, droppedInHomeLocation);
        }

        return droppedInHomeLocation;
    }

    /**
     * Makes the same write as a list tap, but the scanner decides the new state instead of
     * toggling the current one.
     */
    public void changeStudentStateFromQR(DriverTripStudentsViewDto driverTripStudentsViewDto, int position, boolean studentChecked)
    {
        driverMainContext.getDriverFireBaseHandler().setStudentCheckedInOut(driverTripStudentsViewDto.generatedUserKey, position, studentChecked, driverTripStudentsViewDto.absent, grabDroppedInHomeZone(driverTripStudentsViewDto, studentChecked));
    }

    /**
     * Appends a log row for one check-in or check-out. The trip's durationMillisec is used as the
     * start time, so the offset is now minus start: with start 1,000,000 and now 1,600,000 the row
     * gets 600,000. A null or empty start leaves the offset at 0, and a non-numeric one throws
     * NumberFormatException. Returns the home-zone flag it logged.
     */
    public Boolean handleStudentLogs(DriverTripStudentsViewDto driverTripStudentsViewDto, boolean studentChecked)
    {
        long currentMilliSec = Calendar.getInstance().getTimeInMillis();

        DriverTripDB driverTripDB = driverMainContext.getDriverDataBaseFunctions().grabDriverTripById(tripId);

        DriverUserDB driverUserDB = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();

        long durationMillisec = 0;

        if(driverTripDB.durationMillisec != null && !driverTripDB.durationMillisec.equals("") && Long.valueOf(driverTripDB.durationMillisec) != null)
        {
            durationMillisec = currentMilliSec - Long.valueOf(driverTripDB.durationMillisec);
        }

        Location lastKnownLocation = driverMainContext.getLocationForegroundService().getLastKnownLocation();

        Boolean droppedInHomeLocation = null;

        // Uses the same home-zone rule as grabDroppedInHomeZone but without the Firebase update.
        // The flag goes into the log row and is returned for the teacher notification.
        if(driverUserDB != null && driverUserDB.parentCustomLocationEnabled && driverTripStudentsViewDto.longitude != null && driverTripStudentsViewDto.latitude != null && (driverTripDB.type == TripTypeEnums.arriving.ordinal()) && !studentChecked)
        {
            droppedInHomeLocation = checkIfDroppedInHomeZone(driverTripStudentsViewDto, lastKnownLocation);
        }

        // Status 1 = checked in, 2 = checked out
        driverMainContext.getDriverDataBaseFunctions().insertDriverStudentTripsLog(new DriverTripStudentsLogDB(driverTripStudentsViewDto.id1,
                                                                                                              studentChecked ? 1 : 2,
                                                                                                              (int) durationMillisec,
                                                                                                              lastKnownLocation != null ? String.valueOf(lastKnownLocation.getLatitude()) : null,
                                                                                                              lastKnownLocation != null ? String.valueOf(lastKnownLocation.getLongitude()) : null, droppedInHomeLocation));

        return droppedInHomeLocation;
    }

    /**
     * Measures the distance in metres from the student's home to the current location, which
     * distanceBetween writes to index 0. It returns true when that distance is within
     * CONSTANTS.HOME_ZONE_VALUE, inclusive. A missing dto, coordinate or location gives null, and
     * non-numeric coordinate strings make Double.parseDouble throw NumberFormatException.
     */
    public Boolean checkIfDroppedInHomeZone(DriverTripStudentsViewDto driverTripStudentsViewDto, Location currentLocation)
    {
        if (driverTripStudentsViewDto == null || driverTripStudentsViewDto.latitude == null || driverTripStudentsViewDto.longitude == null || currentLocation == null)
        {
            return null;
        }

        float[] distanceResults = new float[2];

        Location.distanceBetween(Double.parseDouble(driverTripStudentsViewDto.latitude), Double.parseDouble(driverTripStudentsViewDto.longitude), currentLocation.getLatitude(), currentLocation.getLongitude(), distanceResults);

        return distanceResults[0] <= CONSTANTS.HOME_ZONE_VALUE;
    }

    /**
     * One link of the check-all chain. It logs and stores the state of the student at position,
     * then asks Firebase to set position + 1 with the same state and that student's absent flag.
     * With 3 students the writes go 0, 1, 2, and the loader hides once position 2 is confirmed.
     */
    public void onSetAllStudentsCheckedInOutSucceeded(int position, boolean studentChecked)
    {
        DriverTripStudentsViewDto driverTripStudentsViewDto = driverTripStudentsListAdapter.getItem(position);

        handleStudentLogs(driverTripStudentsViewDto, studentChecked);

        if(driverTripStudentsViewDto != null)
        {
            driverMainContext.getDriverDataBaseFunctions().updateDriverTripStudentState(this, position, tripId, driverTripStudentsViewDto.generatedUserKey, studentChecked);
        }
        if (position < driverTripStudentsListAdapter.getCount() - 1)
        {
            DriverTripStudentsViewDto driverTripStudentsViewDtoForNextUpdate = driverTripStudentsListAdapter.getItem(position + 1);

            if (driverTripStudentsViewDtoForNextUpdate != null)
            {
                driverMainContext.getDriverFireBaseHandler().setAllStudentsCheckedInOut(driverTripStudentsViewDtoForNextUpdate.generatedUserKey, position + 1, studentChecked, driverTripStudentsViewDtoForNextUpdate.absent);
            }
        }
        else
        {
            DriverCommonFunctions.hideLoader(this);
        }
    }

    /**
     * Runs after Firebase confirms a single student's toggle. It writes a log, updates local
     * state, then moves the next-student marker forward. afterNextStudentIsFar is true only on the
     * recursive call below, and that call skips the log and the local state update of the student
     * at that position.
     */
    public void onSetStudentCheckedInOutSucceeded(int position, boolean studentChecked, boolean afterNextStudentIsFar)
    {
        DriverTripStudentsViewDto currentDriverTripStudentsViewDto = driverTripStudentsListAdapter.getItem(position);

        // The recursive call passes null because no student changed state at that position.
        Boolean droppedInHomeZone = afterNextStudentIsFar ? null : handleStudentLogs(currentDriverTripStudentsViewDto, studentChecked);

        if (currentDriverTripStudentsViewDto != null && !afterNextStudentIsFar)
        {
            driverMainContext.getDriverDataBaseFunctions().updateDriverTripStudentState(this, position, tripId, currentDriverTripStudentsViewDto.generatedUserKey, studentChecked);
        }

        if (position < driverTripStudentsListAdapter.getCount() - 1)
        {
            DriverTripStudentsViewDto nextDriverTripStudentsViewDto = driverTripStudentsListAdapter.getItem(position + 1);

            List<String> nextStudentKeys = new ArrayList<>();

            // The marker moves straight to the next student only on a check-in, and only when that
            // student is not selected, not already next and not absent.
            if (studentChecked && nextDriverTripStudentsViewDto != null && !nextDriverTripStudentsViewDto.selected && !nextDriverTripStudentsViewDto.isNext && !nextDriverTripStudentsViewDto.absent)
            {
                driverMainContext.getDriverFireBaseHandler().setNextStudent(nextDriverTripStudentsViewDto.generatedUserKey, position + 1);

                nextStudentKeys.add(nextDriverTripStudentsViewDto.generatedUserKey);

                int endUpdatePosition = position + 1;

                // The grouping scan runs only when at least two students follow the current one.
                // With 5 students it runs from positions 0, 1 and 2; at position 3 only one student
                // is marked.
                if(position + 2 < driverTripStudentsListAdapter.getCount())
                {
                    for (int i = position + 2; i < driverTripStudentsListAdapter.getCount(); i++)
                    {
                        DriverTripStudentsViewDto inList = driverTripStudentsListAdapter.getItem(i);

                        // Students with a missing or blank longitude are passed over without
                        // ending the scan. Only a student with coordinates more than 50 m from the
                        // next student stops it. With the custom-location setting off, every
                        // comparison is false, so the scan stops at the first student that has
                        // coordinates.
                        if (nextDriverTripStudentsViewDto.longitude != null && !nextDriverTripStudentsViewDto.longitude.trim().isEmpty() && inList != null && inList.longitude != null && !inList.longitude.trim().isEmpty())
                        {
                            if(checkIfAfterNextStudentIsNear(inList.latitude, inList.longitude, nextDriverTripStudentsViewDto.latitude, nextDriverTripStudentsViewDto.longitude))
                            {
                                nextStudentKeys.add(inList.generatedUserKey);

                                endUpdatePosition = i;
                            }
                            else
                            {
                                break;
                            }
                        }
                    }

                    // The range is inclusive, so students skipped inside it are marked locally
                    // too. Next at 1, a blank longitude at 2 and a near student at 3 give keys for
                    // 1 and 3 but the range 1 to 3.
                    driverMainContext.getDriverFireBaseHandler().setNextStudentList(nextStudentKeys, position + 1, endUpdatePosition);
                }
                else
                {
                    driverMainContext.getDriverFireBaseHandler().setNextStudentList(nextStudentKeys, position + 1, position + 1);
                }
            }
            else if (studentChecked && currentDriverTripStudentsViewDto != null && !currentDriverTripStudentsViewDto.selected && !currentDriverTripStudentsViewDto.isNext)
            {
                if (nextDriverTripStudentsViewDto != null && !nextDriverTripStudentsViewDto.selected && !nextDriverTripStudentsViewDto.isNext)
                {
                    onSetStudentCheckedInOutSucceeded(position + 1, true, true);
                }
                else
                {
                    driverMainContext.getDriverFireBaseHandler().setNextStudent("", -1);

                    driverMainContext.getDriverFireBaseHandler().setNextStudentList(new ArrayList<>(), position + 1, position + 1);
                }
            }
        }
        else
        {
            // The last student has no successor, so the marker is cleared with an empty key and
            // index -1.
            driverMainContext.getDriverFireBaseHandler().setNextStudent("", -1);
        }

        DriverTripDB driverTripDB = driverMainContext.getDriverDataBaseFunctions().grabDriverTripById(tripId);

        // On an arriving trip every check-out sends the teacher notification, with this student's
        // id1 added to the stored outside-home list when dropped outside the home zone.
        if (driverTripDB.type == TripTypeEnums.arriving.ordinal() && !studentChecked)
        {
            List<Integer> droppedOutsideHomeLocations = driverMainContext.getDriverDataBaseFunctions().grabStudentsDroppedOutsideHomeLocation();

            // A null flag, from a check-out where the home check did not apply, adds nothing to
            // the list.
            if (Boolean.FALSE.equals(droppedInHomeZone))
            {
                droppedOutsideHomeLocations.add(currentDriverTripStudentsViewDto.id.id1);
            }

            NotifyTeachersAboutStudentLocationRequest notifyTeachersAboutStudentLocationRequest = new NotifyTeachersAboutStudentLocationRequest();

            notifyTeachersAboutStudentLocationRequest.tripId = tripId;

            notifyTeachersAboutStudentLocationRequest.studentsDroppedOutsideHomeLocation = droppedOutsideHomeLocations;

            driverMainContext.getDriverServicesHandler().callNotifyTeachersAboutStudentLocationService(notifyTeachersAboutStudentLocationRequest);
        }
    }

    /**
     * Returns true when the two points are at most 50 m apart. It is false whenever there is no
     * active user or the user lacks parentCustomLocationEnabled. All four strings are parsed with
     * Double.parseDouble.
     */
    private boolean checkIfAfterNextStudentIsNear(String latitude1, String longitude1, String latitude2, String longitude2)
    {
        DriverUserDB driverUserDB = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();

        if(driverUserDB == null || !driverUserDB.parentCustomLocationEnabled)
        {
            return false;
        }

        float[] distanceResults = new float[2];

        Location.distanceBetween(Double.parseDouble(latitude1), Double.parseDouble(longitude1), Double.parseDouble(latitude2), Double.parseDouble(longitude2), distanceResults);

        return distanceResults[0] <= 50;
    }

    /**
     * Apart from the initial copy from the database, this is the only place in this class that
     * sets an item's selected flag. The refresh redraws the list with the new state.
     */
    public void onUpdateDriverTripStudentStateInDatabaseSucceeded(int studentAdapterPosition, int tripId, String generatedKey, boolean studentChecked)
    {
        DriverTripStudentsViewDto driverTripStudentsViewDto = driverTripStudentsListAdapter.getItem(studentAdapterPosition);

        if (driverTripStudentsViewDto != null)
        {
            driverTripStudentsViewDto.selected = studentChecked;

            driverTripStudentsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears every marker first, so an index below 0 leaves no student marked.
     */
    public void onSetNextStudentSucceeded(int studentIndex)
    {
        onClearNextStudentSucceeded();

        if (studentIndex >= 0)
        {
            DriverTripStudentsViewDto driverTripStudentsViewDto = driverTripStudentsListAdapter.getItem(studentIndex);

            if (driverTripStudentsViewDto != null)
            {
                driverTripStudentsViewDto.isNext = true;

                driverTripStudentsListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears all markers, then marks startIndex through endIndex inclusive, skipping indices
     * outside the list. For example, 2 and 4 mark three students. The list is refreshed once at
     * the end.
     */
    public void onSetNextStudentListSucceeded(int startIndex, int endIndex)
    {
        onClearNextStudentSucceeded();

        for(int i = startIndex; i <= endIndex; i++)
        {
            if (i >= 0 && i < driverTripStudentsListAdapter.getCount())
            {
                DriverTripStudentsViewDto driverTripStudentsViewDto = driverTripStudentsListAdapter.getItem(i);

                if (driverTripStudentsViewDto != null)
                {
                    driverTripStudentsViewDto.isNext = true;
                }
            }
        }

        driverTripStudentsListAdapter.notifyDataSetChanged();
    }

    /**
     * Resets isNext on every item and refreshes once. It is also the first step of both set
     * callbacks above.
     */
    public void onClearNextStudentSucceeded()
    {
        for(int i = 0; i < driverTripStudentsListAdapter.getCount(); i++)
        {
            DriverTripStudentsViewDto driverTripStudentsViewDto = driverTripStudentsListAdapter.getItem(i);

            if (driverTripStudentsViewDto != null)
            {
                driverTripStudentsViewDto.isNext = false;
            }
        }

        driverTripStudentsListAdapter.notifyDataSetChanged();
    }

    /**
     * First step of the permission chain started in onCreate. Without fine location it asks for it
     * and waits for onRequestPermissionsResult; otherwise it goes on to background location.
     */
    public void requestLocationPermissions()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Permission is not granted
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }
        else
        {
            requestBackgroundLocationPermission();
        }
    }

    /**
     * On Android 10 (API level 29) and later, background location must also be granted before
     * setup. On older versions setup runs at once. Setup is always initViews, then
     * populateTripStudentsFromDatabase, then startLocationService, in that order, because the list
     * needs the views.
     */
    private void requestBackgroundLocationPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // Request background location permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
            else
            {
                // Permission granted
                initViews();

                populateTripStudentsFromDatabase();

                driverMainContext.startLocationService();
            }
        }
        else
            {
            // Background location not required for older versions
            initViews();

            populateTripStudentsFromDatabase();

            driverMainContext.startLocationService();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    requestBackgroundLocationPermission();
                }
                else if (permissions[0].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                {
                    initViews();

                    populateTripStudentsFromDatabase();

                    driverMainContext.startLocationService();
                }
            }
            else
            {
                finishThisActivity();
            }
        }
    }

    /**
     * Passes the end time straight to the database helper, with the caller's context.
     */
    public void updateTripEndTimeInDatabase(Context context, String tripEndTime, int tripIdResult)
    {
        driverMainContext.getDriverDataBaseFunctions().updateTripEndTimeInDatabase(context, tripEndTime, tripIdResult);
    }

    /**
     * Builds the dialog only when none exists or the current one is not showing. A hidden dialog
     * counts as not showing, so it is rebuilt with new views and the field references move to
     * them. The spinner starts at the first stored message.
     */
    public void openSendMessageDialog(View view)
    {
        if(messageDialog == null || !messageDialog.isShowing())
        {
            messageDialog = new Dialog(this);

            messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            messageDialog.setContentView(R.layout._driver_message_dialog_layout);

            messageDialog.getWindow().getDecorView().setBackgroundResource(R.drawable.popup_background);

            messageDialog.setCanceledOnTouchOutside(false);

            Button popupCancelButton = messageDialog.findViewById(R.id.popup_cancel_button);

            Button popupAddButton = messageDialog.findViewById(R.id.popup_add_button);

            timeInputContainer = messageDialog.findViewById(R.id.time_input_container);

            messagesSpinner = messageDialog.findViewById(R.id.driver_messages_spinner);

            popupErrorTextView = messageDialog.findViewById(R.id.popup_error_text);

            List<DriverMessagesDB> driverMessagesDBList = driverMainContext.getDriverDataBaseFunctions().grabDriverMessagesDBList();

            driverMessagesSpinnerAdapter = new DriverMessageSpinnerAdapter(this, R.layout.spinner_text_view_layout);

            driverMessagesSpinnerAdapter.addAll(driverMessagesDBList);

            driverMessagesSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);

            messagesSpinner.setAdapter(driverMessagesSpinnerAdapter);

            messagesSpinner.setSelection(0);

            messagesSpinner.setOnItemSelectedListener(this);

            allStudentsRadioButton = messageDialog.findViewById(R.id.all_students_radio);

            selectedStudentsRadioButton = messageDialog.findViewById(R.id.selected_students_radio);

            notStudentsRadioButton = messageDialog.findViewById(R.id.not_students_radio);

            textInputEditText = messageDialog.findViewById(R.id.time_input_edit_text);

            popupCancelButton.setOnClickListener(this);

            popupAddButton.setOnClickListener(this);

            allStudentsRadioButton.setOnClickListener(this);

            selectedStudentsRadioButton.setOnClickListener(this);

            notStudentsRadioButton.setOnClickListener(this);
        }

        messageDialog.show();
    }

    /**
     * Re-shows a hidden dialog, keeping the choices made in it.
     */
    public void showSendMessageDialog()
    {
        if(messageDialog != null)
        {
            messageDialog.show();
        }
    }

    public void hideSendMessageDialog()
    {
        if(messageDialog != null)
        {
            messageDialog.hide();
        }
    }

    /**
     * Dropping the reference makes the next openSendMessageDialog build a fresh dialog.
     */
    public void dismissSendMessageDialog()
    {
        if(messageDialog != null)
        {
            messageDialog.dismiss();

            messageDialog = null;
        }
    }

    /**
     * The audience is passed to grabStudentIdListForMessage as all = null, not_students = false
     * and selected_students = true. With no option chosen nothing is sent and the dialog stays
     * open with its error shown.
     */
    public void callSendMessageService()
    {
        DriverMessagesDB driverMessagesDB = (DriverMessagesDB) messagesSpinner.getSelectedItem();

        boolean isValid = true;

        Boolean absentStudents = null;

        // The audience is the first checked radio button in the order all, not students, selected.
        if(allStudentsRadioButton != null && allStudentsRadioButton.isChecked())
        {
            absentStudents = null;
        }
        else if(notStudentsRadioButton != null && notStudentsRadioButton.isChecked())
        {
            absentStudents = false;
        }
        else if(selectedStudentsRadioButton != null && selectedStudentsRadioButton.isChecked())
        {
            absentStudents = true;
        }
        else
        {
            isValid = false;
        }

        if(isValid)
        {
            // The dialog is hidden rather than dismissed, so onCallSendDriverMessageFailed can
            // show it again with the choices intact.
            hideSendMessageDialog();

            DriverCommonFunctions.showLoader(this);

            popupErrorTextView.setVisibility(View.GONE);

            DriverTripMessageRequest driverTripMessageRequest = new DriverTripMessageRequest();

            driverTripMessageRequest.tripId = tripId;

            driverTripMessageRequest.tripMessage = driverMessagesDB.message;

            // The time text is sent even when the time field is hidden for the chosen message.
            driverTripMessageRequest.tripDurationMessage = textInputEditText.getText().toString();

            driverTripMessageRequest.studentIdList = driverTripStudentsListAdapter.grabStudentIdListForMessage(absentStudents);

            driverMainContext.getDriverServicesHandler().callSendDriverMessageService(driverTripMessageRequest);
        }
        else
        {
            popupErrorTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A successful send drops the dialog and clears the loader shown in callSendMessageService.
     */
    public void onCallSendDriverMessageSucceeded()
    {
        dismissSendMessageDialog();

        DriverCommonFunctions.hideLoader(this);
    }

    /**
     * On failure the hidden dialog comes back so the driver can retry without re-entering
     * anything.
     */
    public void onCallSendDriverMessageFailed(int errorCode)
    {
        showSendMessageDialog();

        DriverCommonFunctions.hideLoader(this);

        Snackbar.make(findViewById(android.R.id.content), ("Send Message Failed! " + DriverCommonFunctions.generateErrorByCode(this, errorCode)), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        switch (adapterView.getId())
        {
            // Shows the time input only for messages whose durationMessageRequired flag is set.
            case R.id.driver_messages_spinner:

                DriverMessagesDB driverMessagesDB = (DriverMessagesDB) messagesSpinner.getSelectedItem();

                if(!driverMessagesDB.durationMessageRequired)
                {
                    timeInputContainer.setVisibility(View.GONE);
                }
                else
                {
                    timeInputContainer.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }

    /**
     * Converts the service manager's last fix to a LatLng, or returns null when there is none.
     */
    public LatLng getLastLocation()
    {
        Location location = serviceManager.getLastKnownLocation();

        if(location != null)
        {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }

        return null;
    }

    @Override
    public void onLocationUpdate(Location location)
    {
    }

    /**
     * Opens the map for this trip under the same extra key that onCreate reads.
     */
    public void launchDriverMapActivity()
    {
        Intent intent = new Intent(this, DriverMapActivity.class);

        intent.putExtra("DRIVER_TRIP_ID_FLAG", tripId);

        startActivity(intent);
    }

    /**
     * Tracks speeding spans for the trip and is skipped when the trip has no positive speedLimit.
     * Offsets are now minus the stored trip start, or 0 when that start is null or empty. Above
     * the limit, the existing record is updated with the new speed and "0" when
     * getIfSpeedTripDurationExceeded is true; otherwise a record is inserted with speed, limit,
     * offset and "0". At or below the limit, an existing record gets speed 0 and the current
     * offset. With limit 60, a speed of 72 exceeds it but 60 does not.
     */
    public void updateOrInsertSpeedLimitExceedDuration(float speedInKMH)
    {
        DriverTripDB driverTrip = driverMainContext.getDriverDataBaseFunctions().grabDriverTripById(tripId);

        if (driverTrip.speedLimit != null && driverTrip.speedLimit > 0)
        {
            float speedLimit = driverTrip.speedLimit;

            long currentTime = Calendar.getInstance().getTimeInMillis();

            long durationMillisec = 0;

            if(driverTrip.durationMillisec != null && !driverTrip.durationMillisec.equals("") && Long.valueOf(driverTrip.durationMillisec) != null)
            {
                durationMillisec = currentTime - Long.valueOf(driverTrip.durationMillisec);
            }

            if (speedInKMH > speedLimit)
            {
                if (driverMainContext.getDriverDataBaseFunctions().getIfSpeedTripDurationExceeded())
                {
                    driverMainContext.getDriverDataBaseFunctions().updateSpeedLimitExceedDuration(speedInKMH, "0");
                }
                else
                {
                    driverMainContext.getDriverDataBaseFunctions().insertSpeedLimitExceedDuration(speedInKMH, speedLimit, "" + durationMillisec, "0");
                }
            }
            else
            {
                if (driverMainContext.getDriverDataBaseFunctions().getIfSpeedTripDurationExceeded())
                {
                    driverMainContext.getDriverDataBaseFunctions().updateSpeedLimitExceedDuration(0f, "" + durationMillisec);
                }
            }
        }
    }

    /**
     * Opens the teacher scanner for a result under CONSTANTS.SCAN_QR_CODE_REQUEST, which
     * onActivityResult checks.
     */
    public void launchDriverTeacherQRCodeScanActivity()
    {
        Intent intent = new Intent(this, DriverTeacherQRCodeScanActivity.class);

        startActivityForResult(intent, CONSTANTS.SCAN_QR_CODE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case CONSTANTS.SCAN_QR_CODE_REQUEST:

                // The trip ends only when the scan succeeded and its RawValue equals the active
                // user's generatedUserKey. Any other result leaves the trip running and shows no
                // message.
                if (resultCode == RESULT_OK && data != null)
                {
                    DriverUserDB driverUserDB = driverMainContext.getDriverDataBaseFunctions().grabActiveUser();

                    String resultUserKey = data.getStringExtra("RawValue");

                    if(driverUserDB.generatedUserKey.equals(resultUserKey))
                    {
                        onStopTripCalled();
                    }
                }
                break;
        }
    }
}
