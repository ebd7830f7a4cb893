/*
 * Adds home-screen shortcuts that reopen HomeActivity for one AppItem. Both paths attach the same
 * extras: the from_shortcut flag, app id, package, clone count as app_user_id, title and raw name,
 * so HomeActivity can tell which item to open. addShortcut sends the legacy INSTALL_SHORTCUT
 * broadcast and is usually paired with an intent from createAppIntent. requestPinShortcut (API
 * 26+) goes through ShortcutManager and takes its icon from DragManager's cached bitmap, so that
 * bitmap must be set first. Either path can scale the icon to the launcher icon size.
 */
package com.elrerel.multiple.storage

import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.support.annotation.RequiresApi
import com.elrerel.multiple.App
import com.elrerel.multiple.activity.HomeActivity
import com.elrerel.multiple.business.DragManager
import com.elrerel.multiple.model.AppItem

object ShortcutHelper {
    val instance = this


    /**
     * Builds the launch intent to embed in a legacy shortcut. NEW_TASK allows it to be started
     * from a non-activity context.
     */
    fun createAppIntent(appItem: AppItem): Intent{
        val newIntent = Intent(Intent.ACTION_MAIN)
        newIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        newIntent.setClass(App.getApplication().getApplicationContext(), HomeActivity::class.java)

        newIntent.putExtra("from_shortcut", true)
        newIntent.putExtra("app_id",           appItem.indent)
        newIntent.putExtra("app_package_name", appItem.packageName)
        newIntent.putExtra("app_user_id",      appItem.cloneCount)
        newIntent.putExtra("app_name",         appItem.title)
        newIntent.putExtra("app_raw_name",     appItem.rawName)
        newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return newIntent
    }

    /**
     * duplicate is passed as an extra that the launcher may read. needScaler resizes the bitmap
     * with scaleIcon before it is attached.
     */
    fun addShortcut(
        intent: Intent,
        iconText: String,
        bitmap: Bitmap,
        duplicate: Boolean = false,
        needScaler: Boolean = false) {

        val addShortCutIntent = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
        addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, iconText)
        if (needScaler) {
            addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaleIcon(bitmap))
        } else {
            addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap)
        }
        addShortCutIntent.putExtra("duplicate", duplicate)
        addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
        // The broadcast only asks the launcher and returns no result, so the caller cannot tell
        // whether a shortcut appeared.
        App.getApplication().getApplicationContext().sendBroadcast(addShortCutIntent)
    }

    /**
     * The square size is the larger of the launcher's large icon size and the app_icon_size
     * dimension. For example, 192 against 48 gives 192x192. Below Honeycomb, size starts at 0 and
     * so takes the standard size. Non-square input is stretched.
     */
    private fun scaleIcon(icon: Bitmap): Bitmap {
        val mdpiIconSize = ( App.getApplication().getApplicationContext().resources.getDimension(android.R.dimen.app_icon_size)).toInt()
        var size = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) launcherIconSize else 0
        if (size <= mdpiIconSize) size = mdpiIconSize
        return Bitmap.createScaledBitmap(icon, size, size, false)
    }

    /**
     * Reads ActivityManager.launcherLargeIconSize. scaleIcon reads it only on Honeycomb and later.
     */
    @get:TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private val launcherIconSize: Int
        get() {
            val manager = App.getApplication().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            return manager.launcherLargeIconSize
        }
    @RequiresApi(Build.VERSION_CODES.O)
    fun requestPinShortcut(context: Context, appItem: AppItem, scaler: Boolean = false) {
        val shortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
        // When the launcher cannot pin, the call does nothing.
        if (shortcutManager.isRequestPinShortcutSupported) {
            val shortcutIntent = Intent(context, HomeActivity::class.java)
            shortcutIntent.action = Intent.ACTION_MAIN
            shortcutIntent.putExtra("from_shortcut", true)
            shortcutIntent.putExtra("app_id",           appItem.indent)
            shortcutIntent.putExtra("app_package_name", appItem.packageName)
            shortcutIntent.putExtra("app_user_id",      appItem.cloneCount)
            shortcutIntent.putExtra("app_name",         appItem.title)
            shortcutIntent.putExtra("app_raw_name",     appItem.rawName)
            var bitmap :Bitmap?

            if (scaler) {
                // Throws NullPointerException if DragManager has no cached bitmap.
                bitmap = scaleIcon(DragManager.getInstance().cachedBitmap!!)
            } else {
                bitmap = DragManager.getInstance().cachedBitmap!!
            }

            // The id is the package name followed by the clone count, so com.foo with clone 2
            // gives com.foo2. Pinning the same clone again reuses that id.
            val pinShortcutInfo = ShortcutInfo.Builder(context, "${appItem.packageName}${appItem.cloneCount}")
                .setIcon(Icon.createWithBitmap(bitmap))
                .setShortLabel(appItem.title)
                .setIntent(shortcutIntent)
                .build()

            // Passed as the success callback that the system fires once the shortcut is pinned.
            // Its intent carries no action or extras.
            val successCallback = PendingIntent.getBroadcast(context, /* request code */ 0,
                Intent(), /* flags */ PendingIntent.FLAG_UPDATE_CURRENT)

            shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.intentSender)
        }
    }

    /**
     * Asks the launcher to remove a legacy shortcut by name, paired with a MAIN/LAUNCHER intent
     * for HomeActivity.
     */
    fun removeShortcut(iconText: String) {
        val application = App.getApplication().getApplicationContext()
        val removeShortCutIntent = Intent("com.android.launcher.action.UNINSTALL_SHORTCUT")
        val mainCallIntent = Intent(Intent.ACTION_MAIN)
        mainCallIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        mainCallIntent.setClass(application, HomeActivity::class.java)
        removeShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, iconText)
        removeShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainCallIntent)
        application.sendBroadcast(removeShortCutIntent)
    }
}
