/*
 * Runs work off the calling thread. The execute methods hand lambdas or Runnables to AsyncTask's
 * shared thread pool, and executeInBackground can start a dedicated thread instead. No result or
 * error is reported back to the caller.
 */
package com.elrerel.multiple.storage

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object TaskRunner {
    val instance = this

    private var mainLooper = Looper.getMainLooper()
    private var mainHandler = Handler(mainLooper)
    private val executor : Executor
        get() = AsyncTask.THREAD_POOL_EXECUTOR
    /**
     * The lambda is converted to a Runnable for the pool.
     */
    fun executeBlock(task: () -> Unit) {
        executor.execute(task)
    }

    fun execute(task: Runnable) {
        executor.execute(task)
    }

    /**
     * true starts a new, unpooled Thread for each call; false uses the shared pool.
     */
    fun executeInBackground(forceNewThread: Boolean, task: Runnable) {
        if (forceNewThread) {
            Thread(task).start()
        } else execute(task)
    }
}
