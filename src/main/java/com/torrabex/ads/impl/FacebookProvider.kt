/*
 * Facebook Audience Network provider for AdsBase. It reports the secondary type and asks
 * ConfigManager whether Facebook ads are enabled. Scene keys map to Facebook placement ids from
 * AdsPrefs. Each show method returns false when disabled. Otherwise it can start a cached preload,
 * then creates a new ad object whose listener passes success or failure on with the SDK's code and
 * message. Native ads are delivered as an inflated view already bound to the ad, while banners and
 * interstitials deliver the SDK object itself.
 */
package com.torrabex.ads.impl

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.torrabex.R
import com.torrabex.ads.AdsListener
import com.torrabex.ads.AdsPrefs
import com.torrabex.config.ConfigManager
import java.util.ArrayList

class FacebookProvider : AdsBase() {
    companion object {
        /**
         * Built once, on first use of the companion, which is when the FacebookIds resources are
         * read.
         */
        private val sceneAdIds = HashMap<String, String>()
                .apply {
                    put(AdsPrefs.SceneIds.getInsertScene(), AdsPrefs.FacebookIds.getInsertId())
                    put(AdsPrefs.SceneIds.getBannerScene(), AdsPrefs.FacebookIds.getBannerId())
                    put(AdsPrefs.SceneIds.getNativeScene(), AdsPrefs.FacebookIds.getNativeId())
                }

        fun getSceneAdIds(): HashMap<String, String> = sceneAdIds
    }

    override fun isAdsEnabled(): Boolean {
        Log.d("ctr","facebook isAdsEnable ${ConfigManager.isFacebookAdsEnabled()}")
        return ConfigManager.isFacebookAdsEnabled()
    }

    /**
     * Exact-key lookup; a scene missing from the map throws through the !!.
     */
    override fun getAdUnitId(scene: String): String {
        return getSceneAdIds()[scene]!!
    }

    override fun getAdType(): Int {
        return AdsPrefs.AdTypeIds.getSecondaryType()
    }

    /**
     * The listener builds the view from the same NativeAd instance it was set on, so the callback
     * receives a ready layout instead of the ad object.
     */
    override fun showNativeAd(context: Context, scene: String, isPreload: Boolean, isLoadOtherIfLoadFailed: Boolean, callback: AdsListener): Boolean {
        Log.d("ctr","facebook showNativeAd start")
        if (!isAdsEnabled()) return false
        if (isPreload) {
            preload(context, scene, isLoadOtherIfLoadFailed)
        }
        val nativeAd = NativeAd(context, getAdUnitId(scene))
        nativeAd.setAdListener(
                object : AdListener {
                    override fun onAdClicked(ad: Ad) {
                    }

                    override fun onLoggingImpression(ad: Ad) {
                    }

                    override fun onAdLoaded(ad: Ad) {
                        Log.d("ctr","facebook showNativeAd load success")
                        callback.onLoaded(buildNativeView(context, nativeAd))
                    }

                    override fun onError(ad: Ad, error: AdError) {
                        Log.d("ctr","facebook showNativeAd load failed ${error.errorCode} ${error.errorMessage}")
                        callback.onFailed(error.errorCode, error.errorMessage)
                    }
                }
        )
        nativeAd.loadAd()
        return true
    }

