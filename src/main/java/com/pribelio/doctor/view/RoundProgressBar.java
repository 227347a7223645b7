/*
 * Draws a grey ring, then a blue arc over it for the progress, then timeNum centered inside, all
 * sized from the smaller side of the view.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.doctor.R;

/**
 * 圆环进度条，中间显示文字（剩余时间）；进度 0~100
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;
	private String timeNum = "";

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	public void setTimeNum(String timeNum) {
		this.timeNum = timeNum == null ? "" : timeNum;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float ringWidth = size / 12;
		// The stroke is centered on the radius, so the ring's outer edge sits half a ring width
		// inside the bounds: size 120 gives a ring of 10, a radius of 50 and an outer edge at 55.
		float radius = size / 2 - ringWidth;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(getResources().getColor(R.color.eh_line_gray));
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(getResources().getColor(R.color.eh_blue));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The arc starts at twelve o'clock and sweeps clockwise, so progress 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 4);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Shifting the baseline by half of ascent plus descent centers the text vertically on cy.
		canvas.drawText(timeNum, cx, cy - (fm.ascent + fm.descent) / 2, paint);
	}
}
