/*
 * Decides when to offer the rating prompt from three stored values: whether it was already shown,
 * the first open time, and a click counter. The thresholds are read from ConfigManager.
 */
package com.elrerel.multiple.dialog

import com.elrerel.multiple.storage.PrefsHelper
import com.torrabex.config.ConfigManager
import java.util.concurrent.TimeUnit

object GradePrompter {

    fun getIntervalMillis(): Long {
        val days = ConfigManager.getGradeIntervalDays()
        return TimeUnit.DAYS.toMillis(days)
    }

    fun getMinClickCount(): Long {
        return ConfigManager.getGradeClickCount()
    }
    
    fun shouldShowGrade(): Boolean {
        // Both tests must pass. With a 3-day interval and a minimum of 5, that means at least
        // 259,200,000 ms since first open and 5 or more clicks. With no stored first open time,
        // the elapsed time is 0.
        return if (!PrefsHelper.getBoolean("showed_grade", false)) {
            (System.currentTimeMillis() - PrefsHelper.getLong("first_open_time", System.currentTimeMillis()) >= getIntervalMillis()) and
                    (PrefsHelper.getInt("app_click_count", 0) >= getMinClickCount())
        } else {
            false
        }
    }

    fun incrementClickCount() {
        val count = PrefsHelper.getInt("app_click_count", 0)
        PrefsHelper.putInt("app_click_count", count + 1)
    }

    fun recordFirstOpenTime() {
        PrefsHelper.putLong("first_open_time", System.currentTimeMillis())
    }

    fun markGradeShown() {
        PrefsHelper.putBoolean("showed_grade", true)
    }
}
