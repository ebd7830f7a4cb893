/*
 * Robolectric tests of the ads path: the home screen's banner and interstitial, a platform's ad
 * cache and its freshness time, fallback between the two platforms when loads fail or one is
 * switched off, the choice of ad format by scene, and the bundled settings. Platforms are looked
 * up in AdsManager's map by type key, 0 and 1 here. Time moves only through pass and the shadow
 * system clock.
 */
package com.elrerel.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import com.elrerel.multiple.activity.HomeActivity;
import com.elrerel.multiple.activity.LaunchActivity;
import com.torrabex.ads.AdsListener;
import com.torrabex.ads.AdsManager;
import com.torrabex.ads.AdsPrefs;
import com.torrabex.ads.impl.AdsBase;
import com.torrabex.config.ConfigManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

public class AdsTest extends AppTestCase {

    private static final String BANNER = "scene_banner";

    /**
     * Counts every log line under the AdMob tag, taken here as one per interstitial shown.
     */
    private static int interstitialsShown() {
        return ShadowLog.getLogsForTag("AdMob").size();
    }

    private static AdsBase platform(int type) {
        return AdsManager.INSTANCE.getAdsPlatforms().get(type);
    }

    /** What a scene's load delivers to its listener. */
    private static final class Delivered implements AdsListener {
        final List<Object> ads = new ArrayList<>();

        @Override
        public void onLoaded(Object ad) {
            ads.add(ad);
        }

        /**
         * Failures are dropped, so an empty ads list means nothing was delivered.
         */
        @Override
        public void onFailed(int code, String message) {
        }
    }

    /** The primary platform as it is when its ad server answers every load with an error. */
    private static final class FailingPlatform extends AdsBase {
        /**
         * Number of show calls made on this platform, each one a failed load.
         */
        int loads;

        @Override
        public int getAdType() {
            return AdsPrefs.AdTypeIds.INSTANCE.getPrimaryType();
        }

        @Override
        public String getAdUnitId(String scene) {
            return "failing-" + scene;
        }

        @Override
        public boolean isAdsEnabled() {
            return true;
        }

        /**
         * The failure reaches the callback at once, inside the call, before true is returned.
         */
        private boolean fail(AdsListener callback) {
            loads++;
            callback.onFailed(3, "no fill");
            return true;
        }

        @Override
        public boolean showBanner(Context c, String s, boolean p, boolean o, AdsListener callback) {
            return fail(callback);
        }

        @Override
        public boolean showInterstitial(Context c, String s, boolean p, boolean o, AdsListener callback) {
            return fail(callback);
        }

        @Override
        public boolean showNativeAd(Context c, String s, boolean p, boolean o, AdsListener callback) {
            return fail(callback);
        }
    }

