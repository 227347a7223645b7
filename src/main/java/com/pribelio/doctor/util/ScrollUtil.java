/*
 * Reads heights in pixels: a ListView's current laid-out height, which is zero before layout, and
 * the default display's height from its metrics.
 */
package com.pribelio.doctor.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.ListView;

/**
 * 列表与屏幕的高度
 */
public class ScrollUtil {

    public static int getListViewHeight(ListView listView) {
        return listView.getHeight();
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
