/*
 * Confirmation dialog whose setters bind a title, a message, button listeners and an app icon onto
 * views found by ID in the current content view. Each setter looks up its view at call time. A
 * subclass must therefore call setContentView with a layout holding those IDs before it uses any
 * setter.
 */
package com.elrerel.multiple.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elrerel.multiple.App
import com.elrerel.multiple.R
import com.elrerel.multiple.model.AppItem
import java.io.File

open class ConfirmDialog(context: Context) : BaseDialog(context) {

    private var positiveButton: Button? = null
    private var negativeButton: Button? = null
    private var titleView: TextView? = null
    private var messageView: TextView? = null
    private var iconView: ImageView? = null

    fun setTitle(text: String) {
        titleView = findViewById(R.id.title)
        titleView!!.text = text
    }

    fun setMessage(text: String) {
        messageView = findViewById(R.id.message)
        messageView!!.text = text
    }

    fun setPositiveListener(listener: View.OnClickListener) {
        positiveButton = findViewById(R.id.btn_positive)
        positiveButton!!.setOnClickListener(listener)
    }

    fun hideNegative() {
        negativeButton = findViewById(R.id.btn_negative)
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        negativeButton!!.visibility = View.INVISIBLE
    }

    fun setNegativeListener(listener: View.OnClickListener) {
        negativeButton = findViewById(R.id.btn_negative)
        negativeButton!!.setOnClickListener(listener)
    }

    /**
     * Picks the icon in this order: an in-memory drawable, then the default image when there is no
     * path, otherwise the file at iconPath loaded by Glide with the default as placeholder and
     * error image.
     */
    fun setAppIcon(appItem: AppItem) {
        iconView = findViewById(R.id.icon)
        if (appItem.icon != null) {
            iconView!!.setImageDrawable(appItem.icon)
        } else if (appItem.iconPath.isNullOrEmpty()) {
            iconView!!.setImageResource(R.mipmap.ic_icon_default)
        } else {
            val file = File(appItem.iconPath)
            val options = RequestOptions.placeholderOf(R.mipmap.ic_icon_default)
                    .error(R.mipmap.ic_icon_default)

            // Passing the application instance ties the Glide request to the app rather than to
            // the dialog.
            Glide.with(App.instance).load(file)
                    .apply(options)
                    .into(iconView!!)
        }
    }
}
