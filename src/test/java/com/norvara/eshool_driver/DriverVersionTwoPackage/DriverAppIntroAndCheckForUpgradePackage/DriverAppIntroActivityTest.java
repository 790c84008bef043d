/*
 * Tests the launcher's intro activity. It shows a loading view, then opens login, or shows a
 * required or recommended update panel, an error panel with retry, or a panel for continuing or
 * removing a user kept in the older settings database. Tests edit the test server's app info node
 * in place before building the activity, so the next request sees the change. shownUntilVisible
 * builds the activity and polls until a given container is visible. shownWithAnOldUser first
 * stores a user in the settings database so that the migration container is the one that appears.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.norvara.eshool_driver.AppTestCase;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.Driver;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.ThreeCompositeId;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.LocalizedField;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.SettingsDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverAppSettings;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.DriverLoginActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.DriverTripsActivity;
import com.norvara.eshool_driver.R;
import com.norvara.eshool_driver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DriverAppIntroActivityTest extends AppTestCase {

    private final DriverMainContext app = (DriverMainContext) RuntimeEnvironment.getApplication();

    @Test
    public void launcherShowsTheSplashThenOpensLoginForANewUser() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DriverMainContext);
        // The manifest's launch intent must resolve to the intro activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DriverAppIntroActivity.class.getName(), launch.getComponent().getClassName());

        DriverAppIntroActivity intro = Robolectric.buildActivity(DriverAppIntroActivity.class, launch).setup().get();
        // Checked right after setup, while the start-up work is still running.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.loading_container).getVisibility());
        assertEquals(app.getString(R.string.loading),
                ((TextView) intro.findViewById(R.id.take_some_time_text_view)).getText().toString());

        Intent next = waitForStarted(intro);
        assertEquals(DriverLoginActivity.class.getName(), next.getComponent().getClassName());
        // The intro finishes itself once it has handed over to login.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void anUpdateShowsTheServerMessageAndItsButtonsOpenTheStoreCloseOrGoOn() {
        // at() returns the live node, so these puts change what the server answers next.
        ObjectNode appInfo = (ObjectNode) TestServer.get().getData().at("/apps/0/appInfo");
        appInfo.put("forceUpdateVersion", 43);
        DriverAppIntroActivity intro = shownUntilVisible(R.id.required_update_container);
        assertEquals("Please update the app to continue.", text(intro, R.id.required_update_text_view));
        intro.findViewById(R.id.update_button).performClick();
        // The update button opens an ACTION_VIEW market details URI for this package.
        Intent store = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        intro.findViewById(R.id.close_button).performClick();
        assertTrue(intro.isFinishing());

        // Lowering forceUpdateVersion to 40 and raising appVersion to 44 gives the recommended
        // panel, and the app stores appVersion 44 in its settings.
        appInfo.put("forceUpdateVersion", 40).put("appVersion", 44);
        intro = shownUntilVisible(R.id.recommended_update_container);
        assertEquals(44, (int) app.getDriverDataBaseFunctions().grabAppSettings().appVersion);
        assertEquals("A new version is available.", text(intro, R.id.recommended_update_text_view));
        intro.findViewById(R.id.continue_recommended_button).performClick();
        assertEquals(DriverLoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Native graphics produce real pixels. Without them both drawings could come out blank, and
     * sameAs would pass no matter what was shown.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShownUpdateCoversTheSplash() {
        ((ObjectNode) TestServer.get().getData().at("/apps/0/appInfo")).put("forceUpdateVersion", 43);
        DriverAppIntroActivity intro = shownUntilVisible(R.id.required_update_container);
        View root = intro.getWindow().getDecorView();
        // Draws the window, hides the splash image's parent, then draws again. Equal bitmaps mean
        // the update panel already covered the splash.
        Bitmap seen = drawn(root);
        ((View) intro.findViewById(R.id.con_splash_app_image_view).getParent()).setVisibility(View.GONE);
        assertTrue(seen.sameAs(drawn(root)));
    }

    @Test
    public void aFailedStartShowsTheErrorAndTryAgainGoesOn() {
        // With the server down the start fails; get() below starts it again before retry is
        // pressed.
        TestServer.stop();
        DriverAppIntroActivity intro = shownUntilVisible(R.id.error_container);
        assertEquals(app.getString(R.string.network_error), text(intro, R.id.error_text_view));

        TestServer.get();
        intro.findViewById(R.id.try_again_btn).performClick();
        assertEquals(View.GONE, intro.findViewById(R.id.error_container).getVisibility());
        assertEquals(DriverLoginActivity.class.getName(), waitForStarted(intro).getComponent().getClassName());
    }

    @Test
    public void continuingAMigrationOpensTripsOnlyOnceTheUserIsStored() throws InterruptedException {
        // Stores an old user whose token the server accepts.
        DriverAppIntroActivity intro = shownWithAnOldUser("v1-jwt-samir-7f3a");
        intro.findViewById(R.id.user_migration_continue_button).performClick();

        // the looper runs task by task, so the trips screen is seen the moment it is asked for
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Intent next;
        // Runs one main-looper task at a time and sleeps only when the looper is idle, so
        // background threads can post their results. The started activity is checked after every
        // task.
        while ((next = shadowOf(intro).getNextStartedActivity()) == null) {
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
            }
        }
        // Because the loop stops on the very task that starts trips, this proves the active user
        // was stored before the trips screen was asked for.
        assertNotNull(app.getDriverDataBaseFunctions().grabActiveUser());
        assertEquals(DriverTripsActivity.class.getName(), next.getComponent().getClassName());

        // The login request carries the old token and the device id from the stored settings. The
        // migrated user's key is "501@3@9", and the old record's jwt is cleared.
        JsonNode sent = TestServer.get().received("app/user/login").get(0);
        assertEquals("v1-jwt-samir-7f3a", sent.get("authToken").asText());
        assertEquals(sent.get("deviceId").asText(), app.getDriverDataBaseFunctions().grabAppSettings().deviceId);
        assertEquals("501@3@9", app.getDriverDataBaseFunctions().grabActiveUser().generatedUserKey);
        assertNull(app.grabAnyOldLoggedInUser().jwt);
    }

    @Test
    public void migratingTheStoredUserAgainStillOpensTrips() {
        DriverAppIntroActivity first = shownWithAnOldUser("v1-jwt-samir-7f3a");
        first.findViewById(R.id.user_migration_continue_button).performClick();
        waitForStarted(first);

        // Stores the same old user again after a successful migration; continuing must still reach
        // the trips screen.
        DriverAppIntroActivity again = shownWithAnOldUser("v1-jwt-samir-7f3a");
        again.findViewById(R.id.user_migration_continue_button).performClick();
        assertEquals(DriverTripsActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
    }

    @Test
    public void aRefusedMigrationKeepsTheOldUserAndShowsTheFailure() {
        // The server refuses this token. The error shows server_error, the old jwt is kept and no
        // active user is stored.
        DriverAppIntroActivity intro = shownWithAnOldUser("v1-jwt-unknown");
        intro.findViewById(R.id.user_migration_continue_button).performClick();

        waitFor(() -> intro.findViewById(R.id.error_container).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.server_error), text(intro, R.id.error_text_view));
        assertEquals("v1-jwt-unknown", app.grabAnyOldLoggedInUser().jwt);
        assertNull(app.getDriverDataBaseFunctions().grabActiveUser());
    }

    @Test
    public void removingAMigrationWipesTheOldUserAndOpensLogin() {
        DriverAppIntroActivity intro = shownWithAnOldUser("v1-jwt-samir-7f3a");
        intro.findViewById(R.id.user_migration_remove_button).performClick();

        // Read right after the click without waiting, so removal starts login straight away.
        assertEquals(DriverLoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertNull(app.grabAnyOldLoggedInUser().jwt);
        DriverAppSettings settings = app.getDriverDataBaseFunctions().grabAppSettings();
        // Removal also sets the FCM token to "driverFcmAndroid-" followed by the stored device id.
        assertEquals("driverFcmAndroid-" + settings.deviceId, settings.fcmToken);
    }

    private DriverAppIntroActivity shownUntilVisible(int containerId) {
        // Built with no intent, unlike the launch test.
        DriverAppIntroActivity intro = Robolectric.buildActivity(DriverAppIntroActivity.class).setup().get();
        waitFor(() -> intro.findViewById(containerId).getVisibility() == View.VISIBLE);
        return intro;
    }

    private DriverAppIntroActivity shownWithAnOldUser(String jwt) {
        Driver oldUser = new Driver(jwt, "Bus-1234", "samir.haddad");
        oldUser.threeCompositeId = new ThreeCompositeId(501, 3, 9);
        oldUser.fullName = new LocalizedField("سمير حداد", "Samir Haddad", "Samir Haddad");
        // Writes the user through SettingsDB into DRIVER_SETTING_DB, the store the intro activity
        // checks for an old login.
        new SettingsDB(app, "DRIVER_SETTING_DB", 42).setActiveUser(oldUser);
        return shownUntilVisible(R.id.user_migration_container);
    }

    private static Bitmap drawn(View root) {
        // The view must already be laid out; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static String text(DriverAppIntroActivity intro, int id) {
        return ((TextView) intro.findViewById(id)).getText().toString();
    }
}
