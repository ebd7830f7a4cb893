/*
 * Coordinates the animations of a drag gesture over a paged grid. The action bar slides in while
 * the pager shrinks and the menu and share views fade. The pager then moves down or back as the
 * drag reaches or leaves the actions. One shared instance gets its views from bindViews, which
 * must run before any animation method because the views are lateinit and itemHolders is filled
 * there. currentPosition indexes itemHolders (shortcut, rename, uninstall in that order) to choose
 * the highlighted entry, and animation end listeners refresh hitRect and each item's bounds so hit
 * tests use final positions.
 */
package com.elrerel.multiple.business

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Rect
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.elrerel.multiple.App
import com.elrerel.multiple.R
import com.elrerel.multiple.callback.Callback
import com.elrerel.multiple.model.ItemWrapper
import com.elrerel.multiple.storage.DisplayUtils
import com.elrerel.multiple.view.gridview.DragGridView

class DragManager {

    companion object {
        private const val ANIMATION_DURATION_L = 300L

        /**
         * Both offsets are computed once, when the companion is first loaded, so App.instance must
         * already be set by then. dpToPx turns 55 dp and 40 dp into pixels, stored as Float for
         * the animators.
         */
        private val offsetLargePx =
            DisplayUtils.dpToPx(App.instance.applicationContext, 55f).toFloat()

        private val offsetSmallPx =
            DisplayUtils.dpToPx(App.instance.applicationContext, 40f).toFloat()

        /**
         * Created on first access and shared afterwards; lazy initializes it in a thread-safe way
         * by default.
         */
        val instance by lazy { DragManager() }

        val offset get() = offsetLargePx

        /**
         * Renamed on the JVM because a function called getInstance would clash with the getter
         * that the instance property already generates.
         */
        @JvmName("instance") fun getInstance() = instance
    }

    /**
     * Index into itemHolders of the highlighted action; it must stay within the three entries that
     * bindViews adds, or the indexing calls below throw.
     */
    private var currentPosition = 0

    var cachedBitmap: Bitmap? = null

    /**
     * Filled with actionView's hit rectangle, in its parent's coordinates, when an expand or slide
     * animation ends; ActionItem.bounds instead hold global screen rectangles.
     */
    val hitRect = Rect()
    var isDragging = false

    private lateinit var statusListener: Callback

    fun setStatusListener(listener: Callback) { statusListener = listener }

    /**
     * Set from the grid's child rectangles at the first expandActions and kept while it stays
     * non-null, so later drags reuse the same rectangles.
     */
    var visibleRects: SparseArray<Rect>? = null

    /**
     * Order matters: index 0 is shortcut, 1 is rename and 2 is uninstall, matching the positions
     * passed to slideOutPager and onPageSelected.
     */
    val itemHolders = ArrayList<ActionItem>()
    private lateinit var viewPager: ViewPager
    private lateinit var actionView: View
    private lateinit var menuView: View
    private lateinit var shareView: View

    /**
     * Member extension, so it can only be called where a DragManager is in scope as receiver; when
     * findViewForId returns null nothing changes.
     */
    fun DragGridView.setCurrentItemAlpha(alpha: Float) {
        findViewForId()?.let {
            it.alpha = alpha
        }
    }

    /**
     * Pages are looked up by a tag equal to their page index, so each page's DragGridView must
     * carry that Int as its tag.
     */
    private fun getCurrentGridView(): DragGridView {
        return viewPager.findViewWithTag(viewPager.currentItem)
    }

    /**
     * Reveals the dragged item again and glides the pager back to translationY 0 from wherever it
     * stands, over 300 ms.
     */
    fun uninstallApp(appItem: ItemWrapper) {
        getCurrentGridView().revealDraggedItem(false)

        val animator: Animator = ObjectAnimator.ofFloat(
            viewPager,
            "translationY",
            viewPager.translationY,
            0f
        )
        animator.duration = ANIMATION_DURATION_L
        animator.start()

        // The removal does not wait for the animation to finish.
        LauncherManager.removeItem(appItem)
    }

    fun resetPagerPosition() {
        getCurrentGridView().revealDraggedItem(false)

        val animator: Animator = ObjectAnimator.ofFloat(
            viewPager,
            "translationY",
            viewPager.translationY,
            0f
        )
        animator.duration = ANIMATION_DURATION_L
        animator.start()
    }

