/*
 * Sends uncaught exceptions from virtual processes to Crashlytics as logged, non-fatal reports.
 */
package com.elrerel.multiple

import com.crashlytics.android.Crashlytics
import com.torrabex.virtual.client.core.CrashHandler

object AppCrashHandler : CrashHandler {

    override fun handleUncaughtException(t: Thread?, e: Throwable?) {
        Crashlytics.logException(e)
    }

}
