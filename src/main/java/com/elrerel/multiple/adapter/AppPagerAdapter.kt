/*
 * Splits the launcher item list into pages of twelve and shows each page as a draggable grid. Each
 * page gets its own GridPageAdapter over a copy of its slice. Click and long-click events go to
 * LauncherManager's event listener together with the page index, and rearranging is delegated to
 * LauncherManager through the page adapter.
 */
package com.elrerel.multiple.adapter

import android.support.v4.view.PagerAdapter
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elrerel.multiple.App
import com.elrerel.multiple.R
import com.elrerel.multiple.business.LauncherManager
import com.elrerel.multiple.model.ItemWrapper
import com.elrerel.multiple.view.gridview.DragGridView
import com.elrerel.multiple.view.gridview.StableIdAdapter

class AppPagerAdapter : PagerAdapter() {

    companion object {
        /**
         * Four columns times three rows; the column count of 4 is passed again to each
         * GridPageAdapter.
         */
        const val PER_PAGE_COUNT = 4 * 3
    }

    private val inflater = LayoutInflater.from(App.instance)
    private val appInfos = LauncherManager.getItems()
    private val gridViews = SparseArray<DragGridView>()
    private val pageAdapters = SparseArray<StableIdAdapter<*>>()

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    /**
     * Rounds up to whole pages: 25 items give 2 + (1 + 11) / 12 = 3 pages, 24 give 2 + 0 = 2, and
     * an empty list gives 0.
     */
    override fun getCount(): Int = appInfos.size / PER_PAGE_COUNT +
            ((appInfos.size % PER_PAGE_COUNT) + PER_PAGE_COUNT - 1) / PER_PAGE_COUNT

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val gridView = inflater.inflate(R.layout.item_grid, container, false) as DragGridView
        gridViews.put(position, gridView)

        // Page 1 takes items 12 to 23, and the end is clamped to the list size so the last page
        // can be shorter. The slice is copied into a new ArrayList because the page adapter
        // rearranges its own list.
        val dragGridAdapter = GridPageAdapter(ArrayList<ItemWrapper>(appInfos.subList(position * PER_PAGE_COUNT,
                Math.min((position + 1) * PER_PAGE_COUNT, appInfos.size))), 4, position)

        gridView.setOnItemClickListener { parent, view, itemPosition, _ ->
            LauncherManager.getEventListener().onItemClick(position, parent, view, itemPosition)
        }

        gridView.setOnItemLongClickListener { parent, view, itemPosition, _ ->
            LauncherManager.getEventListener().onItemLongClick(position, parent, view, itemPosition)
            // Returning true consumes the long press, so no click follows it.
            true
        }

        gridView.adapter = dragGridAdapter
        gridView.tag = position
        pageAdapters.put(position, dragGridAdapter)

        container.addView(gridView)
        return gridView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any)
            = container.removeView(obj as View)

    /**
     * Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so new
     * slices are cut after items move between pages.
     */
    override fun getItemPosition(obj: Any): Int = PagerAdapter.POSITION_NONE

}
