package com.elrerel.multiple.business

import android.view.View
import android.widget.AdapterView
import com.elrerel.multiple.model.AppItem

/**
 * Launcher-wide state: the one LauncherManager, the listeners it calls and the white list of
 * packages the cleaner keeps running.
 */
object AppBusiness {
    /**
     * Reads as a property of AppBusiness, yet always yields the one LauncherManager object.
     */
    val LauncherManager get() = com.elrerel.multiple.business.LauncherManager

    /**
     * Package name to true for each white-listed package; one map for every screen that reads or
     * edits the list.
     */
    val whiteList = HashMap<String, Boolean>()

    /**
     * Only one status listener is held at a time; setting another replaces it.
     */
    interface StatusListener {
        fun onRefresh()

        // refreshAll is true when spacers were also dropped from the end of the list.
        fun onAppRemoved(appItem: AppItem, refreshAll: Boolean)
    }

    interface EventListener {
        fun onAppRename(appItem: AppItem, page: Int)

        fun onShortcut(appItem: AppItem)

        fun onItemLongClick(id: Int, parent: AdapterView<*>, view: View, position: Int)

        fun onItemClick(id: Int, parent: AdapterView<*>, view: View, position: Int)
    }
}
