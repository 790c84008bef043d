/*
 * Exercises the login screen against the local test server. The privacy text opens a view intent,
 * and the login button is enabled only while both fields hold non-blank text. A successful login
 * sends the typed credentials, stores the active user and moves on to the trips screen while
 * finishing itself. The second test walks the failure paths in turn: no server gives the network
 * error, a wrong password gives the invalid-name message, and a reply stripped of a field gives
 * the transform error, and none of them stores a user. showLogin fills the shared login field, so
 * it must run before type.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.norvara.eshool_driver.AppTestCase;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.DriverTripsActivity;
import com.norvara.eshool_driver.R;
import com.norvara.eshool_driver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DriverLoginActivityTest extends AppTestCase {

    /**
     * The same application object the screens use, so its database functions show what login
     * stored.
     */
    private final DriverMainContext app = (DriverMainContext) RuntimeEnvironment.getApplication();
    private DriverLoginActivity login;

    @Test
    public void aDriverLogsInOnceBothFieldsHoldTextAndReachesTheTrips() {
        showLogin();
        login.findViewById(R.id.privacy_policy_text_view).performClick();
        Intent privacy = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://www.school-portal.example/help/driver-privacy.html", privacy.getDataString());

        Button button = login.findViewById(R.id.login_button);
        // Password first: with the username still empty the button stays disabled, showing that
        // both fields are required.
        type(R.id.login_password_edit_text, "Bus-1234");
        assertFalse(button.isEnabled());
        type(R.id.login_username_edit_text, "samir.haddad");
        assertTrue(button.isEnabled());
        // Two spaces count as empty, so the text is trimmed before the check.
        type(R.id.login_username_edit_text, "  ");
        assertFalse(button.isEnabled());
        type(R.id.login_username_edit_text, "samir.haddad");
        button.performClick();

        // The login reply arrives asynchronously, so the started activity is awaited rather than
        // read at once.
        assertEquals(DriverTripsActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The server records each request body per path; entry 0 is the only login this test
        // sends.
        JsonNode sent = TestServer.get().received("app/user/login").get(0);
        assertEquals("samir.haddad", sent.get("userName").asText());
        assertEquals("Bus-1234", sent.get("password").asText());
        // The stored key comes from the server's reply for this account, not from the typed name.
        assertEquals("501@3@9", app.getDriverDataBaseFunctions().grabActiveUser().generatedUserKey);
    }

    @Test
    public void aNetworkErrorAndARefusedLoginAreShown() {
        // With the server stopped the request cannot connect, which gives the network error.
        TestServer.stop();
        showLogin();
        type(R.id.login_username_edit_text, "samir.haddad");
        type(R.id.login_password_edit_text, "Bus-1234");
        login.findViewById(R.id.login_button).performClick();
        TextView error = login.findViewById(R.id.login_error_message_text_view);
        waitFor(() -> login.findViewById(R.id.login_error_message_layout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.network_error), error.getText().toString());

        // get() is called again so the server answers the remaining attempts.
        TestServer.get();
        type(R.id.login_password_edit_text, "wrong");
        login.findViewById(R.id.login_button).performClick();
        // The error view is already visible, so the wait is on its text changing in place rather
        // than on its visibility.
        waitFor(() -> error.getText().toString().equals(app.getString(R.string.invalid_user_name)));
        assertNull(app.getDriverDataBaseFunctions().grabActiveUser());
        assertNull(shadowOf(login).getNextStartedActivity());

        // a reply without the driver's middle name cannot be stored as a user
        ((ObjectNode) TestServer.get().getData().at("/drivers/0")).remove("middleName");
        // The correct password again, so the reply's missing field is the only thing wrong.
        type(R.id.login_password_edit_text, "Bus-1234");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> error.getText().toString().equals(app.getString(R.string.transform_error)));
        assertNull(app.getDriverDataBaseFunctions().grabActiveUser());
    }

    /**
     * setup() takes the activity through create, start and resume so its views exist before the
     * test reads them.
     */
    private void showLogin() {
        login = Robolectric.buildActivity(DriverLoginActivity.class).setup().get();
    }

    /**
     * Setting the text is enough for the screen to recompute the button state, as the enabled
     * checks after each call show.
     */
    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }
}
