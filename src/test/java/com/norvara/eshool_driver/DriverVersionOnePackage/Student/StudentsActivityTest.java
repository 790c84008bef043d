/*
 * Robolectric tests of the students screen of a running trip: check-in and check-out by tap, by
 * action sheet and by QR code, trip messages, stopping the trip, and reactions to changes another
 * phone writes to Firebase. startTrip binds a real LocationService, logs in through TestServer,
 * starts the trip from TripsActivity and returns the intent it launches; openTrip builds
 * StudentsActivity from that intent and waits for students. The fields service, trips and screen
 * are filled there and read by later steps, so every test opens a trip first. Results are checked
 * in three places: local logs from Main, values under the driver's Firebase node and requests
 * TestServer received. Helpers idle the main looper after each click so posted work runs before
 * the asserts.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.firebase.client.Firebase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.vision.CameraSource;
import com.norvara.eshool_driver.AppTestCase;
import com.norvara.eshool_driver.DriverVersionOnePackage.LocationService;
import com.norvara.eshool_driver.DriverVersionOnePackage.Main;
import com.norvara.eshool_driver.DriverVersionOnePackage.QRCodeReaderPackage.QRCodeScanActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.QRCodeReaderPackage.StudentsQRCodeScanActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Objects.StudentTripsLog;
import com.norvara.eshool_driver.DriverVersionOnePackage.Trip.TripsActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverDB;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTripStudents;
import com.norvara.eshool_driver.R;
import com.norvara.eshool_driver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StudentsActivityTest extends AppTestCase {
    /**
     * Firebase node of the logged-in driver; students sit below it under driverStudentList keyed
     * by the unique ids that follow.
     */
    private static final String DRIVER = "driverList/501@3@9";
    /**
     * Unique id of the first student of trip 11; its log entries show studentId 301.
     */
    private static final String LAYLA = "301@0@9";
    /**
     * Unique id of the second student of trip 11; its log entries show studentId 302.
     */
    private static final String OMAR = "302@0@9";

    private final Main main = (Main) RuntimeEnvironment.getApplication();
    /**
     * Set by startTrip; its binder is handed out for binds to LocationService, and the stop test
     * checks that it left the foreground.
     */
    private ServiceController<LocationService> service;
    /**
     * The trips screen from startTrip, kept so tapTrip can be used again after the students screen
     * closes.
     */
    private TripsActivity trips;
    /**
     * Controller of the screen built by openTrip, kept so a test can drive it through pause, stop
     * and destroy.
     */
    private ActivityController<StudentsActivity> screen;

    /** Logs in through the stub server, then starts the trip from the trips screen as the driver does. */
    private StudentsActivity openTrip(int tripId) {
        // Students load asynchronously, so the screen is only returned once its adapter holds at
        // least one row.
        screen = Robolectric.buildActivity(StudentsActivity.class, startTrip(tripId)).setup();
        StudentsActivity activity = screen.get();
        waitFor(() -> activity.getStudentsAdapter().getCount() > 0);
        return activity;
    }

    /** The intent with which the trips screen opens the students screen. */
    private Intent startTrip(int tripId) {
        // Grants location and turns mobile data on so the trips screen's device checks pass
        // without a dialog.
        shadowOf(main).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager telephony = main.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        shadowOf(telephony).setDataEnabled(true);
        // The service is created and started first; its binder is then registered so that a bind
        // from the app to LocationService receives this same instance.
        service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        shadowOf(main).setComponentNameAndServiceForBindServiceForIntent(new Intent(main, LocationService.class),
                new ComponentName(main, LocationService.class), service.get().onBind(null));
        main.userLogin("samir.haddad", "Bus-1234");
        waitFor(() -> main.currentDriver != null);
        trips = Robolectric.buildActivity(TripsActivity.class, new Intent(main, TripsActivity.class).putExtra("onLoginLoad", true)).setup().get();
        tapTrip(tripId);
        // Starting a trip raises a yes/no confirmation followed by an ok dialog, pressed in that
        // order.
        press(R.id.yes_button);
        press(R.id.ok_button);
        // The intent the trips screen starts after the dialogs is the one that opens
        // StudentsActivity.
        return waitForStarted(trips);
    }

    private void tapTrip(int tripId) {
        // Trip 11 is listed under going and every other id under arriving; the first row of the
        // list is always tapped.
        ListView list = trips.findViewById(tripId == 11 ? R.id.going_list : R.id.arriving_list);
        waitFor(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0);
    }

    private static void press(int button) {
        // Dialogs can appear only after background work, so this waits until the latest dialog
        // holds the button before clicking it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(button) != null);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(StudentsActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.student_grid_view);
        // The position is passed as both position and id, so row 0 taps the first student.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String badge(StudentsActivity activity, int position) {
        // Idling first applies any pending adapter refresh before the badge is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.student_grid_view);
        TextView badge = grid.getChildAt(position).findViewById(R.id.row_student_indicator_text_view);
        // A hidden badge reads as an empty string, so no state and a blank text look the same.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** Picks an item of the actions sheet and, when asked, confirms the dialog it opens. */
    private static void action(StudentsActivity activity, int item, boolean confirm) {
        // fb_2 opens the actions sheet whose items are then pressed like dialog buttons.
        activity.findViewById(R.id.fb_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(item);
        if (confirm) {
            press(R.id.yes_button);
        }
    }

    /**
     * Sends a GPS fix and runs the looper so listeners have handled the position before the test
     * goes on.
     */
    private void moveTo(double latitude, double longitude, float speed) {
        gpsFix(main, latitude, longitude, speed);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object firebase(String path) {
        // Reads from the database URL of the app's own Firebase options, so it sees what the app
        // wrote.
        return firebaseValue(new Firebase(main.getFirebaseApp().getOptions().getDatabaseUrl()).child(path));
    }

    private Object student(String uniqueId, String key) {
        return firebase(DRIVER + "/driverStudentList/" + uniqueId + "/" + key);
    }

    private String logs() {
        StringBuilder text = new StringBuilder();
        for (StudentTripsLog log : main.getAllStudentsLogs()) {
            // Each entry is studentId:status; in these tests status 1 follows a check-in and 2 a
            // check-out, so "301:1 301:2" is one student in then out.
            text.append(log.studentId).append(':').append(log.status).append(' ');
        }
        return text.toString().trim();
    }

    private String droppedInHomeZoneLogged(int studentId) {
        // Reads the stored flag straight from the log table for the student's check-out rows,
        // status 2.
        try (Cursor c = new DriverDB(main, "DRIVER_USER_DB", 42).getReadableDatabase().rawQuery(
                "select droppedInHomeZone from tripStudentsLogsTable where id1 = ? and status = 2", new String[]{String.valueOf(studentId)})) {
            // The last row is the latest check-out when a student was checked out more than once.
            c.moveToLast();
            return c.getString(0);
        }
    }

    @Test
    public void showsTheStudentsWithTheirStatesTheLegendAndTheTooltip() {
        StudentsActivity activity = openTrip(11);
        GridView grid = activity.findViewById(R.id.student_grid_view);
        // Trip 11 has two students; the first has no badge and the second starts out marked
        // absent.
        assertEquals(2, grid.getCount());
        assertEquals("Layla Nasser", ((TextView) grid.getChildAt(0).findViewById(R.id.row_student_name)).getText().toString());
        assertEquals("", badge(activity, 0));
        assertEquals(activity.getString(R.string.trip_student_absent_string), badge(activity, 1));

        activity.findViewById(R.id.trips_info_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The info button shows its legend as a DialogFragment added under an empty tag.
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).getDialog().isShowing());

        assertFalse(activity.findViewById(R.id.tooltip_text).isShown());
        // fb_1 toggles the tooltip from hidden to shown.
        activity.findViewById(R.id.fb_1).performClick();
        assertTrue(activity.findViewById(R.id.tooltip_text).isShown());
    }

    @Test
    public void aTapChecksAStudentInThenOutAndMovesTheNextStudent() {
        StudentsActivity activity = openTrip(11);

        // A first tap checks the student in: log 301:1, Firebase status available, and
        // nextStudentId moves on to the other student.
        tap(activity, 0);
        assertEquals(activity.getString(R.string.trip_student_on_bus_string), badge(activity, 0));
        assertEquals("301:1", logs());
        assertEquals("available", student(LAYLA, "status"));
        assertEquals(OMAR, firebase(DRIVER + "/nextStudentId"));
        assertTrue(main.getStudentList().get(0).selected);

        // A second tap on the same row checks out: log 301:2, status notAvailable and an empty
        // nextStudentId.
        tap(activity, 0);
        assertEquals("301:1 301:2", logs());
        assertEquals("notAvailable", student(LAYLA, "status"));
        assertEquals("", firebase(DRIVER + "/nextStudentId"));
        assertFalse(main.getStudentList().get(0).selected);
    }

    @Test
    public void anArrivingCheckOutRecordsWhereAndWhetherTheStudentWasLeftAtHome() {
        StudentsActivity activity = openTrip(12);
        // The position is set before the taps so the check-out can record it and compare it with
        // the home zone.
        moveTo(33.5138, 36.2765, 0);
        tap(activity, 0);
        tap(activity, 0);
        StudentTripsLog checkOut = main.getAllStudentsLogs().get(1);
        // Coordinates are kept as strings in the local log and as numbers in Firebase.
        assertEquals("33.5138", checkOut.latitude);
        assertEquals("36.2765", checkOut.longitude);
        assertEquals("true", droppedInHomeZoneLogged(301));
        assertEquals(true, student(LAYLA, "droppedInHomeZone"));
        assertEquals(33.5138, student(LAYLA, "checkOutLatitude"));

        moveTo(33.5071, 36.2902, 0);
        tap(activity, 1);
        // Trip 12's second student is checked in by tap, then check-out-all adds only 303:2
        // because 301 is already out.
        action(activity, R.id.bottom_sheet_check_out_all_students_item, true);
        assertEquals("301:1 301:2 303:1 303:2", logs());
        assertEquals("true", droppedInHomeZoneLogged(303));
    }

    @Test
    public void checksAllInThenAllOut() {
        StudentsActivity activity = openTrip(11);

        // Check-in-all logs both students in grid order, and nextStudentId empties once everyone
        // is aboard.
        action(activity, R.id.bottom_sheet_check_in_all_students_item, true);
        assertEquals(activity.getString(R.string.trip_student_on_bus_string), badge(activity, 1));
        assertEquals("301:1 302:1", logs());
        assertEquals("available", student(OMAR, "status"));
        assertEquals("", firebase(DRIVER + "/nextStudentId"));

        // Check-out-all appends a status 2 entry for each student in the same order.
        action(activity, R.id.bottom_sheet_check_out_all_students_item, true);
        assertEquals("", badge(activity, 0));
        assertEquals("301:1 302:1 301:2 302:2", logs());
        assertEquals("notAvailable", student(OMAR, "status"));
        assertFalse(main.getStudentList().get(1).selected);
    }

    /** Opens the scanner the intent names and holds the code in front of its camera; pause() closes the camera. */
    private static <T extends Activity> ActivityController<T> scan(Class<T> type, Intent intent, String code) {
        ActivityController<T> scanner = Robolectric.buildActivity(type, intent).setup();
        SurfaceView surface = scanner.get().findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The code is shown only after the surface exists; the idle then delivers the detection on
        // the main looper.
        CameraSource.showCode(code);
        shadowOf(Looper.getMainLooper()).idle();
        return scanner;
    }

    @Test
    public void scanningAStudentsCodeChecksThemInOrOut() {
        StudentsActivity activity = openTrip(11);
        shadowOf(main).grantPermissions(Manifest.permission.CAMERA);

        // The QR items open a scanner rather than a confirmation, so confirm is false.
        action(activity, R.id.bottom_sheet_check_in_all_students_by_qr_item, false);
        ActivityController<StudentsQRCodeScanActivity> scanner = scan(StudentsQRCodeScanActivity.class, shadowOf(activity).getNextStartedActivity(), LAYLA);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The scanned unique id is resolved to the student's name in a confirmation popup before
        // anything is logged.
        assertEquals("Layla Nasser is entering Bus?", ((TextView) confirm.findViewById(R.id.student_info_text_view)).getText().toString());
        confirm.findViewById(R.id.take_attendance_ok_popup_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("301:1", logs());
        assertEquals("available", student(LAYLA, "status"));
        assertTrue(main.getStudentList().get(0).selected);
        // Pausing closes this scanner's camera before the next scan opens a new one.
        scanner.pause();

        // The same code under the check-out item logs 301:2 instead, so the mode comes from the
        // sheet item used.
        action(activity, R.id.bottom_sheet_check_out_all_students_by_qr_item, false);
        scanner = scan(StudentsQRCodeScanActivity.class, shadowOf(activity).getNextStartedActivity(), LAYLA);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_attendance_ok_popup_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        scanner.pause();
        assertEquals("301:1 301:2", logs());
        assertEquals("notAvailable", student(LAYLA, "status"));
        assertFalse(main.getStudentList().get(0).selected);
    }

    @Test
    public void aCameraGrantOpensTheScannerInTheModeAskedFor() {
        StudentsActivity activity = openTrip(11);
        action(activity, R.id.bottom_sheet_check_in_all_students_by_qr_item, false);
        // Without the camera permission the QR item first asks for CAMERA instead of opening the
        // scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).grantPermissions(Manifest.permission.CAMERA);
        // The grant is answered with request code 201; the scanner then starts with
        // SCAN_QR_STATE_EXTRA_KEY true, the check-in mode chosen.
        activity.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("SCAN_QR_STATE_EXTRA_KEY", false));
    }

    @Test
    public void sendsATripMessageToTheChosenStudents() {
        StudentsActivity activity = openTrip(11);
        // Requests already received are counted first so the new message can be picked by index.
        int sent = TestServer.get().received("sendTripMessage").size();
        activity.findViewById(R.id.send_message_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.time_input_container).getVisibility());
        ((TextView) dialog.findViewById(R.id.time_input_edit_text)).setText("10");

        dialog.findViewById(R.id.selected_students_radio).performClick();
        // With selected students chosen and none selected, the dialog shows an error and nothing
        // is sent.
        dialog.findViewById(R.id.popup_add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.popup_error_text).getVisibility());
        assertEquals(sent, TestServer.get().received("sendTripMessage").size());

        dialog.findViewById(R.id.all_students_radio).performClick();
        dialog.findViewById(R.id.popup_add_button).performClick();
        // Choosing all students sends the message and closes the dialog; the posted body holds
        // trip id 11, the duration typed and both student ids.
        waitFor(() -> !dialog.isShowing());
        JsonNode message = TestServer.get().received("sendTripMessage").get(sent);
        assertEquals(11, message.get("tripId").asInt());
        assertEquals("The bus is running late", message.get("tripMessage").asText());
        assertEquals("10", message.get("tripDurationMessage").asText());
        assertEquals(2, message.get("studentIdList").size());
    }

    @Test
    public void stoppingTheTripPostsTheEndLogStopsTheServiceAndGoesBackToTrips() {
        StudentsActivity activity = openTrip(11);
        // 20 metres per second is the recorded top speed; the end log reports it as 72, that is 20
        // × 3.6 km/h.
        moveTo(33.51, 36.27, 20);
        tap(activity, 0);
        int sent = TestServer.get().received("addDriverTripLog").size();

        // Stopping posts the final trip log marked tripEnded, with the checked-in student and the
        // speed log.
        action(activity, R.id.bottom_sheet_stop_trip_item, true);
        waitFor(activity::isFinishing);
        JsonNode end = TestServer.get().received("addDriverTripLog").get(sent);
        assertTrue(end.get("tripEnded").asBoolean());
        assertEquals(11, end.get("tripId").asInt());
        assertEquals(301, end.get("students").get(0).get("studentId").asInt());
        assertEquals(72, end.get("tripSpeedLogs").get(0).get("maxSpeed").asDouble(), 0.01);
        assertEquals(TripsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the stop no trip runs, local logs are empty, the driver node is gone, the
        // student's entry reads noDriver and the service has left the foreground.
        assertFalse(main.checkIfTripIsRunning());
        assertTrue(main.getAllStudentsLogs().isEmpty());
        assertNull(firebase(DRIVER));
        assertEquals("noDriver", firebase("studentList/" + LAYLA));
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void withTheEndQrRequiredOnlyTheDriversCodeStopsTheTrip() {
        ObjectNode settings = (ObjectNode) TestServer.get().getData().get("tripSettings");
        // Changes the server's shared trip settings; the finally block restores them so the
        // following tests keep the default.
        settings.put("QRRequiredOnEndTrip", true);
        try {
            StudentsActivity activity = openTrip(11);
            shadowOf(main).grantPermissions(Manifest.permission.CAMERA);
            action(activity, R.id.bottom_sheet_stop_trip_item, true);
            Intent request = shadowOf(activity).getNextStartedActivity();
            // A student's code is fed back as the scan result; the trip has to keep running.
            ActivityController<QRCodeScanActivity> scanner = scan(QRCodeScanActivity.class, request, LAYLA);
            shadowOf(activity).receiveResult(request, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
            scanner.pause();
            // Nothing signals a rejected code, so the test waits one second before checking the
            // screen is still open.
            long settled = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > settled);
            assertFalse(activity.isFinishing());

            // Scanning the logged-in driver's id with the same request ends the trip.
            scanner = scan(QRCodeScanActivity.class, request, "501@3@9");
            shadowOf(activity).receiveResult(request, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
            scanner.pause();
            waitFor(activity::isFinishing);
            assertFalse(main.checkIfTripIsRunning());
        } finally {
            settings.put("QRRequiredOnEndTrip", false);
        }
    }

    @Test
    public void gpsTurnedOffOnTheStudentsScreenAsksForItThenStopsTheTripWhenRefused() {
        StudentsActivity activity = openTrip(11);
        // Turning GPS off makes the screen ask to enable it through an IntentSender request with
        // code 103.
        shadowOf(main.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(103, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // Cancelling that request raises a dialog; its yes button stops the trip and closes the
        // screen.
        activity.onActivityResult(103, Activity.RESULT_CANCELED, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        waitFor(activity::isFinishing);
        assertFalse(main.checkIfTripIsRunning());
    }

    private String changedMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_text_view)).getText().toString();
    }

    @Test
    public void anotherPhoneTakingTheTripOverClosesTheScreenAndTheTripCanBeTakenBack() {
        StudentsActivity activity = openTrip(11);
        Firebase driver = new Firebase(main.getFirebaseApp().getOptions().getDatabaseUrl()).child(DRIVER);
        Map<String, Object> states = new LinkedHashMap<>();
        // A student with status available and isAbsent true, and one with only notes, as another
        // phone would write them.
        states.put(LAYLA, Map.of("status", "available", "isAbsent", true));
        states.put(OMAR, Map.of("notes", ""));
        driver.child("driverStudentList").setValue(states);
        // The deviceId change is the takeover signal; the screen shows the user-changed message
        // and finishes.
        driver.child("deviceId").setValue("another-phone");
        waitFor(activity::isFinishing);
        assertEquals(main.getString(R.string.trip_user_changed_message_string), changedMessage());

        press(R.id.change_user_ok_button);
        // Taking the trip back restores the written states: the first student comes back selected
        // and absent, the second neither.
        tapTrip(11);
        press(R.id.yes_button);
        assertEquals(StudentsActivity.class.getName(), waitForStarted(trips).getComponent().getClassName());
        List<DriverTripStudents> students = main.getStudentList();
        assertTrue(students.get(0).selected);
        assertTrue(students.get(0).absent);
        assertFalse(students.get(1).selected);
        assertFalse(students.get(1).absent);
    }

    @Test
    public void anotherPhoneStoppingTheTripClosesTheScreen() {
        StudentsActivity activity = openTrip(11);
        // Deleting the driver node stands for the trip being stopped elsewhere; idling two seconds
        // lets delayed handling run.
        new Firebase(main.getFirebaseApp().getOptions().getDatabaseUrl()).child(DRIVER).removeValue();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(activity::isFinishing);
        assertEquals(main.getString(R.string.trip_user_stopped_trip_string), changedMessage());
    }

    @Test
    public void theMapCentresOnTheBusFollowsItAndSwitchesType() {
        // The fix is sent before the trip opens, so the map starts centred on that position.
        moveTo(33.51, 36.27, 0);
        StudentsActivity activity = openTrip(11);
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(33.51, 36.27), map[0].getCameraPosition().target);

        // The map item swaps the grid for the map, and each new fix moves the camera to it.
        action(activity, R.id.bottom_sheet_map_view_item, false);
        assertTrue(activity.findViewById(R.id.map_view).isShown());
        assertFalse(activity.findViewById(R.id.student_grid_view).isShown());
        moveTo(33.52, 36.28, 0);
        assertEquals(new LatLng(33.52, 36.28), map[0].getCameraPosition().target);

        // The switch toggles between hybrid and normal map types.
        activity.findViewById(R.id.switch_map_view).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map[0].getMapType());
        activity.findViewById(R.id.switch_map_view).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map[0].getMapType());
    }

    @Test
    public void aRecycledRowDropsThePreviousStudentsPhoto() {
        StudentsActivity activity = openTrip(11);
        GridView grid = activity.findViewById(R.id.student_grid_view);
        // A URL is set on the first item so its row gets an image controller that names it.
        activity.getStudentsAdapter().getItem(0).imageURL = "http://127.0.0.1/layla.png";
        View row = activity.getStudentsAdapter().getView(0, null, grid);
        assertTrue(String.valueOf(((SimpleDraweeView) row.findViewById(R.id.row_student_image)).getController()).contains("layla.png"));
        // Reusing that row for the second student must replace the first student's image
        // controller.
        row = activity.getStudentsAdapter().getView(1, row, grid);
        assertFalse(String.valueOf(((SimpleDraweeView) row.findViewById(R.id.row_student_image)).getController()).contains("layla.png"));
    }

    @Test
    public void theMapTypeSwitchWaitsForTheMap() {
        ActivityController<StudentsActivity> opening = Robolectric.buildActivity(StudentsActivity.class, startTrip(11)).create().start();
        // This tap comes before the map is ready; the later tap alone leads to hybrid, so the
        // early one leaves no lasting change.
        opening.get().findViewById(R.id.switch_map_view).performClick();
        opening.resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        opening.get().findViewById(R.id.switch_map_view).performClick();
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) opening.get().findViewById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map[0].getMapType());
    }

    @Test
    public void aClosedScreenNoLongerWatchesTheTrip() {
        StudentsActivity activity = openTrip(11);
        // Back press and destroy end the screen; a later deviceId change must then raise no
        // user-changed dialog.
        activity.onBackPressed();
        screen.pause().stop().destroy();
        new Firebase(main.getFirebaseApp().getOptions().getDatabaseUrl()).child(DRIVER).child("deviceId").setValue("another-phone");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.change_user_ok_button));
    }
}
