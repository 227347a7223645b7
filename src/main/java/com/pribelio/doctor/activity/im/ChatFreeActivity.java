/*
 * Runs the consultation chat screen for one record sheet. onCreate copies a RecordDbBean from the
 * intent into fields, builds header cards for the patient, the problem, the creation time and the
 * doctor's feedback, and attaches a message list that RecordChatDao pages into a list shared with
 * MessageChatFreeAdapter. Text, image, voice, article and shortcut sends go through
 * ChatFreeManager, whose success, failure and upload callbacks rewrite send state by timestamp and
 * reload the list. A dispatcher Handler, a referral receiver and presenter results update the
 * titles, prompts and input bar. In checkbox mode the same list instead picks messages to quote
 * into an analysis or advice draft.
 */
package com.pribelio.doctor.activity.im;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.FileUtil;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.AdviceDocumentActivity;
import com.pribelio.doctor.activity.ComplainActivity;
import com.pribelio.doctor.activity.ConsultHistoryActivity;
import com.pribelio.doctor.activity.DoctorPlanListActivity;
import com.pribelio.doctor.activity.DonationCountActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.ImageBrowseActivity;
import com.pribelio.doctor.activity.MyArticleActivity;
import com.pribelio.doctor.activity.NormalWebActivity;
import com.pribelio.doctor.activity.SelectDepartmentActivity;
import com.pribelio.doctor.activity.SetLabelActivity;
import com.pribelio.doctor.activity.SetShortCutReplyActivity;
import com.pribelio.doctor.activity.ShortCutReplyActivity;
import com.pribelio.doctor.adapter.im.MessageChatBaseAdapter;
import com.pribelio.doctor.adapter.im.MessageChatFreeAdapter;
import com.pribelio.doctor.app.BaseMvpActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.bean.FeedbackAdvice;
import com.pribelio.doctor.bean.FeedbackAnalysis;
import com.pribelio.doctor.bean.FeedbackResource;
import com.pribelio.doctor.bean.ReferralInfo;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.chat.ChatFreeManager;
import com.pribelio.doctor.chat.ChatTelBaseManager;
import com.pribelio.doctor.chat.FocusPatientManager;
import com.pribelio.doctor.chat.NotificationHelper;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.config.LabelStyles;
import com.pribelio.doctor.db.FocusPatientDao;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.ShortcutReplyDao;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.db.TagGroupingDao;
import com.pribelio.doctor.db.bean.ChatDraftDbBean;
import com.pribelio.doctor.db.bean.ChatHistoryDbBean;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.download.FileCacheManager;
import com.pribelio.doctor.fragment.im.ChatMediaFragment;
import com.pribelio.doctor.fragment.im.EmotionFragment;
import com.pribelio.doctor.mvp.base.BasePresenter;
import com.pribelio.doctor.chat.presenter.PullBlackPresenter;
import com.pribelio.doctor.mvp.callback.ChatCallbacks;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.protocol.PatientInfoRequest;
import com.pribelio.doctor.protocol.RecordDetailRequest;
import com.pribelio.doctor.protocol.bean.ChatMsg;
import com.pribelio.doctor.protocol.bean.ChatSessionBean;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.protocol.bean.MyArticleBean;
import com.pribelio.doctor.protocol.bean.PatientInfoBean;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.protocol.bean.TagGroupingBean;
import com.pribelio.doctor.protocol.bean.UserAskQuestionStateEntity;
import com.pribelio.doctor.service.NewMsgNotifyReceiverService;
import com.pribelio.doctor.utils.BitmapUtils;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.utils.EmotionUtils;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.utils.FileCopyUtils;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.KeyboardStateWatcher;
import com.pribelio.doctor.utils.NetworkUtils;
import com.pribelio.doctor.utils.PermissionUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.utils.TagFlowFiller;
import com.pribelio.doctor.utils.TextViewDrawableUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.utils.VoiceClickListener;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.FocusBtnView;
import com.pribelio.doctor.view.PatientAvatarView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pribelio.doctor.view.dialog.ComplainReasonDialog;
import com.pribelio.doctor.view.dialog.ConfirmDialog;
import com.pribelio.doctor.view.dialog.LoadingDialog2;
import com.pribelio.doctor.view.dialog.ReplyPreviewDialog;
import com.pribelio.doctor.view.multi_image_selector.MultiImageSelectorActivity;
import com.pribelio.doctor.view.ptr.LoadingIconsAnimationView;
import com.pribelio.doctor.view.window.MenuWindow;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 问诊聊天界面
 */
