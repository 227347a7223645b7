/*
 * ScrollView that takes over a touch gesture only when it is mainly vertical and that stops its
 * own fling at the top or bottom edge. onInterceptTouchEvent combines the platform's decision with
 * a GestureDetector that compares vertical and horizontal scroll distances.
 * computeVerticalScrollRange and onLayout cache the content range and view height that
 * onScrollChanged uses to detect the bottom. The private scroller is reached by reflection and
 * cached in scrollerField, and scroll positions are forwarded to an optional listener.
 */
package com.pribelio.doctor.view.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import java.lang.reflect.Field;

/**
 * ScrollView：只在纵向滑动时拦截事件，且不让嵌套的WebView获取焦点
 *
 */
public class PtrScrollView extends ScrollView {
	
	protected Field scrollerField;
	private int verticalScrollRange = 0;
	private int viewHeight = 0;
	private GestureDetector gestureDetector;
	private OnScrollListener scrollListener;
	
	public PtrScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new ScrollGestureListener());
		setFadingEdgeLength(0);
	}

	/**
	 * Walks from the object's class up the superclass chain, stopping before Object, and returns
	 * the first declared field with this name made accessible, or null if no class declares it.
	 */
	public static Field findField(Object object, String name) {
		Class<?> clazz = object.getClass();
		while (clazz != Object.class) {
			try {
				Field field = clazz.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (Exception e) {
				clazz = clazz.getSuperclass();
			}
		}
		return null;
	}
	
	/**
	 * 中止Scroller的动画
	 */
	private void abortScroller() {
		try {
			if (scrollerField == null) {
				scrollerField = findField(this, "mScroller");
			}
			// Failures, including a missing field, are only logged, so touch and scroll handling
			// continue.
			Object scroller = scrollerField.get(this);
			if (scroller != null) {
				scroller.getClass().getMethod("abortAnimation").invoke(scroller);
			}
		} catch (Exception e) {
			Log.e("CustomScrollView", e.getMessage());
		}
	}
	
	@Override
	protected int computeVerticalScrollRange() {
		// The range is cached so onScrollChanged can tell when the view has reached the bottom.
		verticalScrollRange = super.computeVerticalScrollRange();
		return verticalScrollRange;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			abortScroller();
		}
		
		// Both calls run for every event so the gesture detector sees the whole stream; the touch
		// is intercepted only when the ScrollView wants it and the move is more vertical than
		// horizontal.
		boolean superIntercept = super.onInterceptTouchEvent(ev);
		boolean myIntercept = gestureDetector.onTouchEvent(ev);
		return superIntercept && myIntercept;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) { // 界面变化以后
			viewHeight = b - t;
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Bottom is the range minus the view height; with a range of 1500 and a height of 600, t
		// of 900 is the bottom.
		boolean isBottom = verticalScrollRange-viewHeight == t;

		//如果滚到底部或者顶部需要取消Scroller的动画
		if (t == 0 || isBottom) {
			abortScroller();
		}
		
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrolled(this, l, t, oldl, oldt);
		}
	}
	
	@Override
	public void requestChildFocus(View child, View focused) {
		// WebView获取焦点时不交给父类处理
		if (focused == null || !(focused instanceof WebView)) {
			super.requestChildFocus(child, focused);
		}
	}
	
	public void setScollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}
	
	public interface OnScrollListener {
		
		void onScrolled(ScrollView scrollView, int x, int y, int oldx, int oldy);
	}
	
	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,	float distanceX, float distanceY) {
			// For example, distanceY 12 and distanceX 5 returns true, so the scroll counts as
			// vertical; an equal pair returns false.
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}
}
