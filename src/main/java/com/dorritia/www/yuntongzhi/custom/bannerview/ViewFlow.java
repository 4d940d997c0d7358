/*
 * Shows one adapter view at a time and moves between views by scrolling the whole group sideways,
 * keeping at most three children in mViews. A drag scrolls directly. On release, or on each tick
 * of the auto-flow runnable, snap starts a Scroller animation towards a neighbour and stores the
 * direction in mSnapTo. computeScroll steps that animation and, once it ends, calls switchTo,
 * which shifts the slots, loads the new far neighbour and resets the scroll to 0. Switches and
 * scroll changes are passed on to the FlowIndicator when one is set. setAdapter must come before
 * layout or any switch, because load reads the adapter.
 */
package com.dorritia.www.yuntongzhi.custom.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * A horizontal flow of the adapter's views, one on screen at a time: swiped by touch or moved on
 * by a timer. Only the current view and its two neighbours are kept as children.
 */
public class ViewFlow extends AdapterView<Adapter> {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter mAdapter;
    /** The previous, current and next view, laid out at -width, 0 and +width; null past the adapter's ends. */
    private final View[] mViews = new View[3];
    /**
     * This is the adapter position held in mViews[1]. With a looping adapter it can grow past the
     * real count, and the indicator takes it modulo getViewsCount.
     */
    private int mCurrent;
    /** The number of real views; a looping adapter repeats them endlessly. */
    private int mSideBuffer;
    private FlowIndicator mIndicator;
    /**
     * The delay in ms between automatic moves. The runnable reads it each time it reposts, so a
     * change applies from the next tick.
     */
    private long mTimeSpan;

    private final Scroller mScroller;
    /** The direction of the switch the running scroll ends in: -1, 1, or 0 for none. */
    private int mSnapTo;
    private final int mTouchSlop;
    private float mLastX;
    private boolean mDragging;

    /**
     * The runnable reposts itself after every tick, so it keeps running until its callbacks are
     * removed. A tick that lands during a drag skips the move but still reposts.
     */
    private final Runnable mAutoFlow = new Runnable() {
        @Override
        public void run() {
            if (!mDragging) {
                snap(1);
            }
            postDelayed(this, mTimeSpan);
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        removeAllViewsInLayout();
        // The slots are cleared first so that setSelection does not hand the old adapter's views
        // to the new adapter as convertViews.
        mViews[0] = mViews[1] = mViews[2] = null;
        setSelection(0);
    }

    @Override
    public View getSelectedView() {
        return mViews[1];
    }

    @Override
    public void setSelection(int position) {
        // Cancels any running snap and clears mSnapTo, so that computeScroll cannot later switch
        // away from the position just chosen.
        mScroller.forceFinished(true);
        mSnapTo = 0;
        scrollTo(0, 0);
        removeAllViewsInLayout();
        mCurrent = position;
        for (int i = 0; i < 3; i++) {
            // Fills slots 0 to 2 with position - 1, position and position + 1, offering the slot's
            // previous view for reuse. For position 0, slot 0 stays null, which blocks dragging
            // and snapping to the left.
            mViews[i] = load(position - 1 + i, mViews[i]);
        }
        requestLayout();
        notifySwitched();
    }

    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
    }

    int getViewsCount() {
        return mSideBuffer;
    }

    public void setFlowIndicator(FlowIndicator indicator) {
        mIndicator = indicator;
        indicator.setViewFlow(this);
        notifySwitched();
    }

    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    /** Moves on to the next view every timeSpan milliseconds. */
    public void startAutoFlowTimer() {
        // Removing the runnable first keeps repeated calls from running two timers at once.
        removeCallbacks(mAutoFlow);
        postDelayed(mAutoFlow, mTimeSpan);
    }

