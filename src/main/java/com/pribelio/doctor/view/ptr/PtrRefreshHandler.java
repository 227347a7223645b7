/*
 * Lets the owner veto a pull while the header is closed, and start its load once refreshing
 * begins.
 */
package com.pribelio.doctor.view.ptr;

import android.view.View;

/**
 * 判断能否下拉刷新，以及开始刷新时的回调
 */
public interface PtrRefreshHandler {

	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	void onRefreshBegin(PtrFrameLayout frame);
}
