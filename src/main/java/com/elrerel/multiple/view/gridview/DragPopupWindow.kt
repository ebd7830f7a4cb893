/*
 * Full-screen transparent popup that carries a copy of an app icon while it is dragged, tracks
 * which action item it hovers over, and can switch to an uninstall confirmation panel. A caller
 * first invokes startDrag to show the window over the icon, then feeds each move event to
 * onDragMove, and on release calls handleRelease; returnTo can animate the icon back to a given
 * rectangle. Hover state and the chosen action index live in two fields that onDragMove writes and
 * handleRelease reads. DragManager supplies the hit area and the action item bounds, and receives
 * the pager slide and selection calls.
 */
package com.elrerel.multiple.view.gridview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elrerel.multiple.App
import com.elrerel.multiple.R
import com.elrerel.multiple.business.DragManager
import com.elrerel.multiple.business.LauncherManager
import com.elrerel.multiple.events.ContentEventLogger
import com.elrerel.multiple.model.ItemWrapper
import com.elrerel.multiple.storage.DisplayUtils
import com.elrerel.multiple.view.explosion.ExplosionField
import java.io.File

/**
 *
 * 拖拽浮窗
 * 包括浮窗上添加快捷方式的拖拽，长按删除图标拖拽
 */
class DragPopupWindow(
    val context: Context,
    appDrawable: BitmapDrawable,
    val appItem: ItemWrapper,
    private val position: Int
) :
    PopupWindow(context) {

    val dragImageView: ImageView by lazy { contentView.findViewById<ImageView>(R.id.img_drag) }
    val deleteImageView: ImageView by lazy { contentView.findViewById<ImageView>(R.id.img_icon_delete) }
    val deleteTips: TextView by lazy { contentView.findViewById<TextView>(R.id.tv_delete_tips) }
    val deleteRoot: View by lazy { contentView.findViewById<View>(R.id.ll_delete_view) }

    private val appInfo = appItem.appItem

    /**
     * Raw pointer coordinates at touch-down; onDragMove subtracts them from each event's raw
     * coordinates to get the finger's displacement.
     */
    private var touchStartX: Float = 0f
    /**
     * Window-relative top-left of the original icon, where the drag image starts; startY has the
     * status bar height already removed.
     */
    private var startX = 0f
    private var touchStartY: Float = 0f
    private var startY = 0f
    /**
     * True while the drag image is over an action item; cleared once it leaves
     * DragManager.hitRect.
     */
    private var hovering = false
    /**
     * Index of the hovered entry in DragManager.itemHolders, or -1 when none.
     */
    private var action = -1
    /**
     * Blocks repeated uninstall taps while the explosion runs, since each tap would otherwise call
     * uninstallApp again and add another ExplosionField.
     */
    var isUninstalling = false

    init {
        // With clipping off, the window is not confined to the screen bounds, so the MATCH_PARENT
        // window covers the whole display for the dragged icon.
        isClippingEnabled = false
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT

        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_pop_window_drag, null)
        // Cancel puts the pager back through DragManager and closes without uninstalling.
        contentView.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            DragManager.instance.resetPagerPosition()
            dismiss()
        }
        contentView.findViewById<View>(R.id.btn_uninstall).setOnClickListener {
            if (!isUninstalling) {
                isUninstalling = true
                DragManager.instance.uninstallApp(appItem)
                val explosionField = ExplosionField(context)
                // The popup is dismissed only when the explosion animation ends, so the effect
                // stays visible until then.
                explosionField.setAnimatorListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        dismiss()
                    }
                })
                (contentView as ViewGroup).addView(
                    explosionField, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                // The explosion starts from the delete icon set by showDeleteView, drawn in an
                // overlay added on top of the content view.
                explosionField.explode(deleteImageView)
            }
        }
        dragImageView.setImageDrawable(appDrawable)
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
    }

    /**
     * Returns true only when the uninstall panel was shown, so the popup stays open; rename and
     * shortcut run their action and still return false, as does releasing while not hovering.
     */
    fun handleRelease(): Boolean {
        // 悬停在操作项上时按对应操作处理：0 快捷方式，1 重命名，2 卸载
        if (hovering) {
            if (action == 2) {
                ContentEventLogger.instance.logShow("show_uninstall")
                showDeleteView()
                return true
            } else if (action == 1) {
                ContentEventLogger.instance.logShow("show_rename")
                renameApp()
            } else if (action == 0) {
                ContentEventLogger.instance.logShow("show_shortcut")
                addShortcut()
            }
        }
        return false
    }

    private fun addShortcut() {
        LauncherManager.instance.createShortcut(appInfo)
        DragManager.instance.restorePagerPosition()
    }

    /**
     * Restores the pager first, then asks LauncherManager to rename, passing the grid position
     * given at construction.
     */
    private fun renameApp() {
        DragManager.instance.restorePagerPosition()
        LauncherManager.instance.rename(appInfo, position)
    }

    /**
     * Hides the drag image and shows the uninstall panel with the app title in the tip text.
     */
    fun showDeleteView() {
        deleteRoot.visibility = View.VISIBLE
        dragImageView.visibility = View.INVISIBLE
        deleteTips.text = context.getString(R.string.uninstall, appInfo.title)
        // The icon comes from the in-memory drawable first; with no drawable and no path it uses
        // the default image; otherwise Glide loads the file at iconPath, with the default image as
        // placeholder and error image.
        if (appInfo.icon != null) {
            deleteImageView.setImageDrawable(appInfo.icon)
        } else if (appInfo.iconPath.isNullOrEmpty()) {
            deleteImageView.setImageResource(R.mipmap.ic_icon_default)
        } else {
            Glide.with(App.instance).load(File(appInfo.iconPath))
                .apply(RequestOptions.placeholderOf(R.mipmap.ic_icon_default).error(R.mipmap.ic_icon_default))
                .into(deleteImageView)
        }
        // Shifts the action items by the delete panel's height; a view not yet laid out reports 0,
        // which gives no shift.
        DragManager.instance.moveActionsBy(deleteRoot.findViewById<View>(R.id.ll_delete).height)
    }

    /**
     * Shows the popup at the window origin, places the drag image over iconView's on-screen
     * rectangle, then enlarges it by 10%.
     */
    fun startDrag(iconView: View, touchDownX: Float, touchDownY: Float) {
        showAtLocation(iconView, Gravity.NO_GRAVITY, 0, 0)
        val rect = Rect()
        iconView.getGlobalVisibleRect(rect)
        touchStartX = touchDownX
        touchStartY = touchDownY
        startX = rect.left.toFloat()
        // Global coordinates include the status bar, which is subtracted to get the window
        // translation; e.g. global top 300 with a 72 px bar gives startY 228.
        startY = rect.top.toFloat() - DisplayUtils.getStatusBarHeight(true)

        dragImageView.translationX = startX
        dragImageView.translationY = startY

        playScaleUp()
    }

    /**
     * Moves the image by the finger's raw displacement: startX 100, touch-down rawX 150 and
     * current rawX 170 give translationX 120.
     */
    fun onDragMove(event: MotionEvent) {
        //进行窗口内部的 View 动画
        dragImageView.translationX = startX + event.rawX - touchStartX
        dragImageView.translationY = startY + event.rawY - touchStartY

        val targetRect = Rect()
        dragImageView.getHitRect(targetRect)
        // Leaving the hit area while hovering clears the action and slides the pager back in.
        // Otherwise, even outside the area when not hovering, the image center is tested against
        // each action item's bounds.
        if (!Rect.intersects(
                DragManager.instance.hitRect,
                targetRect
            ) and hovering
        ) {
            hovering = false
            action = -1
            DragManager.instance.slideInPager()
        } else {
            val index = DragManager.instance.itemHolders.indexOfFirst { actionItem ->
                actionItem.bounds.contains(targetRect.centerX(), targetRect.centerY())
            }
            // The first item entered slides the pager out at that index; later items reached while
            // hovering only change the selected page. A center outside every item leaves hovering
            // and action unchanged.
            if (index != -1) {
                if (!hovering) {
                    hovering = true
                    DragManager.instance.slideOutPager(index)
                } else {
                    DragManager.instance.onPageSelected(index)
                }
                action = index
            }
        }
    }

    /**
     * Animates the drag image's center onto rect's center while it shrinks back to normal size;
     * the offset makes the hit rect comparable with rect, which is taken to include the status
     * bar.
     */
    fun returnTo(rect: Rect, listener: Animator.AnimatorListener) {
        val targetRect = Rect()
        dragImageView.getHitRect(targetRect)
        // 在 showAtLocation 之后拿到的坐标是不包括状态栏高度的
        targetRect.offset(0, DisplayUtils.getStatusBarHeight(true))
        val hitCenterX = targetRect.centerX()
        val hitCenterY = targetRect.centerY()
        // E.g. rect center (200, 500) and shifted image center (230, 470) give offsets -30 and 30.
        val offsetX = rect.centerX() - hitCenterX
        val offsetY = rect.centerY() - hitCenterY

        playReturnAnimation(
            dragImageView.translationX,
            dragImageView.translationX + offsetX,
            dragImageView.translationY,
            dragImageView.translationY + offsetY,
            listener
        )
    }

    /**
     * Scales the drag image to 1.1 over 300 ms; playReturnAnimation starts at 1.1 to undo this.
     */
    private fun playScaleUp() {
        contentView?.let {
            val scaleX = ObjectAnimator.ofFloat(dragImageView, "scaleX", 1f, 1.1f)
            val scaleY = ObjectAnimator.ofFloat(dragImageView, "scaleY", 1f, 1.1f)
            val animatorSet = AnimatorSet()
            animatorSet.duration = 300
            animatorSet.play(scaleX).with(scaleY)
            animatorSet.start()
        }
    }

    /**
     * Runs both scales and both translations together over 300 ms; these parameters shadow the
     * startX and startY fields.
     */
    private fun playReturnAnimation(
        startX: Float,
        endX: Float,
        startY: Float,
        endY: Float,
        listener: Animator.AnimatorListener
    ) {
        contentView?.let {
            val animatorSet = AnimatorSet()
            val scaleX = ObjectAnimator.ofFloat(dragImageView, "scaleX", 1.1f, 1f)
            val scaleY = ObjectAnimator.ofFloat(dragImageView, "scaleY", 1.1f, 1f)
            val positionX = ObjectAnimator.ofFloat(dragImageView, "translationX", startX, endX)
            val positionY = ObjectAnimator.ofFloat(dragImageView, "translationY", startY, endY)
            animatorSet.duration = 300
            animatorSet.play(scaleX).with(scaleY).with(positionX).with(positionY)
            animatorSet.addListener(listener)
            animatorSet.start()
        }
    }

    companion object
}
