/*
 * Shows a status line and the last refresh time above the content of a PtrFrameLayout, driven by
 * the frame's UI callbacks. Prepare sets the pull text and reads the stored time, position changes
 * swap between pull and release text, refreshing and completion set their own text, and reset
 * reads the time again. Completion writes the current time under the chosen key in
 * SharedPreferences, so a time appears only after a key is set and one refresh has completed.
 */
package com.pribelio.doctor.view.ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.view.ptr.indicator.PtrIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 默认的下拉刷新头部：状态文字和上次刷新时间
 */
public class PtrClassicDefaultHeader extends LinearLayout implements PtrUiHandler {

	/**
	 * One preferences file shared by all headers; each header keeps its time under its own key
	 * inside it.
	 */
	private static final String PREFS_NAME = "cube_ptr_classic_last_update";

	private TextView titleText;
	private TextView lastUpdateText;
	/**
	 * Stays null until a non-empty key is set, and while null no time is read, shown or saved.
	 */
	private String lastUpdateTimeKey;

	public PtrClassicDefaultHeader(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(0, padding, 0, padding);
		titleText = new TextView(context);
		lastUpdateText = new TextView(context);
		lastUpdateText.setVisibility(GONE);
		addView(titleText);
		addView(lastUpdateText);
	}

	/**
	 * 设置刷新时间缓存的key
	 */
	public void setLastUpdateTimeKey(String key) {
		if (!TextUtils.isEmpty(key)) {
			lastUpdateTimeKey = key;
		}
	}

	/**
	 * 以对象的类名区分刷新时间
	 */
	public void setLastUpdateTimeRelateObject(Object object) {
		setLastUpdateTimeKey(object.getClass().getName());
	}

	private void showLastUpdateTime() {
		if (lastUpdateTimeKey == null) {
			lastUpdateText.setVisibility(GONE);
			return;
		}
		long time = getContext().getSharedPreferences(PREFS_NAME, 0).getLong(lastUpdateTimeKey, -1);
		// The -1 default, or any non-positive value, means nothing has been stored yet, so the
		// line stays hidden.
		if (time <= 0) {
			lastUpdateText.setVisibility(GONE);
			return;
		}
		String text = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
		lastUpdateText.setText(getResources().getString(R.string.cube_ptr_last_update, text));
		lastUpdateText.setVisibility(VISIBLE);
	}

	@Override
	public void onUiReset(PtrFrameLayout frame) {
		showLastUpdateTime();
	}

	@Override
	public void onUiPrepare(PtrFrameLayout frame) {
		titleText.setText(R.string.cube_ptr_pull_down_to_refresh);
		showLastUpdateTime();
	}

	@Override
	public void onUiRefreshing(PtrFrameLayout frame) {
		titleText.setText(R.string.cube_ptr_refreshing);
	}

	@Override
	public void onUiComplete(PtrFrameLayout frame) {
		titleText.setText(R.string.cube_ptr_refresh_complete);
		if (lastUpdateTimeKey != null) {
			SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, 0);
			prefs.edit().putLong(lastUpdateTimeKey, System.currentTimeMillis()).apply();
		}
	}

	@Override
	public void onUiPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
		if (!isUnderTouch || status != PtrFrameLayout.PTR_STATUS_PREPARE) {
			return;
		}
		int offset = frame.getOffsetToRefresh();
		// Only a finger-driven pull in PREPARE reaches here, and only crossings change the text:
		// with a 100 px header the offset is 120, so moving from 110 to 125 shows the release text
		// and moving back from 125 to 115 restores the pull text.
		if (indicator.getCurrentPosY() >= offset && indicator.getLastPosY() < offset) {
			titleText.setText(R.string.cube_ptr_release_to_refresh);
		} else if (indicator.getCurrentPosY() < offset && indicator.getLastPosY() >= offset) {
			titleText.setText(R.string.cube_ptr_pull_down_to_refresh);
		}
	}
}
