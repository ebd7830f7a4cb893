/*
 * A ConfirmDialog whose content is the prompt_dialog layout.
 */
package com.elrerel.multiple.dialog

import android.content.Context
import com.elrerel.multiple.R

class PromptDialog(context: Context) : ConfirmDialog(context) {
    init {
        setContentView(R.layout.prompt_dialog)
    }
}
