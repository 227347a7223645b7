/*
 * A pull-to-refresh frame that builds its own auto-load-more list, adds a PtrHeader, and routes
 * both kinds of reload to one PullToRefreshSwipeListener. A pull-down ends in onRefresh through
 * the ptrHandler, and nearing the list's end ends in onLoadMore through the list's listener.
 * Callers must call refreshComplete and finishLoadMore when their work ends, or the header stays
 * open and further load-more calls are blocked. Most other public methods pass their arguments
 * straight to the inner list.
 */
package com.pribelio.doctor.view.ptr.pribelio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.pribelio.doctor.swipemenulistview.SwipeMenuListView;
import com.pribelio.doctor.view.ptr.PtrContentHelper;
import com.pribelio.doctor.view.ptr.PtrFrameLayout;
import com.pribelio.doctor.view.ptr.PtrHeader;
import com.pribelio.doctor.view.ptr.PtrRefreshHandler;

/**
 * pull-to-refresh view for listView
 * 
 */
public class PullToRefreshSwipeMenuListView extends PtrFrameLayout {

	public interface OnRefreshViewTouchListener {
		public void onTouch(MotionEvent ev);
	}

	public interface PullToRefreshSwipeListener {
		void onRefresh();

		void onLoadMore();
	}

	private AutoLoadMoreSwipeMenuListView listView;

	private OnRefreshViewTouchListener touchListener;
	private PullToRefreshSwipeListener refreshListener;

	/**
	 * Bridges the list's load-more event to refreshListener, which may be unset, hence the null
	 * check.
	 */
	private AutoLoadMoreSwipeMenuListView.OnLoadMoreListener loadMoreListener = new AutoLoadMoreSwipeMenuListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			if (refreshListener != null)
				refreshListener.onLoadMore();
		}

	};

	public PullToRefreshSwipeMenuListView(Context context) {
		super(context);
		initView(null);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {

		// The same XML attributes are given to the list, so they style both the frame and the
		// list.
		listView = new AutoLoadMoreSwipeMenuListView(getContext(), attrs);
		listView.setId(android.R.id.list);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setOnLoadMoreListener(loadMoreListener);

		addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The header is both the header view and a UI handler, so it gets the frame's position and
		// state callbacks.
		PtrHeader header = new PtrHeader(getContext());
		setHeaderView(header);
		addPtrUIHandler(header);
		// ptrHandler is declared below, but field initializers run before any constructor body, so
		// it is already set here.
		setPtrHandler(ptrHandler);
		setDurationToCloseHeader(200); // 头部回滚动画时间
	}

	/**
	 * 刷新完成
	 */
	public void refreshComplete() {
		// Closes the header; without this call the header stays in its refreshing state.
		completeRefresh();
	}

	/**
	 * 加载完成
	 */
	public void finishLoadMore() {
		// Clears the list's loadingMore flag so the next scroll near the end can fire load-more
		// again.
		listView.finishLoadMore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (touchListener != null) {
			// The listener sees each touch event before normal dispatch and cannot consume it.
			touchListener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public SwipeMenuListView getListView() {
		return listView;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		// Goes through the list's override, so the listener is stored as its external listener and
		// auto-load keeps working.
		listView.setOnScrollListener(onScrollListener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setDivider(int resId) {
		listView.setDivider(getResources().getDrawable(resId));
	}

	public void setDividerHeight(int resId) {
		// Takes a dimension resource id and converts it to pixels.
		listView.setDividerHeight(getResources().getDimensionPixelSize(resId));
	}

	public void setSelector(int resId) {
		listView.setSelector(resId);
	}

	public int getHeaderViewsCount() {
		return listView.getHeaderViewsCount();
	}

	// 设置加载更多功能
	public void setLoadMoreEnable(boolean enable) {
		listView.setLoadMoreEnable(enable);
	}

	public void setLoadMoreFooterViewVisibility(int visibility) {
		listView.setFooterViewVisibility(visibility);
	}

	public void setOnPullToRefreshListener(PullToRefreshSwipeListener listener) {
		this.refreshListener = listener;
	}

	public void setOnRefreshViewTouchListener(OnRefreshViewTouchListener listener){
		this.touchListener = listener;
	}

	private PtrRefreshHandler ptrHandler = new PtrRefreshHandler() {

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// Whether a pull may start is left to PtrContentHelper, given this frame, the content
			// view and the header.
			return PtrContentHelper.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// Ignored when no refresh listener has been set.
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		}

	};

}
