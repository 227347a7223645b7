/*
 * RecyclerViewPager that, once paired with a PinnedPullToRefreshListView, watches each gesture and
 * turns the list's pull-to-refresh off during mostly horizontal swipes and back on for other
 * movement, so paging does not start a refresh. Every event is then passed to the superclass
 * whether or not a list is paired.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class MyRecyclerViewPager extends RecyclerViewPager {

    private float downX;
    private float downY;

    private int flag = 0;

    /**
     * The paired list, set by setParentListView; without it dispatchTouchEvent skips the switch.
     */
    private PinnedPullToRefreshListView pinnedListView;

    public MyRecyclerViewPager(Context context) {
        super(context);
    }

    public MyRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setParentListView(PinnedPullToRefreshListView pinnedListView) {
        this.pinnedListView = pinnedListView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if(pinnedListView!=null) {

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down position is the reference point for every MOVE in the same gesture.
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dis_X = ev.getX() - downX;
                    // Thresholds are raw pixels. A move of dx 30 and dy 10 counts as horizontal
                    // and disables refresh, while dy 60 enables it again. UP falls to default, so
                    // the last setting stays in place until the next MOVE.
                    if (Math.abs(ev.getY() - downY) < 50 && Math.abs(dis_X) >= 4) {
                        pinnedListView.setRefreshEnable(false);
                    } else {
                        pinnedListView.setRefreshEnable(true);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
