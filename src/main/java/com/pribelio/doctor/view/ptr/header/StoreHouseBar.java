/*
 * Draws one straight stroked segment and, as an Animation, fades its paint between two alpha
 * levels as the animation runs.
 */
package com.pribelio.doctor.view.ptr.header;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * StoreHouseHeader 中的一段线条；作为动画时在 scale 范围内变化透明度
 */
public class StoreHouseBar extends Animation {

	public PointF position;
	public float xOffset;

	private final Paint paint = new Paint();
	private final PointF start;
	private final PointF end;
	private float fromAlpha = 1f;
	/**
	 * Defaults fade from full to 0.4.
	 */
	private float toAlpha = 0.4f;

	/**
	 * @param start 线条起点（相对 position）
	 * @param end   线条终点（相对 position）
	 */
	public StoreHouseBar(PointF position, PointF start, PointF end, int color, int lineWidth) {
		this.position = position;
		this.start = start;
		this.end = end;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(lineWidth);
	}

	/**
	 * 动画开始和结束时的透明度（0~1）
	 */
	public void setScaleRange(float fromAlpha, float toAlpha) {
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
		// Setting a range also restarts the animation.
		start();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in interpolatedTime: from 1 to 0.4, an interpolatedTime of 0.5 gives 0.7.
		setAlpha(fromAlpha + (toAlpha - fromAlpha) * interpolatedTime);
	}

	public void setAlpha(float alpha) {
		// Clamped to 0..1 and scaled to 0..255, so 0.7 becomes 178 and 1.5 becomes 255.
		paint.setAlpha((int) (Math.max(0f, Math.min(1f, alpha)) * 255));
	}

	public void draw(Canvas canvas) {
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);
	}
}
