/*
 * An ExpandableListView that adds a footer with a "loading" layout and a "load all" layout, and
 * calls an OnLoadMoreListener when the user scrolls close to the end. The view registers itself as
 * its own scroll listener. Any listener set from outside is stored in a separate field and
 * receives both scroll callbacks first. loadMoreEnable chooses which footer layout is shown and
 * gates the trigger. loadMoreRunning blocks repeat triggers until finishLoadMore or
 * setLoadMoreRunning(false) clears it.
 */
package com.pribelio.doctor.view.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.pribelio.doctor.R;

/**
 * 如果要实现自动加载更多，必须调用setOnLoadMoreListener。注意当向上拉动时，在reach bottom时，会自动调
 * 用onLoadMore。
 * 
 */
public class AldExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	private OnLoadMoreListener loadMoreListener;
	private boolean loadMoreEnable;
	/**
	 * Set to true when onLoadMore fires. onScroll keeps firing while the list stays near the end,
	 * so without this flag the listener would run on every scroll event.
	 */
	private boolean loadMoreRunning;
	/**
	 * Holds a listener that callers pass to setOnScrollListener, because the list's real listener
	 * slot stays taken by this view.
	 */
	private AbsListView.OnScrollListener externalScrollListener;
	private View loadAllLayout;
	private View loadingLayout;
	private View footerContainer;

	public AldExpandableListView(Context context) {
		super(context);
		init();
	}

	public AldExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AldExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		// This call goes through the overridden setOnScrollListener, where the instanceof check
		// sends this view to the superclass slot.
		if (isLoadMoreSupported()) {
			setOnScrollListener(this);
		}
		View view = View.inflate(getContext(), R.layout.cube_ptr_view_footer, null);
		loadAllLayout = view.findViewById(R.id.layout_load_all);
		loadingLayout = view.findViewById(R.id.layout_loading);
		footerContainer = view.findViewById(R.id.container);
		addFooterView(view, null, false);
		// loadMoreEnable is still false at this point, so a new view starts with the "load all"
		// layout shown and loading off until a caller enables it.
		setLoadMoreEnable(loadMoreEnable);
	}

	public void finishLoadMore() {
		loadMoreRunning = false;
	}

	public boolean isLoadMoreSupported() {
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (externalScrollListener != null) {
			externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (getAdapter() == null || getAdapter().getCount() == 0) {
			return;
		}
		if (loadMoreListener == null) {
			return;
		}
		// For example, with total 20, first 15 and visible 3, two rows remain below, which is
		// under 3, so loading starts. With first 10, seven rows remain and nothing happens.
		if (loadMoreEnable) {
			// 距离列表底部不足3项时触发加载更多
			if (!loadMoreRunning && (totalItemCount - firstVisibleItem - visibleItemCount < 3)) {
				loadMoreRunning = true;
				loadMoreListener.onLoadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (externalScrollListener != null) {
			externalScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * 控制footer view是否显示分隔符
	 */
	public void setFooterViewVisibility(int visibility) {
		footerContainer.setVisibility(visibility);
		setFooterDividersEnabled(visibility == View.VISIBLE);
	}

	public void setLoadMoreEnable(boolean loadMoreEnable) {
		this.loadMoreEnable = loadMoreEnable;
		if (loadMoreEnable) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadAllLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			loadAllLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setLoadMoreRunning(boolean loadMoreRunning) {
		this.loadMoreRunning = loadMoreRunning;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// If isLoadMoreSupported returned false, every listener, this view included, would go
		// straight to the superclass and no load-more check would run.
		if (l instanceof AldExpandableListView || !isLoadMoreSupported()) {
			super.setOnScrollListener(l);
		} else {
			externalScrollListener = l;
		}
	}

	public interface OnLoadMoreListener {

		void onLoadMore();

	}

}
