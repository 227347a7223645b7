/*
 * Grid for the chat extend menu. Its column count comes from the EaseChatExtendMenu styleable,
 * with a default of 4. Columns stretch to fill the width, and rows are spaced 8 dp apart.
 */
package com.pribelio.doctor.hxchat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;

import com.pribelio.doctor.R;
import com.hyphenate.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class EaseChatExtendMenu extends GridView {
    protected Context context;
    private List<Object> menuItems = new ArrayList<>();


    public EaseChatExtendMenu(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public EaseChatExtendMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public EaseChatExtendMenu(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is dropped; this delegates to the two-argument constructor.
        this(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        // With null attrs, as from the one-argument constructor, the default of 4 columns applies.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EaseChatExtendMenu);
        int numColumns = ta.getInt(0,
                4);
        // The TypedArray is recycled once the value is read, as the Android API requires.
        ta.recycle();
        setNumColumns(numColumns);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER_VERTICAL);
        // dip2px turns 8 dp into pixels for the current screen density.
        setVerticalSpacing(DensityUtil.dip2px(context, 8));
    }

}
