/*
 * Holds the header height and the current and previous pull offsets that the frame writes and UI
 * handlers read.
 */
package com.pribelio.doctor.view.ptr.indicator;

/**
 * 记录下拉的位置：头部高度、当前和上一次的偏移
 */
public class PtrIndicator {

	private int currentPosY = 0;
	private int lastPosY = 0;
	private int headerHeight = 0;

	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
	}

	public int getHeaderHeight() {
		return headerHeight;
	}

	public void setCurrentPos(int posY) {
		// The previous offset is kept so handlers can detect threshold crossings.
		lastPosY = currentPosY;
		currentPosY = posY;
	}

	public int getCurrentPosY() {
		return currentPosY;
	}

	public int getLastPosY() {
		return lastPosY;
	}

	/**
	 * 当前偏移占头部高度的比例
	 */
	public float getCurrentPercent() {
		// 60 px of a 100 px header gives 0.6; a zero height gives 0 instead of dividing.
		return headerHeight == 0 ? 0 : currentPosY * 1f / headerHeight;
	}
}
