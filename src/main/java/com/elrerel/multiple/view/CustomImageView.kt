/*
 * An ImageView that, once it has a description, redraws its drawable into an off-screen bitmap,
 * covers the bottom of the image with a colored band and draws the text over it. setDesc measures
 * the text into textRect, and onDraw uses that to center it. The off-screen bitmap and its canvas
 * are created in ensureTempBitmap at the view's current size. While the view is pressed, a
 * translucent color filter darkens the image.
 */
package com.elrerel.multiple.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import com.elrerel.multiple.App
import com.elrerel.multiple.storage.DisplayUtils

class CustomImageView : ImageView {
    /**
     * Band height in pixels, 16dp converted by dpToPx, e.g. 32px at density 2.
     */
    val FLAG_RECT_HEIGHT = DisplayUtils.dpToPx(App.instance.applicationContext, 16f)
    private lateinit var tempBitmap: Bitmap
    private lateinit var tempCanvas: Canvas
    private var circleBounds: RectF? = null
    private var dirty = true
    private var percent = 100
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var desc: String? = null
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var textRect: Rect = Rect()

    constructor(context: Context) : super(context) {
        maskPaint.color = Color.TRANSPARENT
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        // Text size is 9dp converted to pixels.
        textPaint.textSize= DisplayUtils.dpToPx(App.instance.applicationContext, 9f).toFloat()
        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.LEFT
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        maskPaint.color = Color.TRANSPARENT
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        textPaint.textSize= DisplayUtils.dpToPx(App.instance.applicationContext, 9f).toFloat()
        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.LEFT
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        maskPaint.color = Color.TRANSPARENT
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        textPaint.textSize= DisplayUtils.dpToPx(App.instance.applicationContext, 9f).toFloat()
        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.LEFT
    }

    private val overlayPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // With SRC_IN the band paints only where the temp bitmap already holds opaque drawable
        // pixels, so the band follows the image's shape.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        color = Color.parseColor("#849AFF")
    }
    /**
     * ARGB black with alpha 0x66, used as the color filter while the view is pressed.
     */
    private val pressedColor = 0x66000000

    override fun setPressed(pressed: Boolean) {
        // The filter changes only on a real change of pressed state.
        val statusChanged = isPressed != pressed
        if (statusChanged) {
            if (pressed) {
                setColorFilter(pressedColor)
            } else {
                clearColorFilter()
            }
        }
        super.setPressed(pressed)
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Without a drawable or a non-empty description, only the normal image draw happens.
        if (drawable == null || desc.isNullOrEmpty()) return
        ensureTempBitmap()
        canvas.save()
        tempCanvas.save()
        // Applying the image matrix puts the drawable where super.onDraw drew it.
        if (imageMatrix != null) {
            tempCanvas.concat(imageMatrix)
        }
        // Clears earlier pixels, since the bitmap can be reused between draws.
        tempBitmap.eraseColor(Color.TRANSPARENT)
        drawable.draw(tempCanvas)
        // Restored before the band is drawn, so the image matrix does not scale or shift the band.
        tempCanvas.restore()

        // label band along the bottom edge, in view coordinates
        tempCanvas.drawRect(0f, height.toFloat() - FLAG_RECT_HEIGHT, width.toFloat(), height.toFloat(), overlayPaint)
        canvas.drawBitmap(tempBitmap, 0f, 0f, null)
        // x centers the text, e.g. width 200 and text 60 gives 70, and the baseline sits one text
        // height above the bottom.
        canvas.drawText(desc, (width - textRect.width()) / 2f, height.toFloat() - textRect.height(), textPaint)
        canvas.restore()
    }

    private fun ensureTempBitmap() {
        if (dirty && drawable != null) {
            val drawableBounds = drawable.bounds
            val radius = Math.max(drawableBounds.width(), drawableBounds.height())
            val inset = (radius * Math.sqrt(2.0).toFloat() - radius)
            circleBounds = RectF(-inset, -inset, radius + inset, radius + inset)

            // ARGB_8888 keeps the alpha channel that the SRC_IN band depends on.
            tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            tempCanvas = Canvas(tempBitmap)
            dirty = true
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh) {
            // Marks the bitmap to be rebuilt at the new size.
            dirty = true
        }
    }

    fun setPercent(percent: Int) {
        this.percent = percent
        invalidate()
    }

    fun setDesc(desc: String?) {
        this.desc = desc
        if (!desc.isNullOrEmpty()) {
            // Measuring once here lets onDraw center the text without measuring again.
            textPaint.getTextBounds(desc, 0, desc!!.length, textRect);
        }
    }
}
