/*
 * Slides its content vertically between an open position (scrollY 0) and a closed position
 * (scrollY of -(maxOffset - minOffset)), where maxOffset is the measured height. Touches are
 * intercepted once a drag of 10 px is seen, onTouchEvent then moves the scroll directly, and on
 * release either a fling from the GestureDetector or settle() picks open() or close(). Those start
 * a Scroller animation that computeScroll() plays out frame by frame. The status field is shared
 * by all these paths. open(), close() and toggle() use views found in the first onLayout, so they
 * need a layout pass first.
 */
package com.elrerel.multiple.view.scrolllayout;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.elrerel.multiple.R;
import com.elrerel.multiple.storage.DisplayUtils;

public class ScrollLayout extends FrameLayout {

    /**
     * MOVING marks a drag or an interrupted animation; OPENED and CLOSED are set as soon as an
     * animation toward that end begins, not when it finishes.
     */
    private enum InnerStatus {
        OPENED,
        CLOSED,
        MOVING
    }

    /**
     * A downward fling faster than 80 px/s closes and an upward one opens; it runs inside
     * onTouchEvent before the ACTION_UP case, so the status it sets keeps settle() from also
     * running.
     */
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY) {
            if (velocityY > 80.0f) {
                close();
                return true;
            } else if (velocityY < -80.0f) {
                open();
                return true;
            }
            return false;
        }
    };
    private Scroller scroller;
    private boolean enabled = true;
    private float lastY;
    private float downY;
    private boolean needCheck = true;
    private boolean dragging = false;
    private InnerStatus status = InnerStatus.OPENED;
    private ObjectAnimator guideAnimator;
    /**
     * Recomputed from the measured height on every layout, so a value from setMaxOffset lasts only
     * until the next layout pass.
     */
    private int maxOffset = 0;
    /**
     * Pixels of content left visible when closed; read from the minOffset attribute, else 0.
     */
    public int minOffset = 0;
    private GestureDetector gestureDetector;
    public View toggleView;
    public ImageView guideImage;


    /**
     * Each constructor builds the same Scroller and GestureDetector; only the two attribute
     * constructors read minOffset.
     */
    public ScrollLayout(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            scroller = new Scroller(getContext(), null, true);
        } else {
            scroller = new Scroller(getContext());
        }
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            scroller = new Scroller(getContext(), null, true);
        } else {
            scroller = new Scroller(getContext());
        }
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        loadAttributes(context, attrs);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            scroller = new Scroller(getContext(), null, true);
        } else {
            scroller = new Scroller(getContext());
        }
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        loadAttributes(context, attrs);
    }

    /**
     * Leaves minOffset unchanged when the attribute is absent; the TypedArray is recycled once
     * read.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollLayout);
        if (a.hasValue(R.styleable.ScrollLayout_minOffset)) {
            minOffset = a.getDimensionPixelOffset(R.styleable.ScrollLayout_minOffset, minOffset);
        }
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        maxOffset = getMeasuredHeight();

        // Child views are looked up once, on the first layout; the layout expects children with
        // ids guide_view and image_ads_guide.
        if(toggleView == null){
            toggleView = findViewById(R.id.guide_view);
            toggleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggle();
                }
            });
        }

        if(guideImage == null){
            guideImage = findViewById(R.id.image_ads_guide);
            guideImage.setImageResource(R.mipmap.ic_down);
            // Bob distance of 5 dp, converted to pixels for the translationY property.
            float offset = DisplayUtils.dpToPx(getContext(),5.0f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(guideImage,"translationY",-offset,offset);
            // It repeats until the layout is detached: the arrow bobs between -5dp and +5dp every
            // 500 ms.
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setRepeatMode(ObjectAnimator.RESTART);
            animator.setDuration(500);
            animator.start();
            guideAnimator = animator;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless bob animation so it does not keep running while detached.
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's current Y and invalidates, which calls computeScroll
        // again until the animation ends.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (enabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Intercepts once the finger is 10 px from the down point; when fully open
                    // only a downward move (delY > 0) counts, so upward moves stay with the
                    // children. Example: open, finger 12 px lower gives delY 12 and dragging
                    // starts.
                    if (needCheck) {
                        if (dragging) {
                            ret = true;
                        } else {
                            int delY = (int) (ev.getY() - downY);
                            if (Math.abs(delY) >= 10) {
                                if (status != InnerStatus.OPENED || delY > 0) {
                                    dragging = true;
                                    ret = true;
                                }
                            }
                        }
                    }
                    break;

                // A touch landing during an animation stops it where it is and takes the gesture
                // at once, marking MOVING so the release settles it.
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    downY = lastY;

                    needCheck = true;
                    dragging = false;
                    if (!scroller.isFinished()) {
                        scroller.forceFinished(true);
                        status = InnerStatus.MOVING;
                        dragging = true;
                        ret = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    needCheck = true;
                    dragging = false;
                    // Keeps the up event from the children when a drag left the layout between
                    // positions.
                    if (status == InnerStatus.MOVING) {
                        ret = true;
                    }
                    break;
            }
        }

        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (dragging) {
            // Every event goes to the detector so it can report a fling on release.
            gestureDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getY();
                    ret = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Finger movement is scaled by 1.2, so a 10 px move scrolls 12 px; positive
                    // delY means the finger moved down.
                    int delY = (int) ((event.getY() - lastY) * 1.2f);
                    if (isOverScroll(delY)) {
                        ret = true;
                    } else {
                        status = InnerStatus.MOVING;
                        // More negative scrollY slides content further down; the result is clamped
                        // to [-maxOffset, 0]. Example with maxOffset 1000: scrollY -950 and delY
                        // 80 give -1030, clamped to -1000.
                        int newY = getScrollY() - delY;
                        if (newY >= 0) {
                            scrollTo(0, 0);
                        }else if (newY <= -maxOffset) {
                            scrollTo(0, -maxOffset);
                        } else {
                            scrollTo(0, newY);
                        }
                        // lastY is left unchanged during over-scroll, so the finger must come back
                        // past the point where the limit was hit before the content moves again.
                        lastY = event.getY();
                        ret = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only a drag still MOVING is settled; a fling handled above has already set
                    // OPENED or CLOSED.
                    if (status == InnerStatus.MOVING) {
                        settle();
                        ret = true;
                    }
                    break;
            }
        }

        return ret;
    }

    /**
     * True when pushing past either end: moving up (delY <= 0) while at 0 or above, or moving down
     * (delY >= 0) while at -maxOffset or below.
     */
    private boolean isOverScroll(int delY) {
        return delY <= 0 && getScrollY() >= 0 || delY >= 0 && getScrollY() <= -maxOffset;
    }

    private void settle() {
        // The midpoint of the height decides the target. Example: maxOffset 1000 gives -500;
        // released at -600 it closes, at -400 it opens.
        float overOffsetY = -maxOffset * 0.5f;

        if(getScrollY()< overOffsetY){
            close();
        }else{
            open();
        }
    }

    /**
     * Does nothing while status is MOVING.
     */
    public void toggle() {
        if (status == InnerStatus.OPENED) {
            close();
        } else if (status == InnerStatus.CLOSED) {
            open();
        }
    }

    public void open() {
        // Returns early when there is no travel range, which also keeps the duration formula from
        // dividing by zero.
        if (status == InnerStatus.OPENED || maxOffset == minOffset) {
            return;
        }

        // Distance back to scroll 0; from a closed position of -800 it is +800.
        int scrollY = - getScrollY();
        guideImage.setImageResource(R.mipmap.ic_down);
        // Set also with no distance left, so a drag released at the open position ends MOVING.
        status = InnerStatus.OPENED;
        if (scrollY != 0) {
            // 100 ms plus up to 300 ms in proportion to the share of the range travelled. Example:
            // max 1000, min 200, 800 px gives 100 + 300 = 400 ms; 400 px gives 250 ms.
            final int duration = 100 + Math.abs(scrollY * 300 / (maxOffset - minOffset));
            scroller.startScroll(0, getScrollY(), 0, scrollY, duration);
            invalidate();
        }

    }

    public void close() {
        if (status == InnerStatus.CLOSED || maxOffset == minOffset) {
            return;
        }

        guideImage.setImageResource(R.mipmap.ic_up);
        // Target is -(maxOffset - minOffset), leaving minOffset pixels of content in view.
        // Example: max 1000, min 200, starting from 0 the distance is -800.
        int scrollY = - (maxOffset - minOffset) - getScrollY();
        // Set before the animation starts, so another close() while it runs returns at once.
        status = InnerStatus.CLOSED;
        if (scrollY != 0) {
            final int duration = 100 + Math.abs(scrollY * 300 / (maxOffset - minOffset));
            scroller.startScroll(0, getScrollY(), 0, scrollY, duration);
            invalidate();
        }
    }

    /**
     * Takes effect on the next open() or close(); it does not move the content by itself.
     */
    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public void setMaxOffset(int maxOffset){
        this.maxOffset = maxOffset;
    }

    /**
     * Only gates interception; a drag already in progress continues in onTouchEvent, which checks
     * dragging instead.
     */
    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

}
