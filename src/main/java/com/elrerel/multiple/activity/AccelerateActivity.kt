/*
 * Plays a clearing animation while ProcessWhitelistKiller runs on a background task. Each time the
 * window gains focus, the rocket background starts spinning and the rocket icon flies up. When the
 * flight ends, the tips label pops in, and 1.5 seconds later the screen finishes with a custom
 * exit transition. Started sets are kept in a list so that onDestroy can cancel the spin, which
 * never stops on its own.
 */
package com.elrerel.multiple.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import com.elrerel.multiple.R
import com.elrerel.multiple.storage.TaskRunner
import kotlinx.android.synthetic.main.activity_clear.*

class AccelerateActivity : AppCompatActivity() {
    // The sets started on each focus; their rotation never ends by itself, so they are cancelled
    // when the screen goes.
    private val animations = ArrayList<Animator>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clear)
    }

    // Once the window has focus the views have been laid out, so img_rocket_icon.bottom below
    // holds a real position; each regain of focus starts another round.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            startAnimations()
            TaskRunner.instance.executeInBackground(true, ProcessWhitelistKiller)
        }
    }

    fun startAnimations() {
        val baseset = AnimatorSet()

        // This rotation repeats until the screen is destroyed, so baseset never ends on its own.
        // The next steps hang off the end of the rocket move instead.
        val rotation = ObjectAnimator.ofFloat(img_rocket_bg, "rotation", 0f, 360f)
                .let {
                    it.interpolator = LinearInterpolator()
                    it.repeatCount = ValueAnimator.INFINITE
                    it.duration = 1000
                    it
                }

        // Shifts the icon up by its own bottom coordinate, e.g. a bottom of 400 px animates
        // translationY from 0 to -400, which puts its bottom edge at the top of its parent.
        val translation = ObjectAnimator.ofFloat(img_rocket_icon, "translationY", 0f, -img_rocket_icon.bottom.toFloat())
                .let {
                    it.interpolator = AccelerateInterpolator()
                    it.duration = 1000
                    it
                }

        baseset.playTogether(rotation, translation)

        translation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                val set = AnimatorSet()

                // Shown before the animators run; alpha and scale start at 0, so the label fades
                // in and grows from nothing over 600 ms.
                tv_clear_tips.visibility = View.VISIBLE
                val alpha = ObjectAnimator.ofFloat(tv_clear_tips, "alpha", 0f, 1f)
                val scalex = ObjectAnimator.ofFloat(tv_clear_tips, "scaleX", 0f, 1f)
                val scaley = ObjectAnimator.ofFloat(tv_clear_tips, "scaleY", 0f, 1f)
                set.playTogether(alpha, scalex, scaley)
                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The 1500 ms pause after the tips finish keeps them on screen before the
                        // activity closes.
                        Handler().postDelayed({
                            this@AccelerateActivity.finish()
                            // 0 means no enter animation for the screen beneath; only the exit
                            // animation plays.
                            this@AccelerateActivity.overridePendingTransition(0, R.anim.clear_translucent_exit)
                        }, 1500)
                    }
                })
                set.duration = 600
                set.start()
            }
        })
        baseset.start()
        animations.add(baseset)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the endless rotation, which would otherwise keep running after the
        // screen is gone.
        animations.forEach { it.cancel() }
    }
}
