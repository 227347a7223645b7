/*
 * A pull-to-refresh header view that draws the public list of bars in two modes, driven by the
 * PtrUiHandler callbacks. While the user pulls, onUiPositionChange stores the pull percent and
 * onDraw flies each bar in, staggered by its index, from an offset position, spinning and growing.
 * Once refreshing starts, LoadingAnimator posts itself repeatedly and restarts bar animations in a
 * rolling wave, while onDraw keeps invalidating so each bar's animation advances. Bars must be
 * added before loading starts, because the animator's timing is derived from their count.
 */
package com.pribelio.doctor.view.ptr.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.utils.ScreenUtils;
import com.pribelio.doctor.view.ptr.PtrFrameLayout;
import com.pribelio.doctor.view.ptr.PtrUiHandler;
import com.pribelio.doctor.view.ptr.indicator.PtrIndicator;

import java.util.ArrayList;

/**
 * 自定义 header，实现刷新动画
 * 
 */
public class StoreHouseHeader extends View implements PtrUiHandler {

	/**
	 * Draw order and stagger both follow list order: a higher index starts later during the pull.
	 */
	public ArrayList<StoreHouseBar> bars = new ArrayList<StoreHouseBar>();

	private int contentWidth = 0;
	private int contentHeight = 0;
	private int offsetX = 0;
	private int offsetY = 0;

	private int barWidth = -1;

	private float scale = 1;
	/**
	 * Highest alpha a bar reaches during the pull; a fully settled bar is drawn at this alpha.
	 */
	private float fadeFactor = .4f;
	private float progress = 0f;
	/**
	 * Share of the pull range each bar's own animation spans; the rest of the range is spread
	 * across bars as start delays.
	 */
	private float overlapRatio = .7f;

	private float animStartScale = 1f;
	private float animEndScale = .4f;

	/**
	 * Starts at 40dp but is replaced by the top offset on every measure.
	 */
	private int dropHeight = -1;
	private int loadingAniDuration = 1000;
	private int loadingAniPeriod = 1000;
	private int loadingPosition = -1;
	private int barFillDuration = 400;

	/**
	 * One Transformation is reused for every bar on every frame, so onDraw allocates nothing in
	 * the loading branch.
	 */
	private Transformation transformation = new Transformation();

	private boolean loading = false;
	private LoadingAnimator loadingAnimator = new LoadingAnimator();

	public StoreHouseHeader(Context context) {
		super(context);
		initSize();
	}

