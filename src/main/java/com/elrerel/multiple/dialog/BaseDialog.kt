/*
 * Base dialog that applies the add_dialog theme and stretches its window to fill the screen in
 * both directions once it is created.
 */
package com.elrerel.multiple.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.elrerel.multiple.R

open class BaseDialog(context : Context) : Dialog(context, R.style.add_dialog){


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

}
