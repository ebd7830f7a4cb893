package com.elrerel.multiple.view.gridview

/**
 * Contract a draggable grid uses to lay out, reorder and ask which cells may move.
 */
interface GridController {

    fun getColumnCount(): Int

    fun shiftItem(from: Int, to: Int): Position

    fun moveItem(from: Int, to: Int)

    fun isEmptySlot(position: Int): Boolean

    fun isReorderable(position: Int): Boolean
}
