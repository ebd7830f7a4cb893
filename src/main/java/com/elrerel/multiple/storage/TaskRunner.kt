package com.elrerel.multiple.storage

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Shared AsyncTask pool for background work.
 */
object TaskRunner {
    val instance = this

    private var mainLooper = Looper.getMainLooper()
    private var mainHandler = Handler(mainLooper)
    private val executor : Executor
        get() = AsyncTask.THREAD_POOL_EXECUTOR
    fun executeBlock(con: () -> Unit) {
        executor.execute(con)
    }

    fun execute(con: Runnable) {
        executor.execute(con)
    }

    /**
     * forceNewThread skips the pool, e.g. for long blocking work that should not occupy pool
     * threads.
     */
    fun executeInBackground(forceNewThread: Boolean, con: Runnable) {
        if (forceNewThread) {
            Thread(con).start()
        } else execute(con)
    }
}
