/*
 * Holds the views of one launcher grid cell, and the wrapper bound to them fills these views
 * itself.
 */
package com.elrerel.multiple.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elrerel.multiple.R
import com.elrerel.multiple.model.ItemWrapper
import com.elrerel.multiple.view.CustomImageView

typealias AppViewHolder = HomeHolder

class HomeHolder(val rootView: View) {

    val nameView: TextView = rootView.findViewById(R.id.tv_app_name)
    val iconView: CustomImageView = rootView.findViewById(R.id.img_app_icon)
    val redDot: ImageView = rootView.findViewById(R.id.img_red)

    /**
     * Set by bind; reading data or appInfo before the first bind throws.
     */
    lateinit var data: ItemWrapper

    val appInfo get() = data

    fun bind(data: ItemWrapper) {
        this.data = data
        data.bind(this)
    }

}
