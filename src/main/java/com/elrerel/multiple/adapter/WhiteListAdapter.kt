/*
 * Lists white-list candidate apps and lets each row change the shared white-list map.
 */
package com.elrerel.multiple.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.elrerel.multiple.R
import com.elrerel.multiple.business.LauncherManager
import com.elrerel.multiple.database.AppInfoDao

class WhiteListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Loaded once when the adapter is built; later changes in storage show only in a new adapter.
     */
    private val whiteItems = AppInfoDao.getWhiteListItems()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int)
            = createItemViewHolder(parent!!, viewType)

    override fun getItemCount(): Int = whiteItems.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int)
            = bindItem(holder as WhiteListViewHolder, position)

    fun bindItem(holder: WhiteListViewHolder, position: Int) {
        holder.bind(whiteItems[position])
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): WhiteListViewHolder {
        val v = inflater.inflate(R.layout.item_white_list, parent, false)
        // Every holder gets the map returned by LauncherManager.getWhiteList, so checkbox changes
        // are written straight into that map.
        return WhiteListViewHolder(v, LauncherManager.getWhiteList())
    }

}
