package com.elrerel.multiple.business

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import com.elrerel.multiple.App
import com.elrerel.multiple.R
import com.elrerel.multiple.adapter.AppPagerAdapter
import com.elrerel.multiple.database.AppInfoDao
import com.elrerel.multiple.model.AppItem
import com.elrerel.multiple.model.ItemWrapper
import com.elrerel.multiple.model.LocalAppInfo
import com.elrerel.multiple.storage.AppPaths
import com.elrerel.multiple.storage.Md5Hasher
import com.elrerel.multiple.storage.PrefsHelper
import com.elrerel.multiple.view.gridview.GridHelper
import com.elrerel.multiple.view.gridview.Position
import java.io.File
import java.io.FileOutputStream

/**
 * The launcher's one list of items, in grid order with spacers for emptied slots. It is read from
 * the database once, on first use from any thread; every later change runs on the main thread.
 */
object LauncherManager {
    val instance = this

    private const val ICON_SIZE = 96

    /**
     * Ordered by position. A removed app leaves a spacer, so later items keep their page and slot.
     */
    private val items = ArrayList<ItemWrapper>()
    private var loaded = false
    private val mainHandler = Handler(Looper.getMainLooper())
    private var statusListener: AppBusiness.StatusListener? = null
    /**
     * lateinit: rename, createShortcut and getEventListener throw until setEventListener has run.
     */
    private lateinit var eventListener: AppBusiness.EventListener
    private var refreshPending = false

    val whiteListedApps get() = getWhiteList()

    fun initialize() {
        load()
        // Posted, so the listener runs on the main thread even when initialize is called from
        // another thread.
        mainHandler.post { statusListener?.onRefresh() }
    }

    /**
     * Locked, so first calls from two threads read the database once rather than filling items
     * twice.
     */
    @Synchronized
    private fun load() {
        if (!loaded) {
            AppInfoDao.getAppList().mapTo(items) { ItemWrapper(it) }
            for ((packageName, checked) in PrefsHelper.getAllEntries("white_list")) {
                // Every "white_list" entry must be stored as a Boolean; any other type fails this
                // cast.
                AppBusiness.whiteList[packageName] = checked as Boolean
            }
            loaded = true
        }
    }

    /**
     * Returns the list itself, so a caller's edits change the launcher's state directly.
     */
    fun getItems(): MutableList<ItemWrapper> {
        load()
        return items
    }

    fun getWhiteList(): HashMap<String, Boolean> {
        load()
        return AppBusiness.whiteList
    }

    fun setStatusListener(listener: AppBusiness.StatusListener) {
        statusListener = listener
    }

    fun setEventListener(listener: AppBusiness.EventListener) {
        eventListener = listener
    }

    fun getEventListener() = eventListener

    /**
     * A clone brought to the front leaves the launcher; its return asks for a refresh.
     */
    fun setLauncherActive(active: Boolean) = setRefreshPending(active)

    fun setRefreshPending(pending: Boolean) {
        refreshPending = pending
    }

    fun isRefreshPending() = refreshPending

    fun rename(appItem: AppItem, page: Int) = eventListener.onAppRename(appItem, page)

    fun createShortcut(appItem: AppItem) = eventListener.onShortcut(appItem)

    fun renameApp(id: Int, name: String) = AppInfoDao.updateName(id, name)

    /**
     * The phone's launcher apps, this app left out, one entry per package.
     */
    fun getLocalApps(): List<LocalAppInfo> {
        val context = App.instance
        val packageManager = context.packageManager
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // One entry per launcher activity, so a package with two launcher activities appears twice
        // until distinctBy.
        return packageManager.queryIntentActivities(launcherIntent, 0)
                .map { it.activityInfo.applicationInfo }
                .filter { it.packageName != context.packageName }
                .distinctBy { it.packageName }
                .map {
                    val packageInfo = packageManager.getPackageInfo(it.packageName, 0)
                    LocalAppInfo(it.packageName, it.loadIcon(packageManager), it.sourceDir,
                            it.loadLabel(packageManager).toString(), packageInfo.versionCode, packageInfo.versionName)
                }
    }

    /**
     * Each app gets the first free clone index of its package, and with it its virtual user.
     */
    fun addApps(apps: List<LocalAppInfo>) {
        for (app in apps) {
            addItem(app, VirtualAppManager.assignUserId(app.packageName), false)
        }
        statusListener?.onRefresh()
    }

