/*
 * Short helpers that show a platform Toast; the plain function always uses the short duration.
 */
package com.elrerel.multiple.toast

import android.content.Context
import android.widget.Toast

fun Context.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun showToast(context: Context, message: String) = context.showToast(message)
