// Stand-in for the tab-indicator library's text colouring (no registry serves it): a tab that is a
// TextView takes the selected colour, the other tabs the unselected colour.
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

public class OnTransitionTextListener {

	private int selectColor;
	private int unSelectColor;

	public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
		this.selectColor = selectColor;
		this.unSelectColor = unSelectColor;
		return this;
	}

	/** Called by the indicator for each tab whenever the selection changes. */
	public void onTransition(View tab, boolean selected) {
		// Colours switch at once here, whereas the library blends them while the pager scrolls.
		if (tab instanceof TextView) {
			((TextView) tab).setTextColor(selected ? selectColor : unSelectColor);
		}
	}
}
