/*
 * Holds an installed app's package, icon, APK path, label and version, which AppItem's secondary
 * constructor copies.
 */
package com.elrerel.multiple.model

import android.graphics.drawable.Drawable

data class LocalAppInfo(
    var packageName: String,
    var drawable: Drawable,
    var apkPath: String,
    var appName: String,
    val versionCode: Int = 0,
    val versionName: String?,
    var checked: Boolean = false
)
