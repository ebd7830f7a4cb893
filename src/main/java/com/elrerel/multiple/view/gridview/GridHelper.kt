/*
 * Generic list reordering helpers and center-point lookups for child views in their parent's
 * coordinates.
 */
package com.elrerel.multiple.view.gridview

import android.graphics.Rect
import android.view.View

object GridHelper {
    /**
     * Removes first, so toPosition indexes the shortened list; e.g. moving [a,b,c] from 0 to 2
     * gives [b,c,a].
     */
    fun <T> move(list: MutableList<T>, fromPosition: Int, toPosition: Int) {
        list.add(toPosition, list.removeAt(fromPosition))

    }

    fun <T> swap(list: MutableList<T>, posA: Int, posB: Int) {
        val firstObj = list[posA]
        val secondObj = list[posB]
        list[posB] = firstObj
        list[posA] = secondObj
    }

    fun getCenterX(child: View): Float {
        val rect = Rect()
        child.getHitRect(rect)
        return rect.centerX().toFloat()

    }

    fun getCenterY(child: View): Float {
        val rect = Rect()
        child.getHitRect(rect)
        return rect.centerY().toFloat()
    }

}
