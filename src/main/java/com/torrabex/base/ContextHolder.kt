package com.torrabex.base

import android.content.Context
import android.content.Intent

/**
 * Keeps the application context for code that has no context of its own, and starts the app's
 * keep-alive service.
 */
object ContextHolder {
    private lateinit var context: Context

    fun init(context: Context, serviceName: String, startService: Boolean, sticky: Boolean) {
        // getContext throws UninitializedPropertyAccessException until this has run.
        this.context = context
        if (startService) {
            // serviceName is a class name within this app's own package.
            context.startService(Intent().setClassName(context, serviceName))
        }
    }

    fun getContext() = context
}
