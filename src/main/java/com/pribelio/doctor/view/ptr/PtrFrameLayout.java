/*
 * Hosts a header stacked above one content view and shifts both down by the pull offset kept in
 * PtrIndicator. dispatchTouchEvent takes over vertical drags once the content is at its top,
 * moving the header at reduced speed; on release, onRelease either starts refreshing or animates
 * the header back, with animations run by a Scroller stepped from a posted Runnable. Status goes
 * INIT, PREPARE when the header leaves 0, LOADING on refresh, COMPLETE after completeRefresh, then
 * INIT once closed, and every PtrUiHandler hears each step. The owner must call completeRefresh
 * after onRefreshBegin, or the header stays open.
 */
package com.pribelio.doctor.view.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.pribelio.doctor.view.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新容器：头部在内容上方，下拉超过刷新位置后松手开始刷新
 */
public class PtrFrameLayout extends ViewGroup {

	public static final byte PTR_STATUS_INIT = 1;
	public static final byte PTR_STATUS_PREPARE = 2;
	public static final byte PTR_STATUS_LOADING = 3;
	public static final byte PTR_STATUS_COMPLETE = 4;

	/** 下拉阻力：手指移动距离 / 头部移动距离 */
	private static final float RESISTANCE = 1.7f;
	/** 下拉超过头部高度的多少倍时松手刷新 */
	private static final float RATIO_OF_HEADER_TO_REFRESH = 1.2f;

	private byte status = PTR_STATUS_INIT;
	private View headerView;
	private View contentView;
	private PtrRefreshHandler ptrHandler;
	private final List<PtrUiHandler> uiHandlers = new ArrayList<PtrUiHandler>();
	private final PtrIndicator indicator = new PtrIndicator();

	/**
	 * Milliseconds for closing after an abandoned pull and for settling while loading;
	 * durationToCloseHeader is used for closing after completion.
	 */
	private int durationToClose = 200;
	private int durationToCloseHeader = 1000;
	private boolean pullToRefresh = false;

	private final int touchSlop;
	private float downX;
	private float downY;
	private float lastY;
	private boolean underTouch;
	private boolean dragging;
	/**
	 * Set once children have been sent ACTION_CANCEL for the current drag, so they get it at most
	 * once per drag.
	 */
	private boolean cancelSent;
	/**
	 * Marks an auto refresh that starts when the opening animation ends; it also keeps
	 * resetAfterClose from dropping that PREPARE state.
	 */
	private boolean refreshWhenScrolled;

	private final Scroller scroller;
	/** 动画每帧的间隔（毫秒） */
	private static final int FRAME_DELAY = 16;

