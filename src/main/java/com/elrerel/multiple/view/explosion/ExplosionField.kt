/*
 * explode snapshots the view into a bitmap and builds an 8 by 8 grid of square pieces, each
 * coloured from the pixel at its top-left corner. A ValueAnimator writes its 0-to-1 value into
 * progress and redraws. onDraw moves each piece by progress times its travel and fades it by the
 * same factor, so at 1 every piece is fully transparent.
 */
package com.elrerel.multiple.view.explosion

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import java.util.Random

/**
 * Full-size overlay: explode(view) hides the view and scatters square pieces of its image, which
 * fly off and fade out; the listener hears the animation start and end.
 */
class ExplosionField(context: Context) : View(context) {

    /**
     * x and y are where the piece starts, in this overlay's coordinates; dx and dy are its whole
     * travel at progress 1.
     */
    private class Piece(val color: Int, val x: Float, val y: Float, val dx: Float, val dy: Float)

    private val pieces = ArrayList<Piece>()
    private val paint = Paint()
    private var pieceSize = 1f
    private var progress = 0f
    private var listener: Animator.AnimatorListener? = null

    fun setAnimatorListener(listener: Animator.AnimatorListener) {
        this.listener = listener
    }

    fun explode(view: View) {
        // createBitmap rejects a zero size, so a view not yet laid out gives a 1 by 1 bitmap.
        val bitmap = Bitmap.createBitmap(Math.max(view.width, 1), Math.max(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val viewLocation = IntArray(2)
        val ownLocation = IntArray(2)
        view.getLocationInWindow(viewLocation)
        // Subtracting this overlay's window location puts the pieces in its own coordinates.
        getLocationInWindow(ownLocation)
        view.visibility = View.INVISIBLE

        // The longer side sets the piece size: a 160 by 80 view gets 20 px pieces, and rows 4 to 7
        // start past the bitmap, so their sample row is clamped to its last one.
        pieceSize = Math.max(bitmap.width, bitmap.height) / PIECES_PER_SIDE.toFloat()
        val random = Random()
        pieces.clear()
        for (row in 0 until PIECES_PER_SIDE) {
            for (column in 0 until PIECES_PER_SIDE) {
                val px = Math.min((column * pieceSize).toInt(), bitmap.width - 1)
                val py = Math.min((row * pieceSize).toInt(), bitmap.height - 1)
                // Travel on each axis is random, up to one view width or height either way.
                pieces.add(Piece(bitmap.getPixel(px, py),
                        (viewLocation[0] - ownLocation[0] + px).toFloat(), (viewLocation[1] - ownLocation[1] + py).toFloat(),
                        (random.nextFloat() - 0.5f) * bitmap.width * 2, (random.nextFloat() - 0.5f) * bitmap.height * 2))
            }
        }
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = DURATION
        animator.addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
        // Only a listener set before explode hears this run.
        listener?.let { animator.addListener(it) }
        animator.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (piece in pieces) {
            paint.color = piece.color
            // Setting the colour also sets alpha, so alpha comes after it: an opaque piece at
            // progress 0.5 draws at 127.
            paint.alpha = (Color.alpha(piece.color) * (1 - progress)).toInt()
            val left = piece.x + piece.dx * progress
            val top = piece.y + piece.dy * progress
            canvas.drawRect(left, top, left + pieceSize, top + pieceSize, paint)
        }
    }

    companion object {
        private const val PIECES_PER_SIDE = 8
        private const val DURATION = 800L
    }
}
