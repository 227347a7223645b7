/*
 * Pull-to-refresh header view that inflates a status text and a loading icon view into itself and
 * updates them from the PtrUiHandler callbacks of a PtrFrameLayout. The frame drives it through
 * onUiPrepare, onUiPositionChange as the pull offset moves, onUiRefreshing, onUiComplete and
 * onUiReset. The callbacks switch the icon view's visibility and animation and the status text.
 * initView runs in every constructor, so both child references are set before any callback
 * arrives.
 */
package com.pribelio.doctor.view.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.view.ptr.indicator.PtrIndicator;

public class PtrHeader extends LinearLayout implements PtrUiHandler {
	
	/**
	 * Label that shows the pull, release, refreshing and complete messages.
	 */
	private TextView statusText;

	private LoadingIconsAnimationView loadingIconsView;

	public PtrHeader(Context context) {
		super(context);
		initView();
	}

	public PtrHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PtrHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * 隐藏加载动画
	 */
	private void hideLoadingIcons(){
		// INVISIBLE rather than GONE keeps the icon's space in the layout, so the text does not
		// shift when the icons reappear.
		loadingIconsView.setVisibility(INVISIBLE);
	}
	
	
	/**
	 * 显示释放提示
	 */
	private void showReleaseTip(final PtrFrameLayout frame){
		// The release tip is shown only when the frame is not in pull-to-refresh mode; the icons
		// appear but stay still until onUiRefreshing starts them.
		if (!frame.isPullToRefresh()) {
			//显示加载动画
			loadingIconsView.setVisibility(VISIBLE);
			loadingIconsView.stopAnimation();
			statusText.setVisibility(VISIBLE);
			statusText.setText(getResources().getString(R.string.cube_ptr_release_to_refresh));
		}
	}
	
	/**
	 * 显示下拉提示
	 */
	private void showPullDownTip(final PtrFrameLayout frame){
		statusText.setVisibility(VISIBLE);
		statusText.setText(getResources().getString(R.string.cube_ptr_pull_down_to_refresh));
	}
	
	protected void initView(){
		// Passing this as the root attaches the inflated layout as children, which is why
		// findViewById on this view also finds the loading view below.
		View header = View.inflate(getContext(),R.layout.cube_ptr_view_header, this);
		statusText = (TextView) header.findViewById(R.id.text);
		loadingIconsView = (LoadingIconsAnimationView) findViewById(R.id.loading_view);
		hideLoadingIcons();
	}
	
	
	@Override
	public void onUiReset(PtrFrameLayout frame) {
		hideLoadingIcons();
	}

	@Override
	public void onUiPositionChange(PtrFrameLayout frame, boolean isUnderTouch,
			byte status, PtrIndicator indicator) {
		// A tip changes only on the move that crosses the refresh offset; with an offset of 100,
		// going from 105 to 95 shows the pull tip and from 95 to 105 the release tip, while moves
		// that stay on one side change nothing.
		final int mOffsetToRefresh = frame.getOffsetToRefresh();
		final int currentPos = indicator.getCurrentPosY();
		final int lastPos = indicator.getLastPosY();
		
		if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
			// The tip is updated only while the finger is down and the status equals 2.
			if(isUnderTouch && status == 2){
				showPullDownTip(frame);
			}
		}
		//越过刷新位置时显示释放提示
		 else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
			 if (isUnderTouch && status == 2) {
				showReleaseTip(frame);
			}
		}
	}

	@Override
	public void onUiPrepare(PtrFrameLayout frame) {
		// Every new pull starts with the icons hidden, clearing any state left by an earlier
		// release tip.
		loadingIconsView.setVisibility(INVISIBLE);
		statusText.setVisibility(VISIBLE);
		if (frame.isPullToRefresh()) {
			statusText.setText(getResources().getString(R.string.cube_ptr_pull_down_to_refresh));
		} else {
			statusText.setText(getResources().getString(R.string.cube_ptr_pull_down_to_refresh));
		}
	}


	@Override
	public void onUiRefreshing(PtrFrameLayout frame) {
		loadingIconsView.setVisibility(VISIBLE);
		// Animation starts only here; the icons otherwise stay static or hidden.
		loadingIconsView.startAnimation();
		statusText.setVisibility(VISIBLE);
		statusText.setText(getResources().getString(R.string.cube_ptr_refreshing));
	}
	
	@Override
	public void onUiComplete(PtrFrameLayout frame) {
		loadingIconsView.setVisibility(INVISIBLE);
		statusText.setVisibility(VISIBLE);
		statusText.setText(getResources().getString(R.string.cube_ptr_refresh_complete));
	}
	
	
	
}
