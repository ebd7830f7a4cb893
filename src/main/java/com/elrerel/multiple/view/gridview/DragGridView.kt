package com.elrerel.multiple.view.gridview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.GridView
import com.elrerel.multiple.model.ItemWrapper
import com.elrerel.multiple.business.DragManager
import java.util.LinkedList
import java.util.Locale

/**
 *   Drag and drop view for grid layout supporting
 *   multiple rows and columns
 *
 */
class DragGridView : GridView {
	// Listeners
	private var scrollListener: AbsListView.OnScrollListener? = null
	private var dropListener: OnDropListener? = null
	private var dragListener: OnDragListener? = null
	private var editModeListener: OnEditModeChangeListener? = null
	private var itemClickListener: AdapterView.OnItemClickListener? = null
	var checkRunnable = CheckRunnable()

	private var downX = -1 // Where the last DOWN event was registered
	private var downY = -1
	private var currentY = -1 // Where our pointer is currently
	private var currentX = -1
	// Lists
	private val visibleItemIds = ArrayList<Long>()

	// Views
	private var dragView: DragPopupWindow? = null

	private var dragBounds: Rect? = null // Drag bounds for dragged views
	// Ids and positions
	private var draggedItemId = INVALID_ID.toLong()

	// Offsets
	private var offsetY = 0
	private var offsetX = 0

	private var activePointerId = INVALID_ID
	private var downRawX = 0f
	private var downRawY = 0f
	private var slop = 0

	// Animation
	private var isDragAnimating = false
	private var isReorderAnimating = false

	// Internal class for moving views
	private inner class PendingMove(private val deltaX: Int, private val deltaY: Int, private val mobileView: View, val shouldShift: Boolean) {

		var pendingView: View? = null

		fun startMove(previousMobilePosition: Int, newMobilePos: Int) {
			val preDrawMove = PreDrawMove(mobileView, previousMobilePosition, newMobilePos)
			this@DragGridView.viewTreeObserver.addOnPreDrawListener(preDrawMove)
			// Below API 21 the dragged item's view is captured before the relayout, not in
			// onPreDraw.
			if (isPreLollipop) {
				pendingView = findViewForId(draggedItemId)
			}
		}

		private inner class PreDrawMove(private val previousMobileView: View, private val fromPosition: Int, private val toPosition: Int) : ViewTreeObserver.OnPreDrawListener {
			override fun onPreDraw(): Boolean {
				// Runs once, on the first pre-draw after the adapter move. At that point the
				// children are laid out in their new positions but not yet drawn.
				this@DragGridView.viewTreeObserver.removeOnPreDrawListener(this)
				// Adjust drag offset
				offsetY += deltaY
				// The drag offsets absorb the finger distance at the moment of the drop, because
				// performDrop resets downX/downY to the current point. Example: a center of 100,
				// offset 0 and a move of 80 gives 180; after the drop the offset is 80 and the
				// distance is 0, so the center is still 180.
				offsetX += deltaX
				// Animate shift
				if (shouldShift) {
					animateShift(fromPosition, toPosition)
				}
				// Show the previous mobile view
				previousMobileView.alpha = 1f
				// From API 21 the dragged item's view is looked up after the relayout, so the dim
				// lands on whichever child now holds the dragged id.
				if (!isPreLollipop) {
					pendingView = findViewForId(draggedItemId)
				}
				if (pendingView != null) {
					pendingView!!.alpha = 0.1f
				}
				return true
			}
		}
	}

	// Class for holding drag target info
	class DragTarget(// Holder members
			val targetId: Long, // Id for the target view (to check temporal stability)
			// Online members
			private val targetView: View, // The target view we are moving into
			val mobileView: View, // The mobile view (the one being dragged)
			val deltaX: Int, // The delta for x-axis between target and mobile view
			val deltaY: Int, // The delta for y-axis between target and mobile view
			val rawPos: Int, // The raw position corresponding to targetView (for listener callbacks)
			val targetPos: Int) {// The target position corresponding to targetView (for listener callbacks)

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is DragTarget) return false

