/*
 * Creates the folder and any missing parents; false when nothing new was made.
 */
package com.elrerel.multiple.storage

import java.io.File

object FileHelper {
    fun ensureDir(path: String) = File(path).mkdirs()
}
