/*
 * Base for grid adapters that give stable IDs by mapping each added item to the next counter
 * value.
 */
package com.elrerel.multiple.view.gridview

import android.widget.BaseAdapter

abstract class StableIdAdapter<T> : BaseAdapter(), GridController {

    private val idMap = hashMapOf<T,Int>()
    private var nextId = 0

    companion object {
        private var INVALID_ID = -1

        fun getDefaultId(): Int = INVALID_ID
    }

    protected fun addItem(item: T) {
        idMap[item] = nextId++
    }

    protected fun addItems(items: List<T>) {
        items.forEach {
            addItem(it)
        }
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Positions beyond the registered count and items never passed to addItem return -1; re-adding
     * an equal item overwrites its old ID.
     */
    override fun getItemId(position: Int): Long {
        if (position < 0 || position >= idMap.size) {
            return getDefaultId().toLong()
        }

        val item: T = getItem(position) as T

        return idMap[item]?.toLong() ?: getDefaultId().toLong()
    }

}
