/*
 * Static helpers for packed ARGB colors and for floats where NaN marks a value as unset.
 */
package com.pribelio.doctor.view.border;

public class BorderUtils {
    public static int getAlphaState(int color) {
        final int alpha = color >>> 24;
        // -1, -2 and -3 equal Android's PixelFormat OPAQUE, TRANSPARENT and TRANSLUCENT.
        return alpha == 255 ? -1 : (alpha == 0 ? -2 : -3);
    }


    public static int applyAlpha(int color, int alpha) {
        if (alpha != 0xFF) {
            if (alpha == 0) color &= 0xFFFFFF;
            else {
                int colorAlpha = color >>> 24;
                // Scales the color's alpha by (alpha + (alpha >> 7)) / 256: alpha 128 on alpha 255
                // gives 129 * 255 >> 8 = 128.
                return (alpha + (alpha >> 7)) * colorAlpha >> 8 << 24 | color & 0xFFFFFF;
            }
        }
        return color;
    }

    public static boolean isUnset(float value) {
        // Float.compare treats every NaN as equal.
        return Float.compare(value, Float.NaN) == 0;
    }

    public static boolean nearlyEqual(float first, float second) {
        boolean equal = false;
        if ((!Float.isNaN(first)) && (!Float.isNaN(second))) {
            float epsilon = (float) 1.E-005;
            equal = Math.abs(second - first) < epsilon;
        } else {
            if ((Float.isNaN(first)) && (Float.isNaN(second))) {
                return true;
            }
        }
        return equal;
    }
}
