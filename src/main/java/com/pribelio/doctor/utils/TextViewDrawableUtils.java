/*
 * Puts one drawable resource on a single side of a TextView, or clears all of its compound
 * drawables.
 */
package com.pribelio.doctor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * 设置TextView的图标，position：0上、1下、2左、3右，其他值清除图标
 */
public class TextViewDrawableUtils {
    public static void setCompoundDrawableAt(Context context, TextView view, int iconRes, int position) {
        Drawable drawable = ContextCompat.getDrawable(context, iconRes);
        // A resource that resolves to null leaves the view unchanged.
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, and a drawable with empty
            // bounds draws nothing, so the bounds are set to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Every case passes all four slots, so any other compound drawable already on the view
            // is removed. -1 and any unlisted value clear all four.
            switch (position) {
                case 0:
                    // Position 0 is the top slot.
                    view.setCompoundDrawables(null, drawable, null, null);
                    break;
                case 1:
                    view.setCompoundDrawables(null, null, null, drawable);
                    break;
                case 2:
                    view.setCompoundDrawables(drawable, null, null, null);
                    break;
                case 3:
                    view.setCompoundDrawables(null, null, drawable, null);
                    break;
                case -1:
                    view.setCompoundDrawables(null, null, null, null);
                    break;
                default:
                    view.setCompoundDrawables(null, null, null, null);
                    break;
            }

        }
    }
}
