// Stand-in for the tab-indicator library's fixed tab bar (no registry serves it): a horizontal row
// of tab views of equal width; the selected tab is setSelected(true) and coloured by the
// OnTransitionTextListener, if one is set.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class FixedIndicatorView extends LinearLayout {

	private OnTransitionTextListener transitionListener;
	private int current;

	public FixedIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnTransitionListener(OnTransitionTextListener listener) {
		transitionListener = listener;
		select(current);
	}

	/** Puts a tab at the end of the row, sharing the width equally with the others. */
	void addTab(View tab) {
		addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	void select(int position) {
		current = position;
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			tab.setSelected(i == position);
			if (transitionListener != null) {
				transitionListener.onTransition(tab, i == position);
			}
		}
	}
}
