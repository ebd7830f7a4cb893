package com.elrerel.multiple.activity

import com.elrerel.multiple.business.AppBusiness
import com.torrabex.virtual.client.ipc.VActivityManager

/**
 * The white-listed apps are put on the process whitelist first, so the kill that follows skips them.
 */
internal object ProcessWhitelistKiller : Runnable {
    override fun run() {
        VActivityManager.get().setProcessWhiteList(ArrayList(AppBusiness.LauncherManager.whiteListedApps.keys))
        VActivityManager.get().killAllApps()
    }
}
