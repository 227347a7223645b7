/*
 * Draws a circular countdown: a grey full ring, a colored arc showing the remaining share of the
 * total, and the remaining minutes:seconds in the middle. start posts a Runnable on the view that
 * takes interval off progress each period, redraws, reschedules until zero and reports every value
 * to the listener. stop and detaching from the window remove it. At or below the warning time, the
 * arc and text turn red.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pribelio.doctor.R;

import java.util.Locale;

/**
 * 圆环倒计时：中间显示剩余的 分:秒，进入警告时间后变为红色
 */
public class CountdownProgressView extends View {

	public interface OnTickListener {
		/**
		 * @param remain 剩余毫秒，倒计时结束时为 0
		 */
		void onTick(long remain);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private long progress;
	private int max;
	private long warningTime;
	private long interval = 1000L;
	private float countdownTextSize;
	/**
	 * Checked first in every tick, alongside removeCallbacks, so a stopped view never advances.
	 */
	private boolean running;
	private OnTickListener tickListener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			// Clamped at 0: 300 ms left with a 1000 ms interval ends at 0, not -700.
			progress = Math.max(0, progress - interval);
			invalidate();
			// The final tick stops rescheduling, yet the listener still receives 0. Because the
			// next tick is posted before the listener runs, calling stop from the listener cancels
			// that tick.
			if (progress == 0) {
				running = false;
			} else {
				postDelayed(this, interval);
			}
			if (tickListener != null) {
				tickListener.onTick(progress);
			}
		}
	};

	public CountdownProgressView(Context context) {
		super(context);
		init();
	}

	public CountdownProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CountdownProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		countdownTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
	}

	/**
	 * 剩余时间（毫秒）
	 */
	public void setProgress(long progress) {
		// Negative values are stored as 0. max must also be set, or the arc sweep stays 0.
		this.progress = Math.max(0, progress);
		invalidate();
	}

	/**
	 * 总时间（毫秒）
	 */
	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	/**
	 * 剩余时间少于这个值（毫秒）时显示警告颜色
	 */
	public void setWarningTime(long warningTime) {
		this.warningTime = warningTime;
	}

	public void setInterval(long interval) {
		// Zero or negative intervals fall back to 1000 ms, so the tick loop cannot spin.
		this.interval = interval > 0 ? interval : 1000L;
	}

	public void setOnTickListener(OnTickListener listener) {
		this.tickListener = listener;
	}

	public void setCountdownTextSize(int unit, float size) {
		countdownTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
		invalidate();
	}

	public void start() {
		// Restarting first removes any pending tick, so repeated start calls never run two loops.
		// With nothing left, the view stays stopped.
		stop();
		if (progress <= 0) {
			return;
		}
		running = true;
		postDelayed(tick, interval);
	}

	public void stop() {
		running = false;
		removeCallbacks(tick);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the callback here keeps the posted Runnable from running after the view leaves
		// the window.
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For a 120×120 view: ring width 10 and radius 50. The stroke is centered on the radius,
		// so it spans 45 to 55 and leaves a 5 px margin.
		float size = Math.min(getWidth(), getHeight());
		float ringWidth = size / 12;
		float radius = size / 2 - ringWidth;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The test uses <=, so with the default warningTime of 0 the view turns red only at
		// exactly 0.
		int color = getResources().getColor(progress <= warningTime ? R.color.eh_red : R.color.eh_blue);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(getResources().getColor(R.color.eh_line_gray));
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(color);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Starts at -90°, which is twelve o'clock. With max 60000, a progress of 15000 sweeps 90°
		// clockwise.
		float sweep = max > 0 ? 360f * progress / max : 0;
		canvas.drawArc(oval, -90, sweep, false, paint);

		// Rounds up: 61001 ms is 62 s, shown as "01:02". Zero shows "00:00".
		long seconds = (progress + 999) / 1000;
		String text = String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(countdownTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// drawText's y is the baseline, so shifting by half of ascent plus descent centers the
		// glyphs on cy.
		canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, paint);
	}
}
