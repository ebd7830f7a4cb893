/*
 * Per-ad-unit slot holding at most one loaded ad and its load time, plus the loading flag and
 * retry count that AdsBase.preload uses to prevent parallel loads and limit retries. For example,
 * with 30 cache minutes, an ad cached at time t stays valid until t plus 30 minutes.
 */
package com.torrabex.ads.impl

import android.util.Log
import com.torrabex.config.ConfigManager
import java.util.concurrent.TimeUnit

class AdsCache(private val adType: Int, private val scene: String) {
    companion object {
        private var maxRetryCount = 2
        fun getMaxRetryCount(): Int = maxRetryCount
    }

    @Volatile
    private var loading=false//是否正在加载

    private var retryCount=0//重试次数

    private var cachedAd: Any? = null//缓存的广告
    private var cachedAt: Long = 0//缓存的时间

    fun getAdType(): Int = adType

    fun getScene(): String = scene

    fun getRetryCount(): Int = retryCount

    fun setRetryCount(retryCount: Int) {
        this.retryCount = retryCount
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun isLoading(): Boolean = loading

    fun getCachedAd(): Any? = cachedAd

    @Synchronized
    fun clearCache() {
        Log.d("ctr","AdsCache $scene $adType reset cache")
        this.cachedAd = null
        cachedAt=0L
    }

    @Synchronized
    fun cacheAd(ad: Any) {
        Log.d("ctr","AdsCache $scene $adType cache")
        this.cachedAd = ad
        cachedAt=System.currentTimeMillis()
    }

    @Synchronized
    fun isCacheValid(): Boolean {
        val hasAd = cachedAd != null
        // The cache minutes are read from ConfigManager on every call, so a config change also
        // applies to ads already cached.
        val fresh = System.currentTimeMillis() - cachedAt<TimeUnit.MINUTES.toMillis(ConfigManager.getAdsCacheMinutes().toLong())
        return hasAd and fresh
    }
}
