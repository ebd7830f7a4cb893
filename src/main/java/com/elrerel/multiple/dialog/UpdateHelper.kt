/*
 * Decides whether to show an update prompt from the remote config's latest version code and force
 * flag, and limits the prompt to once a day through a stored timestamp.
 */
package com.elrerel.multiple.dialog

import com.elrerel.multiple.App
import com.elrerel.multiple.storage.PackageVersions
import com.elrerel.multiple.storage.PrefsHelper
import com.torrabex.config.ConfigManager
import java.util.concurrent.TimeUnit

object UpdateHelper {
    val instance = this


    fun isVersionOutdated(): Boolean {
        val currentCode = PackageVersions.getVersionCode(App.instance.packageName)
        return currentCode < ConfigManager.latestVersionCode()
    }

    fun isForceUpdate(): Boolean {
        return ConfigManager.isForceUpdate()
    }

    /**
     * True when more than a day has passed since markUpdateShown; with no stored time, the default
     * of 0 makes it true.
     */
    fun isUpdateDue(): Boolean {
        val lastShow = PrefsHelper.getLong("LAST_UPDATE_SHOW_TIME", 0L)
        return System.currentTimeMillis() - lastShow > TimeUnit.DAYS.toMillis(1)
    }

    fun markUpdateShown() {
        PrefsHelper.putLong("LAST_UPDATE_SHOW_TIME", System.currentTimeMillis())
    }
}
