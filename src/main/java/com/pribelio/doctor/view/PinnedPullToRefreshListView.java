/*
 * Pull-to-refresh frame that builds its own PinnedSectionListView child, sizes it to fill the
 * frame and forwards list setup calls to it. A pull starts only when the content can be pulled
 * down and refreshEnabled is true; a refresh calls OnPullToRefreshListener.onRefresh, and
 * onRefreshComplete closes the header. Load-more is driven by this view's onScroll, which marks
 * the list's load-more as running before calling onLoadMore. The caller must call
 * onLoadMoreComplete before the next load-more can fire. Every touch event is shown first to the
 * optional OnRefreshViewTouchListener.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pribelio.doctor.view.ptr.AutoLoadMoreListView;
import com.pribelio.doctor.view.ptr.PtrFrameLayout;
import com.pribelio.doctor.view.ptr.PtrHeader;
import com.pribelio.doctor.view.ptr.PtrContentHelper;
import com.pribelio.doctor.view.ptr.PtrRefreshHandler;

public class PinnedPullToRefreshListView extends PtrFrameLayout implements AbsListView.OnScrollListener {

    public interface OnPullToRefreshListener {
        void onRefresh();
        void onLoadMore();
    }

    public interface OnRefreshViewTouchListener{
        void onRefreshViewTouch(MotionEvent event);
    }

    private OnPullToRefreshListener refreshListener;
    private OnRefreshViewTouchListener touchListener;

    /**
     * Changed by setRefreshEnable, for example by MyRecyclerViewPager during horizontal swipes.
     */
    private boolean refreshEnabled = true;

    /**
     * Handed to the list as its own load-more listener and also called from onScroll; both paths
     * lead to refreshListener.onLoadMore when a listener is set.
     */
    private AutoLoadMoreListView.OnLoadMoreListener loadMoreListener = new AutoLoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (refreshListener != null) {
                refreshListener.onLoadMore();
            }
        }
    };

    private PinnedSectionListView list;

    private PtrRefreshHandler ptrHandler = new PtrRefreshHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {

            if (refreshListener != null) {
                refreshListener.onRefresh();
            }

        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Both conditions must hold; otherwise the pull gesture does not start a refresh.
            return PtrContentHelper.checkContentCanBePulledDown(frame, content, header) && refreshEnabled;
        }
    };

    public PinnedPullToRefreshListView(Context context) {
        super(context);
        init(null);
    }

    public PinnedPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PinnedPullToRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The XML attributes are passed to the inner list too, so they apply to the list as well
        // as to the frame.
        list = new PinnedSectionListView(getContext(), attrs);
        list.setId(android.R.id.list);
        list.setOverScrollMode(OVER_SCROLL_NEVER);

        list.setOnLoadMoreListener(loadMoreListener);

        addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        PtrHeader ptrHeader = new PtrHeader(getContext());
        setHeaderView(ptrHeader);
        addPtrUIHandler(ptrHeader);
        setPtrHandler(ptrHandler);
        // The header takes 200 ms to close after a refresh completes.
        setDurationToCloseHeader(200);
        // This view is the scroll listener that drives load-more; setOnScrollListener below
        // replaces it and stops the onScroll trigger.
        list.setOnScrollListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if(touchListener!=null){
            touchListener.onRefreshViewTouch(e);
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * Counts the list's own header views, not the pull-to-refresh header.
     */
    public int getHeaderViewsCount() {
        return list.getHeaderViewsCount();
    }

    public ListView getListView() {
        return list;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The running flag blocks repeat triggers until it is cleared. onLoadMoreComplete clears it.
        // With an empty adapter, load-more never fires.
        if (list.getAdapter() != null && list.getAdapter().getCount() != 0 && loadMoreListener != null &&
                list.isLoadMoreEnable() && !list.isLoadMoreRunning()) {

            // Trigger load-more when fewer than 3 items remain below the visible ones
            if (totalItemCount - firstVisibleItem - visibleItemCount < 3) {
                // For example, 20 items with the first visible at 12 and 6 visible leaves 2 below,
                // which triggers a load.
                list.setLoadMoreRunning(true);
                loadMoreListener.onLoadMore();
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //do nothing
    }

    public void setAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
    }

    public void setDivider(int recourceId) {
        // Takes a drawable resource id, not a drawable.
        list.setDivider(getResources().getDrawable(recourceId));
    }

    public void setDividerHeight(int recourceHeight) {
        // Takes a dimension resource id, which is converted to pixels.
        list.setDividerHeight(getResources().getDimensionPixelSize(recourceHeight));
    }

    public void setLoadMoreEnable(boolean enable) {
        list.setLoadMoreEnable(enable);
    }

    public void setLoadMoreFooterViewVisibility(int visibility) {
        list.setFooterViewVisibility(visibility);
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setOnPullToRefreshListener(final OnPullToRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnRefreshViewTouchListener(OnRefreshViewTouchListener touchListener){
        this.touchListener = touchListener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Replaces this view as the list's scroll listener, so onScroll-driven load-more stops.
        list.setOnScrollListener(l);
    }

    public void setRefreshEnable(boolean enable) {
        this.refreshEnabled = enable;
    }

    public void onRefreshComplete() {
        completeRefresh();
    }

    public void onLoadMoreComplete() {
        // Must be called after each load-more; until then the running flag blocks further
        // triggers.
        list.setLoadMoreRunning(false);
    }

    public void setSelector(int resId) {
        list.setSelector(resId);
    }

}
