/*
 * Shows one white-list candidate with its icon, name and a checkbox that adds or removes the
 * package in the white-list map. The checkbox state and the label's visibility always follow
 * whether the map holds the package name.
 */
package com.elrerel.multiple.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elrerel.multiple.App
import com.elrerel.multiple.R
import com.elrerel.multiple.model.WhiteListItem
import java.io.File

class WhiteListViewHolder(itemView: View, val whiteList: HashMap<String, Boolean>) : RecyclerView.ViewHolder(itemView) {

    private val iconView: ImageView = itemView.findViewById(R.id.icon)
    private val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
    private val name: TextView = itemView.findViewById(R.id.name)
    val whiteListTv: TextView = itemView.findViewById(R.id.tv_white_list)
    lateinit var item: WhiteListItem

    fun bind(item: WhiteListItem) {
        this.item = item
        // Without an icon path the default icon is shown directly. Otherwise Glide loads the file
        // and falls back to the same default while loading or on error.
        if (item.icon.isNullOrEmpty()) {
            iconView.setImageResource(R.mipmap.ic_icon_default)
        } else {
            Glide.with(App.instance)
                    .load(File(item.icon))
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_icon_default).error(R.mipmap.ic_icon_default))
                    .into(iconView)
        }
        name.text = item.name
        // The listener is replaced before isChecked is set, so a recycled row cannot write into
        // the previous item's entry. The isChecked assignment below can fire this listener, but it
        // only writes back what the map already says.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                whiteListTv.visibility = View.VISIBLE
                whiteList[item.packageName] = true
            } else {
                whiteListTv.visibility = View.INVISIBLE
                whiteList.remove(item.packageName)
            }
        }
        checkBox.isChecked = whiteList.containsKey(item.packageName)
        // The label is set here as well because the listener does not fire when isChecked keeps
        // its current value.
        if (checkBox.isChecked) {
            whiteListTv.visibility = View.VISIBLE
        } else {
            whiteListTv.visibility = View.INVISIBLE
        }
    }

}
