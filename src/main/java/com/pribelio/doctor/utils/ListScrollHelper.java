/*
 * Keeps a ListView within its rows: it jumps only to valid positions, and after the data changes
 * it redraws the visible rows, returning to the top first when there is no data.
 */
package com.pribelio.doctor.utils;

import android.widget.ListView;

import java.util.List;

/**
 * 侧滑列表的滚动与复位
 */
public class ListScrollHelper {

    private final ListView listView;

    public ListScrollHelper(ListView listView) {
        this.listView = listView;
    }

    public void scrollToPosition(int position) {
        // Out-of-range positions are silently ignored, including -1 and any position on an empty
        // list.
        if (position >= 0 && position < listView.getCount()) {
            listView.setSelection(position);
        }
    }

    /**
     * 列表数据变了以后重建可见的行，收起已打开的侧滑菜单；列表空了就回到顶部
     */
    public void resetSwipe(List<?> items) {
        if (items == null || items.isEmpty()) {
            listView.setSelection(0);
        }
        // invalidateViews makes every visible row rebind from the adapter, which is what drops
        // stale row state.
        listView.invalidateViews();
    }
}
