/*
 * Shows a splash screen with an optional ad while a cloned app's process is started in the virtual
 * environment, then launches that app. onCreate reads the package, user and name from the intent
 * and registers a receiver for the virtual app's broadcasts. On a background task it then confirms
 * the package is installed for that user before loading the ad and starting the process.
 * checkAndLaunch launches only when two flags hold: launchAllowed, set by the ad timeout, the skip
 * button or the countdown end, and appStarted, set by the create broadcast or a running check. The
 * screen finishes when the launched app reports its activity resumed.
 */
package com.elrerel.multiple.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.elrerel.multiple.R
import com.elrerel.multiple.business.AppBusiness
import com.elrerel.multiple.business.VirtualAppManager
import com.elrerel.multiple.storage.TaskRunner
import com.elrerel.multiple.toast.showToast
import com.torrabex.ads.AdsListener
import com.torrabex.ads.AdsManager
import com.torrabex.virtual.client.ipc.VActivityManager
import kotlinx.android.synthetic.main.activity_launch.*

class LaunchActivity : AppCompatActivity() {
    companion object {
        /**
         * Broadcast actions this screen listens for; each carries a package_name extra that is
         * matched against launchPackageName.
         */
        val activityResumeAction = "activity.resume"
        val applicationCreateAction = "application.create"
        val applicationCreateErrorAction = "application.create.error"
    }

    lateinit var launchPackageName: String
    lateinit var appName: String
    private var userId: Int = 0
    // These flags are read and written both on the UI thread and in checkAndLaunch's background
    // tasks.
    var launchAllowed = false
    var appStarted = false
    var adsLoaded = false
    var timeoutReached = false
    // Set only once an ad is shown; cancelled on skip and in onDestroy.
    private var skipTimer: CountDownTimer? = null

    private val componentReceiver = ComponentReceiver()
    private val mainHandler = Handler()
    // launches the app directly when the ads did not load in time
    private val adsTimeoutRunnable = Runnable {
        timeoutReached = true
        // If the ad loaded first, the countdown path owns the launch and this runnable only logs.
        if (!adsLoaded) {
            launchAllowed = true
            if (!isDestroyed) {
                Log.d("ctr", "AdsActivity Runnable ads load timeout ,to launch directly")
                checkAndLaunch(launchPackageName, userId, appName)
            }
        } else {
            Log.d("ctr", "AdsActivity Runnable ads load is not timeout")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)

        startLoadingAnimation()

        // getStringExtra yields null when the extra is missing, and assigning null to these
        // non-null properties throws, so callers must pass package_name and app_name.
        launchPackageName = intent.getStringExtra("package_name")
        userId = intent.getIntExtra("user_id", 0)
        appName = intent.getStringExtra("app_name")
        tv_open.text = getString(R.string.app_start, appName)

        // Registered before the process is started, so a create broadcast sent by the new process
        // cannot arrive before the receiver exists.
        registerActionReceiver()

        TaskRunner.instance.executeInBackground(true, Runnable {
            // A false result closes the screen with a toast instead of loading ads or starting
            // anything.
            if (VirtualAppManager.instance.ensureInstalledForUser(launchPackageName, userId)) {
                runOnUiThread {
                    // loadAds runs first, so the 3 s timeout starts counting as the process start
                    // begins.
                    loadAds()
                    startAppProcess(launchPackageName, userId, appName)
                }
            } else {
                runOnUiThread {
                    showToast(this, "application had been uninstalled in Multi Space or in System")
                    finish()
                }
            }
        })
    }

    fun loadAds() {
        Log.d("ctr", "AdsActivity showAds")
        mainHandler.postDelayed(adsTimeoutRunnable, 3000L)

        AdsManager.instance.loadAds(this, object : AdsListener {
            override fun onLoaded(ads: Any) {
                Log.d("ctr", "AdsActivity ads load success")
                adsLoaded = true
                // An ad that arrives after the timeout is not shown, because the launch has
                // already been allowed, nor on a screen the user has left.
                if (!timeoutReached && !isDestroyed) {
                    // The ad object is cast to a View and detached from any previous parent, since
                    // a view can have only one parent and addView would otherwise throw.
                    val adsView = ads as View
                    if (adsView.parent != null) {
                        val parent = adsView.parent as ViewGroup
                        parent.removeView(adsView)
                    }
                    val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                    layoutParams.gravity = Gravity.CENTER
                    ads_native.addView(adsView, layoutParams)
                    Log.d("ctr", "AdsActivity ads loading is not timeout, startTimer countdown")
                    // From here the launch waits for the skip button or the 5 s countdown.
                    startSkipCountdown()
                }
            }

            // A failed load leaves adsLoaded false, so the 3 s timeout still allows the launch.
            override fun onFailed(errorCode: Int, errorMsg: String) { }
        })
    }

