/*
 * Row of page-indicator dots for the emoji panel. It is a horizontally centred LinearLayout that
 * decodes a selected and an unselected dot bitmap once, at construction, and recycles both when
 * the view is detached from the window. The dot size starts as 12 and is converted from dp to
 * pixels during initialisation.
 */
package com.pribelio.doctor.hxchat.view.emojicon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.pribelio.doctor.R;
import com.hyphenate.util.DensityUtil;

@SuppressLint("NewApi")
public class EaseEmojiconIndicatorView extends LinearLayout {

    private Context context;
    /**
     * Starts as 12 dp. initView overwrites it with the pixel value, so after construction it holds
     * pixels.
     */
    private int dotSize = 12;
    private Bitmap selectedBitmap;
    private Bitmap unselectedBitmap;
    
    public EaseEmojiconIndicatorView(Context context) {
        this(context, null);
    }

    public EaseEmojiconIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public EaseEmojiconIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        // Delegates to the two-argument constructor with null attributes, so attrs and defStyle
        // are not used.
        this(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        dotSize = DensityUtil.dip2px(context, dotSize);
        selectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ease_dot_emojicon_selected);
        unselectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ease_dot_emojicon_unselected);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // decodeResource returns null when it cannot decode a resource, so each bitmap is checked
        // before it is recycled.
        if(selectedBitmap != null){
            selectedBitmap.recycle();
        }
        if(unselectedBitmap != null){
            unselectedBitmap.recycle();
        }
    }


    
}
