/*
 * Drop-down list of photo folders shown under a header view, with an arrow image that turns 180
 * degrees while the list is open. The page supplies the adapter, header, arrow and selection
 * listener before it calls showPopup. Item clicks only report the position and leave closing the
 * window to the listener.
 */
package com.pribelio.doctor.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pribelio.doctor.adapter.PhotoPopupListAdapter;

/**
 * 选择相册目录的下拉窗口，显示在标题栏下方；标题中的箭头随窗口翻转
 */
public class FolderPopupWindow extends PopupWindow {

	public interface OnDirectorySelectedListener {
		void onDirectorySelected(int position);
	}

	private final ListView listView;
	private ImageView anchorImage;
	private HeaderTitleLayout headerLayout;
	private OnDirectorySelectedListener directorySelectedListener;

	public FolderPopupWindow(Activity activity) {
		super(new ListView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		listView = (ListView) getContentView();
		listView.setBackgroundColor(0xFFFFFFFF);
		// A transparent background drawable, together with outside-touchable, lets touches outside
		// the list dismiss the window.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (directorySelectedListener != null) {
					directorySelectedListener.onDirectorySelected(position);
				}
			}
		});
		// Resetting the arrow in the dismiss listener covers every way the window closes,
		// including outside touches and hidePopup.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (anchorImage != null) {
					anchorImage.setRotation(0);
				}
			}
		});
	}

	public void setAdapter(PhotoPopupListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setAnchorImage(ImageView anchorImage) {
		this.anchorImage = anchorImage;
	}

	public void setHeaderLayout(HeaderTitleLayout headerLayout) {
		this.headerLayout = headerLayout;
	}

	public void setOnDirectorySelectedListener(OnDirectorySelectedListener listener) {
		this.directorySelectedListener = listener;
	}

	public void showPopup() {
		// Without a header to anchor to, showPopup does nothing, so setHeaderLayout must be called
		// first.
		if (headerLayout == null) {
			return;
		}
		showAsDropDown(headerLayout);
		if (anchorImage != null) {
			anchorImage.setRotation(180);
		}
	}

	public void hidePopup() {
		dismiss();
	}
}
