/*
 * Shows one quick-consultation chat between the signed-in doctor and one patient, identified by
 * friendClientId and sheetUuid, using a RecordQuickDbBean passed in the launching intent. onCreate
 * builds the list headers and footers, wires an adapter over historyList and registers a
 * MessageHandler with dataManager. initChatSession then marks the chat as open in static
 * LabelStyles fields, loads the newest 20 stored rows from QuickChatDao and starts the countdown.
 * Every outgoing message is first inserted locally by createMessage and shown at once. Text goes
 * straight to the presenter, while images and voice are uploaded by FileUploader first. Presenter
 * results arrive in onResult, and failures mark the row with send state 2.
 */
package com.pribelio.doctor.activity.im;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.FileUtil;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.CaseDescQuickActivity;
import com.pribelio.doctor.activity.ComplainActivity;
import com.pribelio.doctor.activity.ConsultHistoryActivity;
import com.pribelio.doctor.activity.DoctorPlanListActivity;
import com.pribelio.doctor.activity.EvaluationUserActivity;
import com.pribelio.doctor.activity.ImageBrowseActivity;
import com.pribelio.doctor.activity.MyArticleActivity;
import com.pribelio.doctor.activity.NormalWebActivity;
import com.pribelio.doctor.activity.ShortCutReplyActivity;
import com.pribelio.doctor.adapter.im.MessageChatBaseAdapter;
import com.pribelio.doctor.adapter.im.MessageChatQuickAdapter;
import com.pribelio.doctor.app.BaseMvpActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.chat.FocusPatientManager;
import com.pribelio.doctor.chat.NotificationHelper;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.config.LabelStyles;
import com.pribelio.doctor.db.FocusPatientDao;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.db.ShortcutReplyDao;
import com.pribelio.doctor.db.TagGroupingDao;
import com.pribelio.doctor.db.bean.ChatQuickDraftDbBean;
import com.pribelio.doctor.db.bean.ChatQuickHistoryDbBean;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.download.FileCacheManager;
import com.pribelio.doctor.download.FileUploader;
import com.pribelio.doctor.fragment.im.ChatMediaFragment;
import com.pribelio.doctor.fragment.im.EmotionFragment;
import com.pribelio.doctor.mvp.base.BasePresenter;
import com.pribelio.doctor.mvp.callback.QuickCallbacks;
import com.pribelio.doctor.chat.presenter.ChatQuickPresenter;
import com.pribelio.doctor.protocol.FileUploadRequest;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.protocol.PatientInfoRequest;
import com.pribelio.doctor.protocol.RecordQuickDetailRequest;
import com.pribelio.doctor.protocol.bean.ChatMsg;
import com.pribelio.doctor.protocol.bean.ChatRoomBean;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.protocol.bean.MyArticleBean;
import com.pribelio.doctor.protocol.bean.PatientInfoBean;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.protocol.bean.TagGroupingBean;
import com.pribelio.doctor.service.NewMsgNotifyReceiverService;
import com.pribelio.doctor.utils.AppUtils;
import com.pribelio.doctor.utils.BitmapUtils;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.utils.EmotionUtils;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.utils.FileCopyUtils;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.ListUtils;
import com.pribelio.doctor.utils.NetworkUtils;
import com.pribelio.doctor.utils.PermissionUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.utils.TagFlowFiller;
import com.pribelio.doctor.utils.TextViewDrawableUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.CountdownProgressView;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.FocusBtnView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pribelio.doctor.view.dialog.ComplainReasonDialog;
import com.pribelio.doctor.view.dialog.ConfirmDialog;
import com.pribelio.doctor.view.dialog.LoadingDialog2;
import com.pribelio.doctor.view.dialog.ReplyPreviewDialog;
import com.pribelio.doctor.view.multi_image_selector.MultiImageSelectorActivity;
import com.pribelio.doctor.view.ptr.LoadingIconsAnimationView;
import com.pribelio.doctor.view.window.MenuWindow;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The implemented interfaces connect several sources to this one object. Scroll callbacks track
 * the list direction. onItemClick receives taps on the emoji grid. ShortcutReplyListener delivers
 * onReplyTextSelected, ResendListener delivers onResendRequested, and QuickResultListener delivers
 * the presenter's onResult, onFailure2, onMessage and onDone. The activity also acts as the click
 * listener for the buttons of the media fragment and the header views.
 */
public class ChatQuickActivity extends BaseMvpActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, MessageChatQuickAdapter.ShortcutReplyListener, MessageChatQuickAdapter.ResendListener, QuickCallbacks.QuickResultListener {

    /**
     * Last state passed to onScrollStateChanged. It is written and read only inside that method.
     */
    int scrollState;

    /**
     * Index of the first visible row at the previous onScroll call. The next call compares against
     * it.
     */
    int lastFirstVisible;

    /**
     * Pixel top of the first visible child at the previous onScroll call, or 0 when the list had
     * no children.
     */
    int lastChildTop;

    /**
     * Derives scrollDirection for animatePersonCard: 1 when the list moves toward later rows, 2
     * when it moves back toward earlier ones. A change of first visible index decides it at once.
     * Otherwise the top of the first child must move by more than 10 px. Example: index stays 3,
     * last top -20, new top -40; -40 < -30, so direction becomes 1. At index 0, a move toward
     * later rows counts only once the top is more than 250 px off, so small drags on the first
     * rows leave the direction unchanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // getChildAt(0) is null while the list has no laid-out children, and currentTop then stays
        // 0.
        View firstChild = view.getChildAt(0);
        int currentTop = 0;
        if (firstChild != null) {
            currentTop = firstChild.getTop();
        }
        if (firstVisibleItem > lastFirstVisible) {
            scrollDirection = 1;
        } else if (firstVisibleItem < lastFirstVisible) {
            scrollDirection = 2;
        } else {
            if (currentTop < lastChildTop - 10) {
                if (firstVisibleItem == 0) {
                    if (Math.abs(currentTop) > 250) {
                        scrollDirection = 1;
                    }
                } else {
                    scrollDirection = 1;
                }
            } else if (currentTop > lastChildTop + 10) {
                scrollDirection = 2;
            }
        }
        // Both values are stored only after the comparison, so every call measures movement since
        // the previous frame.
        lastFirstVisible = firstVisibleItem;
        lastChildTop = currentTop;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int newState) {
        // Popups on list rows are disabled only while the list flings and are re-enabled when it
        // comes to rest. The touch-scroll state leaves the previous setting in place.
        this.scrollState = newState;

        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                adapter.setPopupDisabled(true);
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                adapter.setPopupDisabled(false);
                break;

            default:
                break;
        }
    }

    /**
     * Failure callback bound to one outgoing message bean. sendMessageToServer hands a new
     * instance to the presenter for each send. Whatever the failure, it posts a send-failed
     * notification through returnToHome and marks the row as failed through resendMessage.
     */
    public class FailureListener implements Request.FailResponseListner {
        ChatQuickHistoryDbBean bean;

        public FailureListener(ChatQuickHistoryDbBean bean) {
            this.bean = bean;
        }

        @Override
        public void onFailure(int failType, int requestType, int retcode, String msg) {
            // Only this pair of codes adds a toast saying the user is blocked. 87 is also the
            // method number that onResult routes to handleSendSuccess. Every other failure skips
            // the toast but is still notified and marked failed.
            if (failType == 87 && retcode == 1063) {
                ToastUtils.showLongToast(context, "用户已被拉黑");
            }
            returnToHome();
            resendMessage(bean);
        }
    }


    /**
     * Request codes for startActivityForResult. They must stay distinct, because onActivityResult
     * picks its branch by these values alone.
     */
    private static final int REQUEST_CAMERA = 10;

    private static final int REQUEST_ALBUM = 4097;

    private static final int REQUEST_SHORTCUT_RELY = 1000;

    private static final int REQUEST_SHORTCUT_ARTICLE = 1100;

    private static final int REQUEST_SHORTCUT_CASE = 1200;

    private static final int REQUEST_SHORTCUT_TAKEPIC = 1001;

    /**
     * Record of this consultation, taken from the intent. MessageHandler case 1070 replaces it
     * when a record with the same sheet uuid arrives.
     */
    private RecordQuickDbBean recordBean;
    /**
     * Backing list of the adapter. loadMessages clears and refills this same instance, so the
     * adapter never needs a new reference.
     */
    private List<ChatQuickHistoryDbBean> historyList;
    private MessageChatQuickAdapter adapter;
    private Handler handler;
    private DoctorApplication app;
    private String userId;
    private String doctorHeadUrl;
    private String doctorName;
    private long friendClientId;
    private String friendName;
    private String friendHeadImg;
    private String sheetUuid;
    /**
     * msgStr of every image message (msgType 2) in the loaded window. collectImageUrls rebuilds it
     * on each load, and onReplyTextSelected uses it to find the index of a tapped picture.
     */
    private ArrayList<String> chatImageUrls;
    /**
     * Disease picture URLs, in the same order as the thumbnails in the disease header.
     * showDiseasePic opens the browser on this list.
     */
    private ArrayList<String> diseasePicUrls;
    private InputMethodManager inputMethodManager;
    /**
     * Set just before the camera is launched and saved in onSaveInstanceState. If the activity is
     * recreated while the camera is open, onRestoreInstanceState can still process the photo.
     */
    private boolean cameraPending = false;
    /**
     * While true, btnTouchListener consumes every touch without recording. This class only ever
     * resets it to false when a bottom panel opens.
     */
    private boolean sendLocked;
    /**
     * Guards finishVoiceRecord so that one recording is finished only once, whether by release,
     * cancel or onDestroy. The next press on the talk button resets it.
     */
    boolean voiceFinished = false;
    private EmotionFragment emotionFragment;
    private ChatMediaFragment mediaFragment;
    /**
     * Fragment currently shown in the bottom host. It is hidden before another fragment is shown
     * there, so the emoji and media panels never overlap.
     */
    private Fragment currentFragment;

    ListView messageListView;
    private RelativeLayout chatLayout;
    private RelativeLayout chatBottomLayout;
    private LinearLayout bottomCloseLayout;
    private TextView bottomPromptText;
    private RelativeLayout progressFooter;
    private LoadingIconsAnimationView loadingView;

    private ImageView switchBtn;
    ImageView emotionBtn;
    ImageView addBtn;
    private ImageView sendBtn;
    Button talkBtn;
    private EditText inputEditText;
    private View bottomFragmentHost;

    private Animation showAnimation;
    private Animation hideAnimation;

    private static final int RECORD_REQUEST_CODE = 94;

    // progress
    private CountdownProgressView progressView;

    /**
     * Start time of the consultation, from the record. Together with elapsedMillis, computed once
     * in onCreate, it seeds the countdown. The remaining time is therefore measured from the
     * moment this activity was created.
     */
    private long recordBeginTime;

    private long elapsedMillis;

    /**
     * Allowed length of one consultation in seconds, read from DoctorPrefs. initProgress
     * multiplies it by 1000.
     */
    private int maxRecordSeconds;

    /**
     * 0 while the patient has not been evaluated. With a finished record, initProgress and
     * handleBack then open EvaluationUserActivity. MessageHandler case 1028 sets it to 1.
     */
    private int isEvaluated;

    private TextView userNameText;

    private TextView userNameTitleText;

    private CircleImageView userAvatarImg;

    private MenuWindow menuWindow;

    /**
     * 0 while the consultation runs: the countdown shows and the menu offers reminder, report and
     * history. onQuickRecordFinished and MessageHandler case 1028 move it to 1.
     */
    private int recordState;

    /**
     * Set by onResendRequested and consumed by resendMessage, which clears it after choosing which
     * update call to use.
     */
    boolean resendPending = false;


    private Gson gson;

    //评价内容
    private int canAppeal;
    /**
     * These evaluation fields start from the intent record and are overwritten by applyRecord
     * whenever a newer record arrives. The menu, the footer and the complaint screen all read
     * them.
     */
    private String comment;
    private int isPraise;
    private int recSpeed;
    private int medicalLevel;
    private int serviceAttitude;
    /**
     * When both clientAssessId and score are non-zero, showEvaluationClosed replaces the input bar
     * with the closed bar.
     */
    private int clientAssessId;
    private int score;
    private int doctorAppealState;
    private String evaluateTagList;
    private String rejectTitle;
    private String rejectReason;
    private String caseDesc;

    private ViewGroup evaluateLayout;
    private TextView evaluateDescText;
    private TextView evaluateLevelText;
    private TextView evaluateAttitudeText;
    private ImageView evaluateHelpImg;

    private ChatQuickPresenter chatPresenter;

    private LinearLayout personLayout;
    private FocusBtnView focusBtn;
    private FlowLayout personInfoLayout;
    private ImageView personInfoWhoImg;
    private TextView personInfoWhoText;
    private LinearLayout personInfoAgeLayout;
    private TextView personInfoAgeText;
    private ImageView personInfoInfoImg;
    private TextView personInfoInfoText;
    private LinearLayout personInfoAddressLayout;
    private TextView personInfoAddressText;
    private LinearLayout layoutAllergy;
    private TextView textAllergyState;
    private TextView textAllergy;

    private FlowLayout tagLayout;
    private ImageView ivTagRecent;
    /**
     * Value from the record detail request. 1, 2 and 3 each pick a different icon in the tag row,
     * and any other value hides that row.
     */
    int patientLabel;
    private LinearLayout llTag;

    private View caseLayout;
    private TextView caseText;
    /**
     * Screen width minus 138 dp, recomputed each time tags are filled. TagFlowFiller lays labels
     * out within this width.
     */
    private int labelMaxWidth;
    private SparseArray<String> tagNameMap;

    private Button bottomPlanBtn;

    /**
     * Id of the draft row restored by restoreDraft, or 0 if none was found. The send button
     * deletes that row after a send.
     */
    private int draftId;

    private LoadingDialog2 loadingDialog;

    /**
     * Y position of the last ACTION_DOWN on the list. ACTION_UP compares touchUpY against it to
     * tell a pull downward from a push upward.
     */
    private float touchDownY = 0.0F;

    private float touchUpY = 0.0F;