	public StoreHouseHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSize();
	}

	public StoreHouseHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSize();
	}

	private void initSize() {

		barWidth = DensityUtils.dpToPx(getContext(), 1.f);
		dropHeight = DensityUtils.dpToPx(getContext(), 40);
		loadingPosition = ScreenUtils.getScreenWidth(getContext()) / 2;

	}

	private void startLoading() {
		// The flag is set before the animator starts so the very next onDraw takes the loading
		// branch, and the invalidate begins the redraw loop that onDraw keeps going.
		loading = true;
		loadingAnimator.start();
		invalidate();
	}

	private void stopLoading() {
		// Clearing the flag ends the self-invalidation in onDraw; stop() also drops any pending
		// animator tick.
		loading = false;
		loadingAnimator.stop();
	}

	private int getBottomOffset() {
		return getPaddingBottom() + DensityUtils.dpToPx(getContext(), 10);
	}

	private int getTopOffset() {
		return getPaddingTop() + DensityUtils.dpToPx(getContext(), 10);
	}

	private void setProgress(float progress) {
		this.progress = progress;
	}

	@Override
	public void onUiReset(PtrFrameLayout frame) {
		stopLoading();
		for (int i = 0; i < bars.size(); i++) {
			StoreHouseBar bar = bars.get(i);
			bar.setAlpha(loadingPosition);
		}
	}

	@Override
	public void onUiPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
		// Percent can exceed 1 when pulled past the refresh point, so it is capped and every bar
		// stays settled beyond that.
		setProgress(Math.min(1f, ptrIndicator.getCurrentPercent()));
		invalidate();
	}

	@Override
	public void onUiPrepare(PtrFrameLayout frame) {

	}

	@Override
	public void onUiRefreshing(PtrFrameLayout frame) {
		startLoading();
	}

	@Override
	public void onUiComplete(PtrFrameLayout frame) {
		stopLoading();
	}

	public int getLoadingAniDuration() {
		return loadingAniDuration;
	}

	public float getScale() {
		return scale;
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);

		float offset = progress;
		// The per-bar continue below skips its restore, so this saved count is what finally
		// unwinds every bar's save.
		int save = c.save();
		final int count = bars.size();
		for (int i = 0; i < count; i++) {
			c.save();
			StoreHouseBar bar = bars.get(i);
			float fromX = offsetX + bar.position.x;
			float fromY = offsetY + bar.position.y;

			if (loading) {
				// Advances the bar's own animation to the current drawing time; the translate only
				// places the bar at its rest position.
				bar.getTransformation(getDrawingTime(), transformation);
				c.translate(fromX, fromY);
			} else {
				if (offset != 0f) {
					// Example with 10 bars and overlap 0.7: bar 9 gets delay 9 * 0.3 / 10 = 0.27
					// and begin 0.3 - 0.27 = 0.03.
					float delay = i * (1.f - overlapRatio) / count;
					float begin = 1.f - overlapRatio - delay;

					// A bar counts as settled once offset reaches 1 - begin (0.97 for bar 9
					// above); offset == 1 settles every bar, including those whose begin is small
					// or negative.
					if (offset == 1f || offset >= 1f - begin) {
						c.translate(fromX, fromY);
						bar.setAlpha(fadeFactor);
					} else {
						float barProgress = 0f;
						if (offset <= delay) {
							barProgress = 0f;
						} else {
							// Bar 9 at offset 0.6: (0.6 - 0.27) / 0.7 ≈ 0.47 of its flight done.
							barProgress = Math.min(1f, (offset - delay) / overlapRatio);
						}
						float toX = fromX + bar.xOffset * (1 - barProgress);
						// The bar starts xOffset to the side and dropHeight above its rest point
						// and closes the gap linearly as barProgress grows.
						float toY = fromY + (-dropHeight) * (1 - barProgress);
						final float rotate = 360 * barProgress;
						Matrix matrix = new Matrix();
						matrix.postRotate(rotate);
						// Rotation and scale are applied around the bar's origin before the
						// translate, so it spins and grows in place at toX, toY.
						matrix.postScale(barProgress, barProgress);
						matrix.postTranslate(toX, toY);
						bar.setAlpha(fadeFactor * barProgress);
						c.concat(matrix);
					}
				} else {
					bar.setAlpha(loadingPosition);
					continue;
				}
			}
			bar.draw(c);
			c.restore();
		}

		if (loading) {
			// Requests another frame for as long as loading lasts, so bar animations keep
			// advancing without other triggers.
			invalidate();
		}
		c.restoreToCount(save);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced to both offsets plus content height; the width follows the parent's
		// spec.
		int height = getTopOffset() + contentHeight + getBottomOffset();
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		offsetX = (getMeasuredWidth() - contentWidth) / 2;
		offsetY = getTopOffset();
		// Equal to offsetY, so a bar at barProgress 0 starts at bar.position.y measured from the
		// view's top edge.
		dropHeight = getTopOffset();
	}

	public void setLoadingAniDuration(int duration) {
		this.loadingAniDuration = duration;
		// Setting both to the same value makes one loading cycle span as many frames as there are
		// bars.
		this.loadingAniPeriod = duration;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Runnable posted on this view that, on each tick, restarts the fill animation on a few bars,
	 * producing a travelling wave.
	 */
	private class LoadingAnimator implements Runnable {

		private int frame = 0;
		private int framesPerCycle = 0;
		private int barsPerFrame = 0;
		private int frameDelay = 0;

		private boolean running = true;

		private void start() {
			running = true;
			frame = 0;

			// Example: 1000 ms and 20 bars give frameDelay 50, framesPerCycle 1000 / 50 = 20 and
			// barsPerFrame 20 / 20 + 1 = 2.
			frameDelay = loadingAniDuration / bars.size();
			framesPerCycle = loadingAniPeriod / frameDelay;
			barsPerFrame = bars.size() / framesPerCycle + 1;
			run();
		}

		private void stop() {
			running = false;
			removeCallbacks(this);
		}

		@Override
		public void run() {
			int shift = frame % framesPerCycle;
			for (int i = 0; i < barsPerFrame; i++) {
				// Positions are the current shift plus whole cycles; only those not ahead of the
				// frame count are used, so the first cycle touches one bar per tick.
				int position = shift + i * framesPerCycle;
				if (position <= frame) {
					// With 20 bars at frame 25: shift 5, positions 5 and 25, both mapping to bar
					// index 5.
					int index = position % bars.size();
					StoreHouseBar bar = bars.get(index);
					// Reconfigures the bar's animation: no fill after it ends, a length of
					// barFillDuration, scaling from animStartScale to animEndScale.
					bar.setFillAfter(false);
					bar.setFillEnabled(true);
					bar.setFillBefore(false);
					bar.setDuration(barFillDuration);
					bar.setScaleRange(animStartScale, animEndScale);
				}
			}
			frame++;
			// Reschedules only while running; stop() also removes a tick already posted.
			if(running) {
				postDelayed(this, frameDelay);
			}
		}
	}
}
