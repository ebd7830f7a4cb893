/*
 * Sets up the virtual app runtime in whichever process Android starts the application in.
 * attachBaseContext starts VirtualCore first, so onCreate can ask which kind of process this is.
 * The main process gets the shared context and a background load of the launcher items. Server and
 * virtual-app processes get the crash handler and the list of outside packages. Every process also
 * registers a second initializer that repairs the message-callback hook inside virtual processes.
 */
package com.elrerel.multiple

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDexApplication
import com.elrerel.multiple.business.LauncherManager
import com.elrerel.multiple.service.MultiService
import com.elrerel.multiple.storage.TaskRunner
import com.torrabex.base.ContextHolder
import com.torrabex.virtual.client.core.VirtualCore
import com.torrabex.virtual.client.hook.proxies.am.HCallbackStub

class App : MultiDexApplication() {

    /**
     * The process checks below depend on VirtualCore.startup having already run in
     * attachBaseContext.
     */
    override fun onCreate() {
        super.onCreate()
        // Set before anything else so that code reading App.instance during initialization finds
        // it.
        instance = this
        if (VirtualCore.get().isMainProcess) {
            ContextHolder.init(this, MultiService::class.java.name, true, true)
            // Runs off the calling thread, so launcher items may not be loaded yet when the first
            // screen asks for them.
            TaskRunner.executeBlock { LauncherManager.initialize() }
        }
        if (VirtualCore.get().isServerProcess || VirtualCore.get().isVAppProcess) {
            VirtualCore.get().crashHandler = AppCrashHandler
            VirtualCore.get().initialize(object : VirtualCore.VirtualInitializer() {
                override fun onServerProcess() {
                    with(VirtualCore.get()) {
                        // Outside packages that stay visible to the virtual apps
                        addVisibleOutsidePackage("com.tencent.mobileqq")
                        addVisibleOutsidePackage("com.tencent.mobileqqi")
                        addVisibleOutsidePackage("com.tencent.minihd.qq")
                        addVisibleOutsidePackage("com.tencent.qqlite")
                        addVisibleOutsidePackage("com.tencent.mm")
                        addVisibleOutsidePackage("com.tencent.tmgp.sgame")
                    }
                }
            })
        }

        // Registered in every process, but its callback only does work in virtual-app processes.
        VirtualCore.get().initialize(object : VirtualCore.VirtualInitializer() {
            override fun onVirtualProcess() {
                // The hook is only re-injected when the stub reports a bad environment, and any
                // failure is swallowed so app start continues.
                if (HCallbackStub.getDefault().isEnvBad) {
                    try {
                        HCallbackStub.getDefault().inject()
                    } catch (ignore: Throwable) {
                    }
                }
            }
        })
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        try {
            // Runs before onCreate so that the VirtualCore process-type queries there have an
            // answer; a failure here is ignored and onCreate still runs.
            VirtualCore.get().startup(base)
        } catch (ignore: Throwable) {
        }
    }

    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: Application

        fun getApplication(): Application = instance
    }

}
