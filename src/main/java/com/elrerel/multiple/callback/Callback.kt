/*
 * Two-outcome listener: implementers are told whether an operation succeeded or failed.
 */
package com.elrerel.multiple.callback

interface Callback {
    fun onSuccess()
    fun onFailure()
}
