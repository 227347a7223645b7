/*
 * A child view cache for ListView rows, kept as a SparseArray in the row view's own tag, so that
 * tag must not hold anything else or the cast fails.
 */
package com.pribelio.doctor.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * @DESC:ViewHolder工具类
 */
public class ViewHolderUtils
{

	public static <T extends View> T getView(View convertView, int viewId) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(viewId);
		if (childView == null) {
			childView = convertView.findViewById(viewId);
			viewHolder.put(viewId, childView);
		}
		return (T) childView;
	}

	public static TextView getTextView(View convertView, int viewId, int maxWidth) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<>();
			convertView.setTag(viewHolder);
		}
		TextView childView = (TextView) viewHolder.get(viewId);
		if (childView == null) {
			// The max width is applied only when the view is first found and cached. A later call
			// with a different maxWidth, for example 200 then 300, leaves 200 in place.
			childView = (TextView) convertView.findViewById(viewId);
			if (childView != null) {
				childView.setMaxWidth(maxWidth);
			}
			viewHolder.put(viewId, childView);
		}
		return childView;
	}
}