    private View load(int position, View convertView) {
        // A position out of range gives null. The null marks an end for snap, for the drag limits
        // and for onLayout.
        if (position < 0 || position >= mAdapter.getCount()) {
            return null;
        }
        View view = mAdapter.getView(position, convertView, this);
        // preventRequestLayout is true, so adding the child starts no layout pass. The callers
        // request layout once all slots are set.
        addViewInLayout(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
        return view;
    }

    private void notifySwitched() {
        if (mIndicator != null) {
            mIndicator.onSwitched(mViews[1], mCurrent);
        }
    }

    /** Scrolls to the view in the direction (-1, 0 or 1); the switch happens when the scroll ends. */
    private void snap(int direction) {
        // There is no neighbour that way, so the scroll springs back to 0 and no switch follows.
        if (mViews[1 + direction] == null) {
            direction = 0;
        }
        mSnapTo = direction;
        // Scrolls from the current offset to direction times the width in 400 ms. For example, a
        // 600 px flow dragged to 200 scrolls by a further 400 to reach 600 when snapping forward.
        mScroller.startScroll(getScrollX(), 0, direction * getWidth() - getScrollX(), 0, 400);
        invalidate();
    }

    /** Makes the neighbour in the direction the current view, recycling the view that drops out. */
    private void switchTo(int direction) {
        // For direction 1, slot 0 drops out and slot 2 comes in, and for -1 the reverse. The view
        // dropping out is reused as the convertView for the new far neighbour.
        int out = 1 - direction, in = 1 + direction;
        View recycled = mViews[out];
        if (recycled != null) {
            removeViewInLayout(recycled);
        }
        mViews[out] = mViews[1];
        mViews[1] = mViews[in];
        mCurrent += direction;
        // Loads the view two steps from the old current one, so moving from 4 to 5 loads 6 into
        // slot 2.
        mViews[in] = load(mCurrent + direction, recycled);
        // The new current view will be laid out at 0, so the scroll goes back to 0 to keep it on
        // screen. This also sends the indicator an offset of 0.
        scrollTo(0, 0);
        requestLayout();
        notifySwitched();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame scrolls to its position. Only after
        // computeScrollOffset returns false does the stored switch run, and mSnapTo is cleared
        // before switchTo so the switch runs once.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        } else if (mSnapTo != 0) {
            int direction = mSnapTo;
            mSnapTo = 0;
            switchTo(direction);
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (mIndicator != null) {
            mIndicator.onScrolled(h, v, oldh, oldv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken straight from the spec, so every child is measured exactly that wide.
        // The height is the tallest child's, limited by the spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < 3; i++) {
            if (mViews[i] != null) {
                // The previous, current and next views sit side by side at -width, 0 and width,
                // and the scroll offset decides which one is on screen.
                mViews[i].layout((i - 1) * width, 0, i * width, mViews[i].getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            startDragIfMoved(ev.getX());
        }
        // Once a move passes the touch slop, this returns true and takes the gesture from the
        // children. Before that, taps still reach them.
        return mDragging;
    }

    private void startDragIfMoved(float x) {
        if (!mDragging && Math.abs(x - mLastX) > mTouchSlop) {
            mDragging = true;
            mLastX = x;
            mScroller.forceFinished(true);
            mSnapTo = 0;
            // Asks every enclosing parent to stop intercepting, so the horizontal drag stays with
            // this view.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev.getX());
                if (mDragging) {
                    // The drag range ends at 0 on a side with no neighbour. A single view
                    // therefore cannot be dragged, and the first view cannot be pulled right.
                    int min = mViews[0] == null ? 0 : -getWidth();
                    int max = mViews[2] == null ? 0 : getWidth();
                    // A finger moving left lowers getX, so the scroll grows and the next view
                    // slides in.
                    int x = getScrollX() + (int) (mLastX - ev.getX());
                    scrollTo(Math.max(min, Math.min(max, x)), 0);
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A swipe over a quarter of the width goes on to the neighbour, a shorter one springs back.
                    int quarter = getWidth() / 4;
                    // On a 600 px flow the quarter is 150, so a scroll of 200 snaps to 1 and a
                    // scroll of -100 snaps back to 0.
                    snap(getScrollX() > quarter ? 1 : getScrollX() < -quarter ? -1 : 0);
                    mDragging = false;
                }
                break;
        }
        // Always consuming the event keeps the later MOVE and UP events coming here.
        return true;
    }
}
