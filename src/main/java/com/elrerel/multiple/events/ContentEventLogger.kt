/*
 * Sends SELECT_CONTENT analytics events. Every public log method builds a fresh Bundle with an
 * item name and a content-type string ("click", "shortcut", "install" or "show"), adds the package
 * as item id where one is known, and passes it to a single FirebaseAnalytics instance. Nothing is
 * batched or stored here. The first logging call creates the analytics client from
 * App.getApplication(), so that application must be available by then.
 */
package com.elrerel.multiple.events

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.elrerel.multiple.model.AppItem
import com.elrerel.multiple.model.LocalAppInfo

object ContentEventLogger {
    /**
     * Alias of the object itself, so ContentEventLogger.instance and the bare object name refer to
     * the same thing.
     */
    val instance = this


    /**
     * Created on first access and reused afterward; lazy's default synchronized mode makes
     * concurrent first calls share one instance.
     */
    private val analyticsLazy by lazy { FirebaseAnalytics.getInstance(com.elrerel.multiple.App.getApplication().applicationContext)}

    fun getAnalytics(): FirebaseAnalytics {
        return analyticsLazy
    }

    /**
     * Uses rawName, not title, as the item name for clicks.
     */
    fun logAppClick(appItem: AppItem) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, appItem.packageName)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, appItem.rawName)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "click")
        getAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }
    fun logShortcut(appName: String, packageName: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, packageName)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, appName)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "shortcut")
        getAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }
    /**
     * logInstall and logInstallWithName send the same "install" event and differ only in where
     * ITEM_NAME comes from: appName here, title below.
     */
    fun logInstall(appInfo: LocalAppInfo) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, appInfo.packageName)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, appInfo.appName)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "install")
        getAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    fun logInstallWithName(appItem: AppItem) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, appItem.packageName)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, appItem.title)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "install")
        getAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    /**
     * Show and click-by-name events carry no ITEM_ID, so analytics identifies them only by the
     * event string.
     */
    fun logShow(event: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "show")
        getAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    fun logClickByName(event: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "click")
        getAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

}
