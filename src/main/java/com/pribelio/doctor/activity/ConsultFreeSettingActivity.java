/*
 * Shows a doctor's free-consult setting and lets them switch it. onCreate loads the current config
 * with one request, refreshStatus paints the remaining count, status label, description, dot and
 * button from it, and freeStatus keeps the tomorrow-onward switch for later taps. A tap on the
 * button opens a dialog whose confirm action sends the opposite switch value. Once that request
 * succeeds the config is loaded again, so the screen is redrawn from server data rather than from
 * the local toggle. Request ids 111 (load) and 110 (toggle) let onFailure tie each failure back to
 * its request.
 */
package com.pribelio.doctor.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.common.util.AnalyticsReporter;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.protocol.ImgTextConfigRequest;
import com.pribelio.doctor.protocol.SetImageTextSwitchRequest;
import com.pribelio.doctor.protocol.bean.ConsultStatsBean;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.dialog.ConfirmDialog;

/** 义诊设置 */
public class ConsultFreeSettingActivity extends BaseActivity {

	/**
	 * Shows the remaining free-consult count: blue when it is above zero, grey at zero.
	 */
	private TextView lastCountView;

	/** 义诊状态 */
	private TextView statusLabel;

	/** 义诊状态说明 */
	private TextView statusDescription;

	/** 切换义诊按钮 */
	private Button statusButton;

	/** 义诊开关状态 */
	private int freeStatus = 0;

