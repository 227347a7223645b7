/*
 * Tells whether the content sits at its top, so a downward drag may open the header rather than
 * scroll the content.
 */
package com.pribelio.doctor.view.ptr;

import android.view.View;
import android.widget.AbsListView;

/**
 * 内容区域是否已滚动到顶部（可以下拉）的判断
 */
public class PtrContentHelper {

	/**
	 * 内容不能再向上滚动时才允许下拉
	 */
	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		if (content == null) {
			return true;
		}
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			if (list.getChildCount() == 0) {
				return true;
			}
			// A list is at its top when item 0 is visible and its top is not above the padding.
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return !content.canScrollVertically(-1) && content.getScrollY() <= 0;
	}
}
