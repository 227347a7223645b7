/*
 * Runs the doctor's chat screen with one contact, either under a case sheet (non-zero sheetId,
 * which adds record and advice header rows) or without one. onCreate reads the intent extras and
 * the record bundle, builds the views and an adapter over the shared messages list, then enterChat
 * publishes ChatState and loads the newest ten rows from RecordChatDao; scrolling to the top pages
 * in older rows. Each outgoing message is first saved locally with send state 0 and appended to
 * messages. Text then goes straight to sendChatMessage, while images and voice pass through
 * UploadTask and uploadCallback first. The server reply to request 38 lands in onSendSuccess,
 * which updates either the newest row or, when isSendAgain is set, the row at sendAgainPosition.
 */
package com.pribelio.doctor.activity.im;

import com.pribelio.common.util.DensityUtils;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.FormatUtil;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.FileUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.ShortCutReplyActivity;
import com.pribelio.doctor.adapter.chat.ChatHistoryAdapter;
import com.pribelio.doctor.adapter.chat.OnMessageItemListener;
import com.pribelio.doctor.adapter.chat.OnResendListener;
import com.pribelio.doctor.app.BaseFragmentActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.app.OnLocalMessageListner;
import com.pribelio.doctor.db.ChatDao;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.bean.AdviceDocumentDbBean;
import com.pribelio.doctor.db.bean.ChatDraftDbBean;
import com.pribelio.doctor.db.bean.ChatHistoryDbBean;
import com.pribelio.doctor.fragment.im.ChatMediaFragment;
import com.pribelio.doctor.fragment.im.EmotionFragment;
import com.pribelio.doctor.helper.ChatIntentFactory;
import com.pribelio.doctor.protocol.ChatRecordRequest;
import com.pribelio.doctor.protocol.ContactFriendRequest;
import com.pribelio.doctor.protocol.FileUploadRequest;
import com.pribelio.doctor.protocol.FriendInfoRequest;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.protocol.bean.ChatSessionBean;
import com.pribelio.doctor.db.bean.ContactFriendDbBean;
import com.pribelio.doctor.service.NewMsgNotifyReceiverService;
import com.pribelio.doctor.state.ChatState;
import com.pribelio.doctor.upload.MediaPathUtil;
import com.pribelio.doctor.upload.UploadCallback;
import com.pribelio.doctor.upload.UploadTask;
import com.pribelio.doctor.utils.EmotionUtils;
import com.pribelio.doctor.util.ImageCompressUtil;
import com.pribelio.doctor.utils.ImageOptionsUtil;
import com.pribelio.doctor.util.ImagePathUtil;
import com.pribelio.doctor.util.ScrollUtil;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.UnderLineTextView;
import com.pribelio.doctor.view.dialog.ConfirmDialog2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 聊天页面实现，有两种场景，咨询和系统推荐
 */
