/*
 * A pull-to-refresh frame that wraps an AldExpandableListView, with a PtrHeader as its header and
 * UI handler. Pull-down refresh and scroll-to-end loading both go to one PullToRefreshListener,
 * which is null-checked each time so it can be set at any point. The caller must call
 * finishLoadMore after each onLoadMore, or the inner list stays in its running state and never
 * loads again. setRefreshEnable can block pull-down refresh independently of the content check.
 */
package com.pribelio.doctor.view.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

/**
 * 上拉加载和下拉刷新的控件
 */
public class PtrExpandableListView extends PtrFrameLayout {
    private AldExpandableListView listView;
    private PullToRefreshListener pullToRefreshListener;
    private boolean refreshEnable = true;//是否允许下拉刷新

    public PtrExpandableListView(Context context) {
        super(context);
        init(null);
    }

    public PtrExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PtrExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attr) {
        // The attributes are passed on so that list settings given in XML apply to the inner list.
        listView = new AldExpandableListView(getContext(), attr);
        listView.setId(android.R.id.list);
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        // Field initializers run before the constructor body, so loadMoreListener and ptrHandler
        // below are already set when init reads them.
        listView.setOnLoadMoreListener(loadMoreListener);
        addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        PtrHeader header = new PtrHeader(this.getContext());
        setHeaderView(header);
        addPtrUIHandler(header);

        setPtrHandler(ptrHandler);
        setDurationToCloseHeader(200);
    }

    public void autoRefresh() {
        performAutoRefresh();
    }

    /**
     * This clears the inner list's running flag, which must happen after each load or
     * scroll-to-end will not trigger again.
     */
    public void finishLoadMore() {
        listView.finishLoadMore();
    }

    public AldExpandableListView getExpandableListView() {
        return listView;
    }

    public void setAdapter(ExpandableListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        listView.setLoadMoreEnable(loadMoreEnable);
    }

    public void setLoadMoreFooterViewVisibility(int visibility) {
        listView.setFooterViewVisibility(visibility);
    }

    public void setPullToRefreshListener(PullToRefreshListener pullToRefreshListener) {
        this.pullToRefreshListener = pullToRefreshListener;
    }

    private PtrRefreshHandler ptrHandler = new PtrRefreshHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            if (pullToRefreshListener != null) {
                pullToRefreshListener.onRefresh();
            }
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Refresh is allowed only when the helper reports the content can be pulled down and
            // setRefreshEnable has not turned it off.
            return PtrContentHelper.checkContentCanBePulledDown(frame, content, header) && refreshEnable;
        }
    };

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    private AldExpandableListView.OnLoadMoreListener loadMoreListener = new AldExpandableListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (pullToRefreshListener != null) {
                pullToRefreshListener.onLoadMore();
            }
        }
    };


    public interface PullToRefreshListener {

        void onRefresh();

        void onLoadMore();

    }
}
