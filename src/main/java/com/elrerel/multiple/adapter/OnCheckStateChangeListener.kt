/*
 * Reports a check change in the app picker along with the position value passed by the adapter.
 */
package com.elrerel.multiple.adapter

interface OnCheckStateChangeListener {

    fun onCheckStateChanged(check: Boolean, position: Int)

}
