/*
 * Feeds a fixed list of local apps into AddAppViewHolder rows and passes each row's check changes
 * to one listener.
 */
package com.elrerel.multiple.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.elrerel.multiple.R
import com.elrerel.multiple.model.LocalAppInfo

class AppListAdapter(
        private val context: Context
        , private val localApps: List<LocalAppInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Must be set through setOnCheckStateChangeListener before the first bind, or bindItem throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onCheckStateChangeListener: OnCheckStateChangeListener

    override fun getItemCount(): Int = localApps.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int)
            = bindItem(holder as AddAppViewHolder?, position)

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int)
            = createItemViewHolder(parent, viewType)

    fun bindItem(holder: AddAppViewHolder?, position: Int) {
        val appInfo = localApps[position]
        holder!!.bind(appInfo, onCheckStateChangeListener, itemCount)
    }

    fun createItemViewHolder(parent: ViewGroup?, viewType: Int): AddAppViewHolder
            = AddAppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_add_app, parent, false))


    fun setOnCheckStateChangeListener(listener: OnCheckStateChangeListener) {
        this.onCheckStateChangeListener = listener
    }

}
