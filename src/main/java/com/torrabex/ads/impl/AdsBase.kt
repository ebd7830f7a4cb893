/*
 * Shared caching and preload logic for the platform providers. Each provider keeps one AdsCache
 * per ad unit id. showCache hands out a fresh cached ad, and preload starts a load through
 * showByScene whose callback stores the result in that cache. When a load fails, preload can pass
 * the scene to the other platform from AdsManager, or retry on this one up to the cache's retry
 * limit.
 */
package com.torrabex.ads.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.torrabex.ads.AdsListener
import com.torrabex.ads.AdsManager
import com.torrabex.ads.AdsPrefs
import com.torrabex.ads.AdsProvider
import java.util.concurrent.ConcurrentHashMap

abstract class AdsBase : AdsProvider {
    /**
     * Keyed by ad unit id, so scenes that map to the same id share one cache.
     */
    private val adsCaches = ConcurrentHashMap<String, AdsCache>()

    abstract fun getAdType(): Int

    abstract fun getAdUnitId(scene: String): String

    /**
     * Returns true only when a fresh cached ad exists. Otherwise it returns false and at most
     * starts a preload; in that case the caller's callback never fires for this call.
     */
    open fun showCache(context: Context, scene: String, isPreload: Boolean, isLoadOtherIfLoadFailed: Boolean, callback: AdsListener): Boolean {
        val adUnitId = getAdUnitId(scene)
        Log.d("ctr","AdsBase showCache $scene ${getAdType()}")
        var result = false
        if (isAdsEnabled()) {
            val adsCache = getOrCreateCache(scene, adUnitId)
            if (adsCache.isCacheValid()) {
                // The ad is taken out of the cache now, so each cached ad is shown once, even to a
                // second call made before this one's delivery runs.
                val cachedAd = adsCache.getCachedAd()!!
                adsCache.clearCache()
                // Delivery is posted to the main looper, so onLoaded runs after this method has
                // returned. The follow-up preload starts only once delivery is done.
                Handler(Looper.getMainLooper()).post {
                    Log.d("ctr","AdsBase showCache has cache, to show directly $scene ${getAdType()}")
                    callback.onLoaded(cachedAd)//有缓存直接回调
                    if (isPreload) {
                        preload(context, scene, isLoadOtherIfLoadFailed)//自动预加载下一条
                    }
                }
                result = true
            } else if (isPreload) {
                Log.d("ctr","AdsBase showCache preload")
                preload(context, scene, isLoadOtherIfLoadFailed)//预加载
            }
        }
        return result
    }

    private fun getOrCreateCache(scene: String, adUnitId: String? = null): AdsCache {
        val adUnit = if (adUnitId.isNullOrEmpty()) getAdUnitId(scene) else adUnitId
        var cache = adsCaches[adUnit]
        if (cache == null) {
            cache = AdsCache(getAdType(), scene)
            adsCaches[adUnit] = cache
        }
        return cache
    }

    open fun preload(context: Context, scene: String, isLoadOtherIfLoadFailed: Boolean) {
        val adsCache = getOrCreateCache(scene)
        // Loads only when the cache is idle, ads are enabled and no fresh ad is stored, so
        // repeated calls during a load do nothing.
        if (!adsCache.isLoading()
            && isAdsEnabled()
            && !adsCache.isCacheValid()) {//没有在加载&已开通&没有缓存
            adsCache.setLoading(true)
            adsCache.setRetryCount(0)
            val loadNewOneCallback = object : AdsListener {
                override fun onLoaded(ad: Any) {//加载成功
                    adsCache.setLoading(false)
                    adsCache.cacheAd(ad)
                }

                override fun onFailed(code: Int, errMsg: String) {//加载失败
                    adsCache.setLoading(false)
                    // The handoff below passes false, so a failure on the other platform ends
                    // there instead of bouncing back. A success there fills the other platform's
                    // cache, not this one.
                    if (!isLoadOtherIfLoadFailed) return//不允许加载其他平台
                    var adsPlatformBase: AdsBase? = null//当前加载失败尝试换一个平台或者重试本平台
                    if (getAdType() == AdsPrefs.AdTypeIds.getSecondaryType()) {
                        adsPlatformBase = AdsManager.getAdsPlatforms().get(AdsPrefs.AdTypeIds.getPrimaryType())
                    } else if (getAdType() == AdsPrefs.AdTypeIds.getPrimaryType()) {
                        adsPlatformBase = AdsManager.getAdsPlatforms().get(AdsPrefs.AdTypeIds.getSecondaryType())
                    }
                    if (adsPlatformBase!!.isAdsEnabled()) {//尝试开通的平台
                        Log.d("ctr","AdsBase preload ${adsCache.getScene()} to load other")
                        adsPlatformBase.preload(context, scene, false)
                    } else if (adsCache.getRetryCount()<AdsCache.getMaxRetryCount()) {//重试
                        adsCache.setRetryCount(adsCache.getRetryCount() + 1)
                        adsCache.setLoading(true)
                        showByScene(context, scene, this)
                        Log.d("ctr","AdsBase preload ${adsCache.getScene()} to try ${adsCache.getRetryCount()}")
                    }
                }
            }
            Log.d("ctr","AdsBase preload ${adsCache.getScene()} to load")
            showByScene(context, scene, loadNewOneCallback)
        } else {//有缓存/加载中/未开通，什么都不做
            Log.d("ctr","AdsBase preload ${adsCache.getScene()}  ${adsCache.getAdType()}  , ads disable or has cache or is loading ")
        }
    }

    //按照scene分发显示逻辑(不含预加载)
    fun showByScene(context: Context, scene: String, showCallback: AdsListener) {
        // The first key the scene contains decides the kind, checked in the order banner, native,
        // then insert. A scene containing none of them is only logged.
        if (scene.contains(AdsPrefs.SceneIds.getBannerScene())) {
            showBanner(context, scene, false, false, showCallback)
        } else if (scene.contains(AdsPrefs.SceneIds.getNativeScene())) {
            showNativeAd(context, scene, false, false, showCallback)
        } else if (scene.contains(AdsPrefs.SceneIds.getInsertScene())) {
            showInterstitial(context, scene, false, false, showCallback)
        } else {
            Log.d("ctr","AdsBase preload scene error")
        }
    }
}
