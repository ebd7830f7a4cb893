package com.elrerel.multiple.view.gridview

/**
 * Contract a draggable grid uses to hit-test, reorder and ask which cells may move.
 */
interface GridController {

    fun getItemCount(): Int

    fun findPositionAt(x: Int, y: Int): Position

    fun moveItem(from: Int, to: Int)

    fun isDraggable(position: Int): Boolean

    fun isReorderLocked(position: Int): Boolean
}
