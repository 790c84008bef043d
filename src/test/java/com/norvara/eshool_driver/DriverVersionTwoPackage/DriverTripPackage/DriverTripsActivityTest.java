/*
 * Drives the trips screen through its server, local database and Firebase work, using the local
 * test server and the driver node under DRIVER. Each test first logs in through the services
 * handler so that an active user exists. It then builds the screen with shown(), which waits until
 * the arriving count reads 1 and idles the main looper so rows and dialogs are settled. The tests
 * cover loading and marking the running trip, token failure and retry, logout, language change,
 * starting a trip with its permission, dialog and server steps, start failures, starting through a
 * teacher's QR code, and taking over a trip that another device runs. The helpers share the app
 * and database fields, and the dialog and sheet helpers look for their buttons on the latest
 * dialog shown.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.firebase.client.Firebase;
import com.google.android.gms.vision.CameraSource;
import com.norvara.eshool_driver.AppTestCase;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripStudentsDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripStudentsLogDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverUserDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseUtils.DriverDataBaseFunctions;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.DriverLoginActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverQRPackage.DriverTeacherQRCodeScanActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.DriverTripStudentsActivity;
import com.norvara.eshool_driver.R;
import com.norvara.eshool_driver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmConfiguration;

@RunWith(RobolectricTestRunner.class)
public class DriverTripsActivityTest extends AppTestCase {

    /**
     * Firebase path of the driver node that the screens read and write for the test account.
     */
    private static final String DRIVER = "driverList/501@3@9";
    private final DriverMainContext app = (DriverMainContext) RuntimeEnvironment.getApplication();
    /**
     * Taken from the same application instance the screens use, so the assertions see what the
     * screens stored.
     */
    private final DriverDataBaseFunctions db = app.getDriverDataBaseFunctions();

    @Test
    public void theTripsComeFromTheServerThenFromTheDatabaseWithTheRunningOneMarked() {
        loggedIn();
        // Writing tripId 12 before the screen opens tells it which trip is already running.
        firebase(DRIVER + "/tripId").setValue(12);
        DriverTripsActivity trips = shown();
        assertEquals("1", text(trips, R.id.going_trip_num));
        assertEquals("1", text(trips, R.id.arriving_trip_num));
        ListView going = trips.findViewById(R.id.going_trips_list_view);
        ListView arriving = trips.findViewById(R.id.arriving_trips_list_view);
        // Trip 11 is the going trip and 12 the arriving one; each list holds exactly one trip.
        assertEquals(11, ((DriverTripDB) going.getItemAtPosition(0)).id);
        assertEquals(12, ((DriverTripDB) arriving.getItemAtPosition(0)).id);
        // populateItems builds the row views so that their texts and checked state can be read.
        shadowOf(going).populateItems();
        shadowOf(arriving).populateItems();
        assertEquals("Morning pick-up", ((TextView) going.getChildAt(0).findViewById(R.id.row_trip_name)).getText().toString());
        assertFalse(((Checkable) going.getChildAt(0)).isChecked());
        // Only the row of the trip named in Firebase is checked, and the database marks it active.
        assertTrue(((Checkable) arriving.getChildAt(0)).isChecked());
        assertTrue(db.grabDriverTripById(12).isActive);

        // A second screen must load from the database: the server still shows a single trips
        // request, and the students and selection come from local storage.
        DriverTripsActivity again = shown();
        assertEquals(1, TestServer.get().received("getDriverTrips").size());
        assertEquals(2, db.grabDriverTripStudents(11).size());
        assertTrue(((DriverTripDB) ((ListView) again.findViewById(R.id.arriving_trips_list_view)).getItemAtPosition(0)).selected);
    }

    @Test
    public void anUnknownTokenIsRefusedThenTryAgainAndTheSheetReloadTheTrips() {
        DriverUserDB user = loggedIn();
        String token = user.authToken;
        // The server does not know this token, so the trips request fails with the server error
        // and the list layout is hidden.
        setToken(user, "unknown-token");
        DriverTripsActivity trips = Robolectric.buildActivity(DriverTripsActivity.class).setup().get();
        waitFor(() -> trips.findViewById(R.id.trip_activity_failure_layout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.server_error), text(trips, R.id.trip_failed_text));
        assertEquals(View.GONE, trips.findViewById(R.id.trip_activity_linear_layout).getVisibility());

        // Restoring the real token lets the retry button's new request succeed.
        setToken(user, token);
        trips.findViewById(R.id.trip_failed_retry_button).performClick();
        waitFor(() -> "1".equals(text(trips, R.id.going_trip_num)));
        assertEquals(View.VISIBLE, trips.findViewById(R.id.trip_activity_linear_layout).getVisibility());

        sheetItem(trips, R.id.bottom_sheet_update_trips_item);
        // Three trips requests in all: the failed first one, the retry and the sheet's reload; the
        // database still holds the two trips afterwards.
        waitFor(() -> TestServer.get().received("getDriverTrips").size() == 3 && db.grabDriverTrips().size() == 2);
    }

    @Test
    public void loggingOutRemovesTheUserAndItsTripsAndOpensLogin() {
        loggedIn();
        DriverTripsActivity trips = shown();
        sheetItem(trips, R.id.bottom_sheet_logout_item);

        assertEquals(DriverLoginActivity.class.getName(), waitForStarted(trips).getComponent().getClassName());
        assertTrue(trips.isFinishing());
        // The removal request names the user by id 501 at userIdsList[0].id1.
        assertEquals(501, TestServer.get().received("app/user/removeUser").get(0).at("/userIdsList/0/id1").asInt());
        // Logout clears both the active user and every stored trip.
        assertNull(db.grabActiveUser());
        assertTrue(db.grabDriverTrips().isEmpty());
    }

    @Test
    public void aNewLanguageIsStoredAndAppliedAndRestrictedOnesAreHidden() {
        loggedIn();
        DriverTripsActivity trips = shown();
        sheetItem(trips, R.id.bottom_sheet_change_language_item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView languages = dialog.findViewById(R.id.language_list_view);
        // Three languages are offered before any restriction is known.
        assertEquals(3, languages.getCount());
        // Item 1 is chosen; the checks below show it stores and applies the code ar.
        shadowOf(languages).performItemClick(1);
        dialog.findViewById(R.id.language_select_confirm_button).performClick();

        // The choice is saved in app settings, set on the application and applied to the
        // activity's configuration.
        assertEquals("ar", db.grabAppSettings().appLanguage);
        assertEquals("ar", app.getLocale());
        assertEquals("ar", trips.getResources().getConfiguration().locale.getLanguage());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.language_ok_button).isShown());

        // The restriction list arrives later from the server as a comma-separated string. Once it
        // is stored, reopening the dialog offers a single language and shows the restriction
        // message.
        waitFor(() -> "en,ar,tr".equals(db.grabRestrictedSystemLanguages()));
        sheetItem(trips, R.id.bottom_sheet_change_language_item);
        dialog = ShadowDialog.getLatestDialog();
        languages = dialog.findViewById(R.id.language_list_view);
        assertEquals(1, languages.getCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.language_restricted_messages_text_view).getVisibility());
    }

    @Test
    public void startingATripAsksForLocationLogsItWritesTheDriverNodeAndOpensTheStudents() {
        loggedIn();
        DriverTripsActivity trips = shown();
        ListView going = trips.findViewById(R.id.going_trips_list_view);
        // The first tap only asks for permissions, fine location first and background location
        // second, each answered in order below.
        shadowOf(going).performItemClick(0);
        allowAsked(trips, Manifest.permission.ACCESS_FINE_LOCATION);
        allowAsked(trips, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // A tap answered by permission prompts does not start the trip; the toast asks for a
        // second tap.
        assertEquals("Please click again on trip to start", ShadowToast.getTextOfLatestToast());
        // Drops anything queued during the permission phase, so the next started activity comes
        // from the second tap.
        shadowOf(trips).clearNextStartedActivities();
        shadowOf(going).performItemClick(0);
        // Confirms the start in the dialog that the second tap opens.
        clickInDialog(R.id.yes_button);

        Intent students = waitForStarted(trips);
        assertEquals(DriverTripStudentsActivity.class.getName(), students.getComponent().getClassName());
        assertEquals(11, students.getIntExtra("DRIVER_TRIP_ID_FLAG", 0));
        // A fresh start is not a hand-over; the default of true makes the check fail if the extra
        // is missing.
        assertFalse(students.getBooleanExtra("DRIVER_TRIP_HAND_OVER_FLAG", true));
        JsonNode log = TestServer.get().received("addDriverTripLog").get(0);
        assertEquals(11, log.get("tripId").asInt());
        // The start is logged to the server with tripEnded false.
        assertFalse(log.get("tripEnded").asBoolean());
        Map<?, ?> node = (Map<?, ?>) firebaseValue(DRIVER);
        assertEquals(501L, node.get("driverId"));
        assertEquals(11L, node.get("tripId"));
        assertEquals("started", node.get("trip_status"));
        // The node records this device's id from app settings, which the take-over test later
        // compares against.
        assertEquals(db.grabAppSettings().deviceId, node.get("deviceId"));
        // The trip's stored start time is the same number written to Firebase as
        // tripStartTimeStamp, kept as a string.
        assertEquals(String.valueOf(node.get("tripStartTimeStamp")), db.grabDriverTripById(11).durationMillisec);
        List<DriverTripStudentsDB> onTrip = db.grabDriverTripStudents(11);
        // At the start the first student is present and the second is marked absent.
        assertFalse(onTrip.get(0).absent);
        assertTrue(onTrip.get(1).absent);
        // The active flag is set after the screen launch, so it is awaited.
        waitFor(() -> db.grabDriverTripById(11).isActive);
    }

    @Test
    public void aStartTheServerCannotTakeHidesTheLoader() {
        loggedIn();
        DriverTripsActivity trips = shown();
        // Granting both permissions up front skips the prompts, so the first tap opens the confirm
        // dialog.
        allowLocation();
        shadowOf((ListView) trips.findViewById(R.id.going_trips_list_view)).performItemClick(0);
        // Stopping the server once the dialog is open makes the start request fail to connect.
        TestServer.stop();
        clickInDialog(R.id.yes_button);
        Dialog loader = ShadowDialog.getLatestDialog();
        // The loader is visible while the request is pending and must close when it fails.
        assertTrue(loader.isShowing());
        waitFor(() -> !loader.isShowing());
        // No students screen is started after a failed start.
        assertNull(shadowOf(trips).getNextStartedActivity());
    }

    @Test
    public void aStartTheServerRefusesShowsTheFailure() {
        loggedIn();
        DriverTripsActivity trips = shown();
        allowLocation();
        shadowOf((ListView) trips.findViewById(R.id.going_trips_list_view)).performItemClick(0);
        ((ObjectNode) TestServer.get().getData().at("/drivers/0/trips/0")).put("id", 99);
        clickInDialog(R.id.yes_button);
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> !loader.isShowing());
        // Unlike a connection failure, a refused start shows the failure layout with the server
        // error text.
        assertEquals(View.VISIBLE, trips.findViewById(R.id.trip_activity_failure_layout).getVisibility());
        assertEquals(app.getString(R.string.server_error), text(trips, R.id.trip_failed_text));
        assertNull(shadowOf(trips).getNextStartedActivity());
    }

    @Test
    public void anArrivingTripNeedingTheTeachersCodeStartsOnceTheCodeIsScanned() {
        startedThroughTheTeachersCode();
        // The first logged start is for arriving trip 12.
        assertEquals(12, TestServer.get().received("addDriverTripLog").get(0).get("tripId").asInt());
    }

    @Test
    public void aTripStartedThroughTheTeachersCodeDropsTheLastTripsLogs() {
        // Seeds one student log and one speed-limit record that a start through the teacher's code
        // must clear.
        db.insertDriverStudentTripsLog(new DriverTripStudentsLogDB(801, 1, 1000, "33.51", "36.27", false));
        db.insertSpeedLimitExceedDuration(30, 20, "1000", "2000");
        // The insert completes asynchronously, so the stored log is awaited before the trip
        // starts.
        waitFor(() -> db.grabDriverTripStudentsLogDB().size() == 1);
        startedThroughTheTeachersCode();
        // Both stores become empty once the new trip has started.
        waitFor(() -> db.grabDriverTripStudentsLogDB().isEmpty() && db.grabDriverTripSpeedLogs().isEmpty());
    }

    /** Starts the arriving trip through the teacher's QR code, from the trips screen to the students screen. */
    private void startedThroughTheTeachersCode() {
        ((ObjectNode) TestServer.get().getData().get("tripSettings")).put("QRRequiredOnStartTrip", true);
        loggedIn();
        DriverTripsActivity trips = shown();
        allowLocation();
        shadowOf((ListView) trips.findViewById(R.id.arriving_trips_list_view)).performItemClick(0);
        // With QRRequiredOnStartTrip set, confirming starts the teacher scanner for a result
        // instead of the students screen.
        clickInDialog(R.id.yes_button);

        ShadowActivity.IntentForResult scan = shadowOf(trips).getNextStartedActivityForResult();
        assertEquals(DriverTeacherQRCodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner needs camera permission before setup.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DriverTeacherQRCodeScanActivity scanner = Robolectric.buildActivity(DriverTeacherQRCodeScanActivity.class, scan.intent).setup().get();
        SurfaceView surface = scanner.findViewById(R.id.surfaceView);
        // The fake surface holder raises no events by itself, so each registered callback is told
        // the surface exists, which lets the scanner start its camera source.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Delivers this code to the scanner as a detected QR code; the scanner then finishes with
        // a result.
        CameraSource.showCode("501@3@9");
        waitFor(scanner::isFinishing);
        // Drops the scanner intent queued on the trips screen, so the next started activity is the
        // students screen.
        shadowOf(trips).clearNextStartedActivities();
        // Hands the scanner's result code and intent back to the trips screen, as the system does
        // when a started-for-result activity finishes.
        shadowOf(trips).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Intent students = waitForStarted(trips);
        assertEquals(DriverTripStudentsActivity.class.getName(), students.getComponent().getClassName());
        assertEquals(12, students.getIntExtra("DRIVER_TRIP_ID_FLAG", 0));
    }

    @Test
    public void aTripRunningOnAnotherDeviceIsTakenOverWithItsStartTime() {
        loggedIn();
        // Another device already runs trip 11 in Firebase, with a fixed start time.
        firebase(DRIVER).setValue(Map.of("tripId", 11, "deviceId", "other-device",
                "tripStartTimeStamp", 1700000000000L, "trip_status", "started"));
        DriverTripsActivity trips = shown();
        allowLocation();
        shadowOf((ListView) trips.findViewById(R.id.going_trips_list_view)).performItemClick(0);
        // Taking over uses its own confirm button rather than the usual yes button.
        clickInDialog(R.id.popup_confirm_button);

        Intent students = waitForStarted(trips);
        assertEquals(11, students.getIntExtra("DRIVER_TRIP_ID_FLAG", 0));
        assertTrue(students.getBooleanExtra("DRIVER_TRIP_HAND_OVER_FLAG", false));
        // The local trip keeps the other device's start time, stored as a string.
        assertEquals("1700000000000", db.grabDriverTripById(11).durationMillisec);
        // Firebase now records this device's id, which differs from the other device's.
        assertEquals(db.grabAppSettings().deviceId, firebaseValue(DRIVER + "/deviceId"));
        assertNotEquals("other-device", db.grabAppSettings().deviceId);
    }

    /**
     * Logs in through the services handler without the login screen, then waits until the user is
     * stored and returns it.
     */
    private DriverUserDB loggedIn() {
        app.getDriverServicesHandler().callDriverLoginService("samir.haddad", "Bus-1234");
        waitFor(() -> db.grabActiveUser() != null);
        return db.grabActiveUser();
    }

    /**
     * The arriving count reading 1 means the trips have loaded; idling the main looper then runs
     * queued UI work such as list updates.
     */
    private static DriverTripsActivity shown() {
        DriverTripsActivity trips = Robolectric.buildActivity(DriverTripsActivity.class).setup().get();
        waitFor(() -> "1".equals(text(trips, R.id.arriving_trip_num)));
        shadowOf(Looper.getMainLooper()).idle();
        return trips;
    }

    private void allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * Checks which permission was asked for last, grants it, and answers the request with an int
     * array holding 0, the value of PERMISSION_GRANTED.
     */
    private static void allowAsked(DriverTripsActivity trips, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(trips).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(trips.getApplication()).grantPermissions(request.requestedPermissions);
        trips.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[1]);
    }

    private static void clickInDialog(int buttonId) {
        // Dialogs can appear after asynchronous work, so this waits until the latest dialog holds
        // the button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(buttonId) != null);
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    private static void sheetItem(DriverTripsActivity trips, int itemId) {
        // The options icon opens a bottom sheet as a dialog fragment; the looper is idled so the
        // fragment is added before the last fragment is taken as the sheet.
        trips.findViewById(R.id.toolbar_options_image_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = trips.getSupportFragmentManager().getFragments();
        ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog().findViewById(itemId).performClick();
        // Idles again so the work started by the item's click runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setToken(DriverUserDB user, String token) {
        // Opens the app's Realm file by name, because changing a managed object must happen inside
        // a write transaction.
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("driverRealmDatabase.realm").build());
        realm.beginTransaction();
        user.authToken = token;
        realm.commitTransaction();
    }

    private static Firebase firebase(String path) {
        // Every path is a child of one fixed database root that is shared with the app under test.
        return new Firebase("https://bus-tracker.example").child(path);
    }

    /**
     * Reads the value through the overload that takes a Firebase reference.
     */
    private static Object firebaseValue(String path) {
        return firebaseValue(firebase(path));
    }

    private static String text(DriverTripsActivity trips, int id) {
        return ((TextView) trips.findViewById(id)).getText().toString();
    }
}
