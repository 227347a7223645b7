package com.pribelio.doctor.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils2 {

	public static void showShortToast(Context context, String msg) {
		// Null or empty messages are skipped and nothing is shown.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showLongToast(Context context, String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
}
