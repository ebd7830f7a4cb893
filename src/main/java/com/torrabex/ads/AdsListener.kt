/*
 * Receives a provider's result: the loaded ad object, or an error code and message.
 */
package com.torrabex.ads

interface AdsListener {
    fun onLoaded(ad: Any)
    fun onFailed(code: Int, errMsg: String)
}
