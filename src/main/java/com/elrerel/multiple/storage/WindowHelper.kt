package com.elrerel.multiple.storage

import android.annotation.TargetApi
import android.view.Window
import android.view.WindowManager

object WindowHelper {
    val instance = this

    fun setFullscreen(window: Window) {
        // 260 is 4 | 256, the two flags in the trailing comment.
        window.decorView.systemUiVisibility = 260//View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    fun setStableFullscreen(window: Window) {
        // 1280 is 256 | 1024.
        window.decorView.systemUiVisibility = 1280//View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    @TargetApi(19)
    fun setTranslucentStatus(on: Boolean, window: Window) {
        val winParams = window.getAttributes()
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS

        if (on) {
            // Sets or clears only the translucent-status bit, keeping the other flags.
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }

        window.setAttributes(winParams)
    }
}
