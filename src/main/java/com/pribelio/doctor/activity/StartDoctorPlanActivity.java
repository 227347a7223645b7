/*
 * Lets a doctor start a follow-up for one client: a question of at most 200 characters plus a
 * price picked from three labels. Sending first asks for confirmation in a dialog, then
 * SavePlanRequest2 submits the content, price, record info and, when non-zero, the plan id. On
 * success the screen closes, ChatPlanActivity is finished by class, and the chat plan for the
 * client is opened. Callers enter through startNewPlan, which builds empty record info with
 * fromType 0 and plan id 0, or through startFromRecord with existing values, and these values
 * survive re-creation through the saved instance state.
 */
package com.pribelio.doctor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.ChatPlanActivity;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.bean.DoctorPlanRecordInfoEntity;
import com.pribelio.doctor.chat.ActivityStack;
import com.pribelio.doctor.chat.ChatPlanManager;
import com.pribelio.doctor.protocol.SavePlanRequest2;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.PriceLabelView;
import com.pribelio.doctor.view.dialog.ConfirmDialog;
import com.google.gson.Gson;

import java.text.DecimalFormat;

public class StartDoctorPlanActivity extends BaseActivity {

	private static final String KEY_CLIENT_ID = "KEY_CLIENT_ID";
	private static final String KEY_CLIENT_NAME = "KEY_CLIENT_NAME";
	private static final String KEY_RECORD_INFO = "KEY_RECORD_INFO";
	private static final String KEY_PLAN_ID = "KEY_PLAN_ID";
	/**
	 * Prices are in hundredths of the displayed unit: 990 shows as 9.90元 and 0 shows as 免费.
	 */
	private int[] priceOptions = new int[] { 0, 990, 2500 };
	/**
	 * The default price of 0 matches the first option, so buildPriceLabels selects index 0 from
	 * the start; -1 means no selection.
	 */
	private int defaultPrice = 0;
	private int selectedIndex = -1;

	private long clientId;
	private String clientName;
	private String recordInfo;
	/**
	 * A planId of 0 means there is no existing plan, and sendPlan then leaves the plan id off the
	 * request.
	 */
	private long planId;
	private EditText inputEdit;
	private TextView countText;
    private FlowLayout priceLayout;

	public static void startNewPlan(Context context, long clientId, String clientName) {
		Intent intent = new Intent(context, StartDoctorPlanActivity.class);
		intent.putExtra(KEY_CLIENT_ID, clientId);
		intent.putExtra(KEY_CLIENT_NAME, clientName);
		DoctorPlanRecordInfoEntity recordInfo = new DoctorPlanRecordInfoEntity();
		recordInfo.setFromType(0);
		recordInfo.setSheetId("");
		recordInfo.setSheetDesc("");
		intent.putExtra(KEY_RECORD_INFO, new Gson().toJson(recordInfo));
		intent.putExtra(KEY_PLAN_ID, 0);
		context.startActivity(intent);
	}
	
	public static void startFromRecord(Context context, long clientId, String clientName
			, String recordInfo, long planId) {
		Intent intent = new Intent(context, StartDoctorPlanActivity.class);
		intent.putExtra(KEY_CLIENT_ID, clientId);
		intent.putExtra(KEY_CLIENT_NAME, clientName);
		intent.putExtra(KEY_RECORD_INFO, recordInfo);
		intent.putExtra(KEY_PLAN_ID, planId);
		context.startActivity(intent);
	}

	/**
	 * Shows how many of the 200 characters remain. For example, 196 characters leave 4, which is
	 * at most 5 and turns the counter red. Lengths over 200 leave the counter unchanged.
	 */
	private void updateCount(CharSequence sequence) {
		int length = sequence.length();
		if (length > 200) {
			return;
		}
		int result = 200 - length;
		countText.setText(String.valueOf(result));
		if (result <= 5) {
			countText.setTextColor(Color.parseColor("#F7445A"));
		} else {
			countText.setTextColor(Color.parseColor("#4D4A4A4A"));
		}
	}

