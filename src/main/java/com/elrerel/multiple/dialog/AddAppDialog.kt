/*
 * Shows a four-column grid of local apps that the user can check, with a live "selected of total"
 * count in the title. The view and list are built in the constructor. The positive button hands
 * the checked items to the SelectListener, while cancel and back clear every checked flag and
 * close. Once setWaiting(true) shows the wait layout, touches and back presses are swallowed, so
 * the user cannot close the dialog.
 */
package com.elrerel.multiple.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.elrerel.multiple.App
import com.elrerel.multiple.R
import com.elrerel.multiple.adapter.AppListAdapter
import com.elrerel.multiple.adapter.OnCheckStateChangeListener
import com.elrerel.multiple.business.AppBusiness
import com.elrerel.multiple.model.LocalAppInfo
import com.elrerel.multiple.storage.DisplayUtils

class AddAppDialog(context: Context) : BaseDialog(context) {


    private lateinit var recycleView: RecyclerView
    private lateinit var waitLayout: ViewGroup
    private lateinit var buttonsLayout: ViewGroup
    private lateinit var positive: Button
    private lateinit var negative: Button
    private lateinit var title: TextView
    /**
     * Filled from AppBusiness.LauncherManager in initView; the checked flag on each entry is the
     * selection state that the buttons read and reset.
     */
    lateinit var localApps: List<LocalAppInfo>
    private lateinit var selectListener: SelectListener
    private lateinit var adapter: AppListAdapter


    /**
     * Kept in step by the adapter callback: one up per check and one down per uncheck, starting
     * from the entries already checked at build time.
     */
    private var selectedCount: Int = 0
    private var totalCount : Int = 0
    /**
     * While true, dispatchTouchEvent consumes every touch and onBackPressed does nothing.
     */
    private var waiting = false

    init {
        initView()
    }

    override fun onBackPressed() {
        if (!waiting) {
            // Setting the flag before dismiss makes any repeated back press a no-op.
            waiting = true
            localApps.forEach { it.checked = false }
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (waiting) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The flag only changes while the dialog is showing, but the wait layout and the
     * non-cancelable setup are applied whenever waiting is true.
     */
    fun setWaiting(waiting: Boolean) {
        if (isShowing) {
            this.waiting = waiting
        }

        if (waiting) {
            waitLayout.visibility = View.VISIBLE
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }


    fun initView() {
        setContentView(R.layout.dialog_add_app)
        recycleView = findViewById(R.id.recycleView)
        positive = findViewById(R.id.btn_positive)
        negative = findViewById(R.id.btn_negative)
        title = findViewById(R.id.tv_dialog_title)
        waitLayout = findViewById(R.id.ll_waiting)
        buttonsLayout = findViewById(R.id.ll_buttons)

        localApps = AppBusiness.LauncherManager.getLocalApps()
        val context = context!!
        adapter = AppListAdapter(context, localApps)

        adapter.setOnCheckStateChangeListener(object: OnCheckStateChangeListener{
            override fun onCheckStateChanged(selected: Boolean, count: Int) {
                if (selected) {
                    selectedCount++
                } else {
                    selectedCount--
                }

                // count is the total reported by the adapter, so 3 checked out of 20 apps formats
                // the string with 3 and 20.
                title.text = context.getString(R.string.select_app_count, selectedCount, count)
            }

        })
        recycleView.adapter = adapter
        recycleView.layoutManager = GridLayoutManager(context, 4)
        val size = DisplayUtils.dpToPx(context, 0.5f)
        val color = Color.parseColor("#ECECEC")
        recycleView.addItemDecoration(GridDividerDecoration(context, size, color))

        negative.setOnClickListener {
            localApps.forEach { it.checked = false }
            dismiss()
        }

        // An empty selection just closes. Otherwise the listener receives the checked items, the
        // dialog stays open and those items are unchecked afterwards, so selectListener must
        // already be set through setSelectListener.
        positive.setOnClickListener {
            val selected = localApps.filter { it.checked }
            if (selected.isEmpty()) {
                dismiss()
            } else {
                selectListener.onSelected(selected)

                selected.forEach { it.checked = false }
            }
        }

        totalCount = localApps.size
        // Counts entries already flagged checked when the list was loaded, so the first title
        // matches the grid.
        selectedCount = localApps.filter { it.checked }.count()

        title.text = context.getString(R.string.select_app_count, selectedCount, totalCount)
    }


    fun setSelectListener(listener: SelectListener) {
        selectListener = listener
    }

    interface SelectListener {
        fun onSelected(selected: List<LocalAppInfo>)
    }

    companion object {
        private var iconSize: Int

        init {
            iconSize = DisplayUtils.dpToPx(App.instance.applicationContext, 100f)
        }
    }

}
