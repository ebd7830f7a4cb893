/*
 * Contract for each ad platform: load a banner, interstitial or native ad for a scene, optionally
 * start a preload, and report the result through the listener. The implementations shown return
 * false when the platform is off.
 */
package com.torrabex.ads

import android.content.Context

interface AdsProvider {
    fun showBanner(context: Context, scene: String, isPreload: Boolean, isLoadOtherIfLoadFailed: Boolean, callback: AdsListener): Boolean
    fun showInterstitial(context: Context, scene: String, isPreload: Boolean, isLoadOtherIfLoadFailed: Boolean, callback: AdsListener): Boolean
    fun showNativeAd(context: Context, scene: String, isPreload: Boolean, isLoadOtherIfLoadFailed: Boolean, callback: AdsListener): Boolean
    fun isAdsEnabled(): Boolean
}
