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
        Drawable drawableLeft = ContextCompat.getDrawable(context, iconRes);
        if (drawableLeft != null) {
            // setCompoundDrawables needs bounds set, or nothing is drawn.
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            switch (position) {
                case 0:
                    // Position 0 is the top slot; the variable name says left, but the icon goes
                    // where position says.
                    view.setCompoundDrawables(null, drawableLeft, null, null);
                    break;
                case 1:
                    view.setCompoundDrawables(null, null, null, drawableLeft);
                    break;
                case 2:
                    view.setCompoundDrawables(drawableLeft, null, null, null);
                    break;
                case 3:
                    view.setCompoundDrawables(null, null, drawableLeft, null);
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
