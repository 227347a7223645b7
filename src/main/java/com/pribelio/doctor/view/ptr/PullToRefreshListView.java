/*
 * Pairs the frame with an AutoLoadMoreListView as content and a PtrHeader as header, and routes
 * the frame's refresh callback and the list's load-more callback into one listener. The owner
 * answers onRefresh with onRefreshComplete and onLoadMore with onLoadMoreComplete; the list
 * methods here pass straight to the list.
 */
package com.pribelio.doctor.view.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 下拉刷新、上拉自动加载更多的列表
 */
public class PullToRefreshListView extends PtrFrameLayout {

	public interface OnPullToRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private AutoLoadMoreListView listView;
	private OnPullToRefreshListener refreshListener;
	private boolean refreshEnable = true;

	/**
	 * Forwards only when a listener is set; without one the request is dropped.
	 */
	private AutoLoadMoreListView.OnLoadMoreListener loadMoreListener = new AutoLoadMoreListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			if (refreshListener != null) {
				refreshListener.onLoadMore();
			}
		}
	};

	private PtrRefreshHandler ptrHandler = new PtrRefreshHandler() {
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// A pull opens the header only when refresh is enabled and the list is at its top; the
			// flag is read only as a pull begins, so it neither stops a running refresh nor
			// affects autoRefresh.
			return refreshEnable && PtrContentHelper.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		}
	};

	public PullToRefreshListView(Context context) {
		super(context);
		init(null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// XML 属性同时作用于列表（分割线、选择器等）
		listView = new AutoLoadMoreListView(getContext(), attrs);
		listView.setId(android.R.id.list);
		listView.setOverScrollMode(OVER_SCROLL_NEVER);
		listView.setOnLoadMoreListener(loadMoreListener);
		// The list is added before the header, and the frame takes its first non-header child as
		// content, so the list is what moves under the header.
		addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		PtrHeader header = new PtrHeader(getContext());
		setHeaderView(header);
		// The header is both the view above the list and a UI handler, so it hears every status
		// change.
		addPtrUIHandler(header);
		setPtrHandler(ptrHandler);
		// After completion the header closes in 200 ms instead of the frame's 1000 ms default.
		setDurationToCloseHeader(200);
	}

	public AutoLoadMoreListView getListView() {
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void addHeaderView(View view) {
		listView.addHeaderView(view);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setSelector(int resId) {
		listView.setSelector(resId);
	}

	public void setOnPullToRefreshListener(OnPullToRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setRefreshEnable(boolean enable) {
		this.refreshEnable = enable;
	}

	public void setLoadMoreEnable(boolean enable) {
		listView.setLoadMoreEnable(enable);
	}

	public void setLoadMoreFooterViewVisibility(int visibility) {
		listView.setFooterViewVisibility(visibility);
	}

	/**
	 * 显示刷新头部并回调 onRefresh
	 */
	public void autoRefresh() {
		performAutoRefresh();
	}

	/**
	 * @param atOnce   true 立即回调 onRefresh
	 * @param duration 头部展开的动画时间（毫秒）
	 */
	public void autoRefresh(boolean atOnce, int duration) {
		performAutoRefresh(atOnce, duration);
	}

	/**
	 * 下拉刷新完成，收回头部
	 */
	public void onRefreshComplete() {
		completeRefresh();
	}

	/**
	 * 加载更多完成，之后才会再次触发 onLoadMore
	 */
	public void onLoadMoreComplete() {
		listView.finishLoadMore();
	}
}
