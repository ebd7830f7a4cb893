/*
 * AdMob provider for AdsBase. It maps each scene key to an AdMob ad unit id, reports the primary
 * type, and asks ConfigManager whether AdMob is enabled. Each show call can first start a cached
 * preload. It then builds a new ad object and attaches a listener that passes load success or
 * failure to the caller's AdsListener, then starts the load. Native scenes reuse the banner path,
 * so they also receive an AdView.
 */
package com.torrabex.ads.impl

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.torrabex.ads.AdsListener
import com.torrabex.ads.AdsPrefs
import com.torrabex.config.ConfigManager

class AdMobProvider : AdsBase() {
    companion object {
        /**
         * Filled once, when the companion is first used, from the AdsPrefs ids. The map is shared
         * by every instance.
         */
        private val sceneAdIds = HashMap<String, String>()
                .apply {
                    put(AdsPrefs.SceneIds.getInsertScene(), AdsPrefs.AdMobIds.getInsertId())
                    put(AdsPrefs.SceneIds.getBannerScene(), AdsPrefs.AdMobIds.getBannerId())
                    put(AdsPrefs.SceneIds.getNativeScene(), AdsPrefs.AdMobIds.getNativeId())
                }

        fun getSceneAdIds(): HashMap<String, String> = sceneAdIds
    }

    override fun isAdsEnabled(): Boolean {
        Log.d("ctr","admod isAdsEnable ${ConfigManager.isAdMobAdsEnabled()}")
        return ConfigManager.isAdMobAdsEnabled()
    }

    /**
     * The lookup uses the exact key, so a scene missing from the map makes the !! throw a
     * NullPointerException.
     */
    override fun getAdUnitId(scene: String): String {
        return getSceneAdIds()[scene]!!
    }

    override fun getAdType(): Int {
        return AdsPrefs.AdTypeIds.getPrimaryType()
    }

    /**
     * Returns false without loading when AdMob is off. With isPreload set, preload first fills
     * this scene's cache through a separate load, and the direct load below still runs. Its AdView
     * reaches the callback through AdMobBannerListener.
     */
    override fun showBanner(context: Context, scene: String, isPreload: Boolean, isLoadOtherIfLoadFailed: Boolean, callback: AdsListener): Boolean {
        Log.d("ctr","admod showBanner start")
        if (!isAdsEnabled()) return false
        if (isPreload) {
            preload(context, scene, isLoadOtherIfLoadFailed)
        }
        val adRequest = buildAdRequest()
        val adView = AdView(context)
        adView.adSize = AdSize.MEDIUM_RECTANGLE
        adView.adUnitId = getAdUnitId(scene)
        adView.adListener = AdMobBannerListener(callback, adView)
        adView.loadAd(adRequest)
        return true
    }

    override fun showInterstitial(context: Context, scene: String, isPreload: Boolean, isLoadOtherIfLoadFailed: Boolean, callback: AdsListener): Boolean {
        if (!isAdsEnabled()) return false
        if (isPreload) {
            preload(context, scene, isLoadOtherIfLoadFailed)
        }
        val interstitialAd = InterstitialAd(context)
        interstitialAd.adUnitId = getAdUnitId(scene)
        interstitialAd.adListener = AdMobInterstitialListener(callback, interstitialAd)
        interstitialAd.loadAd(buildAdRequest())
        return true
    }

    override fun showNativeAd(context: Context, scene: String, isPreload: Boolean, isLoadOtherIfLoadFailed: Boolean, callback: AdsListener): Boolean {
        Log.d("ctr","admod showNativeAd")
        // Native scenes load the same medium-rectangle AdView as banners, but with the native unit
        // id looked up for this scene.
        return showBanner(context, scene, isPreload, isLoadOtherIfLoadFailed, callback)
    }

    fun buildAdRequest(): AdRequest {
        return AdRequest.Builder()
                .build()
    }

    /**
     * Passes on only load success and failure. The callback receives the AdView itself, and the
     * error message is always empty.
     */
    class AdMobBannerListener(private val callback: AdsListener, private val adView: AdView) : AdListener() {
        override fun onAdClosed() {
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            Log.d("ctr","admod showBanner error")
            callback.onFailed(errorCode, "")
        }

        override fun onAdLeftApplication() {
        }

        override fun onAdOpened() {

        }

        override fun onAdLoaded() {
            Log.d("ctr","admod showBanner onAdLoaded")
            callback.onLoaded(adView)
        }
    }

    /**
     * The callback receives the InterstitialAd object once it loads. This listener never calls
     * show on it.
     */
    class AdMobInterstitialListener(private val callback: AdsListener, private val ad: InterstitialAd) : AdListener() {
        override fun onAdClosed() {
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            Log.d("ctr","admod showInsertAd failed code = $errorCode")
            callback.onFailed(errorCode, "")
        }

        override fun onAdLeftApplication() {

        }

        override fun onAdOpened() {
        }

        override fun onAdLoaded() {
            callback.onLoaded(ad)
            Log.d("ctr","admod showInsertAd onAdLoaded")
        }
    }
}
