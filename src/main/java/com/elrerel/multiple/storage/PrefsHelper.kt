/*
 * Typed get and put helpers over SharedPreferences files. Each call resolves its file through a
 * name-keyed cache, so a file is opened only once per process. A null or empty file name selects
 * the default "<package>_preferences" file. Writes use apply, so they reach disk asynchronously.
 * The int and long getters also accept values that were stored as strings.
 */
package com.elrerel.multiple.storage

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

object PrefsHelper {
    val instance = this

    /**
     * Accessed only inside synchronized(prefsCache) in getPrefs, which holds one SharedPreferences
     * per file name.
     */
    private val prefsCache = HashMap<String, SharedPreferences>()
    private fun getPrefs(fileName: String?): SharedPreferences {
        // For example, package com.x resolves to com.x_preferences.
        val name = if (!TextUtils.isEmpty(fileName)) fileName else com.elrerel.multiple.App.getApplication()?.packageName + "_preferences"

        synchronized(prefsCache) {
            return prefsCache[name] ?: com.elrerel.multiple.App.getApplication()?.getSharedPreferences(name, Context.MODE_PRIVATE)!!
                    .also {
                        prefsCache[name!!] = it
                    }
        }
    }

    fun putLong(key: String, value: Long, fileName: String? = null) {
        val prefs = getPrefs(fileName)
        val editor = prefs.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun getLong(key: String, default: Long, fileName: String? = null): Long {
        val prefs = getPrefs(fileName)
        try {
            return prefs.getLong(key, default)
        } catch (e: Exception) {
        }

        // Reached only when the key holds another type, such as a string. "42" parses to 42.
        // Unparsable text falls through to default.
        try {
            return java.lang.Long.valueOf(prefs.getString(key, null))
        } catch (e: Exception) {
        }

        return default
    }

    fun putInt(key: String, value: Int, fileName: String? = null) {
        val prefs = getPrefs(fileName)
        val editor = prefs.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun getInt(key: String, default: Int, fileName: String? = null): Int {
        val prefs = getPrefs(fileName)
        try {
            return prefs.getInt(key, default)
        } catch (e: Exception) {
        }

        // Same string fallback as getLong: "7" stored as a string returns 7.
        try {
            return Integer.valueOf(prefs.getString(key, null))
        } catch (e: Exception) {
        }

        return default
    }

    fun getBoolean(key: String, default: Boolean, fileName: String? = null): Boolean {
        val prefs = getPrefs(fileName)
        return prefs.getBoolean(key, default)
    }

    fun putBoolean(key: String, value: Boolean, fileName: String? = null) {
        val prefs = getPrefs(fileName)
        val editor = prefs.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * Clears the whole file first, so afterward it holds only the keys in maps.
     */
    fun replaceBooleans(fileName: String, maps: HashMap<String, Boolean>) {
        val prefs = getPrefs(fileName)
        val editor = prefs.edit()
        editor.clear().apply()
        for ((key, value) in maps) {
            editor.putBoolean(key, value).apply()
        }
    }

    fun getAllEntries(fileName: String): HashMap<String, *> {
        val prefs = getPrefs(fileName)
        // Casts the result of getAll to HashMap, giving every key in the file with the type it was
        // stored as.
        return prefs?.all as HashMap<String, *>
    }
}
