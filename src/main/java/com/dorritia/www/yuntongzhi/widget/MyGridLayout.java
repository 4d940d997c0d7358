/*
 * setGridAdapter replaces all children with the adapter's views and wires each one to report its
 * index. onMeasure and onLayout then place the children in a three-column grid. Every cell has the
 * same width and takes the height of the tallest child.
 */
package com.dorritia.www.yuntongzhi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the views its adapter gives in rows of three equal cells, and reports which cell was clicked.
 */
public class MyGridLayout extends ViewGroup {

	public interface GridAdatper {
		View getView(int index);

		int getCount();
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int index);
	}

	private static final int COLUMNS = 3;

	/**
	 * Read at click time, so it may be set after the adapter but must be set before any cell is
	 * clicked.
	 */
	private OnItemClickListener mOnItemClickListener;

	public MyGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGridAdapter(GridAdatper adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied into a final local so that each listener keeps its own index.
			final int index = i;
			View child = adapter.getView(i);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickListener.onItemClick(v, index);
				}
			});
			addView(child);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width comes from the spec size whatever its mode. 300 px with no padding gives cells
		// of 100 px; any remainder of the division stays unused at the right.
		int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
		int cellHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
		}
		// Ceiling division: 12 children give 4 rows, 13 give 5.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		int height = rows * cellHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the height within what an AT_MOST or EXACTLY spec allows.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Recomputed from the final bounds and the measured heights, so the layout matches the
		// measure pass.
		int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / COLUMNS;
		int cellHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			cellHeight = Math.max(cellHeight, getChildAt(i).getMeasuredHeight());
		}
		for (int i = 0; i < getChildCount(); i++) {
			int left = getPaddingLeft() + (i % COLUMNS) * cellWidth;
			// Child i sits in column i % 3 and row i / 3, so index 10 lands in column 1, row 3.
			int top = getPaddingTop() + (i / COLUMNS) * cellHeight;
			getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
		}
	}
}
