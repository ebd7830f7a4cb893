/*
 * Builds the app's working directory paths. saveImage, backup and logs sit under a "launcher"
 * folder on the external storage root from StorageDirs, while tmp sits under the internal data
 * directory. The init block creates all five directories the first time any member of the object
 * is used, before any path is returned.
 */
package com.elrerel.multiple.storage

import android.content.Context
import android.text.TextUtils
import java.io.File

object AppPaths {
    private var folderName = "launcher"

    init {
        FileHelper.ensureDir(baseDir)
        FileHelper.ensureDir(backupDir)
        FileHelper.ensureDir(tmpDir)
        FileHelper.ensureDir(saveImageDir)
        FileHelper.ensureDir(logsDir)
    }
    /**
     * Returns an empty string when the context is null.
     */
    fun packageNameOf(context: Context?) = context?.packageName ?: ""
    /**
     * These getters recompute on every read, so they follow the current StorageDirs.storagePath.
     */
    val saveImageDir get() = StorageDirs.storagePath+ folderName +"/saveImage/"
    val baseDir get() = StorageDirs.storagePath+ folderName +"/"
    val backupDir get() = StorageDirs.storagePath+ folderName +"/backup/"
    val logsDir get() = StorageDirs.storagePath+ folderName +"/logs/"
    val dataDir: String
        get() {
            // Uses the parent of filesDir, the app's data root, when it exists and is writable.
            // Otherwise it falls back to /data/data/<package>/. Both forms end in a slash, so
            // folderName can be appended directly.
            val context = com.elrerel.multiple.App.getApplication()?.applicationContext
            if (context != null && context.filesDir != null && context.filesDir.isDirectory) {
                val parent = context.filesDir.parent
                if (!TextUtils.isEmpty(parent)) {
                    val dir = File(parent)
                    if (dir.isDirectory && dir.canWrite()) {
                        return dir.absolutePath + "/"
                    }
                }
            }
            return "/data/data/" + packageNameOf(com.elrerel.multiple.App.getApplication()?.getApplicationContext()) + "/"
        }
    val tmpDir get() = dataDir+ folderName +"/tmp/"
}
