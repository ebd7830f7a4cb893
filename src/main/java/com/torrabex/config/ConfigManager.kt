package com.torrabex.config

import com.torrabex.R
import com.torrabex.base.ContextHolder
import org.json.JSONObject

/**
 * The app's settings, read from the settings file bundled with it: latest version, forced update,
 * ad switches and cache time, and when to ask for a rating. A getter called before load() reads
 * the file first.
 */
object ConfigManager {
    private var config: JSONObject? = null

    fun load() {
        // Reads the whole file and replaces config; a malformed file throws JSONException.
        ContextHolder.getContext().resources.openRawResource(R.raw.remote_config).bufferedReader().use {
            config = JSONObject(it.readText())
        }
    }

    private fun settings(): JSONObject {
        if (config == null) {
            load()
        }
        // Safe to assert: load either set config or threw.
        return config!!
    }

    /**
     * opt* give 0 or false for a missing key, so a missing ad switch means that platform is off.
     */
    fun latestVersionCode() = settings().optInt("latest_version_code")

    /**
     * When on, the update prompt can't be dismissed.
     */
    fun isForceUpdate() = settings().optBoolean("force_update")

    fun isAdMobAdsEnabled() = settings().optBoolean("admob_enabled")

    fun isFacebookAdsEnabled() = settings().optBoolean("facebook_enabled")

    fun getAdsCacheMinutes() = settings().optInt("ads_cache_minutes")

    fun getGradeIntervalDays() = settings().optLong("grade_interval_days")

    fun getGradeClickCount() = settings().optLong("grade_click_count")
}
