/*
 * Full-screen dim overlay that asks whether to save. Touches on the overlay itself close it. Both
 * buttons call the single listener the page sets, which tells them apart by view id and must
 * dismiss the window itself.
 */
package com.pribelio.doctor.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pribelio.doctor.R;

/**
 * 退出编辑时询问是否保存：按钮 no_save_btn（不保存）和 save_btn（保存）交给页面处理
 */
public class SavePopupWindow extends PopupWindow {

	private final View noSaveButton;
	private final View saveButton;

	public SavePopupWindow(Activity activity) {
		super(View.inflate(activity, R.layout.popup_save, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		setOutsideTouchable(true);
		// The popup_save layout must contain both ids, because setOnButtonClickListener uses these
		// views directly.
		noSaveButton = getContentView().findViewById(R.id.no_save_btn);
		saveButton = getContentView().findViewById(R.id.save_btn);
		getContentView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		noSaveButton.setOnClickListener(listener);
		saveButton.setOnClickListener(listener);
	}
}
