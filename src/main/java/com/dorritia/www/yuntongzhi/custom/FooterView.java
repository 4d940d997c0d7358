/*
 * Builds a footer view that shows a prompt text, a spinning loading image and a no-more-data image
 * inside one inflated container. setState picks which of them show for one of four states. The
 * margin, hide and show methods all edit the container's LayoutParams, which initViews sets to
 * full width and wrapped height. hideFooterView collapses the container to zero height, and
 * showFooterView restores the wrapped height.
 */
package com.dorritia.www.yuntongzhi.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;

public class FooterView extends LinearLayout {
    /**
     * Milliseconds per 720-degree cycle, so the image turns two full circles every 1.2 seconds.
     */
    private static final int LOADING_ROTATE_ANIM_DURATION = 1200;

    /**
     * 状态
     */
    public static final int STATE_NORMAL = 0; //恢复到初始状态
    public static final int STATE_READY = 1;//当第一次进入可视状态
    public static final int STATE_LOADING = 2;//当松手时
    public static final int STATE_NOMOREDATA = 3;//没有更多数据

    private ImageView mLoadingView;//加载视图
    private LinearLayout mContainer;

    private RotateAnimation mLoadingAnimation;//加载动画
    private TextView mFooterPromptText;//文本视图
    private int mState;//状态
    private ImageView mNoMoreData;//没有更多数据

    public FooterView(Context context) {
        super(context);
        initViews(context);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * 初始化视图
     *
     * @param context 上下文
     */
    private void initViews(Context context) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent, so the params are set by hand before addView. The
        // findViewById calls below search this view's children, so they find the views only after
        // addView.
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.footer_view_layout, null);
        mContainer.setLayoutParams(lp);
        addView(mContainer);
        mFooterPromptText = (TextView) findViewById(R.id.footer_prompt_text);
        mLoadingView = (ImageView) findViewById(R.id.footer_loading_image);
        mNoMoreData = (ImageView) findViewById(R.id.footer_nomore_data);
        // Rotates about the image centre (0.5 of its own width and height) at constant speed. Each
        // cycle restarts from 0 and the rotation repeats until clearAnimation is called.
        mLoadingAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mLoadingAnimation.setDuration(LOADING_ROTATE_ANIM_DURATION);
        mLoadingAnimation.setFillAfter(true);
        mLoadingAnimation.setInterpolator(new LinearInterpolator());
        mLoadingAnimation.setRepeatCount(RotateAnimation.INFINITE);
        mLoadingAnimation.setRepeatMode(RotateAnimation.RESTART);

    }

    /**
     * 设置状态
     *
     * @param state 状态
     */
    public void setState(int state) {
        // Repeating the current state does nothing. mState starts at 0, so a first call with
        // STATE_NORMAL is skipped and the views stay as inflated.
        if (state == mState)
            return;
            // Resets all three views first, so every state starts from the same hidden baseline.
            mLoadingView.setVisibility(View.INVISIBLE);
	        mFooterPromptText.setVisibility(View.INVISIBLE);
	        mNoMoreData.setVisibility(View.GONE);
        // 显示进度
        if (state == STATE_LOADING) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setAnimation(mLoadingAnimation);
            mFooterPromptText.setVisibility(View.VISIBLE);
            mFooterPromptText.setText(R.string.footer_prompt_loading);
        } else if (state == STATE_READY || state == STATE_NORMAL) {
            mLoadingView.clearAnimation();
            mLoadingView.setVisibility(View.INVISIBLE);
            mFooterPromptText.setVisibility(View.VISIBLE);
            mFooterPromptText.setText(R.string.footer_prompt_ready);
        } else {
            mFooterPromptText.setVisibility(View.VISIBLE);
            mNoMoreData.setVisibility(View.VISIBLE);
            mLoadingView.clearAnimation();

        }
        // Sets the final prompt text over the branch text, so STATE_NORMAL shows the normal prompt
        // even though the branch above set the ready one.
        switch (state) {

            case STATE_NORMAL:
                mFooterPromptText.setText(R.string.footer_prompt_normal);
                break;
            case STATE_READY:
                mFooterPromptText.setText(R.string.footer_prompt_ready);
                break;
            case STATE_LOADING:
                mFooterPromptText.setText(R.string.footer_prompt_loading);
                break;
            case STATE_NOMOREDATA:
                mFooterPromptText.setText(R.string.footer_prompt_nomore);
                break;
        }
        mState = state;
    }

    /**
     * 设置底部外边距
     *
     * @param height 间距高度
     */
    public void setBottomMargin(int height) {
        // Casts to LinearLayout.LayoutParams, the type initViews set, and sets the params again so
        // the new margin takes effect.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        lp.bottomMargin = height;
        mContainer.setLayoutParams(lp);
    }

    /**
     * 得到底部外边距
     */
    public int getBottomMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * 设置顶部外边距
     */
    public void setTopMargin(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        lp.topMargin = height;
        mContainer.setLayoutParams(lp);
    }

    /**
     * 隐藏底部加载更多
     */
    public void hideFooterView() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        // A zero height hides the content, but the top and bottom margins still take space.
        lp.height = 0;
        mContainer.setLayoutParams(lp);
    }

    /**
     * 显示底部加载更多
     */

    public void showFooterView() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        mContainer.setLayoutParams(lp);
    }
}
