/*
 * Pixel helpers that read the platform's "status_bar_height" dimension, giving 0 when hidden or
 * not found, and convert dp to px by display density.
 */
package com.elrerel.multiple.storage

import android.content.Context
import com.elrerel.multiple.App

object DisplayUtils {
    fun getStatusBarHeight(hide: Boolean): Int {
        var result = 0
        if (!hide) {
            val resourceId = App.instance.getResources().getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = App.instance.getResources().getDimensionPixelSize(resourceId)
            }
        }
        return result
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        val scale = context.getResources().getDisplayMetrics().density
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 9dp at density 1.5 gives
        // 13.5 + 0.5 = 14.
        return (dp * scale + 0.5f).toInt()
    }
}
