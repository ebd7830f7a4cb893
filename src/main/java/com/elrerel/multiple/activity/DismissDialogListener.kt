/*
 * Click listener that dismisses the PromptDialog it was built with, whatever view was clicked.
 */
package com.elrerel.multiple.activity

import android.view.View
import com.elrerel.multiple.dialog.PromptDialog

internal class DismissDialogListener(private val dialog: PromptDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