    /**
     * Calls statusListener.onFailure first, then sets isDragging. The action bar drops from
     * -offsetLargePx to 0 while the pager scales to 92 percent and the menu and share views fade
     * out, all five animators running together for 300 ms.
     */
    fun expandActions(gridView: DragGridView) {
        statusListener.onFailure()
        isDragging = true
        //让action显示
        val translationYAction = ObjectAnimator.ofFloat(
            actionView,
            "translationY",
            -offsetLargePx,
            0f
        )
        translationYAction.interpolator = DecelerateInterpolator()
        val scaleX = ObjectAnimator.ofFloat(viewPager, "scaleX", 1f, 0.92f)
        val scaleY = ObjectAnimator.ofFloat(viewPager, "scaleY", 1f, 0.92f)
        val menuViewAnimator = ObjectAnimator.ofFloat(
            menuView, "alpha",
            1f, 0f
        )
        val shareViewAnimator = ObjectAnimator.ofFloat(
            shareView, "alpha",
            1f, 0f
        )
        val animatorSet = AnimatorSet()
        animatorSet.play(scaleX).with(scaleY).with(translationYAction).with(menuViewAnimator).with(shareViewAnimator)
        animatorSet.duration = ANIMATION_DURATION_L
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Only the first expand reads the child rectangles; actionView is made visible at
                // start so it is seen while sliding in.
                if (visibleRects == null) {
                    visibleRects = gridView.getChildVisibleRect()
                }
                actionView.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                //重新捕获View的在Screen的Rect
                actionView.getHitRect(hitRect)
                // Bounds are read only once the slide ends; read earlier they would reflect the
                // bar mid-animation.
                for (itemHolder in itemHolders) {
                    itemHolder.updateBounds()
                }
            }
        })
        animatorSet.start()
    }

    /**
     * Reverse of expandActions, with an accelerating slide back to -offsetLargePx; the end
     * listener needs setStatusListener to have run.
     */
    fun collapseActions() {
        //让action隐藏
        val translationYAction = ObjectAnimator.ofFloat(
            actionView,
            "translationY",
            0f, -offsetLargePx
        )
        translationYAction.interpolator = AccelerateInterpolator()
        val scaleX = ObjectAnimator.ofFloat(viewPager, "scaleX", 0.92f, 1f)
        val scaleY = ObjectAnimator.ofFloat(viewPager, "scaleY", 0.92f, 1f)
        val menuViewAnimator = ObjectAnimator.ofFloat(
            menuView,
            "alpha",
            0f,
            1f
        )
        val shareViewAnimator = ObjectAnimator.ofFloat(
            shareView,
            "alpha",
            0f,
            1f
        )
        val animatorSet = AnimatorSet()
        animatorSet.play(scaleX).with(scaleY).with(translationYAction).with(menuViewAnimator).with(shareViewAnimator)
        animatorSet.duration = ANIMATION_DURATION_L
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                actionView.visibility = View.INVISIBLE
                //清除cache
                viewPager.findViewWithTag<DragGridView>(viewPager.currentItem).clearViewBitmapCache()
                // The bar is hidden and the grid's bitmap cache cleared before the listener is
                // told, so onSuccess runs with the collapsed state already in place.
                statusListener.onSuccess()
            }
        })
        animatorSet.start()
    }

    /**
     * Must run before any animation method since all four views are lateinit; the three action
     * groups are looked up inside rootView, which becomes actionView.
     */
    fun bindViews(viewpager: ViewPager, rootView: ViewGroup, menu: View, share: View) {
        this.menuView = menu
        this.shareView = share
        this.viewPager = viewpager
        this.actionView = rootView

        val delRootView = actionView.findViewById<View>(R.id.action_uninstall_root)
        val delIcon = actionView.findViewById<View>(R.id.action_uninstall_icon)
        val delName = actionView.findViewById<View>(R.id.action_uninstall_name)
        val renameRootView = actionView.findViewById<View>(R.id.action_rename_root)
        val renameIcon = actionView.findViewById<View>(R.id.action_rename_icon)
        val renameName = actionView.findViewById<View>(R.id.action_rename_name)
        val shortcutRootView = actionView.findViewById<View>(R.id.action_shortcut_root)
        val shortcutIcon = actionView.findViewById<View>(R.id.action_shortcut_icon)
        val shortcutName = actionView.findViewById<View>(R.id.action_shortcut_name)

        // Cleared first so that binding again replaces the three holders instead of growing the
        // list to six.
        itemHolders.clear()
        itemHolders.add(ActionItem(shortcutRootView, shortcutIcon, shortcutName))
        itemHolders.add(ActionItem(renameRootView, renameIcon, renameName))
        itemHolders.add(ActionItem(delRootView, delIcon, delName))
    }

    fun restorePagerPosition() {
        val animatorSet = AnimatorSet()
        animatorSet.duration = ANIMATION_DURATION_L

        val translation: Animator = ObjectAnimator.ofFloat(
            viewPager,
            "translationY",
            viewPager.translationY,
            0f
        )

        // Only unhighlights the action; currentPosition keeps its value, so onPageSelected still
        // compares against it.
        itemHolders[currentPosition].setSelected(false)

        animatorSet.playTogether(translation)
        animatorSet.start()
    }

    /**
     * Hides the bar from its current offset and moves the pager relative to where it already is:
     * from translationY 40 with distance 100 it ends at 140.
     */
    fun moveActionsBy(distance: Int) {
        val animAction: Animator =
            ObjectAnimator.ofFloat(actionView, "translationY", actionView.translationY, -offsetLargePx)

        itemHolders[currentPosition].setSelected(false)

        val animPager: Animator = ObjectAnimator.ofFloat(
            viewPager,
            "translationY",
            viewPager.translationY,
            viewPager.translationY + distance
        )

        val animatorSet = AnimatorSet()
        animatorSet.duration = ANIMATION_DURATION_L
        animatorSet.playTogether(animAction, animPager)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                actionView.visibility = View.INVISIBLE
            }
        })
        animatorSet.start()
    }

    /**
     * The pager rises from offsetSmallPx to 0 and the current grid item is dimmed to alpha 0.2 as
     * it starts; bounds and hitRect are read again once it ends.
     */
    fun slideInPager() {
        val pagerAnimator: Animator =
            ObjectAnimator.ofFloat(viewPager, "translationY", offsetSmallPx, 0f)

        itemHolders[currentPosition].setSelected(false)

        val animationSet = AnimatorSet()
        animationSet.duration = ANIMATION_DURATION_L
        animationSet.playTogether(pagerAnimator)
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator?) {
                for (itemHolder in itemHolders) {
                    itemHolder.updateBounds()
                }
                actionView.getHitRect(hitRect)
            }

            override fun onAnimationStart(animation: Animator) {
                getCurrentGridView().setCurrentItemAlpha(0.2f)
            }
        })
        animationSet.start()
    }

    /**
     * Stores position before the pager drops from 0 to offsetSmallPx, so later unselect calls
     * clear this same holder; position must be 0, 1 or 2.
     */
    fun slideOutPager(position: Int) {
        currentPosition = position
        val pagerAnimator: Animator = ObjectAnimator.ofFloat(
            viewPager,
            "translationY",
            0f,
            offsetSmallPx
        )

        itemHolders[position].setSelected(true)

        val animationSet = AnimatorSet()
        animationSet.duration = ANIMATION_DURATION_L
        animationSet.playTogether(pagerAnimator)
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                for (itemHolder in itemHolders) {
                    itemHolder.updateBounds()
                }
                actionView.getHitRect(hitRect)
            }

            override fun onAnimationStart(animation: Animator) {
                // Hides the grid's current item fully while the pager is lowered.
                getCurrentGridView().setCurrentItemAlpha(0f)
            }
        })
        animationSet.start()
    }

    /**
     * Moves the highlight only when the index changes: going from 0 to 2 unselects shortcut and
     * selects uninstall, while an equal index does nothing.
     */
    fun onPageSelected(position: Int) {
        if (position != currentPosition) {
            val oldPosition = currentPosition
            currentPosition = position
            itemHolders[oldPosition].setSelected(false)
            itemHolders[currentPosition].setSelected(true)
        }
    }
}
