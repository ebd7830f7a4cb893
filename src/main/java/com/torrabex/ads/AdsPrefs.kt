/*
 * Holds ad settings shared by the providers: per-platform ad unit ids read from string resources,
 * the two platform type numbers, the scene keys, and two timestamps kept in PrefsHelper. Each
 * nested object reads its resources the first time it is accessed, so ContextHolder must already
 * hold a context by then. Timestamps that were never written read back as 0.
 */
package com.torrabex.ads

import com.elrerel.multiple.storage.PrefsHelper
import com.torrabex.base.ContextHolder
import com.torrabex.R

object AdsPrefs {
    object AdMobIds {
        private val appId = ContextHolder.getContext().getString(R.string.admod_app_id)
        private val insertId = ContextHolder.getContext().getString(R.string.admod_insert_id)
        private val bannerId = ContextHolder.getContext().getString(R.string.admod_banner_id)
        private val nativeId = ContextHolder.getContext().getString(R.string.admod_native_id)

        fun getAppId(): String = appId
        fun getInsertId(): String = insertId
        fun getBannerId(): String = bannerId
        fun getNativeId():String=nativeId
    }

    object FacebookIds {
        private val insertId = ContextHolder.getContext().getString(R.string.facebook_insert_id)
        private val bannerId = ContextHolder.getContext().getString(R.string.facebook_banner_id)
        private val nativeId = ContextHolder.getContext().getString(R.string.facebook_native_id)

        fun getInsertId(): String = insertId
        fun getBannerId(): String = bannerId
        fun getNativeId(): String = nativeId
    }

    /**
     * AdMobProvider reports the primary type and FacebookProvider the secondary one. AdsBase
     * switches between them when a preload fails.
     */
    object AdTypeIds {
        private val primaryType = 0
        private var secondaryType = 1

        fun getPrimaryType(): Int = primaryType
        fun getSecondaryType(): Int = secondaryType
    }

    /**
     * AdsBase.showByScene picks the ad kind by checking whether a scene contains one of these
     * keys. The provider id maps, however, look the keys up exactly.
     */
    object SceneIds {
        private val bannerScene = "scene_banner"
        private val insertScene = "scene_insert"
        private val nativeScene = "scene_native"

        fun getBannerScene(): String = bannerScene
        fun getInsertScene(): String = insertScene
        fun getNativeScene(): String = nativeScene
    }

    private val lastInsertAdsTimeKey = "last_insert_ads_time"
    /**
     * Stored in PrefsHelper, so the value survives process restarts.
     */
    fun setLastInsertAdsTime(time: Long) {
        PrefsHelper.putLong(lastInsertAdsTimeKey, time)
    }

    fun getLastInsertAdsTime(): Long {
        return PrefsHelper.getLong(lastInsertAdsTimeKey, 0L)
    }

    private val userInstallTimeKey = "user_install_time"
    fun getUserInstallTime(): Long {
        return PrefsHelper.getLong(userInstallTimeKey, 0L)
    }

    /**
     * Writes only while the stored value is still 0, so later calls keep the first recorded time.
     */
    fun recordInstallTimeIfAbsent() {
        if (getUserInstallTime() == 0L) {
            PrefsHelper.putLong(userInstallTimeKey, System.currentTimeMillis())
        }
    }
}
