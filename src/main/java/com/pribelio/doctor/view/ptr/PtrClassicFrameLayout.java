/*
 * A pull-to-refresh frame that creates a PtrClassicDefaultHeader in every constructor and installs
 * it both as the header view and as a UI handler. The last-update-time settings are passed on to
 * that header.
 */
package com.pribelio.doctor.view.ptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

	private PtrClassicDefaultHeader header;

	public PtrClassicFrameLayout(Context context) {
		super(context);
		init();
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		header = new PtrClassicDefaultHeader(getContext());
		setHeaderView(header);
		addPtrUIHandler(header);
	}

	public PtrClassicDefaultHeader getHeader() {
		return header;
	}

	/**
	 * 设置刷新时间缓存的key
	 */
	public void setLastUpdateTimeKey(String key) {
		// The key is passed straight to the header, and this class keeps no copy.
		if (header != null) {
			header.setLastUpdateTimeKey(key);
		}
	}

	/**
	 * 设置刷新时间缓存key所关联的对象
	 */
	public void setLastUpdateTimeRelateObject(Object object) {
		if (header != null) {
			header.setLastUpdateTimeRelateObject(object);
		}
	}
}
