/*
 * Exercises the trip list screen against the test server and a Firebase database through
 * Robolectric. The @Before method enables telephony data and the GPS provider, grants fine
 * location, registers a started LocationService for binding, then logs in and waits for a current
 * driver, so every test begins logged in. openTrips builds the activity and waits for the going
 * list to fill. Further helpers open the options sheet, confirm the start dialogs, take the newest
 * request body the server received for a path, and read or seed this driver's node under
 * driverList. Each test checks server requests, Firebase values and Main's stored state after one
 * flow.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.firebase.client.Firebase;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norvara.eshool_driver.AppTestCase;
import com.norvara.eshool_driver.DriverVersionOnePackage.LocationService;
import com.norvara.eshool_driver.DriverVersionOnePackage.LoginActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.ThreeCompositeId;
import com.norvara.eshool_driver.DriverVersionOnePackage.Main;
import com.norvara.eshool_driver.DriverVersionOnePackage.Student.StudentsActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Objects.StudentTripsLog;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTripStudents;
import com.norvara.eshool_driver.R;
import com.norvara.eshool_driver.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class TripsActivityTest extends AppTestCase {
    private final Main main = (Main) RuntimeEnvironment.getApplication();

    @Before
    public void loggedInOnAReadyPhone() {
        TelephonyManager telephony = main.getSystemService(TelephonyManager.class);
        // Registers the shadowed manager for the default data subscription id, so a lookup by that
        // id reaches the same instance on which data is enabled next.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        shadowOf(telephony).setDataEnabled(true);
        shadowOf(main.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(main).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The service is created and started here. Its binder is then registered so that the
        // activity's bindService connects to this instance.
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        shadowOf(main).setComponentNameAndServiceForBindService(new ComponentName(main, LocationService.class), service.onBind(null));
        main.userLogin("samir.haddad", "Bus-1234");
        waitFor(() -> main.currentDriver != null);
    }

    @Test
    public void tripsComeFromTheServerAfterLogin() {
        // Counting before opening lets the next assertion prove that opening with onLoginLoad
        // sends exactly one trips request.
        int asked = TestServer.get().received("getDriverTrips").size();
        TripsActivity trips = openTrips();

        assertEquals(asked + 1, TestServer.get().received("getDriverTrips").size());
        assertEquals("Morning pick-up", rowName(trips, R.id.going_list, 0));
        assertEquals("Afternoon drop-off", rowName(trips, R.id.arriving_list, 0));
        assertEquals("1", ((TextView) trips.findViewById(R.id.going_trip_num)).getText().toString());
        assertEquals(View.GONE, trips.findViewById(R.id.trip_activity_failure_layout).getVisibility());
    }

    @Test
    public void tripsLoadOnAPhoneUpgradedFromVersion31() {
        // The databases folder may not exist yet, and openOrCreateDatabase needs it.
        main.getDatabasePath("DRIVER_USER_DB").getParentFile().mkdirs();
        // Builds the older schema by hand and stamps it as version 31, so the app opening a
        // database with the same name has to upgrade it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(main.getDatabasePath("DRIVER_USER_DB"), null);
        old.execSQL("create table tripTable ([id] INTEGER PRIMARY KEY NOT NULL UNIQUE, type Integer, time Text, name Text, selected Text default 'false', sessionId integer, timeStr Text default '', durationMillisec Text default '', speedLimit integer)");
        old.execSQL("create table studentTable (uniqueId Text, trip integer, name Text, image Text, imageURL Text, defaultImage Text, absent Text default 'false', selected Text default 'false', id1 integer, id2 integer, sessionId integer)");
        old.execSQL("create table studentSortingTable (trip integer, id1 integer, id2 integer, sessionId integer, sortingOrder integer)");
        old.execSQL("create table tripStudentsLogsTable (tripId Text, status integer, id1 integer, id2 integer, sessionId integer, statusDurationMillisec integer)");
        old.setVersion(31);
        old.close();

        // No rows were inserted above, so the two sorted students of trip 12 can only come from
        // the load that runs after the upgrade.
        openTrips();
        assertEquals(2, main.getSortedListOfStudents(12).size());
    }

    @Test
    public void updateTripsFromTheOptionsSheetAsksTheServerAgain() {
        TripsActivity trips = openTrips();
        // Counted after opening, so only the request sent from the sheet is measured.
        int asked = TestServer.get().received("getDriverTrips").size();

        optionsSheetItem(trips, R.id.bottom_sheet_update_trips_item).performClick();
        waitFor(() -> TestServer.get().received("getDriverTrips").size() == asked + 1);
        ListView going = trips.findViewById(R.id.going_list);
        // Waiting for exactly one row means a refresh that appended rows instead of replacing them
        // would never satisfy the wait.
        waitFor(() -> going.getAdapter() != null && going.getChildCount() == 1);
        assertEquals("Morning pick-up", rowName(trips, R.id.going_list, 0));
    }

    @Test
    public void changeLanguageStoresTheChoiceAndLearnsTheRestrictedOnes() throws IOException {
        TripsActivity trips = openTrips();
        optionsSheetItem(trips, R.id.bottom_sheet_change_language_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView languages = dialog.findViewById(R.id.language_list_view);
        // Lays out the list's rows so getChildAt(1) returns a view to click.
        shadowOf(languages).populateItems();
        assertEquals(3, languages.getAdapter().getCount());
        // Picks the second of the three entries, which the asserts below show to be "ar".
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        dialog.findViewById(R.id.language_select_confirm_button).performClick();

        assertEquals("ar", main.getLocale());
        assertEquals("ar", main.grabUserLanguage());
        // After confirming, a further dialog opens with an OK button and a web view that loads the
        // gif from the assets folder. The decode confirms that the asset exists and is an image.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.language_ok_button).isShown());
        WebView gif = ShadowDialog.getLatestDialog().findViewById(R.id.change_language_web_view);
        assertEquals("file:///android_asset/language_gif.gif", shadowOf(gif).getLastLoadedUrl());
        assertNotNull(BitmapFactory.decodeStream(main.getAssets().open("language_gif.gif")));
        // The restricted language list arrives asynchronously, so the test polls for it.
        waitFor(() -> "en,ar,tr".equals(main.grabRestrictedSystemLanguages()));

        // Reopened after the restriction is known, the dialog lists only one language and shows
        // the restriction message.
        trips.showLanguageDialog();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(1, ((ListView) dialog.findViewById(R.id.language_list_view)).getAdapter().getCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.language_restricted_messages_text_view).getVisibility());
    }

    @Test
    public void startATripPostsTheStartLogBindsTheServiceAndOpensTheStudents() {
        TripsActivity trips = openTrips();
        Intent students = startGoingTrip(trips);

        assertEquals(StudentsActivity.class.getName(), students.getComponent().getClassName());
        assertEquals(11, students.getIntExtra("TRIP_ID_FLAG", 0));
        // The start log names trip 11 and has tripEnded false.
        JsonNode log = last("addDriverTripLog");
        assertEquals(11, log.get("tripId").asInt());
        assertFalse(log.get("tripEnded").asBoolean());
        assertEquals(11, main.getCurrentTripId());
        // The driver's Firebase node records the trip as started by this phone's device id.
        assertEquals("started", fb("trip_status"));
        assertEquals(main.grabDeviceId(), fb("deviceId"));
    }

    @Test
    public void startQRCodeMustBeTheDriversOwn() {
        TripsActivity trips = openTrips();
        // Switched on in memory after loading, so confirming the start opens a scanner instead of
        // going straight to the students.
        main.currentDriver.QRRequiredOnStartTrip = true;
        int logs = TestServer.get().received("addDriverTripLog").size();
        confirmStartOfGoingTrip(trips);
        // The scanner intent is kept and used below to deliver scan results to the activity.
        Intent scan = shadowOf(trips).getNextStartedActivity();

        // A value other than this driver's key "501@3@9" must be rejected. Idling runs any posted
        // work before the log count is compared.
        shadowOf(trips).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("RawValue", "502@3@9"));
        shadowOf(main.getMainLooper()).idle();
        assertEquals(logs, TestServer.get().received("addDriverTripLog").size());

        // Scanning the driver's own key lets the trip start.
        shadowOf(trips).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("RawValue", "501@3@9"));
        Intent students = waitForStarted(trips);
        assertEquals(StudentsActivity.class.getName(), students.getComponent().getClassName());
        assertEquals(11, last("addDriverTripLog").get("tripId").asInt());
    }

    @Test
    public void takeOverATripRunningOnAnotherPhone() {
        // Seeds a started trip 11 owned by another device id, with two students. Only the first
        // student has a status and isAbsent entry; the second has just an empty note.
        Map<String, Object> node = new HashMap<>();
        node.put("trip_status", "started");
        node.put("tripId", 11);
        node.put("deviceId", "other-phone");
        node.put("durationMillisec", "1700000000000");
        node.put("nextStudentId", "");
        Map<String, Object> layla = new HashMap<>();
        layla.put("status", "available");
        layla.put("isAbsent", true);
        // TreeMap keeps the student keys in sorted order.
        Map<String, Object> students = new TreeMap<>();
        students.put("301@0@9", layla);
        students.put("302@0@9", Map.of("notes", ""));
        node.put("driverStudentList", students);
        driverNode().setValue(node);

        TripsActivity trips = openTrips();
        ListView going = trips.findViewById(R.id.going_list);
        going.performItemClick(going.getChildAt(0), 0, 0);
        // Tapping the trip that is running elsewhere brings up the take-over prompt instead of the
        // start prompt.
        waitFor(() -> dialogText().equals(main.getString(R.string.trip_user_changed_overtake_trip_string)));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();

        Intent opened = waitForStarted(trips);
        assertEquals(StudentsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(11, main.getCurrentTripId());
        // Taking over rewrites the node's deviceId to this phone's id.
        waitFor(() -> main.grabDeviceId().equals(fb("deviceId")));
        List<DriverTripStudents> list = main.getStudentList();
        assertEquals(2, list.size());
        // A student is selected exactly when its uniqueId starts with "301@", which is the entry
        // seeded with a status.
        for (DriverTripStudents student : list) {
            assertEquals(student.getUniqueId().startsWith("301@"), student.selected);
        }
    }

    @Test
    public void stopTripAndLogOutStopsTheRunningTrip() {
        TripsActivity trips = openTrips();
        startGoingTrip(trips);
        waitFor(() -> "started".equals(fb("trip_status")));
        // Stores a local student log for 301 so the end-of-trip log has a student entry to carry.
        main.insertStudentTripsLog(new StudentTripsLog(301, 1, 5000, new ThreeCompositeId(301, 0, 9)));
        int sent = TestServer.get().received("addDriverTripLog").size();

        optionsSheetItem(trips, R.id.bottom_sheet_logout_item).performClick();
        assertEquals(main.getString(R.string.stop_trip_and_logout), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();

        // Stopping sends exactly one more log, flagged as ended, with student 301 first.
        waitFor(() -> TestServer.get().received("addDriverTripLog").size() == sent + 1);
        JsonNode end = last("addDriverTripLog");
        assertTrue(end.get("tripEnded").asBoolean());
        assertEquals(11, end.get("tripId").asInt());
        assertEquals(301, end.get("students").get(0).get("studentId").asInt());
        // Afterwards the app shows the login screen, clears the driver, removes trip_status from
        // Firebase and reports no running trip.
        Intent login = waitForStarted(trips);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(main.currentDriver);
        assertNull(fb("trip_status"));
        assertFalse(main.checkIfTripIsRunning());
    }

    @Test
    public void refusingGpsWhileAnotherPhonesTripIsShownSendsNoEndLog() {
        // Seeds another device's started trip with no student list.
        driverNode().setValue(Map.of("trip_status", "started", "tripId", 11, "deviceId", "other-phone", "durationMillisec", "1700000000000"));
        TripsActivity trips = openTrips();
        ListView going = trips.findViewById(R.id.going_list);
        // The first going row turns checked once the seeded Firebase state has been applied.
        waitFor(() -> ((Checkable) going.getChildAt(0)).isChecked());
        int sent = TestServer.get().received("addDriverTripLog").size();

        // Feeds a cancelled result for request code 103 straight into the activity, then confirms
        // the dialog that follows. The log count must not change.
        trips.onActivityResult(103, android.app.Activity.RESULT_CANCELED, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(sent, TestServer.get().received("addDriverTripLog").size());
    }

    private TripsActivity openTrips() {
        Intent intent = new Intent(main, TripsActivity.class).putExtra("onLoginLoad", true);
        TripsActivity trips = Robolectric.buildActivity(TripsActivity.class, intent).setup().get();
        ListView going = trips.findViewById(R.id.going_list);
        // Trips arrive asynchronously, so the helper waits for both an adapter and at least one
        // row.
        waitFor(() -> going.getAdapter() != null && going.getChildCount() > 0);
        return trips;
    }

    private void confirmStartOfGoingTrip(TripsActivity trips) {
        ListView going = trips.findViewById(R.id.going_list);
        going.performItemClick(going.getChildAt(0), 0, 0);
        // The prompt appears after async work, so the helper waits for its text before pressing
        // yes and then OK.
        waitFor(() -> dialogText().equals(main.getString(R.string.start_new_trip)));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
    }

    private Intent startGoingTrip(TripsActivity trips) {
        confirmStartOfGoingTrip(trips);
        return waitForStarted(trips);
    }

    private static String rowName(TripsActivity trips, int list, int row) {
        return ((TextView) ((ListView) trips.findViewById(list)).getChildAt(row).findViewById(R.id.row_trip_name)).getText().toString();
    }

    private static View optionsSheetItem(TripsActivity trips, int item) {
        trips.findViewById(R.id.toolbar_options_image_view).performClick();
        // Idling lets the bottom sheet's fragment transaction commit before the fragment list is
        // read.
        shadowOf(trips.getMainLooper()).idle();
        // Assumes the sheet is the only fragment attached.
        BottomSheetDialogFragment sheet = (BottomSheetDialogFragment) trips.getSupportFragmentManager().getFragments().get(0);
        return sheet.getDialog().findViewById(item);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when there is no dialog or no message view, so waitFor comparisons never meet
        // a null.
        TextView message = dialog == null ? null : dialog.findViewById(R.id.dialog_message);
        return message == null ? "" : message.getText().toString();
    }

    private static JsonNode last(String path) {
        List<JsonNode> bodies = TestServer.get().received(path);
        // Throws IndexOutOfBoundsException when nothing was received on that path.
        return bodies.get(bodies.size() - 1);
    }

    private Firebase driverNode() {
        // Points at the driverList child keyed "501@3@9" under the database URL from the app's
        // Firebase options.
        return new Firebase(main.getFirebaseApp().getOptions().getDatabaseUrl()).child("driverList").child("501@3@9");
    }

    private Object fb(String key) {
        return firebaseValue(driverNode().child(key));
    }
}