	/**
	 * Dot beside the status label: blue when the tomorrow-onward switch is on, grey when it is
	 * off.
	 */
	private ImageView statusDot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithState(R.layout.activity_consult_free_setting, true);
		initViews();
		// Content appears only through showContent after a non-null config arrives; a failed load
		// switches to the error state instead.
		requestSetting();
	}

	private void initViews() {
		lastCountView = (TextView) findView(R.id.text_last_count);
		statusLabel = (TextView) findView(R.id.text_status_label);
		statusDescription = (TextView) findView(R.id.text_status_description);
		statusButton = (Button) findView(R.id.btn_status);
		statusButton.setOnClickListener(this);
		statusDot = (ImageView) findView(R.id.view_dot);
	}

	@Override
	protected void setTitleBackListener(HeaderTitleLayout layout) {
		super.setTitleBackListener(layout);
		layout.setTitle("义诊设置");
	}

	@Override
	public void onReload(int what) {
		super.onReload(what);
		// Only reload code 1 triggers a refetch, and the loading state is shown again before the
		// request is sent.
		if (what == 1) {
			showLoadingState();
			requestSetting();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_status:
			showConfirmDialog();
			break;
		}
	}

	private void showConfirmDialog() {
		// freeStatus holds the tomorrow-onward switch from the last load, with 1 meaning on. When
		// it is on, the dialog asks to confirm closing and has a cancel button and the close icon.
		// When it is 0, including before any load, the dialog shows the opening message with only
		// a confirm button. Either way, confirming calls toggleFreeConsult.
		boolean freeConsult = freeStatus == 1;
		int status = freeConsult ? 1 : 0;
		// 已开启时确认关闭，未开启时提示开启结果
		String message = status != 0
				? "<b>确定关闭义诊吗？</b><br/><br/>从<font color='#FFB000'>明天</font>起将不再有义诊名额"
				: "<b>操作成功</b><br/><br/>开启义诊将从<font color='#FFB000'>明天</font>起生效";
		ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
		builder.setMessage(Html.fromHtml(message));
		builder.setPositiveText("确定");
		if (status != 0) {
			builder.setIconRes(R.drawable.ic_blue_close);
			builder.setNegativeText("取消");
		} else {
			builder.setIconRes(R.drawable.ic_obligation);
		}
		builder.setPositiveListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				toggleFreeConsult();
			}
		});
		builder.create();
	}

	private void requestSetting() {
		ImgTextConfigRequest configRequest = new ImgTextConfigRequest(this);
		// Id 111 lets onFailure show the error state for this load. A null result leaves the
		// screen as it was, with neither content nor an error shown.
		configRequest.registerListener(111, new Request.SuccessResponseListner() {

			public void handleResult(int what, ConsultStatsBean data) {
				if (data != null) {
					// Stored before refreshStatus so that a later tap toggles against the value
					// just shown.
					ConsultFreeSettingActivity.this.freeStatus = data.getImgtxtSwitch();
					refreshStatus(data);
					showContent();
				}
			}

			@Override
			public void onSucess(int what, Object data) {
				handleResult(what, (ConsultStatsBean) data);
			}
		}, this);
		configRequest.submit();
	}

	/**
	 * The state comes from two flags. getTodaySwitch (today_switch) is whether free consults run
	 * today, and getImgtxtSwitch (imgtxt_switch) is the setting from tomorrow on. Because the two can differ, there are four
	 * combinations, such as "closing from tomorrow".
	 */
	private void refreshStatus(ConsultStatsBean config) {
		// getImgtxtNum is the remaining count; for example 3 shows "3" in blue and 0 shows "0" in
		// grey.
		lastCountView.setText(String.valueOf(config.getImgtxtNum()));
		if (config.getImgtxtNum() > 0) {
			lastCountView.setTextColor(getColorRes(R.color.eh_blue));
		} else {
			lastCountView.setTextColor(getColorRes(R.color.eh_grey));
		}
		// The button text follows only the tomorrow switch (close when it is 1, open or reopen
		// when it is 0), while the label and description follow the combination. For example,
		// today 0 and tomorrow 1 shows the opening-tomorrow label with a red description and a
		// close button.
		if (config.getTodaySwitch() == 1) {
			if (config.getImgtxtSwitch() == 1) {
				statusButton.setText("关闭义诊");
				statusButton.setTextColor(getColorRes(R.color.eh_deep_grey));
				statusButton.setBackgroundResource(R.drawable.shape_round_gray_border);

				statusLabel.setText("已开启义诊");
				statusDescription.setText("每天拥有" + config.getSetCount() + "单义诊");
				statusDescription.setTextColor(getColorRes(R.color.eh_deep_grey));
				statusDot.setImageResource(R.drawable.shape_blue_dot);
			} else {
				statusButton.setText("再次开启");
				statusButton.setTextColor(getColorRes(R.color.eh_red));
				statusButton.setBackgroundResource(R.drawable.shape_round_red_border);

				statusLabel.setText("明天关闭义诊");
				statusDescription.setText("关闭义诊将从明天起生效");
				statusDescription.setTextColor(getColorRes(R.color.eh_red));
				statusDot.setImageResource(R.drawable.shape_gray_dot);
			}
		} else {
			if (config.getImgtxtSwitch() == 1) {
				statusButton.setText("关闭义诊");
				statusButton.setTextColor(getColorRes(R.color.eh_deep_grey));
				statusButton.setBackgroundResource(R.drawable.shape_round_gray_border);

				statusLabel.setText("明天开启义诊");
				statusDescription.setText("开启义诊将从明天起生效");
				statusDescription.setTextColor(getColorRes(R.color.eh_red));
				statusDot.setImageResource(R.drawable.shape_blue_dot);
			} else {
				statusButton.setText("开启义诊");
				statusButton.setTextColor(getColorRes(R.color.eh_white));
				statusButton.setBackgroundResource(R.drawable.shape_round_blue);

				statusLabel.setText("未开启义诊");
				statusDescription.setText("开启后，每天将拥有" + config.getSetCount() + "单义诊");
				statusDescription.setTextColor(getColorRes(R.color.eh_deep_grey));
				statusDot.setImageResource(R.drawable.shape_gray_dot);
			}
		}
	}

	private void toggleFreeConsult() {
		// The event is reported before the network check, so taps made while offline are counted
		// too.
		EventReporter.getInstance().reportEventWithTag(getClass().getSimpleName(), "免单开关", "report_3_9_13");
		if (AnalyticsReporter.isNetworkAvailable(this)) {
			// Sends the opposite of the loaded value: 0 becomes 1, and any other value, including
			// 1, becomes 0.
			int status = freeStatus == 0 ? 1 : 0;
			SetImageTextSwitchRequest request = new SetImageTextSwitchRequest(this);
			request.setImgTxtSwitch(status);
			request.registerListener(110, new Request.SuccessResponseListner() {

				public void handleResult(int what, ResultStatus result) {
					// On success the button is enabled again and the config is fetched again, so
					// the screen shows the server's state rather than assuming the toggle took
					// effect.
					statusButton.setClickable(true);
					requestSetting();
				}

				@Override
				public void onSucess(int what, Object result) {
					handleResult(what, (ResultStatus) result);
				}
			}, this);
			request.submit();
			// Disabled after submit so repeated taps cannot send a second toggle while this one is
			// pending; success, or a failure with id 110, enables it again.
			statusButton.setClickable(false);
		} else {
			// When offline, nothing is sent and the button's clickable state is left unchanged.
			ToastUtils.showLongToast(this, getString(R.string.network_exception));
		}
	}

	@Override
	public void onFailure(int relatedId, int rspCode, int errorCode, String desc) {
		super.onFailure(relatedId, rspCode, errorCode, desc);
		// 110 is the toggle request and only restores the button; 111 is the config load and
		// replaces the screen with the error state. Any other id gets only the base class
		// handling.
		if (relatedId == 110) {
			statusButton.setClickable(true);
		} else if (relatedId == 111) {
			showErrorState();
		}
	}

}
