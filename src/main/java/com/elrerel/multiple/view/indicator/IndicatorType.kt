package com.elrerel.multiple.view.indicator

import android.graphics.Color

/**
 * Dot style of the page indicator: dot size and gap in dp, and the colours of the other pages and
 * of the current one.
 */
open class IndicatorType {
    open val radiusDp = 3f
    open val gapDp = 10f
    /**
     * White with alpha 0x66, about 40 percent opaque.
     */
    open val color = 0x66FFFFFF
    open val selectedColor = Color.WHITE
}
