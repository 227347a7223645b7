/*
 * ViewPager that remembers the latest disallow-intercept request. When a gesture has two or more
 * pointers and interception is disallowed, it lifts the request just for the dispatch, so the
 * pager's own interception can run, and then restores it. Single-pointer events dispatch
 * unchanged.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MultipleTouchViewPager extends ViewPager {

    /**
     * Mirrors the latest request, so dispatchTouchEvent can tell whether interception is currently
     * disallowed.
     */
    private boolean disallowIntercept = false;

    public MultipleTouchViewPager(Context context) {
        super(context);
    }

    public MultipleTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 多点触摸且已请求禁止拦截时，临时允许拦截后再分发事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1 && disallowIntercept) {
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            // This goes back through the override below, which sets the field to true again and
            // passes the request up the parent chain.
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
