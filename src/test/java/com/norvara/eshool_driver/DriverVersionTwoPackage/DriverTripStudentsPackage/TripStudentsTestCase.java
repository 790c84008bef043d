package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.google.android.gms.vision.CameraSource;
import com.norvara.eshool_driver.AppTestCase;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverForegroundServicesPackage.LocationForegroundService;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.DriverTripsActivity;
import com.norvara.eshool_driver.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Reaches the trip students screen as the driver does: log in through the stub server, list the
 * trips, start one from the trips screen, open the screen it hands on to.
 */
public abstract class TripStudentsTestCase extends AppTestCase {
    protected DriverMainContext app;
    protected DriverTripsActivity trips;

    /** Logs in, lists the trips and starts the trip in the given row; returns the intent it opens. */
    protected Intent startTrip(String user, String password, int listId, int row) {
        app = (DriverMainContext) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA);
        app.getDriverServicesHandler().callDriverLoginService(user, password);
        waitFor(() -> app.getDriverDataBaseFunctions().grabActiveUser() != null);
        trips = Robolectric.buildActivity(DriverTripsActivity.class).setup().get();
        ListView list = trips.findViewById(listId);
        waitFor(() -> list.getCount() > row);
        shadowOf(list).performItemClick(row);
        waitFor(() -> dialogView(R.id.yes_button) != null);
        dialogView(R.id.yes_button).performClick();
        return waitForStarted(trips);
    }

    protected DriverTripStudentsActivity openScreen(Intent intent) {
        DriverTripStudentsActivity screen = Robolectric.buildActivity(DriverTripStudentsActivity.class, intent).setup().get();
        waitFor(() -> true);
        return screen;
    }

    /** Opens the screen and runs the location service it asked Android to start. */
    protected DriverTripStudentsActivity openTracking(Intent intent) {
        DriverTripStudentsActivity screen = openScreen(intent);
        runLocationService(shadowOf(app).getNextStartedService());
        return screen;
    }

    protected static LocationForegroundService runLocationService(Intent started) {
        return Robolectric.buildService(LocationForegroundService.class, started).create().startCommand(0, 1).get();
    }

    /** A GPS fix at the given place and speed (m/s). */
    protected void moveBus(double latitude, double longitude, float speed) {
        Location location = gpsFix(app, latitude, longitude, speed);
        waitFor(() -> location.equals(app.getLocationForegroundService().getLastKnownLocation()));
    }

    /** Holds a code in front of the scanner's camera. */
    protected static void showCode(Activity scanner, String code) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        CameraSource.showCode(code);
    }

    protected static void tapStudent(DriverTripStudentsActivity screen, int row) {
        shadowOf((ListView) screen.findViewById(R.id.student_list_view)).performItemClick(row);
    }

    protected static void sheetItem(DriverTripStudentsActivity screen, int id) {
        screen.findViewById(R.id.toolbar_options_image_view).performClick();
        waitFor(() -> dialogView(id) != null);
        dialogView(id).performClick();
    }

    protected static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
    }

    /** The state badge of a student row, "" when hidden. */
    protected static String badge(DriverTripStudentsActivity screen, int row) {
        return rowText(screen, row, R.id.row_student_indicator_text_view);
    }

    protected static String rowText(DriverTripStudentsActivity screen, int row, int id) {
        ListView list = screen.findViewById(R.id.student_list_view);
        TextView text = list.getAdapter().getView(row, null, list).findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** The value the live database holds at the path. */
    protected static Object firebase(String path) {
        return firebaseValue(new Firebase("https://bus-tracker.example").child(path));
    }

    protected static void writeFirebase(String path, Object value) {
        new Firebase("https://bus-tracker.example").child(path).setValue(value);
    }
}
