/*
 * Scrolls a single line of text leftward by redrawing it at a shrinking x offset from a
 * self-reposting runnable. init sets the text, speed and delay, and startFloating resets the
 * offset and schedules the first step. Each step moves the text, redraws and reschedules itself.
 * onMeasure sizes the height to one line.
 */
package com.dorritia.www.yuntongzhi.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A one-line text that floats from right to left across the view, over and over.
 */
public class FloatableTextView extends View {
    /** Milliseconds between two frames. */
    private static final long FRAME = 16;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private float mSpeed;
    private long mDelay;
    private float mX;

    private final Runnable mFloating = new Runnable() {
        @Override
        public void run() {
            // mSpeed is already in pixels: 2 dp on a density of 3 moves 6 px each 16 ms frame,
            // about 375 px per second.
            mX -= mSpeed;
            long next = FRAME;
            // Once the text has left on the left, it comes back in from the right edge after the delay.
            if (mX < -mPaint.measureText(mText)) {
                mX = getWidth();
                next = mDelay;
            }
            invalidate();
            // The runnable reposts itself without end; within this class only startFloating
            // removes it.
            postDelayed(this, next);
        }
    };

    public FloatableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
        // 14 sp in pixels, through scaledDensity so the user's font scale applies.
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * @param text  the text to float
     * @param speed distance in dp the text moves each frame
     * @param delay milliseconds before the text starts and before each new pass
     */
    public void init(String text, float speed, float delay) {
        mText = text;
        mSpeed = speed * getResources().getDisplayMetrics().density;
        mDelay = (long) delay;
    }

    /** Starts with the text at the left edge, so it can be read at once, then floats it. */
    public void startFloating() {
        // Dropping a pending step first keeps repeated calls from running two loops at double
        // speed.
        removeCallbacks(mFloating);
        mX = 0;
        invalidate();
        postDelayed(mFloating, mDelay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // ascent is negative, so descent - ascent is the full line height.
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Centres the line: with height 60, ascent -30 and descent 8, the baseline is (60 + 30 -
        // 8) / 2 = 41.
        float baseline = (getHeight() - fm.ascent - fm.descent) / 2;
        canvas.drawText(mText, mX, baseline, mPaint);
    }
}
