/*
 * Keeps a copy of the current section header drawn over the top of the list. After every scroll
 * and every layout it searches back from the first visible row for the nearest row whose view type
 * the adapter marks as pinned, then builds and measures a separate view for that row. dispatchDraw
 * paints this view above the children, shifted up by pinnedOffset when the next header reaches it.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.pribelio.doctor.view.ptr.AutoLoadMoreListView;

/**
 * 分组标题吸顶的列表（带自动加载更多）：adapter 实现 PinnedSectionListener，
 * 标记为吸顶的类型在滚出顶部后停留在列表顶部，直到被下一个分组标题推走
 */
public class PinnedSectionListView extends AutoLoadMoreListView {

	public interface PinnedSectionListener extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinnedView;
	private int pinnedPosition = -1;
	private int pinnedOffset;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		updatePinnedView(firstVisibleItem, visibleItemCount);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Forgetting the position forces the header view to be rebuilt and re-measured after each
		// layout, so it shows the current data and width.
		pinnedPosition = -1;
		updatePinnedView(getFirstVisiblePosition(), getChildCount());
	}

	private PinnedSectionListener getPinnedListener() {
		ListAdapter adapter = getAdapter();
		// Unwraps an adapter that the list has wrapped itself, such as for headers and footers, to
		// reach the one that implements PinnedSectionListener.
		if (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof PinnedSectionListener ? (PinnedSectionListener) adapter : null;
	}

	private boolean isPinned(PinnedSectionListener listener, int position) {
		int type = getAdapter().getItemViewType(position);
		// Negative view types, which ListView reserves for items it does not recycle, are never
		// pinned.
		return type >= 0 && listener.isItemViewTypePinned(type);
	}

	private void updatePinnedView(int first, int visible) {
		PinnedSectionListener listener = getPinnedListener();
		if (listener == null || visible == 0 || getChildCount() == 0 || getAdapter().getCount() == 0) {
			clearPinnedView();
			return;
		}
		int section = -1;
		// Starting at min(first, count - 1) keeps the backward search inside the adapter.
		for (int i = Math.min(first, getAdapter().getCount() - 1); i >= 0; i--) {
			if (isPinned(listener, i)) {
				section = i;
				break;
			}
		}
		// 分组标题本身还完整显示在顶部时不需要吸顶
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			clearPinnedView();
			return;
		}
		if (section != pinnedPosition || pinnedView == null) {
			// A fresh view is made rather than a recycled child. It is measured to the list's
			// inner width and to its own fixed height, or else to its natural height, and laid out
			// at the origin; dispatchDraw adds the padding offset.
			pinnedView = getAdapter().getView(section, null, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}
		// 下一个分组标题把吸顶的标题推上去
		pinnedOffset = 0;
		int bottom = getPaddingTop() + pinnedView.getHeight();
		// Example: a header 40 high with no top padding, and the next header's top at 25, gives
		// pinnedOffset -15, so the pinned copy is drawn 15 pixels higher.
		for (int i = first + 1; i < first + visible && i < getAdapter().getCount(); i++) {
			if (isPinned(listener, i)) {
				View next = getChildAt(i - first);
				if (next != null && next.getTop() < bottom) {
					pinnedOffset = next.getTop() - bottom;
				}
				break;
			}
		}
		invalidate();
	}

	private void clearPinnedView() {
		if (pinnedView != null) {
			pinnedView = null;
			pinnedPosition = -1;
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			int save = canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			pinnedView.draw(canvas);
			canvas.restoreToCount(save);
		}
	}
}
