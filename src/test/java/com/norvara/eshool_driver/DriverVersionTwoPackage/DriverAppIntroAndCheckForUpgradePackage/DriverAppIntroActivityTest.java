package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvara.eshool_driver.AppTestCase;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.DriverLoginActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DriverAppIntroActivityTest extends AppTestCase {

    @Test
    public void launcherShowsTheSplashThenOpensLoginForANewUser() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DriverMainContext);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DriverAppIntroActivity.class.getName(), launch.getComponent().getClassName());

        DriverAppIntroActivity intro = Robolectric.buildActivity(DriverAppIntroActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.loading_container).getVisibility());
        assertEquals(app.getString(R.string.loading),
                ((TextView) intro.findViewById(R.id.take_some_time_text_view)).getText().toString());

        Intent next = waitForStarted(intro);
        assertEquals(DriverLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