public class ChatActivity extends BaseFragmentActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, Request.FailResponseListner,
		Request.SuccessResponseListner, OnResendListener, OnMessageItemListener {

	// -----------------成员常量--------------------------------------
	private static final int TAKE_PIC = 10;    //启动拍照
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on these three and
	 * ignores every result that is not RESULT_OK.
	 */
	private static final int TAKE_IMAGE = 11;  //选择图片
	private static final int REQUEST_CODE_SHORT_REPLY = 1000;  //进入快捷回复界面

	// -----------------UI组件----------------------------------------
	ListView chatListView;
	/**
	 * Always the first header row of chatListView; it is shown while an older page is about to
	 * load and hidden again at the end of loadMoreHistory.
	 */
	private LinearLayout loadMoreHeader;
	private RelativeLayout headerLayout; // 头部导航条
	/**
	 * The panel fragment shown last in R.id.propanel; the emotion and media buttons hide it before
	 * showing their own, so only one panel fragment is visible at a time.
	 */
	private Fragment currentFragment;
	/*==================== 底部栏相关组件 =========================*/
	private ImageView voiceToggleButton; // 语音按钮的开关
	EditText inputEditText; // 输入消息框
	ImageView sendButton; // 发送按钮
	ImageView emotionButton; // 表情按钮
	ImageView mediaButton; // +号按钮
	private Button holdToTalkButton; // 按住说话按钮
	/**
	 * Holds the emotion or media fragment; toggled by the two panel buttons, the input box touch,
	 * hideMediaPanel and the back key.
	 */
	View bottomPanel; // 整个表情、按钮的容器面板
	View inputBar;

	/* ================= 宝宝信息 ====================== */
	private TextView babyInfoText;
	/**
	 * These advice views exist only when createAdviceHeader ran, which happens only for a non-zero
	 * sheetId; updateAdviceView returns early while adviceContainer is null.
	 */
	private LinearLayout adviceContainer;
	private LinearLayout analysisLayout;
	private LinearLayout adviceLayout;
	private TextView analysisText;
	private TextView adviceText;
	private UnderLineTextView adviceTitle;

	// ================= 底部滚动按钮 ======================
	private Button scrollDownButton;

	/* =============== 状态变量 ===============*/
	private boolean adviceExpanded = false; // 病历是否展开
	/**
	 * True only in SCROLL_STATE_TOUCH_SCROLL; onScroll compares firstVisibleItem with
	 * lastFirstVisibleItem only in that state.
	 */
	private boolean isDragging = false; // 列表是否正在拖拽
	private int lastFirstVisibleItem = 0;  // 上一次最上方的可见列表项的位置
	/**
	 * Set by the scroll button before it scrolls to the top, so reaching position 0 that way does
	 * not start a page load; cleared when the list comes to rest on the first row.
	 */
	private boolean skipAutoLoad = false; //跳过自动加载逻辑

	// --------------使用的辅助变量---------------------------------------
	private int loadStartIndex = 0; // 分页加载起始索引
	private ChatHistoryAdapter chatAdapter; // 聊天item的适配器
	/**
	 * Created in onCreate and handed to chatAdapter; reloadMessages and loadMoreHistory clear and
	 * refill it, and saveLocalMessage appends each outgoing message at its end.
	 */
	private List messages; // 消息列表数据为适配器所用
	private EmotionFragment emotionFragment; // 表情视图的容器Fragment
	private ChatMediaFragment mediaFragment; // 显示+号所有功能的容器Fragment
	private Handler handler; // 聊天界面的handler
	InputMethodManager inputMethodManager;
	// 自动加载
	private boolean autoLoadTop = true; // 是否允许自动加载顶部的历史消息
	/**
	 * Cleared just before a panel button schedules its delayed show and set when the input box is
	 * touched while the panel is visible; the delayed show hides the panel again when it finds
	 * this set.
	 */
	boolean panelPending = false; // 面板是否需要保持隐藏

	// 拍照进入聊天框标志
	private boolean pendingCameraCapture = false;
	/**
	 * Set by restoreDraft from the stored draft row; while it is 0, deleteDraft does nothing.
	 */
	private int draftId; // 当前草稿的id

	ConfirmDialog2 actionDialog;
	ConfirmDialog2 retryDialog;
	VoiceRecorder voiceRecorder;  //声音录音器
	private VoicePlayer voicePlayer;      //声音播放器

	/*
	 * 请求参数
	 * *****************************************************
	 */
	String userId; // 当前登录用户的id
	/**
	 * Read from the intent extra spelled "friendCliendId"; it keys every query, request and the
	 * ChatState of this conversation.
	 */
	long friendClientId;
	String friendName;
	String friendHeadImg;
	private String doctorHeadUrl;
	private String doctorName;
	long sheetId; // 病历id,可能=0，表示是系统推荐
	// 传入病历参数
	private int historyCount;  //某个病历下某个用户的聊天记录总数
	private String recordContent, // 描述
			recordSymptoms, // 主要症状字符串
			recordPicList, recordStartTime, recordDuration, recordCreateTime;
	private int recordState;
	private String recordAdvice;
	private String recordAnalysis;

	// 宝宝信息参数
	String babyAge; // 宝宝年龄
	/**
	 * showBabyInfo renders 0 as 孕, 1 as 男 and any other value as 女.
	 */
	int babyGender; // 宝宝性别

	private DoctorApplication app; // 医生APP全局Application

	/**
	 * 处理滚动加载，滚动释放等触屏事件
	 */
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Any finger movement on the list hides the soft keyboard; returning false leaves the
			// event to the ListView so it still scrolls.
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				inputMethodManager.hideSoftInputFromWindow(
						inputEditText.getWindowToken(), 0);
				break;
			default:
				break;
			}
			return false;
		}
	};

	boolean isRecording = false; // 是否正在按住录音

	/**
	 * Press-and-hold recording: ACTION_DOWN disables the emotion and media buttons and starts
	 * recording, UP or CANCEL ends it through onVoiceRecordFinished, and returning true keeps the
	 * button receiving the rest of the gesture.
	 */
	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				isRecording = true;
				emotionButton.setEnabled(false);
				mediaButton.setEnabled(false);
				inputMethodManager.hideSoftInputFromWindow(
						inputEditText.getWindowToken(), 0);
				voiceRecorder.startRecording();
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				// isRecording makes only the first UP or CANCEL after a DOWN finish the recording.
				if (isRecording) {
					isRecording = false;
					// 手指移出按钮上方时视为取消录音
					onVoiceRecordFinished(event.getY() < 0);
				}
				break;
			}
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Set by onSendFailure and cleared by the first success or failure callback that reads it;
	 * while set, those callbacks update the row at sendAgainPosition instead of the newest row, so
	 * a single resend is tracked at a time.
	 */
	boolean isSendAgain = false;  //是否是重新发送未发送成功的消息
	int sendAgainPosition = 0;    //重发消息在列表中的位置

	/**
	 * Shared by every UploadTask this activity creates; each task reports back with the timestamp
	 * it was given, which matches the locally saved row.
	 */
	private UploadCallback uploadCallback = new UploadCallback() {
		// 上传中
		@Override
		public void onUploading(long timeStamp, long durationProgress, int progress) {
		}

		@Override
		public void onUploadFinished(long timeStamp, String msgStr, int type) {
			// A null msgStr marks a failed upload; otherwise msgStr becomes the body sent to the
			// server, and for type 3 the voice duration is looked up in ChatDao by the same
			// timestamp.
			if (msgStr == null) {
				// 上传失败
				sendFailureToUpdateState(timeStamp);
			} else {
				sendChatMessage(type, msgStr, null, timeStamp,
						type == 3 ? ChatDao.getVoiceDuration(context, String.valueOf(timeStamp)) : 0L);
			}
		}
	};

	// 压缩图片的缓存目录
	String compressDir = Environment.getExternalStorageDirectory()
			+ "/pribelio_doctor/compress/";

	/**
	 * Overwritten by each decodeScaledImage call with the compressed copy's path derived from the
	 * picture path and compressDir.
	 */
	String compressedPath = "";

	/**
	 * 语音切换按钮的处理事件
	 */
	private void toggleInputMode() {
		// 如果是输入状态
		if (inputEditText.getVisibility() == View.VISIBLE) {
			// 状态切换
			voiceToggleButton.setImageResource(R.drawable.btn_voice);
			inputEditText.setVisibility(View.GONE);
			holdToTalkButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);

			// Switching to voice mode also closes the panel and the keyboard, leaving only the
			// hold-to-talk button.
			hideMediaPanel();
			inputMethodManager.hideSoftInputFromWindow(
					inputEditText.getWindowToken(), 0);
		} else {
			voiceToggleButton.setImageResource(R.drawable.btn_keyboard);
			inputEditText.setVisibility(View.VISIBLE);
			holdToTalkButton.setVisibility(View.GONE);

			// Back in text mode the send button appears only if text is already typed; afterwards
			// the TextWatcher keeps it in step.
			if (inputEditText.getText().toString().length() > 0) {
				sendButton.setVisibility(View.VISIBLE);
			}
			inputEditText.requestFocus();
		}
	}

	/**
	 * Waits 500 ms so newly added rows are laid out; messages.size() + 2 is the last row when all
	 * three header rows are present, e.g. 10 messages occupy positions 3 to 12 and the target is
	 * 12.
	 */
	private void scrollToBottomDelayed() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollToPosition(messages.size() + 2);
			}
		}, 500);
	}

	/**
	 * Reached only from the header's right button, which onCreate sets up only when sheetId is
	 * non-zero and recordState is 0; copying the advice toasts instead when there is none.
	 */
	final void showActionDialog() {
		actionDialog = new ConfirmDialog2(this);
		actionDialog.addItem(getString(R.string.copy_consult_content), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ClipboardManager) ChatActivity.this.getSystemService(Context.CLIPBOARD_SERVICE))
						.setText(recordContent);
			}
		}, true);
		actionDialog.addItem(getString(R.string.copy_advice), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(recordAdvice)) {
					ToastUtils.showLongToast(ChatActivity.this, "没有可复制的内容");
				} else {
					((ClipboardManager) ChatActivity.this.getSystemService(Context.CLIPBOARD_SERVICE))
							.setText(recordAdvice);
				}
			}
		}, true);
		actionDialog.show();
	}

	/**
	 * The first item has no listener and only shows the failure text; retry starts this activity
	 * again with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	final void showRetryDialog() {
		retryDialog = new ConfirmDialog2(this);
		retryDialog.addItem(getString(R.string.message_send_fail), null, false);
		retryDialog.addItem(getString(R.string.message_retry), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ChatActivity.this, ChatActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startIntent(i);
			}
		}, true);
		retryDialog.show();
	}

	/**
	 * 请求用户详情
	 */
	final void requestFriendInfo() {
		// Shows the loading dialog and sends request 10; success only dismisses it, and onFailure
		// dismisses it for request 10, so the dialog closes on either outcome.
		loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
		FriendInfoRequest detailReq = new FriendInfoRequest(this);
		detailReq.registerListener(10, new Request.SuccessResponseListner() {
			@Override
			public void onSucess(int requestId, Object result) {
				loadingDialog.dismissSafely();
			}
		}, this);
		detailReq.setUserId(userId);
		detailReq.setFriendClientId(friendClientId);
		detailReq.submit();
	}

	/**
	 * 滚动到指定位置
	 *
	 * @param position
	 */
	private void scrollToPosition(int position) {
		// smoothScrollToPosition needs API level 8 (FROYO); older systems jump to the position
		// with setSelection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			chatListView.smoothScrollToPosition(position);
		} else {
			chatListView.setSelection(position);
		}
	}

	/**
	 * 根据消息在消息数组中的位置更新对应的isSendOk字段
	 * @param position 原消息在消息数组中的位置
	 * @param modifyState 要更改的消息状态
	 * @param timeStamp 消息的时间戳，用于更新数据库
	 */
	private void updateSendState(int position, int modifyState, long timeStamp) {
		// position is an adapter position as passed by the adapter's resend callback; the
		// in-memory row changes only when the adapter exists, while the database row is always
		// matched by timestamp.
		if (chatAdapter != null) {
			ChatHistoryDbBean updateViewOnce = (ChatHistoryDbBean) chatAdapter
					.getItem(position);
			updateViewOnce.setIsSendOk(modifyState);
			chatAdapter.notifyDataSetChanged();
		}
		RecordChatDao.updateSendOkByTime(context, modifyState, String.valueOf(timeStamp));
	}

	//更改最后一个消息isSendOk字段
	private void markLastSendState(int state, long timestamp) {
		// Targets the newest row, where saveLocalMessage appended the outgoing message; the
		// database update uses the timestamp and does not depend on the list.
		int messagesSize = messages.size();
		if (messages != null && messagesSize > 0) {
			ChatHistoryDbBean m = (ChatHistoryDbBean) chatAdapter.getItem(messagesSize - 1);
			m.setIsSendOk(state);
			chatAdapter.notifyDataSetChanged();
		}
		RecordChatDao.updateSendOkByTime(context, state, String.valueOf(timestamp));
	}

	// 发送失败时更新消息状态为2(发送失败)
	private void sendFailureToUpdateState(long timeStamp) {
		LogUtil.error("ChatActivity",
                "sendFailureToUpdateState isSendAgain = " + isSendAgain
                        + ",mSendAgainPosition = " + sendAgainPosition);
		// A resend in progress marks its own row and clears the flag; any other failure marks the
		// newest row. State 2 is failed, next to 0 for sending and 1 for sent used elsewhere here.
		if (isSendAgain) {
			updateSendState(sendAgainPosition, 2, timeStamp);
			isSendAgain = false;
		} else {
			markLastSendState(2, timeStamp);
		}
	}

	/**
	 * 请求好友的宝宝信息
	 */
	private void requestBabyInfo(String userId, long friendClientId) {
		// Request 47; on success the baby age and gender are stored in the fields and rendered
		// through runOnUiThread.
		ContactFriendRequest babyInfoReq = new ContactFriendRequest(this);
		babyInfoReq.registerListener(47, new Request.SuccessResponseListner() {
			@Override
			public void onSucess(int requestId, Object result) {
				ContactFriendDbBean entity = (ContactFriendDbBean) result;
				babyAge = entity.getBabyAge();
				babyGender = entity.getBabyGender();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showBabyInfo(babyAge, babyGender);
					}
				});
			}
		}, this);
		babyInfoReq.setUserId(userId);
		babyInfoReq.setClientId(friendClientId);
		babyInfoReq.submit();
	}

	private void uploadVoiceFile(String voiceFile, long timeStamp,
								 long voiceDuration) {
		// Type 3 marks the task as voice; uploadCallback receives it back as type and uses the
		// same timeStamp to find the local row.
		UploadTask ut = new UploadTask(this, 3,
				uploadCallback, timeStamp, voiceDuration);
		ut.uploadFile(voiceFile, friendClientId, FileUploadRequest.TYPE_VOICE);
	}

	/**
	 * 保存医嘱文档，已存在则更新
	 */
	private void saveAdviceDocument(String analysis, String advice) {
		// Keyed by user, contact and sheetId: an existing document is updated, otherwise a new one
		// is inserted.
		if (ChatDao.hasAdviceDocument(context, app.getUserId(), friendClientId, sheetId)) {
			ChatDao.updateAdviceDocument(context, app.getUserId(), friendClientId, sheetId, analysis, advice);
		} else {
			ChatDao.insertAdviceDocument(context, app.getUserId(), friendClientId, sheetId, analysis, advice);
		}
	}

	/**
	 * 格式化宝宝信息，并分情况显示
	 * @param age
	 * @param gender
	 */
	final void showBabyInfo(String age, int gender) {
		// An empty age shows the no-info text whatever the gender; otherwise the gender label is
		// prefixed, e.g. age "3个月" with gender 1 gives "男，3个月".
		String info = "";
		if (age.equals("")) {
			info = "暂无宝宝信息";
		} else {
			if (gender == 0) {
				info = "孕，" + age;
			} else if (gender == 1) {
				info = "男，" + age;
			} else {
				info = "女，" + age;
			}
		}
		babyInfoText.setText(info);
	}

	/**
	 * 刷新历史消息记录
	 * @param mustScrollBottom false时额外通知刷新消息列表
	 */
	private void refreshHistory(boolean mustScrollBottom) {
		// Always schedules the delayed scroll; with false it also asks dataManager to dispatch
		// task 2 with arguments 1 and 1000, the same dispatch enterChat makes.
		scrollToBottomDelayed();
		if (!mustScrollBottom) {
			dataManager.dispatch(2, 1, 1000, null);
		}
	}

	private void onVoiceRecordFinished(boolean isCancelled) {
		// The buttons disabled on ACTION_DOWN are re-enabled first, so each outcome below leaves
		// them usable.
		emotionButton.setEnabled(true);
		mediaButton.setEnabled(true);
		// A cancelled gesture or a sample length under 1 is discarded with stopRecording(true) and
		// the under-one-second toast; the length is in seconds, as the conversion to milliseconds
		// below shows.
		if (!isCancelled && voiceRecorder.getSampleLength() >= 1) {
			long recordTimeStamp = voiceRecorder.stop();
			File recordVoiceFile = voiceRecorder.getRecordFile(recordTimeStamp);
			String recordVoiceName = recordVoiceFile == null ? null : recordVoiceFile.getAbsolutePath();
			if (recordVoiceName != null) {
				LogUtil.info("ChatActivity", "ChatActivity 录音完成 voiceFilePath ="
                        + recordVoiceName + ",voiceCreateTime = "
                        + recordTimeStamp + " ,getSampleLength() ="
                        + voiceRecorder.getSampleLength());

				// A size text of four or more characters is treated as a failed recording and only
				// produces the microphone permission toast; no message is saved or sent.
				if (FormatUtil.getFileSizeText(recordVoiceName).length() >= 4) {
					ToastUtils.showShortToast(context, "录音异常，请检查是否开启麦克风权限！");
				} else {
					// e.g. a sample length of 5 gives a duration of 5000 ms, stored with the local
					// row and sent with the voice message.
					long voiceDuration = voiceRecorder.getSampleLength() * 1000; // 单位换算为毫秒
					//上传音频文件
					uploadVoiceFile(recordVoiceName, recordTimeStamp, voiceDuration);
					//本地保存音频消息
					saveLocalMessage(recordVoiceName, 3, recordTimeStamp, voiceDuration);
				}
			}
		} else {
			voiceRecorder.stopRecording(true);
			ToastUtils.showShortToast(context, "录音时间小于1秒");
		}
		// Handing the list back to normal transcript mode after each recording attempt.
		chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
	}

	/**
	 * Both calls share one timestamp, which lets the server result and any failure find this local
	 * row; text needs no upload, so it is sent straight away.
	 */
	private void sendTextMessage(String content) {
		long timeStamp = System.currentTimeMillis();
		LogUtil.info("ChatActivity",
                "chatActivity sendmessage contentStr = " + content
                        + " ,timeStamp = " + timeStamp);
		saveLocalMessage(content, 1, timeStamp, 0L);
		//这里写死type=文字消息
		sendChatMessage(1, content, null, timeStamp, 0L);
	}

	/**
	 * 注册本地消息监听
	 */
	private void initMessageHandler() {
		// Local message event 1 reloads the newest page, dropping any older pages loaded by
		// scrolling.
		dataManager.register(1, new OnLocalMessageListner() {
			@Override
			public void onLoadMessages(int taskId, Object result) {
				reloadMessages();
			}
		});
	}

	/**
	 * 进入到聊天界面的处理，处理一下状态和作一次数据库初始化
	 */
	private void enterChat() {
		// ChatState tells the rest of the app which conversation is on screen; onDestroy resets
		// all three values. This runs from onCreate and again from onNewIntent.
		ChatState.isChatting = true;
		ChatState.friendClientId = friendClientId;  //请注意这个id取的是friendClientId
		ChatState.sheetId = sheetId;  //病历ID

		//首先加载一次历史聊天记录
		reloadMessages();
		//好友消息重置为已读状态
		RecordChatDao.resetUnread(context, friendClientId, userId, sheetId, 0, String.valueOf(System.currentTimeMillis()));
		// After the local reload, dataManager is asked to dispatch tasks 2 and 3.
		dataManager.dispatch(2, 1, 1000, null);
		dataManager.dispatch(3, 1, 1002, null);
	}

	/**
	 * 初始化ui组件
	 */
	private void initViews() {
		//整体头部
		headerLayout = (RelativeLayout) findView(R.id.rl_header);
		//底部面板视图
		bottomPanel = findViewById(R.id.propanel);
		//消息输入框
		inputEditText = (EditText) findViewById(R.id.messageedittext);
		//消息发送按钮
		sendButton = (ImageView) findViewById(R.id.sendbutton);
		//表情按钮
		emotionButton = (ImageView) findViewById(R.id.emotionbutton);
		//多功能按钮“+”
		mediaButton = (ImageView) findViewById(R.id.mediabutton);
		// Header rows are added here, before onCreate calls setAdapter, as older ListView versions
		// require; with the load-more header first, message rows start at adapter position 1, or 3
		// when the record and advice headers follow.
		loadMoreHeader = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.loadmorehand, null);
		chatListView = (ListView) findViewById(R.id.historylistview);
		chatListView.addHeaderView(loadMoreHeader);
		// createRecordHeader reads the record fields, which onCreate fills before calling
		// initViews.
		if (sheetId != 0L) {  //在有主诉和病历的情况下再去加headerView
			//先加载ListView顶部的主诉相关的View
			chatListView.addHeaderView(createRecordHeader());
			//再加载ListView顶部的病历医嘱页面相关的View
			chatListView.addHeaderView(createAdviceHeader());
		}
		//点击按住说话的按钮
		holdToTalkButton = (Button) findViewById(R.id.tap_to_talk);
		holdToTalkButton.setOnTouchListener(voiceTouchListener);
		//点击语音切换的按钮
		voiceToggleButton = (ImageView) findViewById(R.id.voicebutton);
		inputBar = findViewById(R.id.chat_input_bar);
		//宝宝信息
		babyInfoText = (TextView) findViewById(R.id.babyinfo_tv);
		//加载宝宝信息
		loadBabyInfo();
		//底部滚动按钮
		scrollDownButton = (Button) findViewById(R.id.scrollbtn);
	}

	/**
	 * 对各个Button添加实现监听处理
	 */
	private void initListeners() {
		// The activity is the click listener for these buttons and for the panel fragments'
		// buttons; onClick dispatches on the view id. This relies on initViews having found the
		// views.
		sendButton.setOnClickListener(this);
		// 添加滚动监听
		chatListView.setOnScrollListener(this);
		//语音切换按钮监听
		voiceToggleButton.setOnClickListener(this);
		//表情按钮监听
		emotionButton.setOnClickListener(this);
		//多功能按钮“+”监听
		mediaButton.setOnClickListener(this);
		//底部滚动按钮监听
		scrollDownButton.setOnClickListener(this);

		// 获取输入法实例
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		inputEditText.requestFocus();

		// 消息输入框的监听，处理点击事件
		inputEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-down the list scrolls to the bottom and the panel is hidden 200 ms
				// later, deselecting both panel buttons; returning false lets the EditText still
				// handle the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					//点击后先滚到底部
					scrollToBottomDelayed();
					if (bottomPanel.getVisibility() == View.VISIBLE) {
						// Makes a delayed panel show that is already scheduled hide the panel
						// again.
						panelPending = true;
					}
					bottomPanel.postDelayed(new Runnable() {
						@Override
						public void run() {
							bottomPanel.setVisibility(View.GONE);
							//如果有表情或者多功能按钮的容器处于展开状态，那么恢复未展开状态
							if (emotionButton.isSelected()) {
								emotionButton.setSelected(false);
							}
							if (mediaButton.isSelected()) {
								mediaButton.setSelected(false);
							}
						}
					}, 200);
				}
				return false;
			}
		});

		// 设置消息输入变化监听
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The send button tracks the raw text length, so whitespace alone shows it;
				// onClick rejects blank content.
				if (s.toString().length() == 0) {
					sendButton.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});

		// 处理滚动加载，滚动释放等触屏事件
		chatListView.setOnTouchListener(listTouchListener);
	}

	/**
	 * 加载最近的历史消息
	 */
	final void reloadMessages() {
		// Loads at most the newest 10 rows: e.g. 25 rows give loadStartIndex 15 and "limit 15,10"
		// returns rows 15 to 24. With 10 or fewer rows the index is left unchanged, 0 on a fresh
		// activity.
		messages.clear();
		historyCount = RecordChatDao.countChatNotType4(context, userId, friendClientId, sheetId);
		if (historyCount > 10) {
			loadStartIndex = historyCount - 10;
			autoLoadTop = true;
		}
		String limits = "msgTime ASC limit " + loadStartIndex + ",10";   //第一次加载时最多10条

		//拿出分页加载好的数据，放入消息List中
		messages.addAll(RecordChatDao.queryChatHistory(context, userId, friendClientId, sheetId,
				limits));
		// The advice header and the delayed scroll follow each reload, so the header reflects the
		// current record fields.
		chatAdapter.notifyDataSetChanged();
		//更新医嘱记录
		updateAdviceView();
		scrollToBottomDelayed();
		// The draft is restored after every reload, including reloads triggered by message-center
		// event 1. Text typed since then is kept; the draft only fills an empty input box.
		restoreDraft();
	}

	/**
	 * 加载宝宝信息，没有传入时向服务器请求
	 */
	private void loadBabyInfo() {
		if (babyAge == null) {
			requestBabyInfo(userId, friendClientId);
		} else {
			showBabyInfo(babyAge, babyGender);
		}
	}

	private void updateAdviceView() {
		if (adviceContainer == null) {
			return;
		}
		if (TextUtils.isEmpty(recordAdvice) && TextUtils.isEmpty(recordAnalysis)) {
			adviceContainer.setVisibility(View.GONE);
		} else {
			adviceTitle.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(recordAnalysis)) {
				analysisLayout.setVisibility(View.GONE);
			} else {
				analysisLayout.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(recordAdvice)) {
				adviceLayout.setVisibility(View.GONE);
			} else {
				adviceLayout.setVisibility(View.VISIBLE);
			}
			analysisText.setText(recordAnalysis);
			adviceText.setText(recordAdvice);
			adviceContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 恢复数据库中的草稿
	 */
	private void restoreDraft() {
		ChatDraftDbBean cd = RecordChatDao.getChatDraftBean(
				context, app.getUserId(),
				friendClientId, sheetId);
		if (cd != null) {
			String draftStr = cd.getChatContent();
			// draftId is kept even when the box already holds text, so the next send still deletes
			// this draft row.
			draftId = cd.getId();
			if (inputEditText.getText().length() == 0) {
				inputEditText.setText(draftStr);
				inputEditText.setSelection(draftStr.length());
			}
		}
	}

	/**
	 * 退出时保存草稿
	 */
	final void saveDraftOnExit() {
		// Nothing is written when the trimmed input is empty and the stored draft is missing or
		// empty; otherwise the draft is updated or inserted, possibly with an empty string. The
		// conversation preview then shows the red draft marker when there is text, or an empty
		// preview. The activity finishes in every case.
		String edit = inputEditText.getText().toString().trim();
		String draft = RecordChatDao.getChatDraft(context, app.getUserId(),
				friendClientId, sheetId);
		// 编辑框为空且不存在草稿，或者编辑框和原来的草稿都为空
		if ((draft == null && edit.equals("")) || edit.equals("") && draft.equals("")) {
			LogUtil.debug("ChatActivity", "不改变");
		} else {
			if (draft != null) {
				RecordChatDao.updateChatDraft(context, app.getUserId(),
						friendClientId, sheetId, edit);
			} else {
				RecordChatDao.insertChatDraft(context, app.getUserId(),
						friendClientId, sheetId, edit);
			}
			//有内容
			if (!TextUtils.isEmpty(edit)) {
				RecordChatDao.updateChatData(context, sheetId, friendClientId,
								userId, "<font color=\"#FF0000\">[草稿]",
								String.valueOf(System.currentTimeMillis()),
								1, 1, 1, 0, 0, 0);
			} else {
				RecordChatDao.updateChatData(context, sheetId, friendClientId, userId,
						"", String.valueOf(System.currentTimeMillis()), 1, 1,
						1, 0, 0, 0);
			}
		}
		finish();
	}

	/**
	 * 发送之后，删除草稿
	 */
	private void deleteDraft() {
		// Called after every press of the send button, including blank input.
		if (draftId != 0) {
			RecordChatDao.deleteChatDraft(context, draftId);
		}
	}

	/**
	 * 展开宝宝信息
	 */
	private void expandAdvice() {
		// Shows the baby info line and switches the title arrow to ∧; collapseAdvice reverses
		// both.
		babyInfoText.setVisibility(View.VISIBLE);
		setTitleText(friendName + "∧");
	}

	/**
	 * 收起宝宝信息
	 */
	private void collapseAdvice() {
		babyInfoText.setVisibility(View.GONE);
		setTitleText(friendName + "∨");
	}

	/**
	 * 切换宝宝信息区域的显示状态
	 */
	final void toggleAdvice() {
		adviceExpanded = !adviceExpanded;
		if (adviceExpanded) {
			expandAdvice();
		} else {
			collapseAdvice();
		}
	}

	/**
	 * 创建病历诉求区域
	 * @return 返回一个View供ListView使用
	 */
	private View createRecordHeader() {
		// Built once from the record fields: recordCreateTime must be a numeric string for
		// Long.valueOf, and recordSymptoms is split on commas into green tags, e.g. "咳嗽,发烧" gives
		// two tags.
		View v = inflater.inflate(R.layout.item_chat_record_head, null);
		TextView content = (TextView) v.findViewById(R.id.tv_diss_content);
		LinearLayout llPic = (LinearLayout) v.findViewById(R.id.ll_diss_picpanel);
		FlowLayout flowLayout = (FlowLayout) v.findViewById(R.id.fl_symptom);
		TextView createTime = (TextView) v.findViewById(R.id.tv_diss_createtime);
		content.setText(recordContent);
		createTime.setText(Tools.formatTime(Long.valueOf(recordCreateTime).longValue()));
		// 填充症状区域
		String[] symps = recordSymptoms.split(",");
		int padding = DensityUtils.dpToPx(this, 5f);
		FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
				FlowLayout.LayoutParams.WRAP_CONTENT,
				FlowLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, padding, padding, 0);
		for (int i = 0; i < symps.length; i++) {
			TextView sympBtn = new TextView(this);
			sympBtn.setGravity(Gravity.CENTER);
			sympBtn.setLayoutParams(params);
			sympBtn.setText(symps[i]);
			sympBtn.setPadding(padding, padding, padding, padding);
			sympBtn
					.setTextColor(getResources().getColor(R.color.background_green));
			sympBtn.setBackgroundResource(R.drawable.green_selected_circle);
			flowLayout.addView(sympBtn);
		}
		// 如果有问题照片
		if (!TextUtils.isEmpty(recordPicList)) {
			// recordPicList is a JSON array of image URLs; each gets a 50dp square thumbnail that
			// opens the image viewer, and a malformed array is only logged, keeping the thumbnails
			// added before the error.
			try {
				int pic_recordLen = DensityUtils.dpToPx(this, 50f);
				LinearLayout.LayoutParams pic_params = new LinearLayout.LayoutParams(
						pic_recordLen, pic_recordLen);
				pic_params.rightMargin = getResources().getDimensionPixelOffset(
						R.dimen.sixdp);
				JSONArray picList = new JSONArray(recordPicList);
				for (int k = 0; k < picList.length(); k++) {
					// 组装图片单体布局
					final String url = picList.getString(k);
					ImageView picRecorderImage = new ImageView(this);
					picRecorderImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// 查看大图
							onImageClicked(url);
						}
					});
					picRecorderImage.setLayoutParams(pic_params);
					picRecorderImage.setScaleType(ImageView.ScaleType.CENTER);
					llPic.addView(picRecorderImage);
					// 加载图片
					ImageLoader.getInstance().displayImage(url, picRecorderImage, ImageOptionsUtil.getOptions(0));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	/**
	 * 创建病历建议区域
	 * @return 返回一个View供ListView使用
	 */
	private View createAdviceHeader() {
		// Only stores references to the advice views; updateAdviceView fills and shows them after
		// each reload.
		View v = inflater.inflate(R.layout.item_chat_doctor_head, null);
		adviceContainer = (LinearLayout) v.findViewById(R.id.advice_container);
		adviceTitle = (UnderLineTextView) v.findViewById(R.id.sub_title);
		analysisLayout = (LinearLayout) v.findViewById(R.id.analysis_container);
		adviceLayout = (LinearLayout) v.findViewById(R.id.suggestion_container);
		analysisText = (TextView) adviceContainer.findViewById(R.id.tv_analysis);
		adviceText = (TextView) adviceContainer.findViewById(R.id.tv_suggestion);
		return v;
	}

	/**
	 * 处理从相机页面返回后的数据
	 */
	private void handleCameraBack() {
		// Reached from a TAKE_PIC result and from onRestoreInstanceState; the camera wrote
		// avatar.jpg in the app directory, as requested in onClick.
		pendingCameraCapture = false;
		LogUtil.info("ChatActivity", "cameraBack --------------------------");
		hideMediaPanel();
		// 拍照完成
		if (FileUtil.isExternalStorageMounted()) {
			File avaFile = new File(FileUtil.getAppDirectory(),
					"avatar.jpg");
			if (avaFile.exists()) {
				// ALWAYS_SCROLL keeps the list at the bottom while the photo row is added; NORMAL
				// is restored once the upload has started.
				chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				long timeStamp = System.currentTimeMillis();
				// 对图片进行压缩
				File photoFile = ImageCompressUtil.compress(avaFile,
						new File(FileUtil.getAppDirectory(), timeStamp + ".jpg"), 600 * 640);
				// 获取位图（经过缩放）
				Bitmap aBitmap = decodeScaledImage(photoFile.getAbsolutePath(),
						0);
				saveLocalMessage(ImageDownloader.Scheme.FILE.wrap(photoFile
						.getAbsolutePath()), 2, timeStamp, 0L);

				if (aBitmap != null) {
					sendImageMessage(aBitmap, timeStamp);
				}
				chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			}
		}
	}

	/**
	 * Request 38: success returns through onSucess and failure through the inline listener. A
	 * timestamp of 0 is replaced by the current time, which is returned. recordType is 0 without a
	 * sheet and 3 with one, as in saveLocalMessage.
	 */
	protected long sendChatMessage(int msgType, String msgStr,
			String second_res, long timeStamp, long voiceDuration) {
		LogUtil.debug("ChatActivity", "发送消息到服务器");
		if (timeStamp == 0L) {
			timeStamp = System.currentTimeMillis();
		}
		// The failure listener needs a final copy because timeStamp may have been reassigned
		// above.
		final long sendTime = timeStamp;
		ChatRecordRequest smRequest = new ChatRecordRequest(this);
		smRequest.registerListener(38, this, new Request.FailResponseListner() {
			@Override
			public void onFailure(int requestId, int errorCode, int subErrorCode, String errorMsg) {
				sendFailureToUpdateState(sendTime);
			}
		});
		smRequest.setFriendId(friendClientId);  //消息接收方用户ID
		smRequest.setUserId(userId);  //消息发送方用户ID
		smRequest.setMsgContent(msgStr);  //文本消息
		smRequest.setMsgType(msgType);  //消息类型
		int recordType = (sheetId == 0L ? 0 : 3);  //病历来源
		smRequest.setSheetId(sheetId);
		smRequest.setRecordType(recordType);
		// Only non-text messages carry second_res as the file name, and only type 3 carries the
		// voice duration.
		if (msgType != 1) {
			smRequest.setFileName(second_res);
			if (msgType == 3) {
				smRequest.setVoiceDuration(voiceDuration);
			}
		}
		smRequest.setRecordTime(timeStamp);
		smRequest.submit();
		return timeStamp;
	}

	/**
	 * 图片压缩,将压缩后的图片缓存在本地sd上面
	 *
	 * @param picPath 原图路径
	 * @param degree 旋转角度
	 * @return 缩放后的位图，失败时为null
	 */
	protected Bitmap decodeScaledImage(String picPath, int degree) {
		// Reads the compressed copy at compressedPath rather than picPath itself; the first pass
		// with inJustDecodeBounds reads only the size.
		compressedPath = ImagePathUtil.getCompressPath(picPath, compressDir);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap locatImageBitmap = null;
		try {
			BitmapFactory.decodeStream(new FileInputStream(compressedPath),
					null, opts);
			if (opts.outWidth != 0) {
				// outHeight is recomputed for a width of 600, e.g. 1200x900 gives 450. A width of
				// 0 means the size could not be read and null is returned.
				opts.outHeight = opts.outHeight * 600 / opts.outWidth;
				opts.outWidth = 600;

				opts.inJustDecodeBounds = false;
				locatImageBitmap = BitmapFactory.decodeStream(
						new FileInputStream(compressedPath), null, opts);
				if (locatImageBitmap != null) {
					if (degree != 0) {
						locatImageBitmap = FileUtil.rotateBitmap(
								locatImageBitmap, degree);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		}
		// A missing file or an OutOfMemoryError also yields null, which callers treat as a failed
		// send.
		return locatImageBitmap;
	}

	/**
	 * 文字、图片、语音消息重发的处理
	 *
	 * @param position
	 * @param type
	 * @param smBody
	 * @param timeStamp
	 */
	@Override
	public void onSendFailure(int position, int type, String smBody, long timeStamp) {
		// Called by the adapter with the row's adapter position. Most branches first mark the row
		// as sending; images write their state after decoding instead, 0 when the upload starts
		// and 2 when the file is gone or cannot be decoded. Type 11 only resets the state.
		int state = 0;
		isSendAgain = true;
		sendAgainPosition = position;

		//重发文本
		if (type == 1) {
			LogUtil.info("ChatActivity", "sendAgain position = " + position);
			updateSendState(position, 0, timeStamp);
			sendChatMessage(type, smBody, null, timeStamp, 0L);
		} else if (type == 11) { // 对话结束评价提示重置
			updateSendState(position, 0, timeStamp);
		} else if (type == 2) {
			File sourceFile = new File(ImageDownloader.Scheme.FILE.crop(smBody));
			if (sourceFile.exists()) {
				Bitmap imageBitmap = decodeScaledImage(ImageDownloader.Scheme.FILE.crop(smBody), 0);
				if (imageBitmap != null) {
					sendImageMessage(imageBitmap, timeStamp);
				} else {
					state = 2;
				}
			} else {
				state = 2;
			}
			updateSendState(position, state, timeStamp);
		} else {
			//点击重发时先把状态置为正在发送
			updateSendState(position, 0, timeStamp);
			//获取本地的录音文件
			String content = MediaPathUtil.getLocalFilePath(smBody, 1);
			if (content != null) {
				//已上传的资源地址
				String extra = FormatUtil.getUploadedUrl(smBody);
				if (extra != null) {
					long voiceDuration = ChatDao.getVoiceDuration(context,
							String.valueOf(timeStamp));
					LogUtil.debug("ChatActivity", "重发 voiceDuration = "
							+ voiceDuration);
					sendChatMessage(3,
							smBody, extra, timeStamp, voiceDuration);
				} else {
					// A re-upload passes a duration of 0; the message built from this upload
					// takes the voice duration stored with the local row.
					uploadVoiceFile(content, timeStamp, 0L);
				}
			} else if (new File(smBody).exists()) {
				uploadVoiceFile(smBody, timeStamp, 0L);
			}
		}
	}

	public void onSendSuccess(int reqId, ChatSessionBean response) {
		LogUtil.debug("ChatActivity",
				"\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d发送消息成功 requestId = "
				+ reqId);
		// Only a non-null result for request 38 updates the list; the chosen row takes the server
		// msgId and state 1, and for type 3 its content is replaced by the server's.
		if (response != null && reqId == 38) {
			int messagesSize = messages.size();
			if (messages != null && messagesSize > 0) {
				ChatHistoryDbBean updateView;
				if (isSendAgain) {
					updateView = (ChatHistoryDbBean) chatAdapter.getItem(sendAgainPosition);
					isSendAgain = false;
				} else {
					updateView = (ChatHistoryDbBean) chatAdapter.getItem(messagesSize - 1);
				}
				updateView.setMsgId(response.getMsgId());
				updateView.setIsSendOk(1);
				if (3 == response.getMsgType()) {
					updateView.setMsgStr(response.getMsgContent());
				}
				LogUtil.info("ChatActivity", "success type = = " + response.getMsgType());
				chatAdapter.notifyDataSetChanged();
				RecordChatDao.updateMsgSendOk(context, response.getMsgId(), 1,
						String.valueOf(response.getMsgTime()));
				ChatDao.updateRecentMessageState(context, sheetId, friendClientId,
						userId, 1);
				// 服务器返回的好友消息列表
				ArrayList friendMsgs = response.getMessages();
				if (friendMsgs.size() > 0) {
					// 开启Service进行消息插入
					Intent i = new Intent(this,
							NewMsgNotifyReceiverService.class);
					i.setAction("com.pribelio.doctor.service.INSERT_MSG");
					i.putExtra("friend_msg_list", friendMsgs);
					startService(i);
				}
				// 结束对话，返回主页
				if (11 == response.getMsgType()) {
					RecordChatDao.markRecordClosed(context, friendClientId,
							userId, sheetId);
					finish();
					Intent intent = new Intent(context,
							HomePageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startIntent(intent);
				}
			}
		}
	}

	/**
	 * Type 2 marks the task as an image; uploadCallback then sends it under the same timestamp.
	 */
	protected void sendImageMessage(Bitmap iBitmap, long timeStamp) {
		UploadTask uploadImage = new UploadTask(this,
				2, uploadCallback, timeStamp, 0L);
		uploadImage.uploadBitmap(iBitmap, friendClientId, FileUploadRequest.TYPE_IMAGE);
	}

	/**
	 * 插入本地发送消息到数据库和messages中
	 *
	 * @param msgStr  消息内容，多媒体信息为文件路径，文字为msg
	 * @param msgType 消息类型
	 * @param timestamp  以发送时间生成的消息时间戳
	 * @param voiceDuration 音频多媒体信息的持续时间
	 */
	protected void saveLocalMessage(String msgStr, int msgType,
			long timestamp, long voiceDuration) {
		// The row is stored and shown with state 0 before any network call, so it appears
		// immediately; its msgTime is the timestamp later used by updateSendOkByTime and
		// getVoiceDuration.
		ChatHistoryDbBean local = new ChatHistoryDbBean();
		local.setFriendCliendId(friendClientId);
		local.setUserId(userId);
		local.setFromSelf(1);  //自己发的消息
		local.setMsgType(msgType);   //消息类型
		local.setMsgStr(msgStr);  //原始消息

		local.setIsRead(1);
		local.setMsgTime(String.valueOf(timestamp));  //消息发送时间
		local.setIsSendOk(0);  //先设置为正在发送

		if (msgType == 3) {
			local.setVoiceDuration(voiceDuration);
		}
		// Same rule as in sendChatMessage: 0 without a sheet, 3 with one.
		int recordType = sheetId == 0L ? 0 : 3;  //判断消息来源是系统推荐或者是病历
		//保存消息到数据库中
		RecordChatDao.insertChatHistory(context, 0L, "", friendClientId, userId, 1,
                msgType, msgStr, 1, String.valueOf(timestamp), voiceDuration, 0,
                sheetId, recordType, "", "", 0, String.valueOf(timestamp), 0, 0);

		//插入消息队列
		messages.add(local);
		//刷新ChatListView
		chatAdapter.notifyDataSetChanged();
		//刷新历史消息记录
		refreshHistory(false);
		//更新会话列表中的最近消息
		RecordChatDao.updateChatData(context, sheetId, friendClientId, userId, msgStr,
				String.valueOf(timestamp), msgType, 1, 0, 0, 0, 0);
	}

	/**
	 * 点击图片查看大图
	 * @param urlStr
	 */
	@Override
	public void onImageClicked(String urlStr) {
		// The keyboard and panel are closed before the image viewer opens.
		Intent in = new Intent(context, ImgBrowseActivity.class);
		in.putExtra("url", urlStr);
		inputMethodManager.hideSoftInputFromWindow(
				inputEditText.getWindowToken(), 0);
		hideMediaPanel();
		startActivity(in);
	}

	public void showSaveAdviceDialog(final String content) {
		// The current document is read once when the dialog opens; saving as analysis keeps its
		// advice and saving as advice keeps its analysis, with empty strings when no document
		// exists.
		final AdviceDocumentDbBean document = ChatDao.getAdviceDocument(context, app.getUserId(),
				friendClientId, sheetId);
		actionDialog = new ConfirmDialog2(this);
		actionDialog.addItem(getString(R.string.save_as_analysis), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAdviceDocument(content, document == null ? "" : document.getDoctorAdvice());
			}
		}, true);
		actionDialog.addItem(getString(R.string.save_as_advice), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAdviceDocument(document == null ? "" : document.getDoctorAnalysis(), content);
			}
		}, true);
		actionDialog.show();
	}

	@Override
	public void finish() {
		// 关闭软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Every exit through finish, including saveDraftOnExit and the end of a conversation,
		// hides the keyboard first.
		imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
		super.finish();
	}

	/**
	 * 显示消息发送失败的通知
	 */
	public void showSendFailedNotification() {
		// Tapping the notification reopens this chat with the extras built by ChatIntentFactory,
		// and FLAG_AUTO_CANCEL removes it on tap.
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.mipmap.ic_launcher, "消息发送失败",
				System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = ChatIntentFactory.createChatIntent(context, false, friendClientId, friendName,
				friendHeadImg, sheetId, recordContent, recordSymptoms, recordPicList, recordStartTime,
				recordDuration, recordCreateTime, recordState, babyAge, babyGender, recordAdvice, recordAnalysis);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = notification.contentIntent = PendingIntent.getActivity(this, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, getStringRes(R.string.app_name), "消息发送失败", contentIntent);
		// Cancelling the fixed id before notify replaces an earlier failure notice rather than
		// adding another.
		manager.cancel(2130903040);
		manager.notify(2130903040, notification);
	}

	/**
	 * 隐藏掉下面部分面板
	 */
	protected void hideMediaPanel() {
		// Closes the panel and deselects both buttons without touching the keyboard.
		bottomPanel.setVisibility(View.GONE);
		mediaButton.setSelected(false);
		emotionButton.setSelected(false);
	}

	//加载更多消息（在滚动到顶部的时候）
	protected void loadMoreHistory() {
		// Moves the window 10 rows earlier and reloads everything from there: e.g. 15 becomes 5,
		// "limit 5,999999" loads rows 5 onward and position 10 is selected. Next time 5 is under
		// 10, so loading starts at 0, position 5 is selected and auto-loading stops.
		boolean loadDrained = loadStartIndex < 10;  //剩余不足10条
		int lastIndex;
		if (loadDrained) {
			lastIndex = loadStartIndex; //记录加载前的起始位置，用于定位列表
			loadStartIndex = 0;     //置为0，从第0条开始加载
		} else {    //还可以加载10条历史数据
			loadStartIndex -= 10;
			lastIndex = 0;
		}

		LogUtil.debug("ChatActivity", "onScrollTop() startIndex :" + loadStartIndex);

		if (loadStartIndex >= 0) {
			String limits = "msgTime ASC limit " + loadStartIndex + ",999999";
			messages.clear();
			messages.addAll(RecordChatDao.queryChatHistory(context, userId,
					friendClientId, sheetId, limits));

			chatAdapter.notifyDataSetChanged();
			if (loadDrained) {
				LogUtil.info("ChatActivity", "onScrollTop() lastIndex :" + lastIndex);
				autoLoadTop = false;
				chatListView.setSelection(lastIndex);
			} else {
				autoLoadTop = true;
				chatListView.setSelection(10);  //选中第11项，避免顶部的项一下子滚没了
			}
		} else {
			autoLoadTop = false;
		}
		loadMoreHeader.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, picker or shortcut screen changes nothing.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		// 拍照返回
		case TAKE_PIC:
			LogUtil.info("ChatActivity", "onActivityResult - requestCode == TAKE_PIC");
			// Photos are handled only while a capture started here is pending.
			if (pendingCameraCapture) {
				handleCameraBack();
			}
			break;
		//发图片
		case TAKE_IMAGE: {
			// The picked URI is resolved to a file path through the MediaStore DATA column; a null
			// cursor, an empty one or a missing column is treated as a non-image pick.
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, proj, null, null,
					null);
			if (cursor == null) {
				Toast.makeText(this, "请选择图片格式的文件!", Toast.LENGTH_SHORT).show();
			} else if (!cursor.moveToFirst() || cursor.getColumnIndex(proj[0]) < 0) {
				cursor.close();
				Toast.makeText(this, "请选择图片格式的文件!", Toast.LENGTH_SHORT).show();
			} else {
				// 根据索引值获取图片路径
				String path = cursor.getString(cursor.getColumnIndex(proj[0]));
				long timeStamp = System.currentTimeMillis();
				// Saved locally before decoding, so a failed decode marks this newest row as
				// failed.
				saveLocalMessage(ImageDownloader.Scheme.FILE.wrap(path), 2, timeStamp, 0L);
				Bitmap imageBitmap = decodeScaledImage(path, 0);
				if (imageBitmap != null) {
					hideMediaPanel();
					sendImageMessage(imageBitmap, timeStamp);
				} else {
					sendFailureToUpdateState(timeStamp);
				}
				cursor.close();
			}
			break;
		}
		//获得快捷回复的回复内容
		case REQUEST_CODE_SHORT_REPLY:
			// The shortcut screen returns its text as "shortcut_reply_content"; empty text is
			// refused with a toast.
			String msgResponse = data.getStringExtra("shortcut_reply_content");
			if (TextUtils.isEmpty(msgResponse)) {
				Toast.makeText(this, "不能发送空白消息", Toast.LENGTH_SHORT).show();
			} else {
				sendTextMessage(msgResponse);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open panel; only with the panel closed does it go back and save the
		// draft.
		if (bottomPanel.getVisibility() == View.VISIBLE) {
			emotionButton.setSelected(false);
			mediaButton.setSelected(false);
			bottomPanel.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
			saveDraftOnExit();
		}
	}

	/**
	 * 处理各个按钮的点击
	 *
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.chat_media_album_btn: {// 相册
			// Lets the user pick any openable image; the result comes back as TAKE_IMAGE.
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType("image/*");
			getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(getAlbum, TAKE_IMAGE);
			break;
		}
		case R.id.chat_media_takepic_btn:
			// The old avatar.jpg is deleted so handleCameraBack only finds a photo from this
			// capture, which the camera writes there through EXTRA_OUTPUT; without mounted
			// external storage nothing happens.
			if (FileUtil.isExternalStorageMounted()) {   //是否存在可用的外部存储设备
				pendingCameraCapture = true;
				File imageNative = new File(FileUtil.getAppDirectory(), "avatar.jpg");
				if (imageNative.exists()) {
					imageNative.delete();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						FileUtil.getAppDirectory(), "avatar.jpg")));
				startActivityForResult(intent, TAKE_PIC);
			}
			break;
		case R.id.chat_media_shortcut_btn:   //点击“+”界面中的“快捷回复”
			hideMediaPanel();
			startActivityForResult(new Intent(context, ShortCutReplyActivity.class), REQUEST_CODE_SHORT_REPLY);
			break;
		// 语音转换按钮
		case R.id.voicebutton:
			toggleInputMode();
			break;
		// 表情按钮
		case R.id.emotionbutton: {
			// 按钮切换到输入状态
			if (holdToTalkButton.getVisibility() == View.VISIBLE) {
				toggleInputMode();
			}
			// 如果表情面板已展开则直接隐藏
			if (emotionButton.isSelected()) {
				emotionButton.setSelected(false);
				bottomPanel.setVisibility(View.GONE);
				LogUtil.warn("ChatActivity", "点击表情按钮，隐藏 --------");
				break;
			}
			scrollDownButton.setVisibility(View.GONE);
			// The previous fragment is hidden and the emotion fragment is added on first use or
			// shown again later, so both panel fragments stay attached to propanel.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (currentFragment != null) {
				LogUtil.warn("ChatActivity", "当前Fragment ！= null - hide");
				ft.hide(currentFragment);
			}
			if (emotionFragment == null) {
				LogUtil.warn("ChatActivity", "表情Fragment == null");
				emotionFragment = new EmotionFragment();
				emotionFragment.setItemClickListener(this);
				ft.add(R.id.propanel, emotionFragment);
			} else {
				ft.show(emotionFragment);
				LogUtil.warn("ChatActivity", "表情Fragment != null , 直接显示!");
			}
			currentFragment = emotionFragment;
			ft.commit();
			// 表情按钮更新为选中状态
			emotionButton.setSelected(true);
			// 媒体按钮更新状态为非选中状态
			mediaButton.setSelected(false);

			// A closed panel opens 200 ms after the keyboard is hidden; an open panel only
			// switches fragments.
			if (bottomPanel.getVisibility() == View.GONE) {
				inputMethodManager.hideSoftInputFromWindow(
						inputEditText.getWindowToken(), 0);
				scrollToBottomDelayed();
				panelPending = false;
				bottomPanel.postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomPanel.setVisibility(View.VISIBLE);
						if (panelPending) {
							bottomPanel.setVisibility(View.GONE);
						}
					}
				}, 200);
			}
			break;
		}
		// 媒体+号按钮
		case R.id.mediabutton: {
			// Same steps as the emotion button, with the media fragment whose album, camera and
			// shortcut buttons report back to this onClick.
			if (mediaButton.isSelected()) {
				mediaButton.setSelected(false);
				bottomPanel.setVisibility(View.GONE);
				break;
			}
			scrollDownButton.setVisibility(View.GONE);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (currentFragment != null) {
				ft.hide(currentFragment);
			}
			if (mediaFragment == null) {
				LogUtil.warn("ChatActivity", "点击 + mediaFragment == null 创建");
				mediaFragment = new ChatMediaFragment();
				mediaFragment.setAlbumClickListener(this);
				mediaFragment.setTakePicClickListener(this);
				mediaFragment.setShortcutClickListener(this);
				ft.add(R.id.propanel, mediaFragment);
			} else {
				LogUtil.warn("ChatActivity", "点击 + mediaFragment != null 直接显示");
				ft.show(mediaFragment);
			}
			currentFragment = mediaFragment;
			ft.commit();
			mediaButton.setSelected(true);
			emotionButton.setSelected(false);

			if (bottomPanel.getVisibility() == View.GONE) {
				inputMethodManager.hideSoftInputFromWindow(
						inputEditText.getWindowToken(), 0);
				scrollToBottomDelayed();
				panelPending = false;
				bottomPanel.postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomPanel.setVisibility(View.VISIBLE);
						if (panelPending) {
							bottomPanel.setVisibility(View.GONE);
						}
					}
				}, 200);
			}
			break;
		}
		case R.id.sendbutton: {
			LogUtil.debug("ChatActivity", "需要发送消息");
			// The box is cleared before the blank check, and the draft is deleted even when
			// nothing is sent.
			String content = inputEditText.getText().toString().trim();
			inputEditText.setText("");
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "不能发送空白消息", Toast.LENGTH_SHORT).show();
			} else {
				sendTextMessage(content);
			}
			deleteDraft();
			break;
		}
		case R.id.scrollbtn:
			// Scrolls to position 1, just below the load-more header, with auto-load suppressed so
			// arriving at the top does not page in history.
			skipAutoLoad = true;
			scrollToPosition(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		LogUtil.debug("ChatActivity", "ChatActivity onCreate＝＝＝＝＝＝");
		Intent intent = getIntent();
		// The record bundle is read without a null check; its fields feed the header rows, the
		// action dialog and the notification intent.
		friendClientId = intent.getLongExtra("friendCliendId", 0L);
		friendName = intent.getStringExtra("friendName");
		friendHeadImg = intent.getStringExtra("friendHeadImg");
		sheetId = intent.getLongExtra("sheetId", 0L);
		// 病历参数
		Bundle record = intent.getBundleExtra("record");
		recordContent = record.getString("recordContent");
		recordSymptoms = record.getString("recordSympList");
		recordPicList = record.getString("recordPicList");
		recordStartTime = record.getString("recordStartTime");
		recordDuration = record.getString("recordDuration");
		recordCreateTime = record.getString("recordCreateTime");
		recordState = record.getInt("recordState");
		recordAdvice = record.getString("recordAdvice");
		recordAnalysis = record.getString("recordAnalysis");
		babyAge = intent.getStringExtra("babyAge");
		babyGender = intent.getIntExtra("babyGender", 0);
		app = (DoctorApplication) getApplication();
		userId = app.getUserId();
		GetDoctorInfoRequest.DoctorInfoEntity doctorInfo = app.getDoctorInfo();
		if (doctorInfo != null) {
			doctorHeadUrl = doctorInfo.getHeadUrl();
			doctorName = doctorInfo.getUserName();
		}
		// 适配器需要的参数
		Bundle adapterArgs = new Bundle();
		adapterArgs.putString("userId", userId);
		adapterArgs.putLong("friendCliendId", friendClientId);
		adapterArgs.putString("userHeadImg", doctorHeadUrl);
		adapterArgs.putString("friendHeadImg", friendHeadImg);
		adapterArgs.putString("friendName", friendName);
		adapterArgs.putString("userName", doctorName);
		adapterArgs.putInt("recordState", recordState);
		voiceRecorder = new VoiceRecorder(this);
		voicePlayer = new VoicePlayer(this);
		// 名字过长时截断显示
		int charCount = StringUtils.getLength(friendName);
		int displayWidth = StringUtils.getWeightedLength(friendName);
		if (displayWidth > 12) {
			if (charCount == displayWidth) {
				friendName = friendName.substring(0, 12) + "..";
			} else {
				friendName = friendName.substring(0, 6) + "..";
			}
		}
		// Views and listeners come before the adapter, so they must not use chatAdapter or
		// messages; enterChat comes last because reloadMessages needs both.
		initViews();
		initListeners();
		initMessageHandler();
		// Only an open sheet (non-zero sheetId, recordState 0) gets the right-hand button that
		// opens the copy dialog.
		if (sheetId != 0L && recordState == 0) {
			setupHeader("", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveDraftOnExit();
				}
			}, friendName + "∨", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleAdvice();
				}
			}, android.R.color.transparent, getStringRes(R.string.chat_title_more), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showActionDialog();
				}
			});
		} else {
			setupHeader("", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveDraftOnExit();
				}
			}, friendName + "∨", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleAdvice();
				}
			}, android.R.color.transparent, "", null);
		}
		messages = new ArrayList<>();
		chatAdapter = new ChatHistoryAdapter(this, messages, voicePlayer, adapterArgs);
		chatAdapter.setOnMessageItemListener(this);
		chatAdapter.setOnResendListener(this);
		chatListView.setAdapter(chatAdapter);
		chatAdapter.setListView(chatListView);
		handler = new Handler();
		// After recreation a fresh media fragment replaces whatever was restored in propanel, so
		// its click listeners point at this instance.
		if (savedInstanceState != null) {
			// 页面被回收重建时恢复多功能面板
			mediaFragment = new ChatMediaFragment();
			mediaFragment.setAlbumClickListener(this);
			mediaFragment.setTakePicClickListener(this);
			mediaFragment.setShortcutClickListener(this);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.propanel, mediaFragment);
			ft.commit();
		}
		enterChat();
	}

	@Override
	protected void onDestroy() {
		// Playback is stopped and ChatState cleared so incoming messages are handled by the
		// notification path again.
		if (voicePlayer.isPlaying()) {
			voicePlayer.stopPlayback();
		}
		ChatState.isChatting = false;  // 为false，消息由Server接收并进行消息通知
		ChatState.friendClientId = 0L;
		ChatState.sheetId = 0L;
		super.onDestroy();
	}

	@Override
	public void onFailure(int reqId, int appCode, int errorNo, String errorMsg) {
		LogUtil.error("ChatActivity",
                "ChatActivity onFailure requestId= " + reqId + ",error = "
                        + appCode + ",subErr = " + errorNo + ",errDescription = "
                        + errorMsg);
		if (reqId == 10) {
			loadingDialog.dismissSafely();
		}
		// appCode above -4 shows the generic network-error text; lower codes show the server's
		// message.
		if (appCode > -4) {
			ToastUtils.showLongToast(context, getStringRes(R.string.net_error));
		} else {
			ToastUtils.showLongToast(context, errorMsg);
		}
	}

	// -------------------表情处理-----------------------//
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Emotion items carry their index as tag: a positive index appends EMOTION_NAMES[index -
		// 1] drawn as the tagged bitmap, so the text keeps the name while showing the image; 0 or
		// below acts as backspace.
		if (view.getTag() != null) {
			int index = Integer.parseInt(view.getTag().toString());
			if (index > 0) { // 插入表情
				Bitmap bitmap = (Bitmap) view.getTag(R.id.id_emotion_bitmap);
				ImageSpan imageSpan = new ImageSpan(this, bitmap);
				String emotionName = EmotionUtils.EMOTION_NAMES[index - 1];
				SpannableString ss = new SpannableString(emotionName);
				ss.setSpan(imageSpan, 0, emotionName.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				inputEditText.append(ss);
			} else { // 清除文字
				String content = inputEditText.getText().toString();
				int selectionStart = inputEditText.getSelectionStart();
				if (!TextUtils.isEmpty(content)) {
					String leftContent = content.substring(0, selectionStart);
					// When the text before the cursor ends with an emotion name, the whole name is
					// deleted, e.g. a name spanning 2 to 6 with the cursor at 6 removes 2 to 6;
					// otherwise one character before the cursor goes.
					int[] emotionPostion = EmotionUtils.findLastEmotion(leftContent);
					if (emotionPostion[1] != 0
							&& emotionPostion[1] == leftContent.length()) {
						// 光标前是表情，整体删除
						inputEditText.getEditableText().delete(emotionPostion[0],
								emotionPostion[1]);
					} else if (selectionStart > 0) {
						// 普通字符，删除
						inputEditText.getEditableText().delete(selectionStart - 1,
								selectionStart);
					}
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.debug("ChatActivity", "ChatActivity onNewIntent＝＝＝＝＝＝" + " mFriendCliendId  = " + friendClientId);
		// Only reruns enterChat; the fields set in onCreate are kept.
		enterChat();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.info("ChatActivity", "onRestoreInstanceState ---------------------------------------------");
		if (savedInstanceState != null) {
			LogUtil.debug("ChatActivity", "onRestoreInstanceState - savedInstanceState != null");
			// Handles the photo when the activity was recreated while the camera was open, using
			// the flag saved in onSaveInstanceState.
			boolean isStartCamera = savedInstanceState.getBoolean("startCamera");
			if (isStartCamera) {
				handleCameraBack();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.info("ChatActivity", "ChatActivity onResume--------------------------");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.info("ChatActivity", "onSaveInstanceState ---------------------------------------------");
		outState.putBoolean("startCamera", pendingCameraCapture);
	}

	/**
	 * 拖动列表时根据滚动方向显示或隐藏底部滚动按钮
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Only while dragging a list at least as tall as the screen: moving toward later items
		// shows the scroll button, moving back hides it.
		if (isDragging && ScrollUtil.getListViewHeight(chatListView) >= ScrollUtil.getScreenHeight(this)) {
			if (firstVisibleItem > lastFirstVisibleItem) {
				scrollDownButton.setVisibility(View.VISIBLE);
			} else if (firstVisibleItem < lastFirstVisibleItem) {
				scrollDownButton.setVisibility(View.GONE);
			}
			lastFirstVisibleItem = firstVisibleItem;
		}
	}

	/**
	 * 滚动状态改变监听实现
	 *
	 * @param view
	 * @param scrollState
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		LogUtil.debug("ChatActivity", "scrollState:" + scrollState);
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
			// The adapter is told the list has stopped flinging.
			chatAdapter.setFlinging(false);
			// 滚动到顶部时延迟加载历史消息
			if (autoLoadTop && !skipAutoLoad && chatListView.getFirstVisiblePosition() == 0) {
				autoLoadTop = false;
				loadMoreHeader.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadMoreHistory();
					}
				}, 1500);
			}
			isDragging = false;
			// Resting on the last row shows the scroll button; resting on the first hides it and
			// lets auto-loading run again.
			if (chatListView.getLastVisiblePosition() == chatListView.getCount() - 1) {
				scrollDownButton.setVisibility(View.VISIBLE);
			}
			if (chatListView.getFirstVisiblePosition() == 0) {
				scrollDownButton.setVisibility(View.GONE);
				skipAutoLoad = false;
			}
			break;
		}
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
			isDragging = true;
			break;
		}
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
			chatAdapter.setFlinging(true);
			isDragging = false;
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onSucess(int reqId, Object response) {
		// Requests 10 and 47 have their own success listeners, so this receives the send request
		// 38 and casts its result to ChatSessionBean.
		onSendSuccess(reqId, (ChatSessionBean) response);
	}
}
