/*
 * Draws one month as a seven-column grid: a row of weekday names starting on Sunday, then the day
 * numbers starting in the column of the month's first weekday. The shown month starts as the
 * current one and moves with showPreviousMonth and showNextMonth, which drop the marked days.
 * setSelectsText fills in the marked days, which are circled in blue.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.doctor.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * 月历：从当前月开始显示，可以前后翻月；签到的日期画圆圈标记
 */
public class PribelioCalendarView extends View {

	private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Calendar month = Calendar.getInstance();
	private final Set<Integer> selectedDays = new HashSet<Integer>();

	public PribelioCalendarView(Context context) {
		super(context);
		init();
	}

	public PribelioCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PribelioCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Pinning the date to day 1 lets DAY_OF_WEEK in onDraw give the first weekday, and keeps
		// day-of-month clamping out of the month arithmetic.
		month.set(Calendar.DAY_OF_MONTH, 1);
	}

	/**
	 * 显示的年月，例如 "2017年3月"
	 */
	public CharSequence getYearAndmonth() {
		return month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月";
	}

	public void showPreviousMonth() {
		month.add(Calendar.MONTH, -1);
		// Marked days are bare day numbers with no month attached, so they are dropped on every
		// month change.
		selectedDays.clear();
		invalidate();
	}

	public void showNextMonth() {
		month.add(Calendar.MONTH, 1);
		selectedDays.clear();
		invalidate();
	}

	/**
	 * 签到日期列表，逗号分隔；每项取最后一段数字为日（"3" 或 "2017-03-03" 都可以）
	 */
	public void setSelectsText(String text) {
		// No redraw happens here, so call refresh afterwards.
		selectedDays.clear();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		for (String item : text.split(",")) {
			// Splitting on runs of non-digits leaves the day as the last part. An item with no
			// digits yields no parts. An empty item, such as the one between two adjacent commas,
			// yields one empty part whose parse fails and is skipped.
			String[] parts = item.trim().split("\\D+");
			if (parts.length == 0) {
				continue;
			}
			try {
				selectedDays.add(Integer.parseInt(parts[parts.length - 1]));
			} catch (NumberFormatException e) {
				// 不是日期的项忽略
			}
		}
	}

	public void refresh() {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Without an exact height the view is made square.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : width;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = getWidth() / 7f;
		float cellHeight = getHeight() / 7f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.min(cellWidth, cellHeight) * 0.4f);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textOffset = -(fm.ascent + fm.descent) / 2;

		paint.setColor(getResources().getColor(R.color.eh_deep_grey));
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK_DAYS[i], cellWidth * (i + 0.5f), cellHeight / 2 + textOffset, paint);
		}

		Calendar today = Calendar.getInstance();
		boolean thisMonth = today.get(Calendar.YEAR) == month.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == month.get(Calendar.MONTH);
		// Column 0 is Sunday, and Calendar counts Sunday as 1. Example: a month starting on a
		// Wednesday has firstColumn 3, so day 10 falls in cell 12, which is column 5 of the second
		// day row, drawn at cy = 2.5 cell heights.
		int firstColumn = month.get(Calendar.DAY_OF_WEEK) - 1;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			int cell = firstColumn + day - 1;
			float cx = cellWidth * (cell % 7 + 0.5f);
			float cy = cellHeight * (cell / 7 + 1.5f);
			if (selectedDays.contains(day)) {
				paint.setColor(getResources().getColor(R.color.eh_blue));
				canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) * 0.4f, paint);
				paint.setColor(getResources().getColor(R.color.eh_white));
			} else if (thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
				paint.setColor(getResources().getColor(R.color.eh_blue));
			} else {
				paint.setColor(getResources().getColor(R.color.eh_dark));
			}
			canvas.drawText(String.valueOf(day), cx, cy + textOffset, paint);
		}
	}
}
