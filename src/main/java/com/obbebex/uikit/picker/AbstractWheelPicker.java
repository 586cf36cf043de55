/*
 * Turns touch input into a scroll offset over a list of strings and reports a selection when
 * motion stops. onTouchEvent follows drags directly, then on release hands a fling to a Scroller
 * whose end is rounded to a whole item. scrollStep runs on each animation frame, copying the
 * scroller position into offset until it finishes, then sets itemIndex and calls onWheelSelected.
 * setItemIndex and a new touch both cancel a running fling. Subclasses fill data and draw from
 * offset and itemSpace.
 */
package com.obbebex.uikit.picker;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items: dragging and flinging scroll it, and when it comes to rest it snaps
 * to the nearest item and reports that item as selected. Subclasses draw the items.
 */
public abstract class AbstractWheelPicker extends View {

    public interface OnWheelChangeListener {
        void onWheelScrolling(float deltaX, float deltaY);

        void onWheelSelected(int index, String data);

        void onWheelScrollStateChanged(int state);
    }

    /**
     * IDLE at rest, DRAGGING while a finger moves the wheel, SCROLLING while the fling and snap
     * animate.
     */
    public static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_DRAGGING = 1, SCROLL_STATE_SCROLLING = 2;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final List<String> data = new ArrayList<String>();
    /** Height of one item, in pixels. */
    protected final float itemSpace;
    /** Pixels scrolled from the first item to the centre line. */
    protected float offset;
    protected int itemIndex;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;
    private int state = SCROLL_STATE_IDLE;
    private OnWheelChangeListener listener;

    public AbstractWheelPicker(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        // One item is twice the text height: 18 sp at density 2 is 36 px of text, so each item is
        // 72 px.
        itemSpace = paint.getTextSize() * 2;
        scroller = new Scroller(context);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    public void setItemIndex(int index) {
        scroller.abortAnimation();
        removeCallbacks(scrollStep);
        itemIndex = index;
        // The offset jumps straight to the item, for example index 3 with 72 px items gives 216.
        // No onWheelSelected is sent, and the index is not range-checked.
        offset = index * itemSpace;
        invalidate();
    }

    private float maxOffset() {
        // The offset of the last item; with zero or one item it is 0, so the wheel cannot move.
        return Math.max(0, data.size() - 1) * itemSpace;
    }

    private void setState(int state) {
        // Listeners hear only real transitions; setting the current state again sends nothing.
        if (this.state != state) {
            this.state = state;
            if (listener != null) {
                listener.onWheelScrollStateChanged(state);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture, so vertical drags
                    // stay with the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.abortAnimation();
                removeCallbacks(scrollStep);
                lastY = event.getY();
                setState(SCROLL_STATE_DRAGGING);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive dy and scrolls towards later items; the
                // offset is clamped to 0..maxOffset.
                float dy = lastY - event.getY();
                lastY = event.getY();
                offset = Math.max(0, Math.min(maxOffset(), offset + dy));
                if (listener != null) {
                    listener.onWheelScrolling(0, dy);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Negated so that an upward drag, which has negative velocity, raises the offset
                // just as dy does above.
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // The fling starts at the current offset and is bounded to 0..maxOffset
                // vertically. Its end is then rounded to an item, for example 250 with 72 px items
                // becomes round(3.47) * 72 = 216.
                scroller.fling(0, (int) offset, 0, velocity, 0, 0, 0, (int) maxOffset());
                // Come to rest on an item.
                scroller.setFinalY(Math.round(Math.round(scroller.getFinalY() / itemSpace) * itemSpace));
                setState(SCROLL_STATE_SCROLLING);
                removeCallbacks(scrollStep);
                // Pending steps are removed first so only one chain runs; the first step runs on
                // the next animation frame.
                postOnAnimation(scrollStep);
                break;
        }
        return true;
    }

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                // The offset follows the animation on each frame until the scroller reports it is
                // done.
                offset = scroller.getCurrY();
                invalidate();
                postOnAnimation(this);
            } else {
                // Takes the snapped final position, so dividing by itemSpace rounds to that item,
                // for example 216 / 72 = 3.
                offset = scroller.getFinalY();
                setState(SCROLL_STATE_IDLE);
                itemIndex = Math.round(offset / itemSpace);
                // The bound check covers an empty list, where index 0 has no item.
                if (listener != null && itemIndex < data.size()) {
                    listener.onWheelSelected(itemIndex, data.get(itemIndex));
                }
                invalidate();
            }
        }
    };
}
