/*
 * Dot geometry comes from an IndicatorType made by reflection, and the dot count from the pager's
 * adapter, 0 without one. Page callbacks store the current page and, when animated, the scroll
 * fraction, which onDraw adds to the page index to place the selected dot.
 */
package com.elrerel.multiple.view.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import com.elrerel.multiple.storage.DisplayUtils

/**
 * One dot per page of its pager, the current page's dot drawn in the selected colour; when
 * animated, that dot slides along as the pages scroll.
 */
class PageIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs), PageIndicatorListener {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var style = IndicatorType()
    private var viewPager: ViewPager? = null
    private var animate = false
    private var current = 0
    private var offset = 0f

    private val pageCount get() = viewPager?.adapter?.count ?: 0
    private val radius get() = DisplayUtils.dpToPx(context, style.radiusDp).toFloat()
    /**
     * Centre-to-centre distance: at density 2 the defaults give a 6 px radius and 12 + 20 = 32 px.
     */
    private val step get() = radius * 2 + DisplayUtils.dpToPx(context, style.gapDp)

    fun setAnimate(animate: Boolean): PageIndicatorView {
        this.animate = animate
        return this
    }

    fun setIndicatorType(type: Class<*>): PageIndicatorView {
        // Needs a no-argument constructor and an IndicatorType subclass, else this throws.
        style = type.newInstance() as IndicatorType
        return this
    }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        current = viewPager.currentItem
        notifyDataChanged()
    }

    fun notifyDataChanged() {
        // The measured width depends on the page count.
        requestLayout()
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // During a scroll, position is the left-hand page.
        current = position
        offset = if (animate) positionOffset else 0f
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        current = position
        offset = 0f
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize((step * pageCount).toInt(), widthMeasureSpec),
                resolveSize((radius * 2).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Centres the row: width 200, 3 pages and step 32 give dots at 68, 100 and 132.
        val left = (width - step * pageCount) / 2 + step / 2
        paint.color = style.color
        for (page in 0 until pageCount) {
            canvas.drawCircle(left + step * page, height / 2f, radius, paint)
        }
        if (pageCount > 0) {
            paint.color = style.selectedColor
            // Drawn over the plain dot; an offset of 0.5 puts it midway between two.
            canvas.drawCircle(left + step * (current + offset), height / 2f, radius, paint)
        }
    }
}
