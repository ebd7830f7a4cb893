/*
 * Runs the home screen of a launcher for cloned apps. It shows a paged grid of app items with a
 * page indicator, a drawer menu, an add button that installs chosen apps into a virtual space, and
 * banner and interstitial ads. onCreate wires the views in a fixed order, and pagerAdapter must
 * exist before setupViewPager and refreshRecommendations use it. Listeners registered on
 * AppBusiness.LauncherManager and DragManager call back into this activity to refresh pages,
 * rename items, pin shortcuts, and install or launch apps. Slow work such as installing,
 * uninstalling and creating shortcuts goes through TaskRunner and returns to the UI thread with
 * runOnUiThread. Both grid clicks and shortcut intents open apps by starting LaunchActivity with
 * package_name, user_id and app_name extras.
 */
package com.elrerel.multiple.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.crashlytics.android.Crashlytics
import com.facebook.ads.InterstitialAd as FacebookInterstitialAd
import com.google.android.gms.ads.InterstitialAd
import com.elrerel.multiple.R
import com.elrerel.multiple.adapter.AppPagerAdapter
import com.elrerel.multiple.adapter.HomeHolder
import com.elrerel.multiple.adapter.GridPageAdapter
import com.elrerel.multiple.business.AppBusiness
import com.elrerel.multiple.business.DragManager
import com.elrerel.multiple.business.VirtualAppManager
import com.elrerel.multiple.guide.UserGuideActivity
import com.elrerel.multiple.model.AppItem
import com.elrerel.multiple.model.LocalAppInfo
import com.elrerel.multiple.dialog.AddAppDialog
import com.elrerel.multiple.dialog.GradeDialog
import com.elrerel.multiple.dialog.GradePrompter
import com.elrerel.multiple.dialog.GuidePopup
import com.elrerel.multiple.dialog.PromptDialog
import com.elrerel.multiple.dialog.RenameDialog
import com.elrerel.multiple.dialog.UpdateHelper
import com.elrerel.multiple.callback.Callback
import com.elrerel.multiple.events.ContentEventLogger
import com.elrerel.multiple.database.AppInfoDao
import com.elrerel.multiple.market.MarketLauncher
import com.elrerel.multiple.storage.Throttle
import com.elrerel.multiple.view.gridview.DragGridView
import com.elrerel.multiple.view.indicator.IndicatorType
import com.elrerel.multiple.view.pager.CardPageTransformer
import com.elrerel.multiple.storage.DisplayUtils
import com.elrerel.multiple.storage.EmulatorDetector
import com.elrerel.multiple.storage.ItemResolver
import com.elrerel.multiple.storage.PrefsHelper
import com.elrerel.multiple.storage.ShareHelper
import com.elrerel.multiple.storage.ShortcutHelper
import com.elrerel.multiple.storage.TaskRunner
import com.elrerel.multiple.storage.WindowHelper
import com.elrerel.multiple.toast.showToast
import com.torrabex.ads.AdsListener
import com.torrabex.ads.AdsManager
import com.torrabex.config.ConfigManager
import kotlinx.android.synthetic.main.activity_main.*
import java.util.ArrayList

class HomeActivity : AppCompatActivity() {

    /**
     * Set by showActionGuide and cleared by the popup's dismissal callback or by onBackPressed;
     * while it is non-null and showing, back presses go to the guide first.
     */
    var actionGuide: GuidePopup? = null
    /**
     * Used for the delayed posts: the banner attach after 300 ms and the action guide after 500
     * ms.
     */
    val handler = Handler()
    /**
     * Assigned in onCreate only after the emulator check, so on the emulator path it stays
     * unassigned and must not be read.
     */
    private lateinit var pagerAdapter: AppPagerAdapter
    /**
     * Holds the most recently created add dialog; each tap on the add button replaces it.
     */
    var appListDialog: AddAppDialog? = null

    /**
     * Built on first access, so menu_praise or maybeShowGradeDialog creates it only when it is
     * first needed.
     */
    val gradeDialog by lazy {
        GradeDialog(this)
    }

