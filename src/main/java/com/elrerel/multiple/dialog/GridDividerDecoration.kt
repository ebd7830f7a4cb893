/*
 * Draws solid grid lines of one size and colour around RecyclerView items. getItemOffsets reserves
 * dividerSize of space on the sides where lines go. onDraw paints rectangles into that space: a
 * bar under each visible child, a bar along its right edge, and a bar at y = 0 above the first
 * spanCount visible children. Span count and row or column position come from a GridLayoutManager
 * or a StaggeredGridLayoutManager.
 */
package com.elrerel.multiple.dialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

class GridDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private var dividerSize = 1
    private var paint: Paint = Paint()

    /**
     * Used by AddAppDialog to set thickness and colour; the primary constructor alone keeps a 1 px
     * divider and a default Paint.
     */
    constructor(context: Context, size: Int, color: Int) : this(context) {
        this.dividerSize = size
        paint = Paint()
        paint.color = color
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        drawHorizontal(c, parent)
        drawVertical(c, parent)
    }

    private fun getSpanCount(parent: RecyclerView): Int {
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            return layoutManager.spanCount
        } else if (layoutManager is StaggeredGridLayoutManager) {

            return layoutManager.spanCount
        }
        // Returned for any layout manager other than the two grid types.
        return -1
    }

    fun drawHorizontal(c: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount
        val spanCount = getSpanCount(parent)
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val left = child.left - params.leftMargin
            // Extending the bar by dividerSize past the right margin fills the corner where it
            // meets the vertical bar drawn by drawVertical.
            val right = child.right + params.rightMargin + dividerSize
            var top = child.bottom + params.bottomMargin//item底部，top包含bottomMargin

            var bottom = top + dividerSize
            c.drawRect(left.toFloat(), top.toFloat(),
                    right.toFloat(), bottom.toFloat(), paint)

            //第一行
            if (isFirstRow(parent, i, spanCount)) {
                // The first spanCount visible children also get a bar across the top of the
                // RecyclerView, filling the top offset reserved in getItemOffsets.
                top = 0
                bottom = dividerSize
                c.drawRect(left.toFloat(), top.toFloat(),
                        right.toFloat(), bottom.toFloat(), paint)
            }

        }
    }

    fun drawVertical(c: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.top - params.topMargin
            val bottom = child.bottom + params.bottomMargin
            // The vertical bar sits just past the right margin and spans the child's full height,
            // margins included.
            val left = child.right + params.rightMargin
            val right = left + dividerSize
            c.drawRect(left.toFloat(), top.toFloat(),
                    right.toFloat(), bottom.toFloat(), paint)
        }
    }

    /**
     * Only the GridLayoutManager case can return true: positions 0 to spanCount - 1 form the first
     * row, for example 0 to 3 with four spans.
     */
    private fun isFirstRow(parent: RecyclerView, pos: Int, spanCount: Int): Boolean {
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            if (pos < spanCount) {
                return true
            }
        }

        return false
    }

    /**
     * 是否是最后一列
     */
    private fun isLastColumn(parent: RecyclerView, pos: Int, spanCount: Int,
                             childCount: Int): Boolean {
        val layoutManager = parent.layoutManager
        // With four spans, positions 3, 7 and 11 end a row, since (pos + 1) % 4 == 0 for each.
        if (layoutManager is GridLayoutManager) {
            if ((pos + 1) % spanCount == 0) {//如果是最后一列，则不需要绘制右边
                return true
            }
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val orientation = layoutManager
                    .orientation
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {//如果是最后一列，则不需要绘制右边
                    return true
                }
            } else {
                if (pos >= childCount - childCount % spanCount) {//如果是最后一列，则不需要绘制右边
                    return true
                }
            }
        }
        return false
    }

    /**
     * 是否是最后一行
     */
    private fun isLastRow(parent: RecyclerView, pos: Int, spanCount: Int,
                          childCount: Int): Boolean {
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            // Matches positions from the start of the last partial row onward: 10 items in 4 spans
            // gives 10 - 2 = 8, so positions 8 and 9.
            if (pos >= childCount - childCount % spanCount) {
                return true
            }
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val orientation = layoutManager
                    .orientation
            //StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if (pos >= childCount - childCount % spanCount) {
                    return true
                }
            } else
            //如果是横向的滚动
            {
                if ((pos + 1) % spanCount == 0) {//如果是最后一列，则不需要绘制右边
                    return true
                }
            }
        }
        return false
    }

    override fun getItemOffsets(outRect: Rect, itemPosition: Int,
                                parent: RecyclerView) {
        // itemPosition is an adapter position, and childCount is the adapter's full item count
        // rather than the number of visible children.
        val spanCount = getSpanCount(parent)
        val childCount = parent.adapter!!.itemCount

        // The first row is checked before the last row, so a first-row item gets top, right and
        // bottom offsets even when it is also in the last row.
        if (isFirstRow(parent, itemPosition, spanCount)) {
            outRect.set(0, dividerSize, dividerSize, dividerSize)
        } else if (isLastRow(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, dividerSize, dividerSize)
        } else {
            if (isLastColumn(parent, itemPosition, spanCount, childCount)) {
                // In middle rows the last column gets only a bottom offset, and every other column
                // gets right and bottom offsets.
                outRect.set(0, 0, 0, dividerSize)
            } else {
                outRect.set(0, 0, dividerSize, dividerSize)
            }
        }


    }



}
