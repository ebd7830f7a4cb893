/*
 * Wraps the VirtualCore, VActivityManager and VUserManager singletons to install, uninstall,
 * launch and prepare packages per virtual user, with AppInfoDao picking or confirming user ids.
 * assignUserId and ensureInstalledForUser both create a missing user before installing the package
 * for it.
 */
package com.elrerel.multiple.business

import android.content.pm.PackageManager
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.elrerel.multiple.App
import com.elrerel.multiple.database.AppInfoDao
import com.torrabex.virtual.client.core.VirtualCore
import com.torrabex.virtual.client.ipc.VActivityManager
import com.torrabex.virtual.os.VUserManager
import com.torrabex.virtual.remote.InstallResult

object VirtualAppManager {
    val instance = this


    fun installApk(apkPath: String): InstallResult {
        return VirtualCore.get().installPackage(apkPath, 36)
    }

    /**
     * 判断包名所对应的APP是否已经安装了
     */
    fun isInstalled(packageName: String): Boolean {
        return VirtualCore.get().isAppInstalled(packageName)
    }

    fun installForUser(userId: Int, packageName: String): Boolean {
        return VirtualCore.get().installPackageAsUser(userId, packageName)
    }

    fun uninstallForUser(packageName: String, userId: Int): Boolean {
        return VirtualCore.get().uninstallPackageAsUser(packageName, userId)
    }

    fun uninstall(packageName: String): Boolean {
        return VirtualCore.get().uninstallPackage(packageName)
    }


    /**
     * The UI callback is tied to the launch intent before the activity starts, and true only means
     * startActivity was called; without a launch intent the case is logged and false returned.
     */
    fun launchApp(packageName: String, userId: Int, callback: VirtualCore.UiCallback?): Boolean {
        val launchIntent = VirtualCore.get().getLaunchIntent(packageName, userId)

        if (launchIntent != null) {
            VirtualCore.get().setUiCallback(launchIntent, callback)

            VActivityManager.get().startActivity(launchIntent, userId)
            return true
        } else {
            Crashlytics.log(Log.INFO, "cpx", packageName + " has't preloadApplication intent.")
            return false
        }
    }

    /**
     * A gap index of 0 returns 0 with no user created and nothing installed. Otherwise, with index
     * 2, user2 is created if absent, the package is installed for it, and 2 is returned whatever
     * installForUser reports.
     */
    fun assignUserId(packageName: String): Int {
        val firstGapIndex = AppInfoDao.findFirstGapIndex(packageName)

        if (firstGapIndex != 0) {
            //如果创建了App分身用户，就安装应用进入
            if (VUserManager.get().getUserInfo(firstGapIndex) == null) {
                VUserManager.get().createUserByUserId("user$firstGapIndex", firstGapIndex, 19)
            }
            installForUser(firstGapIndex, packageName)
        }
        return firstGapIndex
    }

    fun initProcess(packageName: String, userId: Int) {
        val launchProcessName = VirtualCore.get().getLaunchProcessName(packageName, userId)

        VActivityManager.get().initProcess(packageName, launchProcessName, userId)
    }

    /**
     * @param packageName 包名
     * @param userId app分身Id
     * @return true 表示自己主动安装的（有装和没有的） ，false表示没安装
     */
    fun ensureInstalledForUser(packageName: String, userId: Int): Boolean {
        // The package must exist in the host's own package manager first; if it does not, the
        // exception is logged and false returned.
        val packageManager = App.instance.packageManager
        try {
            packageManager.getPackageInfo(packageName, 0)
        } catch (exception: PackageManager.NameNotFoundException) {
            Crashlytics.logException(exception)
            return false
        }
        val rowId = AppInfoDao.findRowId(packageName, userId)
        // A row id of -1 from AppInfoDao ends the call with false before any user is created or
        // install attempted.
        if (rowId == -1) {
            return false
        }
        if (VUserManager.get().getUserInfo(userId) == null) {
            val flags = 19
            VUserManager.get().createUserByUserId("user$userId", userId, flags)
        }
        // The package is installed for this user, which also holds when it already was.
        return installForUser(userId, packageName)
    }
}
