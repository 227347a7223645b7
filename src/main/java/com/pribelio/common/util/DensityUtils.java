/*
 * Converts dp and sp to pixels, using either the given Context's display density or the system's.
 */
package com.pribelio.common.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp、sp 与像素的换算
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example,
        // 3 dp at density 1.5 gives 4.5 + 0.5, which casts to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 不需要Context的版本，按系统屏幕密度换算
     */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float spToPx(float sp) {
        // Not rounded; the scaled float is returned as it is.
        return sp * Resources.getSystem().getDisplayMetrics().scaledDensity;
    }
}
