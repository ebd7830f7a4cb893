/*
 * Turns an installed app's data into a list row and draws it onto an AppViewHolder. Binding makes
 * the row visible and sets its title and in-memory icon, a clone label, and a red dot when the
 * item is checked. When an icon file path is set and that file exists, Glide then loads the file
 * over the drawable, with the launcher icon as placeholder and error image.
 */
package com.elrerel.multiple.model

import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elrerel.multiple.App
import com.elrerel.multiple.R
import com.elrerel.multiple.adapter.AppViewHolder
import java.io.File

class AppItem() : BaseAppItem() {


    /**
     * title and rawName both start as the app name; LocalAppInfo.checked is not copied, so
     * isChecked starts false.
     */
    constructor(localAppInfo: LocalAppInfo) : this() {
        this.apkPath = localAppInfo.apkPath
        this.packageName = localAppInfo.packageName
        this.title = localAppInfo.appName
        this.rawName = localAppInfo.appName
        this.icon = localAppInfo.drawable
        this.versionCode = localAppInfo.versionCode
        this.versionName = localAppInfo.versionName
    }


    lateinit var rawName: String
    lateinit var packageName: String
    lateinit var apkPath: String
    var versionCode = 0
    var versionName: String? = ""
    var isChecked = false
    var iconPath: String? = null
    var name: String? get() = title; set(value) { title = value }

    //扩展相关
    var cloneCount = 0

    override fun bind(holder: AppViewHolder) {
        holder.rootView.visibility = View.VISIBLE
        holder.nameView.text = title
        // A load an earlier item started on this recycled holder must not land on this one.
        Glide.with(App.instance).clear(holder.iconView)
        holder.iconView.setImageDrawable(icon)

        // A cloneCount of 3 shows the label "clone 3"; zero clears the label.
        if (cloneCount == 0) {
            holder.iconView.setDesc(null)
        } else {
            holder.iconView.setDesc("clone $cloneCount")
        }


        if (isChecked) {
            holder.redDot.visibility = View.VISIBLE
        } else {
            holder.redDot.visibility = View.GONE
        }

        // A null, empty or missing path skips Glide, so the drawable set above stays shown.
        val path: String? = iconPath
        if (path != null && !TextUtils.isEmpty(path)) {
            val iconFile = File(path)
            if (iconFile.exists()) {
                Glide.with(App.instance)
                        .load(iconFile)

                        .apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher).error(
                                R.mipmap.ic_launcher))
                        .into(holder.iconView)
            }
        }

    }


}
