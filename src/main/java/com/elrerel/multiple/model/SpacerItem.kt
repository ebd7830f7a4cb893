/*
 * A placeholder row that keeps its position and hides its view without freeing the view's space.
 */
package com.elrerel.multiple.model

import android.view.View
import com.elrerel.multiple.adapter.AppViewHolder

class SpacerItem(override var position: Int) : Item {


    override fun bind(holder: AppViewHolder) {
        holder.rootView.visibility = View.INVISIBLE
    }


}
