/*
 * Settings holder for one menu item, read only by this package's list view. When a row is built,
 * the background, icon, title, color and size are copied into views once. The width is also
 * re-read on every swipe. The default width of 0 adds nothing to the menu, and a row whose items
 * are all 0 wide cannot swipe.
 */
package com.pribelio.doctor.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单项：背景、宽度、图标、文字
 */
public class SwipeMenuItem {

	private final Context context;
	private Drawable background;
	private Drawable icon;
	private String title;
	private int titleColor;
	private int titleSize;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setIcon(int resId) {
		// The resource is resolved immediately with the one-argument getDrawable, so the icon is
		// fixed when this is called.
		this.icon = context.getResources().getDrawable(resId);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleColor(int titleColor) {
		// The default of 0 is a fully transparent color for setTextColor, so set this whenever a
		// title is used.
		this.titleColor = titleColor;
	}

	/**
	 * 文字大小，单位 sp
	 */
	public void setTitleSize(int titleSize) {
		// The default of 0 keeps the TextView's default size.
		this.titleSize = titleSize;
	}

	/**
	 * 宽度，单位 px
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	Drawable getBackground() {
		return background;
	}

	Drawable getIcon() {
		return icon;
	}

	String getTitle() {
		return title;
	}

	int getTitleColor() {
		return titleColor;
	}

	int getTitleSize() {
		return titleSize;
	}

	int getWidth() {
		return width;
	}
}
