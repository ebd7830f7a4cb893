/*
 * Contract for list rows: a settable position and binding onto a holder.
 */
package com.elrerel.multiple.model

import com.elrerel.multiple.adapter.AppViewHolder

interface Item {
     var position: Int
    fun bind(holder: AppViewHolder)

}
