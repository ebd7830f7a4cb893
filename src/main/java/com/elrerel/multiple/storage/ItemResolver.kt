package com.elrerel.multiple.storage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * Draws a view as it shows now into a bitmap, e.g. a pressed app icon for its shortcut.
 */
object ItemResolver {
    val instance = this

    fun resolve(view: View): Bitmap {
        // A view not yet laid out has width or height 0, which createBitmap rejects; at least 1 px
        // keeps it valid.
        val bitmap = Bitmap.createBitmap(Math.max(view.width, 1), Math.max(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
