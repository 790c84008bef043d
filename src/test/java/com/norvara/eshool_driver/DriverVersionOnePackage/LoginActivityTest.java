/*
 * Robolectric tests that drive LoginActivity from launch through its permission prompts, device
 * checks and both login paths, then check what reaches TripsActivity, SettingsDB and the shared
 * Main application. The start helper sets the mobile data state, builds the activity and answers
 * every chained permission request through allow, so most tests begin on a visible form. Login
 * goes to TestServer asynchronously, so results are awaited with waitFor and waitForStarted from
 * AppTestCase rather than read right after a click. Tests that log in directly through
 * main.userLogin skip the form and drive TripsActivity or a restarted Main instead.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.firebase.FirebaseApp;
import com.norvara.eshool_driver.AppTestCase;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.Driver;
import com.norvara.eshool_driver.DriverVersionOnePackage.QRCodeReaderPackage.QRCodeScanActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.Trip.TripsActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverDB;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.SettingsDB;
import com.norvara.eshool_driver.R;
import com.norvara.eshool_driver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestCase {
    /**
     * The running application cast to Main; tests read and reset its currentDriver, driver id and
     * database paths through it, so state set in one step is seen by the next.
     */
    private final Main main = (Main) RuntimeEnvironment.getApplication();

    @Test
    public void launcherAsksPermissionsThenShowsTheFormWithThePrivacyLink() {
        // Checks the application's own state before any activity exists: a non-empty device id and
        // the English locale.
        assertFalse(main.grabDeviceId().isEmpty());
        assertEquals("en", main.getLocale());
        // The launch intent is resolved from the manifest, so this pins LoginActivity as the
        // launcher entry.
        Intent launch = main.getPackageManager().getLaunchIntentForPackage(main.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // With mobile data on and every permission granted by start, the form is shown with its
        // error area hidden and no dialog raised.
        LoginActivity login = start(launch, true);
        assertTrue(login.findViewById(R.id.login_user_name).isShown());
        assertFalse(login.findViewById(R.id.login_error_message_layout).isShown());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The privacy link starts an external ACTION_VIEW intent whose data uses the https scheme,
        // not an activity of the app.
        login.findViewById(R.id.privacy_policy_text_view).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
    }

    @Test
    public void backgroundLocationIsAskedForAloneAfterForegroundLocation() {
        // Built without answering anything, so the last request is the activity's first one.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        List<String> first = Arrays.asList(request.requestedPermissions);
        assertTrue(first.contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(first.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));

        // Granting foreground location makes the activity send a second request holding background
        // location alone; the form is still not inflated while that request is pending.
        allow(login, request);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                shadowOf(login).getLastRequestedPermission().requestedPermissions);
        assertEquals(null, login.findViewById(R.id.login_user_name));
    }

    @Test
    public void olderDatabasesUpgradeToTheCurrentTables() {
        // version 8: trips and students as first made, with a trip row
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(main.getDatabasePath("DRIVER_USER_DB"), null);
        // Tables as the version-8 schema had them; the later columns, such as timeStr and
        // imageURL, are absent, so the upgrade must add them.
        old.execSQL("create table tripTable ([id] INTEGER PRIMARY KEY NOT NULL UNIQUE , type Integer ,time Text , name Text , selected Text default 'false' , sessionId integer)");
        old.execSQL("create table studentTable (uniqueId Text , trip integer , name Text , image Text , absent Text default 'false' ,selected Text default 'false' , id1 integer, id2 integer , sessionId integer)");
        old.execSQL("create table studentSortingTable (trip integer , id1 integer , id2 integer , sessionId integer , sortingOrder integer)");
        // A trip row with id 7 that has to survive the upgrade and be readable through the new
        // DriverDB.
        old.execSQL("insert into tripTable (id, type, time, name, sessionId) values (7, 0, '07:30', '{\"en\":\"Morning\"}', 9)");
        old.setVersion(8);
        old.close();
        // Opening with version 42 over a file stamped 8 makes DriverDB carry the schema forward
        // from 8.
        DriverDB upgraded = new DriverDB(main, "DRIVER_USER_DB", 42);
        assertEquals(7, upgraded.getTripsAvailable().get(0).getId());
        assertTrue(upgraded.getAllStudentsLocationListByTripId().isEmpty());
        upgraded.close();

        // version 31: every step up to 30 already taken
        main.deleteDatabase("DRIVER_USER_DB");
        old = SQLiteDatabase.openOrCreateDatabase(main.getDatabasePath("DRIVER_USER_DB"), null);
        // Here the columns added by later steps already exist, so reaching 42 from 31 must not
        // fail on them.
        old.execSQL("create table tripTable ([id] INTEGER PRIMARY KEY NOT NULL UNIQUE , type Integer ,time Text , name Text , selected Text default 'false' , sessionId integer, timeStr Text default '', durationMillisec Text default '', speedLimit integer)");
        old.execSQL("create table studentTable (uniqueId Text , trip integer , name Text , image Text , imageURL Text , defaultImage Text , absent Text default 'false' ,selected Text default 'false' , id1 integer, id2 integer , sessionId integer)");
        old.execSQL("create table tripStudentsLogsTable (tripId Text , status integer , id1 integer, id2 integer , sessionId integer , statusDurationMillisec integer)");
        old.setVersion(31);
        old.close();
        assertTrue(new DriverDB(main, "DRIVER_USER_DB", 42).getAllStudentsLocationListByTripId().isEmpty());
    }

    @Test
    public void deviceGateShowsADialogForEachMissingNeed() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        // Minus one is PackageManager.PERMISSION_DENIED, so every requested permission is refused.
        java.util.Arrays.fill(denied, -1);
        // The refusal goes straight to onRequestPermissionsResult, not through allow, and the
        // activity answers with the location permission dialog.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(main.getString(R.string.enable_location_permission), dialogText());

        // Airplane mode is set before the next activity is built, so its device check raises the
        // airplane dialog.
        Settings.Global.putInt(main.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        login = start(null, true);
        assertEquals(main.getString(R.string.airplane_mode), dialogText());
        // The dialog's yes button opens the airplane mode settings screen for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(login).getNextStartedActivityForResult().intent.getAction());

        Settings.Global.putInt(main.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        // Airplane mode off but mobile data off makes the next check raise the mobile data dialog
        // instead.
        start(null, false);
        assertEquals(main.getString(R.string.mobile_data), dialogText());
    }

    @Test
    public void loginWithNameAndPasswordStoresTheDriverAndOpensTrips() {
        LoginActivity login = start(null, true);
        // These credentials are the ones TestServer accepts.
        type(login, "samir.haddad", "Bus-1234");
        login.findViewById(R.id.login_button).performClick();

        Intent trips = waitForStarted(login);
        assertEquals(TripsActivity.class.getName(), trips.getComponent().getClassName());
        // onLoginLoad is true only on a fresh login; the stored-driver path sends false.
        assertTrue(trips.getBooleanExtra("onLoginLoad", false));
        assertTrue(login.isFinishing());
        // The accepted driver is written to the settings database with the typed credentials, and
        // Main keeps the driver id from the server's answer.
        Driver stored = new SettingsDB(main, "DRIVER_SETTING_DB", 42).getActiveUser();
        assertEquals("samir.haddad", stored.userName);
        assertEquals("Bus-1234", stored.password);
        assertEquals("501@3@9", main.getDriverId());
    }

    @Test
    public void refusedLoginAndFailedConnectionAreShownOnTheForm() {
        LoginActivity login = start(null, true);
        type(login, "samir.haddad", "wrong");
        login.findViewById(R.id.login_button).performClick();
        // Login runs in the background, so the test waits until the error view exists before
        // reading it.
        waitFor(() -> login.findViewById(R.id.login_error_message) != null);
        assertEquals(main.getString(R.string.not_authorized_user), errorText(login));
        // A refused login keeps the typed user name in the field.
        assertEquals("samir.haddad", ((EditText) login.findViewById(R.id.login_user_name)).getText().toString());

        // With the server stopped the request cannot connect, which yields the internet error
        // text, and no driver is set.
        TestServer.stop();
        type(login, "samir.haddad", "Bus-1234");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> login.findViewById(R.id.login_error_message) != null);
        assertEquals(main.getString(R.string.failed_to_connect_to_internet), errorText(login));
        assertEquals(null, main.currentDriver);
    }

    @Test
    public void unknownTokenOnTheTripsScreenLogsOutAndTheFormSaysWhy() {
        main.userLogin("samir.haddad", "Bus-1234");
        waitFor(() -> main.currentDriver != null);
        // Replacing the token means the next server call from TripsActivity is made with a token
        // the server rejects.
        main.currentDriver.jwt = "unknown-token";
        Intent open = new Intent(main, TripsActivity.class).putExtra("onLoginLoad", true);
        TripsActivity trips = Robolectric.buildActivity(TripsActivity.class, open).setup().get();

        // The rejection sends TripsActivity back to LoginActivity, clears currentDriver and marks
        // the stored user inactive.
        Intent back = waitForStarted(trips);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(null, main.currentDriver);
        assertFalse(new SettingsDB(main, "DRIVER_SETTING_DB", 42).getActiveUser().isActive);
        // The returned intent carries the reason, so the form opened with it shows the
        // not-authorized text.
        LoginActivity login = start(back, true);
        assertEquals(main.getString(R.string.not_authorized_user), errorText(login));
    }

    @Test
    public void loginByQRCodeUsesTheScannedCredentials() {
        LoginActivity login = start(null, true);
        login.findViewById(R.id.login_qr_button).performClick();
        Intent scan = shadowOf(login).getNextStartedActivity();
        assertEquals(QRCodeScanActivity.class.getName(), scan.getComponent().getClassName());

        // The camera grant has to come before the scanner is built, otherwise it would ask for the
        // permission instead of opening the camera.
        shadowOf(main).grantPermissions(android.Manifest.permission.CAMERA);
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, scan).setup().get();
        SurfaceView surface = scanner.findViewById(R.id.surfaceView);
        // Firing surfaceCreated on each registered callback gives the scanner a surface to start
        // its camera on.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The scanned code is a JSON object with user name, password and school, which the scanner
        // hands back as its result.
        CameraSource.showCode("{\"userName\":\"lina.karam\",\"password\":\"Route-5678\",\"school\":3}");
        waitFor(scanner::isFinishing);

        // The scanner's result is fed to LoginActivity as an activity result, which makes it log
        // in with those credentials.
        shadowOf(login).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent trips = waitForStarted(login);
        assertEquals(TripsActivity.class.getName(), trips.getComponent().getClassName());
        // This driver id differs from the form login's id, showing that the scanned credentials
        // and not earlier ones were used.
        assertEquals("502@3@9", main.getDriverId());
    }

    @Test
    public void storedDriverSkipsTheFormAtTheNextStart() {
        main.userLogin("samir.haddad", "Bus-1234");
        waitFor(() -> main.currentDriver != null);
        // Dropping the in-memory driver and running onCreate again mirrors a process restart, so
        // Main must reload the driver from its stored settings.
        main.currentDriver = null;
        // Clearing the Firebase instances lets the repeated onCreate set Firebase up again.
        FirebaseApp.clearInstancesForTest();
        main.onCreate();

        LoginActivity login = start(null, true);
        Intent trips = shadowOf(login).getNextStartedActivity();
        assertEquals(TripsActivity.class.getName(), trips.getComponent().getClassName());
        // A restored driver opens trips with onLoginLoad false and the form is never inflated.
        assertFalse(trips.getBooleanExtra("onLoginLoad", true));
        assertEquals(null, login.findViewById(R.id.login_user_name));
    }

    private LoginActivity start(Intent intent, boolean mobileData) {
        TelephonyManager telephony = main.getSystemService(TelephonyManager.class);
        // Registers the manager for the default data subscription, so the activity's data check
        // reads the flag set on the next line.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        shadowOf(telephony).setDataEnabled(mobileData);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request, answered = null;
        // Keeps answering while the latest request is a new one; this covers the foreground
        // request followed by the background-only request, and stops once the activity asks
        // nothing more.
        while ((request = shadowOf(login).getLastRequestedPermission()) != null && request != answered) {
            allow(login, request);
            answered = request;
        }
        return login;
    }

    /** The user allows the request; the answer comes back as the system sends it. */
    private void allow(Activity activity, ShadowActivity.PermissionsRequest request) {
        shadowOf(main).grantPermissions(request.requestedPermissions);
        // Robolectric sends the permission request as an activity started for a result, so that
        // started intent is what gets answered.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Clearing the started activities keeps the permission intent from being returned by a
        // later getNextStartedActivity call.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[request.requestedPermissions.length]));
    }

    private static void type(Activity login, String userName, String password) {
        ((EditText) login.findViewById(R.id.login_user_name)).setText(userName);
        ((EditText) login.findViewById(R.id.login_user_password)).setText(password);
    }

    private static String errorText(Activity login) {
        // Fails unless the error area is actually visible, so a stale hidden text cannot pass.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_error_message_layout).getVisibility());
        return ((TextView) login.findViewById(R.id.login_error_message)).getText().toString();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when no dialog was shown, instead of throwing later on a null dialog.
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }
}
