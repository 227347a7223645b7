/*
 * Shows one phone consultation or reservation record for the doctor: a patient card header, a row
 * with the creation or appointment time, the locally stored chat history, a status banner and
 * bottom actions. onCreate reads a RecordTelDbBean from the intent, copies its fields into
 * activity state, builds the views, registers an ActivityHandler with dataManager under 20 and
 * then renders everything. Later, server answers arrive through onResult by request code, and
 * handler messages arrive by what-code; both re-run the same render methods. Two CountDownTimers
 * run separately: ConsultCountDown counts down to a reservation's start, and DialCountDown runs a
 * 180-second redial wait whose remaining time is saved to TelRecordDao on pause and restored on
 * the next open. LabelStyles.isTelChatOpen and telChatCallId are set while this screen exists and
 * are cleared in onDestroy.
 */
package com.pribelio.doctor.activity.im;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.CaseDescTelActivity;
import com.pribelio.doctor.activity.ComplainActivity;
import com.pribelio.doctor.activity.DoctorPlanListActivity;
import com.pribelio.doctor.activity.ImageBrowseActivity;
import com.pribelio.doctor.activity.ThirdPatientActivity;
import com.pribelio.doctor.adapter.im.MessageChatBaseAdapter;
import com.pribelio.doctor.adapter.im.MessageChatTelAdapter;
import com.pribelio.doctor.app.BaseMvpActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.bean.TelDialCountDownTimeStateEntity;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.chat.FocusPatientManager;
import com.pribelio.doctor.chat.SyncState;
import com.pribelio.doctor.config.LabelStyles;
import com.pribelio.doctor.db.FocusPatientDao;
import com.pribelio.doctor.db.TagGroupingDao;
import com.pribelio.doctor.db.TelRecordDao;
import com.pribelio.doctor.db.bean.ChatTelHistoryDbBean;
import com.pribelio.doctor.db.bean.RecordTelDbBean;
import com.pribelio.doctor.mvp.base.BasePresenter;
import com.pribelio.doctor.mvp.callback.TelCallbacks;
import com.pribelio.doctor.chat.presenter.ChatActionPresenter;
import com.pribelio.doctor.protocol.CallPromptRequest;
import com.pribelio.doctor.protocol.CallRecordRequest;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.protocol.HangUpCallRequest;
import com.pribelio.doctor.protocol.PatientInfoRequest;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.protocol.bean.ItemBean;
import com.pribelio.doctor.protocol.bean.PatientInfoBean;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.protocol.bean.TagGroupingBean;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.DateUtils;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.TagFlowFiller;
import com.pribelio.doctor.utils.TextViewDrawableUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.FocusBtnView;
import com.pribelio.doctor.view.PatientAvatarView;
import com.pribelio.doctor.view.RoundProgressBar;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pribelio.doctor.view.dialog.ConfirmDialog;
import com.pribelio.doctor.view.ptr.LoadingIconsAnimationView;
import com.pribelio.doctor.view.window.MenuWindow;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 电话详情页
 */