public class ChatFreeActivity extends BaseMvpActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		Request.SuccessResponseListner<ChatSessionBean>, ChatTelBaseManager.ChatTelEventListener,
		MessageChatFreeAdapter.ImageClickCallback, MessageChatFreeAdapter.SendFailListener,
		ChatCallbacks.ChatResultListener, KeyboardStateWatcher.OnKeyboardStateChangeListener {

	/**
	 * Maps adapter position to checked state in quote mode. It is static so the adapter can read
	 * it through getCheckedMap and replace it through setCheckedMessages. resetCheckedMap puts one
	 * false entry per loaded message, and submitAdvice walks keys 0 to size-1, so every key in
	 * that range must be present.
	 */
	public static HashMap<Integer, Boolean> checkedMessages;
	private Animation showAnimation;
	private Animation hideAnimation;
	private LinearLayout personLayout;
	private TextView userNameText;
	private LinearLayout allergyLayout;
	private TextView allergyStateText;
	private TextView allergyText;

	ImageView emotionButton;
	ImageView addButton;
	/** 切换语音 */
	private ImageView switchButton;
	/** 输入框 */
	private EditText inputEditText;
	/** 发送 */
	private ImageView sendButton;
	/** 表情和更多面板的容器 */
	private View bottomFragmentHost;
	ListView chatListView;
	private RelativeLayout chatLayout;
	// 相关数据
	private String recordContent;
	private String recordSympList;
	private String recordPicList;
	private String recordStartTime;
	private String recordDuration;
	private String recordCreateTime;
	private int recordState;
	private String doctorAdvice;
	private String doctorAnalysis;
	private int recordIsRead;
	private String rejectTitle;
	private String rejectReason;
	private int canVoice;
	private boolean suggestExpanded = false;
	// 分析建议
	private LinearLayout suggestLayout;
	private LinearLayout analyzeLayout;
	private LinearLayout adviceLayout;
	private TextView suggestTitleText;
	private TextView analyzeText;
	private TextView adviceText;
	/**
	 * Number of ticked messages in quote mode. resetCheckedMap sets it to 0, markCheckedMessages
	 * raises it, and setCheckedCountTo overwrites it.
	 */
	private int checkedCount = 0;
	// 是否展示复选框
	private boolean showCheckbox;
	/**
	 * Read from the launching intent. The value "analyse" sends quote-mode reads and writes to the
	 * analysis part of the feedback, and any other value sends them to the advice part. The code
	 * compares it with equals, so it must be set whenever quote mode is used.
	 */
	private String adviceAction;
	// 直接反馈
	private String feedbackResource;
	/**
	 * JSON draft of the feedback resource. parseFeedback parses it, submitAdvice rebuilds it with
	 * Gson, and onResume re-reads it from the database.
	 */
	private String feedbackDraft;
	private MessageChatFreeAdapter messageAdapter;

	/** 语音 */
	Button talkButton;

	private FocusBtnView focusButton;
	private PatientAvatarView patientAvatar;

	// 表情
	private EmotionFragment emotionFragment;
	private ChatMediaFragment mediaFragment;
	private Fragment currentFragment;

	private InputMethodManager inputMethodManager;

	VoiceRecorder voiceRecorder;
	private VoicePlayer voicePlayer;
	private String userId;

	// 进入页面时的记录状态
	private int originalRecordState;
	/** 页面索引 */
	private int pageIndex = 0;
	/** 总数 */
	private int messageCount;
	/** 加载更多布局 */
	private RelativeLayout loadingFooter;
	/** 滚动到listview顶部时是否可以加载更多 */
	private boolean canLoadMore = true;

	/**
	 * Set when the camera is launched and saved as "startCamera" in onSaveInstanceState. A camera
	 * result is then processed only for a capture this screen started, even if the activity was
	 * recreated in between.
	 */
	private boolean cameraPending = false;

	/**
	 * Created in onCreate before initChatData, because loadMessages schedules scrollToBottom on
	 * it. onDestroy drops all pending callbacks.
	 */
	private Handler uiHandler;

	private DoctorApplication app;

	private long friendClientId;
	private String friendName;
	private String friendHeadImg;

	private String doctorHeadUrl;

	private String doctorName;
	/** 记录ID */
	private long sheetId;

	/**
	 * The adapter receives this same list instance. reloadMessages must therefore clear and refill
	 * it in place; assigning a new list would leave the adapter showing stale rows.
	 */
	private List<ChatHistoryDbBean> messages;

	/**
	 * imageUrls is the index the image browser uses: problem-card photos first, then chat image
	 * messages in list order. diseaseImageUrls keeps the photos alone, so each reload can rebuild
	 * imageUrls from scratch.
	 */
	private ArrayList<String> imageUrls;
	private ArrayList<String> diseaseImageUrls;

	private PullBlackPresenter pullBlackPresenter;

	private TextView promptOneText;
	private RelativeLayout promptTwoLayout;
	private ImageView promptTwoButton;
	private TextView promptThreeText;

	/** 患者标签父布局 */
	private FlowLayout tagFlowLayout;
	/** 最近标签 */
	private ImageView recentTagImage;
	/** 患者标签 */
	private LinearLayout tagLayout;
	/**
	 * Read from the "flagDonationButton" extra, default 0. Any non-zero value shows the donation
	 * entry in the media panel. A value of 2 lets the click go on to the donation screen, and 1
	 * only shows a toast.
	 */
	private int donationFlag;// 是否可捐赠

	/**
	 * Both values come from the ask-state result (request code 165) and are passed to the media
	 * panel every time it opens. The donation click needs clientSupportVersion to be non-zero and
	 * replyCount to be at most 0.
	 */
	private int replyCount;
	private int clientSupportVersion;

	// 问题描述
	private TextView diseaseDetailText;
	private ReferralReceiver referralReceiver;

	// 建议附件
	private FeedbackResource feedback;
	/**
	 * Runs parallel to voiceUrls: index i holds the duration of the voice at the same index.
	 * submitAdvice adds to both lists together, which keeps them aligned.
	 */
	private List<Long> voiceDurations;// 建议中各语音长度
	private FeedbackAnalysis analysis;
	private FeedbackAdvice advice;
	private StringBuffer feedbackText;
	private List<String> voiceUrls;
	private int draftId;
	private LinearLayout analyzeVoiceLayout;
	private LinearLayout adviceVoiceLayout;
	private int labelMaxWidth;
	/**
	 * Maps tag id to tag name, loaded from TagGroupingDao. filterTagGroupings drops any id that
	 * has no name here.
	 */
	private SparseArray<String> tagNameMap;
	private VoiceClickListener voiceClickListener;
	private Gson gson;

	private RelativeLayout bottomLayout;
	private TextView evaluateDescText;
	private TextView evaluateLevelText;
	private TextView evaluateAttitudeText;
	private ImageView evaluateHelpImage;
	private ViewGroup evaluateLayout;

	// ====================== 评价服务相关 ================================
	private int canAppeal; // 是否有抗辩的资格

	private String comment;// 用户评价内容

	private int isPraise;// 是否有用户的表扬数

	private int recSpeed;// 响应速度

	private int medicalLevel;// 医疗水平

	private int serviceAttitude;// 服务态度

	private int clientAssessId;// 用户评价标签ID

	/**
	 * A consultation counts as evaluated only when both score and clientAssessId are non-zero.
	 * updateBottomPrompt, onAskStateUpdated and onKeyboardStateChanged all test this pair.
	 */
	private int score;// 双向评价成绩

	private int doctorAppealState;// 申诉状态

	private String evaluateTagList;// 用户评价和申诉Tag列表标签

	/**
	 * JSON that is parsed into ReferralInfo. Its status string must be numeric, because
	 * updateReferralStatus and onAskStateUpdated pass it to Integer.parseInt. A value above 0
	 * closes the input area.
	 */
	private String referralInfo;// 转诊结果
	private RecordDbBean recordBean;

	/**
	 * Set when the first load found no local messages and had to ask the server. refreshMessages
	 * then scrolls to the bottom once and clears it.
	 */
	private boolean needScrollOnLoad = false;
	/* 记录是否第一次加载 */
	private boolean firstPageLoad = true;
	private TextView closeText;
	private LinearLayout closeLayout;
	private Button planButton;
	private LoadingIconsAnimationView loadingView;

	View bottomLine;
	// 滑动状态
	int scrollState;
	/**
	 * listView当前位置
	 */
	int lastTopOffset;
	/**
	 * lastFirstVisible and lastTopOffset hold the previous onScroll position, so the next call can
	 * work out the scroll direction.
	 */
	int lastFirstVisible;
	MenuWindow moreMenu;

	/**
	 * Receives dispatcher messages registered in registerMessageHandler. It keeps only a
	 * WeakReference to the activity, so a queued message cannot keep a destroyed screen alive.
	 * Once the reference is cleared, messages are ignored.
	 */
	private static class ActivityHandler extends Handler {
		private final WeakReference<Activity> activityRef;

		public ActivityHandler(Activity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The cast holds because only this activity constructs the handler.
			ChatFreeActivity activity = (ChatFreeActivity) this.activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case 1001:
					LogUtil.info("ChatActivity", "更新聊天界面");
					// Forwards the refresh signal to the dispatcher only while the flag set in
					// initChatData says a free chat is on screen.
					if (LabelStyles.isFreeChatOpen) {
						activity.dataManager.dispatch(19, 1, 1000, null);
					}
					// For codes 1001 and 1047, msg.obj must be a Boolean; a null or any other type
					// throws here.
					activity.refreshMessages(((Boolean) msg.obj).booleanValue());
					break;
				case 1008:
					// Code 1008 sets the state to 1 and discards the cached media panel. The next
					// tap on the add button then builds a new panel, whose setCategory reads the
					// new state.
					activity.showConsultTitleBar();
					activity.recordState = 1;
					activity.mediaFragment = null;
					activity.updateBottomPrompt();
					break;
				case 1033:
					activity.updateAppealButton();
					break;
				case 1039:
				case 1052:
					activity.refreshPatientRecord();
					break;
				case 1044:
					activity.refreshMessages(true);
					break;
				case 1047:
					activity.updateTitleVisibility(((Boolean) msg.obj).booleanValue());
					break;
				case 1049:
					// A stored size of 0 picks the smaller body dimension, and any other value
					// picks the larger heading dimension, set in raw pixels (unit 0). The adapter
					// receives the same value, so message text matches the problem text.
					int value = PrefsHelper.getInt(activity.app, "key_im_font_size");
					TextView textView = (TextView) activity.findViewById(R.id.consult_free_disease_detail_text);
					if (value == 0) {
						textView.setTextSize(0, activity.context.getResources().getDimensionPixelSize(R.dimen.eh_body1));
					} else {
						textView.setTextSize(0, activity.context.getResources().getDimensionPixelSize(R.dimen.eh_h1));
					}
					activity.messageAdapter.setFontSize(value);
					break;
				default:
					break;
				}
			}
		}
	}

	private float touchDownY = 0f;
	private float touchUpY = 0f;
	// 判断滑动方向
	private boolean scrollingDown = true;
	/**
	 * Subtitle text that updateAppealButton builds before either title bar variant is shown.
	 */
	String sheetStatusText = "";

	/** 触摸ListView事件监听 */
	private View.OnTouchListener chatTouchListener = new View.OnTouchListener() {

		// Any touch on the list first closes the keyboard and the emotion or media panel. On
		// release, if the finger moved down (up Y greater than down Y) while row 0 is visible,
		// older history is requested. canLoadMore is cleared at once, so further releases during
		// the 1500 ms wait cannot queue more loads. Returning false leaves scrolling to the
		// ListView.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 隐藏软键盘
				inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// 隐藏表情等窗口
				hideInputPanels();
				touchDownY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				touchUpY = event.getY();

				// Example: down at Y=300 and up at Y=420 gives +120, a downward drag. An equal Y
				// counts as upward.
				if (touchUpY - touchDownY > 0) {
					scrollingDown = true;
				} else {
					scrollingDown = false;
				}

				if (canLoadMore && chatListView.getFirstVisiblePosition() == 0 && scrollingDown) {
					canLoadMore = false;
					// Quote mode never loads older pages. canLoadMore stays false until
					// loadMessages or refreshMessages resets it.
					if (!showCheckbox) {
						showLoading();
						uiHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								loadPreviousPage();
							}
						}, 1500);
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Set by ACTION_MOVE when the finger goes above the top edge of the talk button (negative Y),
	 * and read when the finger lifts.
	 */
	boolean voiceCancelled = false;
	/**
	 * Guards stopVoiceRecording so the recording is handled only once, even when an UP is followed
	 * by a CANCEL or any other second stop. Each ACTION_DOWN resets it.
	 */
	boolean voiceReady = false;

	/** 按住说话 */
	private View.OnTouchListener talkTouchListener = new View.OnTouchListener() {

		// A press starts recording and disables the add and emotion buttons. Moving above the
		// button marks the recording as cancelled, and UP or CANCEL ends it through
		// stopVoiceRecording. Transcript mode is forced to always-scroll so the new voice row
		// stays in view; stopVoiceRecording sets it back to normal.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				voiceCancelled = false;
				voiceReady = false;
				addButton.setEnabled(false);
				emotionButton.setEnabled(false);
				chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				voiceRecorder.startRecording();
				break;
			case MotionEvent.ACTION_MOVE:
				// 手指移出按钮上方则取消录音
				voiceCancelled = event.getY() < 0;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopVoiceRecording(voiceCancelled);
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * A resend stores the adapter position here. A later onSendFailure then updates through
	 * updateMessageSendState and clears the flag; without a resend, a failure goes through
	 * updateMessageStatus.
	 */
	boolean sendRetry = false;
	int retryPosition = 0;
	/**
	 * True while the follow-up limit prompt should be visible. The keyboard listener hides that
	 * prompt while typing and brings it back afterwards only when this flag is set.
	 */
	private boolean promptShown = false;

	/**
	 * 注册转诊广播接收器，用于更新聊天页的底部状态
	 */
	private void registerReferralReceiver() {
		// onDestroy unregisters this receiver. Registration happens in onCreate after the views
		// exist, because onReceive touches bottomLayout.
		this.referralReceiver = new ReferralReceiver();
		IntentFilter intentFilter = new IntentFilter("com.pribelio.referral");
		this.registerReceiver(this.referralReceiver, intentFilter);
	}

	/**
	 * 初始化fragment的数据
	 */
	private void initMediaFragment() {
		// Wires every media-panel button back to this activity's onClick, so album, camera,
		// shortcut, article, plan and donation taps all arrive through one switch. The category is
		// a snapshot of recordState at creation time.
		mediaFragment = new ChatMediaFragment();
		mediaFragment.setExtraClickListener(this);
		mediaFragment.setAlbumClickListener(this);
		mediaFragment.setTakePicClickListener(this);
		mediaFragment.setShortcutClickListener(this);
		mediaFragment.setArticleClickListener(this);
		mediaFragment.setPlanClickListener(this);
		mediaFragment.setCategory(recordState);
		mediaFragment.setIconTwoVisible(true);
		mediaFragment.setDonationVisible(donationFlag != 0);
		mediaFragment.setDonationClickListener(this);
	}

	/**
	 * 修改申诉按钮状态
	 */
	private void updateAppealButton() {
		// With a sheet id and state 0, the title bar with the popup menu is shown. Otherwise the
		// plain title is shown, except when canAppeal is 1 and the appeal state is 0; in that case
		// the current title is left unchanged.
		sheetStatusText = AppHelper.formatCountTag(this, userId, app.getDoctorInfo());
		if (sheetId != 0L && recordState == 0) {
			showTelTitleBar();
		} else {
			SubsidyRulesDao.updateRuleTime(this, "recordCanAppeal = " + canAppeal + ",recordDoctorAppealState = " + doctorAppealState);
			if (canAppeal == 1) {
				// 计算用户评分
				float avgScore = Math.round(score / 100f * 10) / 10f;
				if (doctorAppealState != 0) {
					showConsultTitleBar();
				}
			} else {
				showConsultTitleBar();
			}
		}
	}

	/**
	 * 显示带菜单的标题栏
	 */
	private void showTelTitleBar() {
		// Does nothing when the base class has no title layout. The back arrow saves the draft
		// before finishing. The right icon closes the keyboard before opening the popup menu, so
		// the keyboard does not push the menu.
		if (getTitleLayout() != null) {
			getTitleLayout().setSubtitle(sheetStatusText).setBackListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveDraftAndFinish();
				}
			}).setTitle(getString(R.string.title_tel_detail)).setRightVisibility(View.VISIBLE)
					.setRightIcon(R.drawable.selector_chat_menu).setRightClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							inputMethodManager.hideSoftInputFromWindow(
									inputEditText.getWindowToken(), 0);
							showMoreMenu(v);
						}
					});
		}
	}

	/**
	 * 显示常规问诊标题栏
	 */
	private void showConsultTitleBar() {
		// Same back behaviour as showTelTitleBar, but the right action is hidden.
		if (getTitleLayout() != null) {
			getTitleLayout().setSubtitle(sheetStatusText).setBackListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveDraftAndFinish();
				}
			}).setTitle("咨询详情").setRightVisibility(View.GONE);
		}
	}

	/**
	 * 注册Handler事件监听
	 */
	private void registerMessageHandler() {
		// Registers the handler under key 1; ActivityHandler.handleMessage handles its message
		// codes.
		dataManager.register(1, new ActivityHandler(this));
	}

	/**
	 * 初始化聊天数据
	 */
	private void initChatData() {
		// Marks this sheet as the open free chat in the LabelStyles statics, which onDestroy
		// resets. The handler and onSendSuccess test this flag to decide whether to forward
		// refresh signals.
		ChatFreeManager.getInstance().setListener(this);
		LabelStyles.isFreeChatOpen = true;
		LabelStyles.freeChatFriendClientId = this.friendClientId;
		LabelStyles.freeChatSheetId = this.sheetId;
		// Marks stale pending rows as failed before the first load. Messages left mid-send by an
		// earlier session then show as failed instead of pending.
		RecordChatDao.markSendFailed(context, userId, friendClientId, sheetId);
		loadMessages();
		// 重置消息计数
		RecordChatDao.resetUnread(context, friendClientId, userId, sheetId, 0, String.valueOf(System.currentTimeMillis()));
		// After the unread count is reset, these three dispatches signal other handlers registered
		// with dataManager.
		dataManager.dispatch(19, 1, 1000, null);
		dataManager.dispatch(12, 1, 1034, null);
		dataManager.dispatch(3, 1, 1002, null);

		// Reports the record as read only while it is unread. recordIsRead becomes 1 when the
		// request result (code 64) comes back.
		if (recordIsRead == 0 && pullBlackPresenter != null) {
			pullBlackPresenter.sendReport(userId, sheetId);// 上传已读状态
		}

		// 初始化是否展示checkbox
		if (showCheckbox) {
			// Quote mode: loadMessages has already filled checkedMessages with false entries. The
			// draft is parsed next and its voice URLs are ticked again. The order matters because
			// markCheckedMessages only walks keys that already exist.
			LogUtil.debug("ChatActivity", "commonInit jsonString = " + feedbackDraft);
			initFeedbackData();
			markCheckedMessages();

			// In quote mode, back submits without taking the selection, and the right text button
			// submits with it. The bottom input bar is hidden.
			if (getTitleLayout() != null) {
				getTitleLayout().setBackListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								submitAdvice(false);
							}
						}).setTitle(getStringRes(R.string.quote_message_title)).setRightVisibility(View.VISIBLE)
						.setRightText("完成").setRightClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								submitAdvice(true);
							}
						});
			}

			bottomLayout.setVisibility(View.GONE);
		} else {
			// Normal chat: the title depends on the sheet id and the appeal state.
			updateAppealButton();
			bottomLayout.setVisibility(View.VISIBLE);
		}

		updateBottomPrompt();
		// 转诊结果
		updateReferralStatus(this.referralInfo);

		// 更新Switch状态
		updateSwitchVisibility();
	}

	/**
	 * 切换语音/文字按钮的显示
	 */
	private void updateSwitchVisibility() {
		// A canVoice of 1 hides the voice/text switch, leaving text input only.
		if (canVoice == 1) {
			switchButton.setVisibility(View.GONE);
		} else {
			switchButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 更新底部提示
	 */
	private void updateBottomPrompt() {
		// Quote mode has no bottom bar, so its prompts are never changed.
		if (showCheckbox) {
			return;
		}

		// Not yet evaluated: in state 1 only the follow-up plan prompt shows. Evaluated: the input
		// is closed, the close layout is shown, any saved draft is emptied and the keyboard is
		// hidden.
		if (score == 0 || clientAssessId == 0) {
			if (recordState == 1) {
				promptOneText.setVisibility(View.GONE);
				promptTwoLayout.setVisibility(View.GONE);
				promptThreeText.setVisibility(View.VISIBLE);
			}
		} else {
			closeLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			if (promptShown) {
				promptShown = false;
				promptOneText.setVisibility(View.GONE);
			}
			promptThreeText.setVisibility(View.GONE);
			clearDraft();

			hideSoftInput();
		}
	}

	/**
	 * 标记已选择的Message
	 */
	private void markCheckedMessages() {
		// Walks positions 0 to map size-1 and ticks each voice message whose URL is already in the
		// draft's voiceUrls. The inner loop breaks on the first match, so duplicate URLs do not
		// count twice. The adapter must be populated and loadFeedbackTexts must have run first.
		for (int i = 0; i < checkedMessages.size(); i++) {
			ChatHistoryDbBean message = messageAdapter.getItem(i);
			if (message.getMsgType() == 3 && voiceUrls != null) {
				for (int j = 0; j < voiceUrls.size(); j++) {
					if (voiceUrls.get(j).equals(message.getMsgStr())) {
						checkedMessages.put(i, true);
						checkedCount++;
						break;
					}
				}
			}
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {

		// The header and footer views are added here, before onCreate sets the adapter. They are
		// added only when a sheet id exists; with sheet id 0, showSuggestionSection and
		// updateEvaluateView find their views null and return early.
		chatLayout = (RelativeLayout) findView(R.id.chat_layout);
		bottomLayout = (RelativeLayout) findView(R.id.chat_bottom_layout);
		bottomFragmentHost = findViewById(R.id.chat_bottom_fragment_host);
		inputEditText = (EditText) findViewById(R.id.chat_edit_text);
		sendButton = (ImageView) findViewById(R.id.chat_page_send_btn);
		emotionButton = (ImageView) findViewById(R.id.chat_emotion_btn);
		addButton = (ImageView) findViewById(R.id.chat_page_btn_add);
		loadingFooter = (RelativeLayout) findViewById(R.id.chat_progress_footer);
		chatListView = (ListView) findViewById(R.id.chat_page_listview);

		diseaseImageUrls = new ArrayList<>();
		imageUrls = new ArrayList<>();

		if (this.sheetId != 0L) {
			chatListView.addHeaderView(createConsultCardView());
			chatListView.addHeaderView(createDiseaseView());
			chatListView.addHeaderView(createCreateTimeView());
			chatListView.addHeaderView(createSuggestView());

			chatListView.addFooterView(createEvaluateView());
		}

		talkButton = (Button) findViewById(R.id.btn_talking);
		// 添加语音长按监听
		talkButton.setOnTouchListener(talkTouchListener);

		switchButton = (ImageView) findViewById(R.id.chat_switch_btn);
		bottomLine = findViewById(R.id.chat_bottom_line);
		// 初始化选择Map
		checkedMessages = new HashMap<>();

		gson = new Gson();

		// Built with voicePlayer, which onCreate creates before calling initViews. Tapping a
		// suggestion voice resets the adapter's voice playback state.
		voiceClickListener = new VoiceClickListener(this.voicePlayer);
		voiceClickListener.setListener(new VoiceClickListener.VoiceClickCallback() {

			@Override
			public void onVoiceClick() {
				messageAdapter.resetVoicePlayback();
			}
		});

		closeText = (TextView) findView(R.id.chat_bottom_close_text);
		closeLayout = (LinearLayout) findView(R.id.chat_bottom_close_layout);
		planButton = (Button) findView(R.id.chat_bottom_plan_btn);
		loadingView = (LoadingIconsAnimationView) findViewById(R.id.loading_view);

		// A bound consulter (id > 0) loads the avatar by consulter id and patient type. Otherwise
		// the friend client id is used, with type 2 and the friend's head image.
		if (recordBean.getConsulterId() > 0) {
			LogUtil.verbose("xu", "initView()请求--ConsulterId--"
					+ recordBean.getConsulterId());
			loadPatientAvatar(recordBean.getConsulterId(), recordBean.getRecordPatientType(), recordBean.getConsulterAvatar());
		} else {
			LogUtil.verbose("xu", "initView()请求-----mRecordBean.getFriendCliendId():" + recordBean.getFriendCliendId() + ",,,," + recordBean.getFriendHeadImg());
			loadPatientAvatar(recordBean.getFriendCliendId(), 2, recordBean.getFriendHeadImg());
		}

		promptOneText = (TextView) findView(R.id.chat_bottom_prompt_one);
		promptTwoLayout = (RelativeLayout) findView(R.id.chat_bottom_prompt_two);
		promptTwoButton = (ImageView) findView(R.id.chat_bottom_prompt_two_layout_btn);
		promptThreeText = (TextView) findView(R.id.chat_bottom_prompt_three);
		String str1 = "用户问题需要持续观察？给用户设置计划随访吧";
		String str2 = "计划随访";
		// The clickable range covers the plan phrase inside the full prompt. LinkMovementMethod is
		// what makes the ClickableSpan respond to taps, and the transparent highlight removes the
		// pressed background.
		int startIndex = str1.indexOf(str2);
		SpannableString ss = new SpannableString(str1);
		// 添加点击事件
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openPlanList();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getColorRes(R.color.eh_blue));
				ds.setUnderlineText(true);
			}
		}, startIndex, startIndex + str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 去掉点击后的背景色
		promptThreeText.setHighlightColor(Color.TRANSPARENT);
		promptThreeText.setMovementMethod(LinkMovementMethod.getInstance());
		promptThreeText.setText(ss);
	}

	/**
	 * 设置监听
	 */
	private void setListeners() {

		// All clicks go to onClick. The input has focus from the start. Lifting a finger on it
		// switches the list to always-scroll and closes any open panel, so the keyboard gets the
		// space.
		sendButton.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		emotionButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		promptTwoButton.setOnClickListener(this);
		planButton.setOnClickListener(this);
		// 获取输入法管理者
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 获取光标
		inputEditText.requestFocus();
		inputEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					if (inputMethodManager.isActive()) {
						hideInputPanels();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		// 监听输入框内容的变化
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text shows the send button in place of the add button; the two are
				// never visible together. toggleVoiceInput repeats this check when returning to
				// text mode.
				if (inputEditText.getText().toString().length() > 0) {
					sendButton.setVisibility(View.VISIBLE);
					addButton.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.GONE);
					addButton.setVisibility(View.VISIBLE);
				}
			}
		});
		chatListView.setOnTouchListener(chatTouchListener);
	}

	/**
	 * 加载聊天消息
	 */
	private void loadMessages() {
		// Shows the newest 20 local messages. Example: 45 stored rows give pageIndex 25 and the
		// clause "limit 25,20", which is rows 25 to 44; later pages move pageIndex down by 20.
		// Quote mode loads all rows, so checkedMessages positions cover every message. With no
		// local rows, it asks the server for messages before Long.MAX_VALUE, meaning the newest,
		// and scrolls once they arrive.
		canLoadMore = true;
		messageCount = RecordChatDao.countChatNotType4(context, userId,
				friendClientId, sheetId);
		if (messageCount > 0) {
			pageIndex = messageCount - 20;
			String sortBy = showCheckbox ? "msgTime ASC" : "msgTime ASC limit " + pageIndex + "," + 20;
			reloadMessages(sortBy);
			scrollToBottom();
		} else {
			needScrollOnLoad = true;
			requestMessagesBefore(Long.MAX_VALUE);
		}

		// These steps follow the list load because restoreDraft fills the input and
		// resetCheckedMap sizes the map from the loaded messages.
		showSuggestionSection();
		restoreDraft();
		updateEvaluateView();
		if (showCheckbox) {
			resetCheckedMap(messages);
		}
		// When the record has left state 0 and its praise value is not 2, the record is refreshed
		// through the presenter.
		if (recordState != 0 && isPraise != 2) {
			refreshPatientRecord();
		}
	}

	/**
	 * Reloads from the current pageIndex to the end, with 999999 acting as no limit. Older pages
	 * already revealed by scrolling stay in the list.
	 */
	private void reloadAllMessages() {
		String sortBy = "msgTime ASC limit " + pageIndex + "," + 999999;
		reloadMessages(sortBy);
	}

	/**
	 * 初始化建议数据
	 */
	private void initFeedbackData() {
		parseFeedback();
		loadFeedbackTexts();
	}

	/**
	 * 解析建议草稿
	 */
	private void parseFeedback() {
		// A missing draft gives an empty FeedbackResource. Absent analysis or advice parts are
		// replaced with parts that have empty text and empty lists, so later code can append
		// without null checks.
		if (!TextUtils.isEmpty(feedbackDraft)) {
			feedback = JsonUtils.fromJson(feedbackDraft,
					FeedbackResource.class);
		} else {
			feedback = new FeedbackResource();
		}
		analysis = feedback.getAnalysis();
		if (analysis == null) {
			analysis = new FeedbackAnalysis();
			analysis.setTextContent("");
			analysis.setVoiceUrls(new ArrayList<String>());
			analysis.setVoiceDuration(new ArrayList<Long>());
		}
		advice = feedback.getAdvice();
		if (advice == null) {
			advice = new FeedbackAdvice();
			advice.setTextContent("");
			advice.setVoiceUrls(new ArrayList<String>());
			advice.setVoiceDuration(new ArrayList<Long>());
		}
	}

	/**
	 * 加载分析/建议文字
	 */
	private void loadFeedbackTexts() {
		// Copies the current text of the selected part into a new buffer and takes its voice
		// lists. Null lists are replaced with new empty ones, so submitAdvice can clear and add
		// without checks.
		feedbackText = new StringBuffer();
		if (adviceAction.equals("analyse")) {
			feedbackText.append(analysis.getTextContent());
			voiceUrls = analysis.getVoiceUrls();
			if (voiceUrls == null) {
				voiceUrls = new ArrayList<>();
			}
			voiceDurations = analysis.getVoiceDuration();
			if (voiceDurations == null) {
				voiceDurations = new ArrayList<>();
			}
		} else {
			feedbackText.append(advice.getTextContent());
			voiceUrls = advice.getVoiceUrls();
			if (voiceUrls == null) {
				voiceUrls = new ArrayList<>();
			}
			voiceDurations = advice.getVoiceDuration();
			if (voiceDurations == null) {
				voiceDurations = new ArrayList<>();
			}
		}
	}

	/**
	 * 显示分析建议
	 */
	private void showSuggestionSection() {
		// A missing header (sheet id 0) means there is nothing to show. A published feedback
		// resource takes priority over the plain advice and analysis strings. If either rendering
		// throws NullPointerException, the whole section is hidden instead of crashing.
		if (suggestLayout == null) {
			return;
		}
		if (!TextUtils.isEmpty(feedbackResource)) {
			// 使用直接反馈方案
			messageAdapter.setFeedbackResource(feedbackResource);
			try {
				showFeedbackVoices();
			} catch (NullPointerException e) {
				e.printStackTrace();
				suggestLayout.setVisibility(View.GONE);
			}
		} else {
			// 没有分析和建议就隐藏
			if (TextUtils.isEmpty(doctorAdvice)
					&& TextUtils.isEmpty(doctorAnalysis)) {
				suggestLayout.setVisibility(View.GONE);
			} else {
				try {
					showSimpleSuggestion();
				} catch (NullPointerException e) {
					e.printStackTrace();
					suggestLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 更新评价
	 */
	private void updateEvaluateView() {
		// Ratings show only when isPraise is 2; AppHelper turns each int score into star text.
		if (evaluateLayout == null) {
			return;
		}
		if (isPraise == 2) {
			evaluateDescText.setText(AppHelper.getEvaluateStarText(this, (float) recSpeed));
			evaluateLevelText.setText(AppHelper.getEvaluateStarText(this, (float) medicalLevel));
			evaluateAttitudeText.setText(AppHelper.getEvaluateStarText(this, (float) serviceAttitude));
			evaluateLayout.setVisibility(View.VISIBLE);
		} else {
			evaluateLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Parses feedbackResource again, fills one inflated row per voice URL in each part, and tags
	 * each row's container with its URL so the shared VoiceClickListener knows what to play.
	 * Duration lists use the URL index, so each must be at least as long as its URL list or get(i)
	 * throws. A part counts as present when its text is non-empty or its URL list is non-null,
	 * even if that list is empty.
	 */
	private void showFeedbackVoices() {
		if (analyzeLayout == null || adviceLayout == null) {
			return;
		}
		// 更新文字大小
		if (fontSize == 1) {
			// Font size 1 selects larger sp sizes (21 and 18) than the default (18 and 17).
			suggestTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
			analyzeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			adviceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		} else {
			suggestTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			analyzeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			adviceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}
		feedback = JsonUtils.fromJson(feedbackResource,
				FeedbackResource.class);
		analysis = feedback.getAnalysis();
		String analyseContent;
		if (analysis != null) {
			analyseContent = analysis.getTextContent();
		} else {
			analyseContent = "";
		}
		advice = feedback.getAdvice();
		String adviceContent;
		if (advice != null) {
			adviceContent = advice.getTextContent();
		} else {
			adviceContent = "";
		}
		List<String> analyseVoiceUrls = null;
		List<Long> analyseVoiceDurations = null;
		List<String> adviceVoiceUrls = null;
		List<Long> adviceVoiceDurations = null;
		// 分析的音频
		if (analysis != null) {
			analyseVoiceUrls = analysis.getVoiceUrls();
			analyseVoiceDurations = analysis.getVoiceDuration();
		}
		// 建议的音频
		if (advice != null) {
			adviceVoiceUrls = advice.getVoiceUrls();
			adviceVoiceDurations = advice.getVoiceDuration();
		}
		// 处理分析语音
		if (analyseVoiceUrls != null) {
			// Rows are cleared first, so repeated calls do not stack duplicate voice rows.
			analyzeVoiceLayout.removeAllViews();
			for (int i = 0; i < analyseVoiceUrls.size(); i++) {
				LinearLayout voiceLayout = (LinearLayout) inflater.inflate(
						R.layout.advice_document_item_voice, null);
				RelativeLayout voiceContainer = (RelativeLayout) voiceLayout
						.findViewById(R.id.advice_document_msg_voice_rl);
				// 填充时间
				TextView voiceDurationText = (TextView) voiceLayout
						.findViewById(R.id.advice_document_msg_voiceDuration_tv);
				if (analyseVoiceDurations != null) {
					voiceDurationText.setText(AppHelper
							.formatDuration(analyseVoiceDurations.get(i).longValue()));
				}
				voiceContainer.setOnClickListener(voiceClickListener);
				voiceContainer.setTag(analyseVoiceUrls.get(i));
				analyzeVoiceLayout.addView(voiceLayout);
			}
		}
		// 处理建议语音
		if (adviceVoiceUrls != null) {
			adviceVoiceLayout.removeAllViews();
			for (int i = 0; i < adviceVoiceUrls.size(); i++) {
				LinearLayout voiceLayout = (LinearLayout) inflater.inflate(
						R.layout.advice_document_item_voice, null);
				RelativeLayout voiceContainer = (RelativeLayout) voiceLayout
						.findViewById(R.id.advice_document_msg_voice_rl);
				// 填充时间
				TextView voiceDurationText = (TextView) voiceLayout
						.findViewById(R.id.advice_document_msg_voiceDuration_tv);
				if (adviceVoiceDurations != null) {
					voiceDurationText.setText(AppHelper
							.formatDuration(adviceVoiceDurations.get(i).longValue()));
				}
				voiceContainer.setOnClickListener(voiceClickListener);
				voiceContainer.setTag(adviceVoiceUrls.get(i));
				adviceVoiceLayout.addView(voiceLayout);
			}
		}
		// The parsed texts overwrite the plain advice fields, so later checks see what is on
		// screen.
		doctorAdvice = adviceContent;
		doctorAnalysis = analyseContent;
		if (TextUtils.isEmpty(doctorAdvice)
				&& TextUtils.isEmpty(doctorAnalysis) && analyseVoiceUrls == null && adviceVoiceUrls == null) {
			suggestLayout.setVisibility(View.GONE);
		} else {
			suggestLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(doctorAnalysis) && analyseVoiceUrls == null) {
				analyzeLayout.setVisibility(View.GONE);
			} else {
				analyzeLayout.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(doctorAdvice) && adviceVoiceUrls == null) {
				adviceLayout.setVisibility(View.GONE);
			} else {
				adviceLayout.setVisibility(View.VISIBLE);
			}
			// Text goes through AppHelper.buildEmojiText with the asset manager.
			// showSimpleSuggestion, by contrast, sets plain strings.
			AssetManager assetManager = context.getAssets();
			analyzeText.setText(AppHelper.buildEmojiText(context, assetManager, doctorAnalysis));
			adviceText.setText(AppHelper.buildEmojiText(context, assetManager, doctorAdvice));
		}
	}

	/**
	 * Fallback used when there is no structured feedback. It shows each part only when its string
	 * is non-empty; the caller has already checked that at least one is non-empty.
	 */
	private void showSimpleSuggestion() {
		if (analyzeLayout == null || adviceLayout == null) {
			return;
		}
		suggestTitleText.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(doctorAnalysis)) {
			analyzeLayout.setVisibility(View.GONE);
		} else {
			analyzeLayout.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(doctorAdvice)) {
			adviceLayout.setVisibility(View.GONE);
		} else {
			adviceLayout.setVisibility(View.VISIBLE);
		}
		analyzeText.setText(doctorAnalysis);
		adviceText.setText(doctorAdvice);
		suggestLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 恢复草稿
	 */
	private void restoreDraft() {
		// Loads the saved draft for this user, friend and sheet, keeps its row id for
		// deleteDraftRecord, and puts the cursor after the text.
		ChatDraftDbBean draftBean = RecordChatDao.getChatDraftBean(context, app.getUserId(),
				friendClientId, sheetId);
		if (draftBean != null) {
			String draft = draftBean.getChatContent();
			inputEditText.setText(draft);
			draftId = draftBean.getId();
			inputEditText.setSelection(draft.length());
		}
	}

	/**
	 * 保存草稿并关闭
	 */
	private void saveDraftAndFinish() {
		// Touches drafts only while the bottom input bar is visible, since a closed or quote-mode
		// screen has no input to save. Example: an old draft "abc" with input "" updates the row
		// to empty and clears the record's draft marker. With no old row and input "hi", a row is
		// inserted and the record gets the red draft label and the current time.
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			String draft = inputEditText.getText().toString().trim();
			String oldDraft = RecordChatDao.getChatDraft(context, app.getUserId(),
					friendClientId, sheetId);
			// Skips the write when both values are empty, or when no row exists and the input is
			// empty. The second test is reached only with an empty input and a non-null old draft.
			if ((oldDraft == null && draft.equals("")) || (draft.equals("") && oldDraft.equals(""))) {
				LogUtil.debug("ChatActivity", "不改变");
			} else {
				if (oldDraft != null) {
					RecordChatDao.updateChatDraft(context, app.getUserId(),
							friendClientId, sheetId, draft);
				} else {
					RecordChatDao.insertChatDraft(context, app.getUserId(),
							friendClientId, sheetId, draft);
				}
				// 有草稿时更新记录表的信息
				if (!TextUtils.isEmpty(draft)) {
					RecordChatDao.updateWithdrawState(
							0, context, sheetId,
							friendClientId, userId,
							"<font color=\"#FF0000\">[草稿]", String.valueOf(System
									.currentTimeMillis()), 1, 1, 1, 0);
				} else {
					RecordChatDao.updateWithdrawState(
							0, context, sheetId,
							friendClientId, userId, "", String.valueOf(System
									.currentTimeMillis()), 1, 1, 1, 0);
				}
			}
		}
		// Finishes in every case, even when nothing was saved.
		this.finish();
	}

	/**
	 * 清除草稿
	 */
	private void clearDraft() {
		// Empties the row rather than deleting it, and writes only when there is non-empty text to
		// clear.
		if (!TextUtils.isEmpty(RecordChatDao.getChatDraft(context, app.getUserId(), friendClientId, sheetId))) {
			RecordChatDao.updateChatDraft(context, app.getUserId(), friendClientId, sheetId, "");
		}
	}

	/**
	 * 删除草稿记录
	 */
	private void deleteDraftRecord() {
		// draftId stays 0 unless restoreDraft found a row, so sending without a restored draft
		// deletes nothing.
		if (draftId != 0) {
			RecordChatDao.deleteChatDraft(context, draftId);
		}
	}

	/**
	 * 筛选出个人知识库中存在的标签
	 */
	private List<TagGrouping> filterTagGroupings(String tagList,
			SparseArray<String> tagNameMap) {
		// Parses the tag JSON and keeps, in input order, only the groupings whose tag id has a
		// non-empty name in tagNameMap. A null parse result gives an empty list.
		List<TagGrouping> targetDatas = new ArrayList<>();
		List<TagGrouping> datas = new ArrayList<>();
		TagGroupingBean taggroupingBean = JsonUtils.fromJson(
				tagList, TagGroupingBean.class);
		if (taggroupingBean != null) {
			datas = taggroupingBean.getTagGroupingList();
		}

		for (int i = 0; i < datas.size(); i++) {
			if (!TextUtils.isEmpty(tagNameMap.get(datas.get(i).getTagId()))) {
				targetDatas.add(datas.get(i));
			}
		}
		return targetDatas;
	}

	/**
	 * 更新消息发送状态并刷新
	 */
	private void updateMessageSendState(int position, int state, long timeStamp) {
		// Rows are matched by send timestamp. The new state is written, and the list then reloads
		// from pageIndex.
		RecordChatDao.updateSendOkByTime(context, state, String.valueOf(timeStamp));
		reloadAllMessages();
	}

	/**
	 * 加载用户个人标签信息
	 *
	 * @param patientType
	 * @param patientId
	 */
	private void loadPatientTagInfo(int patientType, long patientId) {
		// On result action 112, the label width is set to the screen width minus 138 dp, the tag
		// names are reloaded, and the tag flow is filled from the patient's tag string.
		PatientInfoRequest patientInfo = new PatientInfoRequest(this);
		patientInfo.setUserId(userId);
		patientInfo.setPatientType(patientType);
		patientInfo.setPatientId(patientId);

		LogUtil.debug("xu", userId + "&" + patientId + "&" + patientType + ",,,,,,,,mRecordBean.getConsulterId()---" + recordBean.getConsulterId());
		patientInfo.registerListener(112, new Request.SuccessResponseListner<PatientInfoBean>() {
			@Override
			public void onSucess(int action, PatientInfoBean o) {
				labelMaxWidth = DoctorApplication.screenWidth - DensityUtils.dpToPx(138.0F);
				LogUtil.verbose("xu", "chatQuickActivity---mLabelContainerMaxWidth:" + labelMaxWidth);
				tagNameMap = TagGroupingDao.mapTagValues(context, BasePribeLioApp.getInstance().getUserId());
				TagFlowFiller.fillTags(context, tagFlowLayout, o.getTagListStr(), labelMaxWidth, tagNameMap);
				filterTagGroupings(o.getTagListStr(), tagNameMap);
			}
		}, this);
		patientInfo.submit();
	}

	/**
	 * 转诊后关闭输入
	 */
	private void showReferralClose(int status, String depName) {
		// A referral closes input only outside quote mode and only for a positive status. The
		// department name goes into the close message, the follow-up prompts are hidden, the draft
		// is emptied and the keyboard is closed.
		if (!showCheckbox && status > 0) {
			bottomLayout.setVisibility(View.GONE);
			closeText.setVisibility(View.VISIBLE);
			closeText.setText(String.format(getStringRes(R.string.chat_consult_referral_close_text), depName));
			if (promptShown) {
				promptShown = false;
				promptOneText.setVisibility(View.GONE);
			}
			promptThreeText.setVisibility(View.GONE);
			clearDraft();
			hideSoftInput();
		}
	}

	/**
	 * 确定发送消息框
	 *
	 * @param type
	 *            快捷回复的类型
	 * @param content
	 *            内容
	 * @param labelIds
	 *            标签ID
	 * @param replyId
	 *            回复ID
	 * @param collectDate
	 *            收藏时间
	 */
	private void showSendConfirmDialog(final int type, final String content, final String labelIds, final long replyId, final String collectDate) {
		// Type 1 is a text reply. Its content is stored in DoctorPrefs first, and on confirm the
		// emptiness check reads that stored value; other types check the passed content. Empty
		// text or empty image content shows a toast instead of sending.
		final ReplyPreviewDialog dialog = new ReplyPreviewDialog(this);
		if (type == 1) {
			DoctorPrefs.setShortcutReplyContentValue(context, content);
		}
		dialog.setData(type, content, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String trimContent = content.trim();
				if (!TextUtils.isEmpty(type == 1 ? DoctorPrefs
						.getShortcutReplyContent(context).trim() : trimContent)) {
					hideSoftInputView(v);
					dialog.hide();
					saveAndSend(type, content.trim(), labelIds, replyId, collectDate);
				} else if (type == 1) {
					ToastUtils.showShortToast(context, "发送失败，不能发送空内容");
				} else if (type == 2) {
					ToastUtils.showShortToast(context, "发送失败，图片出现异常");
				}
			}
		});
		dialog.show();
	}

	/**
	 * 加载用户头像
	 *
	 * @param patientId
	 * @param patientType
	 */
	private void loadPatientAvatar(long patientId, final int patientType, final String headUrl) {
		// The request result only triggers setting the avatar from the head URL passed in; the
		// response body is not read.
		PatientInfoRequest patientInfo = new PatientInfoRequest(this);
		patientInfo.setUserId(app.getUserId());
		patientInfo.setPatientId(patientId);
		patientInfo.setPatientType(patientType);
		patientInfo.registerListener(0, new Request.SuccessResponseListner<PatientInfoBean>() {
			@Override
			public void onSucess(int action, PatientInfoBean o) {
				patientAvatar.setPatientInfo(headUrl, patientType);
			}
		}, null);
		patientInfo.submit();
	}

	/**
	 * 启动
	 *
	 * @param context         上下文
	 * @param isTopLevel      是否直接打开
	 * @param showCheckbox    是否展示复选框
	 * @param recordDbBean    要显示的记录信息
	 */
	public static void startChat(Context context, boolean isTopLevel, boolean showCheckbox, RecordDbBean recordDbBean) {
		// All three starters delegate to the builders below, so the extras they set must match
		// what onCreate reads.
		context.startActivity(buildChatIntent(context, isTopLevel, showCheckbox, recordDbBean));
	}

	public static void startChat(Context context, boolean isTopLevel, boolean showCheckbox, RecordDbBean recordDbBean, int flagDonation) {
		context.startActivity(buildChatIntent(context, isTopLevel, showCheckbox, recordDbBean, flagDonation));
	}

	/**
	 * 启动Advice
	 *
	 * @param context      上下文
	 * @param isTopLevel   是否直接打开
	 * @param showCheckbox 是否展示复选框
	 * @param action       分析或者建议
	 * @param recordDbBean 要显示的记录信息
	 */
	public static void startChat(Context context, boolean isTopLevel, boolean showCheckbox, String action, RecordDbBean recordDbBean) {
		context.startActivity(buildAdviceIntent(context, isTopLevel, showCheckbox, action, recordDbBean));
	}

	/**
	 * Builds a new MenuWindow on each tap, and does nothing once the activity is finishing. Item 2
	 * opens department selection with the sheet id. Item 5 dismisses the menu and asks the
	 * presenter to show its report dialog. Item 8 opens the consultation history for this friend.
	 */
	private void showMoreMenu(View v) {
		if (isFinishing()) {
			return;
		}
		moreMenu = new MenuWindow(this);
		moreMenu.addItem(2, getString(R.string.chat_pop_item_referral_text));
		moreMenu.addItem(5, getString(R.string.chat_pop_item_pull_black_text));
		moreMenu.addItem(8, "咨询记录");
		moreMenu.setItemListener(new MenuWindow.MenuItemListener() {

			@Override
			public void onItemSelected(int id) {

				switch (id) {
				case 2:
					Intent transfer = new Intent(ChatFreeActivity.this,
							SelectDepartmentActivity.class);
					transfer.putExtra("sheetId", sheetId);
					startActivity(transfer);
					break;
				case 5:
					moreMenu.dismiss();
					if (pullBlackPresenter != null) {
						pullBlackPresenter.showReportDialog(userId,
								friendClientId, sheetId);
					}
					break;
				case 8:
					ConsultHistoryActivity.start(ChatFreeActivity.this, friendClientId, 1, 3);
					break;
				default:
					break;
				}
			}
		});
		moreMenu.showAsDropDown(v, 0, 0);
	}

	/**
	 * 打开图片
	 */
	private void openImage(View view, final String url) {
		// Looks the URL up in the combined image index. A URL that is not present opens nothing,
		// and a duplicate opens at its first occurrence.
		final int imageIndex = imageUrls.indexOf(url);
		if (imageIndex != -1) {
			ImageBrowseActivity.launch(this, imageUrls, imageIndex);
		}
	}

	/**
	 * A non-null result marks the record read both in the database and in memory.
	 */
	private void markRecordRead(Object obj) {
		if (obj != null) {
			RecordChatDao.updateRecordRead(context, sheetId, friendClientId, userId, 1);
			recordIsRead = 1;
		}
	}

	/**
	 * 收集消息列表图片Url
	 */
	private void collectImageUrls(ArrayList<String> imageUrls, List<ChatHistoryDbBean> messages, ArrayList<String> diseaseImageUrls) {
		// Problem photos go first so their browser indices match the card; then every type-2
		// message string is appended in list order. The caller clears imageUrls first.
		imageUrls.addAll(diseaseImageUrls);
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMsgType() == 2) {
				imageUrls.add(messages.get(i).getMsgStr());
			}
		}
	}

	// 清理checkbox的数据
	private void resetCheckedMap(List<ChatHistoryDbBean> chatHistories) {
		// Puts one false entry per message at positions 0 to n-1, matching adapter positions.
		checkedMessages.clear();
		checkedCount = 0;
		for (int i = 0; i < chatHistories.size(); i++) {
			checkedMessages.put(i, false);
		}
	}

	/**
	 * 创建咨询用户信息卡片
	 */
	private View createConsultCardView() {
		// Builds the patient card header: name, avatar, follow button, age, gender and location
		// chips, allergy line and VIP colouring, with larger text when fontSize is 1. It also
		// shows a loading dialog and requests the record detail (action 45) to choose the
		// recent-tag icon; that callback dismisses the dialog.
		View view = View.inflate(this, R.layout.view_consult_card, null);

		personLayout = (LinearLayout) view.findViewById(R.id.person_layout);
		personLayout.setOnClickListener(this);
		userNameText = (TextView) view.findViewById(R.id.user_name_text);
		TextView userNameTitleText = (TextView) view.findViewById(R.id.user_name_title_text);
		patientAvatar = (PatientAvatarView) view.findViewById(R.id.user_avatar_img);
		patientAvatar.setOnClickListener(this);
		focusButton = (FocusBtnView) view.findViewById(R.id.focus_btn_view);
		// The follow button reads its saved state from the database. A successful change signals
		// the dispatcher, and an unfollow (state 0) resets the shown name to the consulter name,
		// dropping any local remark.
		focusButton.setFocusInfo(userId, friendClientId, recordBean.getConsulterId(), recordBean.getRecordPatientType(), recordBean.getConsulterName());
		focusButton.updateUiFromDb(); focusButton.addFocusClickListener();
		focusButton.setOnRequestListener(new FocusBtnView.FocusRequestListener() {
			@Override
			public void onResult(boolean success, int followState, long patId, long unfollowId, int patientType) {
				if (success) {
					dataManager.dispatch(26, 1, 1072, null);
					if (followState == 0) {
						userNameText.setText(recordBean.getConsulterName());
					}
				}
			}
		});
		View personInfoLine = view.findViewById(R.id.person_info_line);
		FlowLayout personInfoLayout = (FlowLayout) view.findViewById(R.id.person_info_layout);
		ImageView personInfoWhoImg = (ImageView) view.findViewById(R.id.person_info_who_img);
		TextView personInfoWhoText = (TextView) view.findViewById(R.id.person_info_who_text);
		LinearLayout personInfoAgeLayout = (LinearLayout) view.findViewById(R.id.person_info_age_layout);
		TextView personInfoAgeText = (TextView) view.findViewById(R.id.person_info_age_text);
		ImageView personInfoInfoImg = (ImageView) view.findViewById(R.id.person_info_info_img);
		TextView personInfoInfoText = (TextView) view.findViewById(R.id.person_info_info_text);
		LinearLayout perosnInfoAddressLayout = (LinearLayout) view.findViewById(R.id.person_info_address_layout);
		TextView perosnInfoAddressText = (TextView) view.findViewById(R.id.person_info_address_text);
		ImageView vipFlag = (ImageView) view.findViewById(R.id.vip_flag_img);
		allergyLayout = (LinearLayout) view.findViewById(R.id.layout_allergy);
		allergyStateText = (TextView) view.findViewById(R.id.text_allergy_state);
		allergyText = (TextView) view.findViewById(R.id.text_allergy);

		if (recordBean != null) {
			if (fontSize == 1) {
				userNameTitleText.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.eh_body1));
				userNameText.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.eh_s2));
				personInfoWhoText.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
				personInfoAgeText.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
				personInfoInfoText.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
				perosnInfoAddressText.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
			} else {
				userNameTitleText.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.eh_body4));
				userNameText.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.eh_h1));
				personInfoWhoText.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.eh_body2));
				personInfoAgeText.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.eh_body2));
				personInfoInfoText.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.eh_body2));
				perosnInfoAddressText.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.eh_body2));
			}

			// A consulter id above 0 means patient details are bound. The shown name prefers a
			// locally saved remark over the consulter name.
			if (recordBean.getConsulterId() > 0) {
				// 绑定就诊人信息后显示
				personInfoLayout.setVisibility(View.VISIBLE);
				personInfoLine.setVisibility(View.VISIBLE);
				focusButton.setVisibility(View.VISIBLE);
				allergyLayout.setVisibility(View.VISIBLE);

				String remarkName = FocusPatientManager.getLocalRemark(getApplicationContext(), recordBean.getConsulterId(), recordBean.getRecordPatientType(), recordBean.getConsulterName());

				userNameText.setText(remarkName);
				String headUrl = recordBean.getConsulterAvatar();

				patientAvatar.setPatientInfo(headUrl, recordBean.getRecordPatientType());
				// 过敏史， 0未填，1有， 2无
				int allergyState = recordBean.getAllergyState();
				// Allergy state 1 uses the allergy icon and the stored allergy text. States 0 and
				// 2 both use the no-allergy icon, with different labels.
				int stateIcon = allergyState == 1 ? R.mipmap.icon_allergy
						: R.mipmap.icon_noallergy;
				TextViewDrawableUtils.setCompoundDrawableAt(this,
						allergyStateText, stateIcon, 0);
				allergyText
						.setText(allergyState == 0 ? "未填写过敏史"
								: allergyState == 1 ? recordBean.getAllergy()
										: "无过敏史");

				int recordPatientType = recordBean.getRecordPatientType();
				int recordBabyGender = recordBean.getRecordBabyGender();
				int recordbabyMotherAge = recordBean.getRecordbabyMotherAge();

				// Type 2 shows the stored mother age, when non-zero, with a female label. Type 1
				// hides the age and shows a gender label only for gender 1 or 2. Any other type
				// hides the chip row.
				if (recordPatientType == 2) {

					if (recordbabyMotherAge != 0) {
						personInfoAgeLayout.setVisibility(View.VISIBLE);
						personInfoAgeText.setText(recordbabyMotherAge + getString(R.string.age_suffix));
					} else {
						personInfoAgeLayout.setVisibility(View.GONE);
					}
					personInfoWhoImg.setImageResource(R.drawable.record_mon_icon);
					personInfoWhoText.setText("女");
					personInfoInfoImg.setImageResource(R.drawable.record_mon_week);
				} else if (recordPatientType == 1) {
					personInfoAgeLayout.setVisibility(View.GONE);
					personInfoInfoImg.setImageResource(R.drawable.record_info_icon);

					if (recordBabyGender == 1) {
						personInfoWhoImg.setImageResource(R.drawable.record_baby);
						personInfoWhoText.setText("男宝宝");
					} else if (recordBabyGender == 2) {
						personInfoWhoImg.setImageResource(R.drawable.record_baby);
						personInfoWhoText.setText("女宝宝");
					}
				} else {
					personInfoLayout.setVisibility(View.GONE);
				}

				String recordBabyAge = recordBean.getRecordBabyAge();
				if (!TextUtils.isEmpty(recordBabyAge)) {
					personInfoInfoText.setVisibility(View.VISIBLE);
					personInfoInfoImg.setVisibility(View.VISIBLE);
					personInfoInfoText.setText(recordBabyAge);
				} else {
					personInfoInfoText.setVisibility(View.GONE);
					personInfoInfoImg.setVisibility(View.GONE);
				}

				String recordLocation = recordBean.getRecordLocation();
				if (!TextUtils.isEmpty(recordLocation)) {
					perosnInfoAddressLayout.setVisibility(View.VISIBLE);
					perosnInfoAddressText.setText(recordLocation.trim());
				} else {
					perosnInfoAddressLayout.setVisibility(View.GONE);
				}

			} else {
				personInfoLayout.setVisibility(View.GONE);
				personInfoLine.setVisibility(View.GONE);
				allergyLayout.setVisibility(View.GONE);
				focusButton.setVisibility(View.GONE);

				userNameTitleText.setText("未填就诊人信息");
				userNameText.setText(AppHelper.firstNonEmpty(recordBean.getFriendName(), "", friendClientId));
				patientAvatar.setPatientInfo(friendHeadImg, 2);
			}

			// VIP records get a flag and a red name.
			if (recordBean.getIsVip() == 1) {
				vipFlag.setVisibility(View.VISIBLE);
				userNameText.setTextColor(getColorRes(R.color.eh_red));
			} else {
				vipFlag.setVisibility(View.GONE);
				userNameText.setTextColor(getColorRes(R.color.eh_light_black));
			}
		}

		recentTagImage = (ImageView) view
				.findViewById(R.id.iv_tag_recent);
		tagLayout = (LinearLayout) view.findViewById(R.id.ll_tag);

		// The dialog is dismissed only inside the success callback.
		loadingDialog = new LoadingDialog2(this);
		loadingDialog.showSafely();
		RecordDetailRequest rcd = new RecordDetailRequest(this);
		rcd.registerListener(45,
				new Request.SuccessResponseListner<RecordDbBean>() {
					@Override
					public void onSucess(int actionCode, final RecordDbBean entity) {
						// Without a bound consulter, the detail response supplies the age fields,
						// which are stored back into recordBean for later reads.
						if (entity.getConsulterId() <= 0) {
							recordBean.setRecordBabyAge(entity.getRecordBabyAge());
							recordBean.setRecordbabyMotherAge(entity.getRecordbabyMotherAge());
							LogUtil.verbose("xu", "GetSingleRecordRequest---" + recordBean.getRecordbabyMotherAge());
						}
						final int patientLabel = entity.getPatientLabel();
						// Response handling moves to the UI thread before touching views. Labels 1
						// to 3 each choose an icon; any other value hides the tag row.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (patientLabel == 1) {
									recentTagImage.setImageResource(R.drawable.icon_scan);
								} else if (patientLabel == 2) {
									recentTagImage.setImageResource(R.drawable.icon_fans);
								} else if (patientLabel == 3) {
									recentTagImage.setImageResource(R.drawable.icon_recent);
								} else {
									tagLayout.setVisibility(View.GONE);
								}
								loadingDialog.dismissSafely();
							}
						});
					}
				}, this);
		rcd.setUserId(userId);
		rcd.setSheetId(sheetId);
		rcd.submit(true);

		// tagFlowLayout must be assigned before loadTagsForCard fills it. onResume reloads the
		// tags each time.
		tagFlowLayout = (FlowLayout) view.findViewById(R.id.tag_layout);
		loadTagsForCard();
		return view;
	}

	/**
	 * Type 2 fills tags from the locally stored followed-patient row for the friend. Type 1 with a
	 * consulter fetches them through loadPatientTagInfo. The label width is the screen width minus
	 * 138 dp.
	 */
	private void loadTagsForCard() {
		if (recordBean.getRecordPatientType() == 2) {
			FocusPatient patient = FocusPatientDao.findPatient(context, userId,
					recordBean.getFriendCliendId(),
					recordBean.getRecordPatientType());
			labelMaxWidth = DoctorApplication.screenWidth - DensityUtils.dpToPx(138.0F);
			tagNameMap = TagGroupingDao.mapTagValues(context, BasePribeLioApp.getInstance().getUserId());
			TagFlowFiller.fillTags(context, tagFlowLayout, patient.getTagListStr(), labelMaxWidth, tagNameMap);
			filterTagGroupings(patient.getTagListStr(), tagNameMap);
		} else if (recordBean.getRecordPatientType() == 1 && recordBean.getConsulterId() > 0) {
			loadPatientTagInfo(1, recordBean.getConsulterId());
		}
	}

	/**
	 * Builds the problem header: problem and symptom blocks (each shown only when non-empty), a
	 * hospital-visit line, the detail text and a grid of photo thumbnails. The detail text is
	 * filled later from a record-detail request, because the patient suffix needs fields from the
	 * response.
	 */
	private View createDiseaseView() {

		View questionLayout = inflater.inflate(R.layout.item_consult_disease, null);

		LinearLayout diseaseHelpLayout = (LinearLayout) questionLayout.findViewById(R.id.consult_free_help_layout);
		TextView diseaseHelpDetailText = (TextView) questionLayout.findViewById(R.id.consult_free_help_detail_text);
		TextView diseaseHelpTitleText = (TextView) questionLayout.findViewById(R.id.consult_free_help_title_text);

		if (fontSize == 1) {
			diseaseHelpDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			diseaseHelpTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
		} else {
			diseaseHelpDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			diseaseHelpTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}

		TextView diseaseTitleText = (TextView) questionLayout.findViewById(R.id.consult_free_disease_title_layout);
		RelativeLayout diseaseSymptomsLayout = (RelativeLayout) questionLayout.findViewById(R.id.consult_free_disease_symptoms_layout);
		TextView diseaseSymptomsText = (TextView) questionLayout.findViewById(R.id.consult_free_disease_symptoms_text);
		TextView diseaseBeenHospitalText = (TextView) questionLayout.findViewById(R.id.consult_free_disease_been_hospital_text);
		this.diseaseDetailText = (TextView) questionLayout.findViewById(R.id.consult_free_disease_detail_text);
		FlowLayout diseasePicLayout = (FlowLayout) questionLayout.findViewById(R.id.consult_free_disease_img_layout);

		if (fontSize == 1) {
			diseaseTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
			diseaseSymptomsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			diseaseBeenHospitalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			diseaseDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		} else {
			diseaseTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			diseaseSymptomsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			diseaseBeenHospitalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			diseaseDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}
		if (recordBean != null) {
			String disease = recordBean.getProblem();
			if (!TextUtils.isEmpty(disease)) {
				diseaseHelpLayout.setVisibility(View.VISIBLE);
				diseaseHelpDetailText.setText(disease);
			} else {
				diseaseHelpLayout.setVisibility(View.GONE);
			}

			String symptoms = recordBean.getSymptoms();
			if (!TextUtils.isEmpty(symptoms)) {
				diseaseSymptomsLayout.setVisibility(View.VISIBLE);
				diseaseSymptomsText.setText(symptoms);
			} else {
				diseaseSymptomsLayout.setVisibility(View.GONE);
			}

			if (recordBean.getBeenHospital() == 1) {
				diseaseBeenHospitalText.setText("已到医院就诊过");
			} else {
				diseaseBeenHospitalText.setText("尚未到医院就诊过");
			}

			RecordDetailRequest rcd = new RecordDetailRequest(this);
			rcd.registerListener(45,
					new Request.SuccessResponseListner<RecordDbBean>() {
						@Override
						public void onSucess(int actionCode,
								final RecordDbBean entity) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// With a bound consulter, the trimmed content is shown plain.
									// For patient type 1, a coloured suffix with gender (1 is
									// male, anything else female) and age is appended only when
									// the age is non-empty. For other types, a suffix with the
									// mother age and the record age is appended unless the age
									// string is empty and the mother age is 0.
									if (!TextUtils.isEmpty(recordContent)) {
										if (recordBean.getConsulterId() > 0) {
											diseaseDetailText.setText(recordContent.trim());
										} else if (entity.getRecordPatientType() == 1) {
											// 宝宝性别和年龄
											String babyGender = entity.getRecordBabyGender() == 1 ? "男"
													: "女";
											String babyAge = entity.getRecordBabyAge();
											String babyInfo = " ("
													+ babyGender
													+ ",  " + babyAge + ")";
											String babyInfoStr = TextUtils.isEmpty(babyAge) ? "" : babyInfo;
											diseaseDetailText.setText(Html.fromHtml(recordContent.trim()
													+ "<font color='#3CAFCB' size='13'>"
													+ babyInfoStr + "</font>"));
										} else {
											// 孕妇信息
											String motherInfo = " (女, "
													+ entity.getRecordbabyMotherAge()
													+ ", "
													+ entity.getRecordBabyAge()
													+ ")";
											String motherInfoStr = TextUtils.isEmpty(entity.getRecordBabyAge())
													&& entity.getRecordbabyMotherAge() == 0 ? "" : motherInfo;
											diseaseDetailText.setText(Html.fromHtml(recordContent.trim()
													+ "<font color='#3CAFCB' size='13'>"
													+ motherInfoStr + "</font>"));
										}
									}
								}
							});
						}

					}, this);
			rcd.setUserId(userId);
			rcd.setSheetId(sheetId);
			rcd.submit(true);

			// 设置疾病照片信息
			int diseaseImageMargin = DensityUtils.dpToPx(this, 5.0F);
			// recordPicList is a JSON array of URL strings. Each thumbnail is 65 dp square with 5
			// dp right and top margins. Each URL is recorded in both image lists, so the browser
			// index includes the problem photos. If the array is malformed, the grid stays visible
			// with whatever was added before the error.
			if (!TextUtils.isEmpty(recordPicList)) {
				diseasePicLayout.setVisibility(View.VISIBLE);
				try {

					int w = DensityUtils.dpToPx(this, 65.0F);

					FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(w, w);

					params.rightMargin = diseaseImageMargin;
					params.topMargin = diseaseImageMargin;

					JSONArray imgs = new JSONArray(recordPicList);
					int count = imgs.length();
					// An empty array hides the grid.
					if (count == 0) {
						diseasePicLayout.setVisibility(View.GONE);
					}
					// 填充图像
					for (int index = 0; index < count; index++) {
						final String url = imgs.getString(index);
						diseaseImageUrls.add(url);
						RoundedImageView imageView = new RoundedImageView(this);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setCornerRadius(DensityUtils.dpToPx(this, 5.0F));
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openImage(v, url);
							}
						});
						imageView.setLayoutParams(params);
						diseasePicLayout.addView(imageView);
						ImageLoader.displayImage(imageView, url);
					}
					// 加入图片索引，用于在聊天界面浏览
					imageUrls.addAll(diseaseImageUrls);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				diseasePicLayout.setVisibility(View.GONE);
			}
		}

		return questionLayout;
	}

	/**
	 * Only binds the header views; showSuggestionSection fills the content. analyzeText and
	 * adviceText are looked up under suggestLayout, so they must be children of it.
	 */
	private View createSuggestView() {
		View sugguestLayout = inflater.inflate(R.layout.item_consult_suggest, null);

		suggestLayout = (LinearLayout) sugguestLayout.findViewById(R.id.suggest_layout);
		suggestTitleText = (TextView) sugguestLayout.findViewById(R.id.tv_consult_suggest);
		analyzeLayout = (LinearLayout) sugguestLayout.findViewById(R.id.analyze_ll);
		adviceLayout = (LinearLayout) sugguestLayout.findViewById(R.id.suggest_ll);
		analyzeVoiceLayout = (LinearLayout) sugguestLayout.findViewById(R.id.suggest_analyze_voice_layout);
		adviceVoiceLayout = (LinearLayout) sugguestLayout.findViewById(R.id.suggest_advice_voice_layout);
		analyzeText = (TextView) suggestLayout.findViewById(R.id.suggest_analyze_tv);
		adviceText = (TextView) suggestLayout.findViewById(R.id.suggest_suggest_tv);
		return sugguestLayout;
	}

	/**
	 * The footer stays hidden until updateEvaluateView sees isPraise 2. The help icon opens the
	 * assessment explanation page through onClick.
	 */
	private View createEvaluateView() {
		View evaluateLayout = inflater.inflate(R.layout.view_consult_evaluate, null);

		this.evaluateLayout = (ViewGroup) evaluateLayout.findViewById(R.id.consult_evaluate_layout);
		this.evaluateDescText = (TextView) evaluateLayout.findViewById(R.id.consult_evaluate_desc);
		this.evaluateLevelText = (TextView) evaluateLayout.findViewById(R.id.consult_evaluate_level);
		this.evaluateAttitudeText = (TextView) evaluateLayout.findViewById(R.id.consult_evaluate_attitude);
		evaluateHelpImage = (ImageView) evaluateLayout.findViewById(R.id.consult_evaluate_help_img);
		evaluateHelpImage.setOnClickListener(this);

		return evaluateLayout;
	}

	private View createCreateTimeView() {
		View creatView = inflater.inflate(R.layout.item_free_create_time_view, null);
		TextView createTimeText = (TextView) creatView.findViewById(R.id.msg_text_tv);
		if (recordBean != null) {
			if (fontSize == 1) {
				createTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			} else {
				createTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			}
			// recordCreateTime must be a numeric millisecond string, or Long.valueOf throws.
			long createTime = Long.valueOf(recordBean.getRecordCreateTime());

			createTimeText.setText("创建时间：" + Tools.formatTime(createTime, "yyyy-MM-dd HH:mm"));
			createTimeText.setVisibility(View.VISIBLE);
		}
		return creatView;
	}

	/**
	 * 处理拍照返回
	 */
	private void handleCameraResult() {
		// Consumes a capture: clears the pending flag, closes the panels, and returns if the fixed
		// capture file is missing. The photo is copied to a file named after the current millis so
		// the next capture cannot overwrite it. A local message row is inserted first so it shows
		// at once; the decoded bitmap is then sent with the same timestamp, which later success
		// and failure callbacks use to find the row.
		cameraPending = false;
		LogUtil.info("ChatActivity", "cameraBack --------------------------");
		hideInputPanels();
		if (FileUtil.isExternalStorageMounted()) {

			File sourceFile = new File(FileCacheManager.getDirectory(2), "avatar.jpg");
			if (!sourceFile.exists()) {
				return;
			}

			chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

			long timeStamp = System.currentTimeMillis();
			File destFile = FileCopyUtils.copyFile(sourceFile, new File(FileCacheManager.getDirectory(2), timeStamp + ".jpg"));
			Bitmap bitmap = BitmapUtils.decodeFile(destFile.getAbsolutePath(), 0);

			// 插入本地
			ChatFreeManager.getInstance().insertLocalMessage(userId, Scheme.FILE.wrap(destFile.getAbsolutePath()), 0L, 2, 0,
					timeStamp, 0L, friendClientId, sheetId, 0, 0);
			// 提交服务器发送消息
			if (bitmap != null) {
				// The image is sent only when the copied file decodes to a bitmap.
				ChatFreeManager.getInstance().sendImage(bitmap, timeStamp, friendClientId, sheetId);
			}

			chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		}
	}

	/**
	 * 显示loading
	 */
	private void showLoading() {
		loadingFooter.setVisibility(View.VISIBLE);
		loadingView.startAnimation();
	}

	/**
	 * Example: pageIndex 25 becomes 5, rows from 5 onward are reloaded, and the selection jumps to
	 * row 20 past the headers, where the previous top row now sits. When pageIndex is below 20,
	 * local pages are used up and the server is asked for messages older than the smallest stored
	 * id. The footer then stays visible until refreshMessages hides it.
	 */
	private void loadPreviousPage() {

		boolean reachTop = pageIndex < 20;
		if (reachTop) {
			long minTime = (long) RecordChatDao.getMinMsgId(this, app.getUserId(),
					sheetId);
			requestMessagesBefore(minTime);

			// Only the first server fetch repositions the list.
			if (firstPageLoad) {
				chatListView.setSelection(pageIndex - 2);
				firstPageLoad = false;
			}
		} else {
			pageIndex = pageIndex - 20;
			if (pageIndex >= 0) {
				reloadAllMessages();
				canLoadMore = true;
				chatListView.setSelection(20 + chatListView.getHeaderViewsCount());
			} else {
				canLoadMore = false;
			}

			hideLoading();
		}
	}

	/**
	 * 隐藏loading
	 */
	private void hideLoading() {
		loadingFooter.setVisibility(View.GONE);
		loadingView.stopAnimation();
	}

	/**
	 * 语音输入切换
	 */
	private void toggleVoiceInput() {
		// Voice mode hides the input, shows the talk button and the add button, and closes the
		// panels and keyboard. Text mode restores the input, chooses send or add based on its
		// content, and toggles the keyboard open.
		if (inputEditText.getVisibility() == View.VISIBLE) {
			switchButton.setImageResource(R.drawable.selector_switch_keyboard);
			inputEditText.setVisibility(View.GONE);
			talkButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
			hideInputPanels();
			// 收起软键盘
			inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
		} else {
			switchButton.setImageResource(R.drawable.selector_switch_audio);
			inputEditText.setVisibility(View.VISIBLE);
			talkButton.setVisibility(View.GONE);
			if (inputEditText.getText().toString().length() > 0) {
				sendButton.setVisibility(View.VISIBLE);
				addButton.setVisibility(View.GONE);
			} else {
				sendButton.setVisibility(View.GONE);
				addButton.setVisibility(View.VISIBLE);
			}
			inputEditText.requestFocus();
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 滚动到底部
	 */
	private void scrollToBottom() {
		// Delayed 500 ms so the list has laid out new rows before moving.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				chatListView.setSelection(chatListView.getBottom());
			}
		}, 500);
	}

	/**
	 * 发送失败时发出通知，点击进入问诊
	 */
	private void openRecordDetail() {
		// Used after failed sends. It posts a notification whose intent reaches this record
		// through the home-page route, with CLEAR_TOP.
		Intent intent = buildChatIntent(context, false, false, recordBean);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		NotificationHelper.getInstance().notifySendFailed(intent);
	}

	/**
	 * Passes the current evaluation fields to ComplainActivity with appeal type 0.
	 */
	private void openComplain() {
		Intent intent = new Intent(context, ComplainActivity.class);
		intent.putExtra("appealType", 0);
		intent.putExtra("userHeadUrl", friendHeadImg);
		intent.putExtra("recordRecSpeed", recSpeed);
		intent.putExtra("recordMedicalLevel", medicalLevel);
		intent.putExtra("recordServiceAttitude", serviceAttitude);
		intent.putExtra("recordClientAssessId", clientAssessId);
		intent.putExtra("recordScore", score);
		intent.putExtra("recordEvaluateTagList", evaluateTagList);
		intent.putExtra("recordIsPraise", isPraise);
		startIntent(intent);
	}

	/**
	 * Without read-storage permission (request code 90003), only a toast is shown. Otherwise it
	 * allows up to 6 images in multi-select mode with no camera tile; results arrive under request
	 * code 4097.
	 */
	private void pickImages() {
		if (PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 90003)) {
			Intent intent = new Intent(this, MultiImageSelectorActivity.class);
			// 是否显示调用相机拍照
			intent.putExtra("show_camera", false);
			// 设置选择图片数量
			intent.putExtra("max_select_count", 6);
			// 多选
			intent.putExtra("select_count_mode", 1);
			startActivityForResult(intent, 4097);
		} else {
			ToastUtils.show("选相片需要您去设置->打开存储权限");
		}
	}

	/**
	 * Runs on presenter result 57. It removes the local record for this sheet, closes the screen
	 * and returns to the home page with CLEAR_TOP.
	 */
	private void finishAppeal() {
		loadingDialog.dismiss();
		ToastUtils.showShortToast(this, "操作成功");
		RecordChatDao.deleteRecord(this, userId, friendClientId, sheetId);
		finish();
		Intent intent = new Intent(this, HomePageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 86400000 ms is 24 h, so the prompt comes back a full day after it was last closed. Example:
	 * closed 20 h ago gives false.
	 */
	private boolean shouldShowPrompt() {
		long lastCloseTime = DoctorPrefs.getFreePrompBarLastCloseTime(this);
		return (System.currentTimeMillis() - lastCloseTime) >= 86400000L;
	}

	private void openPlanList() {
		DoctorPlanListActivity.startWithRecord(context, friendClientId, recordBean
				.getFriendName(), 1, String.valueOf(sheetId),
				recordContent);
	}

	/**
	 * 创建聊天Intent
	 *
	 * @param isTopLevel   是否直接打开
	 * @param showCheckbox 是否展示CheckBox
	 * @param recordDbBean 记录信息
	 * @return Intent
	 */
	public static Intent buildChatIntent(Context context, boolean isTopLevel, boolean showCheckbox, RecordDbBean recordDbBean) {
		// Top-level opens this activity directly. Otherwise an implicit intent for the home-page
		// action carries an "action" extra naming the chat. The extras match what onCreate reads.
		Intent intent;
		if (isTopLevel) {
			intent = new Intent(context, ChatFreeActivity.class);
		} else {
			intent = new Intent("com.pribelio.doctor.ACTION_VIEW_HOMEPAGE");
			intent.putExtra("action", "ChatActivity");
		}
		intent.putExtra("isShowCheckbox", showCheckbox);
		intent.putExtra("recordBean", recordDbBean);
		return intent;
	}

	/**
	 * Same as above, plus the donation flag that onCreate reads into donationFlag.
	 */
	public static Intent buildChatIntent(Context context, boolean isTopLevel, boolean showCheckbox, RecordDbBean recordDbBean, int flagDonation) {
		Intent intent;
		if (isTopLevel) {
			intent = new Intent(context, ChatFreeActivity.class);
		} else {
			intent = new Intent("com.pribelio.doctor.ACTION_VIEW_HOMEPAGE");
			intent.putExtra("action", "ChatActivity");
		}
		intent.putExtra("isShowCheckbox", showCheckbox);
		intent.putExtra("recordBean", recordDbBean);
		intent.putExtra("flagDonationButton", flagDonation);
		return intent;
	}

	/**
	 * 创建Intent
	 *
	 * @param isTopLevel
	 *            是否直接打开
	 * @param showCheckbox
	 *            是否展示CheckBox
	 * @param adviceAction
	 *            分析还是建议
	 * @param recordDbBean
	 *            记录信息
	 * @return Intent
	 */
	public static Intent buildAdviceIntent(Context context, boolean isTopLevel, boolean showCheckbox, String adviceAction, RecordDbBean recordDbBean) {
		// Adds the quote-mode action that onCreate reads into adviceAction; without this extra,
		// adviceAction is null.
		Intent intent = buildChatIntent(context, isTopLevel, showCheckbox, recordDbBean);
		intent.putExtra("adviceDocumentAction", adviceAction);
		return intent;
	}

	public void setCheckedCountTo(int checkedCount) {
		this.checkedCount = checkedCount;
	}

	/**
	 * 更新消息状态
	 *
	 * @param status
	 *            状态
	 * @param time
	 *            时间戳
	 */
	private void updateMessageStatus(int status, long time) {
		// Makes the same write as updateMessageSendState, without a position argument.
		RecordChatDao.updateSendOkByTime(context, status, String.valueOf(time));
		reloadAllMessages();
	}

	/**
	 * 发送各种类型的快捷回复内容
	 *
	 * @param replyType
	 *            快捷回复的类型
	 * @param content
	 *            内容
	 */
	private void sendShortcutReply(int replyType, String content) {
		// Type 1 sends text and type 2 sends the content as a file path. Other types are ignored,
		// and empty content shows a toast.
		if (replyType == 1) {
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "不能发送空白消息", Toast.LENGTH_SHORT).show();
			} else {
				sendTextMessage(content);
			}
		} else if (replyType == 2) {
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "没有当前图片", Toast.LENGTH_SHORT).show();
			} else {
				sendImageMessage(content);
			}
		}
	}

	/**
	 * 保存到快捷回复表，并发送
	 *
	 * @param type
	 *            快捷回复的类型
	 * @param content
	 *            内容
	 * @param labelIds
	 *            标签ID
	 * @param replyId
	 *            回复ID
	 * @param collectDate
	 *            收藏时间
	 */
	private void saveAndSend(int type, String content, String labelIds, long replyId, String collectDate) {
		// collectDate must be a numeric millisecond string. The send goes through the presenter,
		// so without a presenter nothing happens.
		String milliCollectDate = Tools.formatTime(Long.valueOf(collectDate));
		String milliSendDate = Tools.formatTime(System.currentTimeMillis());
		if (pullBlackPresenter != null) {
			pullBlackPresenter.sendMessage(userId, milliCollectDate, milliSendDate, type, content, labelIds, replyId);
		}
	}

	/**
	 * 请求消息
	 *
	 * @param msgId
	 *            消息ID
	 */
	private void requestMessagesBefore(long msgId) {
		// Asks the dispatcher for history older than msgId for this sheet. The results are not
		// handled here.
		Bundle bundle = new Bundle();
		bundle.putLong("msgId", msgId);
		bundle.putLong("sheetId", sheetId);
		dataManager.dispatch(500, 1, 1041, bundle);
	}

	/**
	 * 使用快捷回复
	 */
	private void applyShortcutReply(Object o) {
		// Updates the reply's recent-use time, then sends it. For text replies the content comes
		// from DoctorPrefs, where showSendConfirmDialog stored it, not from the bean.
		if (o != null) {
			ShortcutReplyDbBean bean = (ShortcutReplyDbBean) o;
			ShortcutReplyDao.updateReplyRecentTime(context, userId, bean.getRecentUserTime(), bean.getReplyId());
			String content = bean.getContent();
			String replyContent = bean.getType() == 1 ? DoctorPrefs.getShortcutReplyContent(context).trim() : content;
			sendShortcutReply(bean.getType(), replyContent);
		}
	}

	/**
	 * 提交选中的消息到分析/建议
	 *
	 * @param confirmed 是否确认引用选中的消息
	 */
	private void submitAdvice(boolean confirmed) {
		// Confirmed: the voice lists are emptied and rebuilt from ticked voice messages, and
		// ticked text messages are appended one per line after the existing text. Example:
		// existing "abc" with ticked texts "x" and "y" gives "abc\nx\ny\n", trimmed to
		// "abc\nx\ny". Unconfirmed: the draft is saved unchanged. Both paths serialize the whole
		// feedback to JSON, store it on recordBean and open the advice document screen.
		if (confirmed) {
			voiceUrls.clear();
			voiceDurations.clear();
			if (feedbackText.toString().trim().length() != 0) {
				feedbackText.append("\n");
			}
			// Walks positions 0 to size-1, so every position must have a key, which
			// resetCheckedMap guarantees.
			for (int i = 0; i < checkedMessages.size(); i++) {
				if (checkedMessages.get(i).booleanValue()) {
					ChatHistoryDbBean item = messageAdapter.getItem(i);
					int msgType = item.getMsgType();
					if (msgType == 1) {
						feedbackText.append(item.getMsgStr() + "\n");
					} else if (msgType == 3) {
						voiceUrls.add(item.getMsgStr());
						voiceDurations.add(Long.valueOf(item.getVoiceDuration()));
					}
				}
			}
		}
		if (adviceAction.equals("analyse")) {
			analysis.setTextContent(feedbackText.toString().trim());
			analysis.setVoiceUrls(voiceUrls);
			analysis.setVoiceDuration(voiceDurations);
		} else {
			advice.setTextContent(feedbackText.toString().trim());
			advice.setVoiceUrls(voiceUrls);
			advice.setVoiceDuration(voiceDurations);
		}
		feedback.setAnalysis(analysis);
		feedback.setAdvice(advice);
		feedbackDraft = gson.toJson(feedback);
		LogUtil.debug("ChatActivity", "new sendMsg feedbackResourceJsonString = " + feedbackDraft);
		if (recordBean != null) {
			recordBean.setFeedbackResourceDraft(feedbackDraft);
		}
		AdviceDocumentActivity.start(context, adviceAction, friendClientId, sheetId, recordBean);
	}

	/**
	 * Handles presenter result 45. It writes the new evaluation, referral, state and rejection
	 * fields to the record table and copies them into fields. It then refreshes the evaluation,
	 * title, prompts, adapter appeal state and referral on the UI thread.
	 */
	private void onRecordUpdated(Object o) {
		if (o != null) {
			RecordDbBean resEntity = (RecordDbBean) o;
			RecordChatDao.updateEvaluation(context, resEntity.getFriendCliendId(),
					resEntity.getUserId(), resEntity.getSheetId(),
					resEntity.getCanAppeal(), resEntity.getComment(),
					resEntity.getIsPraise(), resEntity.getRecSpeed(),
					resEntity.getMedicalLevel(),
					resEntity.getServiceAttitude(),
					resEntity.getClientAssessId(), resEntity.getScore(),
					resEntity.getDoctorAppealState(),
					resEntity.getEvaluateTagList(),
					resEntity.getReferralInfo(), resEntity.getRecordState(),
					resEntity.getRejectTitle(), resEntity.getRejectReason(),
					resEntity.getIsVip());
			canAppeal = resEntity.getCanAppeal();
			comment = resEntity.getComment();
			isPraise = resEntity.getIsPraise();
			recSpeed = resEntity.getRecSpeed();
			medicalLevel = resEntity.getMedicalLevel();
			serviceAttitude = resEntity.getServiceAttitude();
			clientAssessId = resEntity.getClientAssessId();
			score = resEntity.getScore();
			doctorAppealState = resEntity.getDoctorAppealState();
			evaluateTagList = resEntity.getEvaluateTagList();
			referralInfo = resEntity.getReferralInfo();
			recordState = resEntity.getRecordState();// 记录状态
			rejectTitle = resEntity.getRejectTitle();// 驳回原因-标题
			rejectReason = resEntity.getRejectReason();// 驳回原因-内容
			// 更新界面
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateEvaluateView();
					updateAppealButton();
					updateBottomPrompt();
					messageAdapter.setSelectPosition(doctorAppealState);
					updateReferralStatus(referralInfo);
				}
			});
		}
	}

	/**
	 * 显示转诊结果
	 *
	 * @param referralInfo
	 */
	private void updateReferralStatus(String referralInfo) {
		// A non-empty status is parsed as an int; only a positive value closes input.
		if (!TextUtils.isEmpty(referralInfo)) {
			ReferralInfo info = JsonUtils.fromJson(
					referralInfo, ReferralInfo.class);
			String status = info.getStatus();
			String depName = info.getDepName();
			info.getDepId();

			if (!TextUtils.isEmpty(status)) {
				showReferralClose(Integer.parseInt(status), depName);
			}
		}
	}

	/**
	 * Stores the follow-up counts from result 165. It then shows the follow-up prompt only outside
	 * quote mode, before evaluation and before a positive referral status. With isNewUserVersion 1
	 * the text states totalCount and bolds everything up to the first full-width comma; otherwise
	 * it says follow-ups are unlimited within the time window.
	 */
	private void onAskStateUpdated(Object o) {
		UserAskQuestionStateEntity entity = (UserAskQuestionStateEntity) o;
		int totalCount = entity.getTotalCount();
		int isNewUserVersion = entity.getIsNewUserVersion();
		replyCount = entity.getAdd_reply_count();
		clientSupportVersion = entity.getClient_support_reply();
		Log.e("xu", "mReplyCount:" + replyCount + ",,,mClientSupportVersion:" + clientSupportVersion);

		// 解析转诊状态
		String referralInfo = ChatFreeActivity.this.referralInfo;
		int cachedCloseStatus = 0;

		if (!TextUtils.isEmpty(referralInfo)) {
			ReferralInfo referral = JsonUtils.fromJson(
					referralInfo, ReferralInfo.class);
			String closeStatus = referral.getStatus();
			if (!TextUtils.isEmpty(closeStatus)) {
				cachedCloseStatus = Integer.parseInt(closeStatus);
			}
		}

		boolean shouldShowUH = !showCheckbox;
		boolean consultEvaluted = this.score != 0 && this.clientAssessId != 0;
		boolean isClosed = cachedCloseStatus > 0;

		if (shouldShowUH && !consultEvaluted && !isClosed) {
			promptShown = true;
			promptOneText.setVisibility(View.VISIBLE);

			if (isNewUserVersion == 1) {
				String text = "用户只能追问您" + totalCount + "次，请把全部问题一起发给用户";

				// Example: a totalCount of 3 puts the count inside the first clause, so characters
				// from 0 up to the comma's index are bold.
				int endIndex = text.indexOf("，");

				SpannableString spannableString = new SpannableString(text);
				StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
				spannableString.setSpan(boldStyle, 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				promptOneText.setText(spannableString);
			} else {
				promptOneText.setText("用户在问诊时长内，可以不限次数追问");
			}
		}
	}

	/**
	 * 刷新消息
	 *
	 * @param sortBy
	 */
	private void reloadMessages(String sortBy) {
		// Refills the shared list in place and notifies the adapter. It then rebuilds the image
		// index so browser positions follow the new rows.
		messages.clear();
		messages.addAll(RecordChatDao.queryChatHistory(context, userId,
				friendClientId, sheetId, sortBy));
		messageAdapter.notifyDataSetChanged();
		// 刷新图片列表
		imageUrls.clear();
		collectImageUrls(imageUrls, messages, diseaseImageUrls);
	}

	/**
	 * 发送文字消息
	 *
	 * @param msgContent
	 *            消息内容
	 */
	private void sendTextMessage(String msgContent) {
		LogUtil.verbose("xu", "ChatFreeActivity---msgContent:" + msgContent);
		ChatFreeManager.getInstance().sendTextMessage(userId, msgContent, friendClientId, sheetId, this, 0, 0);
	}

	/**
	 * 滚动刷新
	 *
	 * @param isFromKeyboard
	 */
	private void scrollAndRefresh(boolean isFromKeyboard) {
		// Keyboard-driven refreshes only scroll; other refreshes also signal the dispatcher.
		scrollToBottom();

		if (!isFromKeyboard) {
			dataManager.dispatch(19, 1, 1000, null);
		}
	}

	/**
	 * 发送文章转化后的JSON数据
	 *
	 * @param articleJson
	 */
	private void sendArticle(String articleJson) {
		// Sends the article JSON and reports an event tagged with the doctor name, falling back to
		// the name read in onCreate.
		ChatFreeManager.getInstance().sendConsultMessage(userId, articleJson,
				friendClientId, sheetId, this, 0, 0);
		// 统计
		EventReporter.getInstance().reportEventWithTag(getClass().getSimpleName(), "发送文章_普通问诊_" + (app.getDoctorInfo() != null ? app.getDoctorInfo().getUserName() : doctorName), "report_3_9_13");
	}

	/**
	 * 刷新消息
	 *
	 * @param isFromKeyboard
	 *            是否从软键盘过来
	 */
	private void refreshMessages(boolean isFromKeyboard) {
		// Reloads every local row regardless of pageIndex. It scrolls to the bottom for keyboard
		// triggers, or once after an initial server fetch. It always hides the loading footer,
		// which ends a load-more cycle; with zero local rows the list is left as it is.
		canLoadMore = true;
		messageCount = RecordChatDao.countChatNotType4(context, userId,
				friendClientId, sheetId);
		if (messageCount > 0) {
			reloadMessages("msgTime ASC limit 0,999999");
			// 滚动到底部
			if (isFromKeyboard || needScrollOnLoad) {
				if (needScrollOnLoad) {
					needScrollOnLoad = false;
				}
				scrollToBottom();
			}
		}
		hideLoading();
	}

	/**
	 * 发送图片
	 *
	 * @param filePath
	 *            图片路径
	 */
	private void sendImageMessage(String filePath) {
		// Shortcut image replies go through sendQuestionMessage with the path.
		ChatFreeManager.getInstance().sendQuestionMessage(userId, filePath,
				friendClientId, sheetId, this, 0, 0);
	}

	/**
	 * 停止语音录制
	 *
	 * @param isCancelled
	 *            是否取消录制
	 */
	private void stopVoiceRecording(boolean isCancelled) {

		// A recording under 1 or a cancelled one is discarded. The short-recording toast appears
		// only when not cancelled and online. A kept recording is sent and inserted locally, with
		// the recorder's end time as the shared timestamp. Example: a sample length of 3 gives a
		// 3000 ms duration.
		if (!voiceReady) {
			voiceReady = true;
			addButton.setEnabled(true);
			emotionButton.setEnabled(true);
			// 没有取消且录制时长不少于1秒时发送语音
			if (!isCancelled && voiceRecorder.getSampleLength() >= 1) {
				long recordEndedTime = voiceRecorder.stop();
				String recordedVoicePath = null;
				File voiceFile = voiceRecorder.getRecordFile(recordEndedTime);
				if (voiceFile.exists()) {
					recordedVoicePath = voiceFile.getAbsolutePath();
				}
				if (recordedVoicePath != null) {
					LogUtil.info("ChatActivity", "ChatActivity 录音完成 voiceFilePath ="
							+ recordedVoicePath + ",voiceCreateTime = "
							+ recordEndedTime + " ,getSampleLength() ="
							+ voiceRecorder.getSampleLength());
					// Sends only when the duration label is shorter than 4 characters and the file
					// is non-empty; otherwise a microphone warning toast is shown.
					if (Tools.getVoiceDurationLabel(recordedVoicePath).length() < 4
							&& voiceFile.length() != 0L) {

						long voiceDurationInMillis = voiceRecorder.getSampleLength() * 1000;
						ChatFreeManager.getInstance().sendVoice(recordedVoicePath,
								recordEndedTime, voiceDurationInMillis, friendClientId, sheetId);
						ChatFreeManager.getInstance().insertLocalMessage(userId, recordedVoicePath, 0L, 3, 0,
								recordEndedTime, voiceDurationInMillis, friendClientId, sheetId, 0, 0);
					} else {
						ToastUtils.showShortToast(context, "录音异常，请检查是否开启麦克风权限！");
					}
				}
			} else {
				voiceRecorder.stopRecording(true);
				if (!isCancelled && NetworkUtils.isNetworkAvailable()) {
					ToastUtils.showShortToast(context, "录音时间小于1秒");
				}
			}
			// Restores the normal transcript mode that the press changed.
			chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		}
	}

	/**
	 * 截短标题
	 *
	 * @param title
	 * @return
	 */
	private String truncateTitle(String title) {
		// A weighted length over 12 truncates the title: when both lengths agree, 12 characters
		// are kept, otherwise 6, each followed by two dots. Example: a 15-character title with
		// equal lengths keeps its first 12.
		int rawLength = StringUtils.getLength(title);
		int actualLength = StringUtils.getWeightedLength(title);

		if (actualLength > 12) {
			if (rawLength == actualLength) {
				title = title.substring(0, 12) + "..";
			} else {
				title = title.substring(0, 6) + "..";
			}
		}
		return title;
	}

	@Override
	public void onFailure2(int requestCode, int errorType, int code, String message) {
		// An errorType above -4 shows a generic network message. Lower values show the server
		// message, except for request 47, which stays silent.
		if (errorType > -4) {
			ToastUtils.showLongToast(context, getStringRes(R.string.network_exception));
		} else if (requestCode != 47) {
			ToastUtils.showLongToast(context, message);
		}
	}

	@Override
	public void onResendMessage(int position, int contentType, int contentState,
			String contentStr, long sendTimeStamp) {

		// Logs the resend, stores the position for onSendFailure, then resends by type. Text (type
		// 1 or 101): the row is reset to state 0 and resent when its state is 0 or 3, or for type
		// 101. Image: a local file is decoded and uploaded again, or the row is marked failed (2);
		// an http URL is resent as a message. Any other type is treated as voice and uploaded
		// again with zero duration.
		SubsidyRulesDao.updateRuleTime(getApplicationContext(), "义诊消息重发_"
				+ contentType + "_" + contentState + "_" + contentStr
				+ "_" + sendTimeStamp);

		sendRetry = true;
		retryPosition = position;
		if (contentType != 1 && contentType != 101) {
			if (contentType == 2) {
				// 图片
				if (!contentStr.startsWith("http")) {
					int contentLoadState;
					// Scheme.FILE.crop strips the file scheme prefix to give the plain path.
					if (new File(Scheme.FILE.crop(contentStr)).exists()) {
						Bitmap bitmap = BitmapUtils.decodeFile(Scheme.FILE.crop(contentStr), 0);
						if (bitmap != null) {
							ChatFreeManager.getInstance().sendImage(bitmap, sendTimeStamp, friendClientId, sheetId);
							contentLoadState = 0;
						} else {
							contentLoadState = 2;
						}
					} else {
						// 本地文件丢失
						contentLoadState = 2;
					}
					updateMessageSendState(position, contentLoadState, sendTimeStamp);
				} else {
					ChatFreeManager.getInstance().sendMessage(userId, 2, contentStr, contentStr, sendTimeStamp, 0L, friendClientId, sheetId, this);
				}
			} else {
				// 语音
				updateMessageSendState(position, 0, sendTimeStamp);
				ChatFreeManager.getInstance().sendVoice(contentStr, sendTimeStamp, 0L, friendClientId, sheetId);
			}
		} else {
			updateMessageSendState(position, 0, sendTimeStamp);
			if (contentState == 3 || contentState == 0 || contentType == 101) {
				ChatFreeManager.getInstance().sendMessage(userId, contentType, contentStr, null, sendTimeStamp, 0L,
						friendClientId, sheetId, this);
			}
		}
	}

	/**
	 * Routes presenter results by request code to the matching handler; unknown codes are ignored.
	 */
	@Override
	public void onResult(int requestCode, Object resObj) {
		if (requestCode == 57) {
			finishAppeal();
		} else if (requestCode == 64) {
			markRecordRead(resObj);
		} else if (requestCode == 55) {
			applyShortcutReply(resObj);
		} else if (requestCode == 45) {
			onRecordUpdated(resObj);
		} else if (requestCode == 165) {
			onAskStateUpdated(resObj);
		}
	}

	/**
	 * Handles only request 38 with a non-null session. A row already holding the server msg id is
	 * deleted first, so the update below cannot leave two rows for one message. Without a server
	 * create time, the row is marked sent with its local time; with one, the row's time is
	 * replaced by the parsed server time. Friend messages in the response go to
	 * NewMsgNotifyReceiverService for insertion.
	 */
	public void onSendSuccess(int requestCode, ChatSessionBean session) {
		LogUtil.debug("ChatActivity", "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\u53d1\u9001\u6d88\u606f\u6210\u529f requestId = " + requestCode);
		if (session != null && requestCode == 38) {
			if (RecordChatDao.containsMsgId(context, session.getMsgId(), app.getUserId())) {
				// 防止插入时已存在
				RecordChatDao.deleteChatByMsgId(context, userId, friendClientId, session.getMsgId());
			}
			if (TextUtils.isEmpty(session.getCreateTime())) {
				RecordChatDao.updateMsgSendOk(context, session.getMsgId(), 1, String.valueOf(session.getMsgTime()));
				RecordChatDao.updateSendOkAndContent(context,
						session.getSheetId(), session.getFriendId(),
						userId, 1, session.getMsgContent(),
						session.getMsgType());
			} else {
				long time = Tools.parseTimeOrNow(session.getCreateTime());
				String sendTime = String.valueOf(time);
				// 替换成服务器时间
				RecordChatDao.updateMsgIdAndTime(context, session.getMsgId(), 1, sendTime, String.valueOf(session.getMsgTime()));
				session.setMsgTime(time);
				RecordChatDao.updateSendOkAndMsgTime(context,
						session.getSheetId(), session.getFriendId(),
						userId, 1, sendTime,
						session.getMsgContent(), session.getMsgType());
			}
			ArrayList<ChatMsg> friendMessageList = session.getMessages();
			if (friendMessageList.size() > 0) {
				Intent intent = new Intent(this, NewMsgNotifyReceiverService.class);
				intent.setAction("com.pribelio.doctor.service.INSERT_MSG");
				intent.putExtra("friend_msg_list", friendMessageList);
				startService(intent);
			}
			reloadAllMessages();

			// Refresh signals are sent only when no free chat is marked open.
			if (!LabelStyles.isFreeChatOpen) {
				dataManager.dispatch(19, 1, 1000, null);
				dataManager.dispatch(5, 1, 1005, null);
			}
		}
	}

	/**
	 * 发送失败，更新消息状态
	 *
	 * @param timeStamp
	 */
	public void onSendFailure(long timeStamp) {
		// Marks the row with this timestamp as failed (state 2) and clears the resend flag after
		// using it.
		LogUtil.debug("ChatActivity", "sendFailureToUpdateState isSendAgain = " + sendRetry
				+ ",mSendAgainPosition = " + retryPosition);
		if (sendRetry) {
			updateMessageSendState(retryPosition, 2, timeStamp);
			sendRetry = false;
		} else {
			updateMessageStatus(2, timeStamp);
		}
	}

	@Override
	public void onCallStateChanged(long timeStamp, int msgType, int errorCode, int state, String errorMsg) {
		// Treats any call-state event as a send failure: a notification is posted and the row is
		// marked failed.
		LogUtil.debug("ChatActivity", "发送消息失败");
		openRecordDetail();
		onSendFailure(timeStamp);
	}

	@Override
	public void onHistoryLoaded(ChatHistoryDbBean message) {
		// History fetched from the server: the list reloads from pageIndex, scrolls down and
		// signals the dispatcher.
		reloadAllMessages();
		scrollAndRefresh(false);
	}

	/**
	 * Shows a confirm dialog with the article title and introduction; confirming serializes the
	 * bean to JSON and sends it. Nothing is shown while the activity is finishing.
	 */
	public void sendArticleDialog(final MyArticleBean myArticleBean) {

		if (!this.isFinishing()) {
			ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
			builder.setTitle(myArticleBean.getArticleTtile());
			builder.setMessage(myArticleBean.getArticleIntroduction());
			builder.setPositiveText("发送");
			builder.setNegativeText("取消");
			builder.setCancelable(true);
			builder.setCanceledOnTouchOutside(false);
			builder.setTitleMaxLines(1);
			builder.setMessageMaxLines(3);
			builder.setPositiveListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String articleJson = gson.toJson(myArticleBean);
					if (TextUtils.isEmpty(articleJson)) {
						Toast.makeText(ChatFreeActivity.this, "不能发送空白消息", Toast.LENGTH_SHORT).show();
					} else {
						sendArticle(articleJson);
					}
				}
			});
			builder.create();
		}
	}

	/**
	 * 图片点击回调
	 *
	 * @param imgUrl
	 */
	@Override
	public void onImageClick(String imgUrl) {
		// Closes the keyboard and panels before opening the browser at the image's index.
		if (imageUrls.indexOf(imgUrl) != -1) {
			hideSoftInputView(inputEditText);
			hideInputPanels();
			ImageBrowseActivity.launch(this, imageUrls, imageUrls.indexOf(imgUrl));
		}
	}

	@Override
	public void onMessageAdded(String msgId, String msgCacheKey, String path,
			boolean success, long timeStamp, int index, long duration,
			long clientId, long sheetId) {

		// Voice upload result. On success, the row's content is swapped to the server id by
		// timestamp, the message is sent with that id and the local recording is deleted.
		// Otherwise a failure notification is posted and the row is marked failed.
		if (success && !TextUtils.isEmpty(msgId)) {
			LogUtil.info("ChatActivity", "语音文件上传成功 url = " + msgId + ",fileName = "
					+ msgCacheKey + ",localPath = "
					+ path + ",clientId = " + clientId
					+ ",sheetId = " + sheetId + ",timeStamp= "
					+ timeStamp);
			RecordChatDao.updateMsgStr(context, msgId, String.valueOf(timeStamp));
			ChatFreeManager.getInstance().sendMessage(userId, 3, msgId,
					msgCacheKey, timeStamp, duration, clientId, sheetId, this);
			voiceRecorder.deleteRecord(timeStamp);
		} else {
			LogUtil.debug("ChatActivity", "上传失败! post end:" + path + ", timeStamp:"
					+ timeStamp);
			openRecordDetail();
			onSendFailure(timeStamp);
		}
	}

	public void setCheckedMessages(HashMap<Integer, Boolean> checkedMap) {
		ChatFreeActivity.checkedMessages = checkedMap;
	}

	@Override
	public void onKeyboardStateChanged(boolean isOpen, int offset) {
		// In state 0 the keyboard swaps prompts. Opening it hides the follow-up prompt and shows
		// the dismissable prompt once 24 h have passed since it was last closed. Closing it brings
		// the first prompt back if promptShown is set. In other states only the plan prompt can
		// show, and only before evaluation.
		if (recordState == 0) {
			if (isOpen) {
				if (promptShown) {
					promptOneText.setVisibility(View.GONE);
				}
				if (shouldShowPrompt()) {
					promptTwoLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (promptShown) {
					promptOneText.setVisibility(View.VISIBLE);
				}
				promptTwoLayout.setVisibility(View.GONE);
			}
		} else {
			promptOneText.setVisibility(View.GONE);
			promptTwoLayout.setVisibility(View.GONE);
			if (score != 0 && clientAssessId != 0) {
				promptThreeText.setVisibility(View.GONE);
			} else {
				promptThreeText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onMessage(String message) {
		// Shows the loading dialog with a presenter message; onDone dismisses it.
		loadingDialog.setMessage(message); loadingDialog.showSafely();
	}

	@Override
	public void onMessageUpdated(String msgId, String msgCacheKey, String path,
			boolean success, long timeStamp, int msgType, long duration, long clientId, long sheetId) {
		LogUtil.info("ChatActivity", "图片文件上传成功 url = " + msgId + ",fileName = " + msgCacheKey + ",localPath = " + path + ",clientId = " + clientId + ",sheetId = " + sheetId + ",timeStamp= " + timeStamp);
		// Image counterpart of onMessageAdded, except that no local file is deleted.
		if (success && !TextUtils.isEmpty(msgId)) {
			RecordChatDao.updateMsgStr(context, msgId, String.valueOf(timeStamp));
			ChatFreeManager.getInstance().sendMessage(userId, 2, msgId, msgCacheKey,
					timeStamp, 0L, clientId, sheetId, this);
			LogUtil.debug("ChatActivity", "图片上传成功");
		} else {
			LogUtil.info("ChatActivity", "post end:" + path);
			openRecordDetail();
			onSendFailure(timeStamp);
		}
	}

	@Override
	public void finish() {
		// 记录状态发生变化时通知刷新
		if (originalRecordState != recordState) {
			// Notifies listeners when the record state changed during the visit, before finishing.
			dataManager.dispatch(17, 1, 1048, null);
		}
		// inputEditText is null when onCreate stopped early because no record was passed.
		if (inputEditText != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
		}
		super.finish();
	}

	public int getCheckedCount() {
		return checkedCount;
	}

	public HashMap<Integer, Boolean> getCheckedMap() {
		return ChatFreeActivity.checkedMessages;
	}

	/**
	 * Called from the handler (codes 1039 and 1052), the referral receiver and loadMessages to
	 * refresh the record through the presenter.
	 */
	public void refreshPatientRecord() {
		if (pullBlackPresenter != null) {
			pullBlackPresenter.deleteMessage(userId, sheetId);
		}
	}

	/**
	 * Resets the emotion icon only if the button was selected, then hides the panel host and
	 * deselects both buttons.
	 */
	protected void hideInputPanels() {
		if (emotionButton.isSelected()) {
			emotionButton.setImageResource(R.drawable.selector_emotion_button);
		}
		bottomFragmentHost.setVisibility(View.GONE);
		addButton.setSelected(false);
		emotionButton.setSelected(false);
	}

	/**
	 * The base class calls this through createPresenter. The result is also kept in
	 * pullBlackPresenter, which many methods check for null.
	 */
	public PullBlackPresenter createFeedbackPresenter() {
		pullBlackPresenter = new PullBlackPresenter(this);
		return pullBlackPresenter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				LogUtil.info("ChatActivity", "onActivityResult - requestCode == TAKE_PIC");
				// Ignores camera results for captures this screen did not start.
				if (cameraPending) {
					handleCameraResult();
				}
				break;
			case 1000: {// 快捷回复
				// A picked shortcut reply is confirmed before sending; the type defaults to 1
				// (text).
				String content = data.getStringExtra("shortcut_reply_content");
				showSendConfirmDialog(data.getIntExtra("shortcut_reply_type", 1), content,
						data.getStringExtra("shortcut_reply_labelIds"),
						data.getLongExtra("shortcut_reply_replyId", 0L),
						data.getStringExtra("shortcut_reply_collectDate"));
				break;
			}
			case 1001: {
				// A path from the "path1101" extra is sent like an album image when it looks like
				// an image file.
				String photoPath = data.getStringExtra("path1101");
				LogUtil.verbose("xu", "photo_path:" + photoPath);
				if (ClickUtil.isImageFile(photoPath)) {
					long timeStamp = System.currentTimeMillis();
					LogUtil.verbose("xu", "路径photo_path:" + Scheme.FILE.wrap(photoPath));
					// The local row is inserted before decoding, so a decode failure can mark it
					// failed by timestamp.
					ChatFreeManager.getInstance().insertLocalMessage(userId, Scheme.FILE.wrap(photoPath), 0L, 2,
							0, timeStamp, 0L, friendClientId, sheetId, 0, 0);
					Bitmap bitmap = BitmapUtils.decodeFile(photoPath, 0);
					if (bitmap != null) {
						hideInputPanels();
						ChatFreeManager.getInstance().sendImage(bitmap, timeStamp, friendClientId, sheetId);
					} else {
						onSendFailure(timeStamp);
					}
				} else {
					ToastUtils.showShortToast(context, "文件格式错误，非图片格式");
				}
				break;
			}
			case 1100:// 文章转发
				MyArticleBean myArticleBean = (MyArticleBean) data
						.getSerializableExtra("myArticleBean");
				sendArticleDialog(myArticleBean);
				break;
			case 1300:
				Log.e("xu", "DONATION_COUNT_FLAG-----------");
				// Returning from the donation screen refreshes the sheet info.
				refreshSheetInfo();
				break;
			case 4097:
				// Each selected path gets its own millisecond timestamp. The first non-image path
				// shows a toast and stops the loop, so later selections are not sent.
				for (String path : data.getStringArrayListExtra("select_result")) {
					if (!ClickUtil.isImageFile(path)) {
						ToastUtils.showShortToast(context, "文件格式错误，非图片格式");
						break;
					}
					long timeStamp = System.currentTimeMillis();
					ChatFreeManager.getInstance().insertLocalMessage(userId,
							Scheme.FILE.wrap(path), 0L, 2,
							0, timeStamp, 0L, friendClientId,
							sheetId, 0, 0);
					Bitmap bitmap = BitmapUtils.decodeFile(path, 0);
					if (bitmap != null) {
						hideInputPanels();
						ChatFreeManager.getInstance().sendImage(bitmap,
								timeStamp, friendClientId, sheetId);
					} else {
						onSendFailure(timeStamp);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// 输入面板显示时先收起
		if (bottomFragmentHost.getVisibility() == View.VISIBLE) {
			// Back first closes an open panel.
			hideInputPanels();
			return;
		}
		LogUtil.debug("TAG", "onBackPressed mIsShowCheckbox = " + this.showCheckbox);
		// Quote mode submits the draft unchanged. Normal mode runs the base back behaviour and
		// saves the draft.
		if (this.showCheckbox) {
			submitAdvice(false);
		} else {
			super.onBackPressed();
			saveDraftAndFinish();
		}
	}

	@Override
	public void onClick(View v) {
		// Handles both this screen's buttons and the media-panel buttons wired in
		// initMediaFragment.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.chat_bottom_prompt_two_layout_btn:
			// Stores the close time, so shouldShowPrompt waits 24 h.
			DoctorPrefs.setFreePrompBarLastCloseTime(this, System
					.currentTimeMillis());
			promptTwoLayout.setVisibility(View.GONE);
			break;
		case R.id.chat_switch_btn:
			if (emotionButton.isSelected()) {
				emotionButton
						.setImageResource(R.drawable.selector_emotion_button);
			}
			toggleVoiceInput();
			break;
		case R.id.chat_emotion_btn:// 表情面板按钮
			if (emotionButton != null) {
				// Opening: leaves voice mode, closes the keyboard, hides any current fragment, and
				// shows or adds the single emotion fragment. When the host was hidden, input is
				// disabled for 200 ms while the keyboard closes, and then the host appears, so the
				// two do not compete for space. Closing hides the host and reopens the keyboard.
				if (talkButton.getVisibility() == View.VISIBLE) {
					// 隐藏按住说话按钮
					toggleVoiceInput();
				}
				if (emotionButton.isSelected()) {
					emotionButton.setSelected(false);
					bottomFragmentHost.setVisibility(View.GONE);
					emotionButton
							.setImageResource(R.drawable.selector_emotion_button);
					inputMethodManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					emotionButton
							.setImageResource(R.drawable.selector_switch_keyboard);
					// 隐藏软键盘
					inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					if (currentFragment != null) {
						LogUtil.warn("ChatActivity", "当前Fragment ！= null - hide");
						transaction.hide(currentFragment);
					}
					if (emotionFragment == null) {
						LogUtil.warn("ChatActivity", "表情Fragment == null");
						emotionFragment = new EmotionFragment();
						emotionFragment.setItemClickListener(this);
						transaction.add(R.id.chat_bottom_fragment_host, emotionFragment);
					} else {
						transaction.show(emotionFragment);
						LogUtil.warn("ChatActivity", "表情Fragment != null , 直接显示!");
					}
					currentFragment = emotionFragment;
					transaction.commit();
					emotionButton.setSelected(true);
					addButton.setSelected(false);
					if (bottomFragmentHost.getVisibility() == View.GONE) {
						inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
						scrollToBottom();
						inputEditText.setEnabled(false);
						bottomFragmentHost.postDelayed(new Runnable() {

							@Override
							public void run() {
								bottomFragmentHost.setVisibility(View.VISIBLE);
								inputEditText.setEnabled(true);
							}
						}, 200);
					}
				}
			}
			break;
		case R.id.chat_page_btn_add:// 图片、相机等面板按钮
			if (addButton != null) {
				if (emotionButton.isSelected()) {
					emotionButton
							.setImageResource(R.drawable.selector_emotion_button);
				}
				if (talkButton.getVisibility() == View.VISIBLE) {
					// 隐藏按住说话按钮
					toggleVoiceInput();
				}
				if (addButton.isSelected()) {
					addButton.setSelected(false);
					bottomFragmentHost.setVisibility(View.GONE);
					inputMethodManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					// 隐藏软键盘
					inputMethodManager.hideSoftInputFromWindow(
							inputEditText.getWindowToken(), 0);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					if (currentFragment != null) {
						transaction.hide(currentFragment);
					}
					// The media panel is created on first use and gets fresh reply counts on every
					// open. Handler code 1008 sets it to null so it is rebuilt.
					if (mediaFragment == null) {
						LogUtil.warn("ChatActivity", "点击 + mediaFragment == null 创建");
						initMediaFragment();
						transaction.add(R.id.chat_bottom_fragment_host, mediaFragment);
					} else {
						LogUtil.warn("ChatActivity", "点击 + mediaFragment != null 直接显示");
						transaction.show(mediaFragment);
					}
					currentFragment = mediaFragment;
					mediaFragment.setReplyInfo(replyCount, clientSupportVersion);
					transaction.commit();
					addButton.setSelected(true);
					emotionButton.setSelected(false);
					if (bottomFragmentHost.getVisibility() == View.GONE) {
						inputMethodManager.hideSoftInputFromWindow(
								inputEditText.getWindowToken(), 0);
						scrollToBottom();
						inputEditText.setEnabled(false);
						bottomFragmentHost.postDelayed(new Runnable() {

							@Override
							public void run() {
								bottomFragmentHost.setVisibility(View.VISIBLE);
								inputEditText.setEnabled(true);
							}
						}, 200);
					}
				}
			}
			break;
		case R.id.chat_page_send_btn: {
			LogUtil.debug("ChatActivity", "需要发送消息");
			// The input is cleared before the empty check, so whitespace-only text is cleared too.
			// Any saved draft row is deleted in both cases.
			String inputEditStr = inputEditText.getText().toString().trim();
			inputEditText.setText("");// 清空输入框
			if (TextUtils.isEmpty(inputEditStr)) {
				Toast.makeText(this, "不能发送空白消息", Toast.LENGTH_SHORT).show();
			} else {
				LogUtil.verbose("xu", "ChatFreeActivity----contentStr:" + inputEditStr);
				sendTextMessage(inputEditStr);
			}
			// 如果存在草稿就删除草稿
			deleteDraftRecord();
			break;
		}
		case R.id.chat_bottom_plan_btn:
			openPlanList();
			break;
		case R.id.chat_media_album_btn:
			pickImages();
			break;
		case R.id.chat_media_takepic_btn:// 拍照
			// Without mounted external storage, the camera is not started. One manufacturer gets
			// an in-app camera writing to the same file path; other devices use the system capture
			// intent with EXTRA_OUTPUT. The old file is deleted first, so handleCameraResult's
			// exists check reflects this capture.
			if (FileUtil.isExternalStorageMounted()) {
				cameraPending = true;
				String manufacturer = Build.MANUFACTURER;
				LogUtil.debug("ChatActivity", manufacturer);
				if (!TextUtils.isEmpty(manufacturer) && manufacturer.toUpperCase().contains("SAMSUNG")) {
					CustomCameraActivity.launch(this, FileCacheManager.getDirectory(2) + "avatar.jpg", 10);
				} else {
					File file = new File(FileCacheManager.getDirectory(2), "avatar.jpg");
					if (file.exists()) {
						file.delete();
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileCacheManager.getDirectory(2), "avatar.jpg")));
					startActivityForResult(intent, 10);
				}
			}
			break;
		case R.id.chat_media_shortcut_btn:
			hideInputPanels();
			// 快捷回复
			startActivityForResult(new Intent(context, ShortCutReplyActivity.class), 1000);
			break;
		case R.id.chat_media_article_btn:
			hideInputPanels();
			// 文章转发
			startActivityForResult(new Intent(context, MyArticleActivity.class), 1100);
			break;
		case R.id.chat_media_plan_btn:
			openPlanList();
			break;
		case R.id.tv_donation_count:
			hideInputPanels();
			// Flag 2 opens the donation screen only when the client supports it and no reply was
			// added. Flag 1 shows that the question is solved.
			if (donationFlag == 2) {
				if (clientSupportVersion != 0 && replyCount <= 0) {
					DonationCountActivity.start(this, sheetId);
				} else if (clientSupportVersion == 0) {
					ToastUtils.showShortToast(this, "用户版本不支持");
				} else if (replyCount > 0) {
					ToastUtils.showShortToast(this, "医生已经赠送过");
				}
			} else if (donationFlag == 1) {
				ToastUtils.showShortToast(this, "问题单已解决");
			}
			break;
		case R.id.person_layout:
			if (recordBean != null) {
				AppHelper.openPatientPage(this, recordBean.getConsulterId(), recordBean.getRecordPatientType(), recordBean.getConsulterName(), recordBean.getFriendCliendId(), recordBean.getConsulterType());
				EventReporter.getInstance().reportDefaultEvent(getClass().getSimpleName(), "ChatFreeCardClick");
			}
			break;
		case R.id.consult_evaluate_help_img: {
			Intent intent = new Intent(context, NormalWebActivity.class);
			intent.putExtra("url", ApiUrls.assessDetailsUrl);
			startIntent(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the intent and, when no record is passed, quits with a toast; otherwise it copies
		// the record fields into state. The recorder and player are created before initViews needs
		// the player. The message list and uiHandler exist before initChatData loads and scrolls.
		// A restored instance replaces the panel host content with a new media fragment.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_free);
		LogUtil.debug("ChatActivity", "ChatActivity onCreate＝＝＝＝＝＝");
		Intent intent = getIntent();
		showCheckbox = intent.getBooleanExtra("isShowCheckbox", false);
		adviceAction = intent.getStringExtra("adviceDocumentAction");
		LogUtil.debug("ChatActivity", "mAdviceDocumentAction-->" + adviceAction);
		donationFlag = intent.getIntExtra("flagDonationButton", 0);
		recordBean = (RecordDbBean) intent.getSerializableExtra("recordBean");
		if (recordBean == null) {
			ToastUtils.showShortToast(this, "数据异常,请稍候再试");
			this.finish();
			return;
		}
		friendClientId = recordBean.getFriendCliendId();

		friendName = recordBean.getFriendName();
		friendHeadImg = recordBean.getFriendHeadImg();
		sheetId = recordBean.getSheetId();

		LogUtil.verbose("xu", "chatfreeActivity---------mRecordBean:" + recordBean);
		recordContent = recordBean.getRecordContent();
		recordSympList = recordBean.getRecordSympList();
		recordPicList = recordBean.getRecordPicList();
		recordStartTime = recordBean.getRecordStartTime();
		recordDuration = recordBean.getRecordDuration();
		recordCreateTime = recordBean.getRecordCreateTime();

		recordState = recordBean.getRecordState();
		// Kept so finish can compare it with the current state.
		originalRecordState = recordState;

		doctorAdvice = recordBean.getDoctorAdvice();
		doctorAnalysis = recordBean.getDoctorAnalysis();
		feedbackResource = recordBean.getFeedbackResource();
		feedbackDraft = recordBean.getFeedbackResourceDraft();
		recordIsRead = recordBean.getRecordIsRead();

		canAppeal = recordBean.getCanAppeal();
		comment = recordBean.getComment();
		isPraise = recordBean.getIsPraise();
		recSpeed = recordBean.getRecSpeed();
		medicalLevel = recordBean.getMedicalLevel();
		serviceAttitude = recordBean.getServiceAttitude();
		clientAssessId = recordBean.getClientAssessId();
		score = recordBean.getScore();
		doctorAppealState = recordBean.getDoctorAppealState();
		evaluateTagList = recordBean.getEvaluateTagList();
		referralInfo = recordBean.getReferralInfo();
		rejectTitle = recordBean.getRejectTitle();// 驳回原因-标题
		rejectReason = recordBean.getRejectReason();// 驳回原因-内容
		canVoice = recordBean.getCanVoice();
		recordBean.getMsgType();
		app = (DoctorApplication) getApplication();

		userId = app.getUserId();

		GetDoctorInfoRequest.DoctorInfoEntity doctorInfoEntity = app.getDoctorInfo();

		if (doctorInfoEntity != null) {
			doctorHeadUrl = doctorInfoEntity.getHeadUrl();
			doctorName = doctorInfoEntity.getUserName();
		}

		// 传给列表的参数
		Bundle dataBundle = new Bundle();
		// The bundle gets the friend name before truncateTitle shortens it below.
		dataBundle.putString("userId", userId);
		dataBundle.putString("userHeadImg", doctorHeadUrl);
		dataBundle.putString("userName", doctorName);

		dataBundle.putLong("friendCliendId", friendClientId);
		dataBundle.putString("friendName", friendName);
		dataBundle.putString("friendHeadImg", friendHeadImg);

		dataBundle.putLong("sheetId", sheetId);

		dataBundle.putString("recordContent", recordContent);
		dataBundle.putString("recordSympList", recordSympList);
		dataBundle.putString("recordPicList", recordPicList);
		dataBundle.putString("recordStartTime", recordStartTime);
		dataBundle.putString("recordDuration", recordDuration);
		dataBundle.putString("recordCreateTime", recordCreateTime);
		dataBundle.putInt("recordState", recordState);
		dataBundle.putString("recordAdvice", doctorAdvice);
		dataBundle.putString("recordAnalysis", doctorAnalysis);
		dataBundle.putString("feedbackResource", feedbackResource);
		dataBundle.putString("msgTime", recordBean.getMsgTime());
		dataBundle.putInt("contentType", recordBean.getContentType());
		dataBundle.putInt("msyType", recordBean.getMsgType());

		// 获取语音录制对象
		if (this.voiceRecorder == null) {
			this.voiceRecorder = new VoiceRecorder(this);
		}
		// 获取语音播放对象
		if (this.voicePlayer == null) {
			this.voicePlayer = new VoicePlayer(this);
		}

		// An empty friend name falls back through firstNonEmpty with the friend id, and the result
		// is shortened for display.
		friendName = AppHelper.firstNonEmpty(friendName, "", friendClientId);
		if (!TextUtils.isEmpty(friendName)) {
			friendName = truncateTitle(friendName);
		}
		// 初始化UI和监听
		initViews();
		setListeners();
		registerMessageHandler();
		// 注册接受转诊后的广播
		this.registerReferralReceiver();

		if (messages == null) {
			this.messages = new ArrayList<ChatHistoryDbBean>();
		}
		messageAdapter = new MessageChatFreeAdapter(this, messages, voicePlayer, dataBundle, showCheckbox, recordBean.getConsulterType());
		messageAdapter.setSendFailListener(this);
		messageAdapter.setImageClickCallback(this);
		chatListView.setAdapter(messageAdapter);
		messageAdapter.setListView(chatListView);
		messageAdapter.setSelectPosition(doctorAppealState);
		uiHandler = new Handler();
		if (savedInstanceState != null) {
			initMediaFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.chat_bottom_fragment_host, mediaFragment);
			transaction.commit();
		}
		// Runs after the adapter is attached, because loading writes through it.
		initChatData();
		messageAdapter.setVoicePlayListener(new MessageChatFreeAdapter.VoicePlayListener() {
			@Override
			public void onVoicePlayed() {
				voiceClickListener.stopPlaying();
			}
		});
		messageAdapter.setCallbacks(new MessageChatFreeAdapter.ChatActionListener() {

			@Override
			public void onReasonClick() {
				// Shows the rejection reason dialog only when a title exists.
				if (!TextUtils.isEmpty(rejectTitle)) {
					final ComplainReasonDialog complainDialog = new ComplainReasonDialog(context);
					complainDialog.setTitle(rejectTitle);
					complainDialog.setMessage(rejectReason);
					complainDialog.setCloseListener(new ComplainReasonDialog.ComplainCloseListener() {

						@Override
						public void onCloseClick(View v) {
							if (complainDialog.isShowing()) {
								complainDialog.dismiss();
							}
						}
					});

					complainDialog.show();
				}
			}

			@Override
			public void onShortcutReply(String content) {
				SetShortCutReplyActivity.start(context, content, "from_chat", "", recordBean);
			}

			@Override
			public void onResend(String content, int type) {
				SetLabelActivity.startForRecord(context, content, type, "from_chat", "", recordBean);
			}
		}, new MessageChatBaseAdapter.EvaluateListener() {

			@Override
			public void onComplainClick() {
				openComplain();
			}

			@Override
			public void onEvaluateSaved() {
				if (recordBean != null) {
					AppHelper.openPatientPage(ChatFreeActivity.this, recordBean.getConsulterId(), recordBean.getRecordPatientType(), recordBean.getConsulterName(), recordBean.getFriendCliendId(), recordBean.getConsulterType());
				}
			}
		});
		// The base title is hidden; the title bars are configured through getTitleLayout.
		setTitleHidden(true);
		// Keyboard open and close events arrive in onKeyboardStateChanged.
		new KeyboardStateWatcher(this).setOnKeyboardStateChangeListener(this);
		// 请求记录详情
		refreshSheetInfo();
	}

	@Override
	protected void onDestroy() {
		// Stops playback, clears the open-chat statics, drops queued callbacks and unregisters the
		// referral receiver.
		if (voicePlayer != null && voicePlayer.isPlaying()) {
			voicePlayer.stopPlayback();
		}
		LabelStyles.isFreeChatOpen = false;
		LabelStyles.freeChatFriendClientId = 0L;
		LabelStyles.freeChatSheetId = 0L;
		if (uiHandler != null) { // 移除未处理的消息
			uiHandler.removeCallbacksAndMessages(null);
		}
		if (this.referralReceiver != null) {
			unregisterReceiver(this.referralReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Handles emotion grid taps. A positive tag inserts the emotion name at index tag-1,
		// rendered as an image span; it replaces any selection, or is appended when there is no
		// cursor. A tag of 0 or below deletes: if an emotion name ends exactly at the cursor it is
		// removed whole, otherwise one character is removed.
		if (view.getTag() != null) {
			int emotionIndex = Integer.parseInt(view.getTag().toString());
			if (emotionIndex > 0) {
				Bitmap bitmap = (Bitmap) view
						.getTag(R.id.id_emotion_bitmap);
				ImageSpan imageSpan = new ImageSpan(this, bitmap);

				// 获取表情字符串
				String name = EmotionUtils.EMOTION_NAMES[emotionIndex - 1];
				SpannableString ss = new SpannableString(name);
				ss.setSpan(imageSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int start = inputEditText.getSelectionStart();
				int end = inputEditText.getSelectionEnd();
				if (start < 0) {
					inputEditText.append(ss);
				} else {
					Editable editText = inputEditText.getText();
					editText.replace(Math.min(start, end),
							Math.max(start, end), ss, 0, ss.length());
				}
			} else {
				// 删除光标前的表情或字符
				String text = inputEditText.getText().toString();
				int index = inputEditText.getSelectionStart();
				if (!TextUtils.isEmpty(text) && index > 0) {
					String subText = text.substring(0, index);
					int[] matchArray = EmotionUtils.findLastEmotion(subText);
					// findLastEmotion returns a start and an end; an end of 0 means no match.
					if (matchArray[1] != 0 && matchArray[1] == subText.length()) {
						inputEditText.getEditableText().delete(matchArray[0],
								matchArray[1]);
					} else {
						inputEditText.getEditableText().delete(index - 1,
								index);
					}
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.info("ChatActivity", "onRestoreInstanceState ---------------------------------------------");

		// When a recreated activity had a pending capture, the saved photo is consumed here.
		if (savedInstanceState != null) {
			LogUtil.debug("ChatActivity", "onRestoreInstanceState - savedInstanceState != null");
			if (savedInstanceState.getBoolean("startCamera")) {
				handleCameraResult();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.info("ChatActivity", "ChatActivity onResume--------------------------");
		// The feedback draft is re-read from the database on every resume and copied into
		// recordBean, so intents built later carry it.
		feedbackDraft = RecordChatDao.getFeedbackDraft(context, this.friendClientId, userId, sheetId);
		if (this.recordBean != null) {
			this.recordBean.setFeedbackResourceDraft(feedbackDraft);
		}
		if (fontSize == 1) {
			inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		} else {
			inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}
		if (focusButton != null) {
			focusButton.updateUiFromDb();
		}
		// Tags are reloaded on every resume.
		loadTagsForCard();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.info("ChatActivity", "onSaveInstanceState ---------------------------------------------");

		outState.putBoolean("startCamera", this.cameraPending);
	}

	/**
	 * 根据滑动方向显示或隐藏用户信息栏
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 第一个可见子视图距离listView顶部的距离
		View firstChild = view.getChildAt(0);
		// A change in the first visible item decides the direction directly; otherwise the top
		// offset must move by more than 10 px. Upward movement hides the person bar and downward
		// movement shows it. At the top (first item 0), an upward move counts only past 250 px.
		// Example: previous offset -15, now -30, first item 0: -30 < -25, but |-30| is at most
		// 250, so nothing changes.
		int topOffset;

		if (firstChild == null) {
			topOffset = 0;
		} else {
			topOffset = firstChild.getTop();
		}

		// 1: 向上滑动，2: 向下滑动，0: 未滑动
		int scrolled;
		if (firstVisibleItem > lastFirstVisible) {
			scrolled = 1;
		} else if (firstVisibleItem < lastFirstVisible) {
			scrolled = 2;
		} else if (topOffset < lastTopOffset - 10) {
			if (firstVisibleItem != 0) {
				scrolled = 1;
			} else if (Math.abs(topOffset) > 250) {
				scrolled = 1;
			} else {
				scrolled = 0;
			}
		} else if (topOffset > lastTopOffset + 10) {
			scrolled = 2;
		} else {
			scrolled = 0;
		}

		lastFirstVisible = firstVisibleItem;
		lastTopOffset = topOffset;

		if (scrolled == 2 && personLayout.getVisibility() == View.GONE) {
			personLayout.startAnimation(showAnimation);
			personLayout.setVisibility(View.VISIBLE);
		} else if (scrolled == 1 && personLayout.getVisibility() == View.VISIBLE) {
			personLayout.startAnimation(hideAnimation);
			personLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Popups are disabled during flings and re-enabled when the list is idle; touch scrolling
		// leaves them as they are.
		this.scrollState = scrollState;
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			messageAdapter.setPopupDisabled(false);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			messageAdapter.setPopupDisabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 发送成功后的处理
	 *
	 * @param action
	 * @param result
	 */
	@Override
	public void onSucess(int action, ChatSessionBean result) {
		// Request listener entry point; it forwards to onSendSuccess.
		onSendSuccess(action, result);
	}

	@Override
	public void onDone() {
		loadingDialog.dismiss();
	}

	/**
	 * Calls the presenter with the sheet id. It runs at the end of onCreate and after returning
	 * from the donation screen.
	 */
	public void refreshSheetInfo() {
		if (pullBlackPresenter != null) {
			pullBlackPresenter.addToBlacklist(sheetId);
		}
	}

	@Override
	public BasePresenter createPresenter() {
		return createFeedbackPresenter();
	}

	/**
	 * An inner class so it can reach bottomLayout. On a referral broadcast it hides the input and
	 * refreshes the record.
	 */
	private class ReferralReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.verbose("xu", "接受了转诊的广播了啦!");
			// 转诊后隐藏输入栏
			bottomLayout.setVisibility(View.GONE);
			refreshPatientRecord();
		}
	}
}