    /**
     * Adds, once, the recommended apps found on the phone and not yet in the launcher, flagged as
     * not installed in the virtual space yet.
     */
    fun addRecommendedApps(): Boolean {
        val recommended = App.instance.resources.getStringArray(R.array.recommended_apps)
        // A package already in the table is skipped, so repeated calls add nothing new.
        val apps = getLocalApps().filter { it.packageName in recommended && AppInfoDao.countByPackage(it.packageName) == 0 }
        for (app in apps) {
            // Clone count 0 and the checked flag mark it as not yet installed in the virtual
            // space.
            addItem(app, 0, true)
        }
        return apps.isNotEmpty()
    }

    private fun addItem(app: LocalAppInfo, cloneCount: Int, checked: Boolean) {
        val appItem = AppItem(app)
        appItem.cloneCount = cloneCount
        appItem.isChecked = checked
        appItem.iconPath = saveIcon(app)
        // Appended after the last slot, spacers included: with 10 slots the new app takes position
        // 10.
        appItem.position = getItems().size
        // The value the insert returns is kept as indent, the key storeOrder later passes to
        // updateOrder.
        appItem.indent = AppInfoDao.insertAppInfo(appItem)
        items.add(ItemWrapper(appItem))
    }

    /**
     * One icon file per package, shared by its clones.
     */
    private fun saveIcon(app: LocalAppInfo): String {
        val drawable = app.drawable
        // A drawable with no intrinsic size reports 0 or less; createBitmap throws on that, so 96
        // px is used.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else ICON_SIZE
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else ICON_SIZE
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        // The name comes from the package only, so each clone of a package overwrites the same
        // file.
        val file = File(AppPaths.saveImageDir, Md5Hasher.md5(app.packageName) + ".png")
        // use closes the stream even if compress throws. PNG is lossless, so the quality of 100 is
        // ignored.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    /**
     * A tapped red-dot app is about to be installed in the virtual space: its flag is cleared.
     */
    fun clearCheckedFlag(appItem: AppItem) {
        appItem.isChecked = false
        AppInfoDao.updateFlag(appItem)
    }

    /**
     * Uninstall from the launcher: the slot becomes a spacer, and spacers at the end of the list
     * are dropped, in which case every page is rebuilt.
     */
    fun removeItem(wrapper: ItemWrapper) {
        val appItem = wrapper.appItem
        // Turned into a spacer first, so the items after it keep their positions.
        wrapper.toSpacer()
        val size = items.size
        // Example: [A, spacer, B] with B removed becomes [A, spacer, spacer], then [A]. The size
        // goes from 3 to 1, so refreshAll is true.
        while (items.isNotEmpty() && items.last().isSpacer) {
            items.removeAt(items.lastIndex)
        }
        statusListener?.onAppRemoved(appItem, items.size != size)
    }

    /**
     * Drop onto an empty slot of the page: the two swap.
     */
    fun moveItem(from: Int, to: Int, pageItems: MutableList<ItemWrapper>, page: Int) {
        GridHelper.swap(pageItems, from, to)
        // Only the slots from the lower to the higher index changed, so only they are stored.
        storeOrder(pageItems, page, Math.min(from, to), Math.max(from, to))
    }

    /**
     * Drop onto a taken slot of the page: the app moves there and the ones between shift by one.
     */
    fun shiftItem(from: Int, to: Int, pageItems: MutableList<ItemWrapper>, page: Int): Position {
        GridHelper.move(pageItems, from, to)
        storeOrder(pageItems, page, Math.min(from, to), Math.max(from, to))
        return Position(from, to)
    }

    private fun storeOrder(pageItems: List<ItemWrapper>, page: Int, first: Int, last: Int) {
        // With N slots per page, index 3 on page 2 is item 2N + 3.
        val offset = page * AppPagerAdapter.PER_PAGE_COUNT
        for (index in first..last) {
            val wrapper = pageItems[index]
            wrapper.position = offset + index
            // The page list must mirror this slice of items, and offset + last must be below
            // items.size, or set throws.
            items[offset + index] = wrapper
            // Spacers have no database row; only apps get their order stored.
            if (wrapper.isAppItem) {
                AppInfoDao.updateOrder(wrapper.indent, offset + index)
            }
        }
    }
}
