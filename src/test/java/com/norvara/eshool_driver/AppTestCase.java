package com.norvara.eshool_driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.firebase.client.Firebase;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run a program as it is joined: the manifest's application, the stub
 * school server, the stand-ins.
 */
public abstract class AppTestCase {

    @Before
    public void startServer() {
        TestServer.get();
    }

    @After
    public void resetFirebase() {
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

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
