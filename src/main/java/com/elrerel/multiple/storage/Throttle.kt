/*
 * Runs a block at most once per second across all callers. Calls within 1000 ms of the last
 * accepted run are dropped, not deferred.
 */
package com.elrerel.multiple.storage

import android.os.SystemClock

object Throttle {
    val instance = this

    private var lastRunTime = 0L
    fun runThrottled(block: () -> Unit) {
        // Example: if the last run was at 5000 ms uptime, a call at 5900 is skipped and one at
        // 6001 runs. lastRunTime starts at 0, so the first call runs once uptime exceeds one
        // second.
        if (SystemClock.uptimeMillis() - lastRunTime > 1000) {
            lastRunTime = SystemClock.uptimeMillis()
            block()
        }
    }
}
