/*
 * A TextView whose only addition is a preset for hotspot answers: at most three lines, with an
 * ellipsis at the end.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 多行文字，超出行数时末尾显示省略号
 */
public class EllipsizingTextView extends TextView {

	/** 热点回答最多显示的行数 */
	private static final int HOTSPOT_MAX_LINES = 3;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 热点列表中的回答：最多三行，末尾省略
	 */
	public void setHotsoptEllipsize() {
		// Both calls are needed. Without the line cap the text keeps wrapping and never reaches
		// the ellipsis.
		setMaxLines(HOTSPOT_MAX_LINES);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
