package com.elrerel.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.elrerel.multiple.activity.HomeActivity;
import com.elrerel.multiple.activity.LaunchActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LaunchCloneTest extends AppTestCase {

    /** A clone of Chat on the home screen, tapped: the launch screen it opens. */
    private static LaunchActivity tapClone() {
        installPhoneApp("com.example.chat", "Chat");
        HomeActivity home = startHome();
        cloneApps(home, "Chat");
        tap(home, "Chat");
        return Robolectric.buildActivity(LaunchActivity.class, started(LaunchActivity.class.getName())).setup().get();
    }

    /** The activity the engine started for a launched clone, if any. */
    private static Intent launchedApp() {
        return started("com.example.chat");
    }

    @Test
    public void tapShowsTheAdWithItsCountdownThenLaunchesTheCloneWhenItEnds() {
        LaunchActivity launch = tapClone();
        assertEquals("Starting Chat…", ((TextView) launch.findViewById(R.id.tv_open)).getText().toString());
        FrameLayout ad = launch.findViewById(R.id.ads_native);
        TextView skip = launch.findViewById(R.id.skip_ads);
        waitFor(() -> skip.getText().length() > 0);
        assertEquals(1, ad.getChildCount());
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("Skip 5 s", skip.getText().toString());

        pass(1000);
        assertEquals("Skip 4 s", skip.getText().toString());
        pass(3000);
        assertEquals("Skip 1 s", skip.getText().toString());
        assertNull(launchedApp());
        assertFalse(launch.isFinishing());
        waitFor(launch::getAppStarted);

        pass(1000);
        assertEquals(View.GONE, skip.getVisibility());
        waitFor(launch::isFinishing);
        assertTrue(launchedApp() != null);
    }

    @Test
    public void skipLaunchesAtOnce() {
        LaunchActivity launch = tapClone();
        waitFor(() -> launch.findViewById(R.id.skip_ads).getVisibility() == View.VISIBLE && launch.getAppStarted());

        launch.findViewById(R.id.skip_ads).performClick();

        waitFor(launch::isFinishing);
        assertTrue(launchedApp() != null);
    }

    @Test
    public void withoutAnAdTheCloneLaunchesAfterThreeSeconds() throws Exception {
        installPhoneApp("com.example.chat", "Chat");
        HomeActivity home = startHome();
        cloneApps(home, "Chat");
        settings("{admob_enabled: false, facebook_enabled: false}");
        tap(home, "Chat");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                started(LaunchActivity.class.getName())).setup().get();
        waitFor(() -> launch.getAppStarted());
        pass(1500);
        assertFalse(launch.isFinishing());
        pass(1500);

        waitFor(launch::isFinishing);
        assertEquals(0, ((FrameLayout) launch.findViewById(R.id.ads_native)).getChildCount());
        assertTrue(launchedApp() != null);
    }

    @Test
    public void aCloneWhosePhoneAppIsGoneToastsAndCloses() {
        installPhoneApp("com.example.chat", "Chat");
        HomeActivity home = startHome();
        cloneApps(home, "Chat");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.chat");
        tap(home, "Chat");

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                started(LaunchActivity.class.getName())).setup().get();

        waitFor(launch::isFinishing);
        assertEquals("application had been uninstalled in Multi Space or in System", ShadowToast.getTextOfLatestToast());
        assertNull(launchedApp());
    }
}
