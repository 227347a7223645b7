/*
 * Makes a RelativeLayout square: its measured height always equals the width it was offered, and
 * its children are measured inside that square.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareItemLayout extends RelativeLayout {

    public SquareItemLayout(Context context) {
        super(context);
    }

    public SquareItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec's size, or 0 when the spec is UNSPECIFIED. For example,
        // width EXACTLY 300 and height AT_MOST 800 both give 300 here.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // 最终, 我们按照给定的宽度作为自己的宽和高
        int mWidth = getMeasuredWidth();
        int parentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        int parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        // Both specs are EXACTLY the width, so RelativeLayout measures its children and itself as
        // a square.
        super.onMeasure(parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

}
