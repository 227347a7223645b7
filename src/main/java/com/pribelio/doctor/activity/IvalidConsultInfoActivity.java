/*
 * Lets the user mark a consultation as invalid by picking a reason. On create it reads the friend
 * and sheet ids from the intent and requests the list of invalid types, adding one centred text
 * button per type. A click asks for confirmation. Confirming sends the chosen type's content id
 * along with both ids, and on success a local chat message naming the reason is inserted and the
 * screen finishes.
 */
package com.pribelio.doctor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.R;
import com.pribelio.doctor.chat.ChatFreeManager;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.protocol.SendInvalidConsultationRequest;
import com.pribelio.doctor.protocol.InvalidConsultationRequest;
import com.pribelio.doctor.protocol.bean.InvalidConsultationEntity;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.dialog.ConfirmDialog;

import java.util.List;

public class IvalidConsultInfoActivity extends BaseActivity {

	/**
	 * Both ids default to 0 when the intent lacks them; they go out with the request and are
	 * stored on the local message.
	 */
	private long friendClientId;
	private long sheetId;
	private LinearLayout itemLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_invalid_consult_info);

		Intent intent = getIntent();

		friendClientId = intent.getLongExtra("friendClientId", 0);
		sheetId = intent.getLongExtra("sheetId", 0);
		initViews();
		initData();
		startLoadingTypes();
	}

	private void initViews() {
		itemLayout = findView(R.id.invalid_consult_info_item_layout);

	}

	private void initData() {

	}

	private void startLoadingTypes() {
		loadInvalidTypes();
	}

	/**
	 * Shows the loading dialog and fetches the types under request id 48; the dialog is dismissed
	 * on success. Buttons are added only when the result is non-null and its count is above zero.
	 */
	private void loadInvalidTypes() {
		loadingDialog.show();
		InvalidConsultationRequest request = new InvalidConsultationRequest(context);
		request.registerListener(48, new Request.SuccessResponseListner<InvalidConsultationRequest.InvalidConsultationResult>() {
			@Override
			public void onSucess(int requestId, InvalidConsultationRequest.InvalidConsultationResult result) {
				loadingDialog.dismiss();
				if(result != null && result.getCount() > 0){
					List<InvalidConsultationEntity> list = result.getList();
					// One params object, 300 by 50 dp with a 20 dp top margin, is shared by every
					// button.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 300), DensityUtils.dpToPx(context, 50));
					params.setMargins(0, DensityUtils.dpToPx(context, 20), 0, 0);

					for(int i = 0; i < list.size(); i ++){
						InvalidConsultationEntity entity = list.get(i);

						int contentId = entity.getContentId();
						String wording = entity.getWording();
						String contentText = entity.getContentText();

						TextView text = new TextView(context);
						text.setGravity(Gravity.CENTER);
						text.setLayoutParams(params);
						text.setTextColor(resources.getColorStateList(R.color.selector_ivalid_consult_info_text));
						text.setText(wording);
						text.setTextSize(14);
						// The colour and background selectors give the button its pressed look.
						text.setBackgroundResource(R.drawable.selector_ivalid_consult_info_item);

						text.setOnClickListener(new TypeClickListener(contentId, wording, contentText));

						itemLayout.addView(text);
					}
				}
			}
		}, this);
		request.setUserId(userId);
		request.submit();
	}

	/**
	 * Carries one type's values into its button's click, handing the content id and wording on to
	 * the confirmation dialog.
	 */
	private class TypeClickListener implements View.OnClickListener{

		private int contentId;
		private String wording;
		private String contentText;

		public TypeClickListener(int contentId, String wording, String contentText){
			this.contentId = contentId;
			this.wording = wording;
			this.contentText = contentText;
		}

		@Override
		public void onClick(View v) {
			showConfirmDialog(contentId, wording);
		}
	}

	/**
	 * Does nothing if the activity is finishing. The icon is chosen by matching the wording
	 * against three known texts, and any other wording keeps the first icon as the default.
	 */
	public void showConfirmDialog(final int contentId ,final String wording){
		if(!isFinishing()){
			int iconRes = R.mipmap.icon_no_question;
			if("用户没有提问".equals(wording)){
				iconRes = R.mipmap.icon_no_question;
			} else if ("骚扰信息".equals(wording)){
				iconRes = R.mipmap.icon_harassment;
			} else if ("非本专科问题".equals(wording)){
				iconRes = R.mipmap.icon_refuse;
			}

			ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
			builder.setMessage("确定选择该无效咨询类型");
			builder.setIconRes(iconRes);
			builder.setPositiveText("确定");
			builder.setNegativeText("取消");
			builder.setCancelable(false);
			builder.setPositiveListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The content id is sent as the request's type.
					sendInvalidConsult(wording, contentId);
					dialog.dismiss();
				}
			});
			builder.create();
		}
	}

	@Override
	protected void setTitleBackListener(HeaderTitleLayout headerTitleLayout) {
		super.setTitleBackListener(headerTitleLayout);

		headerTitleLayout.setTitle("选择无效咨询类型");
	}

	/**
	 * Sends the chosen type under request id 40. On success it shows a toast, records the reason
	 * in the local chat with the server's message id and the current time, then finishes.
	 */
	private void sendInvalidConsult(final String wording, int type) {
		SendInvalidConsultationRequest request = new SendInvalidConsultationRequest(context);
		request.registerListener(40, new Request.SuccessResponseListner<SendInvalidConsultationRequest.SendInvalidConsultationEntity>() {
			@Override
			public void onSucess(int requestId, SendInvalidConsultationRequest.SendInvalidConsultationEntity result) {
				ToastUtils.showShortToast(context, "发送成功");
				ChatFreeManager.getInstance().insertLocalMessage(userId, "无效咨询:" + wording, result.getMsgId(),
						7, 1, System.currentTimeMillis(),
						0, friendClientId, sheetId, 0, 0);
				finish();
			}

		}, this);
		request.setUserId(userId);
		request.setFriendId(friendClientId);
		request.setSheetId(sheetId);
		request.setType(type);
		request.submit();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();

	}


}
