package com.elrerel.multiple.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.elrerel.multiple.R
import com.elrerel.multiple.model.LocalAppInfo

/**
 * Shows one installed app as a row with a checkbox and keeps the row's checked state, its selected
 * look and the model in step.
 */
class AddAppViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val titleText: TextView = itemView.findViewById(R.id.tv_app_name)
    private val iconView: ImageView = itemView.findViewById(R.id.img_app_icon)
    val checkbox: CheckBox = itemView.findViewById(R.id.ck_select_app)

    /**
     * A tap anywhere on the row flips the checkbox, writes the result back into appInfo.checked,
     * mirrors it into the row's selected state and then tells the listener.
     */
    fun bind(appInfo: LocalAppInfo, checkListener: OnCheckStateChangeListener, position: Int) {
        titleText.text = appInfo.appName
        // Checked and selected state are restored from the model here because recycled rows still
        // carry the previous item's state.
        checkbox.isChecked = appInfo.checked
        itemView.isSelected = appInfo.checked
        iconView.setImageDrawable(appInfo.drawable)
        itemView.setOnClickListener {
            checkbox.toggle()
            appInfo.checked = checkbox.isChecked
            itemView.isSelected = appInfo.checked
            checkListener.onCheckStateChanged(checkbox.isChecked, position)
        }
    }

}
