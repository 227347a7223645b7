package com.pribelio.doctor.view.ptr;

import com.pribelio.doctor.view.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新头部的界面回调
 */
public interface PtrUiHandler {

	/**
	 * 头部回到顶部，恢复初始状态
	 */
	void onUiReset(PtrFrameLayout frame);

	/**
	 * 开始下拉，准备刷新
	 */
	void onUiPrepare(PtrFrameLayout frame);

	/**
	 * 开始刷新
	 */
	void onUiRefreshing(PtrFrameLayout frame);

	/**
	 * 刷新完成
	 */
	void onUiComplete(PtrFrameLayout frame);

	/**
	 * 下拉位置变化；status 取 PtrFrameLayout.PTR_STATUS_*
	 */
	void onUiPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator);
}
