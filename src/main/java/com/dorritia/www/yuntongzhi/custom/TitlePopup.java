/*
 * Builds a focusable drop-down whose content view is the vertical LinearLayout inflated from
 * title_popup. addAction appends one TextView row per ActionItem, and show places the popup under
 * an anchor. Clicking a row first dismisses the popup and then passes the item and its row index
 * to the listener given to setItemOnClickListener, so that listener has to be set before any row
 * can be clicked.
 */
package com.dorritia.www.yuntongzhi.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;

/**
 * A drop-down menu: a vertical list of ActionItem rows shown below an anchor view.
 */
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    /**
     * This is the inflated content view itself, and all rows are added to it. The cast in the
     * constructor throws ClassCastException unless the root of title_popup is a LinearLayout.
     */
    private final LinearLayout mList;
    private OnItemOnClickListener mListener;

    public TitlePopup(Context context, int width, int height) {
        super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height, true);
        mList = (LinearLayout) getContentView();
        // A background lets a touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        mListener = listener;
    }

    public void addAction(final ActionItem action) {
        // The index is fixed when the row is added, so the first action gets 0 and the second 1,
        // matching the rows' order. Nothing here removes rows, so the indices stay stable.
        final int position = mList.getChildCount();
        TextView row = (TextView) LayoutInflater.from(mList.getContext())
                .inflate(R.layout.title_popup_item, mList, false);
        row.setText(action.mTitle);
        row.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onItemClick(action, position);
            }
        });
        mList.addView(row);
    }

    /** Shows the popup below the anchor, its right edge lined up with the anchor's. */
    public void show(View anchor) {
        // getWidth is the width passed to the constructor. With a 300 px anchor and a 200 px popup
        // the x offset is 100, so the popup starts 100 px right of the anchor's left edge.
        showAsDropDown(anchor, anchor.getWidth() - getWidth(), 0);
    }
}
