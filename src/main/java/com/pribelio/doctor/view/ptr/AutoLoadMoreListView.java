/*
 * A ListView that adds a footer with a "loading" layout and a "load all" layout, and asks an
 * OnLoadMoreListener for more rows when scrolling nears the end. The view listens to its own
 * scrolling. Outside scroll listeners are kept aside and called before the load-more check.
 * loadMoreEnable switches the footer layout and allows or blocks triggering. loadMoreRunning stays
 * true from a trigger until finishLoadMore, so only one load runs at a time.
 */
package com.pribelio.doctor.view.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pribelio.doctor.R;

/**
 * 如果要实现自动加载更多，必须调用setOnLoadMoreListener。注意当向上拉动时，在reach bottom时，会自动调
 * 用onLoadMore。
 * 
 */
public class AutoLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private OnLoadMoreListener loadMoreListener;
	private boolean loadMoreEnable;
	/**
	 * Set on each trigger and cleared only by finishLoadMore or setLoadMoreRunning(false). If a
	 * caller never clears it, load more will not fire again.
	 */
	private boolean loadMoreRunning;
	private AbsListView.OnScrollListener externalScrollListener;
	private View loadAllLayout;
	private View loadingLayout;
	private View footerContainer;

	public AutoLoadMoreListView(Context context) {
		super(context);
		init();
	}

	public AutoLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		if (isLoadMoreSupported()) {
			// The overridden setOnScrollListener sees this view via instanceof and passes it to
			// the superclass rather than storing it as the external listener.
			setOnScrollListener(this);
		}
		View view = View.inflate(getContext(), R.layout.cube_ptr_view_footer, null);
		loadAllLayout = view.findViewById(R.id.layout_load_all);
		loadingLayout = view.findViewById(R.id.layout_loading);
		footerContainer = view.findViewById(R.id.container);
		addFooterView(view, null, false);
		// The field is still false, so the footer starts showing "load all" with the loading
		// layout gone.
		setLoadMoreEnable(loadMoreEnable);
	}

	public boolean isLoadMoreSupported() {
		return true;
	}

	public void finishLoadMore() {
		loadMoreRunning = false;
	}

	public boolean isLoadMoreRunning() {
		return loadMoreRunning;
	}

	public boolean isLoadMoreEnable() {
		return loadMoreEnable;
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
		// With total 30, first 26 and visible 2, two rows remain below, which is under 3, so
		// onLoadMore runs once and sets the running flag.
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
		// Only the inner container is hidden, and the footer view itself stays added. Dividers
		// stay on only for VISIBLE, so INVISIBLE and GONE both drop them.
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
		// A listener from outside is kept for forwarding, so it never replaces this view's own
		// load-more handling.
		if (l instanceof AutoLoadMoreListView || !isLoadMoreSupported()) {
			super.setOnScrollListener(l);
		} else {
			externalScrollListener = l;
		}
	}

	public interface OnLoadMoreListener {

		void onLoadMore();

	}

}
