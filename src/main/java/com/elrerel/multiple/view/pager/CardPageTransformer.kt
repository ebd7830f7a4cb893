package com.elrerel.multiple.view.pager

import android.support.v4.view.ViewPager
import android.view.View
import com.elrerel.multiple.App
import com.elrerel.multiple.storage.DisplayUtils

/**
 * Tilts and shifts each page by its pager position so neighbours fan out; both offsets are scaled
 * by position, so the centred page (position 0) has no rotation or translation.
 */
class CardPageTransformer : ViewPager.PageTransformer {

    private val offsetX = DisplayUtils.dpToPx(App.instance.applicationContext, 80f).toFloat()
    private val offsetY = DisplayUtils.dpToPx(App.instance.applicationContext, 50f).toFloat()

    override fun transformPage(page: View, position: Float) {
        when {
            position < -1 -> {
                // Page is off screen to the left, so rotate it -20deg
                // and move it left horizontally and
                // down vertically
                page.rotation = -20f
                page.translationX = -offsetX
                page.translationY = offsetY
            }
            // Across -1..0 rotation goes linearly from -20 to 0; e.g. position -0.5 gives -10
            // degrees, half of offsetX left and half of offsetY down.
            position <= 0 -> {
                // Page is sliding off to the left, so
                // rotate it back to 0deg
                // and move it back to the middle horizontally and
                // slide back to starting line
                page.rotation = 20f * position
                page.translationX = offsetX * position
                page.translationY = -offsetY * position
            }
            // Across 0..1 the page rotates to +20 and moves right and down, so both sides end
            // lower than the centre page.
            position <= 1 -> {
                // Page is sliding off to the right
                page.rotation = 20f * position
                page.translationX = offsetX * position
                page.translationY = offsetY * position
            }
            else -> {
                // Page is off to the right
                page.rotation = 20f
                page.translationX = offsetX
                page.translationY = offsetY
            }
        }
    }

}