	/**
	 * Advances the Scroller about every 16 ms and moves the header to its current value; when the
	 * scroll ends it hands over to onScrollFinish.
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				movePos(scroller.getCurrY());
				postDelayed(this, FRAME_DELAY);
			} else {
				onScrollFinish();
			}
		}
	};

	public PtrFrameLayout(Context context) {
		this(context, null);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
	}

	/**
	 * A different header replaces the old one; default params are full width and wrap height, and
	 * a header that already has a parent is not added again.
	 */
	public void setHeaderView(View header) {
		if (headerView != null && headerView != header) {
			removeView(headerView);
		}
		headerView = header;
		if (header.getLayoutParams() == null) {
			header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		if (header.getParent() == null) {
			addView(header);
		}
	}

	public void addPtrUIHandler(PtrUiHandler handler) {
		if (handler != null && !uiHandlers.contains(handler)) {
			uiHandlers.add(handler);
		}
	}

	public void setPtrHandler(PtrRefreshHandler handler) {
		this.ptrHandler = handler;
	}

	/**
	 * 刷新完成后头部收回的动画时间
	 */
	public void setDurationToCloseHeader(int duration) {
		this.durationToCloseHeader = duration;
	}

	public boolean isPullToRefresh() {
		return pullToRefresh;
	}

	/**
	 * 下拉超过这个距离松手即开始刷新
	 */
	public int getOffsetToRefresh() {
		return (int) (indicator.getHeaderHeight() * RATIO_OF_HEADER_TO_REFRESH);
	}

	/**
	 * 不用下拉，直接进入刷新状态
	 */
	public void performAutoRefresh() {
		performAutoRefresh(true, durationToCloseHeader);
	}

	/**
	 * @param atOnce   true 立即回调 onRefreshBegin，false 头部完全展开后再回调
	 * @param duration 头部展开的动画时间
	 */
	public void performAutoRefresh(boolean atOnce, final int duration) {
		// Ignored unless idle, so a pull or refresh already under way is not restarted.
		if (status != PTR_STATUS_INIT) {
			return;
		}
		status = PTR_STATUS_PREPARE;
		for (PtrUiHandler handler : uiHandlers) {
			handler.onUiPrepare(this);
		}
		if (atOnce) {
			startRefreshing();
		} else {
			refreshWhenScrolled = true;
		}
		// 头部高度在布局之后才知道
		post(new Runnable() {
			@Override
			public void run() {
				// Rechecked when the post runs: a finger down or a completeRefresh in between
				// cancels the opening.
				if (!underTouch && (status == PTR_STATUS_PREPARE || status == PTR_STATUS_LOADING)) {
					animateTo(indicator.getHeaderHeight(), duration);
				}
			}
		});
	}

	/**
	 * 刷新完成，收回头部
	 */
	public void completeRefresh() {
		// Clearing the flag first lets a still pending auto refresh fall back to INIT instead of
		// starting when the header closes.
		refreshWhenScrolled = false;
		if (status == PTR_STATUS_LOADING) {
			status = PTR_STATUS_COMPLETE;
			for (PtrUiHandler handler : uiHandlers) {
				handler.onUiComplete(this);
			}
		}
		if (indicator.getCurrentPosY() == 0) {
			// 头部还没展开：停下已排队的展开动画，免得它重新打开头部
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
			resetAfterClose();
		} else if (!underTouch) {
			// While a finger holds the header it stays put; onRelease then closes it with
			// durationToCloseHeader because status is COMPLETE.
			animateTo(0, durationToCloseHeader);
		}
	}

	private View getContentView() {
		// The cached child is searched again once detached; the content is the first child that is
		// not the header.
		if (contentView == null || contentView.getParent() != this) {
			contentView = null;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child != headerView) {
					contentView = child;
					break;
				}
			}
		}
		return contentView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View content = getContentView();
		if (content != null) {
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
		}
		if (headerView != null) {
			// Measured at unbounded height, so the header's natural height becomes the reference
			// for the refresh offset and the loading position.
			measureChild(headerView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			indicator.setHeaderHeight(headerView.getMeasuredHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The header's bottom edge sits on the content's top edge and both move down by the
		// offset; at offset 0 the header lies entirely above the top padding, out of sight.
		int offset = indicator.getCurrentPosY();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		if (headerView != null) {
			int height = headerView.getMeasuredHeight();
			headerView.layout(left, top + offset - height, left + headerView.getMeasuredWidth(), top + offset);
		}
		View content = getContentView();
		if (content != null) {
			content.layout(left, top + offset, left + content.getMeasuredWidth(), top + offset + content.getMeasuredHeight());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		View content = getContentView();
		if (!isEnabled() || content == null || headerView == null) {
			return super.dispatchTouchEvent(e);
		}
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				underTouch = true;
				dragging = false;
				cancelSent = false;
				downX = e.getX();
				downY = e.getY();
				lastY = downY;
				if (!scroller.isFinished()) {
					scroller.forceFinished(true);
					removeCallbacks(scrollStep);
				}
				// Children still get the down so taps and list scrolling work; returning true
				// keeps later events coming here.
				super.dispatchTouchEvent(e);
				return true;

			case MotionEvent.ACTION_MOVE:
				float dy = e.getY() - lastY;
				lastY = e.getY();
				if (!dragging) {
					float totalY = Math.abs(e.getY() - downY);
					// A drag starts only once movement passes the touch slop and is more vertical
					// than horizontal; until then children get everything.
					if (totalY > touchSlop && totalY > Math.abs(e.getX() - downX)) {
						dragging = true;
					} else {
						return super.dispatchTouchEvent(e);
					}
				}
				int pos = indicator.getCurrentPosY();
				boolean moveDown = dy > 0;
				// With the header closed, a downward pull goes to the content unless a handler
				// exists and approves it.
				if (pos == 0 && moveDown && (ptrHandler == null || !ptrHandler.checkCanDoRefresh(this, content, headerView))) {
					return super.dispatchTouchEvent(e);
				}
				// Moves the header when pulling down or while it is open, so upward moves close it
				// first; a 20 px finger move shifts it by 11 px (20 / 1.7, truncated).
				if (moveDown || pos > 0) {
					if (!cancelSent) {
						cancelSent = true;
						sendEventToChildren(e, MotionEvent.ACTION_CANCEL);
					}
					movePos(pos + (int) (dy / RESISTANCE));
					return true;
				}
				if (cancelSent) {
					// 头部已收回，把后续滑动交还给内容
					cancelSent = false;
					// A synthetic down starts a fresh gesture in the children, since the cancel
					// ended their previous one.
					sendEventToChildren(e, MotionEvent.ACTION_DOWN);
				}
				return super.dispatchTouchEvent(e);

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				underTouch = false;
				if (indicator.getCurrentPosY() > 0) {
					onRelease();
				}
				if (cancelSent) {
					return true;
				}
				return super.dispatchTouchEvent(e);

			default:
				return super.dispatchTouchEvent(e);
		}
	}

	private void sendEventToChildren(MotionEvent e, int action) {
		MotionEvent event = MotionEvent.obtain(e);
		event.setAction(action);
		super.dispatchTouchEvent(event);
		event.recycle();
	}

	private void onRelease() {
		int headerHeight = indicator.getHeaderHeight();
		// With a 100 px header: released at 130, refresh starts and the header settles at min(130,
		// 100) = 100; released at 110, below 120, it returns to 0. Already loading, a release at
		// 60 stays at 60.
		if (status == PTR_STATUS_PREPARE && indicator.getCurrentPosY() >= getOffsetToRefresh()) {
			startRefreshing();
		}
		if (status == PTR_STATUS_LOADING) {
			// 刷新中保持头部展开
			animateTo(Math.min(indicator.getCurrentPosY(), headerHeight), durationToClose);
		} else {
			animateTo(0, status == PTR_STATUS_COMPLETE ? durationToCloseHeader : durationToClose);
		}
	}

	private void startRefreshing() {
		refreshWhenScrolled = false;
		status = PTR_STATUS_LOADING;
		for (PtrUiHandler handler : uiHandlers) {
			handler.onUiRefreshing(this);
		}
		if (ptrHandler != null) {
			ptrHandler.onRefreshBegin(this);
		}
	}

	private void animateTo(int to, int duration) {
		int from = indicator.getCurrentPosY();
		// Any running animation is dropped first; when already at the target, onScrollFinish runs
		// at once so status still advances.
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
		if (from == to) {
			onScrollFinish();
			return;
		}
		scroller.startScroll(0, from, 0, to - from, duration);
		postDelayed(scrollStep, FRAME_DELAY);
	}

	private void onScrollFinish() {
		// Finishing the opening of an auto refresh started with atOnce false is what begins that
		// refresh.
		if (refreshWhenScrolled && status == PTR_STATUS_PREPARE) {
			startRefreshing();
		}
		if (indicator.getCurrentPosY() == 0) {
			resetAfterClose();
		}
	}

	/**
	 * 头部已收回：刷新结束或放弃下拉时回到初始状态
	 */
	private void resetAfterClose() {
		// LOADING is never reset here, and a PREPARE still waiting on its auto refresh is kept.
		if (status == PTR_STATUS_COMPLETE || (status == PTR_STATUS_PREPARE && !refreshWhenScrolled)) {
			status = PTR_STATUS_INIT;
			for (PtrUiHandler handler : uiHandlers) {
				handler.onUiReset(this);
			}
		}
	}

	private void movePos(int to) {
		if (to < 0) {
			to = 0;
		}
		int last = indicator.getCurrentPosY();
		if (to == last) {
			return;
		}
		indicator.setCurrentPos(to);
		// Leaving 0 while idle is what enters PREPARE, for drags and animations alike.
		if (last == 0 && status == PTR_STATUS_INIT) {
			status = PTR_STATUS_PREPARE;
			for (PtrUiHandler handler : uiHandlers) {
				handler.onUiPrepare(this);
			}
		}
		int change = to - last;
		if (headerView != null) {
			headerView.offsetTopAndBottom(change);
		}
		View content = getContentView();
		if (content != null) {
			content.offsetTopAndBottom(change);
		}
		invalidate();
		for (PtrUiHandler handler : uiHandlers) {
			handler.onUiPositionChange(this, underTouch, status, indicator);
		}
		// Reaching 0 during a drag resets an abandoned pull to INIT right away.
		if (to == 0) {
			resetAfterClose();
		}
	}
}
