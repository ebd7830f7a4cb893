/*
 * Looks up a package's installed version code and name through the application's PackageManager.
 * It returns -1 or an empty string when the package is not found or the lookup throws.
 */
package com.elrerel.multiple.storage

object PackageVersions {
    val instance = this

    fun getVersionCode(packageName: String): Int {
        return try {
            com.elrerel.multiple.App.getApplication().packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (t: Throwable) {
            t.printStackTrace()
            -1
        }
    }

    fun getVersionName(packageName: String): String {
        return try {
            com.elrerel.multiple.App.getApplication().packageManager.getPackageInfo(packageName, 0).versionName
        } catch (t: Throwable) {
            t.printStackTrace()
            ""
        }
    }
}
