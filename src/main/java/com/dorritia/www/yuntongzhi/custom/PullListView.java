/*
 * Extends a list with a header that a downward drag at the top uncovers and a footer that loads
 * further pages. Touch handling grows the header through its top padding and starts onRefresh on a
 * release past the header's full height. A tap on the footer, or an idle scroll that ends on it,
 * starts onLoadMore. The owner reports back with stopRefresh and stopLoadMore, which clear the
 * busy flags that block a second request meanwhile.
 */
package com.dorritia.www.yuntongzhi.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;

/**
 * A ListView with pull to refresh (a header pulled down from the top) and load more (a FooterView
 * tapped, or reached by scrolling to the end).
 */
public class PullListView extends ListView {

    /**
     * Both callbacks are invoked without a null check, so setListViewListener must come before the
     * first pull or load.
     */
    public interface IListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IListViewListener mListener;

    private final View mHeader;
    private final TextView mHeaderText;
    private final int mHeaderHeight;
    private int mHeaderVisible;
    private float mLastY = -1;
    private boolean mRefreshEnable;
    private boolean mRefreshing;

    private final FooterView mFooter;
    private boolean mLoadEnable;
    private boolean mLoading;
    private boolean mNoMore;

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = LayoutInflater.from(context).inflate(R.layout.pull_list_header, null);
        mHeaderText = (TextView) mHeader.findViewById(R.id.pull_header_text);
        // measure(0, 0) is an unspecified spec, so mHeaderHeight is the header's natural height.
        mHeader.measure(0, 0);
        mHeaderHeight = mHeader.getMeasuredHeight();
        // A top padding of minus the full height hides the header above the list.
        setHeaderVisible(0);
        // Header and footer are added here, before any adapter is set, and are not selectable.
        addHeaderView(mHeader, null, false);

        mFooter = new FooterView(context);
        // The footer stays hidden until setPullLoadEnable(true).
        mFooter.hideFooterView();
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooter, null, false);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The user's scroll ended with the footer on screen.
                if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setListViewListener(IListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mLoadEnable = enable;
        if (enable) {
            mFooter.showFooterView();
        } else {
            mFooter.hideFooterView();
        }
    }

    /** Hides the header after a refresh. A refreshed list starts again at its first page, so more may load. */
    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderText.setText("下拉刷新");
            setHeaderVisible(0);
        }
        if (mNoMore) {
            mNoMore = false;
            mFooter.setState(FooterView.STATE_NORMAL);
        }
    }

    /**
     * Ends a load. With noMore the footer says there is no more data and loads no more;
     * otherwise it is ready to load the next page.
     */
    public void stopLoadMore(boolean noMore) {
        mLoading = false;
        mNoMore = noMore;
        mFooter.setState(noMore ? FooterView.STATE_NOMOREDATA : FooterView.STATE_NORMAL);
    }

    private void startLoadMore() {
        // Ignores requests while disabled, while a load is pending, or after stopLoadMore(true)
        // until stopRefresh resets it.
        if (!mLoadEnable || mLoading || mNoMore) {
            return;
        }
        mLoading = true;
        mFooter.setState(FooterView.STATE_LOADING);
        mListener.onLoadMore();
    }

    private void setHeaderVisible(int height) {
        // With a header height of 80, a visible 30 gives padding -50, so its bottom 30 px show;
        // negative values are clamped to 0.
        mHeaderVisible = Math.max(height, 0);
        mHeader.setPadding(0, mHeaderVisible - mHeaderHeight, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // -1 marks no reference point; when no ACTION_DOWN reached this method, the first event
        // seeds it so the first dy is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // At the top of the list a pull down opens the header, at half the finger's distance.
                if (mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderVisible > 0 || dy > 0)) {
                    // A 40 px finger move adds 20 px; once the header is open, an upward move
                    // (negative dy) shrinks it again.
                    setHeaderVisible(mHeaderVisible + (int) (dy / 2));
                    mHeaderText.setText(mHeaderVisible > mHeaderHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the list pinned at its first row while the header is being dragged.
                    setSelection(0);
                }
                break;
            default:
                // Every other action, up and cancel included, ends the drag.
                mLastY = -1;
                if (!mRefreshing && mHeaderVisible > 0) {
                    // Released past the header's full height: refresh, keeping the header open.
                    if (mHeaderVisible > mHeaderHeight) {
                        mRefreshing = true;
                        mHeaderText.setText("正在刷新…");
                        // For example, with height 80 a pull to 100 snaps back to 80 and stays
                        // there until stopRefresh.
                        setHeaderVisible(mHeaderHeight);
                        mListener.onRefresh();
                    } else {
                        setHeaderVisible(0);
                    }
                }
                break;
        }
        // Always passed on, so normal scrolling and clicks still work during a pull.
        return super.onTouchEvent(ev);
    }
}