	private void confirmSend(final String content) {
		if (isFinishing()) {
			return;
		}
		ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
		builder.setTitle("确定立即发起随访吗？");
		builder.setMessage("随访用户只能回复三条信息，请详细提出您的问题");
		builder.setIconRes(R.mipmap.icon_pop_inquiry);
		builder.setPositiveText("确定");
		builder.setNegativeText("取消");
		builder.setCancelable(true);
		// The dialog can be cancelled with back but not by touching outside it.
		builder.setCanceledOnTouchOutside(false);
		builder.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Sends the price of whichever label is selected when the dialog is confirmed.
				sendPlan(content, priceOptions[selectedIndex]);
			}
		});
		builder.create();
	}

	private void sendPlan(String content, int planPrice) {
		SavePlanRequest2 request = new SavePlanRequest2(this);
		// The request is registered with id 172, and only the success path is handled here.
		request.registerListener(172, new Request.SuccessResponseListner<ResultStatus>() {
			@Override
			public void onSucess(int requestId, ResultStatus resultStatus) {
				ToastUtils.showShortToast(context, "发送成功");
				StartDoctorPlanActivity.this.finish();
				ActivityStack.getInstance().finishActivityByClass(ChatPlanActivity.class);
				ChatPlanManager.getInstance().openChatPlan(context, userId, clientId, "");
			}
		}, this);
		request.setUserId(userId);
		request.setClientId(clientId);
		request.setPlanContent(content);
		request.setPlanPrice(planPrice);
		// Record info is omitted from the request when it is empty.
		if (!TextUtils.isEmpty(recordInfo)) {
			request.setRecordInfo(recordInfo);
		}
		if (planId != 0) {
			request.setPlanId(planId);
		}
		request.submit();
	}

	private String formatPrice(int price) {
		DecimalFormat formater = new DecimalFormat("0.00");
		// Divides by 100 and keeps two decimals, so 2500 becomes "25.00".
		return formater.format(price / 100d);
	}
	
	@Override
	protected void setTitleBackListener(HeaderTitleLayout title) {
		super.setTitleBackListener(title);

		title.setTitle("立即随访")
			.setRightVisibility(View.VISIBLE)
			.setRightText("发送")
			.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String content = inputEdit.getText().toString().trim();
					if (content.length() > 0) {
						confirmSend(content);
					} else {
						ToastUtils.showShortToast(context, "请输入需要随访的问题");
					}
				}
			});
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_doctor_plan);
		// The first launch reads the intent extras, and a re-created instance reads the values
		// that onSaveInstanceState stored under the same keys.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			clientId = intent.getLongExtra(KEY_CLIENT_ID, 0);
			clientName = intent.getStringExtra(KEY_CLIENT_NAME);
			recordInfo = intent.getStringExtra(KEY_RECORD_INFO);
			planId = intent.getLongExtra(KEY_PLAN_ID, 0);
		} else {
			clientId = savedInstanceState.getLong(KEY_CLIENT_ID, 0);
			clientName = savedInstanceState.getString(KEY_CLIENT_NAME);
			recordInfo = savedInstanceState.getString(KEY_RECORD_INFO);
			planId = savedInstanceState.getLong(KEY_PLAN_ID, 0);
		}
		initViews();
		initInput();
		initPrices();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(KEY_CLIENT_ID, clientId);
		outState.putString(KEY_CLIENT_NAME, clientName);
		outState.putString(KEY_RECORD_INFO, recordInfo);
		outState.putLong(KEY_PLAN_ID, planId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

	private void initViews() {
		inputEdit = (EditText) findView(R.id.edittext);
		countText = (TextView) findView(R.id.count_text);
        priceLayout = (FlowLayout) findView(R.id.price_flowlayout);
	}
	
	private void initInput() {
		addTextWatcher();
		// Input is capped at 200 characters with a toast, which matches the counter's 200 limit.
		StringUtils.setMaxLengthWithToast(context, inputEdit, 200, "发送内容不能超过200字");
	}
	
	private void initPrices() {
		buildPriceLabels();
	}

	private void buildPriceLabels() {
		if (priceOptions != null && priceOptions.length > 0) {
			final PriceLabelView[] labels = new PriceLabelView[priceOptions.length];
			for (int i = 0; i < priceOptions.length; i++) {
				int priceValue = priceOptions[i];
				String label;
				if (priceValue == 0) {
					label = "免费";
				} else {
					label = formatPrice(priceValue) + "元";
				}
				final PriceLabelView view = new PriceLabelView(context, label);
				final int index = i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the selected label does nothing, so one price always stays
						// selected. Otherwise the previous label returns to style 0 and the tapped
						// one gets style 1.
						if (selectedIndex != index) {
							if (selectedIndex != -1) {
								labels[selectedIndex].setLabelStyle(0);
							}
							selectedIndex = index;
							view.setLabelStyle(1);
						}
					}
				});
				labels[i] = view;
				// Marks the label whose price equals defaultPrice as selected while the labels are
				// being built.
				if (priceValue == defaultPrice) {
					selectedIndex = i;
					view.setLabelStyle(1);
				}
				priceLayout.addView(view);
			}
		}
	}

	private void addTextWatcher() {
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Updates the counter on every text change.
				updateCount(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
