/*
 * Holds one entry of a menu list: a title, a click handler, a clickable flag, a display type from
 * the LIST_MENU_ITEM constants and optional content text, all set through the constructors or
 * setters.
 */
package com.pribelio.doctor.bean;

import android.view.View;

import java.io.Serializable;

public class MenuItem implements Serializable {
	/**
	 * Values for the type field; NORMAL is 0, which is also what the three-argument constructor
	 * leaves in type.
	 */
	public static final int LIST_MENU_ITEM_NORMAL = 0;
	public static final int LIST_MENU_ITEM_EDIT = 1;
	public static final int LIST_MENU_ITEM_IMG = 2;

	private String mTitle;
	private View.OnClickListener mOnClickListener;
	private boolean isClickAble;
	private int type;
	private String content;
	private static final String TAG = "MenuItem";

	/**
	 * Leaves type at 0 (LIST_MENU_ITEM_NORMAL) and content null.
	 */
	public MenuItem(String mTitle, View.OnClickListener mOnClickListener,
			boolean isClickAble) {
		this.mTitle = mTitle;
		this.mOnClickListener = mOnClickListener;
		this.isClickAble = isClickAble;
	}

	/**
	 * Full constructor; type is meant to be one of the LIST_MENU_ITEM values, but nothing here
	 * checks it.
	 */
	public MenuItem(String title, View.OnClickListener onClickListener,
			boolean isClickAble, int type, String content) {
		mTitle = title;
		mOnClickListener = onClickListener;
		this.isClickAble = isClickAble;
		this.type = type;
		this.content = content;
	}

	public boolean getClickAble() {
		return isClickAble;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public View.OnClickListener getmOnClickListener() {
		return mOnClickListener;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setClickAble(boolean isClickAble) {
		this.isClickAble = isClickAble;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setmOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

}
