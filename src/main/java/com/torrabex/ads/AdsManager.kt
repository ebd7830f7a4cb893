package com.torrabex.ads

import android.app.Activity
import com.torrabex.ads.impl.AdMobProvider
import com.torrabex.ads.impl.AdsBase
import com.torrabex.ads.impl.FacebookProvider
import java.util.concurrent.TimeUnit

/**
 * Entry point of the ads: each request goes to the first platform switched on in the settings,
 * from its cache when it holds a fresh ad, else from another switched-on platform's cache, else
 * loaded afresh.
 */
object AdsManager {
    val instance = this

    private val INTERSTITIAL_INTERVAL = TimeUnit.MINUTES.toMillis(1)

    /**
     * Built on first use, when the two type ids are read. The linked map keeps the primary
     * platform first.
     */
    private val platforms by lazy {
        linkedMapOf<Int, AdsBase>(AdsPrefs.AdTypeIds.getPrimaryType() to AdMobProvider(),
                AdsPrefs.AdTypeIds.getSecondaryType() to FacebookProvider())
    }

    fun getAdsPlatforms(): Map<Int, AdsBase> = platforms

    fun loadBanner(activity: Activity, listener: AdsListener) = load(activity, AdsPrefs.SceneIds.getBannerScene(), listener)

    fun loadAds(activity: Activity, listener: AdsListener) = load(activity, AdsPrefs.SceneIds.getNativeScene(), listener)

    /**
     * At most one interstitial per interval, counted from the last one shown.
     */
    fun loadInterstitial(activity: Activity, listener: AdsListener) {
        // A stored time of 0 passes at once. The limit holds only if markInterstitialShown is
        // called when one shows.
        if (System.currentTimeMillis() - AdsPrefs.getLastInsertAdsTime() >= INTERSTITIAL_INTERVAL) {
            load(activity, AdsPrefs.SceneIds.getInsertScene(), listener)
        }
    }

    fun markInterstitialShown() = AdsPrefs.setLastInsertAdsTime(System.currentTimeMillis())

    fun onResume(activity: Activity) = AdsPrefs.recordInstallTimeIfAbsent()

    private fun load(activity: Activity, scene: String, listener: AdsListener) {
        val enabled = platforms.values.filter { it.isAdsEnabled() }
        // With no platform switched on, nothing loads and the listener is never called.
        val platform = enabled.firstOrNull() ?: return
        // Only the first enabled platform ever loads afresh; the others serve from their caches
        // only.
        if (!platform.showCache(activity, scene, true, true, listener)
                && enabled.drop(1).none { it.showCache(activity, scene, false, false, listener) }) {
            platform.showByScene(activity, scene, listener)
        }
    }
}
