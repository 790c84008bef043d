/*
 * Shows the students of the driver's current trip, records each boarding and drop-off, and lets
 * the driver end the trip, send trip messages and switch language. PopulateData loads
 * main.getStudentList() into StudentsAdapter. Grid taps, QR scans and the select-all or
 * unselect-all callbacks then flip each student's selected flag, write StudentTripsLog entries
 * through main, and merge a status or check-out location into driverList/<driver
 * id>/driverStudentList/<student id> in Firebase. A Firebase listener on the driver node compares
 * the stored deviceId and tripId with this device and trip, and hands any mismatch to
 * TripsActivity. Ending the trip posts every collected log, and the success callback then returns
 * to TripsActivity.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Student;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.ThreeCompositeId;
import com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout.CustomDialog;
import com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout.CustomDialogInterface;
import com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout.CustomStudentsSelector;
import com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout.CustomToolTip;
import com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout.TripLegendBottomSheetFragment;
import com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout.TripStudentsActionsBottomSheetFragment;
import com.norvara.eshool_driver.DriverVersionOnePackage.LanguagePackage.Adapters.LanguageListDialogAdapter;
import com.norvara.eshool_driver.DriverVersionOnePackage.LanguagePackage.Objects.LanguageDto;
import com.norvara.eshool_driver.DriverVersionOnePackage.Main;
import com.norvara.eshool_driver.DriverVersionOnePackage.QRCodeReaderPackage.QRCodeScanActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.QRCodeReaderPackage.StudentsQRCodeScanActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Objects.StudentTripsLog;
import com.norvara.eshool_driver.DriverVersionOnePackage.Trip.TripsActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverMessages;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTrip;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTripStudents;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.PermissionsActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.StudentLocationDto;
import com.norvara.eshool_driver.R;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements several callback interfaces so that one object serves all of its screens:
 * OnClickListener for the info button and the popup buttons, OnItemClickListener for both the
 * student grid and the language list, CustomStudentsSelector for the select-all and unselect-all
 * actions, CustomDialogInterface for the yes/no dialogs, and OnItemSelectedListener for the
 * message spinner. Each handler switches on the view id or the dialog tag.
 */
public class StudentsActivity extends PermissionsActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomStudentsSelector, CustomDialogInterface, AdapterView.OnItemSelectedListener {

