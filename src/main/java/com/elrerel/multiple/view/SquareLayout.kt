/*
 * A FrameLayout that measures normally, then sets its height to its measured width, so it is
 * always square.
 */
package com.elrerel.multiple.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SquareLayout : FrameLayout {

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context) : super(context) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The children were measured against the original height spec, so their sizes may not
        // match the new height.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
