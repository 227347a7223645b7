/*
 * Dialog with a date picker and a 24-hour time picker. The blue button formats the picked values,
 * dismisses the dialog and passes the text to onDateSelected. The gray button, like any other
 * cancel, reaches listener.cancel through the cancel listener.
 */
package com.pribelio.doctor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pribelio.doctor.R;

import java.util.Locale;

/**
 * 选择日期和时间的弹窗，确定后返回 "yyyy-MM-dd HH:mm"
 */
public class DateTimeDialog extends Dialog {

	public interface DateTimeListener {
		void onDateSelected(String date);

		void cancel();
	}

	private DateTimeListener listener;

	public DateTimeDialog(Context context) {
		super(context, R.style.alert);
	}

	public void setListener(DateTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_date_time);
		final DatePicker datePicker = (DatePicker) findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		findViewById(R.id.dialog_gray_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		findViewById(R.id.dialog_blue_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePicker months count from 0, hence the + 1. Fields are zero-padded, so hour 9
				// and minute 7 give 09:07.
				String date = String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
						datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				// The dialog is dismissed rather than cancelled, so confirming never also calls
				// listener.cancel.
				dismiss();
				if (listener != null) {
					listener.onDateSelected(date);
				}
			}
		});
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.cancel();
				}
			}
		});
	}
}