    fun startSkipCountdown() {
        skip_ads.visibility = View.VISIBLE
        skip_ads.setOnClickListener {
            launchAllowed = true
            // Cancelling keeps onFinish from calling checkAndLaunch a second time.
            skipTimer?.cancel()
            ads_native.visibility = View.GONE
            skip_ads.visibility = View.GONE
            checkAndLaunch(launchPackageName, userId, appName)
        }
        // 5 s in all, ticking every 500 ms; onTick rounds to whole seconds, e.g. 4499 ms left
        // shows 4 and 4500 ms shows 5.
        skipTimer = object : CountDownTimer(5000L, 500L) {
            override fun onFinish() {
                launchAllowed = true
                skip_ads.visibility = View.GONE
                checkAndLaunch(launchPackageName, userId, appName)
            }

            override fun onTick(millisUntilFinished: Long) {
                val showTimeValue = Math.round(millisUntilFinished.toDouble() / 1000).toInt()
                skip_ads.text = getString(R.string.skip_seconds, showTimeValue)
            }
        }.also { it.start() }
    }

    private fun registerActionReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(activityResumeAction)
        intentFilter.addAction(applicationCreateAction)
        intentFilter.addAction(applicationCreateErrorAction)
        registerReceiver(componentReceiver, intentFilter)
    }

    fun startLoadingAnimation() {
        // One turn per second, repeated without end, as a loading spinner.
        ObjectAnimator.ofFloat(img_ads, "rotation", 0f, 360f)
                .let {
                    it.interpolator = LinearInterpolator()
                    it.repeatCount = ValueAnimator.INFINITE
                    it.duration = 1000
                    it
                }.start()
    }

    // A launch needs two things: launching is allowed (timeout, skip or countdown end), and the
    // app process is known to be up. That is known either from the create broadcast or from the
    // running check below. If either is missing, nothing happens until the other arrives.
    fun checkAndLaunch(packageName: String, userId: Int, appName: String) {
        // Each call runs as its own background task, so calls from the timeout, the countdown and
        // the broadcast can overlap.
        TaskRunner.instance.executeInBackground(true, Runnable {
            if (launchAllowed && !appStarted) {
                // The running check is made only while no create broadcast has arrived yet, and
                // never clears a start the broadcast reported meanwhile.
                if (VActivityManager.get().isAppRunning(launchPackageName, userId)) appStarted = true
            }
            if (launchAllowed && appStarted) {
                // A false result means the launch did not go through; the toast is posted only
                // while the screen exists. On success the screen stays until the resume broadcast
                // finishes it.
                if (!VirtualAppManager.instance.launchApp(packageName, userId, null)) {
                    if (!isDestroyed) {
                        runOnUiThread { showToast(this, getString(R.string.app_invalid_tips, appName)) }
                    }
                }
            }
        })
    }

    fun startAppProcess(packageName: String, userId: Int, appName: String) {
        // appName is unused here; the runnable only starts the process, and its completion is
        // reported by the create broadcast.
        TaskRunner.instance.executeInBackground(true, LaunchAppRunnable(packageName, userId))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
        // after the screen is gone.
        unregisterReceiver(componentReceiver)
        // Cancelling the countdown and removing the timeout stops either from calling
        // checkAndLaunch after destruction.
        skipTimer?.cancel()
        mainHandler.removeCallbacks(adsTimeoutRunnable)
    }

    inner class ComponentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == activityResumeAction) {
                val launchedPackageName = intent.getStringExtra("package_name")
                if (launchedPackageName != null && launchedPackageName == launchPackageName) {
                    // Sets the launcher-active flag and closes this screen once the launched app
                    // reports an activity resumed.
                    AppBusiness.LauncherManager.setLauncherActive(true)
                    this@LaunchActivity.finish()
                }
            } else if (intent.action == applicationCreateAction) {
                val launchedPackageName = intent.getStringExtra("package_name")
                // The !appStarted check drops a repeated create broadcast, so checkAndLaunch is
                // not queued twice for the same start.
                if (launchedPackageName != null && launchedPackageName == launchPackageName && !appStarted) {
                    appStarted = true
                    checkAndLaunch(launchPackageName, userId, appName)
                }
            } else if (intent.action == applicationCreateErrorAction) {
                val launchedPackageName = intent.getStringExtra("package_name")
                if (launchedPackageName != null && launchedPackageName == launchPackageName) {
                    // Only a toast; the screen stays open and no flags change.
                    showToast(this@LaunchActivity, getString(R.string.app_invalid_tips, appName))
                }
            }
        }
    }
}
