/*
 * Draws a filled background with per-corner radii and a border whose width and color each side may
 * set for itself or inherit from the shared ALL slot. The setters only store values and call
 * invalidateSelf, and draw reads them afresh each time. When all four resolved widths and colors
 * match, the border is one stroked rounded path styled by setBorderStyle. Otherwise each side is a
 * plain filled rectangle, with no rounding and no dashes. The paint, path and rect fields are
 * scratch objects rewritten on every draw.
 */
package com.pribelio.doctor.view.border;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 带边框和圆角的背景：每条边（0 左、1 上、2 右、3 下）可以有自己的颜色和宽度，
 * 圆角按左上、右上、右下、左下设置；边框样式 solid / dashed / dotted
 */
public class BorderBackgroundDrawable extends Drawable {

	/** BorderValues 中表示“全部”的位置 */
	private static final int ALL = 8;

	/**
	 * Indexed by side 0–3 or by ALL; width() falls back to the ALL entry for a side left unset.
	 */
	private final BorderValues borderWidths = new BorderValues();
	/**
	 * Sized ALL + 1 so that index 8 fits; a side color of 0 counts as unset and color() then uses
	 * borderColors[ALL].
	 */
	private final int[] borderColors = new int[ALL + 1];
	/**
	 * Corner radii in the order top-left, top-right, bottom-right, bottom-left, which is the order
	 * of the pairs buildPath passes to Path.addRoundRect.
	 */
	private final float[] radii = new float[4];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	/**
	 * Reused scratch rectangle; draw resets it from getBounds first, so the stroke inset of one
	 * draw does not carry into the next.
	 */
	private final RectF rect = new RectF();
	private int color;
	private int alpha = 255;
	private String borderStyle;

	public void setColor(int color) {
		this.color = color;
		invalidateSelf();
	}

	public void setBorderColor(int side, int color) {
		borderColors[side] = color;
		invalidateSelf();
	}

	public void setBorderWidth(int side, float width) {
		borderWidths.setValue(side, width);
		invalidateSelf();
	}

	/**
	 * solid（默认）、dashed 或 dotted
	 */
	public void setBorderStyle(String style) {
		this.borderStyle = style;
		invalidateSelf();
	}

	public void setRadius(float radius) {
		for (int i = 0; i < radii.length; i++) {
			radii[i] = radius;
		}
		invalidateSelf();
	}

	/**
	 * @param position 0 左上，1 右上，2 右下，3 左下
	 */
	public void setRadius(float radius, int position) {
		// position must be 0–3; any other value throws ArrayIndexOutOfBoundsException.
		radii[position] = radius;
		invalidateSelf();
	}

	/**
	 * Resolves a side's width from the side's own value, then the ALL value, then 0; for example,
	 * with only ALL set to 2, width(1) returns 2.
	 */
	private float width(int side) {
		float value = borderWidths.getValue(side);
		if (BorderUtils.isUnset(value)) {
			value = borderWidths.getValue(ALL);
		}
		return BorderUtils.isUnset(value) ? 0 : value;
	}

	/**
	 * Because 0 means unset here, a side set to color 0 takes the ALL color instead.
	 */
	private int color(int side) {
		int value = borderColors[side];
		return value != 0 ? value : borderColors[ALL];
	}

	/**
	 * Dash lengths scale with the stroke width: width 2 gives 6 on and 6 off for dashed, and 2 on
	 * and 2 off for dotted; null or any other style returns no effect, which draws a solid line.
	 */
	private PathEffect pathEffect(float width) {
		if ("dashed".equals(borderStyle)) {
			return new DashPathEffect(new float[]{width * 3, width * 3}, 0);
		}
		if ("dotted".equals(borderStyle)) {
			return new DashPathEffect(new float[]{width, width}, 0);
		}
		return null;
	}

	/**
	 * Each corner's radius is reduced by inset, clamped at 0, and written as an equal x/y pair.
	 * For example, radius 10 with inset 2 gives 8, so a stroke centred half a width inside the
	 * bounds keeps its outer edge on the original curve.
	 */
	private void buildPath(RectF bounds, float inset) {
		path.reset();
		float[] r = new float[8];
		for (int i = 0; i < 4; i++) {
			r[i * 2] = r[i * 2 + 1] = Math.max(0, radii[i] - inset);
		}
		path.addRoundRect(bounds, r, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		rect.set(bounds);

		// The fill is skipped when BorderUtils.getAlphaState returns -2 for the alpha-adjusted
		// color.
		int fill = BorderUtils.applyAlpha(color, alpha);
		if (BorderUtils.getAlphaState(fill) != -2) {
			paint.setStyle(Paint.Style.FILL);
			// The paint is shared with the border, so a dash effect left by an earlier stroke is
			// cleared before filling.
			paint.setPathEffect(null);
			paint.setColor(fill);
			buildPath(rect, 0);
			canvas.drawPath(path, paint);
		}

		float left = width(0);
		float top = width(1);
		float right = width(2);
		float bottom = width(3);
		// Uses exact float equality on the resolved widths and int equality on the resolved
		// colors.
		boolean sameWidth = left == top && top == right && right == bottom;
		boolean sameColor = color(0) == color(1) && color(1) == color(2) && color(2) == color(3);
		// Uniform border: one stroke follows the rounded outline, and a width of 0 draws nothing.
		if (sameWidth && sameColor) {
			if (left > 0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(left);
				paint.setColor(BorderUtils.applyAlpha(color(0), alpha));
				paint.setPathEffect(pathEffect(left));
				// A stroke is centred on its path, so moving the path in by half the width keeps
				// the whole stroke inside the bounds; for example, bounds 0–100 with width 4 put
				// the path on 2–98.
				rect.inset(left / 2, left / 2);
				buildPath(rect, left / 2);
				canvas.drawPath(path, paint);
			}
			return;
		}
		// Mixed widths or colors: each side becomes a filled band along its edge, ignoring radii
		// and style. Later bands paint over shared corners: top over left, right over top, and
		// bottom over left and right.
		paint.setStyle(Paint.Style.FILL);
		paint.setPathEffect(null);
		drawSide(canvas, 0, bounds.left, bounds.top, bounds.left + left, bounds.bottom);
		drawSide(canvas, 1, bounds.left, bounds.top, bounds.right, bounds.top + top);
		drawSide(canvas, 2, bounds.right - right, bounds.top, bounds.right, bounds.bottom);
		drawSide(canvas, 3, bounds.left, bounds.bottom - bottom, bounds.right, bounds.bottom);
	}

	private void drawSide(Canvas canvas, int side, float l, float t, float r, float b) {
		// A band with no area, such as a side of width 0, is skipped.
		if (r <= l || b <= t) {
			return;
		}
		paint.setColor(BorderUtils.applyAlpha(color(side), alpha));
		canvas.drawRect(l, t, r, b, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public int getAlpha() {
		return alpha;
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Always reports translucent, whatever colors are set.
		return PixelFormat.TRANSLUCENT;
	}
}