			if (targetId != other.targetId) return false
			if (targetView != other.targetView) return false
			if (mobileView != other.mobileView) return false
			if (deltaX != other.deltaX) return false
			if (deltaY != other.deltaY) return false
			if (rawPos != other.rawPos) return false
			return if (targetPos != other.targetPos) false else true

		}

		override fun hashCode(): Int {
			// Folds the Long the same way Long.hashCode does, so hashCode stays consistent with
			// equals.
			var result = (targetId xor (targetId.ushr(32))).toInt()
			result = 31 * result + targetView.hashCode()
			result = 31 * result + mobileView.hashCode()
			result = 31 * result + deltaX
			result = 31 * result + deltaY
			result = 31 * result + rawPos
			result = 31 * result + targetPos
			return result
		}

		override fun toString(): String {
			return "Target(targetId=" + targetId +
					", targetView=" + targetView +
					", mobileView=" + mobileView +
					", deltaX=" + deltaX +
					", deltaY=" + deltaY +
					", rawPos=" + rawPos +
					", targetPos=" + targetPos +
					")"
		}

	}

	// Interfaces
	interface OnDropListener {
		fun onDrop()
	}

	interface OnDragListener {
		fun onDragStart(position: Int)

		fun onDragMove(x: Int, y: Int)
	}

	interface OnEditModeChangeListener {
		fun onDragStateChanged(edited: Boolean)
	}

	val isDragEnabled: Boolean
		get() = DragManager.instance.isDragging

	private val adapterInterface: GridController
		get() = adapter as GridController

	private val columnCount: Int
		get() = adapterInterface.getColumnCount()

	inner class CheckRunnable : Runnable {
		private var target: DragTarget? = null

		val targetId: Long
			get() = if (target != null) target!!.targetId else INVALID_ID.toLong()

		fun setTarget(target: DragTarget?) {
			this.target = target
		}

		override fun run() {
			if (target != null && isDragEnabled) {
				// Temporal stability check: the drop only happens if, after the delay, the same
				// target id is still the one findDragTarget returns.
				val potential = findDragTarget()
				if (potential != null && potential.targetId == target!!.targetId) {
					performDrop(potential)
				}
			}
			// Always cleared, so targetId reads INVALID_ID until the next scheduleCheck.
			target = null
		}
	}

	constructor(context: Context) : super(context) {
		init(context)
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		init(context)
	}

	constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
		init(context)
	}

	override fun setOnScrollListener(l: AbsListView.OnScrollListener) {
		scrollListener = l
		super.setOnScrollListener(l)
	}

	/**
	 * Register callback for drop events
	 *
	 * @param listener OnDropListener
	 */
	fun setOnDropListener(listener: OnDropListener) {
		dropListener = listener
	}

	/**
	 * Register callback for dragging events
	 *
	 * @param listener OnDragListener
	 */
	fun setOnDragListener(listener: OnDragListener) {
		dragListener = listener
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
	}

	/**
	 * Initiate drag and drop on the given item.
	 *
	 * @param position of the adapter item
	 * @param mobileView view for the currently selected mobile item
	 */
	fun startDrag(position: Int, mobileView: View) {
		// Get touched view, drag and drop
		requestDisallowInterceptTouchEvent(true)
		beginDrag(position, mobileView)
		if (null != editModeListener) {
			editModeListener!!.onDragStateChanged(true)
		}
	}

	fun setOnEditModeChangeListener(listener: OnEditModeChangeListener) {
		editModeListener = listener
	}

	override fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
		itemClickListener = listener
		// The super listener is always the forwarder, which reads itemClickListener at click time,
		// so a null listener suppresses clicks.
		super.setOnItemClickListener(mItemClickForwarder)
	}

	private val mItemClickForwarder = object : AdapterView.OnItemClickListener {
		override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
			if (itemClickListener != null) {
				itemClickListener!!.onItemClick(parent, view, position, id)
			}
		}
	}

	/**
	 * Initialize drag details
	 *
	 * @param context Context
	 */
	fun init(context: Context) {}

	/**
	 * Asks the adapter for the positions to use when the target
	 * position can not be moved into directly.
	 */
	private fun findReorderTarget(from: Int, to: Int): Position? {
		// Let listener know where we are
		if (dragListener != null) {
			dragListener!!.onDragMove(from, to)
		}
		// Let the adapter shift the items and give the positions to animate
		return adapterInterface.shiftItem(from, to)
	}

	/**
	 * This method does the reordering of adapter items.
	 *
	 * @param from int the raw position
	 * @param to int the target position
	 */
	private fun moveItem(from: Int, to: Int) {
		// Let listener know where we are
		if (dragListener != null) {
			dragListener!!.onDragMove(from, to)
		}
		// Let the adapter move the item
		adapterInterface.moveItem(from, to)
	}

	/**
	 * This method gets the drawable representing the view being dragged
	 *
	 * @param v View
	 * @return BitmapDrawable
	 */
	private fun createDragDrawable(v: View): BitmapDrawable {
		val measuredWidth = v.width
		val measuredHeight = v.height
		val top = v.top
		val left = v.left
		// Create bitmap
		val bitmap = captureViewBitmap(v)
		// Create drawable
		val drawable = BitmapDrawable(resources, bitmap)
		// Configure drawable
		dragBounds = Rect(left, top, left + measuredWidth, top + measuredHeight)
		drawable.bounds = dragBounds!!
		// Return
		return drawable
	}

	/**
	 * This method returns bitmap for view being captured.
	 *
	 * @param v View
	 * @return Bitmap
	 */
	private fun captureViewBitmap(v: View): Bitmap {
		// Get bitmap
		val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
		// Create canvas
		val canvas = Canvas(bitmap)
		// The pressed state is cleared before drawing, so the snapshot does not show a pressed
		// highlight.
		v.isPressed = false
		v.draw(canvas)
		// Return bitmap
		return bitmap
	}

	/**
	 * This method registers the visible positions to be used as drag targets
	 *
	 * @param primaryId Long
	 */
	private fun collectVisibleIds(primaryId: Long) {
		// Clear any previous ids
		visibleItemIds.clear()
		// Figure out which positions we have around us
		val primaryPos = positionForId(primaryId)
		val lastPos = lastVisiblePosition
		for (pos in firstVisiblePosition..lastPos) {
			// Ignore the main position
			if (primaryPos != pos && adapterInterface.isReorderable(pos)) {
				val itemId = getItemIdAt(pos)
				visibleItemIds.add(itemId)
			}
		}
	}

	/**
	 * This method determines the position of the child view based on its
	 * underlying item id.
	 *
	 * @param itemId Long
	 * @return Int
	 */
	fun positionForId(itemId: Long): Int {
		val v = findViewForId(itemId)
		return if (v == null) {
			INVALID_POSITION
		} else {
			getPositionForView(v)
		}
	}

	/**
	 * This method determines the child view based on its
	 * underlying item id.
	 *
	 * @param itemId Long
	 * @return View or null if not found
	 */
	fun findViewForId(itemId: Long = draggedItemId): View? {
		val firstPos = firstVisiblePosition
		val adapter = adapter
		val count = childCount
		for (i in 0..count - 1) {
			val v = getChildAt(i)
			val position = firstPos + i
			// Child i shows adapter position firstVisiblePosition + i. The count check keeps
			// getItemId within the adapter range.
			if (position < adapter.getCount() && adapter.getItemId(position) == itemId) {
				return v
			}
		}
		return null
	}

	/**
	 * Handle touch interaction
	 *
	 * @return boolean
	 */
	override fun onTouchEvent(event: MotionEvent): Boolean {
		when (event.action and MotionEvent.ACTION_MASK) {
			MotionEvent.ACTION_DOWN -> {
				// Remember our starting point
				downX = event.x.toInt()
				downY = event.y.toInt()
				downRawX = event.rawX
				downRawY = event.rawY
				activePointerId = event.getPointerId(0)

			}
			MotionEvent.ACTION_POINTER_UP -> {
				// The masked bits of action hold the index of the pointer going up. Only the
				// pointer that started the gesture ends the drag.
				val pointerIndex = event.action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
				val pointerId = event.getPointerId(pointerIndex)
				if (pointerId == activePointerId) {
					finishDrag()
				}
			}
			MotionEvent.ACTION_MOVE -> {
				// Move events after the drag pointer has been released, or without a prior DOWN,
				// go to the default GridView handling.
				if (activePointerId == INVALID_ID) {
					return super.onTouchEvent(event)
				}

				val pointerIndex = event.findPointerIndex(activePointerId)

				currentY = event.getY(pointerIndex).toInt()
				currentX = event.getX(pointerIndex).toInt()

				if (isDragEnabled) {
					// Handle drag move
					if (dragView != null && dragView!!.isShowing) {
						dragView!!.onDragMove(event)
					}

					updateDragTarget()
				}
			}
			MotionEvent.ACTION_UP -> {
				finishDrag()
				if (isDragEnabled && dropListener != null) {
					dropListener!!.onDrop()
				}
			}
			MotionEvent.ACTION_CANCEL -> {
				// Read before cancelDrag, which ends the drag.
				val dragging = isDragEnabled
				cancelDrag()
				if (dragging && dropListener != null) {
					dropListener!!.onDrop()
				}
			}
		}
		// While dragging, every event is consumed, so the GridView never scrolls or fires clicks.
		return if (isDragEnabled) {
			// true here will also disable scroll
			// Ignore other actions here while dragging
			true
		} else {
			super.onTouchEvent(event)
		}
	}

	/**
	 * This method is called to start drag operation for the
	 * given grid child view.
	 *
	 * @param itemIndex int the item index
	 * @param mobileView View that is used to create bitmap of the drag operation
	 */
	private fun beginDrag(itemIndex: Int, mobileView: View) {
		// Reset offsets
		offsetY = 0
		offsetX = 0

		draggedItemId = getAdapter().getItemId(itemIndex)

		// Create drag view
		val drawable = createDragDrawable(mobileView)
		val item = getAdapter().getItem(itemIndex)
		// The adapter item must be an ItemWrapper and the view tag an Int, otherwise the casts
		// throw.
		dragView = DragPopupWindow(context, drawable, item as ItemWrapper, tag as Int)
		dragView!!.startDrag(mobileView, downRawX, downRawY)

		// Dim the original view shortly after the drag starts
		postDelayed({ mobileView.alpha = 0.1f }, 100)

		collectVisibleIds(draggedItemId)

		// Call listener
		if (dragListener != null) {
			dragListener!!.onDragStart(itemIndex)
		}
	}

	fun getChildVisibleRect(): SparseArray<Rect> {
		// Keys are child indices and rects are in screen coordinates. 12 is only an initial
		// capacity.
		val sparseArray = SparseArray<Rect>(12)
		for (i in 0..childCount - 1) {
			val view = getChildAt(i)
			val rect = Rect()
			view.getGlobalVisibleRect(rect)
			sparseArray.put(i, rect)
		}
		return sparseArray
	}

	/**
	 * Drops the drawing caches of the children, which hold their look from before the drag.
	 */
	fun clearViewBitmapCache() {
		for (i in 0 until childCount) {
			getChildAt(i).destroyDrawingCache()
		}
	}

	private fun finishDrag() {
		// handleRelease is only asked when the popup is showing. A true result ends the drag
		// without the return animation and without revealing the item.
		val needDelete = if (dragView != null && dragView!!.isShowing) dragView!!.handleRelease() else false
		activePointerId = INVALID_ID
		if (isDragEnabled) {
			if (needDelete) {
				endDrag(false)
			} else {
				val targetView = findViewForId(draggedItemId)
				val dragView = this.dragView
				if (targetView != null && dragView != null && dragView.isShowing) {
					val visibleRects: SparseArray<Rect>? = DragManager.instance.visibleRects
					// visibleRects must be set on DragManager and is indexed by adapter position,
					// not child index.
					val returnRect = visibleRects!!.get(getPositionForView(targetView))
					dragView.returnTo(returnRect, object : AnimatorListenerAdapter() {
						override fun onAnimationStart(animation: Animator?) {
							isDragAnimating = true
							updateEnabled()
						}

						override fun onAnimationEnd(animation: Animator?) {
							isDragAnimating = false
							updateEnabled()
							// The popup is dismissed and the item revealed only after the return
							// animation ends.
							endDrag(true)
						}
					})
				}
			}
			DragManager.instance.collapseActions()
		} else {
			// Not dragging: only the pointer and popup state are reset.
			cancelDrag()
		}
	}

	fun revealDraggedItem(needRevealItem: Boolean) {
		val targetView = findViewForId()

		if (targetView != null) {
			if (needRevealItem) {
				// The item stays invisible until the next pre-draw pass, then is shown at full
				// alpha once.
				targetView.alpha = 0.0f
				viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
					override fun onPreDraw(): Boolean {
						viewTreeObserver.removeOnPreDrawListener(this)
						targetView.alpha = 1.0f
						return true
					}
				})
			} else {
				targetView.alpha = 1.0f
			}
		}

		visibleItemIds.clear()
		// After this call findViewForId() with no argument no longer matches a child.
		draggedItemId = INVALID_ID.toLong()
	}

	private fun endDrag(needRevealItem: Boolean) {
		val targetView = findViewForId(draggedItemId)
		if (needRevealItem) {
			// Dismissal is posted so it runs after the current event or animation callback
			// completes.
			post {
				if (dragView != null) {
					dragView!!.dismiss()
					dragView = null
				}
			}
			targetView?.alpha = 1.0f
			visibleItemIds.clear()
			draggedItemId = INVALID_ID.toLong()
		}

		// Always cleared, even when needRevealItem is false. In that case the dragged id is kept
		// for revealDraggedItem.
		DragManager.instance.isDragging = false
		if (null != editModeListener) {
			editModeListener!!.onDragStateChanged(false)
		}
	}

	private fun updateEnabled() {
		// Touch input is disabled while either the return animation or a shift/pulse animation
		// runs.
		isEnabled = !isDragAnimating && !isReorderAnimating
	}

	private fun cancelDrag() {
		activePointerId = INVALID_ID
		endDrag(true)
	}

	fun performDrop(target: DragTarget) {
		var from = target.rawPos
		var to = target.targetPos

		val gridController = adapterInterface
		// Restart the distance baseline at the current point. PendingMove adds
		// target.deltaX/deltaY to the offsets so the drag center does not jump.
		downY = currentY
		downX = currentX
		collectVisibleIds(draggedItemId)
		val isEmptyTarget = gridController.isEmptySlot(to)
		if (isEmptyTarget) {
			moveItem(from, to)
		} else {
			// When the target is taken, the adapter supplies the pair of positions to
			// animate. If it returns null, the raw from/to pair is kept.
			val nextPosition = findReorderTarget(from, to)
			if (nextPosition != null) {
				from = nextPosition.originalPosition
				to = nextPosition.targetPosition
			}
		}
		val pending = PendingMove(target.deltaX, target.deltaY, target.mobileView, !isEmptyTarget)
		pending.startMove(from, to)
	}

	/**
	 * Determines target based on currently dragged view target location.
	 *
	 * @return DragTarget if a target is found, null otherwise.
	 */
	fun findDragTarget(): DragTarget? {
		val itemId = draggedItemId
		// Current drag target
		var target: DragTarget? = null
		// Distance moved since the last down position
		val distanceY = currentY - downY
		val distanceX = currentX - downX
		// Center of the dragged bounds, including the offsets of earlier moves
		val dragCenterY = dragBounds!!.centerY() + offsetY + distanceY
		val dragCenterX = dragBounds!!.centerX() + offsetX + distanceX
		val draggedView = findViewForId(itemId)
		// The position of the dragged view
		val draggedGridPosition = getGridPosition(draggedView)
		// Check mCurrentX an mCurrentY
		if (!isPointOverChild(currentX, currentY)) {
			return null
		}

		// Check visible items
		var deltaX = 0f
		var deltaY = 0f
		var intersectX: Float
		var intersectY: Float
		// Among the candidates whose bounds the drag center has crossed, keep the one whose center
		// is farthest from the dragged view on both axes. Diagonal neighbors need both axes
		// crossed; straight neighbors need one axis past the slop.
		for (targetId in visibleItemIds) {
			val targetView = findViewForId(targetId)
			if (targetView == null) {
				continue
			}
			// Target position
			val position = getGridPosition(targetView)
			if (isAboveRight(position, draggedGridPosition) && (dragCenterY < targetView.bottom && dragCenterX > targetView.left)
					|| isAboveLeft(position, draggedGridPosition) && (dragCenterY < targetView.bottom && dragCenterX < targetView.right)
					|| isBelowRight(position, draggedGridPosition) && (dragCenterY > targetView.top && dragCenterX > targetView.left)
					|| isBelowLeft(position, draggedGridPosition) && (dragCenterY > targetView.top && dragCenterX < targetView.right)
					|| isAbove(position, draggedGridPosition) && dragCenterY < targetView.bottom - slop
					|| isBelow(position, draggedGridPosition) && dragCenterY > targetView.top + slop
					|| isLeftOf(position, draggedGridPosition) && dragCenterX > targetView.left + slop
					|| isRightOf(position, draggedGridPosition) && dragCenterX < targetView.right - slop) {
				// How close are the two targets, we use distance from center to target x
				intersectX = Math.abs(GridHelper.getCenterX(targetView) - GridHelper.getCenterX(draggedView!!))
				intersectY = Math.abs(GridHelper.getCenterY(targetView) - GridHelper.getCenterY(draggedView))
				if (intersectX >= deltaX && intersectY >= deltaY) {
					deltaX = intersectX
					deltaY = intersectY
					target = DragTarget(targetId, targetView, draggedView, distanceX, distanceY, getPositionForView(draggedView), getPositionForView(targetView))
				}
			}
		}
		// Return drag target
		return target
	}

	/**
	 * This method checks whether the given point is over one of the
	 * grid children.
	 *
	 * @param x int
	 * @param y int
	 * @return Boolean
	 */
	fun isPointOverChild(x: Int, y: Int): Boolean {
		val hitRect = Rect()
		// Hit rects are in this view's coordinates, the same space as the event x/y.
		for (index in childCount - 1 downTo 0) {
			getChildAt(index).getHitRect(hitRect)
			if (hitRect.contains(x, y)) {
				return true
			}
		}
		return false
	}

	/**
	 * This method cancel a scheduled target check
	 */
	private fun cancelScheduledCheck() {
		checkRunnable.setTarget(null)
		removeCallbacks(checkRunnable)
	}

	/**
	 * This method publishes a target update after a delay.
	 *
	 * @param target DragTarget: target to publish
	 * @param delay long: delay before publishing
	 */
	private fun scheduleCheck(target: DragTarget, delay: Long) {
		removeCallbacks(checkRunnable)
		// Set target
		checkRunnable.setTarget(target)
		postDelayed(checkRunnable, delay)
	}

	/**
	 * Determines if a view needs updating after a
	 * drag event occurred.
	 */
	private fun updateDragTarget() {
		// Get a concrete target
		val target = findDragTarget()
		if (target != null) {
			val gridController = adapterInterface
			val positionFrom = target.rawPos
			val positionTo = target.targetPos
			if (positionTo != INVALID_POSITION &&
					gridController.isReorderable(positionFrom) &&
					gridController.isReorderable(positionTo)) {
				// Check if target has changed
				if (checkRunnable.targetId != target.targetId) {
					// When target changes
					if (gridController.isEmptySlot(positionTo)) {
						// Publish soon
						scheduleCheck(target, 100)
					} else {
						// Schedule a little further out
						scheduleCheck(target, 200)
					}
				}
			} else {
				cancelScheduledCheck()
				collectVisibleIds(draggedItemId)
			}
		}
	}

	// Detect which position is below left
	private fun isBelowLeft(neighbor: Point, touched: Point): Boolean {
		return if (isLtr) {
			neighbor.y > touched.y && neighbor.x < touched.x
		} else {
			neighbor.y > touched.y && neighbor.x > touched.x
		}
	}

	// Detect which position is below right
	private fun isBelowRight(neighbor: Point, touched: Point): Boolean {
		return if (isLtr) {
			neighbor.y > touched.y && neighbor.x > touched.x
		} else {
			neighbor.y > touched.y && neighbor.x < touched.x
		}
	}

	// Detect which position is above left
	private fun isAboveLeft(neighbor: Point, touched: Point): Boolean {
		return if (isLtr) {
			neighbor.y < touched.y && neighbor.x < touched.x
		} else {
			neighbor.y < touched.y && neighbor.x > touched.x
		}
	}

	// Detect which position is above right
	private fun isAboveRight(neighbor: Point, touched: Point): Boolean {
		return if (isLtr) {
			neighbor.y < touched.y && neighbor.x > touched.x
		} else {
			neighbor.y < touched.y && neighbor.x < touched.x
		}
	}

	// Detect which position is above
	private fun isAbove(neighbor: Point, touched: Point): Boolean {
		return neighbor.y < touched.y && neighbor.x == touched.x
	}

	// Detect which position is below
	private fun isBelow(neighbor: Point, touched: Point): Boolean {
		return neighbor.y > touched.y && neighbor.x == touched.x
	}

	// Detect which position is left of me
	private fun isLeftOf(neighbor: Point, touched: Point): Boolean {
		return if (isLtr) {
			neighbor.y == touched.y && neighbor.x > touched.x
		} else {
			neighbor.y == touched.y && neighbor.x < touched.x
		}
	}

	// Detect which position is right of me
	private fun isRightOf(neighbor: Point, touched: Point): Boolean {
		return if (isLtr) {
			neighbor.y == touched.y && neighbor.x < touched.x
		} else {
			neighbor.y == touched.y && neighbor.x > touched.x
		}
	}

	// This helper method query view position in grid space and translates
	// it to (x,y) coordinates in grid space
	private fun getGridPosition(v: View?): Point {
		// Converts an adapter position to (column, row). Example with columnCount 4: position 7
		// maps to (3, 1). columnCount must not be 0, because Int division by zero throws.
		val position = getPositionForView(v)
		val x = position % columnCount
		val y = position / columnCount
		return Point(x, y)
	}

	private fun getItemIdAt(position: Int): Long {
		return getAdapter().getItemId(position)
	}

	/**
	 * Check the direction of the current language
	 */
	private val isRtl: Boolean
		get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

	/**
	 * Check the direction of the current language
	 */
	private val isLtr: Boolean
		get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR

	/**
	 * Animate the reordering of items.
	 *
	 * @param position1 int
	 * @param position2 int
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private fun animateShift(position1: Int, position2: Int) {
		// Save states
		val isForward = position2 > position1
		val rtl = isRtl
		// Range of positions to shift
		val firstPosition = Math.min(position1, position2)
		val lastPosition = Math.max(position1, position2)
		val colCount = columnCount
		// Animate
		val animations = LinkedList<Animator>()

		if (isForward) {
			// Moving forward: the items now at first..last-1 came from pos+1, so each one starts
			// at its old spot and animates to zero. Example with 4 columns: pos 3 came from pos 4
			// (row 1, col 0), so it starts at (-3*width, +height) in LTR.
			for (pos in firstPosition..lastPosition - 1) {
				val itemId = getItemIdAt(pos)
				// Find the view
				val mobileView = findViewForId(itemId)
				val width = mobileView!!.width.toFloat()
				val height = mobileView.height.toFloat()
				// If at end of row, create animator - move one row up
				if ((pos + 1) % colCount == 0) {
					animations.add(createTranslationAnimator(mobileView,
							if (rtl) width * (colCount - 1) else -width * (colCount - 1),
							0f, height, 0f))
				} else {
					animations.add(createTranslationAnimator(mobileView,
							if (rtl) -width else width,
							0f, 0f, 0f))
				}
			}
		} else {
			// Moving backward: the items now at last..first+1 came from pos-1 and are walked in
			// reverse. The RTL case mirrors the x offsets.
			for (pos in lastPosition downTo firstPosition + 1) {
				val itemId = getItemIdAt(pos)
				// Find the view
				val mobileView = findViewForId(itemId)
				val width = mobileView!!.width.toFloat()
				val height = mobileView.height.toFloat()
				// If at end of row, create animator - move one row down
				if ((colCount + pos) % colCount == 0) {
					animations.add(createTranslationAnimator(mobileView,
							if (rtl) -width * (colCount - 1) else width * (colCount - 1),
							0f, -height, 0f))
				} else {
					animations.add(createTranslationAnimator(mobileView,
							if (rtl) width else -width,
							0f, 0f, 0f))
				}
			}
		}
		// Create animator set
		val animatorSet = AnimatorSet()
		animatorSet.playTogether(animations)
		animatorSet.setDuration(ANIMATION_DURATION.toLong())
		// All item animators share one duration and interpolator, so the shifts finish together.
		animatorSet.interpolator = AccelerateDecelerateInterpolator()
		animatorSet.addListener(object : AnimatorListenerAdapter() {

			override fun onAnimationStart(animation: Animator) {
				isReorderAnimating = true
				updateEnabled()
			}

			override fun onAnimationEnd(animation: Animator) {
				isReorderAnimating = false
				updateEnabled()
			}
		})

		// Start the animation
		animatorSet.start()
	}

	/**
	 * This method causes all the children to pulse.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	fun pulseChildren() {
		val animations = LinkedList<Animator>()
		val count = childCount
		// Animate all those children
		for (i in 0..count - 1) {
			val v = getChildAt(i)
			animations.add(createPulseAnimator(v))
		}
		val animatorSet = AnimatorSet()
		animatorSet.playTogether(animations)
		animatorSet.setDuration(ANIMATION_DURATION.toLong())
		animatorSet.interpolator = AccelerateDecelerateInterpolator()
		animatorSet.addListener(object : AnimatorListenerAdapter() {

			override fun onAnimationStart(animation: Animator) {
				// Shares the reorder flag with animateShift, so the grid stays disabled while the
				// pulse runs.
				isReorderAnimating = true
				updateEnabled()
			}

			override fun onAnimationEnd(animation: Animator) {
				isReorderAnimating = false
				updateEnabled()
			}
		})
		animatorSet.start()
	}

	/**
	 * This method creates a translation animator for the given view
	 *
	 * @param v View: the view to create animator for
	 * @param xFrom float: starting X translation
	 * @param xTo float
	 * @param yFrom float
	 * @param yTo float
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private fun createTranslationAnimator(v: View, xFrom: Float, xTo: Float, yFrom: Float, yTo: Float): AnimatorSet {
		val xAnimator = ObjectAnimator.ofFloat(v, "translationX", xFrom, xTo)
		val yAnimator = ObjectAnimator.ofFloat(v, "translationY", yFrom, yTo)
		val animatorSet = AnimatorSet()
		animatorSet.playTogether(xAnimator, yAnimator)
		return animatorSet
	}

	/**
	 * This method creates a pulse animator for the given view
	 *
	 * @param v View: the view to create pulse for
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private fun createPulseAnimator(v: View): AnimatorSet {
		// X Scale
		val xAnimator = ObjectAnimator.ofFloat(v, "scaleX",
				0.95f, 1.05f, 0.97f, 1.02f, 1.00f)
		// Y Scale
		val yAnimator = ObjectAnimator.ofFloat(v, "scaleY",
				0.95f, 1.05f, 0.97f, 1.02f, 1.00f)
		// Animate
		val animatorSet = AnimatorSet()
		animatorSet.playTogether(xAnimator, yAnimator)
		return animatorSet
	}

	companion object {

		/**
		 * Constant representing invalid id
		 */
		private val INVALID_ID = -1

		/**
		 * The duration of the shift and pulse animations.
		 */
		private val ANIMATION_DURATION = 300

		/**
		 * True when running below API 21
		 */
		val isPreLollipop: Boolean
			get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
	}
}
