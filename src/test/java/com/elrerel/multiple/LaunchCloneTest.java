/*
 * Drives the launch screen a tapped clone opens, through several cases: the ad countdown, the skip
 * button, a slow engine, leaving early, ads turned off, a clone missing from its virtual user, and
 * a phone app that is gone. tapCloneIntent installs Chat, clones it from the home screen, taps it
 * and returns the intent that tap started; tapClone builds and sets up LaunchActivity from that
 * intent. launchedApp looks for a started activity of com.example.chat. Launch checks also run off
 * the main looper, so tests mix waitFor, settle and waitInPlace with pass to let both sides move
 * on.
 */
package com.elrerel.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.elrerel.multiple.activity.HomeActivity;
import com.elrerel.multiple.activity.LaunchActivity;
import com.elrerel.multiple.database.AppInfoDao;
import com.torrabex.virtual.client.core.VirtualCore;
import com.torrabex.virtual.client.ipc.VActivityManager;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LaunchCloneTest extends AppTestCase {

    /** A clone of Chat on the home screen, tapped: the intent of the launch screen it opens. */
    private static Intent tapCloneIntent() {
        installPhoneApp("com.example.chat", "Chat");
        HomeActivity home = startHome();
        cloneApps(home, "Chat");
        tap(home, "Chat");
        return started(LaunchActivity.class.getName());
    }

    /** The launch screen a tapped clone of Chat opens. */
    private static LaunchActivity tapClone() {
        return Robolectric.buildActivity(LaunchActivity.class, tapCloneIntent()).setup().get();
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
        // The skip label has no text until the countdown starts, so the test waits for text before
        // reading it.
        waitFor(() -> skip.getText().length() > 0);
        assertEquals(1, ad.getChildCount());
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("Skip 5 s", skip.getText().toString());

        // Each pass(1000) takes one second off the label: 5 s, then 4 s after 1000 ms, then 1 s
        // after another 3000 ms. Through all of it no clone has started and the screen stays open.
        pass(1000);
        assertEquals("Skip 4 s", skip.getText().toString());
        pass(3000);
        assertEquals("Skip 1 s", skip.getText().toString());
        assertNull(launchedApp());
        assertFalse(launch.isFinishing());
        // Waiting for getAppStarted before the last second passes makes the end of the countdown
        // the step the launch follows.
        waitFor(launch::getAppStarted);

        pass(1000);
        // At zero the skip label is hidden, and the screen then finishes with the clone started.
        assertEquals(View.GONE, skip.getVisibility());
        waitFor(launch::isFinishing);
        assertTrue(launchedApp() != null);
    }

    @Test
    public void skipLaunchesAtOnce() {
        LaunchActivity launch = tapClone();
        // Skip is clicked only once it is visible and the clone is reported started, so the launch
        // that follows comes from the skip.
        waitFor(() -> launch.findViewById(R.id.skip_ads).getVisibility() == View.VISIBLE && launch.getAppStarted());

        launch.findViewById(R.id.skip_ads).performClick();

        waitFor(launch::isFinishing);
        assertTrue(launchedApp() != null);
    }

    /** Lets the background launch checks run, then the main looper. */
    private static void settle() throws InterruptedException {
        // Gives 200 ms of real time to other threads, then 16 ms on the main looper, about one
        // frame.
        Thread.sleep(200);
        pass(16);
    }

    /** Waits (10 s at most) with the clock standing still, running what is due on the main looper. */
    private static void waitInPlace(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms of real time, idling only what is already due on the main looper. Once
        // 10,000,000,000 ns (10 s) have gone, assertTrue fails the test.
        for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void skipBeforeTheCloneIsUpLaunchesItOnceWhenItIsUp() throws Exception {
        // The engine brings the clone's process up only when the test lets it.
        CountDownLatch engineSlow = new CountDownLatch(1);
        set(VActivityManager.class, "instance", new VActivityManager() {
            @Override
            public void initProcess(String packageName, String processName, int userId) {
                try {
                    engineSlow.await();
                } catch (InterruptedException e) {
                    // An interrupt while blocked fails the test instead of starting the process.
                    throw new AssertionError(e);
                }
                super.initProcess(packageName, processName, userId);
            }
        });
        LaunchActivity launch = tapClone();
        waitFor(() -> launch.findViewById(R.id.skip_ads).getVisibility() == View.VISIBLE);
        // Skip is clicked while initProcess is still blocked on the latch.
        launch.findViewById(R.id.skip_ads).performClick();
        settle();
        // Even after settle no clone is launched, because its process is held back.
        assertNull(launchedApp());

        // Releasing the latch lets initProcess continue. waitInPlace keeps the clock still, so the
        // launch seen next comes from the pending skip, not from the countdown running out.
        engineSlow.countDown();
        waitInPlace(launch::isFinishing);
        assertTrue(launchedApp() != null);
        // Five more seconds, past the countdown's end, must bring no second launch; the check
        // after settle finds no new start.
        pass(5000);
        settle();
        assertNull(launchedApp());
    }

    @Test
    public void leavingBeforeTheAdArrivesLaunchesNothing() throws Exception {
        // Only the intent is taken here, so the screen can be built inside the lock below.
        Intent opened = tapCloneIntent();
        ActivityController<LaunchActivity> screen;
        // The screen's install check waits for the database until the user has left.
        synchronized (AppInfoDao.INSTANCE) {
            screen = Robolectric.buildActivity(LaunchActivity.class, opened).setup();
            screen.pause().stop().destroy();
        }

        // Once the lock is released the ad still loads. Six seconds more, longer than the
        // countdown, plus a settle, must still show no clone started.
        waitFor(screen.get()::getAdsLoaded);
        pass(6000);
        settle();
        assertNull(launchedApp());
    }

    @Test
    public void withoutAnAdTheCloneLaunchesAfterThreeSeconds() throws Exception {
        installPhoneApp("com.example.chat", "Chat");
        HomeActivity home = startHome();
        cloneApps(home, "Chat");
        // Both ad networks are turned off after cloning and before the tap, so the launch screen
        // that opens has no ad to show.
        settings("{admob_enabled: false, facebook_enabled: false}");
        tap(home, "Chat");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                started(LaunchActivity.class.getName())).setup().get();
        waitFor(() -> launch.getAppStarted());
        // Half of the three seconds leaves the screen open; the other half brings the launch
        // without any skip click.
        pass(1500);
        assertFalse(launch.isFinishing());
        pass(1500);

        waitFor(launch::isFinishing);
        // No ad view was added to the ad container.
        assertEquals(0, ((FrameLayout) launch.findViewById(R.id.ads_native)).getChildCount());
        assertTrue(launchedApp() != null);
    }

    @Test
    public void aCloneMissingFromItsVirtualUserIsInstalledThereAndLaunches() {
        installPhoneApp("com.example.chat", "Chat");
        HomeActivity home = startHome();
        cloneApps(home, "Chat");
        // Cloning twice gives a second grid entry at position 1. Uninstalling the package for
        // virtual user 1 leaves that entry's stored record in place.
        cloneApps(home, "Chat");
        VirtualCore.get().uninstallPackageAsUser("com.example.chat", 1);
        // The grid item at position 1 is clicked directly with its view and item id, rather than
        // through tap by name.
        grid(home).performItemClick(grid(home).getChildAt(1), 1, grid(home).getItemIdAtPosition(1));
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                started(LaunchActivity.class.getName())).setup().get();
        waitFor(() -> launch.findViewById(R.id.skip_ads).getVisibility() == View.VISIBLE && launch.getAppStarted());

        launch.findViewById(R.id.skip_ads).performClick();

        waitFor(launch::isFinishing);
        // Even though the package was missing from user 1, the clone is started.
        assertTrue(launchedApp() != null);
    }

    @Test
    public void aCloneWhosePhoneAppIsGoneToastsAndCloses() {
        installPhoneApp("com.example.chat", "Chat");
        HomeActivity home = startHome();
        cloneApps(home, "Chat");
        // Chat is removed from the phone's package manager after cloning, so the clone's grid
        // entry is still there to tap.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.chat");
        tap(home, "Chat");

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                started(LaunchActivity.class.getName())).setup().get();

        waitFor(launch::isFinishing);
        // The screen closes with this toast and starts nothing.
        assertEquals("application had been uninstalled in Multi Space or in System", ShadowToast.getTextOfLatestToast());
        assertNull(launchedApp());
    }
}