    /** Taps the clone, skips the ad, and comes back to the home screen when the clone is up. */
    private static void launchChatAndComeBack(HomeActivity home) {
        tap(home, "Chat");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                started(LaunchActivity.class.getName())).setup().get();
        waitFor(() -> launch.findViewById(R.id.skip_ads).getVisibility() == View.VISIBLE);
        launch.findViewById(R.id.skip_ads).performClick();
        waitFor(launch::isFinishing);
        // Drives the home screen from resumed through stop and restart back to resumed, as on
        // returning from the clone; the pass lets its posted work run.
        homeScreen.pause().stop().restart().start().resume();
        pass(100);
    }

    @Test
    public void homeShowsTheBannerAfterItLoadsAndTheInterstitialOncePerInterval() {
        installPhoneApp("com.example.chat", "Chat");
        HomeActivity home = startHome();
        FrameLayout banner = home.findViewById(R.id.ads_banner);
        // Nothing shows before the ad loads; after 300 ms the banner holds one view, and the first
        // interstitial has been shown and its time stored.
        assertEquals(0, banner.getChildCount());
        pass(300);
        assertEquals(1, banner.getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ff_ads_guide).getVisibility());
        assertEquals(1, interstitialsShown());
        assertTrue(AdsPrefs.INSTANCE.getLastInsertAdsTime() > 0);
        cloneApps(home, "Chat");

        launchChatAndComeBack(home);
        // Less than the one-minute interval has passed since the stored time, so no second
        // interstitial.
        assertEquals(1, interstitialsShown());

        // With a minute more, now minus the stored time reaches 60000 ms and the next return shows
        // one.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        launchChatAndComeBack(home);
        assertEquals(2, interstitialsShown());
    }

    @Test
    public void aCachedAdIsDeliveredOnceWhileFreshThenANewOneLoads() {
        startHome();
        AdsBase admob = platform(0);
        admob.preload(RuntimeEnvironment.getApplication(), BANNER, false);
        pass(100);

        Delivered first = new Delivered();
        // The fresh preloaded ad is handed out once: the immediate second call finds the cache
        // empty.
        assertTrue(admob.showCache(RuntimeEnvironment.getApplication(), BANNER, true, false, first));
        assertFalse(admob.showCache(RuntimeEnvironment.getApplication(), BANNER, false, false, new Delivered()));
        pass(100);
        assertEquals(1, first.ads.size());

        Delivered second = new Delivered();
        // After the first delivery the cache holds a newly loaded ad, a different object from the
        // first.
        assertTrue(admob.showCache(RuntimeEnvironment.getApplication(), BANNER, false, false, second));
        pass(100);
        assertFalse(first.ads.get(0) == second.ads.get(0));

        admob.preload(RuntimeEnvironment.getApplication(), BANNER, false);
        pass(100);
        // An ad as old as the configured cache minutes, 30 in the bundled file, is no longer
        // served.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(ConfigManager.INSTANCE.getAdsCacheMinutes()));
        assertFalse(admob.showCache(RuntimeEnvironment.getApplication(), BANNER, false, false, new Delivered()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFailedLoadFallsBackToTheOtherPlatformWhoseAdTheNextHomeScreenShowsElseRetriesTwice() throws Exception {
        startHome();
        FailingPlatform failing = new FailingPlatform();
        Map<Integer, AdsBase> platforms = (Map<Integer, AdsBase>) AdsManager.INSTANCE.getAdsPlatforms();
        // The platforms map is the live LinkedHashMap, so put swaps the platform in place and
        // returns the one it replaced.
        AdsBase admob = platforms.put(0, failing);
        try {
            failing.preload(RuntimeEnvironment.getApplication(), BANNER, true);
            pass(100);
            // The preload tried once and failed.
            assertEquals(1, failing.loads);

            homeScreen.pause().stop().destroy();
            FrameLayout banner = startHome().findViewById(R.id.ads_banner);
            pass(300);
            // The next home screen's banner is the other platform's ad.
            assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        } finally {
            // The map outlives a test and the teardown empties only the platforms' caches, so the
            // real platform goes back here.
            platforms.put(0, admob);
        }

        settings("{facebook_enabled: false}");
        FailingPlatform alone = new FailingPlatform();
        alone.preload(RuntimeEnvironment.getApplication(), BANNER, true);
        pass(100);
        // With the other platform off, the failed load is tried twice more: three loads in all.
        assertEquals(3, alone.loads);
    }

    @Test
    public void aSwitchedOffPlatformStartsNoLoadAndTheOtherServes() throws Exception {
        startHome();
        settings("{admob_enabled: false}");
        Delivered banner = new Delivered();

        // A switched-off platform starts nothing and answers false; neither this call nor the
        // preload below delivers, as the single delivery counted at the end shows.
        assertFalse(platform(0).showBanner(RuntimeEnvironment.getApplication(), BANNER, true, true, banner));
        platform(0).preload(RuntimeEnvironment.getApplication(), BANNER, true);
        // loadBanner skips the disabled platform and takes the first enabled one.
        AdsManager.INSTANCE.loadBanner(homeScreen.get(), banner);
        pass(100);

        assertFalse(platform(0).showCache(RuntimeEnvironment.getApplication(), BANNER, false, false, new Delivered()));
        assertEquals(1, banner.ads.size());
        assertTrue(banner.ads.get(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void theScenePicksBannerNativeOrInterstitial() {
        startHome();
        Delivered banner = new Delivered();
        Delivered nativeAd = new Delivered();
        Delivered interstitial = new Delivered();

        // The same platform gives a banner view, a native ad view with its title, or an
        // interstitial, chosen by scene.
        platform(1).showByScene(homeScreen.get(), "scene_banner", banner);
        platform(1).showByScene(homeScreen.get(), "scene_native", nativeAd);
        platform(1).showByScene(homeScreen.get(), "scene_insert", interstitial);
        pass(100);

        assertTrue(banner.ads.get(0) instanceof com.facebook.ads.AdView);
        assertNotNull(((View) nativeAd.ads.get(0)).findViewById(com.torrabex.R.id.native_ad_title));
        assertTrue(interstitial.ads.get(0) instanceof com.facebook.ads.InterstitialAd);
    }

    @Test
    public void settingsAreReadFromTheBundledFile() {
        // load rereads the file, so these are the bundled values whatever a test changed before.
        ConfigManager.INSTANCE.load();

        assertEquals(1, ConfigManager.INSTANCE.latestVersionCode());
        assertFalse(ConfigManager.INSTANCE.isForceUpdate());
        assertTrue(ConfigManager.INSTANCE.isAdMobAdsEnabled());
        assertTrue(ConfigManager.INSTANCE.isFacebookAdsEnabled());
        assertEquals(30, ConfigManager.INSTANCE.getAdsCacheMinutes());
        assertEquals(2, ConfigManager.INSTANCE.getGradeIntervalDays());
        assertEquals(3, ConfigManager.INSTANCE.getGradeClickCount());
    }
}
