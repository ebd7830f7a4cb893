package com.torrabex.config

import com.torrabex.R
import com.torrabex.base.ContextHolder
import org.json.JSONObject

/**
 * The app's settings, read from the settings file bundled with it: latest version, forced update,
 * ad switches and cache time, and when to ask for a rating.
 */
object ConfigManager {
    private var config = JSONObject()

    fun load() {
        ContextHolder.getContext().resources.openRawResource(R.raw.remote_config).bufferedReader().use {
            config = JSONObject(it.readText())
        }
    }

    fun latestVersionCode() = config.optInt("latest_version_code")

    /**
     * When on, the update prompt can't be dismissed.
     */
    fun isFeatureEnabled() = config.optBoolean("force_update")

    fun isAdMobAdsEnabled() = config.optBoolean("admob_enabled")

    fun isFacebookAdsEnabled() = config.optBoolean("facebook_enabled")

    fun getAdsCacheMinutes() = config.optInt("ads_cache_minutes")

    fun getGradeIntervalDays() = config.optLong("grade_interval_days")

    fun getGradeClickCount() = config.optLong("grade_click_count")
}
