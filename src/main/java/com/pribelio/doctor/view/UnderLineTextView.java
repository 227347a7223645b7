/*
 * TextView whose paint draws all of its text underlined; every constructor applies the flag.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字带下划线的 TextView
 */
public class UnderLineTextView extends TextView {

	public UnderLineTextView(Context context) {
		super(context);
		init();
	}

	public UnderLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UnderLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// ORing in the flag keeps the paint's existing flags, and anti-aliasing is turned on
		// alongside it.
		getPaint().setFlags(getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		getPaint().setAntiAlias(true);
	}
}