    /**
     * Built once on first use: the positive button opens the market, and the negative button only
     * dismisses. showUpdateDialog may hide the negative button.
     */
    val updateDialog by lazy {
        PromptDialog(this).apply {
            setTitle(getString(R.string.update_title))
            setMessage(getString(R.string.update_message))
            setPositiveListener(View.OnClickListener { MarketLauncher.launch(this@HomeActivity) })
            setNegativeListener(View.OnClickListener { dismiss() })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returns before setContentView, so no synthetic view is touched on an emulator;
        // dismissing the dialog finishes the activity.
        if (EmulatorDetector.isEmulator) {
            showNotSupportedDialog()
            return
        }

        setContentView(R.layout.activity_main)
        // Handled right after the layout is set. finish() inside the handler does not stop this
        // method, so the rest of the setup still runs for a shortcut launch.
        handleShortcutIntent(intent)

        slider_bar.setOnClickListener {
            drawerLayout.openDrawer(Gravity.START)
        }

        adjustIndicatorLayout()
        setupWindow()
        setupItemEvents()
        setupAppChangeListener()
        // The status listener registered just above reads pagerAdapter only when LauncherManager
        // fires it, so creating the adapter here is in time.
        pagerAdapter = AppPagerAdapter()
        setupViewPager()
        setupAddButton()
        btn_clear.setOnClickListener {
            ContentEventLogger.instance.logClickByName("show_shortcut")
            val intent = Intent(this@HomeActivity, AccelerateActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.clear_translucent_enter, 0)
        }
        btn_share.setOnClickListener {
            shareApp()
        }
        // Needs pagerAdapter, which is why it comes after the adapter is created.
        refreshRecommendations()
        setupScrollLayout()
        setupMenu()
        // Config is loaded before the banner and interstitial requests that follow.
        ConfigManager.load()
        loadBannerAd()
        showInterstitialAd()
    }

    private fun setupAddButton() {
        // The whole click body runs inside Throttle.instance.runThrottled.
        btn_add.setOnClickListener {
            Throttle.instance.runThrottled {
                ContentEventLogger.instance.logClickByName("show_shortcut")
                val dialog = AddAppDialog(this)
                appListDialog = dialog
                dialog.setSelectListener(object : AddAppDialog.SelectListener {
                    // Selected apps are installed one by one off the UI thread, and only those
                    // that succeed or are already installed are handed to LauncherManager.
                    // Example: for A, B and C, if A returns null, B succeeds, and C fails but
                    // isInstalled reports true, then addApps receives [B, C].
                    override fun onSelected(models: List<LocalAppInfo>) {
                        dialog.setWaiting(true)
                        val installed = ArrayList<LocalAppInfo>()
                        TaskRunner.instance.executeBlock {
                            for (model in models) {
                                val result = VirtualAppManager.instance.installApk(model.apkPath)
                                if (result == null) {
                                    Crashlytics.log(Log.INFO, "cpx", "${model.packageName} install result is null")
                                } else {
                                    // `or` on Booleans evaluates both sides, so isInstalled is
                                    // queried even when the install succeeded.
                                    if (result.isSuccess or VirtualAppManager.instance.isInstalled(model.packageName)) {
                                        ContentEventLogger.instance.logInstall(model)
                                        installed.add(model)
                                    }
                                    Crashlytics.log(Log.INFO, "cpx", "${model.packageName} install result ${result.isSuccess}")
                                }
                            }
                            // addApps runs even if the activity was destroyed meanwhile; only the
                            // dismiss is guarded by isDestroyed.
                            runOnUiThread {
                                dialog.setWaiting(false)
                                AppBusiness.LauncherManager.addApps(installed)
                                if (!isDestroyed) {
                                    dialog.dismiss()
                                }
                            }
                        }
                    }
                })
                dialog.show()
            }
        }
    }

    private fun setupViewPager() {
        // The indicator mirrors every scroll callback of the pager and is then bound to the same
        // pager.
        viewpager.setPageTransformer(false, CardPageTransformer())
        viewpager.adapter = pagerAdapter
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
            }
        })
        indicator.setAnimate(true)
                .setIndicatorType(IndicatorType::class.java)
                .setViewPager(viewpager)
    }

    private fun setupAppChangeListener() {
        AppBusiness.LauncherManager.setStatusListener(object : AppBusiness.StatusListener {
            // A full refresh rebuilds the pages and the indicator dots together, so the page count
            // and the dot count stay in step.
            override fun onRefresh() {
                pagerAdapter.notifyDataSetChanged()
                indicator.notifyDataChanged()
            }

            override fun onAppRemoved(appItem: AppItem, refreshAll: Boolean) {
                // Removal work runs in the background. The shortcut is removed first, and then, if
                // more than one database row shares the package (for example two clones, count 2),
                // only that clone's user is uninstalled with cloneCount; with count 1 the whole
                // package is uninstalled. The row is deleted last.
                TaskRunner.instance.executeInBackground(true, Runnable {
                    ShortcutHelper.instance.removeShortcut(appItem.name!!)
                    if (AppInfoDao.instance.countByPackage(appItem.packageName) > 1) {
                        VirtualAppManager.instance.uninstallForUser(appItem.packageName, appItem.cloneCount)
                    } else {
                        VirtualAppManager.instance.uninstall(appItem.packageName)
                    }
                    AppInfoDao.instance.deleteById(appItem.indent)
                })
                // The UI refresh does not wait for the background removal. With refreshAll false,
                // only the grid of the current page is refreshed, found through the view tagged
                // with the current page index.
                if (refreshAll) {
                    pagerAdapter.notifyDataSetChanged()
                    indicator.notifyDataChanged()
                } else {
                    val view = viewpager.findViewWithTag<View>(viewpager.currentItem)
                    ((view as DragGridView).adapter as GridPageAdapter).notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * One-shot: the flag is written before adding, so recommended apps are inserted at most once
     * for the life of the prefs, even when addRecommendedApps returns false.
     */
    fun refreshRecommendations() {
        if (!PrefsHelper.instance.getBoolean("insert_recommend", false)) {
            PrefsHelper.instance.putBoolean("insert_recommend", true)
            if (AppBusiness.LauncherManager.addRecommendedApps()) {
                pagerAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun setupItemEvents() {
        // DragManager receives the pager and the action views so it can handle dragging and show
        // its actions over them.
        DragManager.getInstance().bindViews(viewpager, ll_action_view, slider_bar, btn_share)
        AppBusiness.LauncherManager.setEventListener(object : AppBusiness.EventListener {
            override fun onAppRename(appItem: AppItem, page: Int) {
                val dialog = RenameDialog(this@HomeActivity)
                dialog.setPositiveListener(View.OnClickListener {
                    val name = dialog.getEditText().text.toString()
                    // An empty name shows a toast and leaves the dialog open. A name made only of
                    // spaces is not empty and is accepted.
                    if (name.isEmpty()) {
                        this@HomeActivity.showToast(getString(R.string.name_is_null))
                    } else {
                        appItem.name = name
                        // The item is renamed in memory and through LauncherManager by its indent,
                        // and then only the grid of the given page is redrawn.
                        AppBusiness.LauncherManager.renameApp(appItem.indent, appItem.name!!)
                        (viewpager.findViewWithTag<DragGridView>(page).adapter as GridPageAdapter).notifyDataSetChanged()
                        dialog.dismiss()
                    }
                })
                dialog.setTitle(getString(R.string.rename_title))
                dialog.setAppIcon(appItem)
                dialog.setNegativeListener(View.OnClickListener { dialog.dismiss() })
                dialog.show()
            }

            override fun onShortcut(appItem: AppItem) {
                val dialog = PromptDialog(this@HomeActivity)
                dialog.setTitle(getString(R.string.shortcut_title))
                dialog.setMessage(getString(R.string.shortcut_message, appItem.name))
                dialog.setAppIcon(appItem)
                dialog.setPositiveListener(View.OnClickListener {
                    // The dialog closes and the pager position is restored before the shortcut is
                    // built in the background.
                    dialog.dismiss()
                    DragManager.getInstance().restorePagerPosition()
                    TaskRunner.instance.executeBlock {
                        // Items without an icon path get no shortcut. On API 26 and above a pin
                        // request is made; on older versions the bitmap cached at long-click is
                        // used, so a long-click must come before this path.
                        if (!TextUtils.isEmpty(appItem.iconPath)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ShortcutHelper.instance.requestPinShortcut(this@HomeActivity, appItem)
                            } else {
                                val intent = ShortcutHelper.instance.createAppIntent(appItem)
                                ShortcutHelper.instance.addShortcut(intent, appItem.name!!, DragManager.getInstance().cachedBitmap!!)
                            }
                        }
                    }
                })
                dialog.setNegativeListener(View.OnClickListener { dialog.dismiss() })
                dialog.show()
            }

            override fun onItemLongClick(id: Int, parent: AdapterView<*>, view: View, position: Int) {
                // Ignored while a drag is in progress. Otherwise the action bar expands, the drag
                // starts, and the item's icon is cached as a bitmap for a later shortcut.
                if (!DragManager.getInstance().isDragging) {
                    DragManager.getInstance().expandActions(parent as DragGridView)
                    parent.startDrag(position, view)
                    DragManager.getInstance().cachedBitmap = ItemResolver.instance.resolve((view.tag as HomeHolder).iconView)
                }
            }

            override fun onItemClick(id: Int, parent: AdapterView<*>, view: View, position: Int) {
                // Only holders whose appInfo is an app item react to a click; any other cell does
                // nothing.
                val holder = view.tag as HomeHolder
                val appInfo = holder.appInfo
                if (appInfo.isAppItem) {
                    val appItem = appInfo.appItem
                    // A checked item first has its flag cleared and is then installed through
                    // installApp; an unchecked item is launched straight away.
                    if (appItem.isChecked) {
                        AppBusiness.LauncherManager.clearCheckedFlag(appItem)
                        installApp(holder)
                    } else {
                        launchApp(appItem)
                    }
                }
            }
        })
    }

    private fun setupWindow() {
        // DragManager reports through this callback to switch between stable fullscreen on success
        // and plain fullscreen on failure.
        DragManager.getInstance().setStatusListener(object : Callback {
            override fun onSuccess() {
                WindowHelper.instance.setStableFullscreen(window)
            }

            override fun onFailure() {
                WindowHelper.instance.setFullscreen(window)
            }
        })
        // Initial window state: translucent status bar plus stable fullscreen.
        WindowHelper.instance.setTranslucentStatus(true, window)
        WindowHelper.instance.setStableFullscreen(window)
    }

    /**
     * Shows a blocking progress dialog and installs the item's apk off the UI thread. The app is
     * launched if the install succeeded or the package is already installed; otherwise a failure
     * toast names the app. If the activity is destroyed first, none of these UI steps run. The red
     * dot is hidden whatever the result.
     */
    fun installApp(holder: HomeHolder) {
        val dialog = ProgressDialog.show(this@HomeActivity, null, getString(R.string.install_waiting_tips), true)
        dialog.show()
        TaskRunner.instance.executeBlock {
            val appItem = holder.appInfo.appItem
            var launchApp = false
            val result = VirtualAppManager.instance.installApk(appItem.apkPath)
            if (result == null) {
                Crashlytics.log(Log.INFO, "cpx", "${appItem.packageName} install result is null")
            } else {
                // `or` evaluates both sides, so isInstalled runs even after a successful install.
                if (result.isSuccess or VirtualAppManager.instance.isInstalled(appItem.packageName)) {
                    launchApp = true
                    ContentEventLogger.instance.logInstallWithName(appItem)
                }
                Crashlytics.log(Log.INFO, "cpx", "${appItem.packageName} install result ${result.isSuccess}")
            }
            runOnUiThread {
                if (!isDestroyed) {
                    holder.redDot.visibility = View.GONE
                    dialog.dismiss()
                    if (launchApp) {
                        launchApp(appItem)
                    } else {
                        this@HomeActivity.showToast(getString(R.string.app_install_failed, appItem.name))
                    }
                }
            }
        }
    }

    fun launchApp(data: AppItem) {
        // Every launch counts toward GradePrompter's click count, which shouldShowGrade may use
        // later.
        GradePrompter.incrementClickCount()
        ContentEventLogger.instance.logAppClick(data)
        val intent = Intent(this@HomeActivity, LaunchActivity::class.java)
        intent.putExtra("package_name", data.packageName)
        // The item's cloneCount is passed as the user id, which tells LaunchActivity which clone
        // to open.
        intent.putExtra("user_id", data.cloneCount)
        intent.putExtra("app_name", data.name)
        startActivity(intent)
    }

    private fun showInterstitialAd() {
        AdsManager.loadInterstitial(this@HomeActivity, object : AdsListener {
            // Shows the ad if it is either a Google or a Facebook interstitial.
            // markInterstitialShown is still called if neither type matches, and any exception is
            // only logged.
            override fun onLoaded(ads: Any) {
                try {
                    if (ads is InterstitialAd) {
                        ads.show()
                    }
                    if (ads is FacebookInterstitialAd) {
                        ads.show()
                    }
                    AdsManager.markInterstitialShown()
                } catch (exception: Exception) {
                    Crashlytics.logException(exception)
                }
            }

            // A failed interstitial load is ignored.
            override fun onFailed(errCode: Int, errMsg: String) {}
        })
    }

    private fun loadBannerAd() {
        AdsManager.loadBanner(this@HomeActivity, object : AdsListener {
            override fun onLoaded(bannerView: Any) {
                // The banner is attached 300 ms after loading. It is first detached from any
                // previous parent, because a view with a parent cannot be added to another group.
                // The guide area around it is then made visible.
                handler.postDelayed({
                    val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.gravity = Gravity.CENTER
                    val view = bannerView as View
                    if (view.parent != null) {
                        (view.parent as ViewGroup).removeView(view)
                    }
                    ads_banner.addView(view, layoutParams)
                    ff_ads_guide.visibility = View.VISIBLE
                }, 300)
            }

            // A failed banner load leaves the banner container empty and the guide area hidden.
            override fun onFailed(errCode: Int, errMsg: String) {}
        })
    }

    private fun adjustIndicatorLayout() {
        val params = indicator.layoutParams as RelativeLayout.LayoutParams
        val margin = DisplayUtils.dpToPx(this, 96f)
        // The top margin is 90 dp plus three 96 dp steps: 90 + 288 = 378 dp, converted to pixels
        // by DisplayUtils.
        params.topMargin = DisplayUtils.dpToPx(this, 90f) + margin * 3
        indicator.layoutParams = params
    }

    private fun setupScrollLayout() {
        // The scroll layout cannot be collapsed below 80 dp.
        scrollLayout.setMinOffset(DisplayUtils.dpToPx(this, 80f))
    }

    /**
     * An instance that is already running may receive a shortcut intent here instead of through
     * onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleShortcutIntent(intent)
    }

    fun handleShortcutIntent(intent: Intent?) {
        // Acts only when from_shortcut is true. It logs the shortcut, forwards the extras to
        // LaunchActivity, and finishes this screen. A missing app_user_id becomes user 0.
        if (intent != null) {
            if (intent.getBooleanExtra("from_shortcut", false)) {
                val userId = intent.getIntExtra("app_user_id", 0)
                val appName = intent.getStringExtra("app_name")
                val appRawName = intent.getStringExtra("app_raw_name")
                val packageName = intent.getStringExtra("app_package_name")
                intent.getIntExtra("app_id", 0)
                ContentEventLogger.instance.logShortcut(appRawName, packageName)
                val myIntent = Intent(this@HomeActivity, LaunchActivity::class.java)
                myIntent.putExtra("package_name", packageName)
                myIntent.putExtra("user_id", userId)
                myIntent.putExtra("app_name", appName)
                startActivity(myIntent)
                finish()
            }
        }
    }

    fun setupMenu() {
        // Restores the switch state, which defaults to on. INVISIBLE keeps btn_clear's space in
        // the layout, so nothing shifts when it is hidden.
        switch_clear.isChecked = PrefsHelper.instance.getBoolean("switch_clear", true);
        if (switch_clear.isChecked) {
            btn_clear.visibility = View.VISIBLE
        } else {
            btn_clear.visibility = View.INVISIBLE
        }
        menu_clear_white_list.setOnClickListener {
            val intent = Intent(this@HomeActivity, WhiteListActivity::class.java)
            startActivity(intent)
        }
        menu_feedback.setOnClickListener {
            val intent = Intent(this@HomeActivity, FeedbackActivity::class.java)
            startActivity(intent)
        }
        // Tapping the menu row toggles the switch, which fires the checked-change listener below.
        menu_clear_switch.setOnClickListener {
            switch_clear.toggle()
        }
        menu_praise.setOnClickListener {
            // force=true shows the grade dialog regardless of shouldShowGrade.
            maybeShowGradeDialog(true)
        }
        menu_about.setOnClickListener {
            val intent = Intent(this@HomeActivity, AboutUsActivity::class.java)
            startActivity(intent)
        }
        // Attached only after the initial isChecked assignment, so restoring the state does not
        // write it back to prefs.
        switch_clear.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                btn_clear.visibility = View.VISIBLE
            } else {
                btn_clear.visibility = View.INVISIBLE
            }
            PrefsHelper.instance.putBoolean("switch_clear", isChecked);
        }
    }

    private fun showUpdateDialog() {
        if (UpdateHelper.isForceUpdate()) {
            // When UpdateHelper.isForceUpdate() is true, the update prompt has no negative
            // button and cannot be cancelled, so the user can only go to the market.
            updateDialog.hideNegative()
        }
        // A force update also makes the dialog non-cancelable, so back and outside touches do not
        // close it.
        updateDialog.setCancelable(!UpdateHelper.isForceUpdate())
        updateDialog.show()
    }

    private fun maybeShowGradeDialog(force: Boolean = false) {
        // `or` evaluates both sides, so shouldShowGrade is called even when force is true.
        if (GradePrompter.shouldShowGrade() or force) {
            gradeDialog.show()
        }
    }

    /**
     * New users get their first-open time recorded and the guide activity started; everyone else
     * gets the action guide. is_new_user is not cleared here, so this check runs on every resume
     * until something else writes the flag.
     */
    fun checkUserGuide() {
        if (PrefsHelper.instance.getBoolean("is_new_user", true)) {
            GradePrompter.recordFirstOpenTime()
            startActivity(Intent(this, UserGuideActivity::class.java))
        } else {
            showActionGuide()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // The flag is cleared before the interstitial is requested, so each pending refresh gives
        // one interstitial on restart.
        if (AppBusiness.LauncherManager.isRefreshPending()) {
            AppBusiness.LauncherManager.setRefreshPending(false)
            showInterstitialAd()
        }
    }

    override fun onResume() {
        super.onResume()
        AdsManager.onResume(this);
        // On an emulator onCreate stopped at the not-supported dialog, so no prompt or guide is
        // shown over it.
        if (EmulatorDetector.isEmulator) return
        // When both checks pass, the update prompt is shown instead of the user guide and the
        // grade prompt for this resume. `and` evaluates both checks every time.
        if (UpdateHelper.isVersionOutdated() and UpdateHelper.isUpdateDue()) {
            showUpdateDialog()
            UpdateHelper.markUpdateShown()
        } else {
            checkUserGuide()
            maybeShowGradeDialog()
        }
    }

    fun showActionGuide() {
        // One-shot: the flag is written only after the popup is shown. If creating or showing it
        // throws, the flag stays false and the guide is tried again on a later resume.
        if (!PrefsHelper.instance.getBoolean("show_action_guide", false)) {
            handler.postDelayed({
                try {
                    actionGuide = GuidePopup(this@HomeActivity)
                    // The popup's dismissal callback clears actionGuide, so onBackPressed stops
                    // routing to it.
                    actionGuide!!.showAt(viewpager, ll_action_view, btn_clear) { actionGuide = null }
                    PrefsHelper.instance.putBoolean("show_action_guide", true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Crashlytics.logException(e)
                }
            }, 500)
        }
    }

    override fun onBackPressed() {
        // While the guide is showing, a true result from advance() consumes the back press. A
        // false result drops the reference and lets the normal back handling run.
        if (actionGuide != null && actionGuide!!.isShowing) {
            if (actionGuide!!.advance()) return
            else actionGuide = null
        }
        super.onBackPressed()
    }

    fun shareApp() {
        // The share text embeds this app's Play Store URL, built from its own package name.
        val shareUrl = "https://play.google.com/store/apps/details?id=$packageName"
        val message = getString(R.string.share_text, shareUrl)
        ShareHelper.instance.share(this, "share", message)
    }

    fun showNotSupportedDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.no_support_title))
            .setMessage(getString(R.string.not_support_message))
            .setPositiveButton(getString(R.string.not_support_confirm), DismissClickListener.instance)
            .show().let {
                // Any dismissal, whether by the button or by back, finishes the activity, since
                // the app cannot run on an emulator.
                it.setOnDismissListener { finish() }
                it.show()
            }
    }


    /**
     * A single stateless listener that only dismisses the dialog; the private constructor keeps
     * the companion instance as the only one.
     */
    private class DismissClickListener private constructor() : DialogInterface.OnClickListener {

        companion object {
            val instance = DismissClickListener()
        }

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

}