    public ImageView infoImageView;
    public ImageView sendMessagesBtn;
    Spinner messagesSpinner;
    RadioButton allStudentsRadioButton;
    RadioButton selectedStudentsRadioButton;
    RadioButton notStudentsRadioButton;
    RelativeLayout timeInputContainer;
    TextInputEditText textInputEditText;
    Dialog messageDialog;
    TextView popupErrorTextView;
    DriverMessagesSpinnerAdapter driverMessagesSpinnerAdapter;
    LanguageListDialogAdapter languageListDialogAdapter;
    private CustomToolTip toolTip;
    private SpotsDialog bar;
    /**
     * Unique ids of the students currently on board. onItemClick, changeStudentStateFromQR,
     * selectAllStudents and unSelectAllStudents each update this list in the same call that flips
     * an adapter item's selected flag.
     */
    private List<String> availableStudentsIds;
    private StudentsAdapter studentsAdapter;
    /**
     * Holds the list last handed to PopulateData. The adapter receives these same
     * DriverTripStudents objects, so flags set on adapter items are visible through this list too.
     */
    private List<DriverTripStudents> tripStudentsList;
    private Main main;
    /**
     * Read from the TRIP_ID_FLAG intent extra and left at 0 when the extra is missing. While it is
     * 0, the device-change branches in driverDeviceIdEventListener never show a dialog.
     */
    private int tripId;
    private TripStatus tripStatus;
    /**
     * Request code that onRequestPermissionsResult matches to tell its own camera request apart
     * from any other.
     */
    private final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Remembers whether the last scan request was for check-in (true) or check-out (false). When
     * the camera permission has to be asked first, the grant callback can then launch the scanner
     * in the same mode.
     */
    private boolean checkInByQR;
    private String deviceId;
    private Firebase driverStudentsList;
    /**
     * Last deviceId read from the driver's Firebase node. It keeps its old value if a later
     * snapshot has no deviceId child.
     */
    private String firebaseDeviceId;
    private int firebaseTripId;
    /**
     * Reference to driverList/<driver id>. checkFirebaseDeviceId sets it and each Firebase update
     * method sets it again to the same path. removeDriverDeviceIdEventListener uses it to detach
     * the listener.
     */
    private Firebase driversFireBase;
    /**
     * Fires once with the driver node's current contents and again after every change until it is
     * removed. It records the deviceId and tripId children. exist turns true as soon as any child
     * has a non-null value, so an empty or deleted node takes the else branch.
     */
    ValueEventListener driverDeviceIdEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            boolean exist = false;
            for (DataSnapshot dt : dataSnapshot.getChildren()) {

                if (dt != null && dt.getKey().equals("deviceId")) {
                    firebaseDeviceId = dt.getValue().toString();
                }

                if (dt != null && dt.getKey().equals("tripId") && dt.getValue() != null) {
                    // The Firebase client returns whole numbers as Long. Math.toIntExact throws
                    // ArithmeticException if the stored trip id lies outside the int range.
                    firebaseTripId = Math.toIntExact((long) dt.getValue());
                }

                if (dt != null && dt.getValue() != null) {
                    exist = true;
                }
            }
            TripsActivity tripsActivity = main.getTripsActivity();
            if (exist) {
                // need to see if have changed or not
                deviceId = main.grabDeviceId();
                // Acts only when both ids are known and differ. For example, with this device "A",
                // stored "B" and tripId 12: a stored tripId of 12 shows the same-trip message, and
                // a stored tripId of 7 shows the other-trip message. The listener is removed
                // before each dialog so the same change cannot open it twice.
                if (deviceId != null && firebaseDeviceId != null && !firebaseDeviceId.equals(deviceId)) {
                    if (tripId != 0 && firebaseTripId == tripId) {
                        if (tripsActivity != null) {
                            removeDriverDeviceIdEventListener();
                            tripsActivity.showUserChangedDialog(getResources().getString(R.string.trip_user_changed_message_string));
                        }
                    } else if (tripId != 0 && tripsActivity != null) {
                        removeDriverDeviceIdEventListener();
                        tripsActivity.showUserChangedDialog(getResources().getString(R.string.trip_user_changed_trip_message_string));
                    }
                }
            } else {
                // The driver node has no values. The listener is detached first, then after 2000
                // ms TripsActivity is asked to re-check trips. main.getTripsActivity() is read
                // again inside the Runnable because it may have become null during the delay.
                if (tripsActivity != null) {
                    Handler handler = new Handler();
                    removeDriverDeviceIdEventListener();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (main.getTripsActivity() != null) {
                                main.getTripsActivity().checkTrips();
                            }
                        }
                    }, 2000);
                }
            }

        }

        // Read errors are ignored: nothing is retried, and the listener stays attached.
        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    };
    /**
     * Copied from main.currentDriver at the end of onCreate. When true, getStringObjectMap adds
     * the check-out coordinates and the home-zone flag to the Firebase update.
     */
    private boolean parentCustomLocationEnabled;
    Dialog loadingDialog;
    Dialog languageChangeDialog;

    /**
     * These three keys name the saved-state entries. MAP_FRAGMENT and STUDENTS_FRAGMENT also serve
     * as the fragment tags and as the values showFragment switches on.
     */
    private static final String MAP_OPENED = "map_opened";
    private static final String MAP_FRAGMENT = "map_fragment";
    private static final String STUDENTS_FRAGMENT = "students_fragment";

    private Fragment mapFragment;
    private Fragment studentFragment;
    /**
     * True while the map fragment is the visible one. It is saved across recreation, decides
     * whether updateLocation forwards positions, and becomes the tag of the actions bottom sheet.
     */
    private boolean mapOpened;
    private TripStudentsActionsBottomSheetFragment studentsActionsBottomSheetFragment;
    Dialog languageDialog;
    /**
     * Default language code. onCreate replaces it with main.getLocale() before the layout is
     * inflated.
     */
    String locale = "ar";

    /**
     * Hides the speech tooltip so it does not stay floating over content that has scrolled away
     * from its anchor.
     */
    public void onScroll() {
        toolTip.hide();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * putFragment needs fragments that are attached to the fragment manager. Both are added in
     * createFragments, so both can be restored by key in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(MAP_OPENED, mapOpened);
        getSupportFragmentManager().putFragment(outState, MAP_FRAGMENT, mapFragment);
        getSupportFragmentManager().putFragment(outState, STUDENTS_FRAGMENT, studentFragment);
    }

    private enum TripStatus {
        started, finished
    }

    /**
     * The order matters. The locale is applied before setContentView so the layout inflates with
     * the chosen language's resources. The activity registers with main before the loader is shown
     * and main.getIsStudentNextUniqueId(this) is called. The loader is dismissed only in
     * PopulateData.onPostExecute, so it stays up until populateStudents has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main = (Main) getApplicationContext();
        main.setCurrentActivity(this);
        locale = main.getLocale();
        updateLocale();
        main.setStudentsActivity(this);
        setContentView(R.layout.students_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle extras = getIntent().getExtras();
        // Without extras tripId stays 0, which turns off the trip-specific checks in
        // driverDeviceIdEventListener.
        if (extras != null) {
            tripId = extras.getInt("TRIP_ID_FLAG", 0);
        }

        // Created before createFragments so the adapter already exists when the fragments ask for
        // it through getStudentsAdapter.
        studentsAdapter = new StudentsAdapter(this, R.layout.student_new_row_layout, locale);
        createFragments(savedInstanceState);
        bar = new SpotsDialog(this, R.style.CustomLoader);
        bar.setCancelable(false);
        bar.show();
        main.getIsStudentNextUniqueId(this);
        infoImageView = findViewById(R.id.trips_info_btn);
        infoImageView.setOnClickListener(this);
        sendMessagesBtn = findViewById(R.id.send_message_btn);
        // The send-message button appears only when the driver has trip messages enabled and main
        // returns at least one predefined message. A null or empty message list hides it.
        if (main.currentDriver.tripMessagesEnabled){
            List<DriverMessages> allDriverMessages = main.getAllDriverMessages();
            if (allDriverMessages != null && !allDriverMessages.isEmpty()){
                sendMessagesBtn.setVisibility(View.VISIBLE);
            } else {
                sendMessagesBtn.setVisibility(View.GONE);
            }
        } else {
            sendMessagesBtn.setVisibility(View.GONE);
        }
        toolTip = new CustomToolTip(this);
        availableStudentsIds = new ArrayList<>();
        RelativeLayout relativeLayout = findViewById(R.id.student_activity);
        relativeLayout.addView(toolTip);
        // Starts listening to the driver's Firebase node. tripId has already been read, so the
        // first snapshot is compared against the right trip.
        checkFirebaseDeviceId();
        parentCustomLocationEnabled = main.currentDriver.parentCustomLocationEnabled;
    }

    /**
     * Runs no real work off the main thread. doInBackground stores the list and posts every
     * adapter change through runOnUiThread. That Runnable is queued before doInBackground returns,
     * so it runs ahead of onPostExecute, which then refreshes the grid and dismisses the loader.
     */
    private class PopulateData extends AsyncTask<List<DriverTripStudents>, Void, Void> {

        /**
         * Unique id of the student who should be marked next. Null means none was saved.
         */
        public String isNextUniqueId = null;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(final List<DriverTripStudents>... lists) {
            tripStudentsList = lists[0];
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no saved id and no student on board yet, the first student in the list
                    // becomes next. With a saved id, every student whose uniqueId equals it is
                    // flagged, and the others keep their current isNext value.
                    if (isNextUniqueId == null) {
                        boolean selected = false;
                        for (DriverTripStudents dt : tripStudentsList) {
                            if (dt.selected) {
                                selected = true;
                                break;
                            }
                        }
                        if (!selected) {
                            // set the first student is next
                            tripStudentsList.get(0).isNext = true;
                        }
                    } else {
                        for (int x = 0; x < tripStudentsList.size(); x++) {
                            DriverTripStudents dt = tripStudentsList.get(x);
                            if (dt.uniqueId.equals(isNextUniqueId)) {
                                dt.isNext = true;
                            }
                        }
                    }
                    // addAll appends to what the adapter already holds. The on-board ids are then
                    // collected so availableStudentsIds starts in step with the loaded selected
                    // flags.
                    studentsAdapter.addAll(tripStudentsList);
                    for (int x = 0; x < tripStudentsList.size(); x++) {
                        DriverTripStudents dt = tripStudentsList.get(x);
                        if (dt.selected) {
                            availableStudentsIds.add(dt.getUniqueId());
                        }
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            studentsAdapter.notifyDataSetChanged();
            onCompletePopulatingAdapter();
            bar.dismiss();
        }
    }

    /**
     * Starts the load from main's current student list. isNextUniqueId is passed through
     * PopulateData to decide which student is flagged next.
     */
    public void populateStudents(String isNextUniqueId) {
        PopulateData populateData = new PopulateData();
        populateData.isNextUniqueId = isNextUniqueId;
        populateData.execute(main.getStudentList());
    }

    private void onCompletePopulatingAdapter() {
    }

    /**
     * After recreation, both fragments come back by key from the saved bundle together with the
     * saved mapOpened flag. On a fresh start, both are created, tagged and placed in their
     * containers in a single transaction, and mapOpened stays false, so the student list is shown
     * first.
     */
    private void createFragments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mapFragment = getSupportFragmentManager().getFragment(savedInstanceState, MAP_FRAGMENT);
            studentFragment = getSupportFragmentManager().getFragment(savedInstanceState, STUDENTS_FRAGMENT);
            mapOpened = savedInstanceState.getBoolean(MAP_OPENED);
        } else {
            mapFragment = new MapFragment();
            studentFragment = new StudentsFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(mapFragment, MAP_FRAGMENT);
            fragmentTransaction.replace(R.id.map_container, mapFragment);
            fragmentTransaction.add(studentFragment, STUDENTS_FRAGMENT);
            fragmentTransaction.replace(R.id.student_container, studentFragment);
            fragmentTransaction.commit();

        }
        if (mapOpened) {
            showFragment(MAP_FRAGMENT);
        } else {
            showFragment(STUDENTS_FRAGMENT);
        }
    }

    /**
     * Positions are passed to the map only while it is visible. Updates that arrive while the
     * student list is showing are dropped.
     */
    public void updateLocation(LatLng latLng) {
        if (mapOpened) {
            ((MapFragment) mapFragment).updateMapLocation(latLng);
        }
    }

    /**
     * Shows one fragment and hides the other in a single transaction. Any id other than
     * MAP_FRAGMENT falls through to the student list. The fb_2 button's selected state mirrors
     * whether the map is open.
     */
    public void showFragment(String id) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (id) {
            case MAP_FRAGMENT:
                mapOpened = true;
                fragmentTransaction.show(mapFragment);
                fragmentTransaction.hide(studentFragment);
                findViewById(R.id.fb_2).setSelected(true);
                break;
            case STUDENTS_FRAGMENT:
            default:
                mapOpened = false;
                fragmentTransaction.show(studentFragment);
                fragmentTransaction.hide(mapFragment);
                findViewById(R.id.fb_2).setSelected(false);
                break;
        }
        fragmentTransaction.commit();
    }

    public LatLng getLastLocation() {
        return main.getLastLocation();
    }

    /**
     * Only the message spinner is handled. The duration field is shown just for messages whose
     * durationMessageRequired is true, so callSendMessageService reads a duration only where one
     * is expected.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, final View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.driver_messages_spinner:
                DriverMessages driverMessages = (DriverMessages) messagesSpinner.getSelectedItem();
                if (!driverMessages.durationMessageRequired) {
                    timeInputContainer.setVisibility(View.GONE);
                    return;
                }
                timeInputContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * One handler serves two lists: the student grid toggles a student between on board and off
     * board, and the language list marks a pending language choice.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.student_grid_view:
                toolTip.hide();
                // selected holds the state before the tap, so !selected means the student is
                // boarding now.
                boolean selected = studentsAdapter.getItem(i).selected;
                studentsAdapter.getItem(i).selected = !selected;
                // Trip time so far is the current time minus the trip's durationMillisec
                // timestamp. For example, start 1,000,000 and now 1,090,000 give 90,000 ms. It
                // stays 0 when the field is null or empty, and the later int cast holds up to
                // 2,147,483,647 ms, about 24.8 days.
                long millSeconds = Calendar.getInstance().getTimeInMillis();
                DriverTrip trip = main.getCurrentTrip();
                long totalDuration = 0;
                if (trip.durationMillisec != null && !trip.durationMillisec.equals("") && Long.valueOf(trip.durationMillisec) != null) {
                    long durationInMillis = Long.valueOf(trip.durationMillisec);
                    totalDuration = millSeconds - durationInMillis;
                }
                DriverTripStudents driverTripStudents = studentsAdapter.getItem(i);
                // Boarding writes a type 1 log and sets the Firebase status to "available".
                if (!selected) {
                    // the student got on board
                    main.insertStudentTripsLog(new StudentTripsLog(driverTripStudents.id1, 1, (int) totalDuration, new ThreeCompositeId(driverTripStudents.id1, driverTripStudents.id2, driverTripStudents.sessionId)));
                    updateStudentStatusOnFirebase(driverTripStudents.uniqueId, true);
                } else {
                    // Leaving an arriving trip reads the current location and checks it against
                    // the student's home. It then writes the check-out data with status
                    // "notAvailable", adds the coordinates to the existing log, and inserts a type
                    // 2 log carrying the coordinates and the home-zone result. Other trip types
                    // write only the status and a plain type 2 log.
                    if (trip.getType().equals(CONSTANTS.TRIP_TYPE.arriving)) {
                        Location lastLocation = main.getLocationService().grabCurrentLocation();
                        Boolean droppedInHomeZone = checkIfDroppedInHomeZone(driverTripStudents.uniqueId, lastLocation);
                        updateStudentLocationOnFirebase(driverTripStudents.uniqueId, droppedInHomeZone, lastLocation, false);
                        updateStudentTripsLogById(driverTripStudents.id1, droppedInHomeZone, lastLocation);
                        main.insertStudentTripsLog(new StudentTripsLog(driverTripStudents.id1, 2, (int) totalDuration, new ThreeCompositeId(driverTripStudents.id1, driverTripStudents.id2, driverTripStudents.sessionId), String.valueOf(lastLocation.getLatitude()), String.valueOf(lastLocation.getLongitude()), droppedInHomeZone));
                    } else {
                        updateStudentStatusOnFirebase(driverTripStudents.uniqueId, false);
                        main.insertStudentTripsLog(new StudentTripsLog(driverTripStudents.id1, 2, (int) totalDuration, new ThreeCompositeId(driverTripStudents.id1, driverTripStudents.id2, driverTripStudents.sessionId)));
                    }
                }
                main.selectStudent(studentsAdapter.getItem(i).getUniqueId(), !selected);
                // After a boarding, the next marker moves on. Every isNext flag is cleared, and
                // main is told about the student who held it. Then the student right after the
                // tapped one becomes next if still off board. Example with A, B, C and A next:
                // tapping A makes B next. If B is already on board, main is told A again and no
                // flag is set. Tapping the last student, or any unboarding, clears the tapped
                // student as next.
                if (!selected) {
                    for (int x = 0; x < studentsAdapter.getCount(); x++) {
                        if (studentsAdapter.getItem(x).isNext) {
                            main.setNextStudent(studentsAdapter.getItem(x).getUniqueId());
                        }
                        studentsAdapter.getItem(x).isNext = false;
                    }
                    if (i < studentsAdapter.getCount() - 1) {
                        if (!studentsAdapter.getItem(i + 1).selected) {
                            main.setNextStudent(studentsAdapter.getItem(i + 1).getUniqueId());
                            studentsAdapter.getItem(i + 1).isNext = true;
                        } else {
                            main.setNextStudent(studentsAdapter.getItem(i).getUniqueId());
                        }
                    } else {
                        main.setNotNextStudent(studentsAdapter.getItem(i).getUniqueId());
                    }
                } else {
                    main.setNotNextStudent(studentsAdapter.getItem(i).getUniqueId());
                }
                if (selected) {
                    // availableStudentsIds holds Strings, so remove(Object) removes by value, not
                    // by index.
                    availableStudentsIds.remove(studentsAdapter.getItem(i).getUniqueId());
                } else {
                    availableStudentsIds.add(studentsAdapter.getItem(i).getUniqueId());
                }
                studentsAdapter.notifyDataSetChanged();
                break;
            // Only a language that is neither restricted nor already pending can become the
            // pending choice. It takes effect only when the confirm button is pressed in onClick.
            case R.id.language_list_view:
                LanguageDto dto = languageListDialogAdapter.getItem(i);
                if (dto != null && !dto.isRestricted && !dto.isPending) {
                    languageListDialogAdapter.updatePendingLanguage(dto.languageAcronym);
                }
                break;
        }
    }

    /**
     * Applies a scanned student credential. The first adapter item whose uniqueId equals the
     * credential is changed only when its current state differs from isOnBoard. A credential that
     * matches no student also ends in the "already onboard" or "already left" toast. Because a
     * change happens only when the states differ, selected here always equals !isOnBoard, and the
     * logging and next-student steps then match a grid tap.
     */
    public void changeStudentStateFromQR(String studentCredential, boolean isOnBoard) {
        Integer positionToChange = null;
        for (int x = 0; x < studentsAdapter.getCount(); x++) {
            if (studentsAdapter.getItem(x).uniqueId.equals(studentCredential)) {
                positionToChange = x;
                break;
            }
        }
        boolean selected = positionToChange != null && studentsAdapter.getItem(positionToChange).selected;
        if (positionToChange != null && studentsAdapter.getItem(positionToChange).selected != isOnBoard) {
            studentsAdapter.getItem(positionToChange).selected = isOnBoard;
            long millSeconds = Calendar.getInstance().getTimeInMillis();
            DriverTrip trip = main.getCurrentTrip();
            long totalDuration = 0;
            if (trip.durationMillisec != null && !trip.durationMillisec.equals("") && Long.valueOf(trip.durationMillisec) != null) {
                long durationInMillis = Long.valueOf(trip.durationMillisec);
                totalDuration = millSeconds - durationInMillis;
            }
            DriverTripStudents driverTripStudents = studentsAdapter.getItem(positionToChange);
            if (isOnBoard) {
                main.insertStudentTripsLog(new StudentTripsLog(driverTripStudents.id1, 1, (int) totalDuration, new ThreeCompositeId(driverTripStudents.id1, driverTripStudents.id2, driverTripStudents.sessionId)));
                updateStudentStatusOnFirebase(driverTripStudents.uniqueId, true);
            } else {
                if (trip.getType().equals(CONSTANTS.TRIP_TYPE.arriving)) {
                    Location lastLocation = main.getLocationService().grabCurrentLocation();
                    Boolean droppedInHomeZone = checkIfDroppedInHomeZone(driverTripStudents.uniqueId, lastLocation);
                    updateStudentLocationOnFirebase(driverTripStudents.uniqueId, droppedInHomeZone, lastLocation, false);
                    updateStudentTripsLogById(driverTripStudents.id1, droppedInHomeZone, lastLocation);
                    main.insertStudentTripsLog(new StudentTripsLog(driverTripStudents.id1, 2, (int) totalDuration, new ThreeCompositeId(driverTripStudents.id1, driverTripStudents.id2, driverTripStudents.sessionId), String.valueOf(lastLocation.getLatitude()), String.valueOf(lastLocation.getLongitude()), droppedInHomeZone));
                } else {
                    updateStudentStatusOnFirebase(driverTripStudents.uniqueId, false);
                    main.insertStudentTripsLog(new StudentTripsLog(driverTripStudents.id1, 2, (int) totalDuration, new ThreeCompositeId(driverTripStudents.id1, driverTripStudents.id2, driverTripStudents.sessionId)));
                }
            }
            main.selectStudent(studentsAdapter.getItem(positionToChange).getUniqueId(), isOnBoard);
            if (!selected) {
                for (int x = 0; x < studentsAdapter.getCount(); x++) {
                    if (studentsAdapter.getItem(x).isNext) {
                        main.setNextStudent(studentsAdapter.getItem(x).getUniqueId());
                    }
                    studentsAdapter.getItem(x).isNext = false;
                }
                if (positionToChange < studentsAdapter.getCount() - 1) {
                    if (!studentsAdapter.getItem(positionToChange + 1).selected) {
                        main.setNextStudent(studentsAdapter.getItem(positionToChange + 1).getUniqueId());
                        studentsAdapter.getItem(positionToChange + 1).isNext = true;
                    } else {
                        main.setNextStudent(studentsAdapter.getItem(positionToChange).getUniqueId());
                    }
                } else {
                    main.setNotNextStudent(studentsAdapter.getItem(positionToChange).getUniqueId());
                }
            } else {
                main.setNotNextStudent(studentsAdapter.getItem(positionToChange).getUniqueId());
            }
            if (!isOnBoard) {
                availableStudentsIds.remove(studentsAdapter.getItem(positionToChange).getUniqueId());
            } else {
                availableStudentsIds.add(studentsAdapter.getItem(positionToChange).getUniqueId());
            }
            studentsAdapter.notifyDataSetChanged();
        } else {
            if (isOnBoard) {
                Toast.makeText(this, "Student already onboard!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Student already left!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the path driverList/<driver composite id>/driverStudentList/<student id> and merges
     * the map into it. updateChildren writes only the keys present, so other fields of the
     * student's node remain. If custom locations are off and status is null, the map is empty.
     */
    public void updateStudentLocationOnFirebase(String uniquStudentId, Boolean droppedInHomeZone, Location location, Boolean status) {
        String uniqueDriverId = main.getActiveUser().threeCompositeId.getThreeCompositeIdAsString();
        String firebaseReference = main.getFirebaseApp().getOptions().getDatabaseUrl();
        Firebase userFirebaseRef = new Firebase(firebaseReference).child("driverList");
        driversFireBase = userFirebaseRef.child(uniqueDriverId);
        driverStudentsList = driversFireBase.child("driverStudentList");
        Map<String, Object> map = getStringObjectMap(droppedInHomeZone, location, status);
        driverStudentsList.child(uniquStudentId).updateChildren(map);
    }

    /**
     * Location keys are added only when the parent custom location feature is enabled.
     * droppedInHomeZone may be null when the student has no saved home. A null status leaves the
     * status key out, true becomes "available" and false becomes "notAvailable".
     */
    private Map<String, Object> getStringObjectMap(Boolean droppedInHomeZone, Location location, Boolean status) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (parentCustomLocationEnabled) {
            map.put("checkOutLatitude", location.getLatitude());
            map.put("checkOutLongitude", location.getLongitude());
            map.put("droppedInHomeZone", droppedInHomeZone);
        }
        if (status != null) {
            map.put("status", status ? "available" : "notAvailable");
        }
        return map;
    }

    /**
     * Same path as updateStudentLocationOnFirebase, but only the status key is merged, and a null
     * status sends an empty update.
     */
    public void updateStudentStatusOnFirebase(String uniquStudentId, Boolean status) {
        String uniqueDriverId = main.getActiveUser().threeCompositeId.getThreeCompositeIdAsString();
        String firebaseReference = main.getFirebaseApp().getOptions().getDatabaseUrl();
        Firebase userFirebaseRef = new Firebase(firebaseReference).child("driverList");
        driversFireBase = userFirebaseRef.child(uniqueDriverId);
        driverStudentsList = driversFireBase.child("driverStudentList");
        Map<String, Object> map = getStringObjectMapForStatus(status);
        driverStudentsList.child(uniquStudentId).updateChildren(map);
    }

    private Map<String, Object> getStringObjectMapForStatus(Boolean status) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (status != null) {
            map.put("status", status ? "available" : "notAvailable");
        }
        return map;
    }

    /**
     * Passes the drop-off coordinates to main as decimal strings, together with the home-zone
     * result, which may be null.
     */
    public void updateStudentTripsLogById(Integer studentId, Boolean droppedInHomeZone, Location location) {
        main.updateStudentTripsLogById(studentId, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), droppedInHomeZone);
    }

    /**
     * Returns null when the student has no saved home or either coordinate is missing. Otherwise
     * Location.distanceBetween puts the distance in meters into results[0], and the check is
     * inclusive, so a distance equal to CONSTANTS.HOME_ZONE_VALUE counts as inside. parseDouble
     * throws NumberFormatException on non-numeric saved coordinates.
     */
    public Boolean checkIfDroppedInHomeZone(String studentUniqueId, Location location) {
        StudentLocationDto studentLocationByUniqueId = main.getStudentLocationByUniqueId(studentUniqueId);
        Boolean droppedInHomeZone = null;
        if (studentLocationByUniqueId != null && studentLocationByUniqueId.latitude != null && studentLocationByUniqueId.longitude != null) {

            Double lat = Double.parseDouble(studentLocationByUniqueId.latitude);
            Double lon = Double.parseDouble(studentLocationByUniqueId.longitude);

            float[] results = new float[2];
            Location.distanceBetween(lat, lon, location.getLatitude(), location.getLongitude(), results);
            droppedInHomeZone = results[0] <= CONSTANTS.HOME_ZONE_VALUE;
        }
        return droppedInHomeZone;
    }

    /**
     * Anchors the tooltip to the tapped view. onScroll and grid taps hide it again.
     */
    public void speechButtonClicked(View view) {
        toolTip.show();
        toolTip.setPositionToView(view);
    }

    /**
     * Marks every student as on board in one pass and rebuilds availableStudentsIds from scratch.
     * It creates a type 1 log for each student, including those already on board, and stores them
     * in a single batch insert. Unlike a single tap, no Firebase status is written here, and all
     * next markers are cleared.
     */
    @Override
    public void selectAllStudents() {
        main.selectAllStudents();
        List<StudentTripsLog> tripStudentsLog = new ArrayList<>();
        availableStudentsIds.clear();
        long millSeconds = Calendar.getInstance().getTimeInMillis();
        DriverTrip trip = main.getCurrentTrip();
        long totalDuration = 0;
        if (trip.durationMillisec != null && !trip.durationMillisec.equals("") && Long.valueOf(trip.durationMillisec) != null) {
            long durationInMillis = Long.valueOf(trip.durationMillisec);
            totalDuration = millSeconds - durationInMillis;
        }
        for (int x = 0; x < studentsAdapter.getCount(); x++) {
            studentsAdapter.getItem(x).selected = true;
            studentsAdapter.getItem(x).isNext = false;
            availableStudentsIds.add(studentsAdapter.getItem(x).getUniqueId());
            tripStudentsLog.add(new StudentTripsLog(studentsAdapter.getItem(x).id1, 1, (int) totalDuration, new ThreeCompositeId(studentsAdapter.getItem(x).id1, studentsAdapter.getItem(x).id2, studentsAdapter.getItem(x).sessionId)));
        }
        studentsAdapter.notifyDataSetChanged();
        main.setNotNextStudent("");
        main.insertStudentTripsLogsList(tripStudentsLog);
    }

    /**
     * Takes every student off board. Drop-off logs are made only for students who were on board.
     * On arriving trips, each of them gets a fresh location read, a home-zone check and a Firebase
     * location update with a null status, so the status key is left unchanged. Every logged
     * drop-off then goes into a single batch insert.
     */
    @Override
    public void unSelectAllStudents() {
        main.resetStudents();
        availableStudentsIds.clear();
        List<StudentTripsLog> tripStudentsLog = new ArrayList<>();
        long millSeconds = Calendar.getInstance().getTimeInMillis();
        DriverTrip trip = main.getCurrentTrip();
        long totalDuration = 0;
        if (trip.durationMillisec != null && !trip.durationMillisec.equals("") && Long.valueOf(trip.durationMillisec) != null) {
            long durationInMillis = Long.valueOf(trip.durationMillisec);
            totalDuration = millSeconds - durationInMillis;
        }
        for (int x = 0; x < studentsAdapter.getCount(); x++) {
            DriverTripStudents driverTripStudents = studentsAdapter.getItem(x);
            if (driverTripStudents.selected) {
                if (trip.getType().equals(CONSTANTS.TRIP_TYPE.arriving)) {
                    Location lastLocation = main.getLocationService().grabCurrentLocation();
                    Boolean droppedInHomeZone = checkIfDroppedInHomeZone(driverTripStudents.uniqueId, lastLocation);
                    updateStudentLocationOnFirebase(driverTripStudents.uniqueId, droppedInHomeZone, lastLocation, null);
                    updateStudentTripsLogById(driverTripStudents.id1, droppedInHomeZone, lastLocation);
                    tripStudentsLog.add(new StudentTripsLog(driverTripStudents.id1, 2, (int) totalDuration, new ThreeCompositeId(driverTripStudents.id1, driverTripStudents.id2, driverTripStudents.sessionId), String.valueOf(lastLocation.getLatitude()), String.valueOf(lastLocation.getLongitude()), droppedInHomeZone));
                } else {
                    tripStudentsLog.add(new StudentTripsLog(driverTripStudents.id1, 2, (int) totalDuration, new ThreeCompositeId(driverTripStudents.id1, driverTripStudents.id2, driverTripStudents.sessionId)));
                }
            }
            studentsAdapter.getItem(x).selected = false;
        }
        studentsAdapter.notifyDataSetChanged();
        main.insertStudentTripsLogsList(tripStudentsLog);
        main.setNotNextStudent("");
    }

    /**
     * Builds a new dialog only when none is showing, and otherwise shows the current one again.
     * The view fields are re-bound on every build, so onItemSelected and callSendMessageService
     * always read the open dialog. Setting the spinner to item 0 reports the first selection to
     * onItemSelected, which sets the duration field's visibility.
     */
    public void openSendMessageDialog(View view) {
        if (messageDialog == null || !messageDialog.isShowing()) {
            messageDialog = new Dialog(this);
            messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            messageDialog.setContentView(R.layout.driver_message_popup_layout);
            messageDialog.getWindow().getDecorView().setBackgroundResource(R.drawable.popup_background);
            messageDialog.setCanceledOnTouchOutside(false);
            Button cancelButton = messageDialog.findViewById(R.id.popup_cancel_button);
            Button addButton = messageDialog.findViewById(R.id.popup_add_button);
            timeInputContainer = messageDialog.findViewById(R.id.time_input_container);
            messagesSpinner = messageDialog.findViewById(R.id.driver_messages_spinner);
            popupErrorTextView = messageDialog.findViewById(R.id.popup_error_text);
            List<DriverMessages> allDriverMessages = main.getAllDriverMessages();
            driverMessagesSpinnerAdapter = new DriverMessagesSpinnerAdapter(StudentsActivity.this, R.layout.spinner_text_view_layout);
            driverMessagesSpinnerAdapter.addAll(allDriverMessages);
            driverMessagesSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
            messagesSpinner.setAdapter(driverMessagesSpinnerAdapter);
            messagesSpinner.setSelection(0);
            messagesSpinner.setOnItemSelectedListener(this);
            allStudentsRadioButton = messageDialog.findViewById(R.id.all_students_radio);
            selectedStudentsRadioButton = messageDialog.findViewById(R.id.selected_students_radio);
            notStudentsRadioButton = messageDialog.findViewById(R.id.not_students_radio);
            textInputEditText = messageDialog.findViewById(R.id.time_input_edit_text);

            cancelButton.setOnClickListener(this);
            addButton.setOnClickListener(this);
        }
        messageDialog.show();
    }

    /**
     * The reference is cleared so the next openSendMessageDialog builds a fresh dialog with a
     * freshly loaded message list.
     */
    public void dismissSendMessageDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * checkInByQR is set before any permission request so the grant callback knows which mode to
     * launch. The scanner receives true for check-in here and false in
     * openQRScanForUnCheckActivity.
     */
    public void openQRScanForCheckActivity(){
        checkInByQR = true;
        if (ContextCompat.checkSelfPermission(StudentsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(StudentsActivity.this, new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            Intent intent = new Intent(StudentsActivity.this, StudentsQRCodeScanActivity.class);
            intent.putExtra("SCAN_QR_STATE_EXTRA_KEY", true);
            startActivity(intent);
        }
    }

    public void openQRScanForUnCheckActivity(){
        checkInByQR = false;
        if (ContextCompat.checkSelfPermission(StudentsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(StudentsActivity.this, new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            Intent intent = new Intent(StudentsActivity.this, StudentsQRCodeScanActivity.class);
            intent.putExtra("SCAN_QR_STATE_EXTRA_KEY", false);
            startActivity(intent);
        }
    }

    /**
     * The language confirm button acts only when the pending language differs from the current
     * one. It then saves the choice through main, applies the new locale to the resources, shows
     * the change notice, and closes the list dialog whether or not anything changed.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.trips_info_btn:
                showLegendBottomSheet();
                break;
            case R.id.popup_add_button:
                callSendMessageService();
                break;
            case R.id.popup_cancel_button:
                dismissSendMessageDialog();
                break;
            case R.id.language_select_cancel_button:
                hideLanguageDialog();
                break;
            case R.id.language_select_confirm_button:
                LanguageDto languageDto = languageListDialogAdapter.grabPendingLanguage();
                if (languageDto != null && !languageDto.languageAcronym.equals(locale)) {
                    setNewLocale(languageDto.languageAcronym);
                    locale = languageDto.languageAcronym;
                    updateLocale();
                    showLanguageChangePopup();
                }
                hideLanguageDialog();
                break;
            case R.id.language_ok_button:
                hideLanguageChangePopup();
                break;
        }
    }

    /**
     * The recipient choice is mapped to a tri-state: all students become null, students not on
     * board become false, and selected students become true. If no radio button is checked,
     * nothing is sent and no error is shown. The duration text is sent as typed, even when the
     * duration field is hidden. The loader stays up until onPostSendTripMessageSuccess or
     * onPostSendTripMessageFailure dismisses it.
     */
    public void callSendMessageService() {
        DriverMessages selectedItem = (DriverMessages) messagesSpinner.getSelectedItem();
        Boolean sendToSelectedStudents = null;
        boolean isValid = false;
        if (allStudentsRadioButton != null && allStudentsRadioButton.isChecked()) {
            sendToSelectedStudents = null;
            isValid = true;
        } else if (notStudentsRadioButton != null && notStudentsRadioButton.isChecked()) {
            sendToSelectedStudents = false;
            isValid = true;
        } else if (selectedStudentsRadioButton != null && selectedStudentsRadioButton.isChecked()) {
            sendToSelectedStudents = true;
            isValid = true;
        }
        if (isValid) {
            showLoader();
            popupErrorTextView.setVisibility(View.GONE);
            main.postSendTripMessage(selectedItem.message, textInputEditText.getText().toString(), sendToSelectedStudents);
        }
    }

    /**
     * The loader is always dismissed, but the error text is shown only while the message dialog is
     * still open.
     */
    public void onPostSendTripMessageFailure(String message) {
        dismissLoader();
        if (messageDialog != null && messageDialog.isShowing()) {
            popupErrorTextView.setText(message);
            popupErrorTextView.setVisibility(View.VISIBLE);
        }
    }

    public void onPostSendTripMessageSuccess() {
        dismissLoader();
        dismissSendMessageDialog();
    }

    /**
     * Stores the language through main, then reads the locale back and hands it to the adapter so
     * student rows re-render in the new language.
     */
    private void setNewLocale(String language) {
        main.setUserLanguage(language);
        locale = main.getLocale();
        studentsAdapter.locale = locale;
        studentsAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the same elapsed-time formula as the grid handlers. It updates the speed-limit record
     * only when main reports the trip's speed duration exceeded, then posts the trip log with
     * every student and speed log. onPostAddDriverTripLogSuccess or onPostAddDriverTripLogFailure
     * handles the result.
     */
    public void stopTrip() {
        long millSeconds = Calendar.getInstance().getTimeInMillis();
        DriverTrip trip = main.getCurrentTrip();
        long totalDuration = 0;
        if (trip.durationMillisec != null && !trip.durationMillisec.equals("") && Long.valueOf(trip.durationMillisec) != null) {
            long durationInMillis = Long.valueOf(trip.durationMillisec);
            totalDuration = millSeconds - durationInMillis;
        }
        if (main.getIfSpeedTripDurationExceeded()) {
            main.updateSpeedLimitOnStop((int) totalDuration);
        }
        main.postAddDriverTripLogService(true, (int) totalDuration, main.getAllStudentsLogs(), main.getAllSpeedLogs());
    }

    /**
     * Builds a message-only dialog: dialogHasTitle is false, so the title value is carried along
     * but not used as the heading.
     */
    public void createAlertDialog(String message, CONSTANTS.DIALOG_TYPE dialogType, Boolean isForeground) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("dialogHasTitle", false);
        contentValues.put("dialogMessage", message);
        contentValues.put("dialogTitle", "Logout message");
        new CustomDialog(StudentsActivity.this, contentValues, dialogType, true, isForeground, -1).show();
    }

    /**
     * Dismisses the dialog first, then acts on its tag. Stopping a trip first requires the
     * driver's QR code when QRRequiredOnEndTrip is set. The gpsNotConfirmed dialog, raised when
     * the driver declines to turn on location, still stops the trip on Yes.
     */
    @Override
    public void yesDialogPressed(CustomDialog dialog) {
        super.yesDialogPressed(dialog);
        CONSTANTS.DIALOG_TYPE dialogType = dialog.getTag();
        dialog.dismiss();
        switch (dialogType) {
            case stopTrip:
                if (main.currentDriver.QRRequiredOnEndTrip){
                    startQRCodeScanActivity();
                } else {
                    stopTrip();
                }
                break;
            case back:
                // Resets students in main before leaving, so on-board states chosen on this screen
                // are not kept.
                main.resetStudents();
                backToTripActivity();
                break;
            case selectAll:
                selectAllStudents();
                break;
            case unSelectAll:
                unSelectAllStudents();
                break;
            case gpsNotConfirmed:
                stopTrip();
                break;
        }
    }

    @Override
    public void noDialogPressed(CustomDialog dialog) {
        super.noDialogPressed(dialog);
    }

    public void onBackButtonPressed(View view) {
        onBackPressed();
    }

    /**
     * Back never just pops this activity. It always goes through backToTripActivity, which starts
     * TripsActivity and finishes this one.
     */
    @Override
    public void onBackPressed() {
        backToTripActivity();
    }

    /**
     * TripsActivity is started before finishThisActivity so there is always a screen to return to.
     * finishThisActivity also clears main's reference to this activity.
     */
    private void backToTripActivity() {
        Intent intent = new Intent(StudentsActivity.this, TripsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.transition.left_slide_in, R.transition.left_slide_out);
        finishThisActivity();
    }

    public StudentsAdapter getStudentsAdapter() {
        return studentsAdapter;
    }

    /**
     * Clears main's reference and detaches the Firebase listener before the activity goes, so no
     * callback reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        main.setStudentsActivity(null);
        removeDriverDeviceIdEventListener();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // GPS is checked again each time the screen returns to the foreground, and main is told
        // when it is off.
        super.onResume();
        if (!checkGpsEnabled()) {
            main.onGpsProviderDisabled();
        }
    }

    /**
     * True only when both the airplane-mode check and the mobile-data check pass.
     */
    private boolean checkInternetUserPermissions() {
        return checkAirPlaneMode() && checkMobileData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A cancelled GPS settings request opens the gpsNotConfirmed dialog, whose Yes still stops the
     * trip. A driver QR scan stops the trip only when the RawValue extra equals main.getDriverId()
     * exactly. Any other result, or missing data, leaves the trip running with no message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // location settings request
            case CONSTANTS.REQUEST_CHECK_SETTINGS_GPS:
                main.resetGoogleClientApiLocationBuilder();
                switch (resultCode) {
                    case RESULT_OK:
                        break;
                    case RESULT_CANCELED:
                        String message = getString(R.string.trip_stop_gps_not_enabled);
                        createAlertDialog(message, CONSTANTS.DIALOG_TYPE.gpsNotConfirmed, false, false, -1);
                        break;
                }
                break;
            // driver QR code scan on end trip
            case CONSTANTS.SCAN_QR_CODE_REQUEST:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String result = data.getStringExtra("RawValue");
                        if (main.getDriverId().equals(result)) {
                            stopTrip();
                        }
                    }
                }
        }
    }

    /**
     * On success, main stops the trip before the return to TripsActivity, and the loader is closed
     * last.
     */
    public void onPostAddDriverTripLogSuccess() {
        main.stopCurrentTrip(); //on trip finished
        backToTripActivity();
        dismissLoader();
    }

    /**
     * On failure, the trip stays active and the server message appears in a long Snackbar over the
     * student container, so the driver can try to stop the trip again.
     */
    public void onPostAddDriverTripLogFailure(String message) {
        dismissLoader();
        Snackbar snackbar = Snackbar.make(findViewById(R.id.student_container), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public void showLoader() {
        // An already showing loader is kept instead of stacking a second one. The loader has no
        // dim, and neither touch nor back can cancel it.
        if (loadingDialog != null && loadingDialog.isShowing()) return;
        loadingDialog = new Dialog(StudentsActivity.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.loader_layout);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().getDecorView().setBackgroundResource(R.drawable.loader_container_background);
        loadingDialog.getWindow().setDimAmount(0);
        loadingDialog.show();
    }

    /**
     * The reference is kept after dismissing. showLoader checks isShowing, so it builds a new
     * dialog next time.
     */
    public void dismissLoader() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The scanned value comes back in onActivityResult under CONSTANTS.SCAN_QR_CODE_REQUEST.
     */
    public void startQRCodeScanActivity() {
        Intent intent = new Intent(StudentsActivity.this, QRCodeScanActivity.class);
        startActivityForResult(intent, CONSTANTS.SCAN_QR_CODE_REQUEST);
    }

    /**
     * Attaches driverDeviceIdEventListener to driverList/<driver composite id>. It receives the
     * node's current contents first and then each later change.
     */
    public void checkFirebaseDeviceId() {
        String uniqueDriverId = main.getActiveUser().threeCompositeId.getThreeCompositeIdAsString();
        String firebaseReference = main.getFirebaseApp().getOptions().getDatabaseUrl();
        Firebase userFirebaseRef = new Firebase(firebaseReference).child("driverList");
        driversFireBase = userFirebaseRef.child(uniqueDriverId);
        driversFireBase.addValueEventListener(driverDeviceIdEventListener);
    }

    /**
     * Works only after checkFirebaseDeviceId has set driversFireBase, which onCreate does.
     */
    public void removeDriverDeviceIdEventListener() {
        driversFireBase.removeEventListener(driverDeviceIdEventListener);
    }

    public void finishThisActivity() {
        main.setStudentsActivity(null);
        finish();
    }

    /**
     * Launches the student scanner once for a granted camera permission, using the mode saved in
     * checkInByQR. A denied permission does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.CAMERA) && grantResult == PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent(StudentsActivity.this, StudentsQRCodeScanActivity.class);
                    intent.putExtra("SCAN_QR_STATE_EXTRA_KEY", checkInByQR);
                    startActivity(intent);
                }
            }
        }
    }

    public void showStudentsActionsBottomSheetFragment(View view) {
        studentsActionsBottomSheetFragment = new TripStudentsActionsBottomSheetFragment();
        // The tag is "true" or "false", taken from whether the map is open.
        studentsActionsBottomSheetFragment.show(getSupportFragmentManager(), String.valueOf(mapOpened));
    }

    /**
     * Builds a language entry for each entry in R.array.languagesArray, matching by index through
     * main.getLanguageByIndex. The current language is pre-marked as selected and pending. The
     * restricted list is a comma-separated string read right after
     * main.getRestrictedSystemLanguages() is called, so it holds whatever main has cached at that
     * moment.
     */
    public void showLanguageDialog() {
        if (languageDialog != null && languageDialog.isShowing()) return;
        languageDialog = new Dialog(StudentsActivity.this);
        languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        languageDialog.setContentView(R.layout.trip_change_laguage_popup_dialog);
        ListView languageListView = languageDialog.findViewById(R.id.language_list_view);
        Button selectCancelButton = languageDialog.findViewById(R.id.language_select_cancel_button);
        Button selectConfirmButton = languageDialog.findViewById(R.id.language_select_confirm_button);
        TextView restrictedLanguagesTextView = languageDialog.findViewById(R.id.language_restricted_messages_text_view);
        selectCancelButton.setOnClickListener(this);
        selectConfirmButton.setOnClickListener(this);
        if (!main.grabRestrictedSystemLanguagesServiceIsCancelled()) {
            main.stopRestrictedSystemLanguagesService();
        }
        main.getRestrictedSystemLanguages();
        String[] languagesArray = getResources().getStringArray(R.array.languagesArray);
        int currentLanguageIndex = main.getLanguageIndexByConstant();
        String restrictedLanguagesString = main.grabRestrictedSystemLanguages();
        List<String> restrictedLanguagesArray = new ArrayList<>();
        if (restrictedLanguagesString != null && !restrictedLanguagesString.isEmpty()){
            restrictedLanguagesArray.addAll(Arrays.asList(restrictedLanguagesString.split(",")));
        }
        List<LanguageDto> languageDtoList = new ArrayList<>();
        for (int x = 0; x < languagesArray.length; x++) {
            LanguageDto languageDto = new LanguageDto();
            languageDto.language = languagesArray[x];
            if (currentLanguageIndex == x) {
                languageDto.selected = true;
                languageDto.isPending = true;
            }
            if (restrictedLanguagesArray.contains(main.getLanguageByIndex(x))) {
                languageDto.isRestricted = true;
            }
            languageDto.languageAcronym = main.getLanguageByIndex(x);
            languageDtoList.add(languageDto);
        }
        // The current language is always kept, and the restriction note is shown if it is
        // restricted. Other restricted languages are dropped. For example, with three languages,
        // the current one at index 1 and index 2 restricted, the list shows indexes 0 and 1 and
        // the note stays hidden.
        boolean haveRestrictedLanguage = false;
        List<LanguageDto> filteredLanguages = new ArrayList<>();
        for (LanguageDto languageDto : languageDtoList) {
            if (languageDto.selected) {
                filteredLanguages.add(languageDto);
                if (languageDto.isRestricted) {
                    haveRestrictedLanguage = true;
                }
            } else if (!languageDto.isRestricted) {
                filteredLanguages.add(languageDto);
            }
        }
        if (haveRestrictedLanguage) {
            restrictedLanguagesTextView.setVisibility(View.VISIBLE);
        }
        languageListDialogAdapter = new LanguageListDialogAdapter(StudentsActivity.this, R.layout.langauge_item_layout, locale);
        languageListDialogAdapter.addAll(filteredLanguages);
        languageListView.setAdapter(languageListDialogAdapter);
        languageListView.setOnItemClickListener(this);
        languageDialog.getWindow().getDecorView().setBackgroundResource(R.drawable.rounded_edges_popup_background);
        languageDialog.getWindow().setDimAmount((float) 0.3);
        languageDialog.setCanceledOnTouchOutside(false);
        languageDialog.setCancelable(false);
        languageDialog.show();
    }

    public void hideLanguageDialog() {
        if (languageDialog != null) {
            languageDialog.dismiss();
            languageDialog = null;
        }
    }

    /**
     * Sets the process default locale and updates the base context's resource configuration. Text
     * already inflated keeps its old language until it is drawn again from resources.
     */
    public void updateLocale() {
        Locale locale = new Locale(this.locale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Shows an animated notice from the app's assets in a WebView. The OK button reaches onClick,
     * which hides it.
     */
    public void showLanguageChangePopup() {
        if (languageChangeDialog != null && languageChangeDialog.isShowing()) return;
        languageChangeDialog = new Dialog(StudentsActivity.this);
        languageChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        languageChangeDialog.setContentView(R.layout.change_language_popup_layout);
        languageChangeDialog.setCanceledOnTouchOutside(false);
        WebView changeLanguageWebView = languageChangeDialog.findViewById(R.id.change_language_web_view);
        changeLanguageWebView.loadUrl("file:///android_asset/language_gif.gif");
        Button okButton = languageChangeDialog.findViewById(R.id.language_ok_button);
        okButton.setOnClickListener(this);
        languageChangeDialog.show();
    }

    /**
     * The reference is kept after dismissing. showLanguageChangePopup checks isShowing, so a later
     * call builds a new dialog.
     */
    public void hideLanguageChangePopup() {
        if (languageChangeDialog != null) {
            languageChangeDialog.dismiss();
        }
    }

    public void showLegendBottomSheet() {
        TripLegendBottomSheetFragment bottomSheetFragment = new TripLegendBottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), "");
    }
}
