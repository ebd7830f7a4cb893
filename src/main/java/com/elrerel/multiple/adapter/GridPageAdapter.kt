/*
 * Backs one launcher page's drag grid with a mutable list of item wrappers. Views are reused
 * through a HomeHolder kept in the view's tag, and binding is left to the wrapper. Moving and
 * shifting are delegated to LauncherManager together with this page's index, and the grid is
 * refreshed afterwards.
 */
package com.elrerel.multiple.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elrerel.multiple.App
import com.elrerel.multiple.R
import com.elrerel.multiple.business.LauncherManager
import com.elrerel.multiple.model.ItemWrapper
import com.elrerel.multiple.view.gridview.Position
import com.elrerel.multiple.view.gridview.StableIdAdapter

class GridPageAdapter(private val appInfos: MutableList<ItemWrapper>
                      , private val columns: Int
                      , private val pageIndex: Int) : StableIdAdapter<ItemWrapper>() {
    private val inflater = LayoutInflater.from(App.instance)
    init {
        // Hands the list to the base class through addItems as soon as the adapter is built.
        loadItems()
    }

    override fun getCount() = appInfos.size

    override fun getColumnCount() = columns

    fun getAppInfo(position: Int) = appInfos[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: HomeHolder
        val itemView: View
        // A new view gets a HomeHolder stored in its tag; a recycled view reuses the holder found
        // there.
        if (convertView == null) {
            itemView = inflater.inflate(R.layout.layout_app_item, parent, false)!!
            holder = HomeHolder(itemView)
            itemView.tag = holder
        } else {
            itemView = convertView
            holder = itemView.tag as HomeHolder
        }
        holder.bind(getAppInfo(position))
        return itemView
    }

    override fun getItem(position: Int): Any = getAppInfo(position)

    override fun moveItem(from: Int, to: Int) {
        // LauncherManager changes appInfos in place; the refresh afterwards redraws the grid in
        // the new order.
        LauncherManager.moveItem(from, to, appInfos, pageIndex)
        notifyDataSetChanged()
    }

    /**
     * The grid refreshes after every shift, as a shift rearranges items.
     */
    override fun shiftItem(from: Int, to: Int): Position
            = LauncherManager.shiftItem(from, to, appInfos, pageIndex).also {
        notifyDataSetChanged()
    }

    /**
     * Spacer wrappers count as empty slots, which the drag grid can drop items into.
     */
    override fun isEmptySlot(position: Int) = getAppInfo(position).isSpacer

    override fun isReorderable(position: Int) = true

    private fun loadItems() {
        addItems(appInfos)
    }

}