    private boolean scrollingDown = true;

    /**
     * Gate for pull-to-load. It is cleared as soon as a load is scheduled, so repeated pulls
     * during the 1.5 s delay schedule nothing more. loadMoreHistory and refreshMessages set it
     * back to true.
     */
    private boolean hasMoreHistory = true;

    /**
     * True when the first load found no local rows and asked the server instead. refreshMessages
     * clears it once rows exist.
     */
    private boolean noHistoryYet = false;

    /**
     * 0 until the first detected scroll, then 1 or 2 as set in onScroll.
     */
    private int scrollDirection = 0;


    /**
     * Number of stored rows for this chat. historyOffset is the first row index of the window
     * passed as "limit offset,N" to the DAO query.
     */
    private int historyCount;
    private int historyOffset = 0;


    /**
     * True while the finger has been dragged outside the talk button's box, or after a system
     * cancel. finishVoiceRecord receives it as the canceled flag.
     */
    boolean cancelDeclared = false;

    View bottomLine;
    private View cardView;

    VoiceRecorder audioRecorder;
    private VoicePlayer audioPlayer;

    /**
     * Quits with a toast when the intent has no record; none of the views or fields below are set
     * up then. Otherwise the record fields are read first, because initViews and the header
     * builders read recordBean, friendClientId and sheetUuid. The adapter is built after
     * initViews, since the ListView must exist. initChatSession runs after the adapter, because
     * loadMessages notifies it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_quick);
        LogUtil.debug("ChatQuickActivity", "ChatActivity onCreate＝＝＝＝＝＝");
        recordBean = (RecordQuickDbBean) getIntent().getSerializableExtra("recordQuickDbBean");
        if (recordBean == null) {
            ToastUtils.showShortToast(this, "数据异常,请稍候再试");
            finish();
        } else {
            friendClientId = recordBean.getFriendCliendId();
            friendName = recordBean.getFriendName();
            friendHeadImg = recordBean.getFriendHeadImg();
            sheetUuid = recordBean.getSheetUuId();
            recordBeginTime = recordBean.getRecordBeginTime();
            // Wall-clock time since the consultation began, fixed at creation. Example: begin time
            // 1,000,000 and now 1,120,000 give 120,000 ms already used.
            elapsedMillis = System.currentTimeMillis() - recordBeginTime;
            isEvaluated = recordBean.getIsEvaluated();
            maxRecordSeconds = DoctorPrefs.getDurationPerOrder(this);
            recordState = recordBean.getRecordState();

            //评论初始化相关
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
            rejectTitle = recordBean.getRejectTitle();
            rejectReason = recordBean.getRejectReason();
            caseDesc = recordBean.getCaseDesc();


            app = (DoctorApplication) getApplication();
            userId = app.getUserId();
            GetDoctorInfoRequest.DoctorInfoEntity doctorInfo = app.getDoctorInfo();
            if (doctorInfo != null) {
                doctorHeadUrl = doctorInfo.getHeadUrl();
                doctorName = doctorInfo.getUserName();
            }

            // Identity data for both sides, handed to the adapter for drawing message rows. It is
            // filled before friendName is shortened below, so the adapter receives the full name.
            Bundle extras = new Bundle();
            extras.putString("userId", userId);
            extras.putString("userHeadImg", doctorHeadUrl);
            extras.putString("userName", doctorName);
            extras.putLong("friendCliendId", friendClientId);
            extras.putString("friendName", friendName);
            extras.putString("friendHeadImg", friendHeadImg);
            extras.putString("sheetUuId", sheetUuid);
            extras.putInt("recordState", recordState);

            audioRecorder = new VoiceRecorder(this);
            audioPlayer = new VoicePlayer(this);

            // Shortens long names with "..". When the weighted length is over 12 and equals the
            // plain length, the first 12 characters are kept. When the two lengths differ, only 6
            // are kept. Example: a 15-character name whose two lengths are both 15 becomes its
            // first 12 characters plus "..". The shortened value is later passed to the evaluation
            // screen.
            friendName = AppHelper.firstNonEmpty(friendName, "", friendClientId);
            if (!TextUtils.isEmpty(friendName)) {
                int length = StringUtils.getLength(friendName);
                int weightLength = StringUtils.getWeightedLength(friendName);
                if (weightLength > 12) {
                    if (length == weightLength) {
                        friendName = friendName.substring(0, 12) + "..";
                    } else { // 汉字字符
                        friendName = friendName.substring(0, 6) + "..";
                    }
                }
            }

            diseasePicUrls = new ArrayList<>();
            chatImageUrls = new ArrayList<>();

            initViews();
            bindListeners();
            registerMessageHandler();

            historyList = new ArrayList<>();
            adapter = new MessageChatQuickAdapter(this, historyList, audioPlayer, extras);
            adapter.setResendListener(this);
            adapter.setShortcutReplyListener(this);
            messageListView.setAdapter(adapter);
            adapter.setListView(messageListView);
            adapter.setSelectedPosition(doctorAppealState);

            handler = new Handler();

            // On recreation, a fresh media fragment replaces whatever the host held. Its click
            // listeners then point at this instance rather than at the destroyed one.
            if (savedInstanceState != null) {
                initMediaFragment();
                FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
                fragTrans.replace(R.id.chat_bottom_fragment_host, mediaFragment);
                fragTrans.commit();
            }

            initChatSession();
            setTitleHidden(true);

            // The reason listener opens a dialog only when rejectTitle is non-empty. The evaluate
            // listener opens the complaint screen, or the patient page once an evaluation is
            // saved.
            adapter.setListeners(new MessageChatQuickAdapter.ReasonClickListener() {
                        @Override
                        public void onReasonClick() {
                            if (!TextUtils.isEmpty(rejectTitle)) {
                                final ComplainReasonDialog dialog = new ComplainReasonDialog(context);
                                dialog.setTitle(rejectTitle);
                                dialog.setMessage(rejectReason);
                                dialog.setCloseListener(new ComplainReasonDialog.ComplainCloseListener() {
                                    @Override
                                    public void onCloseClick(View v) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                    , new MessageChatBaseAdapter.EvaluateListener() {
                        @Override
                        public void onComplainClick() {
                            openComplain();
                        }

                        @Override
                        public void onEvaluateSaved() {
                            if (recordBean != null) {
                                AppHelper.openPatientPage(ChatQuickActivity.this,
                                        recordBean.getConsulterId(),
                                        recordBean.getPatientType(),
                                        recordBean.getConsulterName(),
                                        recordBean.getFriendCliendId(), recordBean.getConsulterType());
                            }
                        }
                    });
        }
    }

    /**
     * Stops audio playback and the countdown. A recording still in progress is finished as
     * canceled, so no voice message is sent. Resetting the LabelStyles fields tells other code
     * that no quick chat is open any more.
     */
    @Override
    protected void onDestroy() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stopPlayback();
        }
        if (progressView != null) {
            progressView.stop();
        }
        if (audioRecorder != null && audioRecorder.recorder != null && !voiceFinished) {
            finishVoiceRecord(true);
        }
        LabelStyles.isQuickChatOpen = false;
        LabelStyles.quickChatFriendClientId = 0L;
        LabelStyles.quickChatSheetUuid = "";
        super.onDestroy();
    }

    /**
     * Must run after recordBean is set. Header order is person card, then the disease header when
     * present, then the creation time. Footer order is evaluation, then case description.
     */
    private void initViews() {
        chatLayout = (RelativeLayout) findView(R.id.chat_layout);
        chatBottomLayout = (RelativeLayout) findView(R.id.chat_bottom_layout);
        bottomFragmentHost = findViewById(R.id.chat_bottom_fragment_host);
        inputEditText = (EditText) findViewById(R.id.chat_edit_text);
        sendBtn = (ImageView) findViewById(R.id.chat_page_send_btn);
        emotionBtn = (ImageView) findViewById(R.id.chat_emotion_btn);
        addBtn = (ImageView) findViewById(R.id.chat_page_btn_add);
        progressFooter = (RelativeLayout) findViewById(R.id.chat_quick_progress_footer);
        messageListView = (ListView) findView(R.id.chat_quick_page_listview);
        bottomPromptText = (TextView) findView(R.id.chat_bottom_prompt_text);
        bottomCloseLayout = (LinearLayout) findView(R.id.chat_bottom_close_layout);
        bottomPlanBtn = (Button) findView(R.id.chat_bottom_plan_btn);

        // 病症图片数量，用于决定是否添加病症头部
        int picCount;
        // A picture list that fails to parse counts as zero pictures. The disease header is then
        // added only if a description exists.
        if (!TextUtils.isEmpty(recordBean.getDiseasePicList())) {
            try {
                picCount = new JSONArray(recordBean.getDiseasePicList()).length();
            } catch (JSONException e) {
                e.printStackTrace();
                picCount = 0;
            }
        } else {
            picCount = 0;
        }
        messageListView.addHeaderView(createPersonCard());
        if (picCount != 0 || !TextUtils.isEmpty(recordBean.getDiseaseDesp())) {
            messageListView.addHeaderView(createDiseaseHeader());
        }
        messageListView.addHeaderView(createTimeHeader());
        messageListView.addFooterView(createEvaluateFooter());
        messageListView.addFooterView(createCaseHeader());

        talkBtn = (Button) findViewById(R.id.btn_talking);
        talkBtn.setOnTouchListener(btnTouchListener);
        switchBtn = (ImageView) findViewById(R.id.chat_switch_btn);
        bottomLine = findViewById(R.id.chat_bottom_line);

        // progress
        progressView = (CountdownProgressView) findView(R.id.progress);
        // fontSize is inherited. The value 1 selects the larger text sizes here and in every
        // header builder.
        gson = new Gson();
        loadingView = (LoadingIconsAnimationView) findViewById(R.id.loading_view);
        if (fontSize == 1) {
            progressView.setCountdownTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        } else {
            progressView.setCountdownTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
        }

        // 提示语中的“计划随访”可点击，跳转到随访计划
        String prompt = "用户问题需要持续观察？给用户设置计划随访吧";
        // The end index is indexOf + 4 because the clickable phrase is four characters long.
        // LinkMovementMethod is required for the ClickableSpan to receive taps, and highlight
        // colour 0 removes the pressed background.
        int indexOf = prompt.indexOf("计划随访");
        SpannableString spannable = new SpannableString(prompt);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openPlan();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(getColorRes(R.color.eh_blue));
                paint.setUnderlineText(true);
            }
        }, indexOf, indexOf + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomPromptText.setHighlightColor(0);
        bottomPromptText.setMovementMethod(LinkMovementMethod.getInstance());
        bottomPromptText.setText(spannable);
    }

    /**
     * Sets the card height to 140 dp when a consulter is known and to 80 dp otherwise. The layout
     * params are always FrameLayout params. MessageHandler case 1070 calls it after swapping in a
     * new record.
     */
    private void updateCardHeight() {
        if (recordBean != null && cardView != null) {
            int height;
            if (recordBean.getConsulterId() > 0) {
                height = DensityUtils.dpToPx(context, 140.0F);
            } else {
                height = DensityUtils.dpToPx(context, 80.0F);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            cardView.setLayoutParams(params);
        }
    }

    /**
     * Shows the record creation time formatted as yyyy-MM-dd HH:mm, sized by fontSize. Without a
     * record the text view keeps its layout state.
     */
    private View createTimeHeader() {
        View headerView = inflater.inflate(R.layout.item_quick_create_time_view, null);
        TextView textView = (TextView) headerView.findViewById(R.id.msg_text_tv);
        if (recordBean != null) {
            if (fontSize == 1) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
            }
            textView.setText("创建时间：" + Tools.formatTime(Long.valueOf(recordBean.getRecordCreateTime()).longValue(), "yyyy-MM-dd HH:mm"));
            textView.setVisibility(View.VISIBLE);
        }
        return headerView;
    }

    /**
     * Keeps references to the evaluation views for refreshEvaluation. A tap on the help icon
     * reaches onClick, which opens the evaluation details page.
     */
    private View createEvaluateFooter() {
        View evaluateFooterView = inflater.inflate(R.layout.view_consult_evaluate, null);
        evaluateLayout = (ViewGroup) evaluateFooterView.findViewById(R.id.consult_evaluate_layout);
        evaluateDescText = (TextView) evaluateFooterView.findViewById(R.id.consult_evaluate_desc);
        evaluateLevelText = (TextView) evaluateFooterView.findViewById(R.id.consult_evaluate_level);
        evaluateAttitudeText = (TextView) evaluateFooterView.findViewById(R.id.consult_evaluate_attitude);
        evaluateHelpImg = (ImageView) evaluateFooterView.findViewById(R.id.consult_evaluate_help_img);
        evaluateHelpImg.setOnClickListener(this);
        return evaluateFooterView;
    }


    /**
     * 病例相关
     */
    private View createCaseHeader() {
        // The section is hidden while the record has no case description, and showCaseDesc reveals
        // it later. When a description exists, a long press on it offers copying.
        View layout = View.inflate(this, R.layout.view_quick_case_header, null);
        caseLayout = layout.findViewById(R.id.case_layout);
        caseText = (TextView) layout.findViewById(R.id.tel_case_text);
        if (StringUtils.isEmpty(recordBean.getCaseDesc())) {
            caseLayout.setVisibility(View.GONE);
        } else {
            caseText.setText(recordBean.getCaseDesc());
            bindCaseCopy(recordBean.getCaseDesc());
        }
        return layout;
    }

    /**
     * 病症记录相关
     */
    private View createDiseaseHeader() {
        // Fills the disease header from the record's description and JSON list of picture URLs.
        // Each URL becomes a 65 dp rounded thumbnail with 5 dp right and top margins, and all
        // thumbnails share one LayoutParams object. An empty array hides the picture row. A parse
        // error is only logged, and any thumbnails added before it stay.
        View headerView = inflater.inflate(R.layout.item_quick_consult_disease, null);
        TextView diseaseText = (TextView) headerView.findViewById(R.id.consult_quick_disease_detail_text);
        FlowLayout imglLayout = (FlowLayout) headerView.findViewById(R.id.consult_quick_disease_img_layout);
        if (fontSize == 1) {
            diseaseText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        } else {
            diseaseText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        }
        if (recordBean != null) {
            String diseaseDetail = recordBean.getDiseaseDesp();
            String diseasePicStr = recordBean.getDiseasePicList();

            if (!TextUtils.isEmpty(diseaseDetail)) {
                diseaseText.setText(diseaseDetail.trim());
            }
            int margin = DensityUtils.dpToPx(this, 5.0F);
            if (!TextUtils.isEmpty(diseasePicStr)) {
                imglLayout.setVisibility(View.VISIBLE);
                int sideLength = DensityUtils.dpToPx(this, 65.0F);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(sideLength, sideLength);
                params.rightMargin = margin;
                params.topMargin = margin;
                try {
                    JSONArray jsonArray = new JSONArray(diseasePicStr);
                    int size = jsonArray.length();
                    if (size == 0) {
                        imglLayout.setVisibility(View.GONE);
                    }
                    // Cleared before filling so that the index of each URL matches the position of
                    // its thumbnail, which showDiseasePic relies on.
                    diseasePicUrls.clear();
                    for (int i = 0; i < size; i++) {
                        final String picUrl = jsonArray.getString(i);
                        diseasePicUrls.add(picUrl);
                        RoundedImageView imageView = new RoundedImageView(this);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setCornerRadius(DensityUtils.dpToPx(this, 5.0F));
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDiseasePic(picUrl);
                            }
                        });
                        imageView.setLayoutParams(params);
                        imglLayout.addView(imageView);
                        ImageLoader.displayImage(imageView, picUrl);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                imglLayout.setVisibility(View.GONE);
            }
        }
        return headerView;
    }


    /**
     * 用户信息相关
     */
    private View createPersonCard() {
        // Builds the patient card, binds the focus button and fills personal details through
        // updatePersonInfo. It also starts a record detail request whose label value picks the tag
        // icon. The loading dialog created here is shown until that request succeeds, and
        // onMessage and onDone also use it. The card ends by loading the patient tags.
        View layout = View.inflate(this, R.layout.view_consult_card_quick, null);
        personLayout = (LinearLayout) layout.findViewById(R.id.person_layout);
        personLayout.setOnClickListener(this);
        userNameTitleText = (TextView) layout.findViewById(R.id.user_name_title_text);
        userNameText = (TextView) layout.findViewById(R.id.user_name_text);
        userAvatarImg = (CircleImageView) layout.findViewById(R.id.user_avatar_img);
        focusBtn = (FocusBtnView) layout.findViewById(R.id.focus_btn_view);
        focusBtn.setFocusInfo(userId, friendClientId, recordBean.getConsulterId(), recordBean.getPatientType(), recordBean.getConsulterName());
        focusBtn.updateUiFromDb(); focusBtn.addFocusClickListener();
        focusBtn.setOnRequestListener(new FocusBtnView.FocusRequestListener() {
            @Override
            public void onResult(boolean isNewState, int state, long cnsltrId, long clientId, int patientType) {
                if (isNewState) {
                    dataManager.dispatch(26, 9, 1072, null);
                    if (state == 0) {
                        userNameText.setText(recordBean.getConsulterName());
                    }
                }
            }
        });
        personInfoLayout = (FlowLayout) layout.findViewById(R.id.person_info_layout);
        personInfoWhoImg = (ImageView) layout.findViewById(R.id.person_info_who_img);
        personInfoWhoText = (TextView) layout.findViewById(R.id.person_info_who_text);
        personInfoAgeLayout = (LinearLayout) layout.findViewById(R.id.person_info_age_layout);
        personInfoAgeText = (TextView) layout.findViewById(R.id.person_info_age_text);
        personInfoInfoImg = (ImageView) layout.findViewById(R.id.person_info_info_img);
        personInfoInfoText = (TextView) layout.findViewById(R.id.person_info_info_text);
        personInfoAddressLayout = (LinearLayout) layout.findViewById(R.id.person_info_address_layout);
        personInfoAddressText = (TextView) layout.findViewById(R.id.person_info_address_text);
        ImageView vipFlagImg = (ImageView) layout.findViewById(R.id.vip_flag_img);
        layoutAllergy = (LinearLayout) layout.findViewById(R.id.layout_allergy);
        textAllergyState = (TextView) layout.findViewById(R.id.text_allergy_state);
        textAllergy = (TextView) layout.findViewById(R.id.text_allergy);

        if (fontSize == 1) {
            userNameTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_body1));
            userNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_s2));
            personInfoWhoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
            personInfoAgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
            personInfoInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
            personInfoAddressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
        } else {
            userNameTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_body4));
            userNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h1));
            personInfoWhoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_body2));
            personInfoAgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_body2));
            personInfoInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_body2));
            personInfoAddressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_body2));
        }
        updatePersonInfo();
        if (recordBean.getConsulterId() > 0) {
            // With a known consulter, the avatar uses the consulter id, patient type and avatar
            // URL. Otherwise it uses the chat friend's id and image with type 2.
            loadPatientAvatar(recordBean.getConsulterId(), recordBean.getPatientType(), recordBean.getConsulterAvatar());
        } else {
            loadPatientAvatar(recordBean.getFriendCliendId(), 2, recordBean.getFriendHeadImg());
        }
        if (recordBean.getIsVip() == 1) {
            vipFlagImg.setVisibility(View.VISIBLE);
            userNameText.setTextColor(getColorRes(R.color.eh_red));
        } else {
            vipFlagImg.setVisibility(View.GONE);
            userNameText.setTextColor(getColorRes(R.color.eh_light_black));
        }
        //患者标签

        ivTagRecent = (ImageView) layout.findViewById(R.id.iv_tag_recent);
        llTag = (LinearLayout) layout.findViewById(R.id.ll_tag);
        llTag.setVisibility(View.VISIBLE);
        tagLayout = (FlowLayout) layout.findViewById(R.id.tag_layout);
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.showSafely();
        RecordQuickDetailRequest request = new RecordQuickDetailRequest(this);
        // The label is read on the callback's thread, and the views are changed inside
        // runOnUiThread. The dialog is dismissed only on this success path.
        request.registerListener(84, new Request.SuccessResponseListner<RecordQuickDbBean>() {
            @Override
            public void onSucess(int successType, RecordQuickDbBean recordQuickDbBean) {
                patientLabel = recordQuickDbBean.getPatientLabel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (patientLabel == 1) {
                            ivTagRecent.setImageResource(R.drawable.icon_scan);
                        } else if (patientLabel == 2) {
                            ivTagRecent.setImageResource(R.drawable.icon_fans);
                        } else if (patientLabel == 3) {
                            ivTagRecent.setImageResource(R.drawable.icon_recent);
                        } else {
                            llTag.setVisibility(View.GONE);
                        }
                        loadingDialog.dismissSafely();
                    }
                });
            }
        }, this);
        request.setUserId(userId);
        request.setSheetUuid(sheetUuid);
        request.submit(true);
        loadPatientTags();
        return layout;
    }

    /**
     * Patient type 2 reads tags from the local FocusPatient table. Type 1 fetches them from the
     * server by consulter id. Any other type leaves the tag layout untouched. Runs once from
     * createPersonCard and again on every onResume.
     */
    private void loadPatientTags() {
        if (recordBean.getPatientType() == 2) {
            FocusPatient focusPatient = FocusPatientDao.findPatient(context, userId, recordBean.getFriendCliendId(), recordBean.getPatientType());
            // 138 dp of the screen width is reserved for the rest of the card row.
            labelMaxWidth = DoctorApplication.screenWidth - DensityUtils.dpToPx(138.0F);
            LogUtil.verbose("xu", "chatQuickActivity---mLabelContainerMaxWidth:" + labelMaxWidth);
            tagNameMap = TagGroupingDao.mapTagValues(context, BasePribeLioApp.getInstance().getUserId());
            TagFlowFiller.fillTags(context, tagLayout, focusPatient.getTagListStr(), labelMaxWidth, tagNameMap);
            parseTagGroupings(focusPatient.getTagListStr(), tagNameMap);
        } else if (recordBean.getPatientType() == 1) {
            loadPatientTagsById(1, recordBean.getConsulterId());
        }
    }

    /**
     * Keeps only the groupings whose tagId has a non-empty name in tagNameMap. A null or
     * unparseable JSON string gives an empty list. Example: groupings with ids 3 and 7, where only
     * 3 has a name, return a list holding the grouping for 3.
     */
    private List<TagGrouping> parseTagGroupings(String groupJsonStr, SparseArray<String> tagNameMap) {
        List<TagGrouping> groupings = new ArrayList<>();
        List<TagGrouping> tagGroupingList = new ArrayList<>();
        TagGroupingBean groupingBean = JsonUtils.fromJson(groupJsonStr, TagGroupingBean.class);
        if (groupingBean != null) {
            tagGroupingList = groupingBean.getTagGroupingList();
        }

        for (int i = 0; i < tagGroupingList.size(); i++) {
            if (!TextUtils.isEmpty(tagNameMap.get(tagGroupingList.get(i).getTagId()))) {
                groupings.add(tagGroupingList.get(i));
            }
        }
        return groupings;
    }

    /**
     * Requests the patient's tags from the server and fills the tag layout in the success
     * callback, using the same width and name map as the local path.
     */
    private void loadPatientTagsById(int patientType, long patientId) {
        PatientInfoRequest request = new PatientInfoRequest(this);
        request.setUserId(userId);
        request.setPatientType(patientType);
        request.setPatientId(patientId);
        LogUtil.debug("xu", userId + "&" + patientId + "&" + patientType + ",,,,,,,," + "recordQuickDbBean.getConsulterId()---" + recordBean.getConsulterId());
        request.registerListener(112, new Request.SuccessResponseListner<PatientInfoBean>() {
            @Override
            public void onSucess(int successType, PatientInfoBean bean) {
                labelMaxWidth = DoctorApplication.screenWidth - DensityUtils.dpToPx(138.0F);
                LogUtil.verbose("xu", "chatQuickActivity---mLabelContainerMaxWidth:" + labelMaxWidth);
                tagNameMap = TagGroupingDao.mapTagValues(context, BasePribeLioApp.getInstance().getUserId());
                TagFlowFiller.fillTags(context, tagLayout, bean.getTagListStr(), labelMaxWidth, tagNameMap);
                parseTagGroupings(bean.getTagListStr(), tagNameMap);
            }
        }, this);
        request.submit();
    }

    /**
     * Two modes depend on whether a consulter id exists. With one, the card shows the locally
     * stored remark as the name, plus allergy, age, type-specific details and address. Without
     * one, the detail rows and focus button are hidden, and the friend's name is shown under a
     * fixed "not filled" title.
     */
    private void updatePersonInfo() {
        if (recordBean.getConsulterId() > 0) {
            personInfoLayout.setVisibility(View.VISIBLE);
            focusBtn.setVisibility(View.VISIBLE);
            String localRemark = FocusPatientManager.getLocalRemark(getApplicationContext(), recordBean.getConsulterId(), recordBean.getPatientType(), recordBean.getConsulterName());
            userNameText.setText(localRemark);
            String avatarUrl = recordBean.getConsulterAvatar();
            LogUtil.verbose("xu", "consulterAvatar:" + avatarUrl);
            loadAvatar(recordBean.getPatientType(), avatarUrl);
            int allergyState = recordBean.getAllergyState();
            int icon = R.mipmap.icon_noallergy;
            // The allergy icon is used only for state 1. For the text, state 0 shows "not filled",
            // state 1 shows the stored allergy text, and any other state shows "no allergy".
            if (allergyState == 1) {
                icon = R.mipmap.icon_allergy;
            }
            TextViewDrawableUtils.setCompoundDrawableAt(this, textAllergyState, icon, 0);
            String allergy;
            if (allergyState == 0) {
                allergy = "未填写过敏史";
            } else if (allergyState == 1) {
                allergy = recordBean.getAllergy();
            } else {
                allergy = "无过敏史";
            }
            textAllergy.setText(allergy);

            int patientType = recordBean.getPatientType();
            int sex = recordBean.getConsulterGender();
            String age = recordBean.getConsulterAge();
            // Type 2 shows the mother icons with a fixed label, the age row and the consulter
            // date. Type 1 hides the age row, shows the age in the info slot and a baby label from
            // gender. For type 1, gender values other than 1 and 2 leave the label as it was.
            if (patientType == 2) {
                // 患者信息
                String patientInfo = recordBean.getConsulterDate();
                if (!TextUtils.isEmpty(age)) {
                    personInfoAgeLayout.setVisibility(View.VISIBLE);
                    personInfoAgeText.setText(age);
                } else {
                    personInfoAgeLayout.setVisibility(View.GONE);
                }
                personInfoWhoImg.setImageResource(R.drawable.record_mon_icon);
                personInfoWhoText.setText("女");
                personInfoInfoImg.setImageResource(R.drawable.record_mon_week);
                if (!TextUtils.isEmpty(patientInfo)) {
                    personInfoInfoText.setVisibility(View.VISIBLE);
                    personInfoInfoImg.setVisibility(View.VISIBLE);
                    personInfoInfoText.setText(patientInfo);
                } else {
                    personInfoInfoText.setVisibility(View.GONE);
                    personInfoInfoImg.setVisibility(View.GONE);
                }
            } else if (patientType == 1) {
                personInfoAgeLayout.setVisibility(View.GONE);
                personInfoInfoImg.setImageResource(R.drawable.record_info_icon);
                if (!TextUtils.isEmpty(age)) {
                    personInfoInfoText.setVisibility(View.VISIBLE);
                    personInfoInfoImg.setVisibility(View.VISIBLE);
                    personInfoInfoText.setText(age);
                } else {
                    personInfoInfoText.setVisibility(View.GONE);
                    personInfoInfoImg.setVisibility(View.GONE);
                }
                personInfoWhoImg.setImageResource(R.drawable.record_baby);
                if (sex == 1) {
                    personInfoWhoText.setText("男宝宝");
                } else if (sex == 2) {
                    personInfoWhoText.setText("女宝宝");
                }
            }
            String address = recordBean.getRecordLocation();
            // An empty address hides the address row. A non-empty one only sets the text.
            if (!TextUtils.isEmpty(address)) {
                personInfoAddressText.setText(address.trim());
            } else {
                personInfoAddressLayout.setVisibility(View.GONE);
            }
            focusBtn.updateTarget(recordBean.getConsulterId(), recordBean.getPatientType());
        } else {
            personInfoLayout.setVisibility(View.GONE);
            layoutAllergy.setVisibility(View.GONE);
            focusBtn.setVisibility(View.GONE);
            userNameTitleText.setText("未填就诊人信息");
            userNameText.setText(AppHelper.firstNonEmpty(recordBean.getFriendName(), "", friendClientId));
            LogUtil.verbose("xu", "未填就诊人信息----mFriendHeadImg:" + friendHeadImg);
            loadAvatar(2, friendHeadImg);
        }
    }

    /**
     * Binds a long press that tints the case text and shows a copy popup above it. A new listener
     * replaces the previous one, so the copied text is always the latest description.
     */
    private void bindCaseCopy(final String text) {
        caseText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                caseText.setBackgroundColor(Color.parseColor("#1A000000"));
                final PopupWindow pop = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                View contentView = View.inflate(ChatQuickActivity.this, R.layout.pop_case, null);
                pop.setContentView(contentView);
                // A background drawable is set so that touches outside the popup dismiss it. Both
                // dismissal paths restore the text's normal background.
                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);

                int[] location = new int[2];
                // measure(0, 0) measures with unspecified size, giving the popup's natural width
                // and height before it is shown. These are used to centre it.
                contentView.measure(0, 0);
                int width = contentView.getMeasuredWidth();
                int height = contentView.getMeasuredHeight();
                view.getLocationOnScreen(location);

                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        caseText.setBackgroundResource(R.drawable.bg_medical_record_bottom);
                    }
                });

                ImageView copyImg = (ImageView) contentView.findViewById(R.id.iv_case_copy);
                copyImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(text);
                        caseText.setBackgroundResource(R.drawable.bg_medical_record_bottom);
                        pop.dismiss();
                    }
                });

                // 弹窗显示在长按文本的正上方居中
                pop.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - width / 2, location[1] - height);
                // Example: text at x=100, width 300, popup width 120, so the popup x is 100 + 150
                // - 60 = 190. Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    /**
     * Routes the bottom bar buttons to onClick, focuses the input and wires the input's touch and
     * text listeners.
     */
    private void bindListeners() {
        sendBtn.setOnClickListener(this);
        switchBtn.setOnClickListener(this);
        emotionBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        bottomPlanBtn.setOnClickListener(this);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputEditText.requestFocus();
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Switches the list to always scroll to the end on a tap in the input, so
                        // the newest messages stay visible when the keyboard opens.
                        messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        if (inputMethodManager.isActive()) {
                            hideEmotionPanel();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is shown only while the input holds text, and the add button
                // otherwise. Both are never shown together.
                if (inputEditText.getText().toString().length() > 0) {
                    sendBtn.setVisibility(View.VISIBLE);
                    addBtn.setVisibility(View.GONE);
                } else {
                    sendBtn.setVisibility(View.GONE);
                    addBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        messageListView.setOnTouchListener(listTouchListener);

    }

    /**
     * Handles pull-to-load on the list. A touch down closes the keyboard and panel and records Y.
     * On release, a positive Y change means the finger moved down. If the first visible position
     * is 0 and hasMoreHistory is set, the loading footer shows and loadMoreHistory runs 1.5 s
     * later. Returning false lets the list handle the gesture too.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    hideEmotionPanel();
                    touchDownY = motionEvent.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    touchUpY = motionEvent.getY();
                    if (touchUpY - touchDownY > 0) {
                        scrollingDown = true;
                    } else {
                        scrollingDown = false;
                    }
                    if (hasMoreHistory && messageListView.getFirstVisiblePosition() == 0 && scrollingDown) {
                        //加载历史消息
                        hasMoreHistory = false;
                        showLoading();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreHistory();
                            }
                        }, 1500L);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Rebuilds the overflow menu from current state, first dismissing any menu still showing. A
     * running consultation gets ids 20, 10 and 50. A finished one gets id 40 only when there is no
     * case description and ListUtils.isOutdated is true for the creation time. With no items, the
     * right icon is hidden and has no click listener.
     */
    private void updateMenu() {
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
        menuWindow = new MenuWindow(this);
        // 菜单项 id 与下方 onItemSelected 中的分支一一对应
        if (recordState == 0) {
            menuWindow.addItem(20, "提醒结束咨询");
            menuWindow.addItem(10, "举报");
            menuWindow.addItem(50, "咨询记录");
        } else {
            if (canAppeal == 1) {
                final float evaluateWage = Math.round(score / 100f * 10f) / 10f;
                if (doctorAppealState == 0) {
                }
            }
            if (TextUtils.isEmpty(caseDesc) && ListUtils.isOutdated(recordBean.getRecordCreateTime())) {
                menuWindow.addItem(40, "填写病历");
            }
        }
        menuWindow.setItemListener(new MenuWindow.MenuItemListener() {
            @Override
            public void onItemSelected(int menuId) {
                // Each branch handles one id added above. Id 30 has a branch but is not added in
                // this method.
                if (menuId == 10) {
                    // Branches map ids to actions: report, reminder, complaint, case form and
                    // consultation history.
                    reportQuickChat();
                } else if (menuId == 20) {
                    showReminderDialog();
                } else if (menuId == 30) {
                    openComplain();
                } else if (menuId == 40) {
                    CaseDescQuickActivity.start(ChatQuickActivity.this, friendClientId, sheetUuid);
                } else if (menuId == 50) {
                    ConsultHistoryActivity.start(ChatQuickActivity.this, friendClientId, 0, 1);
                }
            }
        });
        // 此处判断是否展示“三点菜单”
        int colorId = R.color.transparent;
        View.OnClickListener menuClick = null;
        int ivRightID;
        if (menuWindow.getItemCount() > 0) {
            colorId = R.drawable.selector_chat_menu;
            menuClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    // The menu drops down with a 10 dp upward offset, after the keyboard has been
                    // hidden.
                    menuWindow.showAsDropDown(view, 0, -DensityUtils.dpToPx(app, 10));
                }

            };
            ivRightID = View.VISIBLE;
        } else {
            ivRightID = View.GONE;
        }
        if (getTitleLayout() != null) {
            getTitleLayout().setLeftText(AppHelper.formatCountTag(this, userId, app.getDoctorInfo()))
                    .setBackListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passing false means super.onBackPressed is not called. Only the
                            // evaluation check and the draft save with finish run.
                            handleBack(false);
                        }
                    })
                    .setTitle("咨询详情")
                    .setRightVisibility(ivRightID).setRightIcon(colorId).setRightClickListener(menuClick);
        }
    }

    private void registerMessageHandler() {
        // MessageHandler keeps only a weak reference to this activity, so queued messages do not
        // keep a finished screen alive.
        dataManager.register(9, new MessageHandler(this));
    }

    /**
     * The LabelStyles fields are set first, so that handlers and services see this chat as open.
     * markSendFailed runs before loadHistory, so the first load already reflects it. The record is
     * marked read with the current time before the menu, countdown and closed state are set up.
     */
    private void initChatSession() {
        LabelStyles.isQuickChatOpen = true;
        LabelStyles.quickChatFriendClientId = friendClientId;
        LabelStyles.quickChatSheetUuid = sheetUuid;
        QuickChatDao.markSendFailed(context, userId, friendClientId, sheetUuid);
        loadHistory();
        QuickChatDao.markRecordRead(context, friendClientId, userId, sheetUuid, 0, String.valueOf(System.currentTimeMillis()));
        dataManager.dispatch(8, 9, 1015, null);
        dataManager.dispatch(13, 9, 1035, null);
        dataManager.dispatch(3, 9, 1002, null);
        updateMenu();
        initProgress();
        showEvaluationClosed();
    }

    /**
     * Once both the assessment id and the score are non-zero, the input bar is replaced by the
     * closed bar. The prompt is hidden, any stored draft is emptied and the keyboard is hidden.
     * Runs at start and after each applyRecord.
     */
    private void showEvaluationClosed() {
        if (score != 0 && clientAssessId != 0) {
            bottomCloseLayout.setVisibility(View.VISIBLE);
            chatBottomLayout.setVisibility(View.GONE);
            bottomPromptText.setVisibility(View.GONE);
            clearDraft();
            hideSoftInput();
        }
    }

    /**
     * isPraise 2 shows the footer with star texts for speed, level and attitude. Every other value
     * hides the footer.
     */
    private void refreshEvaluation() {
        if (isPraise == 2) {
            evaluateLayout.setVisibility(View.VISIBLE);
            evaluateDescText.setText(AppHelper.getEvaluateStarText(this, (float) recSpeed));
            evaluateLevelText.setText(AppHelper.getEvaluateStarText(this, (float) medicalLevel));
            evaluateAttitudeText.setText(AppHelper.getEvaluateStarText(this, (float) serviceAttitude));
        } else {
            evaluateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * In-memory remap of rows with contentType 9 and msgType 7 to msgType 8. The database keeps 7,
     * so loadMessages repeats this on every load.
     */
    private void fixMsgTypes() {
        for (ChatQuickHistoryDbBean bean : historyList) {
            if (bean.getContentType() == 9 && bean.getMsgType() == 7) {
                bean.setMsgType(8);
            }
        }
    }

    /**
     * 加载历史消息
     */
    private void loadHistory() {
        // Loads the last 20 stored rows. Example: 45 rows give offset 25 and "limit 25,20", rows
        // 25 to 44. With fewer than 20 rows the offset is negative, and the first pull then goes
        // to the server. With no rows at all, noHistoryYet is set and the server is asked for
        // messages below Long.MAX_VALUE. The draft, the evaluation and, for ended records, the
        // prompt and an evaluation refresh follow.
        historyCount = QuickChatDao.getChatHistoryCount(context, userId, friendClientId, sheetUuid);
        if (historyCount > 0) {
            historyOffset = historyCount - 20;
            loadMessages("msgTime ASC limit " + historyOffset + ",20");
        } else {
            noHistoryYet = true;
            requestNewMessages(Long.MAX_VALUE);
        }
        restoreDraft();
        refreshEvaluation();
        if (recordState != 0) {
            bottomPromptText.setVisibility(View.VISIBLE);
            if (isPraise != 2) {
                refreshEvaluate();
            }
        }
    }

    private void reloadAllMessages() {
        // Reloads from the current window start to the end. 999999 only caps the row count, so new
        // messages extend the window while its start stays fixed.
        loadMessages("msgTime ASC limit " + historyOffset + ",999999");
    }


    /**
     * For a running consultation, the countdown starts at the time left. Example: 600 s gives
     * 600,000 ms; with 120,000 ms elapsed, progress starts at 480,000 and the warning at 180,000.
     * Ticks come every second, and a tick of 0 hides the view and ends the record. start is posted
     * to the view's queue. A finished record hides the countdown and opens the evaluation screen
     * if not yet evaluated.
     */
    private void initProgress() {
        progressView.stop();
        if (recordState == 0) {
            int totalMills = maxRecordSeconds * 1000;
            progressView.setProgress(totalMills - elapsedMillis);
            progressView.setMax(totalMills);
            progressView.setWarningTime((long) (totalMills * 0.3F));
            progressView.setInterval(1000L);
            progressView.setOnTickListener(new CountdownProgressView.OnTickListener() {
                @Override
                public void onTick(long remain) {
                    if (remain == 0L) {
                        progressView.setVisibility(View.GONE);
                        onQuickRecordFinished();
                    }
                }
            });
            progressView.post(new Runnable() {
                @Override
                public void run() {
                    progressView.start();
                }
            });
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
            if (isEvaluated == 0) {
                LogUtil.debug("ChatQuickActivity", "initProgress isEvaluated == Constant.QUICK_RECORD_EVALUATED_FALSE startEvaluationUserActivity()");
                startEvaluation();
            }
        }
    }


    /**
     * Opens the evaluation only while the app is in the foreground. CLEAR_TOP removes any
     * activities above an existing instance of that screen.
     */
    private void startEvaluation() {
        if (AppUtils.isAppOnForeground(context)) {
            Intent intent = new Intent(context, EvaluationUserActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("name", friendName);
            intent.putExtra("headImg", friendHeadImg);
            intent.putExtra("sheetUuid", sheetUuid);
            intent.putExtra("clientId", friendClientId);
            startIntent(intent);
        }
    }

    /**
     * Moves the record from state 0 to 1 in memory and in the database and shows the prompt. A
     * second call does nothing because the state is already 1.
     */
    private void onQuickRecordFinished() {
        if (recordState == 0) {
            recordState = 1;
            //更新数据库和UI
            QuickChatDao.setRecordState(this, friendClientId, app.getUserId(), sheetUuid);
            bottomPromptText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores a saved draft and places the cursor at its end. draftId is remembered so that a
     * later send can delete the row.
     */
    private void restoreDraft() {
        ChatQuickDraftDbBean draft = QuickChatDao.queryChatDraft(context, app.getUserId(), friendClientId, sheetUuid);
        if (draft != null) {
            String draftContent = draft.getChatContent();
            inputEditText.setText(draftContent);
            draftId = draft.getId();
            inputEditText.setSelection(draftContent.length());
        }
    }

    /**
     * Saves the draft only while the input bar is visible. An empty text is skipped when the
     * stored draft is null or empty. Otherwise an existing row is updated or a new one inserted.
     * Example: old null and new "abc" insert a row and set the red draft marker as the record
     * summary. Old "abc" and new "" update the row to "" and clear the summary. finish always
     * runs.
     */
    private void saveDraftAndFinish() {
        if (chatBottomLayout.getVisibility() == View.VISIBLE) {
            final String draftContent = inputEditText.getText().toString().trim();
            String oldDraft = QuickChatDao.getChatDraft(context, app.getUserId(), friendClientId, sheetUuid);
            if (!(oldDraft == null && draftContent.equals("")) && !(draftContent.equals("") && "".equals(oldDraft))) {
                if (oldDraft != null) {
                    QuickChatDao.updateChatDraft(context, app.getUserId(), friendClientId, sheetUuid, draftContent);
                } else {
                    QuickChatDao.insertChatDraft(context, app.getUserId(), friendClientId, sheetUuid, draftContent);
                }
                if (!TextUtils.isEmpty(draftContent)) {
                    QuickChatDao.updateRecordMsgContent(context, sheetUuid, friendClientId, userId, "<font color=\"#FF0000\">[草稿]", String.valueOf(System.currentTimeMillis()), 1, 1, 1, 0);
                } else {
                    QuickChatDao.updateRecordMsgContent(context, sheetUuid, friendClientId, userId, "", String.valueOf(System.currentTimeMillis()), 1, 1, 1, 0);
                }
            } else {
                LogUtil.debug("ChatQuickActivity", "不改变");
            }
        }
        finish();
    }

    /**
     * Overwrites a non-empty stored draft with an empty string instead of deleting the row.
     */
    private void clearDraft() {
        String oldDraft = QuickChatDao.getChatDraft(context, app.getUserId(), friendClientId, sheetUuid);
        if (!TextUtils.isEmpty(oldDraft)) {
            QuickChatDao.updateChatDraft(context, app.getUserId(), friendClientId, sheetUuid, "");
        }
    }

    /**
     * Deletes only a draft loaded by restoreDraft. A draft inserted during this visit has draftId
     * 0 and is left in place.
     */
    private void deleteDraftIfNeeded() {
        if (draftId != 0) {
            QuickChatDao.deleteChatDraft(context, draftId);
        }
    }

    /**
     * Copies the evaluation fields from a newer record. recordState is not taken from it. The UI
     * work runs in runOnUiThread because the caller may be a network callback. The countdown is
     * stopped only if the local state is already 1.
     */
    private void applyRecord(RecordQuickDbBean recordQuickDbBean) {
        canAppeal = recordQuickDbBean.getCanAppeal();
        comment = recordQuickDbBean.getComment();
        isPraise = recordQuickDbBean.getIsPraise();
        recSpeed = recordQuickDbBean.getRecSpeed();
        medicalLevel = recordQuickDbBean.getMedicalLevel();
        serviceAttitude = recordQuickDbBean.getServiceAttitude();
        clientAssessId = recordQuickDbBean.getClientAssessId();
        score = recordQuickDbBean.getScore();
        doctorAppealState = recordQuickDbBean.getDoctorAppealState();
        evaluateTagList = recordQuickDbBean.getEvaluateTagList();
        rejectTitle = recordQuickDbBean.getRejectTitle();
        rejectReason = recordQuickDbBean.getRejectReason();
        caseDesc = recordQuickDbBean.getCaseDesc();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshEvaluation();
                updateMenu();
                showEvaluationClosed();
                adapter.setSelectedPosition(doctorAppealState);
                //极速问诊自然结束
                if (recordState == 1) {
                    progressView.stop();
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    //    ---------------------------获取病历相关---------------------------
    protected void showCaseDesc(String caseDesc) {
        // Acts only on a non-empty description while the case section is still hidden, so a second
        // call changes nothing. Refreshing the menu removes the fill-in item, because caseDesc is
        // now non-empty.
        if (!StringUtils.isEmpty(caseDesc) && caseLayout.getVisibility() == View.GONE) {
            this.caseDesc = caseDesc;
            caseLayout.setVisibility(View.VISIBLE);
            caseText.setText(caseDesc);
            bindCaseCopy(caseDesc);
            scrollToBottom();
            updateMenu();
        }
    }

    /**
     * Text messages are msgType 1. createMessage stores and shows the row before the server call.
     */
    private void sendText(String text) {
        long now = System.currentTimeMillis();
        ChatQuickHistoryDbBean bean = createMessage(text, 0L, 1, 0, now, 0L, 0);
        sendMessageToServer(bean);
    }

    /**
     * Articles are msgType 101, with the article's JSON as the body. The report event carries the
     * doctor's name from the current doctor info when available.
     */
    private void sendArticle(String text) {
        long now = System.currentTimeMillis();
        ChatQuickHistoryDbBean bean = createMessage(text, 0L, 101, 0, now, 0L, 0);
        sendMessageToServer(bean);

        EventReporter.getInstance().reportEventWithTag(this.getClass().getSimpleName(),
                "发送文章_快速问诊_" + (app.getDoctorInfo() != null ? app.getDoctorInfo().getUserName() : doctorName), "report_3_9_13");

    }

    /**
     * Type 1 sends text and type 2 sends an image path. Empty content shows a toast, and other
     * types are ignored.
     */
    private void sendShortcut(int type, String content) {
        if (type == 1) {
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "不能发送空白消息", Toast.LENGTH_SHORT).show();
            } else {
                sendText(content);
            }
        } else if (type == 2) {
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "没有当前图片", Toast.LENGTH_SHORT).show();
            } else {
                sendImage(content);
            }
        }
    }

    /**
     * The path goes straight into the message and to the server without FileUploader. This path is
     * used by shortcut image replies.
     */
    private void sendImage(String path) {
        long now = System.currentTimeMillis();
        ChatQuickHistoryDbBean bean = createMessage(path, 0L, 2, 0, now, 0L, 0);
        sendMessageToServer(bean);
    }

    /**
     * Hands one stored message to the presenter with its own FailureListener. A msgTime of 0 is
     * replaced by the current time. With no presenter yet, nothing is sent, but the time is still
     * returned.
     */
    protected long sendMessageToServer(ChatQuickHistoryDbBean bean) {
        LogUtil.debug("ChatQuickActivity", "发送消息到服务器");

        long now = Long.valueOf(bean.getMsgTime());
        int msgType = bean.getMsgType();
        if (now == 0L) {
            now = System.currentTimeMillis();
        }
        if (chatPresenter != null) {
            chatPresenter.saveQuickHistory(userId, now, msgType, bean, new FailureListener(bean));
        }
        LogUtil.verbose("xu", "sendTime:" + now);
        return now;
    }

    /**
     * Inserts the outgoing message as a local row with isSendOk 0 (pending), reloads the list,
     * scrolls to the end, then updates the record summary. contentType 4 passes 1 instead of 0 in
     * one argument of that update. Voice duration is set on the bean only for msgType 3. The
     * msgTime string is the key that later status and content updates use to find the row.
     */
    protected ChatQuickHistoryDbBean createMessage(String msgStr, long replyId, int msgType, int contentType, long sendTime, long duration, int isVisible) {
        // 将发送消息添加到集合
        String time = String.valueOf(sendTime);

        ChatQuickHistoryDbBean bean = new ChatQuickHistoryDbBean();
        bean.setFriendCliendId(friendClientId);//设置患者id
        bean.setUserId(userId);
        bean.setFromSelf(1);
        bean.setMsgType(msgType);
        bean.setMsgStr(msgStr);
        bean.setIsRead(1);
        bean.setMsgTime(String.valueOf(sendTime));
        bean.setIsSendOk(0);
        bean.setContentType(contentType);
        if (msgType == 3) {
            bean.setVoiceDuration(duration);
        }
        bean.setFriendCliendId(friendClientId);
        bean.setSheetUuId(sheetUuid);
        bean.setIs_visiable(isVisible);
        QuickChatDao.insertChatHistory(context, replyId, "", friendClientId, userId, 1, msgType, msgStr, 1, time, duration, 0, sheetUuid, contentType, time, isVisible);
        reloadAllMessages();
        scrollAfterSend(false);
        if (contentType == 4) {
            QuickChatDao.updateRecordMsgContent(context, sheetUuid, friendClientId, userId, msgStr, String.valueOf(sendTime), msgType, 1, 1, contentType);
        } else {
            QuickChatDao.updateRecordMsgContent(context, sheetUuid, friendClientId, userId, msgStr, String.valueOf(sendTime), msgType, 1, 0, contentType);
        }
        return bean;
    }

    /**
     * A confirmed send marks the row as sent. Without createTime, the msgTime from the server is
     * used. Messages the server returns alongside are handed to NewMsgNotifyReceiverService for
     * insertion. The list is reloaded afterward.
     */
    private void handleSendSuccess(Object obj) {
        if (obj != null) {
            ChatRoomBean chatRoomBean = (ChatRoomBean) obj;
            // A local row already keyed by the server msg id is removed first, so the update
            // below does not leave two rows for one message.
            if (QuickChatDao.hasChatMsgId(context, chatRoomBean.getMsgId(), app.getUserId())) {
                QuickChatDao.deleteChatHistoryByClient(context, userId, friendClientId, chatRoomBean.getMsgId());
            }

            if (TextUtils.isEmpty(chatRoomBean.getCreateTime())) {
                QuickChatDao.updateChatMsgIdAndSendState(context, chatRoomBean.getMsgId(), 1, String.valueOf(chatRoomBean.getMsgTime()));
                QuickChatDao.updateRecordMsg(context, chatRoomBean.getSheetUuid(), chatRoomBean.getFriendId(), userId, 1, chatRoomBean.getMsgContent(), chatRoomBean.getMsgType());
            } else {
                // The message time is taken from create_time, or the current time if that cannot be
                // parsed, and is written back into the bean.
                long jsonTime = Tools.parseTimeOrNow(chatRoomBean.getCreateTime());
                // updateChatMsgByTime receives both the pushed time and the bean's earlier
                // msgTime.
                String pushTime = String.valueOf(jsonTime);
                QuickChatDao.updateChatMsgByTime(context, chatRoomBean.getMsgId(), 1, pushTime, String.valueOf(chatRoomBean.getMsgTime()));
                chatRoomBean.setMsgTime(jsonTime);
                QuickChatDao.updateRecordMsgTime(context, chatRoomBean.getSheetUuid(), chatRoomBean.getFriendId(), userId, 1, pushTime, chatRoomBean.getMsgContent(), chatRoomBean.getMsgType());
            }

            ArrayList<ChatMsg> chatMsgList = chatRoomBean.getMessages();
            if (chatMsgList.size() > 0) {
                LogUtil.debug("ChatMSGSuccessListener.success", "有阻塞的急诊消息");
                Intent intent = new Intent(this, NewMsgNotifyReceiverService.class);
                intent.setAction("com.pribelio.doctor.service.INSERT_QUICK_MSG");//把服务器下发的急诊消息放进数据库
                intent.putExtra("friend_quick_msg_list", chatMsgList);
                startService(intent);
            }
            reloadAllMessages();
            // Counters are dispatched here only when no quick chat is marked open.
            if (!LabelStyles.isQuickChatOpen) {
                dataManager.dispatch(8, 9, 1015, null);
                dataManager.dispatch(13, 9, 1035, null);
            }
        }
    }

    /**
     * Updates the reply's recent-use time, then sends it. Type 1 sends the text stored in
     * DoctorPrefs by showSendDialog rather than the bean's content, and other types send the
     * content as is.
     */
    private void handleShortcutReply(Object obj) {
        if (obj != null) {
            ShortcutReplyDbBean bean = (ShortcutReplyDbBean) obj;
            ShortcutReplyDao.updateReplyRecentTime(context, userId, bean.getRecentUserTime(), bean.getReplyId());
            String content = bean.getContent();
            String sendContent = bean.getType() == 1 ? DoctorPrefs.getShortcutReplyContent(context).trim() : content;
            sendShortcut(bean.getType(), sendContent);
        }
    }

    /**
     * Collects image messages in list order, so an index here matches the order the image browser
     * shows.
     */
    private void collectImageUrls(List<ChatQuickHistoryDbBean> chatQuickHistoryDbBeanList) {
        chatImageUrls.clear();
        for (int i = 0; i < chatQuickHistoryDbBeanList.size(); i++) {
            if (chatQuickHistoryDbBeanList.get(i).getMsgType() == 2) {
                chatImageUrls.add(chatQuickHistoryDbBeanList.get(i).getMsgStr());
            }
        }
    }

    /**
     * Shows a preview before sending a shortcut reply. Text replies are stored in DoctorPrefs
     * first and read back on confirm, so the value stored at that moment is what gets checked.
     * Empty content gives a toast by type, text or image. Otherwise the keyboard and dialog are
     * hidden and sendChatMessage runs.
     */
    private void showSendDialog(final int type, final String content, final String labelIds, final long replyId, final String collectDate) {
        final ReplyPreviewDialog dialog = new ReplyPreviewDialog(this);
        if (type == 1) {
            DoctorPrefs.setShortcutReplyContentValue(context, content);
        }
        dialog.setData(type, content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sendContent = content.trim();
                if (type == 1) {
                    sendContent = DoctorPrefs.getShortcutReplyContent(context).trim();
                }
                if (!TextUtils.isEmpty(sendContent)) {
                    hideSoftInputView(view);
                    dialog.hide();
                    sendChatMessage(type, content.trim(), sendContent, labelIds, replyId, collectDate);
                } else if (type == 1) {
                    ToastUtils.showShortToast(context, "发送失败，不能发送空内容");
                } else if (type == 2) {
                    ToastUtils.showShortToast(context, "发送失败，图片出现异常");
                }
            }
        });
        dialog.show();
    }

    private void sendChatMessage(int type, String showContent, String sendContent, String labelIds, long replyId, String collectDate) {
        // collectDate must be a millisecond number in text. Both times go to the presenter as
        // formatted strings, and no local row is created here.
        String sendTime = Tools.formatTime(Long.valueOf(collectDate).longValue());
        String receiverTime = Tools.formatTime(System.currentTimeMillis());
        if (chatPresenter != null) {
            chatPresenter.sendMessage(userId, sendTime, receiverTime, type, showContent, labelIds, replyId);
        }
    }

    /**
     * Refills historyList in place from the DAO, then remaps types, rebuilds the image URL list
     * and notifies the adapter, in that order.
     */
    private void loadMessages(String sortOrder) {
        historyList.clear();
        historyList.addAll(QuickChatDao.queryChatHistory(context, userId, friendClientId, sheetUuid, sortOrder));
        fixMsgTypes();
        collectImageUrls(historyList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads every stored row from row 0 and re-enables pull-to-load. The condition is true
     * exactly when noHistoryYet is true, so the flag is cleared once rows exist. The loading
     * footer is always hidden.
     */
    private void refreshMessages(boolean needScroll) {
        hasMoreHistory = true;
        historyCount = QuickChatDao.getChatHistoryCount(context, userId, friendClientId, sheetUuid);
        if (historyCount > 0) {
            loadMessages("msgTime ASC limit 0,999999");
            if ((needScroll || noHistoryYet) && noHistoryYet) {
                noHistoryYet = false;
            }
        }
        hideLoading();
    }

    /**
     * Hides the footer and stops its animation. This closes the loading started by
     * listTouchListener.
     */
    private void hideLoading() {
        progressFooter.setVisibility(View.GONE);
        loadingView.stopAnimation();
    }

    /**
     * Asks the presenter for this sheet's evaluation. onResult case 84 writes any record it
     * receives to the database and applies it.
     */
    public void refreshEvaluate() {
        if (chatPresenter != null) {
            chatPresenter.sendQuickReply(userId, sheetUuid);
        }
    }


    /**
     * 重发
     */
    @Override
    public void onResendRequested(ChatQuickHistoryDbBean bean) {
        // Text (1) and article (101) rows are set back to pending and sent again. An image already
        // holding an http URL is resent by URL with no new upload. A local image is uploaded again
        // if its file decodes; otherwise it goes straight to state 2. Any other type is treated as
        // voice and re-uploaded. The key written to SubsidyRulesDao combines the type, the content
        // and the time.
        resendPending = true;
        int msgType = bean.getMsgType();
        long msgTime = Long.valueOf(bean.getMsgTime());
        String msgStr = bean.getMsgStr();
        SubsidyRulesDao.updateRuleTime(getApplicationContext(), "急诊消息重发_" + msgType + "_" + msgStr + "_" + msgTime);
        if (msgType == 1 || msgType == 101) {
            updateMsgStatusAndReload(bean, 0);
            sendMessageToServer(bean);
        } else if (msgType == 2) {
            if (msgStr.startsWith("http")) {
                bean.setFileName(msgStr);
                sendMessageToServer(bean);
            } else {
                int sendState = 0;
                if (new File(Scheme.FILE.crop(msgStr)).exists()) {
                    Bitmap bitmap = BitmapUtils.decodeFile(Scheme.FILE.crop(msgStr), 0);
                    if (bitmap != null) {
                        sendImageBitmap(bitmap, bean);
                    } else {
                        sendState = 2;
                    }
                } else {
                    sendState = 2;
                }
                updateMsgStatusAndReload(bean, sendState);
            }
        } else {
            updateMsgStatusAndReload(bean, 0);
            sendVoice(bean);
        }
    }

    /**
     * Sets the send state of the row whose msgTime matches, then reloads the window.
     */
    private void updateMsgStatus(int msgStatus, ChatQuickHistoryDbBean bean) {
        QuickChatDao.updateChatSendState(context, msgStatus, bean.getMsgTime());
        reloadAllMessages();
    }

    /**
     * Same update as updateMsgStatus, with the arguments in the other order.
     */
    private void updateMsgStatusAndReload(ChatQuickHistoryDbBean bean, int state) {
        QuickChatDao.updateChatSendState(context, state, String.valueOf(bean.getMsgTime()));
        reloadAllMessages();
    }

    /**
     * Makes this activity the click listener for every media button. The category is read from
     * recordState once, at creation.
     */
    private void initMediaFragment() {
        mediaFragment = new ChatMediaFragment();
        mediaFragment.setAlbumClickListener((View.OnClickListener) this);
        mediaFragment.setTakePicClickListener(this);
        mediaFragment.setShortcutClickListener(this);
        mediaFragment.setArticleClickListener(this);
        mediaFragment.setPlanClickListener(this);
        mediaFragment.setCategory(recordState);
    }

    /**
     * Shows the footer under the list with its animation until hideLoading.
     */
    private void showLoading() {
        progressFooter.setVisibility(View.VISIBLE);
        loadingView.startAnimation();
    }

    /**
     * Reached only from onBackPressed. Direction 2 shows a hidden card and direction 1 hides a
     * visible one, each with its animation.
     */
    private void animatePersonCard() {
        if (scrollDirection == 2 && personLayout.getVisibility() == View.GONE) {
            personLayout.startAnimation(showAnimation);
            personLayout.setVisibility(View.VISIBLE);
        } else if (scrollDirection == 1 && personLayout.getVisibility() == View.VISIBLE) {
            personLayout.startAnimation(hideAnimation);
            personLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With an offset below 20, the older rows are requested from the server, starting below the
     * smallest stored message id. This branch leaves the footer showing. Otherwise the window
     * moves back 20 rows. Example: offset 25 becomes 5, rows 5 onward are reloaded and the list is
     * positioned at index 20. The next pull goes to the server because 5 is below 20.
     */
    private void loadMoreHistory() {
        boolean hasAllHistory = (historyOffset < 20);
        if (hasAllHistory) {
            requestNewMessages(QuickChatDao.getMinMsgId(this, app.getUserId(), sheetUuid));
        } else {
            historyOffset -= 20;
            if (historyOffset >= 0) {
                reloadAllMessages();
                hasMoreHistory = true;
                messageListView.setSelection(20);
            } else {
                hasMoreHistory = false;
            }
            hideLoading();
        }
    }

    /**
     * Asks dataManager for messages of this sheet below the given message id.
     */
    private void requestNewMessages(long minMsgId) {
        Bundle params = new Bundle();
        params.putLong("msgId", minMsgId);
        params.putString("sheetUuId", sheetUuid);
        dataManager.dispatch(500, 9, 1027, params);
    }

    /**
     * Switches between typing and hold-to-talk. Voice mode hides the input and keyboard and shows
     * the add button. Text mode restores send or add from the current text and shows the keyboard
     * again.
     */
    private void toggleVoiceInput() {
        if (inputEditText.getVisibility() == View.VISIBLE) {//改成语音
            switchBtn.setImageResource(R.drawable.selector_switch_keyboard);
            inputEditText.setVisibility(View.GONE);
            talkBtn.setVisibility(View.VISIBLE);
            sendBtn.setVisibility(View.GONE);
            addBtn.setVisibility(View.VISIBLE);
            hideEmotionPanel();
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        } else {
            switchBtn.setImageResource(R.drawable.selector_switch_audio);
            inputEditText.setVisibility(View.VISIBLE);
            talkBtn.setVisibility(View.GONE);
            if (inputEditText.getText().toString().length() > 0) {
                sendBtn.setVisibility(View.VISIBLE);
                addBtn.setVisibility(View.GONE);
            } else {
                sendBtn.setVisibility(View.GONE);
                addBtn.setVisibility(View.VISIBLE);
            }

            inputEditText.requestFocus();
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Uploads the recorded file with request code 3, keyed by the message time.
     * MediaUploadCallback then sends it or marks it failed.
     */
    private void sendVoice(ChatQuickHistoryDbBean bean) {
        new FileUploader(this, 3, new MediaUploadCallback(bean), Long.valueOf(bean.getMsgTime()), bean.getVoiceDuration()).uploadFile(bean.getMsgStr(), friendClientId, 0L, FileUploadRequest.TYPE_VOICE);
    }

    /**
     * Uploads the decoded bitmap with request code 2. On success MediaUploadCallback replaces the
     * local path with the uploaded one.
     */
    protected void sendImageBitmap(Bitmap b, ChatQuickHistoryDbBean bean) {
        new FileUploader(this, 2, new MediaUploadCallback(bean), Long.valueOf(bean.getMsgTime()), 0L).uploadBitmap(b, friendClientId, 0L, FileUploadRequest.TYPE_IMAGE);
    }

    // 完成录音处理
    private void finishVoiceRecord(boolean canceled) {
        // Re-enables the add and emoji buttons before deciding whether to send.
        if (!voiceFinished) {
            voiceFinished = true;
            addBtn.setEnabled(true);
            emotionBtn.setEnabled(true);

            // A recording shorter than one unit of sample length is discarded. The "too short"
            // toast is shown only when the network is available and the user did not cancel.
            if (canceled || audioRecorder.getSampleLength() < 1) {
                audioRecorder.stopRecording(true);
                if (!canceled && NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showShortToast(context, "录音时间小于1秒");
                }

            } else {
                // stop returns the creation time, which names the file and becomes the message
                // time. A message is created only when the duration label is under four characters
                // and the file is not empty; otherwise a microphone-permission toast is shown. The
                // duration is the sample length times 1000, so a length of 5 gives 5000. If the
                // file does not exist, nothing is sent and no toast appears.
                long voiceCreateTime = audioRecorder.stop();
                String voiceFilePath = null;
                File voiceFile = audioRecorder.getRecordFile(voiceCreateTime);
                if (voiceFile.exists()) {
                    voiceFilePath = voiceFile.getAbsolutePath();
                }
                if (voiceFilePath != null) {
                    LogUtil.info("ChatQuickActivity", "ChatActivity 录音完成 voiceFilePath =" + voiceFilePath + ",voiceCreateTime = " + voiceCreateTime + " ,getSampleLength() =" + audioRecorder.getSampleLength());
                    String voiceTime = Tools.getVoiceDurationLabel(voiceFilePath);
                    if (voiceTime.length() < 4 && voiceFile.length() != 0L) {
                        ChatQuickHistoryDbBean bean = createMessage(voiceFilePath, 0L, 3, 0, voiceCreateTime, audioRecorder.getSampleLength() * 1000, 0);
                        sendVoice(bean);
                    } else {
                        ToastUtils.showShortToast(context, "录音异常，请检查是否开启麦克风权限！");
                    }
                }
            }
            // Returns the list to normal transcript mode after a recording ends.
            messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    //----------------------- fragment  START -----------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Views with a tag number above 0 are emoji cells. The number is a 1-based index into
        // EMOTION_NAMES, so 3 selects the name at index 2, which is shown as its bitmap. The emoji
        // replaces the current selection, or is appended when there is no cursor. A tag of 0 or
        // less is the delete key.
        if (view.getTag() != null) {
            int num = Integer.parseInt(view.getTag().toString());
            if (num > 0) {
                Bitmap bitmap = (Bitmap) view.getTag(R.id.id_emotion_bitmap);
                ImageSpan imageSpan = new ImageSpan(this, bitmap);
                String emotionName = EmotionUtils.EMOTION_NAMES[num - 1];
                SpannableString spannableString = new SpannableString(emotionName);
                spannableString.setSpan(imageSpan, 0, emotionName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int selectionIndex1 = inputEditText.getSelectionStart();
                int selectionIndex2 = inputEditText.getSelectionEnd();
                if (selectionIndex1 < 0) {
                    inputEditText.append(spannableString);
                } else {
                    inputEditText.getText().replace(Math.min(selectionIndex1, selectionIndex2),
                            Math.max(selectionIndex1, selectionIndex2), spannableString, 0,
                            spannableString.length());
                }
            } else {
                // 删除键：光标前若是完整表情则整体删除，否则删一个字符
                String content = inputEditText.getText().toString();
                int selecStart = inputEditText.getSelectionStart();
                if (!TextUtils.isEmpty(content)) {
                    String firstStr = content.substring(0, selecStart);
                    int[] section = EmotionUtils.findLastEmotion(firstStr);
                    // If the text before the cursor ends with a full emoji name, the whole name is
                    // deleted at once. Otherwise one character before the cursor is removed, unless the
                    // cursor is at position 0.
                    if (section[1] != 0 && section[1] == firstStr.length()) {
                        inputEditText.getEditableText().delete(section[0], section[1]);
                    } else if (selecStart > 0) {
                        inputEditText.getEditableText().delete(selecStart - 1, selecStart);
                    }

                }
            }
        }
    }

    //----------------------- fragment  END -----------------------------------
    @Override
    public void onClick(View v) {
        // Base-class handling runs first. The emoji and add buttons each toggle their own panel
        // and leave voice mode first. Each panel fragment is created once and later only shown or
        // hidden.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.chat_switch_btn:
                if (emotionBtn.isSelected()) {
                    emotionBtn.setImageResource(R.drawable.selector_emotion_button);
                }
                toggleVoiceInput();
                break;

            case (R.id.chat_emotion_btn): {
                if (emotionBtn != null) {
                    if (talkBtn.getVisibility() == View.VISIBLE) {
                        toggleVoiceInput();
                    }
                    if (emotionBtn.isSelected()) {
                        emotionBtn.setSelected(false);
                        bottomFragmentHost.setVisibility(View.GONE);
                        emotionBtn.setImageResource(R.drawable.selector_emotion_button);
                        // Closing the panel this way toggles the soft keyboard back in.
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        emotionBtn.setImageResource(R.drawable.selector_switch_keyboard);
                        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                        FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
                        if (currentFragment != null) {
                            LogUtil.warn("ChatQuickActivity", "当前Fragment ！= null - hide");
                            fragTrans.hide(currentFragment);
                        }
                        if (emotionFragment == null) {
                            LogUtil.warn("ChatQuickActivity", "表情Fragment == null");
                            emotionFragment = new EmotionFragment();
                            emotionFragment.setItemClickListener((AdapterView.OnItemClickListener) this);
                            fragTrans.add(R.id.chat_bottom_fragment_host, emotionFragment);
                        } else {
                            fragTrans.show(emotionFragment);
                            LogUtil.warn("ChatQuickActivity", "表情Fragment != null , 直接显示!");
                        }
                        currentFragment = emotionFragment;
                        fragTrans.commit();
                        emotionBtn.setSelected(true);
                        addBtn.setSelected(false);

                        if (bottomFragmentHost.getVisibility() == View.GONE) {
                            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                            scrollToBottom();
                            sendLocked = false;
                            inputEditText.setEnabled(false);
                            // The host becomes visible 200 ms later, and the input stays disabled
                            // for that interval.
                            bottomFragmentHost.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bottomFragmentHost.setVisibility(View.VISIBLE);
                                    inputEditText.setEnabled(true);
                                }
                            }, 200L);
                        }
                    }
                }
            }
            break;
            case (R.id.chat_page_btn_add): {
                if (addBtn != null) {
                    if (emotionBtn.isSelected()) {
                        emotionBtn.setImageResource(R.drawable.selector_emotion_button);
                    }
                    if (talkBtn.getVisibility() == View.VISIBLE) {
                        toggleVoiceInput();
                    }
                    if (addBtn.isSelected()) {
                        addBtn.setSelected(false);
                        bottomFragmentHost.setVisibility(View.GONE);
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                        FragmentTransaction fragTran = getSupportFragmentManager().beginTransaction();
                        if (currentFragment != null) {
                            fragTran.hide(currentFragment);
                        }
                        if (mediaFragment == null) {
                            LogUtil.warn("ChatQuickActivity", "点击 + mediaFragment == null 创建");
                            initMediaFragment();
                            fragTran.add(R.id.chat_bottom_fragment_host, mediaFragment);
                        } else {
                            LogUtil.warn("ChatQuickActivity", "点击 + mediaFragment != null 直接显示");
                            fragTran.show(mediaFragment);
                        }
                        currentFragment = mediaFragment;
                        fragTran.commit();
                        addBtn.setSelected(true);
                        emotionBtn.setSelected(false);
                        if (bottomFragmentHost.getVisibility() == View.GONE) {
                            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                            scrollToBottom();
                            sendLocked = false;
                            inputEditText.setEnabled(false);
                            bottomFragmentHost.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bottomFragmentHost.setVisibility(View.VISIBLE);
                                    inputEditText.setEnabled(true);
                                }
                            }, 200L);
                        }
                    }
                }
            }
            break;
            case (R.id.chat_page_send_btn): {
                LogUtil.debug("ChatQuickActivity", "需要发送消息");
                String text = inputEditText.getText().toString().trim();
                // The field is cleared before the empty check, so a blank entry is wiped and only
                // a toast follows. The restored draft row is deleted either way.
                inputEditText.setText("");
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(this, "不能发送空白消息", Toast.LENGTH_SHORT).show();
                } else {
                    sendText(text);
                }
                deleteDraftIfNeeded();
                break;
            }
            case (R.id.chat_bottom_plan_btn):
                openPlan();
                break;
            case (R.id.chat_media_album_btn):
                openAlbum();
                break;
            case (R.id.chat_media_takepic_btn):
                // Runs only when external storage is mounted. Samsung devices use
                // CustomCameraActivity with the same output file. Other devices delete any old
                // avatar.jpg and start the system camera writing to that file. cameraPending is
                // set before either launch.
                if (FileUtil.isExternalStorageMounted()) {
                    cameraPending = true;
                    String manufacturer = Build.MANUFACTURER;
                    if (!TextUtils.isEmpty(manufacturer) && manufacturer.toUpperCase().contains("SAMSUNG")) {
                        CustomCameraActivity.launch(this, FileCacheManager.getDirectory(2) + "/avatar.jpg", REQUEST_CAMERA);
                        break;
                    }
                    File dir = new File(FileCacheManager.getDirectory(2), "avatar.jpg");
                    if (dir.exists()) {
                        dir.delete();
                    }
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileCacheManager.getDirectory(2), "avatar.jpg")));
                    startActivityForResult(camera, REQUEST_CAMERA);
                }
                break;
            case (R.id.chat_media_shortcut_btn):
                hideEmotionPanel();
                Intent intent = new Intent(context, ShortCutReplyActivity.class);
                startActivityForResult(intent, REQUEST_SHORTCUT_RELY);
                break;
            case (R.id.chat_media_article_btn):
                hideEmotionPanel();
                Intent intent2 = new Intent(context, MyArticleActivity.class);
                startActivityForResult(intent2, REQUEST_SHORTCUT_ARTICLE);
                break;
            case (R.id.chat_media_plan_btn):
                openPlan();
                break;
            case (R.id.person_layout):
                if (recordBean != null) {
                    // Opens the patient page with the record's consulter details and reports a
                    // card-click event.
                    AppHelper.openPatientPage(this, recordBean.getConsulterId(), recordBean.getPatientType(), recordBean.getConsulterName(), recordBean.getFriendCliendId(), recordBean.getConsulterType());
                    EventReporter.getInstance().reportDefaultEvent(this.getClass().getSimpleName(), "ChatQuickCardClick");
                }
                break;
            case R.id.consult_evaluate_help_img: {
                Intent i2 = new Intent(context, NormalWebActivity.class);
                i2.putExtra("url", ApiUrls.assessDetailsUrl);
                startIntent(i2);
                break;
            }
            default:
                break;
        }
    }

    private void scrollToBottom() {
        // Delayed 500 ms so rows added by a reload are laid out before the list moves.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageListView.setSelection(messageListView.getBottom());
            }
        }, 500L);
    }


    /**
     * Opens the browser at the picture's position, only if the URL belongs to the disease
     * pictures.
     */
    public void showDiseasePic(String picPath) {
        if (diseasePicUrls.indexOf(picPath) != -1) {
            hideEmotionPanel();
            hideSoftInputView(inputEditText);
            //start picture browser
            ImageBrowseActivity.launch(this, diseasePicUrls, diseasePicUrls.indexOf(picPath));
        }
    }

    /**
     * Treats the selected text as an image URL and opens the browser only when it matches a loaded
     * image message.
     */
    @Override
    public void onReplyTextSelected(String replyText) {
        if (chatImageUrls.indexOf(replyText) != -1) {
            hideEmotionPanel();
            hideSoftInputView(inputEditText);
            //start picture browser
            ImageBrowseActivity.launch(this, chatImageUrls, chatImageUrls.indexOf(replyText));
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard first. inputEditText is null when onCreate quit for lack of a record.
        if (inputEditText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
        super.finish();
    }

    /**
     * Confirming serialises the whole article with Gson and sends it as an article message.
     * Nothing happens if the activity is already finishing.
     */
    public void showArticleDialog(final MyArticleBean article) {
        if (!isFinishing()) {
            ConfirmDialog.ConfirmDialogBuilder dialog = new ConfirmDialog.ConfirmDialogBuilder(this);
            dialog.setTitle(article.getArticleTtile());
            dialog.setMessage(article.getArticleIntroduction());
            dialog.setPositiveText("发送");
            dialog.setNegativeText("取消");
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitleMaxLines(1);
            dialog.setMessageMaxLines(3);
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                    String json = gson.toJson(article);
                    if (TextUtils.isEmpty(json)) {
                        Toast.makeText(ChatQuickActivity.this, "不能发送空白消息", Toast.LENGTH_SHORT).show();
                    } else {
                        sendArticle(json);
                    }
                }
            });
            dialog.create();
        }
    }

    /**
     * On confirm, sends the fixed reminder string as an ordinary text message.
     */
    public void showReminderDialog() {
        if (!isFinishing()) {
            ConfirmDialog.ConfirmDialogBuilder dialog = new ConfirmDialog.ConfirmDialogBuilder(this);
            dialog.setMessage("您确定发送提醒？");
            dialog.setIconRes(R.drawable.dialog_timeout);
            dialog.setPositiveText("确定");
            dialog.setNegativeText("我再想想");
            dialog.setCanceledOnTouchOutside(true);
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                    sendText(getStringRes(R.string.quick_chat_close_record_prompt));
                }
            });
            dialog.create();
        }
    }

    /**
     * A finished but unevaluated record opens the evaluation instead of leaving. Otherwise
     * super.onBackPressed runs when requested, and saveDraftAndFinish then still writes the draft
     * and calls finish.
     */
    private void handleBack(boolean needSuperOnBack) {
        if (recordState == 1 && isEvaluated == 0) {
            startEvaluation();
        } else {
            if (needSuperOnBack) {
                super.onBackPressed();
            }
            saveDraftAndFinish();
        }
    }

    @Override
    public void onBackPressed() {
        // While a bottom panel is open, back closes only the panel.
        animatePersonCard();
        if (bottomFragmentHost.getVisibility() == View.VISIBLE) {
            hideEmotionPanel();
        } else {
            handleBack(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.info("ChatQuickActivity", "onSaveInstanceState ---------------------------------------------");
        // Only the camera flag is saved. The other fields are rebuilt from the intent in onCreate.
        outState.putBoolean("startCamera", cameraPending);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.info("ChatQuickActivity", "onRestoreInstanceState ---------------------------------------------");
        // A pending camera shot is handled here after recreation. The new instance's cameraPending
        // stays false, so the camera branch of onActivityResult does nothing and the photo is sent
        // once.
        if (savedInstanceState != null) {
            LogUtil.debug("ChatQuickActivity", "onRestoreInstanceState - savedInstanceState != null");
            if (savedInstanceState.getBoolean("startCamera")) {
                handleCameraResult();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Hides the bottom host and clears both button selections. The emoji icon is reset only if it
     * was selected.
     */
    protected void hideEmotionPanel() {
        if (emotionBtn.isSelected()) {
            emotionBtn.setImageResource(R.drawable.selector_emotion_button);
        }
        bottomFragmentHost.setVisibility(View.GONE);
        addBtn.setSelected(false);
        emotionBtn.setSelected(false);
    }

    private void openAlbum() {
        // Requests storage permission with code 90003. Without it, a toast points to settings.
        // With it, the selector allows up to 6 pictures and hides its own camera entry.
        if (PermissionUtils.checkPermission(this, "android.permission.READ_EXTERNAL_STORAGE", 90003)) {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            // 是否显示调用相机拍照
            intent.putExtra("show_camera", false);
            // 最大图片选择数量
            intent.putExtra("max_select_count", 6);
            // 选择模式
            intent.putExtra("select_count_mode", 1);
            startActivityForResult(intent, REQUEST_ALBUM);
        } else {
            ToastUtils.show("选相片需要您去设置->打开存储权限");
        }
    }

    private void openComplain() {
        // Passes the current evaluation fields so the complaint screen can show what is being
        // appealed.
        Intent intent = new Intent(context, ComplainActivity.class);
        intent.putExtra("appealType", 1);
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
     * Results come back through onResult; case 82 closes the loading dialog and shows a success
     * toast.
     */
    private void reportQuickChat() {
        if (chatPresenter != null) {
            chatPresenter.showReportDialog(userId, sheetUuid, friendClientId);
        }
    }

    private void openPlan() {
        // Opens the follow-up plan list for this patient and sheet with 2 as the third argument,
        // carrying the disease description.
        DoctorPlanListActivity.startWithRecord(context, friendClientId, recordBean.getFriendName(),
                2, sheetUuid, recordBean.getDiseaseDesp());
    }

    private void loadAvatar(int type, String avatarUrl) {
        // Type 1 uses the baby placeholder and any other type the mother placeholder. Loads off
        // the main thread are skipped without a message. Glide is bound to the application
        // context, not to this activity.
        if (type == 1) {
            if (com.bumptech.glide.util.Util.isOnMainThread()) {
                Glide.with(DoctorApplication.getInstance2()).load(avatarUrl).dontAnimate().placeholder(R.mipmap.icon_baby_default).into(userAvatarImg);
            }
        } else if (com.bumptech.glide.util.Util.isOnMainThread()) {
            Glide.with(DoctorApplication.getInstance2()).load(avatarUrl).dontAnimate().placeholder(R.mipmap.icon_mom_default).into(userAvatarImg);
        }
    }

    /**
     * The server request only gates the load. On success, the URL passed in is drawn, not one from
     * the response.
     */
    private void loadPatientAvatar(long clientId, final int personType, final String clientUrl) {
        PatientInfoRequest patientInfoRequest = new PatientInfoRequest(this);
        patientInfoRequest.setUserId(app.getUserId());
        patientInfoRequest.setPatientId(clientId);
        patientInfoRequest.setPatientType(personType);

        patientInfoRequest.registerListener(0, new Request.SuccessResponseListner<PatientInfoBean>() {
            @Override
            public void onSucess(int successType, PatientInfoBean patientInfoBean) {
                LogUtil.verbose("xu", "loadPatientFromServer--onSucess---avatarUrl:" + clientUrl);
                loadAvatar(personType, clientUrl);
            }
        }, null);
        patientInfoRequest.submit();
    }

    /**
     * 拍照返回后的处理
     */
    private void handleCameraResult() {
        // Copies avatar.jpg to a file named by the send time, so each message keeps its own
        // picture and the next shot can overwrite avatar.jpg. If the copy cannot be decoded, the
        // row stays pending and nothing is uploaded.
        cameraPending = false;
        LogUtil.info("ChatQuickActivity", "cameraBack --------------------------");
        hideEmotionPanel();
        if (FileUtil.isExternalStorageMounted()) {
            File file = new File(FileCacheManager.getDirectory(2), "avatar.jpg");
            if (file.exists()) {
                messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                long messageSendTime = System.currentTimeMillis();
                File f = FileCopyUtils.copyFile(file, new File(FileCacheManager.getDirectory(2), messageSendTime + ".jpg"));
                Bitmap b = BitmapUtils.decodeFile(f.getAbsolutePath(), 0);
                ChatQuickHistoryDbBean bean = createMessage(Scheme.FILE.wrap(f.getAbsolutePath()), 0L, 2, 0, messageSendTime, 0L, 0);
                if (b != null) {
                    sendImageBitmap(b, bean);
                }
                messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
        }
    }

    public static void start(Context context, boolean isNotificationClick, RecordQuickDbBean recordQuickDbBean) {
        // Starts the screen built by buildIntent.
        context.startActivity(buildIntent(context, isNotificationClick, recordQuickDbBean));
    }

    public static Intent buildIntent(Context context, boolean isNotificationClick, RecordQuickDbBean recordQuickDbBean) {
        // From a notification, the intent targets this activity directly. Otherwise it is the
        // homepage action with an extra naming this screen, which returnToHome also uses.
        Intent intent;
        if (isNotificationClick) {
            intent = new Intent(context, ChatQuickActivity.class);
        } else {
            intent = new Intent("com.pribelio.doctor.ACTION_VIEW_HOMEPAGE");
            intent.putExtra("action", "ChatQuickActivity");
        }
        intent.putExtra("recordQuickDbBean", recordQuickDbBean);
        return intent;
    }

    @Override
    protected void onResume() {
        // Reapplies the input text size for the current font setting. The focus button and tags
        // are reloaded on every resume.
        super.onResume();
        LogUtil.info("ChatQuickActivity", "ChatActivity onResume--------------------------");
        if (fontSize == 1) {
            inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.eh_h1));
        } else {
            inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.eh_h3));
        }
        focusBtn.updateUiFromDb();
        loadPatientTags();
    }

    @Override
    public BasePresenter createPresenter() {
        return newChatPresenter();
    }

    @Override
    public void onFailure2(int method, int what, int resultCode, String errorMessage) {
        // A what above -4 gives a generic network toast. Otherwise the server's message is shown,
        // except for method 47.
        if (what > -4) {
            ToastUtils.showLongToast(context, getStringRes(R.string.network_exception));
        } else if (method != 47) {
            ToastUtils.showLongToast(context, errorMessage);
        }
    }

    @Override
    public void onResult(int method, Object result) {
        // 55 sends a chosen shortcut reply, 84 applies a record update, 82 confirms a report and
        // 87 confirms a sent message. Other methods are ignored.
        switch (method) {
            case 55:
                handleShortcutReply(result);
                break;
            case 84:
                applyRecordUpdate(result);
                break;
            case 82:
                //举报成功
                loadingDialog.dismiss();
                ToastUtils.showLongToast(this, "举报成功");
                break;
            case 87:
                handleSendSuccess(result);
                break;
            default:
                break;
        }
    }

    private void applyRecordUpdate(Object result) {
        // Persists every evaluation field of the new record before applying it, so later database
        // reads agree with the screen.
        if (result != null) {
            RecordQuickDbBean bean = (RecordQuickDbBean) result;
            QuickChatDao.updateEvaluation(context, bean.getFriendCliendId(),
                    bean.getUserId(), bean.getSheetUuId(), bean.getCanAppeal(), bean.getComment(), bean.getIsPraise(), bean.getRecSpeed(),
                    bean.getMedicalLevel(), bean.getServiceAttitude(), bean.getClientAssessId(), bean.getScore(),
                    bean.getDoctorAppealState(), bean.getEvaluateTagList(), bean.getRejectTitle(), bean.getRejectReason(), bean.getIsVip(), bean.getCaseDesc(), bean.getIsVisiable(), bean.getLastSeconed());
            applyRecord(bean);
        }
    }

    /**
     * 消息发送后 滚到底部，刷新 chatList
     */
    private void scrollAfterSend(boolean isNotification) {
        // Called with false from createMessage, so the counters are dispatched after every local
        // message.
        scrollToBottom();
        if (!isNotification) {
            dataManager.dispatch(8, 9, 1015, null);
        }
    }

    @Override
    public void onMessage(String msg) {
        loadingDialog.setMessage(msg);
    }


    @Override
    public void onDone() {
        loadingDialog.dismiss();
    }

    public void returnToHome() {
        // Does not navigate. It posts a send-failed notification whose intent reopens the chat
        // through the homepage, with CLEAR_TOP.
        Intent intent = buildIntent(context, false, recordBean);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationHelper.getInstance().notifySendFailed(intent);
    }

    public ChatQuickPresenter newChatPresenter() {
        // Also stores the presenter in chatPresenter, which every send and request method checks.
        chatPresenter = new ChatQuickPresenter(this);
        return chatPresenter;
    }

    /**
     * Receives dataManager messages for this screen. It reaches the activity's private state
     * through the weak reference and does nothing once the activity has been collected.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<Activity> activity;

        public MessageHandler(Activity mActivity) {
            activity = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatQuickActivity chatActivity = (ChatQuickActivity) activity.get();
            if (chatActivity != null) {
                switch (msg.what) {
                    // msg.obj must be a Boolean. The list is fully reloaded, then the record is
                    // read back from the database and applied.
                    case 1014: {
                        if (LabelStyles.isQuickChatOpen) {
                            chatActivity.dataManager.dispatch(8, 9, 1015, null);
                        }
                        chatActivity.refreshMessages(((Boolean) msg.obj).booleanValue());
                        RecordQuickDbBean recordBean = QuickChatDao.queryRecord(chatActivity.app, chatActivity.app.getUserId(), chatActivity.sheetUuid);
                        if (recordBean != null) {
                            chatActivity.applyRecord(recordBean);
                        }
                        break;
                    }
                    case 1018:
                        LogUtil.debug("ChatQuickActivity", "MessageDispatcherConstant.MSG_UPDATE_QUICK_CHAT_TO_EVALUATION_ACTIVITY doQuickRecordFinished");
                        chatActivity.onQuickRecordFinished();
                        break;
                    case 1028:
                        // Sets both flags without touching the UI, so the next back press leaves
                        // instead of opening the evaluation.
                        chatActivity.isEvaluated = 1;
                        chatActivity.recordState = 1;
                        break;
                    case 1029: {
                        boolean isNetworkOpen = (Boolean) msg.obj;
                        LogUtil.info("ChatQuickActivity", "MSG_UPDATE_QUICK_CHAT_ACTIVITY_NETWORK_STATE isNewWorkOpen ＝ " + isNetworkOpen);
                        chatActivity.updateTitleVisibility(isNetworkOpen);
                        break;
                    }
                    case 1032:
                        chatActivity.updateMenu();
                        break;
                    case 1040:
                    case 1053:
                        LogUtil.verbose("xu", "MSG_UPDATE_QUICK_CHAT_EVALUATE_INFO----chatquickactiivty");
                        chatActivity.refreshEvaluate();
                        break;
                    case 1043:
                        chatActivity.refreshMessages(true);
                        break;
                    case 1070: {
                        RecordQuickDbBean recordBean2 = (RecordQuickDbBean) msg.obj;
                        // A record for another sheet is ignored. A matching one replaces
                        // recordBean and refreshes the card and its height.
                        if (recordBean2 != null && recordBean2.getSheetUuId().equals(chatActivity.recordBean.getSheetUuId())) {
                            chatActivity.recordBean = recordBean2;
                            chatActivity.updatePersonInfo();
                            chatActivity.updateCardHeight();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 按住说话按钮的触摸处理：按下开始录音，移出范围取消，抬起结束
     */
    private View.OnTouchListener btnTouchListener = new View.OnTouchListener() {

        // Consumes every touch by returning true. On press, when the talk button is visible, the
        // other buttons are disabled, permission is checked on Android M and later, and recording
        // starts. If the button is hidden, everything is re-enabled and nothing is recorded.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (sendLocked) {
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (talkBtn.getVisibility() == View.VISIBLE) {
                        emotionBtn.setEnabled(false);
                        addBtn.setEnabled(false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!PermissionUtils.checkPermission(ChatQuickActivity.this, Manifest.permission.RECORD_AUDIO, RECORD_REQUEST_CODE)) {
                                return true;
                            }
                        }
                    } else {
                        talkBtn.setEnabled(true);
                        emotionBtn.setEnabled(true);
                        addBtn.setEnabled(true);
                        return true;
                    }
                    audioRecorder.startRecording();
                    voiceFinished = false;
                    talkBtn.setText("正在录音");
                    talkBtn.setBackgroundResource(R.drawable.bg_audio_drawable_recording);
                    cancelDeclared = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // No break here: cancel falls through into the ACTION_UP handling with the
                    // flag already set.
                    cancelDeclared = true;
                case MotionEvent.ACTION_UP:
                    talkBtn.setText("按住说话");
                    talkBtn.setBackgroundResource(R.drawable.bg_audio_drawable_normal);

                    // Cancel is decided by the last MOVE before lifting; a system cancel always
                    // cancels. The flag is reset afterwards so the next press starts clean.
                    finishVoiceRecord(cancelDeclared);
                    cancelDeclared = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The keep-area is -50 to 150 pixels on both axes from the button's top-left
                    // corner, whatever the button's size. Example: a finger at x=200 switches the
                    // button to the cancel label.
                    if (event.getX(0) < -50 || event.getY(0) < -50 || event.getX(0) > 150 || event.getY(0) > 150) {
                        cancelDeclared = true;
                        talkBtn.setText("取消发送");
                        talkBtn.setBackgroundResource(R.drawable.bg_audio_drawable_cancel);
                    } else {
                        cancelDeclared = false;
                        talkBtn.setText("正在录音");
                        talkBtn.setBackgroundResource(R.drawable.bg_audio_drawable_recording);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA: {
                LogUtil.info("ChatQuickActivity", "onActivityResult - requestCode == TAKE_PIC");
                if (cameraPending) {
                    handleCameraResult();
                }
                break;
            }
            case REQUEST_SHORTCUT_RELY:
                // A missing type defaults to 1 (text) and a missing reply id to 0. The preview
                // dialog then decides whether to send.
                String msg = data.getStringExtra("shortcut_reply_content");
                int type = data.getIntExtra("shortcut_reply_type", 1);
                String labelIds = data.getStringExtra("shortcut_reply_labelIds");
                long replyId = data.getLongExtra("shortcut_reply_replyId", 0L);
                String collectDate = data.getStringExtra("shortcut_reply_collectDate");
                showSendDialog(type, msg, labelIds, replyId, collectDate);
                break;
            case REQUEST_SHORTCUT_TAKEPIC:
                String photo_path = data.getStringExtra("path1101");
                LogUtil.debug("ChatQuickActivity", "photo_path = " + photo_path);
                // A non-image path stops here with a toast. If decoding fails, the stored row is
                // marked failed through resendMessage.
                if (!ClickUtil.isImageFile(photo_path)) {
                    ToastUtils.showShortToast(context, "文件格式错误，非图片格式");
                    break;
                }
                //图片处理
                long messageSendTime = System.currentTimeMillis();
                ChatQuickHistoryDbBean messageBean = createMessage(Scheme.FILE.wrap(photo_path), 0L, 2, 0, messageSendTime, 0L, 0);
                Bitmap b = BitmapUtils.decodeFile(photo_path, 0);
                if (b != null) {
                    hideEmotionPanel();
                    sendImageBitmap(b, messageBean);
                } else {
                    resendMessage(messageBean);
                }
                break;
            case REQUEST_SHORTCUT_ARTICLE:
                MyArticleBean bean = (MyArticleBean) data.getSerializableExtra("myArticleBean");
                showArticleDialog(bean);
                break;
            case REQUEST_SHORTCUT_CASE:
                // The edited case text is stored first, then shown through showCaseDesc.
                String editText = data.getStringExtra("editStr");
                QuickChatDao.updateCaseDesc(context, userId, sheetUuid, editText);
                showCaseDesc(editText);
                break;
            case REQUEST_ALBUM:
                // 获取返回的图片列表
                List<String> paths = data.getStringArrayListExtra("select_result");
                // Each selected picture becomes its own message stamped with the current time. The
                // first non-image path ends the loop: earlier pictures are already sent and later
                // ones are skipped.
                Iterator<String> it = paths.iterator();
                while (it.hasNext()) {
                    String photo_path2 = it.next();
                    if (!ClickUtil.isImageFile(photo_path2)) {
                        ToastUtils.showShortToast(context, "文件格式错误，非图片格式");
                        break;
                    }
                    long messageSendTime2 = System.currentTimeMillis();

                    ChatQuickHistoryDbBean messageBean2 = createMessage(Scheme.FILE.wrap(photo_path2), 0L, 2, 0, messageSendTime2, 0L, 0);

                    Bitmap bitmap = BitmapUtils.decodeFile(photo_path2, 0);
                    if (bitmap != null) {
                        hideEmotionPanel();
                        sendImageBitmap(bitmap, messageBean2);
                    } else {
                        resendMessage(messageBean2);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * One callback per message bean, chosen by request code: 2 for images and 3 for voice. On
     * success, the stored row and the bean get the uploaded URL and file name before the server
     * send. A voice upload also deletes its local recording. On failure, a notification is posted
     * and the row is marked failed.
     */
    private class MediaUploadCallback implements FileUploader.UploadListener {
        private ChatQuickHistoryDbBean message;

        public MediaUploadCallback(ChatQuickHistoryDbBean message) {
            this.message = message;
        }

        @Override
        public void onUploadComplete(String filePath, String fileName, String reportId, boolean isSuccessful, long timeInMills, long duration, long fallBackTime, int requestCode, long filesize) {
            switch (requestCode) {
                case 2:
                    // 图片
                    if (isSuccessful && !TextUtils.isEmpty(filePath)) {
                        QuickChatDao.updateChatMsgStr(context, filePath, String.valueOf(timeInMills));
                        message.setMsgStr(filePath);
                        message.setFileName(fileName);
                        sendMessageToServer(message);
                        LogUtil.debug("ChatQuickActivity", "图片上传成功");
                    } else {
                        LogUtil.info("ChatQuickActivity", "post end:" + reportId);
                        returnToHome();
                        resendMessage(message);
                    }
                    break;
                case 3:
                    // 语音
                    if (isSuccessful && !TextUtils.isEmpty(filePath)) {
                        LogUtil.info("ChatQuickActivity", "语音文件上传成功 url = " + filePath + ",fileName = " + fileName + ",localPath = " + reportId);
                        QuickChatDao.updateChatMsgStr(context, filePath, String.valueOf(timeInMills));
                        message.setMsgStr(filePath);
                        message.setFileName(fileName);
                        sendMessageToServer(message);
                        audioRecorder.deleteRecord(timeInMills);
                    } else {
                        LogUtil.debug("ChatQuickActivity", "上传失败! post end:" + reportId + ", timeStamp:" + timeInMills);
                        returnToHome();
                        resendMessage(message);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Both paths set the row's state to 2 and reload. When a resend was pending, the flag is also
     * cleared, so the next failure takes the plain path.
     */
    private void resendMessage(ChatQuickHistoryDbBean bean) {
        if (resendPending) {
            updateMsgStatusAndReload(bean, 2);
            resendPending = false;
        } else {
            updateMsgStatus(2, bean);
        }
    }

}
