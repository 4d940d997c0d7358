/*
 * Static helpers that add a view so it fills an activity or a ViewGroup, and detach a view from
 * its parent group.
 */
package com.dorritia.www.yuntongzhi.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ActivityUtils {

    // 在当前activity显示
    public static void showBoardOnActivity(Activity a, View v) {
        ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // addContentView adds v on top of the activity's current content and does not replace it.
        a.addContentView(v, lps);
    }

    // 在viewGroup上显示
    public static void showBoardOnView(ViewGroup parent, View v) {
        ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(v, lps);
    }

    // 在父容器中移除v
    public static void removeFromSuperView(View v) {
        ViewParent parent = v.getParent();
        // An unattached view has no parent, so nothing happens; a parent that is not a ViewGroup
        // is also left alone.
        if (parent != null) {
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(v);
            }
        }
    }
}
