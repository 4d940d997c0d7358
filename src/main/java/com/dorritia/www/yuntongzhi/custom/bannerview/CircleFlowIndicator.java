/*
 * Draws one translucent dot per real view of the attached ViewFlow and a white dot that slides
 * between them while the flow moves. ViewFlow drives it: setFlowIndicator calls setViewFlow, each
 * finished switch calls onSwitched with the new position, and each scroll change calls onScrolled,
 * which turns the scroll into a fraction of one view width. onMeasure and onDraw both take the dot
 * count from getViewsCount, so the indicator measures to padding only and draws nothing until a
 * flow with a side buffer is set.
 */
package com.dorritia.www.yuntongzhi.custom.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per real view of a ViewFlow, the current one filled white.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The dot radius is 4 dp converted to pixels. Dot centres sit four radii apart, which is 16
     * dp.
     */
    private final float mRadius;
    private ViewFlow mViewFlow;
    private int mCurrent;
    /** How far the flow is scrolled towards a neighbour, in views (-1 to 1). */
    private float mOffset;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        mViewFlow = view;
        requestLayout();
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        mCurrent = position;
        mOffset = 0;
        invalidate();
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
        if (mViewFlow.getWidth() > 0) {
            // Each switch resets the flow's scroll to 0, and drags and snaps stay between minus
            // and plus one width. For example, h = 150 on a 600 px flow gives an offset of 0.25.
            mOffset = h / (float) mViewFlow.getWidth();
            invalidate();
        }
    }

    private int count() {
        return mViewFlow == null ? 0 : mViewFlow.getViewsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot asks for four radii of width, its diameter plus a gap. Five dots with a 4 px
        // radius ask for 80 px plus padding, and resolveSize lets the parent's spec override that.
        int width = (int) (count() * mRadius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mRadius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        float spacing = mRadius * 4;
        // Centres the row of dots. With 5 dots, a spacing of 16 and a width of 100, the first
        // centre is at (100 - 64) / 2 = 18 and the last at 82.
        float left = (getWidth() - spacing * (count - 1)) / 2;
        float cy = getHeight() / 2f;
        mPaint.setColor(0x80FFFFFF);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, cy, mRadius, mPaint);
        }
        // The filled dot follows the swipe; it jumps where the flow wraps from the last view to the first.
        float current = Math.max(0, Math.min(count - 1, mCurrent % count + mOffset));
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(left + current * spacing, cy, mRadius, mPaint);
    }
}
