/*
 * Wraps one action button's root, icon and label views so both can be marked selected together and
 * the root's visible screen rectangle cached in bounds.
 */
package com.elrerel.multiple.business

import android.graphics.Rect
import android.view.View

class ActionItem(
    private val rootView: View,
    private val iconView: View,
    private val nameView: View
) {
    val bounds = Rect()

    fun updateBounds() {
        rootView.getGlobalVisibleRect(bounds)
    }

    fun setSelected(selected: Boolean) {
        iconView.isSelected = selected
        nameView.isSelected = selected
    }
}
