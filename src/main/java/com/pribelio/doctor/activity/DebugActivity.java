/*
 * Debug screen for choosing which server the app talks to: developer, pre-release, or a custom
 * host typed in by the user. The three check items act as a single choice, and the submit button
 * applies that choice through AppConfig.
 */
package com.pribelio.doctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.utils.AppConfig;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;

public class DebugActivity extends BaseActivity implements View.OnClickListener {

	private CheckedTextView developerCheck;
	private CheckedTextView preReleaseCheck;
	private CheckedTextView customCheck;
	private EditText hostEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);
		initViews();
	}

	private void initViews() {
		developerCheck = (CheckedTextView) findViewById(R.id.check_developer);
		developerCheck.setOnClickListener(this);
		preReleaseCheck = (CheckedTextView) findViewById(R.id.check_pre_release);
		preReleaseCheck.setOnClickListener(this);
		customCheck = (CheckedTextView) findViewById(R.id.check_custom);
		customCheck.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		int server = AppConfig.getServerType();
		// Server type 2 maps to developer or custom, depending on AppConfig.isCustomHost; every
		// other type checks pre-release.
		if (server == 2) {
			if (AppConfig.isCustomHost()) {
				customCheck.setChecked(true);
			} else {
				developerCheck.setChecked(true);
			}
		} else {
			preReleaseCheck.setChecked(true);
		}

		hostEdit = (EditText) findViewById(R.id.edit_host);
		hostEdit.setText(AppConfig.getHost());
	}

	@Override
	protected void setTitleBackListener(HeaderTitleLayout layout) {
		super.setTitleBackListener(layout);
		layout.setTitle("环境设置");
	}

	@Override
	public void onClick(View v) {
		// Each check tap clears the other two, so exactly one option is checked after any tap.
		switch (v.getId()) {
		case R.id.check_developer:
			preReleaseCheck.setChecked(false);
			developerCheck.setChecked(true);
			customCheck.setChecked(false);
			break;
		case R.id.check_pre_release:
			developerCheck.setChecked(false);
			customCheck.setChecked(false);
			preReleaseCheck.setChecked(true);
			break;
		case R.id.check_custom:
			developerCheck.setChecked(false);
			preReleaseCheck.setChecked(false);
			customCheck.setChecked(true);
			break;
		case R.id.btn_submit:
			applyEnvironment();
			break;
		}
	}

	private void applyEnvironment() {
		if (customCheck.isChecked()) {
			String host = hostEdit.getText().toString();
			if (StringUtils.isEmpty(host)) {
				ToastUtils.showLongToast(this, "Host地址不能为空");
			} else {
				host = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
				AppConfig.setCustomHost(host);
			}
		} else {
			// Developer is chosen whenever pre-release is not checked. Unlike the custom branch,
			// this branch logs the user out and ends the process one second later, so the new
			// server is used only after the app is launched again.
			if (preReleaseCheck.isChecked()) {
				AppConfig.switchToPreRelease();
			} else {
				AppConfig.switchToDeveloper();
			}
			com.pribelio.doctor.chat.AppHelper.logout(this, app);
			hostEdit.postDelayed(new Runnable() {

				@Override
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}, 1000);
		}
	}
}
