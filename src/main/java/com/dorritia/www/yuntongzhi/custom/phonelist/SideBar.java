/*
 * Draws the 27 index letters in equal slices of the view's height and maps touch positions to
 * them. dispatchTouchEvent handles every touch itself. While the finger is down, entering a new
 * slice records it in choose, tells the listener and shows the letter in the text view. Lifting or
 * cancelling clears choose and hides the text view. onDraw colours the chosen letter, so the view
 * redraws after every touch event.
 */
package com.dorritia.www.yuntongzhi.custom.phonelist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letters A to Z and # from top to bottom. Touching or sliding over a letter reports it to
 * the listener and shows it in the text view given by setTextView until the finger lifts.
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * The index into LETTERS under the finger, or -1 for none. Only a change of this index fires
	 * the listener.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// This is integer division. A 550 px view gets 20 px slices, and the 10 px left over stay
		// blank at the bottom.
		int singleHeight = getHeight() / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2;
			// The baseline sits 15% of a slice above the slice's bottom edge. For slice 0 with 20
			// px slices that is y = 17.
			float yPos = singleHeight * (i + 1) - singleHeight * 0.15f;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Turns the touch's y into a slice index. For example, y = 205 on a 540 px view gives 205
		// / 540 * 27 = 10.25, which is index 10, "K". Touches above or below the view give indexes
		// outside 0 to 26, which are ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[index]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true keeps the whole gesture here. Because super is never called, onTouchEvent
		// and any click listener are bypassed.
		return true;
	}
}
