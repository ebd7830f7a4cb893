/*
 * Shows a full-screen, transparent three-step guide over the window and animates a given action
 * view in and out. showAt stores the action view, lines the clear button up with a real on-screen
 * view, and opens the popup. Each finger lift then calls advance, which moves through the steps.
 * The dismiss listener set in showAt slides the action view away and then runs the caller's
 * callback.
 */
package com.elrerel.multiple.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.elrerel.multiple.R
import com.elrerel.multiple.business.DragManager

class GuidePopup internal constructor(context: Context) : PopupWindow() {

    private val guideOne: View
    private val guideTwo: View
    val guideThree: View
    private val clearButton: View
    lateinit var actionView: View
    private var guideShown: Boolean = false

    private var canDismiss = false
    private var dismissible: Boolean = true

    init {
        isClippingEnabled = false
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = LayoutInflater.from(context)
            .inflate(R.layout.pop_guide, null)
        guideOne = contentView.findViewById(R.id.guide_1)
        guideTwo = contentView.findViewById(R.id.guide_2)
        guideThree = contentView.findViewById(R.id.guide_3)
        clearButton = contentView.findViewById(R.id.btn_clear)
        // Every touch-up goes to advance, and its result tells whether the event is consumed; all
        // other touch actions pass through.
        setTouchInterceptor { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                advance()
            } else {
                false
            }
        }
    }

    fun setCanDismiss(can: Boolean) {
        canDismiss = can
    }

    /**
     * Reverses the entrance animation: it moves the view up by DragManager.offset over 300 ms,
     * then hides it.
     */
    private class DismissListener(private val actionView: View) :
        PopupWindow.OnDismissListener {
        override fun onDismiss() {
            val animator =
                ObjectAnimator.ofFloat(actionView, "translationY", 0F, -DragManager.offset)
            animator.duration = 300
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    actionView.visibility = View.INVISIBLE
                }
            })
            animator.start()
        }
    }

    fun showAt(parent: View, actionView: View, clear: View, callback: () -> Unit) {
        this.actionView = actionView
        val location = IntArray(2)
        // The clear button's top margin is set to the y position of the given view in its window,
        // so the two line up.
        clear.getLocationInWindow(location)
        clearButton.layoutParams =
            clearButton.layoutParams.apply { (this as ViewGroup.MarginLayoutParams).topMargin = location[1] }
        val dismiss = DismissListener(actionView)
        setOnDismissListener { dismiss.onDismiss(); callback() }
        showAtLocation(parent, Gravity.CENTER, 0, 0)
    }

    /**
     * Step one shows the second guide. Step two shows the action view and slides it down from
     * -offset to 0; only when that animation ends can the popup be dismissed and the third guide
     * appear, so taps during the animation start it again. Step three dismisses. showAt must run
     * first, since it sets actionView.
     */
    fun advance(): Boolean {
        return if (!guideShown) {
            guideShown = true
            guideTwo.visibility = View.VISIBLE
            true
        } else if (!canDismiss) {
            actionView.visibility = View.VISIBLE
            val animator =
                ObjectAnimator.ofFloat(actionView, "translationY", -DragManager.offset, 0F)
            animator.duration = 300
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    setCanDismiss(true)
                    guideThree.visibility = View.VISIBLE
                }
            })
            animator.start()
            true
        } else if (dismissible and guideShown and canDismiss) {
            dismiss()
            true
        } else false
    }

}
