/*
 * A swipe-menu ListView that installs itself as its own scroll listener and calls a load-more
 * listener when fewer than three rows remain below the visible ones. A loadingMore flag keeps it
 * from firing again until finishLoadMore is called. A non-selectable footer shows either a loading
 * layout or a load-all layout, depending on whether load-more is enabled, and scroll listeners set
 * from outside are kept and still receive every scroll event.
 */
package com.pribelio.doctor.view.ptr.pribelio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.swipemenulistview.SwipeMenuListView;

/**
 * 自动加载更多的listView
 * 
 */
public class AutoLoadMoreSwipeMenuListView extends SwipeMenuListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {

		public void onLoadMore();

	}

	/**
	 * Receives every scroll event forwarded from this view's own listener methods.
	 */
	private AbsListView.OnScrollListener externalScrollListener;
	/**
	 * Set when load-more fires and cleared only by finishLoadMore.
	 */
	private boolean loadingMore;
	private OnLoadMoreListener loadMoreListener;

	private View footerContainer;
	private View loadingLayout;
	private View loadAllLayout;

	private boolean loadMoreEnabled;

	public AutoLoadMoreSwipeMenuListView(Context context) {
		super(context);
		initFooter();
	}

	public AutoLoadMoreSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter();
	}

	public AutoLoadMoreSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter();
	}

	private void initFooter() {
		if (isAutoLoadEnabled()) {
			// Goes through the override below, whose instanceof branch registers this view with
			// the superclass.
			setOnScrollListener(this);
		}
		View footerView = View.inflate(getContext(), R.layout.cube_ptr_view_footer, null);
		loadAllLayout = footerView.findViewById(R.id.layout_load_all);
		loadingLayout = footerView.findViewById(R.id.layout_loading);
		footerContainer = footerView.findViewById(R.id.container);
		// Added as a non-selectable footer so tapping it does not produce an item click.
		addFooterView(footerView, null, false);
		// The flag has not been set at this point, so the footer starts out showing the load-all
		// layout.
		setLoadMoreEnable(loadMoreEnabled);
	}

	public void finishLoadMore() {
		loadingMore = false;
	}

	/**
	 * Returns true here, so every scroll listener set from outside is stored as the external one.
	 */
	public boolean isAutoLoadEnabled() {
		return true;
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (externalScrollListener != null) {
			externalScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// handle local action when auto load enabled
		if (getAdapter() == null || getAdapter().getCount() == 0)
			return;

		// Example: 20 rows, first visible 15, 4 visible leaves 20 - 15 - 4 = 1 row, under 3, so
		// load-more fires.
		int leftCount = totalItemCount - firstVisibleItem - visibleItemCount;
		if (loadMoreListener != null && loadMoreEnabled && !loadingMore){
			//剩余list过少时触发加载更多
			if (leftCount < 3) {
				// Set before the callback so scroll events that arrive during the load cannot
				// trigger it a second time.
				loadingMore = true;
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

	public void setFooterViewVisibility(int visibility) {
		// Hides only the inner container; the footer view itself stays attached to the list.
		footerContainer.setVisibility(visibility);
		// 当footerView显示出来时开放分割线，否则不开放
		setFooterDividersEnabled(visibility == View.VISIBLE);
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnabled = enable;
		// Enabled shows the loading layout; disabled shows the load-all layout instead.
		if(enable){
			loadingLayout.setVisibility(View.VISIBLE);
			loadAllLayout.setVisibility(View.GONE);
		}else{
			loadingLayout.setVisibility(View.GONE);
			loadAllLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/**
	 * 修改父类方法,使其兼容自动加载功能
     */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Only this view itself reaches the superclass; any other listener is kept and fed events
		// by onScroll and onScrollStateChanged.
		if (listener instanceof AutoLoadMoreSwipeMenuListView || !isAutoLoadEnabled()) {
			super.setOnScrollListener(listener);
		} else {
			// set as external scroll listener if auto load enabled.
			externalScrollListener = listener;
		}
	}

}
