/*
 * Supplies the external storage root with a trailing slash. It is computed on first use and
 * cached, and recomputed only while the cache is null or empty.
 */
package com.elrerel.multiple.storage

import android.os.Environment
import android.text.TextUtils

object StorageDirs {
    private val defaultLimit = 10
    private var cachedIndex = -1
    private var cachedExternalDir: String? = null
    val storagePath get() = resolveExternalDir()

    private fun resolveExternalDir(): String {
        if (TextUtils.isEmpty(cachedExternalDir)) {
            cachedExternalDir = Environment.getExternalStorageDirectory().toString() + "/"
        }

        return cachedExternalDir!!
    }
}
