package com.elrerel.multiple.market

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens this app's page in the store app, or the web store page where no store app answers.
 */
object MarketLauncher {
    val instance = this

    fun launch(context: Context) {
        // Only a store app handles "market:". Without one, startActivity throws
        // ActivityNotFoundException and the web page opens.
        try {
            context.startActivity(storeIntent("market://details?id=" + context.packageName))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(storeIntent("https://play.google.com/store/apps/details?id=" + context.packageName))
        }
    }

    /**
     * NEW_TASK is needed when context is not an Activity; starting from such a context without it
     * throws.
     */
    private fun storeIntent(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
