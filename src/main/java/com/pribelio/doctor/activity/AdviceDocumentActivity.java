/*
 * Lets a doctor write a two-part feedback sheet (analysis and advice text, each with optional
 * voice clips), save it as a draft or send it, then returns to the chat screen. onCreate reads the
 * extras written by createIntent and restoreDraft loads a JSON draft from the passed RecordDbBean
 * into the edit boxes and voice rows. From then on the analysis, advice and feedbackResource
 * fields and the voice lists hold the working copy, which collectDraft serializes with Gson into
 * feedbackResourceDraft. Sending goes through sendMessage, and both its success and failure
 * listeners end in returnToChat, which hands the updated record to ChatFreeActivity.
 */
package com.pribelio.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.common.util.AnalyticsReporter;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.activity.im.VoicePlayer;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.bean.FeedbackAdvice;
import com.pribelio.doctor.bean.FeedbackAnalysis;
import com.pribelio.doctor.bean.FeedbackResource;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.protocol.ChatRecordRequest;
import com.pribelio.doctor.protocol.bean.ChatMsg;
import com.pribelio.doctor.protocol.bean.ChatSessionBean;
import com.pribelio.doctor.service.NewMsgNotifyReceiverService;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.utils.VoiceClickListener;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.dialog.ConfirmDialog2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AdviceDocumentActivity extends BaseActivity implements TextWatcher, Request.SuccessResponseListner{

	/**
	 * Trimmed box text captured by the submit click or collectDraft; onSendSuccess reads these
	 * later, so they stay null until one of those runs.
	 */
	private String analyseText;
	private String adviceText;
	/**
	 * Copy of the inherited userId, passed as the user key to the request and to every
	 * RecordChatDao call.
	 */
	private String sessionToken;
	private long friendClientId;
	private long sheetId;
	private String action;

	
	private FeedbackAdvice advice;
	private FeedbackAnalysis analysis;
	
	/**
	 * JSON of the unsent sheet, while submittedResource holds the JSON of the last sheet sent;
	 * draftCleared is set after a successful send so returnToChat does not turn the still-filled
	 * boxes back into a draft.
	 */
	private String feedbackResourceDraft;
	private String submittedResource;
	private boolean draftCleared;
	
	private FeedbackResource feedbackResource;
	
	private EditText analyseEdit;
	private EditText adviceEdit;
	private Button submitButton;
	
	private LinearLayout analyseVoiceLayout;
	private LinearLayout adviceVoiceLayout;
	/**
	 * Parallel lists: the URL at index i belongs with the duration at index i, so every add or
	 * remove must touch both at the same index.
	 */
	private List<String> analyseVoiceUrls;
	private List<String> adviceVoiceUrls;
	private List<Long> analyseVoiceDurations;
	private List<Long> adviceVoiceDurations;
	private VoiceClickListener voiceClickListener;
	private VoicePlayer voicePlayer;
	private RecordDbBean recordBean;
	private Gson gson;
	
	
	/**
	 * Kept in a field so the item click handlers can dismiss the dialog they belong to.
	 */
	ConfirmDialog2 mMsgSaveInventionDlg;
	
	public static void start(Context context, String action, long friendClientId,
			long sheetId, RecordDbBean recordBean) {
		Intent intent = createIntent(context, action, friendClientId, sheetId, recordBean);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug("AdviceDocumentActivity", "AdviceDocumentActivity onCreate = ");
		setContentView(R.layout.activity_advice_document);
		sessionToken = userId;
		Intent intent = getIntent();
		// The key must match the one createIntent writes; a missing extra yields 0.
		friendClientId = intent.getLongExtra("friendCliendId", 0l);
		sheetId = intent.getLongExtra("sheetId", 0l);
		recordBean = (RecordDbBean) intent.getSerializableExtra("recordBean");
		// Without a record, no draft is restored, because feedbackResourceDraft stays null.
		if (recordBean != null) {
			submittedResource = recordBean.getFeedbackResource();
			feedbackResourceDraft = recordBean.getFeedbackResourceDraft();
		}
		action = intent.getStringExtra("adviceDocumentAction");
		// bindViews must run before restoreDraft, which writes into the boxes and voice layouts;
		// because bindListeners attaches the watcher first, restored analysis text also triggers
		// afterTextChanged.
		bindViews();
		bindListeners();
		restoreDraft();
	}

	public static Intent createIntent(Context context, String action, long friendClientId,
			long sheetId, RecordDbBean recordBean) {
		Intent intent = new Intent(context, AdviceDocumentActivity.class);
		intent.putExtra("friendCliendId", friendClientId);
		intent.putExtra("sheetId", sheetId);
		intent.putExtra("recordBean", recordBean);
		intent.putExtra("adviceDocumentAction", action);
		// If an instance of this activity already exists in the task, the activities above it are
		// cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	private void bindViews() {

		analyseEdit = (EditText) findView(R.id.advice_document_analyse_edit);
		adviceEdit = (EditText) findView(R.id.advice_document_advice_edit);
		submitButton = (Button)findViewById(R.id.submit_advice);
		analyseVoiceLayout = (LinearLayout) findView(R.id.advice_document_analyse_voice_layout);
		adviceVoiceLayout = (LinearLayout) findView(R.id.advice_document_advice_voice_layout);
		// Both boxes get 200 as their limit, the same 200 that restoreDraft uses to clamp the
		// cursor.
		StringUtils.setMaxLengthWithToast(context, analyseEdit, 200, getString(R.string.advice_document_edit_max_prompt));
		StringUtils.setMaxLengthWithToast(context, adviceEdit, 200, getString(R.string.advice_document_edit_max_prompt));
		voicePlayer = new VoicePlayer(this);
		// One player is shared by all voice rows through one click listener; onDestroy stops it.
		voiceClickListener = new VoiceClickListener(voicePlayer);
		gson = new Gson();
	}

	private void bindListeners() {
		// onClick dispatches by view id after running the base class handler.
		submitButton.setOnClickListener(this);
		analyseEdit.addTextChangedListener(this);
	}
	
	private void restoreDraft() {
		if (!TextUtils.isEmpty(feedbackResourceDraft)) {
			// Parses the draft; getAnalysis and getAdvice then return fresh empty objects if the
			// JSON lacked either part.
			feedbackResource = JsonUtils.fromJson(feedbackResourceDraft,
					FeedbackResource.class);
			setAnalysis(feedbackResource.getAnalysis());
			String analyse = getAnalysis().getTextContent();
			if (analyse != null) {
				analyseEdit.setText(analyse);
			}
			setAdvice(feedbackResource.getAdvice());
			String advice = getAdvice().getTextContent();
			if (advice != null) {
				adviceEdit.setText(advice);
			}
			// Puts the cursor at the end of the restored text, clamped to 200: a 250-character
			// text gets selection 200, a 30-character text gets 30.
			if (!TextUtils.isEmpty(analyse)) {
					if (analyse.length() > 200) {
						analyseEdit.setSelection(200);
					} else {
						analyseEdit.setSelection(analyse.length());
					}
			}
			
			// Durations are read by the same index as URLs in the loops below, so each durations
			// list needs at least as many entries as its URL list.
			analyseVoiceUrls = getAnalysis().getVoiceUrls();
			analyseVoiceDurations = getAnalysis().getVoiceDuration();
			adviceVoiceUrls = getAdvice().getVoiceUrls();
			adviceVoiceDurations = getAdvice().getVoiceDuration();
			
			if (analyseVoiceUrls != null) {
				submitButton.setBackgroundResource(R.drawable.shape_blue_btn);
				for (int i = 0; i < analyseVoiceUrls.size(); i++) {
					LinearLayout voiceContent = (LinearLayout) inflater.inflate(R.layout.advice_document_item_voice, null);
					RelativeLayout msgView = (RelativeLayout) voiceContent.findViewById(R.id.advice_document_msg_voice_rl);
					TextView voiceTime = (TextView) voiceContent.findViewById(R.id.advice_document_msg_voiceDuration_tv);
					voiceTime.setText(AppHelper.formatDuration(analyseVoiceDurations.get(i)));
					msgView.setOnClickListener(voiceClickListener);
					// The URL is the row's tag; the click listener is shared, so the clicked view
					// is what tells clips apart.
					msgView.setTag(analyseVoiceUrls.get(i));
					// The section name passed here is what showDeletePopup compares against
					// "analyse" to pick the lists to edit.
					msgView.setOnLongClickListener(new VoiceLongClickListener(voiceContent, "analyse"));
					analyseVoiceLayout.addView(voiceContent);
				}
			} else {
				// A draft without clips still gets empty lists, so deletion and the emptiness
				// check on submit have lists to work on.
				analyseVoiceUrls = new ArrayList<String>();
				analyseVoiceDurations = new ArrayList<Long>();
			}
			
			if (adviceVoiceUrls != null) {
				for (int i = 0; i < adviceVoiceUrls.size(); i++) {
					LinearLayout voiceContent = (LinearLayout) inflater.inflate(R.layout.advice_document_item_voice, null);
					RelativeLayout msgView = (RelativeLayout) voiceContent.findViewById(R.id.advice_document_msg_voice_rl);
					TextView voiceTime = (TextView) voiceContent.findViewById(R.id.advice_document_msg_voiceDuration_tv);
					voiceTime.setText(AppHelper.formatDuration(adviceVoiceDurations.get(i)));
					msgView.setOnClickListener(voiceClickListener);
					msgView.setTag(adviceVoiceUrls.get(i));
					msgView.setOnLongClickListener(new VoiceLongClickListener(voiceContent, "advice"));
					adviceVoiceLayout.addView(voiceContent);
				}
			} else {
				adviceVoiceUrls = new ArrayList<String>();
				adviceVoiceDurations = new ArrayList<Long>();
			}
			
			// The final colour depends on the analysis text alone and overrides the blue set when
			// analysis clips exist.
			if (analyseEdit.getText().toString().trim().length() > 0) {
				submitButton.setBackgroundResource(R.drawable.shape_blue_btn);
			} else {
				submitButton.setBackgroundResource(R.drawable.shape_middle_gray_btn);
			}
		}

	}

	/**
	 * Returning true consumes the long press, so the row's play click is not also delivered.
	 */
	public class VoiceLongClickListener implements View.OnLongClickListener {

		private LinearLayout layout;
		private String type;
		
		public VoiceLongClickListener(LinearLayout layout, String type) {
			this.layout = layout;
			this.type = type;
		}
		
		@Override
		public boolean onLongClick(View v) {
			showDeletePopup(type, (RelativeLayout) v, layout);
			return true;
		}
		
	};
	
	/**
	 * Shows a small delete popup just above a long-pressed voice bubble; confirming removes that
	 * clip from its section and rewrites feedbackResourceDraft.
	 */
	private void showDeletePopup(final String actionType, final RelativeLayout view, final LinearLayout voiceLayout) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupWindow = layoutInflater.inflate(
				R.layout.item_delete_popupwindow, null);
		LinearLayout llContent = (LinearLayout) popupWindow
				.findViewById(R.id.ll_popupwindow);
		final TextView tvDeleteText = (TextView) popupWindow
				.findViewById(R.id.popup_shortcut_delete);
		final PopupWindow textSelectPopupWindow = new PopupWindow(popupWindow,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textSelectPopupWindow.setOutsideTouchable(true);
		textSelectPopupWindow.setTouchable(true);
		// A transparent background together with outside-touchable lets a tap elsewhere close the
		// popup.
		textSelectPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

		view.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int height = view.getMeasuredHeight();
		popupWindow.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		// showAsDropDown places the popup below the anchor, so shifting it up by both heights puts
		// it above the bubble: a 60px bubble and a 40px popup give -100, so the popup's top sits
		// 40px above the bubble's top.
		textSelectPopupWindow.showAsDropDown(view, 0, -height
				- popupWindow.getMeasuredHeight());
	
		
		tvDeleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The row is first marked GONE; the loop then finds it by visibility, which yields
				// the index shared by the view and both parallel lists.
				voiceLayout.setVisibility(View.GONE);
				if (actionType.equals("analyse")) {
					for (int i = 0; i < analyseVoiceLayout.getChildCount(); i++) {
						View layout = analyseVoiceLayout.getChildAt(i);
						// 最终删除的view
						if (layout.getVisibility() == View.GONE) {
							// 移除
							analyseVoiceLayout.removeViewAt(i);
							analyseVoiceUrls.remove(i);
							analyseVoiceDurations.remove(i);
							
						}
					}
				} else {
					for (int i = 0; i < adviceVoiceLayout.getChildCount(); i++) {
						View layout = adviceVoiceLayout.getChildAt(i);
						// 最终删除的view
						if (layout.getVisibility() == View.GONE) {
							// 移除
							adviceVoiceLayout.removeViewAt(i);
							adviceVoiceUrls.remove(i);
							adviceVoiceDurations.remove(i);
						}
					}
				}
				// Writes the edited lists back and re-serializes, so the deletion is carried in
				// the draft even if the boxes are not collected again.
				analysis.setVoiceUrls(analyseVoiceUrls);
				analysis.setVoiceDuration(analyseVoiceDurations);
				advice.setVoiceUrls(adviceVoiceUrls);
				advice.setVoiceDuration(adviceVoiceDurations);
				feedbackResource.setAnalysis(analysis);
				feedbackResource.setAdvice(advice);
				feedbackResourceDraft = gson.toJson(feedbackResource);
				LogUtil.debug("AdviceDocumentActivity", "delete jsonString = " + feedbackResourceDraft);
				textSelectPopupWindow.dismiss();
			}
		});
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must pick either saving the draft or leaving.
	 */
	private void showSaveDialog() {
		mMsgSaveInventionDlg = new ConfirmDialog2(this);
		mMsgSaveInventionDlg.addItem(getString(R.string.advice_document_content_save),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMsgSaveInventionDlg.dismiss();
						// collectDraft runs first so the check and the DAO write below see the
						// current box contents.
						collectDraft();
						if (!(analyseText.length() == 0 && adviceText.length() == 0) || feedbackResourceDraft != null) {
							RecordChatDao.updateFeedbackDraft(context, sheetId, friendClientId, sessionToken, feedbackResourceDraft);
							ToastUtils.showLongToast(context, "草稿保存成功");
							returnToChat();
						} else {
							ToastUtils.showLongToast(context, "【分析】和【建议】至少提供一项");
						}
						
					}
				}, true);
		mMsgSaveInventionDlg.addItem(getString(R.string.advice_document_back),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMsgSaveInventionDlg.dismiss();
						// Leaving without saving still runs returnToChat, which collects the boxes
						// into the record passed back, though the draft column is not written
						// here.
						returnToChat();
						
					}
				}, true);
		mMsgSaveInventionDlg.setCancelable(false);
		mMsgSaveInventionDlg.show();
	}
	
	/**
	 * Copies the submitted and draft JSON into the record and opens the chat screen with it,
	 * clearing activities above an existing chat screen in the task.
	 */
	private void returnToChat() {
		hideSoftInput();
		finish();
		// After a successful send the boxes still hold the sent text, and skipping collection
		// keeps the cleared draft empty.
		if (!draftCleared) {
			collectDraft();
		}
		recordBean.setFeedbackResource(submittedResource);
		recordBean.setFeedbackResourceDraft(feedbackResourceDraft);
			Intent intent = ChatFreeActivity.buildAdviceIntent(context, true, false, "", recordBean);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		
	}

	/**
	 * Same as returnToChat but always collects the boxes and passes the action string to the chat
	 * screen; the title's right button uses it with "analyse".
	 */
	private void returnToChatWithAction(String action) {
		hideSoftInput();
		finish();
		collectDraft();
		recordBean.setFeedbackResource(submittedResource);
		recordBean.setFeedbackResourceDraft(feedbackResourceDraft);
			Intent intent = ChatFreeActivity.buildAdviceIntent(context, true, true, action, recordBean);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back always asks whether to save, unlike the title back button, which may leave
		// directly.
		showSaveDialog();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.submit_advice:
			// Trimming first makes whitespace-only input count as empty.
			analyseText = analyseEdit.getText().toString().trim();
			adviceText = adviceEdit.getText().toString().trim();
			
			if (AnalyticsReporter.isNetworkAvailable(context)) {
				// The sheet counts as empty only when both texts and both clip lists are empty;
				// the getters create the lists if needed.
				if (analyseText.length() == 0 && adviceText.length() == 0 && getAnalyseVoices().size() == 0 && getAdviceVoices().size() == 0) {
					ToastUtils.showLongToast(context, "建议单为空,无法发送");
				} else {
					// 否则,建议单不为空的话
					loadingDialog.setMessage("正在发送"); loadingDialog.showSafely();
					// Used as the record time in the request and handed to the failure listener.
					long requestTime = System.currentTimeMillis();
					getAnalysis().setTextContent(analyseText);
					getAdvice().setTextContent(adviceText);
					getResource().setAnalysis(getAnalysis());
					getResource().setAdvice(getAdvice());
					// The outgoing JSON stays in feedbackResourceDraft until onSendSuccess moves
					// it to submittedResource.
					feedbackResourceDraft = gson.toJson(getResource());
					LogUtil.debug("AdviceDocumentActivity", "send jsonString = " + feedbackResourceDraft);
					sendMessage(analyseText, adviceText, feedbackResourceDraft, requestTime);
				}
			} else {
				ToastUtils.showLongToast(context, getStringRes(R.string.network_exception));
			}
			break;
		}
	}

	@Override
	protected void setTitleBackListener(HeaderTitleLayout title) {
		super.setTitleBackListener(title);
		title.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				// With no draft objects, only the boxes decide; once advice exists, its stored
				// text, the analysis text and both boxes must all be blank to skip the dialog.
				if (advice == null && analysis == null) {
					if (StringUtils.isBlank(analyseEdit.getText().toString().trim()) && StringUtils.isBlank(adviceEdit.getText().toString().trim())) {
						returnToChat();
					} else {
						showSaveDialog();
					}
				} else if (advice != null) {
					if (StringUtils.isBlank(advice.getTextContent()) && StringUtils.isBlank(analysis.getTextContent())
							&& StringUtils.isBlank(analyseEdit.getText().toString().trim()) && StringUtils.isBlank(adviceEdit.getText().toString().trim())) {
						returnToChat();
					} else {
						showSaveDialog();
					}
					
				}
			}
		}).setTitle("提供建议单").setRightText("引用").setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToChatWithAction("analyse");
			}
		});
	}
	
	protected long sendMessage(String analysis, String advice, String feedbackResource, long requestTime) {
		LogUtil.debug("AdviceDocumentActivity", "发送消息到服务器");
		ChatRecordRequest request = new ChatRecordRequest(this);
		// Registers for request type 38, the same type onSendSuccess checks before recording the
		// send.
		request.registerListener(38, this, new SendFailListener(requestTime));
		request.setFriendId(friendClientId);
		request.setUserId(sessionToken);
		request.setSheetId(sheetId);
		request.setMsgContent("");
		request.setMsgType(1);
		request.setRecordType(4);
		request.setRecordTime(requestTime);
		request.setDoctorAdvice(advice);
		request.setDoctorAnalysis(analysis);
		request.setFeedbackResource(feedbackResource);
		request.submit();

		return requestTime;
	}
	
	/**
	 * On failure, closes the loading dialog, reports failure and leaves; draftCleared is still
	 * false, so returnToChat saves the boxes into the record as a draft.
	 */
	private class SendFailListener implements Request.FailResponseListner {
		long requestTime;

		public SendFailListener(long requestTime) {
			this.requestTime = requestTime;
		}
		@Override
		public void onFailure(int type, int errorCode, int detailCode,
							  String message) {
			loadingDialog.dismiss();
			LogUtil.debug("AdviceDocumentActivity", "发送消息失败");
			onSendFailed();
			returnToChat();
		}
	}

	/**
	 * Success is reported for any type, but the sheet is recorded, the draft moved to
	 * submittedResource and messages stored only for type 38 with a response; returnToChat runs in
	 * every case.
	 */
	public void onSendSuccess(int type, ChatSessionBean response) {
		LogUtil.debug("AdviceDocumentActivity", "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\u53d1\u9001\u6d88\u606f\u6210\u529f requestId = " + type);
		loadingDialog.dismiss();
		ToastUtils.showShortToast(context, "建议单发送成功");
		if (response != null && type == 38) {
			LogUtil.debug("AdviceDocumentActivity", "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\u53d1\u9001\u6d88\u606f\u6210\u529f response.getFeedbackResource() = " + feedbackResourceDraft);
			saveSentRecord(analyseText, adviceText, feedbackResourceDraft, response.getMsgTime()); //保存建议单成功记录
			submittedResource = feedbackResourceDraft;
			// Cleared to an empty string, and draftCleared stops returnToChat from refilling it
			// from the boxes.
			feedbackResourceDraft = "";
			draftCleared = true;
			ArrayList<ChatMsg> messages = response.getMessages();
			if (messages.size() > 0) {  //保存消息
				// Returned chat messages go to the notify service under its insert action instead
				// of being stored here.
				Intent service = new Intent(this, NewMsgNotifyReceiverService.class);
				service.setAction("com.pribelio.doctor.service.INSERT_MSG");
				service.putExtra("friend_msg_list", messages);
				startService(service);
			}
		}
		returnToChat();
	}

	public void onSendFailed() {
		ToastUtils.showLongToast(context, "建议单发送失败");
	}
	/**
	 * Records the sent sheet keyed by the response's message time as a string, then blanks the
	 * stored draft; an empty text part is replaced by a fixed placeholder before storing.
	 */
	protected void saveSentRecord(String analysis, String advice, String feedbackResource, long msgId) {
		if (analysis.length() == 0) {
			analysis = "无";
		}
		if (advice.length() == 0) {
			advice = "无";
		}
		RecordChatDao.updateDoctorFeedback(context, sheetId, friendClientId, sessionToken, String.valueOf(msgId), advice, analysis, feedbackResource);
		RecordChatDao.updateFeedbackDraft(context, sheetId, friendClientId, sessionToken, "");
	}
	
	public void setAdvice(FeedbackAdvice advice) {
		this.advice = advice;
	}

	public void setAnalysis(FeedbackAnalysis analysis) {
		this.analysis = analysis;
	}
	
	/**
	 * Lazily creates the part, so these getters never return null and callers can chain on them.
	 */
	public FeedbackAdvice getAdvice() {
		if(advice == null) {
			advice = new FeedbackAdvice();
		}
		return advice;
	}
	
	public FeedbackAnalysis getAnalysis() {
		if(analysis == null) {
			analysis = new FeedbackAnalysis();
		}
		return analysis;
	}
	
	public FeedbackResource getResource() {
		if (feedbackResource == null) {
			feedbackResource = new FeedbackResource();
		}
		return feedbackResource;
	}
	
	public List<String> getAdviceVoices() {
		if (adviceVoiceUrls == null) {
			adviceVoiceUrls = new ArrayList<String>();
		}
		return adviceVoiceUrls;
	}
	
	public List<String> getAnalyseVoices() {
		if (analyseVoiceUrls == null) {
			analyseVoiceUrls = new ArrayList<String>();
		}
		return analyseVoiceUrls;
	}
	
	/**
	 * Overwrites only the text content; the serialized JSON includes whatever voice lists the
	 * analysis and advice objects hold.
	 */
	private void collectDraft() {
		analyseText = analyseEdit.getText().toString().trim();
		adviceText = adviceEdit.getText().toString().trim();
		getAnalysis().setTextContent(analyseText);
		getAdvice().setTextContent(adviceText);
		// The fields are non-null here because the two previous getter calls created them if
		// needed.
		getResource().setAnalysis(analysis);
		getResource().setAdvice(advice);
		feedbackResourceDraft = gson.toJson(getResource());
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Stops playback so a clip does not keep playing after the screen is destroyed.
        if (voicePlayer.isPlaying()) {
        	voicePlayer.stopPlayback();
        }
	}

	@Override
	public void onSucess(int type, Object resp) {
		// Casts to ChatSessionBean, the response expected for the type 38 request that sendMessage
		// registers.
		ChatSessionBean response = (ChatSessionBean) resp;
		onSendSuccess(type, response);
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the analysis box has this watcher, so advice text never changes the button colour.
		if (analyseEdit.getText().toString().trim().length() > 0) {
			submitButton.setBackgroundResource(R.drawable.shape_blue_btn);
		} else {
			submitButton.setBackgroundResource(R.drawable.shape_middle_gray_btn);
		}
	}
}
