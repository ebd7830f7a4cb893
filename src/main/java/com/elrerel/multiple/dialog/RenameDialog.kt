/*
 * A ConfirmDialog with the rename layout that exposes its text field, so callers can read or
 * preset the name.
 */
package com.elrerel.multiple.dialog

import android.content.Context
import android.widget.EditText
import com.elrerel.multiple.R

class RenameDialog(context: Context) : ConfirmDialog(context) {

    private val editText: EditText

    init {
        setContentView(R.layout.dialog_rename)
        editText = findViewById(R.id.edit_text)
    }

    fun getEditText() = editText
}