    /**
     * First unregisters any earlier view binding, so the ad is attached only to the layout
     * inflated here. The text fields and icon come from the ad's assets, the media view shows its
     * main media, and an AdChoices view is added to its container. Title, call-to-action, media,
     * icon and body are registered as clickable, while the social-context text is left out of that
     * list.
     */
    private fun buildNativeView(context: Context, ad: NativeAd): View {
        ad.unregisterView()
        // Inflated with no parent, so the caller has to add the returned view to its own
        // container.
        val adView = LayoutInflater.from(context).inflate(R.layout.include_facebook_native, null)
        val icon = adView.findViewById<ImageView>(R.id.native_ad_icon)
        val title = adView.findViewById<TextView>(R.id.native_ad_title)
        val mediaView = adView.findViewById<MediaView>(R.id.native_ad_media)
        val socialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val body = adView.findViewById<TextView>(R.id.native_ad_body)
        val cta = adView.findViewById<Button>(R.id.native_ad_call_to_action)

        title.setText(ad.adTitle)
        socialContext.setText(ad.adSocialContext)
        body.setText(ad.adBody)
        cta.setText(ad.adCallToAction)
        NativeAd.downloadAndDisplayImage(ad.adIcon, icon)
        mediaView.setNativeAd(ad)
        val adChoicesContainer = adView.findViewById<LinearLayout>(R.id.ad_choices_container)
        val adChoicesView = AdChoicesView(context, ad, true)
        adChoicesContainer.addView(adChoicesView)
        val clickableViews = ArrayList<View>()
        clickableViews.add(title)
        clickableViews.add(cta)
        clickableViews.add(mediaView)
        clickableViews.add(icon)
        clickableViews.add(body)
        ad.registerViewForInteraction(adView, clickableViews)
        return adView
    }

    /**
     * Preloading here fills the cache through AdsBase.preload, which calls back into this method
     * with isPreload false, so preloads never nest.
     */
    override fun showBanner(context: Context, scene: String, isPreload: Boolean, isLoadOtherIfLoadFailed: Boolean, callback: AdsListener): Boolean {
        Log.d("ctr","facebook showBanner start")
        if (!isAdsEnabled()) return false
        if (isPreload) {
            preload(context, scene, isLoadOtherIfLoadFailed)
        }
        // Facebook banners use the fixed 50dp-high size, unlike the medium rectangle AdMob uses.
        val adView = AdView(context, getAdUnitId(scene), AdSize.BANNER_HEIGHT_50)
        adView.setAdListener(FacebookBannerListener(callback, adView))
        adView.loadAd()
        return true
    }

    /**
     * Passes the AdView, not the Ad argument, to onLoaded, so callers can add it to their layout
     * directly.
     */
    class FacebookBannerListener(private val callback: AdsListener, private val adView: AdView) : AdListener {

        override fun onError(ad: Ad, adError: AdError) {
            Log.d("ctr","facebook showBanner OnError ${adError.errorCode} ${adError.errorMessage}")
            callback.onFailed(adError.errorCode, adError.errorMessage)
        }

        override fun onLoggingImpression(ad: Ad) {
        }

        override fun onAdClicked(ad: Ad) {

        }

        override fun onAdLoaded(ad: Ad) {
            Log.d("ctr","facebook showBanner onAdLoaded")
            callback.onLoaded(adView)
        }

    }

    override fun showInterstitial(context: Context, scene: String, isPreload: Boolean, isLoadOtherIfLoadFailed: Boolean, callback: AdsListener): Boolean {
        Log.d("ctr","facebook showInsertAd method start")
        if (!isAdsEnabled()) return false
        if (isPreload) {
            preload(context, scene, isLoadOtherIfLoadFailed)
        }
        val interstitialAd = InterstitialAd(context, getAdUnitId(scene))
        interstitialAd.setAdListener(FacebookInterstitialListener(callback, interstitialAd))
        interstitialAd.loadAd()
        return true
    }

    /**
     * As with AdMob, the loaded interstitial is handed to the caller without being shown, and
     * displaying it is left to whoever receives it.
     */
    class FacebookInterstitialListener(private val callback: AdsListener, private val interstitial: InterstitialAd) : InterstitialAdListener {
        override fun onInterstitialDismissed(ad: Ad) {
        }

        override fun onInterstitialDisplayed(ad: Ad) {
        }

        /**
         * The SDK's code and message are passed on, but preload's failure handler ignores both and
         * only chooses between handoff and retry.
         */
        override fun onError(ad: Ad, adError: AdError) {
            Log.d("ctr","facebook showInsertAd load failed ${adError.errorCode} ${adError.errorMessage}")
            callback.onFailed(adError.errorCode, adError.errorMessage)
        }

        override fun onAdClicked(ad: Ad) {
        }

        override fun onLoggingImpression(ad: Ad) {
        }

        override fun onAdLoaded(ad: Ad) {
            Log.d("ctr","facebook showInsertAd load success")
            callback.onLoaded(interstitial)
        }
    }
}
