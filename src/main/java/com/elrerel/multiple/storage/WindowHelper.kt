/*
 * Sets window system UI flags. Two methods choose between hiding the status bar and laying content
 * out behind a visible one. setTranslucentStatus toggles the translucent-status flag in the
 * window's layout params.
 */
package com.elrerel.multiple.storage

import android.annotation.TargetApi
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object WindowHelper {
    val instance = this

    fun setFullscreen(window: Window) {
        // Assignment replaces any systemUiVisibility flags already set on the decor view. Here the
        // status bar is hidden.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    fun setStableFullscreen(window: Window) {
        // Content is drawn beneath the status bar, but the bar stays visible.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun setTranslucentStatus(on: Boolean, window: Window) {
        val winParams = window.getAttributes()
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS

        if (on) {
            // OR sets the bit, and AND with its inverse clears only that bit, so other window
            // flags stay unchanged.
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }

        // The modified params take effect only once written back through setAttributes.
        window.setAttributes(winParams)
    }
}
