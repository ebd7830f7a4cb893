/*
 * Reads and writes long values in SharedPreferences files, with each file opened once and cached
 * by name. A null or empty name means the package's default preferences file.
 */
package com.elrerel.multiple.prefs

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.torrabex.base.ContextHolder

object PreferenceHelper {
    /**
     * Guarded by its own monitor, so threads share one SharedPreferences instance per file name.
     */
    private val cache = HashMap<String, SharedPreferences>()

    fun putLong(key: String, value: Long, prefsName: String? = null) {
        val preferences = getPreferences(prefsName)
        val editor = preferences.edit()
        editor.putLong(key, value)
        // apply writes to disk asynchronously, though a following getLong on the same instance
        // already sees the value.
        editor.apply()
    }

    fun getLong(key: String, defaultValue: Long, prefsName: String? = null): Long {
        val preferences = getPreferences(prefsName)
        return try {
            // getLong throws ClassCastException when the key holds a different type. The fallback
            // then parses a stored string, so "42" gives 42. A missing or unparsable string gives
            // defaultValue.
            preferences.getLong(key, defaultValue)
        } catch (e: Exception) {
            // The value may have been stored as a string
            try {
                java.lang.Long.valueOf(preferences.getString(key, null))
            } catch (e1: Exception) {
                defaultValue
            }
        }
    }

    private fun getPreferences(prefsName: String?): SharedPreferences {
        var preferences: SharedPreferences? = null
        if (!TextUtils.isEmpty(prefsName)) {
            synchronized(cache) {
                preferences = cache[prefsName]
                if (preferences == null) {
                    preferences = ContextHolder.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                    cache[prefsName!!] = preferences!!
                }
            }
        } else {
            synchronized(cache) {
                // For example, package com.elrerel.multiple maps to the file
                // com.elrerel.multiple_preferences.
                val name = ContextHolder.getContext().packageName + "_preferences"
                preferences = cache[name]
                if (preferences == null) {
                    preferences = ContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)
                    cache[name] = preferences!!
                }
            }
        }
        return preferences!!
    }
}
