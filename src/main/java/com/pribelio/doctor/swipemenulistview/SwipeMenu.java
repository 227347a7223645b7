/*
 * Ordered item list for one row's menu; items are shown left to right in the order added.
 * getMenuItems returns the live list to package code.
 */
package com.pribelio.doctor.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：若干菜单项
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
