/*
 * Opens the system chooser to share plain text, with title as the chooser's label. If starting the
 * activity throws, the error is only printed.
 */
package com.elrerel.multiple.storage

import android.content.Context
import android.content.Intent

object ShareHelper {
    val instance = this

    fun share(context: Context, title: String, text: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)

        try {
            val chooserIntent = Intent.createChooser(shareIntent, title)
            context.startActivity(chooserIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
