/*
 * Centers a left compound drawable together with its text by shifting the canvas right before
 * TextView draws, instead of leaving them at the left padding.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 左侧图标和文字一起居中显示的 TextView
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		super(context);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			// The full text is measured as a single unwrapped line.
			float textWidth = getPaint().measureText(getText().toString());
			float contentWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
			float available = getWidth() - getPaddingLeft() - getPaddingRight();
			// Shifts only when the content is narrower than the space: 200 available and 140 of
			// content shifts by 30. Otherwise nothing moves.
			if (contentWidth < available) {
				canvas.translate((available - contentWidth) / 2, 0);
			}
		}
		super.onDraw(canvas);
	}
}
