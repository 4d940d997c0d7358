/*
 * Pairs a drawable with a title. Two constructors resolve one or both of them from resource ids
 * through the given context.
 */
package com.dorritia.www.yuntongzhi.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
	public Drawable mDrawable;
	public String mTitle;

	public ActionItem(Drawable mDrawable, String mTitle) {
		super();
		this.mDrawable = mDrawable;
		this.mTitle = mTitle;
	}

	/**
	 * Both lookups run at once, so the context's resources must hold both ids when the item is
	 * built.
	 */
	public ActionItem(Context mContext, int titleId, int drawableId) {
		super();
		this.mTitle = (String) mContext.getResources().getText(titleId);
		this.mDrawable = mContext.getResources().getDrawable(drawableId);
	}

	public ActionItem(Context mContext, String title, int drawableId) {
		super();
		this.mTitle = title;
		this.mDrawable = mContext.getResources().getDrawable(drawableId);
	}

}
