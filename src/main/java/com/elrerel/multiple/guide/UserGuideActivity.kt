/*
 * Shows a two-page swipeable guide that closes through either the close button or the button on
 * its last page. Both routes call finishGuide, which writes "is_new_user" as false through
 * PrefsHelper before finishing. The inner adapter inflates each page view when the pager asks for
 * it, adds it to the pager's container and removes it again when the page is destroyed.
 */
package com.elrerel.multiple.guide

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elrerel.multiple.R
import com.elrerel.multiple.storage.PrefsHelper
import kotlinx.android.synthetic.main.activity_guide.*

class UserGuideActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        viewpager_guide.adapter = GuidePagerAdapter()
        btn_close.setOnClickListener {
            finishGuide()
        }
        viewpager_guide.addOnPageChangeListener(PageChangeListener())
    }

    // Both exit buttons come through here, so the flag is always written before the activity
    // finishes.
    fun finishGuide() {
        PrefsHelper.putBoolean("is_new_user", false)
        finish()
    }

    // Left empty, so pressing back does not close the guide or skip the flag write in finishGuide.
    override fun onBackPressed() {
        //do nothing
    }

    // Declared inner so it can call finishGuide and use the activity as the inflater's context.
    inner class GuidePagerAdapter : PagerAdapter() {
        private val inflater = LayoutInflater.from(this@UserGuideActivity)

        /**
         * instantiateItem returns the page View itself, so comparing the view with the key object
         * is enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return 2
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item: View
            // With a count of 2, position 1 gets the last-page layout and its confirm button, and
            // position 0 gets the plain layout.
            if (count - 1 == position) {
                item = inflater.inflate(R.layout.pager_item_guide_last, container, false)
                item.findViewById<View>(R.id.btn_positive).setOnClickListener {
                    finishGuide()
                }
            } else {
                item = inflater.inflate(R.layout.pager_item_guide, container, false)
            }

            // The page must be attached here, because destroyItem removes the same view from the
            // container.
            container.addView(item)
            return item
        }
    }

    class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
        }
    }
}
