/*
 * Wraps a row so it can be swapped in place for a SpacerItem at the same position. Position and
 * bind pass through to whichever item it currently holds.
 */
package com.elrerel.multiple.model

import com.elrerel.multiple.adapter.AppViewHolder

class ItemWrapper(private var base: Item) : Item {


    val indent: Int
        get() {
            // Throws ClassCastException once the item has become a spacer.
            return (this.base as BaseAppItem).indent
        }


    override var position: Int
        get() = base.position
        set(value) {
            base.position = value
        }


    val isSpacer: Boolean
        get() = base is SpacerItem


    val isAppItem: Boolean
        get() = base is AppItem

    val appItem: AppItem get() {
        return base as AppItem
    }


    override fun bind(holder: AppViewHolder) {
        base.bind(holder)
    }

    fun toSpacer() {
        base = SpacerItem(position)
    }


}
