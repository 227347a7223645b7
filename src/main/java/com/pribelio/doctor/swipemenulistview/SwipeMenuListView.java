/*
 * ListView whose rows can be dragged left to reveal a menu. setAdapter wraps the given adapter in
 * MenuAdapter, which places each content view inside a SwipeRow whose menu sits just beyond its
 * right edge; swiping scrolls the row horizontally. dispatchTouchEvent sees each gesture before
 * the ListView does. Once a horizontal drag passes the touch slop, it cancels the list's own
 * handling and moves the touched row instead. At most one row is open at a time, tracked in
 * openRow. It is closed when another row is touched, or forgotten when its view is recycled for
 * another position.
 */
package com.pribelio.doctor.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.pribelio.doctor.adapter.base.BaseSwipeListAdapter;

import java.util.List;

/**
 * 可以向左滑出菜单的 ListView
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/**
		 * @param position 数据在 adapter 中的位置
		 * @param index    菜单项序号
		 * @return false 点击后收起菜单
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private OnSwipeListener swipeListener;

	/**
	 * Minimum horizontal travel, in pixels, before a drag counts as a swipe.
	 */
	private final int touchSlop;
	private float downX;
	private float downY;
	/**
	 * Holds the row's scroll at finger-down, so dragging a row that is already open continues from
	 * where it was.
	 */
	private int startOffset;
	private boolean swiping;
	private SwipeRow touchedRow;
	private SwipeRow openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.swipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// null passes through unwrapped. After this, getAdapter returns the wrapper; the original
		// adapter is available from getWrappedAdapter.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				touchedRow = rowAt((int) downX, (int) downY);
				// Touching another row, or empty space (touchedRow null), closes the open row at
				// once. The down event still goes on to the ListView.
				if (openRow != null && openRow != touchedRow) {
					openRow.close();
					openRow = null;
				}
				startOffset = touchedRow == null ? 0 : touchedRow.getScrollX();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				// Example with a slop of 16: dx = -20 and dy = 5 starts a swipe, while dx = -20
				// and dy = 30 is left to the list as vertical scrolling. Once started, the swipe
				// lasts until the finger is lifted.
				if (!swiping && touchedRow != null && touchedRow.canSwipe()
						&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
					swiping = true;
					// A cancel copy of the event is sent to the list so it drops the pending
					// press, click or scroll for this gesture. The copy is recycled afterwards.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					if (swipeListener != null) {
						swipeListener.onSwipeStart(touchedRow.position);
					}
				}
				if (swiping) {
					// Dragging left makes dx negative, which raises the offset. For example,
					// startOffset 0 and dx -60 gives offset 60, which setOffset clamps to the menu
					// width.
					touchedRow.setOffset(startOffset - (int) dx);
					// Consuming the move stops the list from scrolling while the row is being
					// dragged.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					// The row snaps to the nearer end. With a 200 px menu, a scroll of 101 opens
					// the menu fully and a scroll of 100 closes it.
					if (touchedRow.getScrollX() > touchedRow.getMenuWidth() / 2) {
						touchedRow.open();
						openRow = touchedRow;
					} else {
						touchedRow.close();
						if (openRow == touchedRow) {
							openRow = null;
						}
					}
					if (swipeListener != null) {
						swipeListener.onSwipeEnd(touchedRow.position);
					}
					return true;
				}
				// Gestures that never became a swipe reach the list unchanged, so taps and scrolls
				// work as usual.
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Maps a touch point to a visible child view. It returns null outside any item, or for
	 * children that MenuAdapter did not make, such as header or footer views.
	 */
	private SwipeRow rowAt(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SwipeRow ? (SwipeRow) child : null;
	}

	/**
	 * 把原 adapter 的每一行包进可侧滑的行
	 */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row;
			if (convertView instanceof SwipeRow) {
				row = (SwipeRow) convertView;
				// The old content view is passed to the wrapped adapter as convertView so it can
				// recycle it. The menu is kept as it is, so menuCreator runs only for new rows.
				View content = adapter.getView(position, row.content, parent);
				row.setContent(content);
			} else {
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new SwipeRow(getContext(), menu);
				row.setContent(adapter.getView(position, null, parent));
			}
			// If the open row is recycled for a different position, it is forgotten. Every row
			// except the still-open one is then closed, so recycled rows always appear closed.
			if (row == openRow && row.position != position) {
				openRow = null;
			}
			row.position = position;
			// Swiping can be switched off per position only through a BaseSwipeListAdapter. Rows
			// from any other adapter are always swipeable.
			row.swipeEnabled = !(adapter instanceof BaseSwipeListAdapter)
					|| ((BaseSwipeListAdapter<?>) adapter).isSwipeEnabled(position);
			if (row != openRow) {
				row.close();
			}
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are registered on the wrapped adapter, so notifyDataSetChanged on the
			// caller's adapter refreshes this list directly.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}

	/**
	 * 一行：内容在左，菜单在内容右侧，通过 scrollX 滑出
	 */
	private class SwipeRow extends ViewGroup {

		/**
		 * The wrapped adapter's view for this row. It is kept at child index 0, ahead of the menu
		 * view.
		 */
		View content;
		int position;
		boolean swipeEnabled = true;
		private final SwipeMenu menu;
		private final LinearLayout menuView;

		SwipeRow(Context context, SwipeMenu menu) {
			super(context);
			this.menu = menu;
			// The row is given AbsListView layout params, the type ListView uses for its children.
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				menuView.addView(createItemView(items.get(i), i));
			}
			addView(menuView);
		}

		private View createItemView(SwipeMenuItem item, final int index) {
			LinearLayout itemView = new LinearLayout(getContext());
			itemView.setOrientation(LinearLayout.VERTICAL);
			itemView.setGravity(Gravity.CENTER);
			// Each item has a fixed width in pixels and fills the row's height.
			itemView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			if (item.getBackground() != null) {
				itemView.setBackgroundDrawable(item.getBackground());
			}
			if (item.getIcon() != null) {
				ImageView icon = new ImageView(getContext());
				icon.setImageDrawable(item.getIcon());
				itemView.addView(icon);
			}
			if (item.getTitle() != null) {
				TextView title = new TextView(getContext());
				title.setText(item.getTitle());
				title.setGravity(Gravity.CENTER);
				title.setTextColor(item.getTitleColor());
				if (item.getTitleSize() > 0) {
					title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				}
				itemView.addView(title);
			}
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener, or when the listener returns false, the row closes.
					// position is read at click time, so it is the row's current binding.
					boolean keepOpen = menuItemClickListener != null
							&& menuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen) {
						close();
						if (openRow == SwipeRow.this) {
							openRow = null;
						}
					}
				}
			});
			return itemView;
		}

		void setContent(View view) {
			// When the adapter hands back the same view, it is kept in place instead of being
			// removed and added again.
			if (view == content) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			content = view;
			addView(view, 0);
		}

		boolean canSwipe() {
			// A row cannot swipe when it is disabled, or when its menu has no width (no items, or
			// all items 0 wide).
			return swipeEnabled && getMenuWidth() > 0;
		}

		int getMenuWidth() {
			int width = 0;
			for (SwipeMenuItem item : menu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		void setOffset(int offset) {
			// With a 200 px menu, an offset of 250 becomes 200 and an offset of -30 becomes 0.
			scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
		}

		void open() {
			setOffset(getMenuWidth());
		}

		void close() {
			scrollTo(0, 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (content != null) {
				ViewGroup.LayoutParams lp = content.getLayoutParams();
				// The content is measured at exactly the row's width. Its height is its fixed
				// layout height when that is positive; otherwise it chooses its own. The row takes
				// that height, and the menu is measured to the same height.
				int heightSpec = lp != null && lp.height > 0
						? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
				height = content.getMeasuredHeight();
			}
			menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			if (content != null) {
				content.layout(0, 0, width, height);
			}
			// The menu is laid out beyond the right edge, at width to width + menu width. For
			// example, with a 1080 px row and a 200 px menu it spans 1080 to 1280, and a scrollX
			// of 200 shows all of it.
			menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
		}
	}
}
