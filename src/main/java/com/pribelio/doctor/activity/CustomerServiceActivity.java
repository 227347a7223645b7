/*
 * Shows a customer service phone number and dials it when the dial button is tapped. The number
 * comes from the saved "server_phone" preference, with a fixed fallback when that value is empty
 * or missing.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.view.HeaderTitleLayout;

/** 客服电话 */
public class CustomerServiceActivity extends BaseActivity {

	private TextView numberView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.btn_dial).setOnClickListener(this);
		numberView = (TextView) findViewById(R.id.text_number);

		String phone = PrefsHelper.getString(this, "server_phone");
		if (!TextUtils.isEmpty(phone)) {
			numberView.setText(phone);
		} else {
			numberView.setText("010-12345678");
		}
	}

	@Override
	protected void setTitleBackListener(HeaderTitleLayout layout) {
		super.setTitleBackListener(layout);
		layout.setTitle("客服电话");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_dial:
			callService();
			break;
		}
	}

	private void callService() {
		String number = numberView.getText().toString();
		// ACTION_CALL starts the call at once rather than opening the dialer, and it needs the
		// CALL_PHONE permission. The number is read back from the view, so it is whichever value
		// initViews displayed.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		startActivity(intent);
	}
}
