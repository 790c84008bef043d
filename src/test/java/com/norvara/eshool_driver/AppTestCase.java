package com.norvara.eshool_driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run a program as it is joined: the manifest's application, the stub
 * school server, the stand-ins.
 */
public abstract class AppTestCase {

    /** Each test starts with a fresh server, as its data file holds it. */
    @Before
    public void startServer() {
        TestServer.stop();
        TestServer.get();
    }

    @After
    public void resetFirebase() {
        TestServer.stop();
        FirebaseApp.clearInstancesForTest();
        Firebase.clearForTest();
    }

    /** Runs the main looper until the condition holds, while the stub server answers. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The value the live database holds at the reference, read as the app reads it. */
    protected static Object firebaseValue(Firebase reference) {
        Object[] value = new Object[1];
        boolean[] read = new boolean[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
                read[0] = true;
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        waitFor(() -> read[0]);
        return value[0];
    }

    /** A GPS fix at the given place and speed (m/s), handed to the location listeners. */
    protected static Location gpsFix(Context context, double latitude, double longitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(location);
        return location;
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