public class ChatTelActivity extends BaseMvpActivity implements AbsListView.OnScrollListener,
        TelCallbacks.TelResultListener {

    /**
     * Backing list shared with mChatAdapter. loadMessages clears and refills it in place, so the
     * adapter always holds the same list reference.
     */
    private List<ChatTelHistoryDbBean> mMessageList;
    private MessageChatTelAdapter mChatAdapter;
    private RelativeLayout cancelLayout, ensureLayout;
    private LinearLayout confirmBottomLayout;
    /**
     * 编辑病情
     */
    private Button medicalRecordBtn;
    /**
     * Row count of the stored chat history for this call, read once in loadPreviousMessages.
     */
    private int totalMsgCount;
    /**
     * Start row of the SQL limit clause used by loadMessages. It begins at the total minus 20, and
     * each history load moves it back 20, clamped at 0 by loadMoreHistory.
     */
    private int msgOffset = 0;
    /**
     * Guards the pull-to-load gesture. The touch handler clears it before each delayed load, and
     * loadMoreHistory sets it again only when it actually read an older page.
     */
    private boolean hasMoreHistory = true;
    private float touchDownY = 0.0F;
    private float touchUpY = 0.0F;
    /**
     * Set on each ACTION_UP. It is true when the finger ended lower on screen than where it went
     * down, meaning the list was pulled toward older rows.
     */
    private boolean scrollingDown = true;
    private ListView messageListView;
    private Handler handler;
    private RelativeLayout progressFooter;
    private LoadingIconsAnimationView loadingView;
    private RoundProgressBar roundProgressBar;
    private FrameLayout progressLayout;
    private ImageView roundNormalImg;

    private String refundReason;//退款原因 处理状态为3、4 显示
    private int phoneStatus;//电话状态
    private int orderStatus;//订单状态
    private int recordIsOrder;//是否为预约
    /**
     * Stays at -1 until applyRecordState copies the record's value. updateStatusUi treats 0 as an
     * active order and values above 0 as closed states.
     */
    private int handleStatus = -1;//处理状态
    private String caseDesc;//病情描述
    /**
     * Read only in parseIntent, and only for call records, then used by updateMedicalRecordButton.
     * onRecordUpdated does not refresh it.
     */
    private int recordState;//病情记录状态
    private int canAppeal;
    private int appealState;
    /**
     * Taken from the record only for call records (recordIsOrder 0) or later set by
     * onCallIdLoaded. For reservations it is still 0 when parseIntent uses it to look up the saved
     * countdown.
     */
    private long callId;
    private String createTime;
    private String rejectTitle;
    private String rejectReason;
    private String friendName;//好友昵称
    private String friendHeadUrl;//好友头像地址
    private long clientId;//好友编号
    private long reservationId;//预约编号
    private int clientAssessId;//评价编号，有数值 需要判断投诉入口

    private String evaluation;//评价
    private ConsultCountDown consultCountDown;
    /**
     * Seconds until a reservation starts, from AppHelper.remainingSeconds. ConsultCountDown
     * receives it times 1000 as milliseconds, and 30*60 compares it with half an hour.
     */
    private long remainDuration;
    /**
     * True only while a DialCountDown runs. It blocks the redial tap and makes onPause persist the
     * remaining time.
     */
    private boolean isCountingDown = false;
    /**
     * Milliseconds left on the running DialCountDown, updated on every tick and written out by
     * checkCallTimeout.
     */
    private long surplusCountDownTime;
    private DialCountDown dialCountDown;
    private Gson gson;
    /**
     * JSON of a TelDialCountDownTimeStateEntity, read from TelRecordDao in parseIntent. When it is
     * non-empty, loadInitialData tries to resume the dial countdown.
     */
    private String savedCountDownState;

    private InputMethodManager inputMethodManager;
    private MenuWindow menuWindow;

    //status
    private View statusLayout;
    private TextView statusText;
    private TextView serverStatusText;
    private ImageView serverStatusImg;

    //bottom底部按钮
    private TextView cancelOneText;
    private TextView cancelTwoText;
    private TextView sureOneText;
    private TextView sureTwoText;
    private LinearLayout bottomCloseLayout;
    private Button planBtn;

    //person_info_layout
    private LinearLayout personLayout;//根容器
    private TextView userNameTitleText;//用户名,标题
    private TextView userNameText;//用户名,
    private PatientAvatarView avatarImg;
    private FocusBtnView focusBtnView;
    private FlowLayout personInfoLayout;//用户信息容器
    private ImageView personInfoWhoImg;//图标，区分妈妈/宝宝
    private TextView personInfoWhoText;//男/女
    private View personInfoLine;
    private View viewLine;
    private LinearLayout ageLayout;//年龄容器
    private TextView ageText;//年龄
    private ImageView infoImg;//信息图标
    private TextView infoText;
    private LinearLayout addressLayout;//地址容器
    private TextView addressText;
    private TextView detailText;

    private FlowLayout imgLayout;//图片容器
    /**
     * URLs in display order. Each thumbnail's R.id.position tag indexes into this list when
     * ImageBrowseActivity is opened.
     */
    private ArrayList<String> imageUrls;
    private LinearLayout medicalRecordLayout;//病情描述
    private TextView medicalRecordText;//病情描述
    private LinearLayout allergyLayout;
    private TextView allergyStateText;
    private TextView allergyText;

    private ImageView ivTagRecent;
    private FlowLayout tagLayout;
    /**
     * Pixel width allowed for the tag flow: screen width minus 163 dp for patients read from the
     * local database, or minus 138 dp when tags come from the server.
     */
    private int labelMaxWidth;
    private LinearLayout llTag;
    private SparseArray<String> tagNameMap;//所有分组数据

    //create_time_view
    private TextView createTimeText;

    /**
     * Record passed in the intent under key_call_bean; it is never reassigned in this class.
     * onRecordUpdated copies newer server values into the fields instead.
     */
    private RecordTelDbBean callRecord;
    /**
     * Set by createPresenter2. The presenter calls made through it report their answers back to
     * onResult with a request code.
     */
    private ChatActionPresenter telPresenter;
    /**
     * Filled by the success callback of loadPatientInfo.
     */
    private PatientInfoBean patientInfo;
    /**
     * 点击图片
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The index that showImages stored under R.id.position picks which URL the browser
            // opens first.
            int index = (int) v.getTag(R.id.position);
            ImageBrowseActivity.launch(ChatTelActivity.this, imageUrls, index);
        }
    };
    /**
     * Hides the keyboard on touch. On release, it starts the older-history load when the list is
     * at its top and was pulled downward. Returns false so the ListView still handles the scroll
     * itself.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);//隐藏软键盘
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    touchUpY = event.getY();
                    // A positive difference means the finger moved down the screen. Zero or a
                    // negative difference counts as not pulling down.
                    if (touchUpY - touchDownY > 0) {
                        scrollingDown = true;
                    } else {
                        scrollingDown = false;
                    }

                    // 滑到最顶端的时候自动加载更多聊天记录.
                    if (hasMoreHistory && messageListView.getFirstVisiblePosition() == 0 && scrollingDown) {
                        // Cleared before the 1500 ms delay, so further releases during the wait do
                        // not queue a second load. loadMoreHistory then decides whether paging may
                        // continue.
                        hasMoreHistory = false;
                        showLoadingFooter();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreHistory();
                            }
                        }, 1500);
                    }
                    break;
            }
            return false;
        }
    };


    /**
     * 1秒=1000ms
     */
    private static final int INTERVAL = 1000;

    /**
     * Receives messages dispatched by dataManager under 20 and maps each what-code to a reload. It
     * holds the activity weakly, so a message that arrives after the activity has been collected
     * is dropped instead of keeping the activity alive.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        public ActivityHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatTelActivity activity = (ChatTelActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Codes 1056, 1064 and 1068 all lead to the same call-record reload through
                    // the presenter.
                    case 1056:
                        activity.loadCallRecord();
                        break;
                    // While the screen is marked open, forwards 1057 under 8. It then reloads
                    // history from the current msgOffset to the end and scrolls down after a
                    // delay.
                    case 1058:
                        if (LabelStyles.isTelChatOpen) {
                            activity.dataManager.dispatch(8, 20, 1057, null);
                        }
                        activity.loadAllHistory();
                        activity.scrollToBottomDelayed();
                        break;
                    case 1059:
                        activity.updateTitleBar(activity.clientAssessId, activity.friendHeadUrl, activity.evaluation);
                        break;
                    case 1064:
                    case 1068:
                        activity.loadCallRecord();
                        break;
                    // Codes 1065 and 1066 act only on reservation records; for call records they
                    // are ignored.
                    case 1065:
                        if (activity.recordIsOrder==1) {
                            activity.loadReservationRecord();
                        }
                        break;
                    case 1066:
                        if (activity.recordIsOrder==1) {
                            activity.cancelReservation();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Counts down to a reservation's start. initViews creates it only for a reservation with a
     * positive remainDuration, and updateStatusUi starts it only when 30 minutes or less remain.
     */
    class ConsultCountDown extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ConsultCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the start time is reached, the whole status banner is hidden.
            statusLayout.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Converts milliseconds to whole seconds before formatting. For example, 125400 ms
            // becomes 125.
            updateCountDownText(millisUntilFinished / 1000);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        // Delegates to createPresenter2, so the same ChatActionPresenter instance is both returned
        // to the base class and kept in telPresenter.
        return createPresenter2();
    }

    /**
     * Finds the views, builds the two list headers and the adapter, and prepares the consult
     * timer. It must run after parseIntent, because the adapter bundle and the header read
     * clientId, friendName, friendHeadUrl, remainDuration and callRecord.
     */
    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        statusLayout = findView(R.id.layout_status);
        statusText = (TextView) findView(R.id.text_status);
        serverStatusText = (TextView) findView(R.id.text_server_status);
        serverStatusImg = (ImageView) findView(R.id.img_server_status);
        cancelLayout = (RelativeLayout) findView(R.id.layout_cancel);
        ensureLayout = (RelativeLayout) findView(R.id.layout_ensure);
        cancelOneText = (TextView) findView(R.id.tel_cancel_one_text);
        cancelTwoText = (TextView) findView(R.id.tel_cancel_two_text);
        sureOneText = (TextView) findView(R.id.tel_sure_one_text);
        sureTwoText = (TextView) findView(R.id.tel_sure_two_text);

        messageListView = (ListView) findView(R.id.chat_tel_page_listview);
        confirmBottomLayout = (LinearLayout) findView(R.id.chat_bottom_confirm_layout);
        bottomCloseLayout = (LinearLayout) findView(R.id.chat_bottom_close_layout);
        planBtn = (Button) findView(R.id.chat_bottom_plan_btn);
        // Header order matters: the patient card is list position 0 and the time row is position
        // 1, ahead of the chat rows. ListView positions are therefore offset by two from
        // mMessageList indexes.
        messageListView.addHeaderView(createHeaderView());
        messageListView.addHeaderView(createTimeHeaderView());
        mMessageList = new ArrayList<ChatTelHistoryDbBean>();
        Bundle bundle = new Bundle();

        // The doctor's avatar is added to the bundle only when app.getDoctorInfo() returns a
        // profile; otherwise the adapter gets no userHeadImg key.
        GetDoctorInfoRequest.DoctorInfoEntity doctorInfo = app.getDoctorInfo();
        bundle.putString("userId", userId);
        if (doctorInfo != null) {
            bundle.putString("userHeadImg", doctorInfo.getHeadUrl());
        }
        bundle.putLong("friendCliendId", clientId);
        bundle.putString("friendName", friendName);
        bundle.putString("friendHeadImg", friendHeadUrl);
        mChatAdapter = new MessageChatTelAdapter(this, mMessageList, bundle);
        messageListView.setAdapter(mChatAdapter);
        mChatAdapter.setListView(messageListView);
        // Only the evaluate callback does any work: after an evaluation is saved, it opens the
        // patient page using callRecord's ids.
        mChatAdapter.setListeners(new MessageChatTelAdapter.TelItemListener() {

        }, new MessageChatBaseAdapter.EvaluateListener() {
            @Override
            public void onComplainClick() {

            }

            @Override
            public void onEvaluateSaved() {
                if (callRecord!=null) {
                    AppHelper.openPatientPage(ChatTelActivity.this, callRecord.getConsulterId(), callRecord.getPatientType(), callRecord.getConsulterName(), callRecord.getClientId(), callRecord.getConsulterType());
                }
            }
        });
        medicalRecordBtn = (Button) findView(R.id.medical_record_btn);
        // A handler created on the main thread here, used for delayed UI work: the 1500 ms history
        // load and the 500 ms scroll.
        handler = new Handler();
        progressFooter = (RelativeLayout) findViewById(R.id.chat_tel_progress_footer);
        loadingView = (LoadingIconsAnimationView) findViewById(R.id.loading_view);

        // Converts seconds to timer milliseconds. For example, 1200 s becomes 1200000 ms, ticking
        // every INTERVAL.
        if (recordIsOrder==1 && remainDuration > 0) {
            consultCountDown = new ConsultCountDown(remainDuration*1000, INTERVAL);
        }

        progressLayout = (FrameLayout) findViewById(R.id.layout_progress);
        roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        roundNormalImg = (ImageView) findViewById(R.id.round_normal_img);

        // A fontSize of 1 selects the larger sizes: 15 and 18 sp instead of 13 and 17 sp.
        if (fontSize == 1) {
            //status
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            serverStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            //底部按钮
            cancelOneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            cancelTwoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            sureOneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            sureTwoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            //status
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            serverStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            //底部按钮
            cancelOneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            cancelTwoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            sureOneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            sureTwoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }

    }

    /**
     * Routes clicks to onClick and attaches the list's scroll and touch listeners. It needs
     * initViews first, because every view used here is found there.
     */
    private void bindListeners() {
        medicalRecordBtn.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        ensureLayout.setOnClickListener(this);
        messageListView.setOnScrollListener(this);
        messageListView.setOnTouchListener(listTouchListener);
        roundNormalImg.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        planBtn.setOnClickListener(this);
    }

    /**
     * Loads the patient for the card. It uses the consulter when consulterId is positive, and
     * otherwise the caller's clientId with type 2 and the caller's avatar. It then resumes a saved
     * dial countdown if parseIntent found one.
     */
    private void loadInitialData() {
        if (callRecord.getConsulterId()>0) {
            loadPatientInfo(callRecord.getConsulterId(), callRecord.getPatientType(), callRecord.getConsulterAvatar());
        } else {
            loadPatientInfo(callRecord.getClientId(), 2, callRecord.getCallerHeadUrl());
        }

        if (!TextUtils.isEmpty(savedCountDownState)) {
            restoreCountDown(savedCountDownState);
        }
    }

    private void registerHandler() {
        // Registers the weak-reference handler with dataManager under 20; handleMessage lists the
        // what-codes it acts on.
        dataManager.register(20, new ActivityHandler(this));
    }

    /**
     * Marks the screen open in LabelStyles, shows the last 20 stored messages and clears this
     * call's red point with the current time. It then sends three dispatches and renders the
     * record. The static flags are read by ActivityHandler and reset in onDestroy.
     */
    private void initSession() {
        LabelStyles.isTelChatOpen = true;
        LabelStyles.telChatCallId = callId;
        loadPreviousMessages();
        TelRecordDao.updateRedPointState(context, userId, callId, 0, String.valueOf(System.currentTimeMillis()));
        dataManager.dispatch(18, 20, 1057, null);
        dataManager.dispatch(21, 20, 1062, null);
        dataManager.dispatch(3, 20, 1002, null);
        refreshAll();
    }


    /**
     * 更新按钮状态
     */
    private void updateButtons() {
        // The confirm bar and the redial progress ring appear together only for an in-service
        // order whose phone call has finished; any other pair of states hides both. Nothing
        // changes while callRecord is null.
        if (callRecord != null) {
            if (orderStatus == RecordTelDbBean.ORDER_STATUS_IN_SERVICE && phoneStatus == RecordTelDbBean.PHONE_STATUS_FINISH) {
                //待确认服务完成
                confirmBottomLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
            } else {
                confirmBottomLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 创建头部
     */
    private View createHeaderView() {
        // Builds the patient card header and submits a CallRecordRequest for its label icon. It
        // runs inside initViews, so callRecord, userId and clientId must already be set. It shows
        // loadingDialog, which the label callback dismisses.
        View view = inflater.inflate(R.layout.view_consult_tel_info, null);
        personLayout = (LinearLayout) view.findViewById(R.id.person_layout);
        personLayout.setOnClickListener(this);
        userNameTitleText = (TextView) view.findViewById(R.id.user_name_title_text);
        userNameText = (TextView) view.findViewById(R.id.user_name_text);
        avatarImg = (PatientAvatarView) view.findViewById(R.id.user_avatar_img);
        focusBtnView = (FocusBtnView) view.findViewById(R.id.focus_btn_view);
        // FocusBtnView loads its state from the local database and handles its own taps; this
        // screen only reacts to busy results.
        focusBtnView.setFocusInfo(userId, clientId, callRecord.getConsulterId(), callRecord.getPatientType(), callRecord.getConsulterName());
        focusBtnView.updateUiFromDb(); focusBtnView.addFocusClickListener();
        focusBtnView.setOnRequestListener(new FocusBtnView.FocusRequestListener() {
            @Override
            public void onResult(boolean isBusy, int focusFlag, long doctorId, long clientId, int patientType) {
                // On a busy result, dispatches 1072 under 26. When focusFlag is 0, it also puts
                // the consulter's plain name back on the card.
                if (isBusy) {
                    dataManager.dispatch(26, 20, 1072, null);
                    if (focusFlag == 0) {
                        userNameText.setText(callRecord.getConsulterName());
                    }
                }
            }
        });
        RelativeLayout personNameLayout = (RelativeLayout) view.findViewById(R.id.person_name_layout);
        personInfoLayout = (FlowLayout) view.findViewById(R.id.person_info_layout);
        personInfoWhoImg = (ImageView) view.findViewById(R.id.person_info_who_img);
        personInfoWhoText = (TextView) view.findViewById(R.id.person_info_who_text);
        personInfoLine = view.findViewById(R.id.person_info_line);
        viewLine = view.findViewById(R.id.view_line);
        ageLayout = (LinearLayout) view.findViewById(R.id.person_info_age_layout);
        ageText = (TextView) view.findViewById(R.id.person_info_age_text);
        infoImg = (ImageView) view.findViewById(R.id.person_info_info_img);
        infoText = (TextView) view.findViewById(R.id.person_info_info_text);
        addressLayout = (LinearLayout) view.findViewById(R.id.person_info_address_layout);
        addressText = (TextView) view.findViewById(R.id.person_info_address_text);
        detailText = (TextView) view.findViewById(R.id.text_detail);
        detailText.setMovementMethod(ScrollingMovementMethod.getInstance());

        imgLayout = (FlowLayout) view.findViewById(R.id.img_layout);
        medicalRecordLayout = (LinearLayout) view.findViewById(R.id.medical_record_layout);
        medicalRecordText = (TextView) view.findViewById(R.id.medical_record_text);

        allergyLayout = (LinearLayout) view.findViewById(R.id.layout_allergy);
        allergyStateText = (TextView) view.findViewById(R.id.text_allergy_state);
        allergyText = (TextView) view.findViewById(R.id.text_allergy);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) personLayout.getLayoutParams();
        marginLayoutParams.leftMargin = DensityUtils.dpToPx(15.0F);
        marginLayoutParams.rightMargin = DensityUtils.dpToPx(15.0F);
        view.findViewById(R.id.person_info_shadow_line).setVisibility(View.GONE);
        personLayout.setBackgroundResource(R.drawable.shape_tel_detail_bg);
        personNameLayout.setBackgroundResource(R.color.transparent);
        personInfoLayout.setBackgroundResource(R.color.transparent);

        ImageView vipFlagImage = (ImageView) view.findViewById(R.id.vip_flag_img);
        if (callRecord.getIsVip() == 1) {
            vipFlagImage.setVisibility(View.VISIBLE);
            userNameText.setTextColor(getColorRes(R.color.eh_red));
        } else {
            vipFlagImage.setVisibility(View.GONE);
            userNameText.setTextColor(getColorRes(R.color.eh_light_black));
        }

        if (fontSize == 1) {
            userNameTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_body1));
            userNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_s2));
            personInfoWhoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
            ageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
            addressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_s2));
        } else {
            userNameTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_body4));
            userNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h1));
            personInfoWhoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_body2));
            ageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_body2));
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_body2));
            addressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_body2));
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_s3));
        }

        ivTagRecent = (ImageView) view.findViewById(R.id.iv_tag_recent);
        llTag = (LinearLayout) view.findViewById(R.id.ll_tag);

        loadingDialog.showSafely();
        CallRecordRequest request = new CallRecordRequest(this);
        // Listener id 120 for this request. A patientLabel of 1, 2 or 3 picks an icon, and any
        // other value hides the tag row.
        request.registerListener(120, new Request.SuccessResponseListner<RecordTelDbBean>() {
            @Override
            public void onSucess(int requestType, RecordTelDbBean telTel) {
                final int patientLabel = telTel.getPatientLabel();
                // The view changes are posted through runOnUiThread before ivTagRecent and llTag
                // are touched.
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

        request.setCallId(callId);
        request.submit();

        // tagLayout must be found before loadTagLabels fills it.
        tagLayout = (FlowLayout) view.findViewById(R.id.tag_layout);
        loadTagLabels();

        return view;
    }

    /**
     * 加载标签
     */
    private void loadTagLabels() {
        // Type 2 patients take their tags from FocusPatientDao synchronously, and type 1 patients
        // fetch them through loadPatientTags; any other type gets no tags. onResume also calls
        // this method, so on first start it runs twice: once from createHeaderView and once from
        // onResume.
        if (callRecord.getPatientType()== 2) {
            FocusPatient currentPatient = FocusPatientDao.findPatient(context, userId, callRecord.getClientId(), callRecord.getPatientType());
            // Width example: on a 1080 px screen at density 3, 163 dp is 489 px, which leaves 591
            // px for tags.
            labelMaxWidth = DoctorApplication.screenWidth - DensityUtils.dpToPx(163.0F);
            LogUtil.verbose("devlog", "chatTelActivity---mLabelContainerMaxWidth:" + labelMaxWidth);
            tagNameMap = TagGroupingDao.mapTagValues(context, BasePribeLioApp.getInstance().getUserId());
            TagFlowFiller.fillTags(context, tagLayout, currentPatient.getTagListStr(), labelMaxWidth, tagNameMap);
            filterTagGroupings(currentPatient.getTagListStr(), tagNameMap);
        } else if (callRecord.getPatientType() == 1) {
            loadPatientTags(1, callRecord.getConsulterId());
        }
    }

    /**
     * 时间view
     */
    private View createTimeHeaderView() {
        // A fontSize of 1 gives the time row 14 sp; otherwise it gets 11 sp.
        View view = inflater.inflate(R.layout.item_tel_create_time_view, null);
        createTimeText = (TextView) view.findViewById(R.id.msg_text_tv);

        if (fontSize == 1) {
            createTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            createTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }
        return view;
    }

    /**
     * 刷新头部
     */
    private void refreshHeader() {
        // Re-renders the status banner, case description and time row from the current fields. It
        // is called from refreshAll and after each record update.
        updateStatusUi(orderStatus);
        showCaseDesc();
        showCreateTime();
    }

    private void showCreateTime() {
        try {
            // Call records show createTime, a millisecond string parsed with Long.valueOf;
            // reservations show callRecord's start time. A non-numeric createTime throws
            // NumberFormatException, which is caught, so the row keeps its previous text.
            if (recordIsOrder==0) {
                createTimeText.setText("创建时间：" + Tools.formatTime(Long.valueOf(createTime), "yyyy-MM-dd HH:mm"));
                createTimeText.setVisibility(View.VISIBLE);
            } else {
                createTimeText.setText("预约时间：" + Tools.formatTimestamp(callRecord.getStartTime(), "yyyy-MM-dd HH:mm"));
                createTimeText.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void showCaseDesc() {
        // A null or empty caseDesc hides the block. Otherwise the text is shown and also gets a
        // long-press copy popup.
        if (TextUtils.isEmpty(caseDesc)) {
            medicalRecordLayout.setVisibility(View.GONE);
        } else {
            medicalRecordLayout.setVisibility(View.VISIBLE);
            medicalRecordText.setText(caseDesc);
            bindMedicalRecordLongPress(caseDesc);
        }
    }

    private void confirmService() {
        // Ignored when ClickUtil.isFastClick() reports a quick repeat. Otherwise it shows the
        // loading dialog and calls telPresenter.markRead(callId), whose answer returns through
        // onResult.
        if (!ClickUtil.isFastClick()) {
            showLoadingDialog();
            if (telPresenter != null) {
                telPresenter.markRead(callId);
            }
        }
    }

    private void showCancelDialog() {
        // The loading dialog is shown before the confirm dialog. The negative button dismisses it.
        // The positive button calls telPresenter.mute(callId) and leaves the loading dialog
        // showing.
        if (!ClickUtil.isFastClick()) {
            showLoadingDialog();
            final ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
            builder.setMessage("您确认是否取消本次服务，一旦确认，系统会将本次费用返还给用户");
            builder.setIconRes(R.drawable.icon_tel_phone_cancel);
            builder.setPositiveText("确认取消");
            builder.setNegativeText("返回");
            builder.setCancelable(false);
            builder.setNegativeTextColor(getResources().getColor(R.color.eh_dark));
            builder.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (telPresenter != null) {
                        telPresenter.mute(callId);
                    }
                }
            });

            builder.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissLoadingDialog();
                }
            });

            builder.create();
        }
    }

    /**
     * 读取本地聊天记录
     */
    private void loadPreviousMessages() {
        // Shows only the newest 20 rows. Example: 45 stored rows give msgOffset 25 and "limit
        // 25,20", which reads rows 25 to 44 in ascending time. With no rows, nothing is queried
        // and the list stays empty.
        totalMsgCount = TelRecordDao.countChatHistory(context, userId, callId);
        if (totalMsgCount > 0) {
            msgOffset = totalMsgCount - 20;
            // The string is passed to the query as the order clause and ends with a SQLite "limit
            // offset,count".
            String orderBy = "msgTime" + " " + "ASC" + " limit " + msgOffset + "," + 20;
            loadMessages(orderBy);
        }
    }

    private void scrollToBottomDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after it is posted. The argument passed as the selection position is
                // the list's bottom edge in pixels.
                messageListView.setSelection(messageListView.getBottom());
            }
        }, 500);
    }

    /**
     * 显示加载更多页面
     */
    private void showLoadingFooter() {
        // The footer and its animation are shown and started together. loadMoreHistory hides them
        // again at its end on every path.
        progressFooter.setVisibility(View.VISIBLE);
        loadingView.startAnimation();
    }

    /**
     * 隐藏加载更多页面
     */
    private void hideLoadingFooter() {
        progressFooter.setVisibility(View.GONE);
        loadingView.stopAnimation();
    }

    /**
     * 滚动时候加载更多的聊天数据.
     */
    private void loadMoreHistory() {
        // When msgOffset is already 0 or below, the older page is not fetched and hasMoreHistory
        // stays false from the touch handler, so no further loads happen.
        boolean isLoadAllHistory = msgOffset <= 0 ? true : false;
        if (!isLoadAllHistory) {
            // Example: an offset of 25 becomes 5, and rows 5 onward (40 rows) are reloaded. The
            // next load makes it 0 and reloads everything. A load after that finds 0 and reads
            // nothing.
            msgOffset = Math.max(0, msgOffset - 20);
            // After stepping back up to 20 rows, everything from the new offset to the end is
            // reloaded, up to 999999 rows. The selection jumps to row 20 so the view stays near
            // where the user was. Paging ends once the offset reaches 0.
            if (msgOffset >= 0) {
                loadAllHistory();
                hasMoreHistory = true;
                // ListView positions count the two header views, so position 20 is mMessageList
                // index 18.
                messageListView.setSelection(20);
            } else {
                hasMoreHistory = false;
            }
        }
        hideLoadingFooter();
    }

    /**
     * 加载全部聊天消息
     */
    private void loadAllHistory() {
        // Loads every row from msgOffset to the end, with 999999 as the row cap. Both paging and
        // the 1058 handler message use it, so new rows appear without moving the offset.
        String orderBy = "msgTime" + " " + "ASC" + " limit " + msgOffset + "," + "999999";
        loadMessages(orderBy);
    }

    private void cancelReservation() {
        // Goes through requestCancel, which calls telPresenter.pin with the reservation id; the
        // answer comes back through onResult.
        requestCancel(reservationId);
    }

    /**
     * 发起重拨，成功后开始拨号倒计时
     */
    private void requestRedial() {
        // On success, the stored countdown state is reset to zeros before a new 180000 ms
        // (three-minute) countdown starts. No countdown starts unless the success callback runs.
        HangUpCallRequest request = new HangUpCallRequest(this);
        request.registerListener(133, new Request.SuccessResponseListner<ResultStatus>() {
            @Override
            public void onSucess(int requestType, ResultStatus status) {
                saveCountDownState();
                startDialCountDown(180000L);
            }
        }, this);
        request.setCallId(callId);
        request.submit();
    }

    /**
     * 重拨需要远程验证超时
     */
    private void redialCall() {
        // Asks the server about the redial once the wait is over, either from
        // DialCountDown.onFinish or from restoreCountDown when the saved time has already run out.
        // Any non-null answer resets the stored state, and only id 1 shows a dialog with the
        // answer's name as its text.
        CallPromptRequest request = new CallPromptRequest(this);
        request.registerListener(134, new Request.SuccessResponseListner<ItemBean>() {
            @Override
            public void onSucess(int requestType, ItemBean itemBean) {
                if (itemBean != null) {
                    saveCountDownState();//重置倒计时状态

                    int TYPE_REFUSED_TIMEOUT = 1;//超时
                    int id = itemBean.getId();
                    String text = itemBean.getName();
                    if (id == TYPE_REFUSED_TIMEOUT) {
                        showTimeoutDialog(text);
                    }
                }
            }
        }, this);
        request.setCallId(callId);
        request.submit();
    }

    /**
     * 倒计时进行中时保存拨号倒计时状态
     */
    private void checkCallTimeout() {
        // Called from onPause. It saves flag 1, the pause time and the remaining milliseconds, so
        // restoreCountDown can subtract the time spent away. When no countdown runs, the stored
        // state is left untouched.
        if (isCountingDown) {
            TelDialCountDownTimeStateEntity countDownTimeState = new TelDialCountDownTimeStateEntity();
            countDownTimeState.setIsLastOpenCountDown(1);
            countDownTimeState.setLastBackTime(System.currentTimeMillis());
            countDownTimeState.setSurplusCountDownTime(surplusCountDownTime);
            String jsonStr = gson.toJson(countDownTimeState);
            TelRecordDao.updateCountDownTimeState(this, callId, userId, jsonStr);
        }
    }

    /**
     * 重置拨号倒计时状态
     */
    private void saveCountDownState() {
        // Overwrites the stored state with flag 0 and zero times, so restoreCountDown resumes
        // nothing on the next open.
        TelDialCountDownTimeStateEntity countDownTimeState = new TelDialCountDownTimeStateEntity();
        countDownTimeState.setIsLastOpenCountDown(0);
        countDownTimeState.setLastBackTime(0);
        countDownTimeState.setSurplusCountDownTime(0);
        String jsonStr = gson.toJson(countDownTimeState);
        TelRecordDao.updateCountDownTimeState(this, callId, userId, jsonStr);
    }

    /**
     * Parses the tag JSON and keeps only groupings whose tagId has a non-empty name in tagNameMap.
     * When JsonUtils returns null for the JSON, the result is an empty list.
     */
    private List<TagGrouping> filterTagGroupings(String json, SparseArray<String> tagNameMap) {
        List<TagGrouping> filterTagGroupingList = new ArrayList<>();
        List<TagGrouping> tagGroupingList = new ArrayList<>();
        TagGroupingBean tagGroupingBean = JsonUtils.fromJson(json, TagGroupingBean.class);
        if (tagGroupingBean != null) {
            tagGroupingList = tagGroupingBean.getTagGroupingList();
        }

        for (int i = 0; i<tagGroupingList.size(); i++) {
            String tagName = tagNameMap.get(tagGroupingList.get(i).getTagId());
            if (!TextUtils.isEmpty(tagName)) {
                filterTagGroupingList.add(tagGroupingList.get(i));
            }
        }
        return filterTagGroupingList;
    }

    /**
     * 加载标签
     * @param clientId
     */
    private void loadPatientTags(int source, long clientId) {
        // Requests the patient by source type and id. On success it fills tagLayout from the
        // server's tag string, with a width of screen minus 138 dp. It is only called for type 1
        // patients, with the consulter id.
        PatientInfoRequest request = new PatientInfoRequest(this);
        request.setUserId(userId);
        request.setPatientType(source);
        request.setPatientId(clientId);
        LogUtil.debug("devlog", userId + "&" + clientId + "&" + source + ",,,,,,,,recordQuickDbBean.getConsulterId()---" + callRecord.getConsulterId());
        request.registerListener(112, new Request.SuccessResponseListner<PatientInfoBean>() {
            @Override
            public void onSucess(int i, PatientInfoBean patientInfoBean) {
                labelMaxWidth = DoctorApplication.screenWidth - DensityUtils.dpToPx(138.0F);
                LogUtil.verbose("devlog", "chatQuickActivity---mLabelContainerMaxWidth:" + labelMaxWidth);
                tagNameMap = TagGroupingDao.mapTagValues(context, BasePribeLioApp.getInstance().getUserId());
                TagFlowFiller.fillTags(context, tagLayout, patientInfoBean.getTagListStr(), labelMaxWidth, tagNameMap);
                filterTagGroupings(patientInfoBean.getTagListStr(), tagNameMap);
            }
        }, this);
        request.submit();
    }

    /**
     * 显示投诉菜单
     *
     * @param assessId
     * @param targetHeadUrl
     */
    private void showComplainMenu(final int assessId, final String targetHeadUrl, final String evaluation) {
        // Any open menu is dismissed before a new MenuWindow replaces it. Its single item, 10,
        // opens ComplainActivity with the assessment id, avatar and evaluation captured here.
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
        menuWindow = new MenuWindow(this);
        menuWindow.addItem(10, "申诉");
        menuWindow.setItemListener(new MenuWindow.MenuItemListener() {
            @Override
            public void onItemSelected(int menuItemId) {
                if (menuItemId == 10) {
                    ComplainActivity.start(ChatTelActivity.this, assessId, targetHeadUrl, evaluation);
                }
            }
        });
    }

    /**
     * 加载病人信息
     */
    private void loadPatientInfo(long patientId, final int patientType, final String patientAvatar){
        // On success it stores the bean and sets the avatar from the URL and type passed in, not
        // from the response. The failure listener passed is null.
        PatientInfoRequest patientInfoRequest = new PatientInfoRequest(this);
        patientInfoRequest.setUserId(app.getUserId());
        patientInfoRequest.setPatientId(patientId);
        patientInfoRequest.setPatientType(patientType);
        patientInfoRequest.registerListener(0, new Request.SuccessResponseListner<PatientInfoBean>() {

            @Override
            public void onSucess(int requestType, PatientInfoBean patientInfoBean) {
                patientInfo = patientInfoBean;
                avatarImg.setPatientInfo(patientAvatar, patientType);
            }
        }, null);
        patientInfoRequest.submit();
    }

    public static void openChat(Context context, RecordTelDbBean callBean) {
        openChat(context, true, callBean);
    }

    /**
     * directOpen true starts this activity directly; false goes through the homepage action, as
     * built by buildIntent.
     */
    public static void openChat(Context context, boolean directOpen, RecordTelDbBean callBean) {
        Intent i = buildIntent(context, directOpen, callBean);
        context.startActivity(i);
    }

    /**
     * Copies the status fields that the render methods read. It runs in onCreate before initViews
     * and again in onRecordUpdated before the UI refresh, so the render calls that follow see one
     * record's values.
     */
    private void applyRecordState(RecordTelDbBean callBean) {
        canAppeal = callBean.getCanAppeal();
        appealState = callBean.getAppealState();
        handleStatus = callBean.getHandleStatus();
        clientAssessId = callBean.getClientAssessId();
        caseDesc = callBean.getCaseDesc();
        orderStatus = callBean.getOrderStatus();
        phoneStatus = callBean.getPhoneStatus();
        refundReason = callBean.getRefundReason();
        evaluation = callBean.getEvaluation();
    }

    /**
     * For a non-null result, shows the result as a toast, hides the confirm bar and opens
     * CaseDescTelActivity for this call. A null result does nothing, so the loading dialog stays
     * as it was.
     */
    private void onCaseDescSaved(Object resultObj) {
        if (resultObj != null) {
            dismissLoadingDialog();
            String msg = String.valueOf(resultObj);
            ToastUtils.showShortToast(ChatTelActivity.this, msg);
            confirmBottomLayout.setVisibility(View.GONE);
            CaseDescTelActivity.start(ChatTelActivity.this, callId);
        }
    }

    /**
     * Both forms carry the record under key_call_bean, which onCreate reads back with
     * getSerializableExtra. The indirect form uses the homepage action and names this screen in
     * the "action" extra.
     */
    public static Intent buildIntent(Context context, boolean directOpen, RecordTelDbBean callBean) {
        Intent i;
        if (directOpen) {
            i = new Intent(context, ChatTelActivity.class);
        } else {
            i = new Intent("com.pribelio.doctor.ACTION_VIEW_HOMEPAGE");
            i.putExtra("action", "ChatTelActivity");
        }

        i.putExtra("key_call_bean", callBean);
        return i;
    }

    /**
     * @param orderStatus 订单状态
     */
    private void updateStatusUi(int orderStatus) {
        // Call records (recordIsOrder 0) branch on handleStatus. A value of 0 means a live order:
        // blue when paid, otherwise green with text chosen by phoneStatus. Values above 0 use grey
        // styling with a label for each value from 1 to 5. A negative handleStatus changes no
        // text. Reservations always show the waiting label; more than 1800 seconds left stays
        // blue, and less turns red and starts ConsultCountDown.
        statusLayout.setVisibility(View.VISIBLE);
        if (recordIsOrder==0) {
            if (handleStatus==0) {
                if (orderStatus == RecordTelDbBean.ORDER_STATUS_PAYED) {
                    //待服务
                    serverStatusText.setText("待服务");
                    statusText.setText("客服将在5分钟内联系您，请保持电话通畅");
                    serverStatusText.setTextColor(getResources().getColor(R.color.eh_blue));
                    serverStatusImg.setImageResource(R.drawable.shape_circular_blue);
                    statusText.setTextColor(getResources().getColor(R.color.eh_blue));
                    statusLayout.setBackgroundColor(getColorRes(R.color.eh_shallow_blue));
                } else {
                    serverStatusText.setText("服务中");
                    serverStatusText.setTextColor(getColorRes(R.color.eh_green_status));
                    serverStatusImg.setImageResource(R.drawable.shape_circular_green);
                    statusText.setTextColor(getColorRes(R.color.eh_green_status));
                    statusLayout.setBackgroundColor(getColorRes(R.color.eh_green_20));
                    if (phoneStatus==RecordTelDbBean.PHONE_STATUS_FINISH) {
                        statusText.setText("请确认服务是否完成");
                    } else if (phoneStatus==RecordTelDbBean.PHONE_STATUS_DOCTOR_REFUSE) {
                        statusText.setText("该问题未处理，请尽快联系客服处理");
                    } else {
                        statusText.setText("您已接诊，稍后向您回拨请保持电话通畅。");
                    }
                }
            } else if (handleStatus>0) {
                statusText.setTextColor(getColorRes(R.color.eh_deep_grey));
                serverStatusText.setTextColor(getResources().getColor(R.color.eh_deep_grey));
                serverStatusImg.setImageResource(R.drawable.shape_circular_deep_grey);
                statusLayout.setBackgroundResource(R.color.white);
                switch (handleStatus) {
                    case 1://服务完成
                        serverStatusText.setText("服务完成");
                        statusText.setText("");
                        break;
                    case 2:
                        serverStatusText.setText("用户申诉中");
                        statusText.setText("");
                        break;
                    case 3:
                        serverStatusText.setText("用户退款中");
                        statusText.setText(refundReason);
                        break;
                    case 4:
                        serverStatusText.setText("用户已退款");
                        statusText.setText(refundReason);
                        break;
                    case 5:
                        serverStatusText.setText("咨询完成");
                        statusText.setText("");
                        break;
                    // A value above 5 clears the label but keeps the previous detail text.
                    default:
                        serverStatusText.setText("");
                        break;
                }
            }
        } else {
            statusLayout.setVisibility(View.VISIBLE);
            serverStatusText.setText("待服务");

            // Example: 2000 s remaining stays blue with a fixed message, while 1200 s turns red
            // and starts the per-second timer.
            if (remainDuration > 30*60) {
                //待服务
                serverStatusText.setTextColor(getResources().getColor(R.color.eh_blue));
                serverStatusImg.setImageResource(R.drawable.shape_circular_blue);
                statusText.setTextColor(resources.getColor(R.color.eh_blue));
                statusLayout.setBackgroundColor(getColorRes(R.color.eh_shallow_blue));
            } else {
                if (consultCountDown != null) {
                    consultCountDown.start();
                }

                serverStatusText.setTextColor(getResources().getColor(R.color.eh_tips_red));
                serverStatusImg.setImageResource(R.drawable.shape_circular_tips_red);
                statusText.setTextColor(resources.getColor(R.color.eh_tips_red));
                statusLayout.setBackgroundColor(getColorRes(R.color.eh_red_30));
            }
            // Shows the initial text immediately, before the first tick arrives.
            updateCountDownText(remainDuration);
        }
    }

    /**
     * The appeal menu appears only when canAppeal is 1, appealState is 0 and the assessment id is
     * non-zero; otherwise the right button is hidden. Both forms set the left text, a left button
     * that finishes the screen, and the same title.
     */
    private void updateTitleBar(int clientAssessId, final String targetHeadUrl, final String evaluation) {
        if (canAppeal == 1 && appealState == 0 && clientAssessId != 0) {
            showComplainMenu(clientAssessId, targetHeadUrl, evaluation);
            View.OnClickListener rightClickListener = null;
            if (menuWindow.getItemCount() > 0) {
                rightClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops the menu from the anchor, shifted 10 dp upward.
                        menuWindow.showAsDropDown(v, 0, -DensityUtils.dpToPx(app, 10));
                    }
                };
            }
            if (getTitleLayout() != null) {
                getTitleLayout()
                        .setLeftText(AppHelper.formatCountTag(ChatTelActivity.this, userId, app.getDoctorInfo())).setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setTitle(getString(R.string.title_tel_detail))
                        .setRightVisibility(View.VISIBLE).setRightIcon(R.drawable.selector_chat_menu)
                        .setRightClickListener(rightClickListener);
            }
        } else {
            if (getTitleLayout() != null) {
                getTitleLayout()
                        .setLeftText(AppHelper.formatCountTag(ChatTelActivity.this, userId, app.getDoctorInfo())).setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setTitle(getString(R.string.title_tel_detail))
                        .setRightVisibility(View.GONE);
            }
        }
    }

    /**
     * The 30-minute test reads the field remainDuration, while the 5-minute test reads the tick's
     * duration. Example: with remainDuration 1200, a tick at 250 s gets the keep-the-phone-on
     * ending, and a tick at 600 s gets the be-prepared ending.
     */
    private void updateCountDownText(long duration) {
        String time = DateUtils.formatDuration((int) duration);
        StringBuilder countDownText = new StringBuilder();
        countDownText.append("预约咨询将在");
        countDownText.append(time);
        if (remainDuration > 30*60) {
            countDownText.append("后开始");
        } else {
            if (duration > 5*60) {
                countDownText.append("后开始，请做好准备");
            } else {
                countDownText.append("后开始，请保持电话畅通，等待接入");
            }
        }
        statusText.setText(countDownText.toString());
    }

    /**
     * A positive consulterId shows the full patient block; otherwise only the caller's nickname
     * and avatar appear, under the unfilled-patient title. Type 2 consulters show an age row and a
     * date line with the mother icon. Type 1 consulters show their age in the info line plus a
     * gender label.
     */
    private void fillPatientInfo(RecordTelDbBean telDbBean) {
        if (telDbBean.getConsulterId() > 0) {
            personInfoLayout.setVisibility(View.VISIBLE);
            personInfoLine.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            focusBtnView.setVisibility(View.VISIBLE);
            allergyLayout.setVisibility(View.VISIBLE);
            String displayedName = FocusPatientManager.getLocalRemark(getApplicationContext(), callRecord.getConsulterId(), callRecord.getPatientType(), callRecord.getConsulterName());
            userNameText.setText(displayedName);
            String avatarUrl = telDbBean.getConsulterAvatar();
            avatarImg.setPatientInfo(avatarUrl, telDbBean.getPatientType());
            //过敏史
            int allergyState = telDbBean.getAllergyState();
            int allergyRes = allergyState == 1 ? R.mipmap.icon_allergy : R.mipmap.icon_noallergy;
            TextViewDrawableUtils.setCompoundDrawableAt(this, allergyStateText, allergyRes, 0);
            // allergyState 0 means not filled in, 1 shows the recorded allergy text, and any other
            // value shows no allergy. The allergy icon is used only for 1.
            allergyText.setText(allergyState == 0 ? "未填写过敏史" : allergyState == 1 ? telDbBean.getAllergy() : "无过敏史");
            int consulterType = telDbBean.getPatientType();
            int consulterSex = telDbBean.getConsulterGender();
            String consulterAge = telDbBean.getConsulterAge();
            if (consulterType == 2) {
                if (!TextUtils.isEmpty(consulterAge)) {
                    ageLayout.setVisibility(View.VISIBLE);
                    ageText.setText(consulterAge);
                } else {
                    ageLayout.setVisibility(View.GONE);
                }
                personInfoWhoImg.setImageResource(R.drawable.record_mon_icon);
                personInfoWhoText.setText("女");
                String dateStr = telDbBean.getConsulterDate();
                infoImg.setImageResource(R.drawable.record_mon_week);
                if (!TextUtils.isEmpty(dateStr)) {
                    infoText.setVisibility(View.VISIBLE);
                    infoImg.setVisibility(View.VISIBLE);
                    infoText.setText(dateStr);
                } else {
                    infoText.setVisibility(View.GONE);
                    infoImg.setVisibility(View.GONE);
                }
            } else if (consulterType == 1) {
                ageLayout.setVisibility(View.GONE);
                infoImg.setImageResource(R.drawable.record_info_icon);
                if (!TextUtils.isEmpty(consulterAge)) {
                    infoText.setVisibility(View.VISIBLE);
                    infoImg.setVisibility(View.VISIBLE);
                    infoText.setText(consulterAge);
                } else {
                    infoText.setVisibility(View.GONE);
                    infoImg.setVisibility(View.GONE);
                }
                personInfoWhoImg.setImageResource(R.drawable.record_baby);
                // Gender values other than 1 and 2 leave the label text as it was.
                if (consulterSex == 1) {
                    personInfoWhoText.setText("男宝宝");
                } else if (consulterSex == 2) {
                    personInfoWhoText.setText("女宝宝");
                }
            }
            String location = telDbBean.getConsulterLocation();
            // A blank location hides the address row; a present one is shown trimmed.
            if (!TextUtils.isEmpty(location)) {
                addressText.setText(location.trim());
            } else {
                addressLayout.setVisibility(View.GONE);
            }
        } else {
            llTag.setPadding(0, 0, 0, DensityUtils.dpToPx(2.0F));
            personInfoLayout.setVisibility(View.GONE);
            personInfoLine.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            allergyLayout.setVisibility(View.GONE);
            focusBtnView.setVisibility(View.GONE);
            personLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            userNameTitleText.setText("未填就诊人信息");
            // Picks the name through AppHelper.firstNonEmpty from the nickname, an empty string
            // and clientId.
            userNameText.setText(AppHelper.firstNonEmpty(telDbBean.getCallerNickName(), "", clientId));
            avatarImg.setPatientInfo(telDbBean.getCallerHeadUrl(), 2);
        }
    }

    /**
     * Request code 108: refreshes the description and pictures from the returned record.
     */
    private void onCallStateLoaded(Object resultObj) {
        if (resultObj != null) {
            RecordTelDbBean telRecord = (RecordTelDbBean) resultObj;
            showCallDescription(telRecord);
        }
    }

    /**
     * 更新重拨倒计时进度
     */
    private void updateDialProgress(long millisUntilFinished) {
        // Maps the remaining ms over the 180000 ms total to a percentage plus one. Example: 90000
        // ms gives 50 + 1 = 51 and "90s"; 500 ms gives 0 + 1 = 1 and "0s". The clamp to 0 only
        // matters for a negative input.
        this.surplusCountDownTime = millisUntilFinished;
        roundProgressBar.setTimeNum(millisUntilFinished / 1000L + "s");
        int progress = (int) (millisUntilFinished / 180000.0F * 100.0F) + 1;
        int shownProgress = progress < 0 ? 0 : progress;
        roundProgressBar.setProgress(shownProgress);
    }

    /**
     * 展示用户描述和图片
     */
    private void showCallDescription(RecordTelDbBean telRecord) {
        // An empty description shows a grey placeholder; otherwise the text is shown in dark grey.
        // The pictures are refreshed in the same pass.
        String callDes = telRecord.getCallDes();
        if (TextUtils.isEmpty(callDes)) {
            detailText.setTextColor(getResources().getColor(R.color.eh_grey));
            detailText.setText("用户未提供任何描述");
        } else {
            detailText.setTextColor(Color.parseColor("#4E4E4E"));
            detailText.setText(callDes);
        }
        showImages(telRecord.getPicList());
    }

    /**
     * 刷新通话记录
     */
    public void loadCallRecord() {
        // Calls telPresenter.unpin(callId); it does nothing before the presenter exists.
        if (telPresenter != null) {
            telPresenter.unpin(callId);
        }
    }

    /**
     * 加载预约记录
     */
    public void loadReservationRecord() {
        if (telPresenter != null) {
            // Calls telPresenter.markUnread with the reservation id when the presenter exists.
            telPresenter.markUnread(reservationId);
        }
    }

    public ChatActionPresenter createPresenter2() {
        telPresenter = new ChatActionPresenter(this);
        return telPresenter;
    }

    /**
     * 确认重拨弹框
     */
    public void showRedialConfirm() {
        // Returns without building a dialog while the activity is finishing. Confirming dismisses
        // the dialog and calls requestRedial; the dialog can be cancelled.
        if (isFinishing()) {
            return;
        }
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
        builder.setMessage("您确定发起重拨？");
        builder.setIconRes(R.drawable.dialog_timeout);
        builder.setPositiveText("确定");
        builder.setNegativeText("取消");
        builder.setCancelable(true);
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestRedial();
            }
        });
        builder.create();
    }

    /**
     * Request code 107: a non-zero id turns this screen into a call-record view (recordIsOrder 0)
     * and loads that call. A zero or null result leaves the reservation as it is.
     */
    private void onCallIdLoaded(Object resultObj) {
        if (resultObj != null) {
            long result = (long) resultObj;
            if (result != 0) {
                callId = result;
                recordIsOrder = 0;
                loadCallRecord();
            }
        }
    }

    /**
     * 长按弹出复制功能
     */
    private void bindMedicalRecordLongPress(final String content) {
        // Tints the text while the copy popup is open and restores the background on copy or on
        // dismiss. Re-binding replaces the listener, so the copied content follows the latest
        // caseDesc.
        medicalRecordText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                medicalRecordText.setBackgroundColor(Color.parseColor("#1A000000"));
                final PopupWindow pop = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final View conentView = View.inflate(ChatTelActivity.this, R.layout.pop_case, null);
                pop.setContentView(conentView);
                // 设置PopupWindow的背景
                pop.setBackgroundDrawable(new BitmapDrawable());
                // 设置PopupWindow是否能响应外部点击事件
                pop.setOutsideTouchable(true);
                // 设置PopupWindow是否能响应点击事件
                pop.setFocusable(true);
                int[] location = new int[2];
                // Measures with unspecified size, so the popup's width and height are known before
                // it is placed.
                conentView.measure(0, 0);
                int conentViewWidth = conentView.getMeasuredWidth();
                int conentViewHeight = conentView.getMeasuredHeight();
                v.getLocationOnScreen(location);
                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        medicalRecordText.setBackgroundResource(R.drawable.bg_medical_record_bottom);
                    }
                });
                ImageView copy = (ImageView) conentView.findViewById(R.id.iv_case_copy);
                copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(content);
                        medicalRecordText.setBackgroundResource(R.drawable.bg_medical_record_bottom);
                        pop.dismiss();
                    }
                });
                // Centres the popup above the pressed view. Example: a view at x 100 with width
                // 400 and a 120 px popup gives x = 100 + 200 - 60 = 240.
                pop.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - conentViewWidth / 2, location[1] - conentViewHeight);
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });
    }

    /**
     * Disables cancel and confirm and hides the redial icon while counting; DialCountDown.onFinish
     * reverses each of these. The length is either the full 180000 ms or the remainder computed by
     * restoreCountDown.
     */
    private void startDialCountDown(long countDownTime) {
        cancelLayout.setEnabled(false);
        ensureLayout.setEnabled(false);
        roundNormalImg.setVisibility(View.GONE);
        isCountingDown = true;
        dialCountDown = new DialCountDown(countDownTime, INTERVAL);
        dialCountDown.start();
    }

    /**
     * Request code 120: persists the server record to TelRecordDao, then updates the fields and
     * re-renders. applyRecordState must come before the UI calls, because they read the copied
     * fields.
     */
    private void onRecordUpdated(Object resultObj) {
        if (resultObj != null) {
            RecordTelDbBean telRecord = (RecordTelDbBean) resultObj;
            TelRecordDao.updateOrderRecord(ChatTelActivity.this, app.getUserId(), telRecord.getCallId(),
                    telRecord.getCallDes(), telRecord.getOrderStatus(), telRecord.getPicList(), telRecord.getPhoneStatus(),
                    telRecord.getClientAssessId(), telRecord.getEvaluation(), telRecord.getLastMsg(), telRecord.getCaseDesc(),
                    telRecord.getCallDuration(), telRecord.getCallMoney(), telRecord.getCallRefundReason(), telRecord.getCanAppeal(),
                    telRecord.getAppealState(), telRecord.getRefundReason(), telRecord.getHandleStatus(), telRecord.getRejectTitle(),
                    telRecord.getRejectReason(), telRecord.getConsulterId(), telRecord.getConsulterName(),
                    telRecord.getConsulterAvatar(), telRecord.getConsulterAge(), telRecord.getConsulterGender(),
                    telRecord.getConsulterDate(), telRecord.getConsulterLocation(), telRecord.getConsulterType(),
                    telRecord.getPatientType(), telRecord.getIsVip());

            // Tools.parseTimeOrNow gives a timestamp for the creation time, falling back to the
            // current time.
            createTime = String.valueOf(Tools.parseTimeOrNow(telRecord.getCallerCreateTime()));
            applyRecordState(telRecord);
            updateTitleBar(clientAssessId, friendHeadUrl, evaluation);
            fillPatientInfo(telRecord);
            refreshHeader();
            updateButtons();
            updateMedicalRecordButton(recordState);
            rejectTitle = telRecord.getRejectTitle();
            rejectReason = telRecord.getRejectReason();

        }
    }

    /**
     * 展示图片
     */
    private void showImages(String json) {
        // Rebuilds the thumbnails from a JSON array of URLs, each 70 dp square with rounded
        // corners. A parse error keeps any thumbnails added before it. When json is null, the
        // previous imageUrls list still decides visibility.
        LogUtil.verbose("devlog", "json:" + json);
        imgLayout.removeAllViews();
        int width = DensityUtils.dpToPx(context, 70.0F);
        int height = DensityUtils.dpToPx(context, 70.0F);
        int margin = DensityUtils.dpToPx(context, 5.0F);
        // One LayoutParams instance, with a 5 dp top and right margin, is shared by every
        // thumbnail.
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(width, height);
        lp.setMargins(0, margin, margin, 0);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                imageUrls = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    String url = array.getString(i);
                    LogUtil.verbose("devlog", "url:" + url);
                    imageUrls.add(url);
                    RoundedImageView imgView = new RoundedImageView(context);
                    // The index links the thumbnail to its URL for imageClickListener.
                    imgView.setTag(R.id.position, i);
                    imgView.setOnClickListener(imageClickListener);
                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imgView.setCornerRadius(margin);
                    imgLayout.addView(imgView, lp);
                    ImageLoader.displayImage(imgView, url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (imageUrls != null && imageUrls.size() > 0) {
            imgLayout.setVisibility(View.VISIBLE);
        } else {
            imgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 159: shows the result as a toast and closes the screen. String.valueOf turns a
     * null result into the text "null".
     */
    private void onReserveCancelled(Object resultObj) {
        dismissLoadingDialog();
        String msg = String.valueOf(resultObj);
        ToastUtils.showShortToast(ChatTelActivity.this, msg);
        finish();
    }

    private void onEditResult(String result) {
        // The edited text is not used here; this only reloads the call record.
        loadCallRecord();
    }

    /**
     * Replaces the list contents with the query result and notifies the adapter. Every history
     * load comes here, each with its own limit clause.
     */
    private void loadMessages(String orderBy) {
        mMessageList.clear();
        List<ChatTelHistoryDbBean> messages = TelRecordDao.queryChatHistory(context, userId, callId, orderBy);
        mMessageList.addAll(messages);
        mChatAdapter.notifyDataSetChanged();
    }

    /**
     * With recordState 0, a closed state (handleStatus 1 or 5) shows the edit button when caseDesc
     * is empty, or the close bar when it is filled. Any other recordState hides the button and
     * shows the close bar for those same states. bottomCloseLayout is only ever made visible in
     * this method.
     */
    private void updateMedicalRecordButton(int recordState) {
        if (recordState == 0) {
            if (handleStatus == 1 || handleStatus == 5) {
                if (TextUtils.isEmpty(caseDesc)) {
                    medicalRecordBtn.setVisibility(View.VISIBLE);
                } else {
                    medicalRecordBtn.setVisibility(View.GONE);
                    bottomCloseLayout.setVisibility(View.VISIBLE);
                }
            } else {
                medicalRecordBtn.setVisibility(View.GONE);
            }
        } else {
            medicalRecordBtn.setVisibility(View.GONE);
            if (handleStatus == 1 || handleStatus ==5) {
                bottomCloseLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 恢复上次离开时的拨号倒计时
     */
    private void restoreCountDown(String countDownStateStr) {
        // Resumes only when the saved flag is 1. Example: 120000 ms were left and the screen was
        // left 30000 ms ago, so 90000 ms are resumed; after 150000 ms away the wait is over and
        // redialCall runs instead. If JsonUtils returns null, nothing resumes.
        TelDialCountDownTimeStateEntity countDownTimeState = JsonUtils.fromJson(countDownStateStr, TelDialCountDownTimeStateEntity.class);
        if (countDownTimeState != null) {
            if (countDownTimeState.getIsLastOpenCountDown() == 1) {
                long lastBackTime = countDownTimeState.getLastBackTime();
                long savedSurplusCountDownTime = countDownTimeState.getSurplusCountDownTime();
                long currentTime = System.currentTimeMillis();
                long lastTimeInterval = currentTime - lastBackTime;
                if (lastTimeInterval < savedSurplusCountDownTime) {//还有剩余时间
                    startDialCountDown(savedSurplusCountDownTime - lastTimeInterval);
                } else {
                    redialCall();
                }
            }
        }
    }

    /**
     * 解析数据
     */
    private void parseIntent() {
        // Reservation records get reservationId and their remaining seconds from
        // AppHelper.remainingSeconds, using SyncState.lastSyncTime. Call records get callId,
        // recordState and the reject texts. The saved countdown is then looked up with callId,
        // which for reservations is still 0 here.
        clientId = callRecord.getClientId();
        friendName = callRecord.getCallerNickName();
        friendHeadUrl = callRecord.getCallerHeadUrl();

        recordIsOrder = callRecord.getRecordIsOrder();
        createTime = callRecord.getCallerCreateTime();
        if (recordIsOrder ==1) {
            reservationId = callRecord.getReservationId();
            remainDuration = AppHelper.remainingSeconds(callRecord.getRemainDuration(), SyncState.lastSyncTime, true);
        } else {
            callId = callRecord.getCallId();
            recordState = callRecord.getRecordState();
            rejectTitle = callRecord.getRejectTitle();
            rejectReason = callRecord.getRejectReason();
        }
        savedCountDownState = TelRecordDao.queryCountDownTimeState(this, callId, userId);
    }

    private void refreshAll() {
        // Renders everything from the intent record first. For call records, loadCallRecord then
        // requests a fresh copy.
        updateTitleBar(clientAssessId, friendHeadUrl, evaluation);
        fillPatientInfo(callRecord);//病人信息。
        showCallDescription(callRecord);
        refreshHeader();

        if (recordIsOrder == 0) {
            loadCallRecord();
        }
    }

    @Override
    public void onFailure2(int i, int errCode, int httpCode, String msg) {
        /**
         * 大于-4 显示网络异常。
         */
        if (errCode > -4) {
            // For example, an errCode of -1 shows the network message, while -10 shows the
            // server's msg.
            ToastUtils.showLongToast(BasePribeLioApp.getInstance(), BasePribeLioApp.getInstance().getResources().getString(R.string.network_exception));
        } else {
            ToastUtils.showLongToast(BasePribeLioApp.getInstance(), msg);
        }
    }

    @Override
    public void onResult(int requestCode, Object resultObj) {
        // Routes presenter results by request code; codes other than these five are ignored.
        if (requestCode == 158) {
            onCaseDescSaved(resultObj);
        } else if (requestCode == 108) {
            onCallStateLoaded(resultObj);
        } else if (requestCode == 107) {
            onCallIdLoaded(resultObj);
        } else if (requestCode == 120) {
            onRecordUpdated(resultObj);
        } else if (requestCode == 159) {
            onReserveCancelled(resultObj);
        }
    }

    public void requestCancel(long reservationId) {
        if (telPresenter != null) {
            // Calls telPresenter.pin with the reservation id when the presenter exists.
            telPresenter.pin(reservationId);
        }
    }

    /**
     * 显示报错对话框
     */
    public void showTimeoutDialog(String msg) {
        // Uses the same finishing guard as showRedialConfirm. The dialog has one positive button,
        // which only dismisses it.
        if (isFinishing()) {
            return;
        }
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
        builder.setMessage(msg);
        builder.setIconRes(R.drawable.dialog_timeout);
        builder.setPositiveText("确定");
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
    }

    @Override
    public void onMessage(String msg) {
        // Sets the loading text and shows the dialog; onDone dismisses it.
        loadingDialog.setMessage(msg); loadingDialog.showSafely();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with result code 1 is handled: the editStr extra is written to
        // TelRecordDao as the case description before the record is reloaded.
        if (requestCode == 0 && resultCode == 1) {
            String result = data.getStringExtra("editStr");
            TelRecordDao.updateCaseDesc(context, userId, callId, result);
            onEditResult(result);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opens the plan list with type 3 and the call id as a string.
            case R.id.chat_bottom_plan_btn:
                DoctorPlanListActivity.startWithRecord(ChatTelActivity.this, clientId, callRecord.getCallerNickName(), 3, String.valueOf(callId), callRecord.getCallDes());
                break;
            case R.id.medical_record_btn:
                CaseDescTelActivity.start(ChatTelActivity.this, callId);
                break;
            case R.id.layout_cancel:
                showCancelDialog();
                break;
            case R.id.layout_ensure:
                confirmService();
                break;
            case R.id.round_normal_img:
                // Redial taps are ignored while a dial countdown runs.
                if (!isCountingDown) {
                    showRedialConfirm();
                }
                break;
            case R.id.person_layout:
                if (callRecord != null) {
                    // Either a client id or a consulter id opens the patient page; records with
                    // neither open ThirdPatientActivity. The card click is reported in both cases.
                    if (callRecord.getClientId()>0 || callRecord.getConsulterId()>0) {
                        AppHelper.openPatientPage(this, callRecord.getConsulterId(), callRecord.getPatientType(), callRecord.getConsulterName(), callRecord.getClientId(), callRecord.getConsulterType());
                    } else {
                        ThirdPatientActivity.launch(this, callRecord.getCallId(), callRecord.getClientId());
                    }

                    EventReporter.getInstance().reportDefaultEvent(getClass().getSimpleName(), "ChatTelCardClick");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing record ends the screen without setting anything else up. Otherwise the order
        // matters: gson is needed by the countdown save paths, parseIntent and applyRecordState
        // fill the fields that initViews and the header read, the views must exist before
        // listeners are bound, and the handler is registered before loading starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_tel);
        callRecord = (RecordTelDbBean) getIntent().getSerializableExtra("key_call_bean");
        if (callRecord == null) {
            ToastUtils.showShortToast(ChatTelActivity.this, "数据异常,请稍候再试");
            finish();
        } else {
            gson = new Gson();
            parseIntent();//解析数据
            applyRecordState(callRecord);
            initViews();
            bindListeners();
            registerHandler();
            loadInitialData();
            initSession();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static open flag and call id, and cancels both timers so no tick touches the
        // views afterward.
        LabelStyles.isTelChatOpen = false;
        LabelStyles.telChatCallId = 0;
        if (consultCountDown != null) {
            consultCountDown.cancel();
            consultCountDown = null;
        }
        if (dialCountDown != null) {
            dialCountDown.cancel();
            dialCountDown = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists the remaining dial countdown, if one is running, each time the screen leaves
        // the foreground.
        checkCallTimeout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the focus state and tags on every resume, so changes made on other screens show
        // up here.
        focusBtnView.updateUiFromDb();//接收档案更新后，更新界面
        loadTagLabels();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling enables evaluation in the adapter and going idle disables it; touch scrolling
        // leaves it unchanged.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mChatAdapter.setEvaluateEnabled(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mChatAdapter.setEvaluateEnabled(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDone() {
        loadingDialog.dismiss();
    }

    /**
     * The redial wait: each tick updates the ring's progress, and finishing restores the buttons
     * and asks the server through redialCall. tickInterval keeps the period that was passed in.
     */
    class DialCountDown extends CountDownTimer {

        long tickInterval;
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public DialCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            tickInterval = countDownInterval;
        }

        @Override
        public void onFinish() {
            cancelLayout.setEnabled(true);
            ensureLayout.setEnabled(true);
            roundNormalImg.setVisibility(View.VISIBLE);
            isCountingDown = false;

            // Resets the ring's text and progress to empty before redialCall runs.
            roundProgressBar.setTimeNum("");
            roundProgressBar.setProgress(0);
            redialCall();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateDialProgress(millisUntilFinished);
        }
    }
}
