/*
 * FlowLayout subclass with the three standard view constructors; its onLayout only delegates to
 * the parent, so children are placed exactly as FlowLayout places them.
 */
package com.pribelio.doctor.view.window;

import android.content.Context;
import android.util.AttributeSet;

import com.pribelio.doctor.view.FlowLayout;

public class SingleFlowLayout extends FlowLayout {
    public SingleFlowLayout(Context context) {
        super(context);
    }

    public SingleFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
