/*
 * Adds the same border behavior to a LinearLayout: a BorderBackgroundDrawable is installed under
 * any existing background, and Border styleable values are read into fields in the constructor.
 * onAttachedToWindow copies the nonzero fields into the drawable, while the side and corner
 * setters reach it directly. Side index 0 to 3 runs left, top, right, bottom; corner index runs
 * clockwise from top-left.
 */
package com.pribelio.doctor.view.border;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pribelio.doctor.R;

public class BorderLinearLayout extends LinearLayout {

    /**
     * Set by ensureBackgroundDrawable during construction and then used by every border setter.
     */
    private BorderBackgroundDrawable backgroundDrawable;

    /**
     * Per-side colors from XML or setBorderColor(int), applied only in onAttachedToWindow.
     */
    private int leftColor;
    private int topColor;
    private int rightColor;
    private int bottomColor;

    private float leftWidth;
    private float topWidth;
    private float rightWidth;
    private float bottomWidth;

    /**
     * Corner radii in pixels; a radius of 0 is not sent to the drawable.
     */
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomRightRadius;
    private float bottomLeftRadius;

    /**
     * Later calls return at once. An existing background is kept as the second layer of a
     * LayerDrawable, so it draws above the border drawable.
     */
    private void ensureBackgroundDrawable() {
        if (null == backgroundDrawable) {
            backgroundDrawable = new BorderBackgroundDrawable();
            final Drawable backgroundDrawableCurrent = getBackground();
            super.setBackground(null);
            if (null == backgroundDrawableCurrent) {
                super.setBackground(backgroundDrawable);
            } else {
                super.setBackground(new LayerDrawable(new Drawable[]{backgroundDrawable, backgroundDrawableCurrent}));
            }
        }
    }

    public BorderLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must precede attribute reading, because the super constructor has set any XML background
        // and this wraps it.
        ensureBackgroundDrawable();

        // Missing attributes read as 0; getDimensionPixelSize gives whole pixels, stored as
        // floats.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Border,
                defStyleAttr, 0);

        // Border styleable: 0-3 colors, 4-7 widths, 8-11 corner radii
        leftWidth = array.getDimensionPixelSize(4, 0);
        topWidth = array.getDimensionPixelSize(5, 0);
        rightWidth = array.getDimensionPixelSize(6, 0);
        bottomWidth = array.getDimensionPixelSize(7, 0);

        leftColor = array.getColor(0, 0);
        topColor = array.getColor(1, 0);
        rightColor = array.getColor(2, 0);
        bottomColor = array.getColor(3, 0);

        topLeftRadius = array.getDimensionPixelSize(8, 0);
        topRightRadius = array.getDimensionPixelSize(9, 0);
        bottomRightRadius = array.getDimensionPixelSize(10, 0);
        bottomLeftRadius = array.getDimensionPixelSize(11, 0);

        array.recycle();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Sends stored values on each attach in the order colors, widths, radii, skipping every
        // value equal to 0.
        if (leftColor != 0) {
            setBorderColor(0, leftColor);
        }
        if (topColor != 0) {
            setBorderColor(1, topColor);
        }
        if (rightColor != 0) {
            setBorderColor(2, rightColor);
        }
        if (bottomColor != 0) {
            setBorderColor(3, bottomColor);
        }

        if (leftWidth != 0) {
            setBorderWidth(0, leftWidth);
        }
        if (topWidth != 0) {
            setBorderWidth(1, topWidth);
        }
        if (rightWidth != 0) {
            setBorderWidth(2, rightWidth);
        }
        if (bottomWidth != 0) {
            setBorderWidth(3, bottomWidth);
        }

        if (topLeftRadius != 0) {
            setBorderRadius(0, topLeftRadius);
        }
        if (topRightRadius != 0) {
            setBorderRadius(1, topRightRadius);
        }
        if (bottomRightRadius != 0) {
            setBorderRadius(2, bottomRightRadius);
        }
        if (bottomLeftRadius != 0) {
            setBorderRadius(3, bottomLeftRadius);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // The background itself is left in place; the color goes to the border drawable, which
        // exists from construction onward.
        if (color != 0 || backgroundDrawable != null) {
            backgroundDrawable.setColor(color);
        }
    }

    /**
     * Changes only the fields; nothing is drawn differently until the view is attached again.
     */
    public void setBorderColor(int color) {
        leftColor = topColor = rightColor = bottomColor = color;
    }

    /**
     * The field for this side is not updated, so the next attach can replace this color with the
     * stored one.
     */
    public void setBorderColor(int borderSide, int color) {
        backgroundDrawable.setBorderColor(borderSide, color);
    }

    public void setBorderRadius(float radius) {
        backgroundDrawable.setRadius(radius);
    }

    public void setBorderRadius(int position, float radius) {
        // Argument order is reversed for the drawable, radius before position.
        backgroundDrawable.setRadius(radius, position);
    }

    public void setBorderStyle(@Nullable String style) {
        backgroundDrawable.setBorderStyle(style);
    }

    /**
     * Stores the widths for the next attach without touching the drawable.
     */
    public void setBorderWidth(float width) {
        leftWidth = topWidth = rightWidth = bottomWidth = width;
    }

    /**
     * Writes straight to the drawable; a stored nonzero width for that side wins at the next
     * attach.
     */
    public void setBorderWidth(int borderSide, float width) {
        backgroundDrawable.setBorderWidth(borderSide, width);
    }
}
