/*
 * Rating prompt that opens the app market from its positive button, closes from the close or
 * negative buttons, and records itself as shown.
 */
package com.elrerel.multiple.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import com.elrerel.multiple.R
import com.elrerel.multiple.market.MarketLauncher

class GradeDialog(context: Context) : ConfirmDialog(context) {

    init {
        setContentView(R.layout.dialog_grade)
        findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        setPositiveListener(View.OnClickListener {
            MarketLauncher.launch(context)
            dismiss()
        })
        setNegativeListener(View.OnClickListener {
            dismiss()
        })
    }

    /**
     * Dialog.onCreate runs on the first show, so the flag is written when the prompt appears, not
     * when it is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 标记已展示过评分弹窗，避免重复展示
        GradePrompter.markGradeShown()
    }
}
