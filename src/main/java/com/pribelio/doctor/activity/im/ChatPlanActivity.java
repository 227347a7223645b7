/*
 * Runs the doctor's follow-up chat screen for the patient record passed in the intent. It pages
 * stored history from PlanDao into MessageChatPlanAdapter and lets the doctor send text, emotions,
 * voice, photos, shortcut replies and articles. Each outgoing message is first stored locally with
 * send status 0 by buildMessageWithArticle. Images and voice are then uploaded through
 * FileUploader and VoiceSendCallback, and sendToServer hands the message to the ChatPlanPresenter;
 * on failure retrySend marks it status 2 and a send-failed notification is posted. Presenter
 * results arrive in onResult and onFailure2, and UiHandler, registered with dataManager under 29,
 * refreshes the list, menu and title. onCreate must bind views and build the adapter before
 * startSession triggers the first load.
 */
package com.pribelio.doctor.activity.im;

import com.pribelio.common.util.DensityUtils;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.TypedValue;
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
import android.widget.Toast;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.FileUtil;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.DoctorPlanListActivity;
import com.pribelio.doctor.activity.ImageBrowseActivity;
import com.pribelio.doctor.activity.MyArticleActivity;
import com.pribelio.doctor.activity.PhotoPickerActivity;
import com.pribelio.doctor.activity.ShortCutReplyActivity;
import com.pribelio.doctor.activity.StartDoctorPlanActivity;
import com.pribelio.doctor.adapter.im.MessageChatPlanAdapter;
import com.pribelio.doctor.app.BaseMvpActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.chat.NotificationHelper;
import com.pribelio.doctor.config.LabelStyles;
import com.pribelio.doctor.db.PlanDao;
import com.pribelio.doctor.db.ShortcutReplyDao;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.db.bean.ChatPlanDraftDbBean;
import com.pribelio.doctor.db.bean.ChatPlanHistoryDbBean;
import com.pribelio.doctor.db.bean.RecordPlanDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.download.FileCacheManager;
import com.pribelio.doctor.download.FileUploader;
import com.pribelio.doctor.fragment.im.ChatMediaFragment;
import com.pribelio.doctor.fragment.im.EmotionFragment;
import com.pribelio.doctor.mvp.base.BasePresenter;
import com.pribelio.doctor.mvp.callback.PlanCallbacks;
import com.pribelio.doctor.chat.presenter.ChatPlanPresenter;
import com.pribelio.doctor.protocol.FileUploadRequest;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.protocol.bean.ChatHistoryBean;
import com.pribelio.doctor.protocol.bean.ChatMsg;
import com.pribelio.doctor.protocol.bean.MyArticleBean;
import com.pribelio.doctor.protocol.bean.PlanMsgContentEntity;
import com.pribelio.doctor.service.NewMsgNotifyReceiverService;
import com.pribelio.doctor.utils.BitmapUtils;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.utils.EmotionUtils;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.utils.MsgContentParser;
import com.pribelio.doctor.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.dialog.ConfirmDialog;
import com.pribelio.doctor.view.dialog.ReplyPreviewDialog;
import com.pribelio.doctor.view.ptr.LoadingIconsAnimationView;
import com.pribelio.doctor.view.window.MenuWindow;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 医生端 —— 随访聊天界面
 */
public class ChatPlanActivity extends BaseMvpActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, MessageChatPlanAdapter.ImageClickCallback, MessageChatPlanAdapter.ResendCallback, PlanCallbacks.PlanResultListener {

    private EditText inputEdit;// 输入框
    private ImageView sendButton;
    private ImageView switchButton;// 输入方式切换按钮
    ImageView emotionButton;// 表情按钮
    ImageView addButton;// 加号按钮
    Button talkButton;// 录音按钮
    private View bottomFragmentView;// 底部Fragment
    private RelativeLayout chatLayout;// 整个聊天主布局
    private RelativeLayout progressFooter;// 滑动到顶部加载前的底部动画

    View bottomLine;
    private RelativeLayout bottomLayout;
    private Button startPlanButton; // 发起随访按钮
    private Button planListButton; // 计划列表按钮
    private LinearLayout bottomButtonLayout;// 聊天与发起计划列表按钮父布局
    ListView chatListView; // 聊天列表
    private LoadingIconsAnimationView loadingView;

    private DoctorApplication app;

    private InputMethodManager inputMethodManager;
    private Fragment currentFragment;
    private MenuWindow menuWindow;

    private EmotionFragment emotionFragment;

    private ChatMediaFragment mediaFragment;

    private boolean keyboardPending;

    // 语音录制器
    VoiceRecorder voiceRecorder;

    private VoicePlayer voicePlayer;
    private MessageChatPlanAdapter adapter;

    private String userId;
    private String friendName;
    private String friendHeadImg;
    private String userHeadImg;
    private String userName;

    /**
     * Patient's IM id, taken from the intent's record; together with userId it keys every PlanDao
     * query, draft, upload and request made from this screen.
     */
    private long clientId;
    /**
     * Record state, read once from the intent. showPlanMenu adds its two follow-up items only when
     * it is 2, and the value is also passed to the adapter bundle and the media fragment.
     */
    private int recordState;

    // 消息集合
    private List<ChatPlanHistoryDbBean> historyList;

    // 总记录数
    private int totalCount;

    /**
     * Row index of the first loaded message in ascending msgTime order. reloadMessages loads from
     * here to the end, and loadMoreMessages lowers it by 20 per page. With 45 stored rows the
     * first load sets 25 and shows rows 25 to 44.
     */
    private int pageOffset = 0;

    /**
     * Created in onCreate after the adapter is set; used only for the delayed load-more and
     * scroll-to-bottom posts.
     */
    private Handler mainHandler;

    // 计划回访的 发送消息器
    private ChatPlanPresenter planSender;

    // 是否是初次加载
    private boolean initialLoad = false;

    // 草稿记录id
    private int draftId;

    // 完整的记录信息
    private RecordPlanDbBean recordPlan;
    /**
     * Created in bindViews and passed to MsgContentParser.buildMsgContent, so bindViews must run
     * before any message is built.
     */
    private Gson gson;
    /**
     * URLs of the picture messages currently loaded, in list order. collectImagePaths rebuilds it
     * on every load, and onImageClick uses it to find the tapped image's index for the browser.
     */
    private ArrayList<String> imagePaths;
    private ChatPlanActivity.UiHandler uiHandler;
    /**
     * Time of the last 1076 message. UiHandler compares against it so that bursts of refresh
     * requests within 2 seconds collapse into one delayed refresh.
     */
    private long lastRefreshTime = 0L;

    /**
     * Y positions of the last press and release on the list; their difference decides whether the
     * gesture was a downward pull.
     */
    private float touchDownY = 0.0F;
    private float touchUpY = 0.0F;
    private boolean swipedDown = true;
    /**
     * Stops a second page load from starting while one is pending. It is cleared when a pull
     * starts and set again by loadMoreMessages or reloadAndScroll.
     */
    private boolean canLoadMore = true;
    /**
     * True from launching the camera until its result is handled. onSaveInstanceState saves it so
     * that a photo taken while the activity was being recreated is still sent.
     */
    private boolean cameraStarted = false;

    /**
     * Detects pull-to-load-more on the chat list. Pressing the list hides the keyboard and the
     * bottom panels. On release, if the finger moved down and row 0 is visible, the footer appears
     * and the previous page loads after 1.5 s. Returning false lets the list keep its normal
     * scrolling.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_UP:
                    touchUpY = event.getY();
                    // Only a release lower than the press counts as a downward pull; an equal Y
                    // counts as not pulled.
                    if (touchUpY - touchDownY > 0) {
                        swipedDown = true;
                    } else {
                        swipedDown = false;
                    }

                    // canLoadMore is cleared before the delay, so further releases in the 1500 ms
                    // window do not queue another load.
                    if (canLoadMore && chatListView.getFirstVisiblePosition() == 0 && swipedDown) {
                        canLoadMore = false;
                        showLoadingFooter();

                        mainHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                loadMoreMessages();
                            }
                        }, 1500);
                    }

                    break;

                case MotionEvent.ACTION_DOWN:

                    // 隐藏键盘
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    // Also hides the keyboard through the list's own window token.
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    hideEmotionAndMedia();

                    touchDownY = event.getY();
                    break;

                default:
                    break;
            }

            return false;
        }
    };

    boolean talkPressed = false;
    boolean voiceDone = false;
    /**
     * The talk button listener is ChatPlanTalkTouchListener. It reads and writes
     * talkPressed, voiceDone, moved and other activity fields directly.
     */
    private View.OnTouchListener talkTouchListener = new ChatPlanTalkTouchListener(this);
    /**
     * Set by onResend and read by retrySend, which then marks the message by its time and clears
     * the flag. It is one shared flag, not one per message.
     */
    boolean resendMode = false;

    /**
     * Marks this client's plan chat as open in LabelStyles, zeroes its unread count, loads
     * history, and clears the record's red point using the current time. It then makes two
     * dataManager dispatches, both with 29 as the second argument, the same id UiHandler is
     * registered under.
     */
    private void startSession() {
        LabelStyles.isPlanChatOpen = true;
        LabelStyles.planChatClientId = clientId;
        PlanDao.updateUnReadCount(context, clientId, userId, 0);

        // 加载消息
        loadInitialMessages();

        PlanDao.clearPlanRecordRedPoint(context, clientId, userId, 0, String.valueOf(System.currentTimeMillis()));

        dataManager.dispatch(28, 29, 1074, null);
        dataManager.dispatch(3, 29, 1002, null);
    }

    /**
     * Parses the stored content to get its type and uses the message time as the timestamp, or the
     * current time when that is 0. It then asks the presenter to save the message, with a
     * SendFailListener bound to it. Returns 0 when the content can't be parsed, otherwise the
     * timestamp it used.
     */
    protected long sendToServer(ChatPlanHistoryDbBean msgBean) {

        LogUtil.debug("ChatPlanActivity", "发送消息到服务器");
        PlanMsgContentEntity.MsgContentEntity msgContent = MsgContentParser.parseMsgContent(msgBean.getMsgContent());
        if (msgContent == null) {
            return 0L;
        }

        String createTime = msgBean.getMsgTime();
        // msgTime must hold a decimal string, since Long.valueOf throws on anything else.
        long timeStamp = Long.valueOf(createTime);

        int msgContentType = msgContent.getType();

        if (timeStamp == 0) {
            timeStamp = System.currentTimeMillis();
        }

        // planSender is set only by createPlanSender. When it is null nothing is sent, the
        // timestamp is still returned, and the row keeps status 0.
        if(planSender!=null){
            planSender.savePlanHistory(userId, timeStamp, msgContentType, msgBean, new SendFailListener(msgBean));
        }

        return timeStamp;
    }

    /**
     * Same as buildMessageWithArticle with no article bean.
     */
    protected ChatPlanHistoryDbBean buildMessage(String content, long originalTime, int msgType, long nowTimeLong, long voiceDuration) {
        return buildMessageWithArticle(content, originalTime, msgType, nowTimeLong, voiceDuration, null);
    }

    /**
     * Creates an outgoing message (direction 1, read, send status 0) stamped with nowTimeLong. It
     * inserts the message into PlanDao under that same time string, reloads and scrolls the list,
     * and writes the raw content into the plan record summary. The caller then sends or uploads
     * the returned bean. Its msgTime is the key that the later content and status updates use.
     */
    protected ChatPlanHistoryDbBean buildMessageWithArticle(String content, long originalTime, int msgType, long nowTimeLong, long voiceDuration, MyArticleBean myArticleBean) {
        String currentTimeStr = String.valueOf(nowTimeLong);
        final ChatPlanHistoryDbBean conversationHistoryEntity = new ChatPlanHistoryDbBean();
        conversationHistoryEntity.setClientId(clientId);
        conversationHistoryEntity.setUserId(userId);
        conversationHistoryEntity.setMsgDirect(1);
        conversationHistoryEntity.setIsRead(1);
        conversationHistoryEntity.setMsgTime(String.valueOf(nowTimeLong));
        conversationHistoryEntity.setIsSendOk(0);

        String extra = MsgContentParser.buildMsgContent(gson, msgType, content, voiceDuration, myArticleBean);
        conversationHistoryEntity.setMsgContent(extra);

        // Callers in this class pass 0 for originalTime.
        PlanDao.insertChatPlanHistory(context, originalTime, clientId, 1, currentTimeStr,
                extra, userId,1,0, currentTimeStr);

        // Reloading here makes the new message appear at once, before any upload or server reply.
        reloadMessages();
        scrollAfterRecord(false);
        PlanDao.updatePlanRecordMsgStr(context, clientId, userId,
                content, msgType, 1, 0);

        return conversationHistoryEntity;
    }

    /**
     * Uploads a decoded bitmap as an image. The message's msgTime is the upload timestamp, and
     * VoiceSendCallback handles the result under upload type 2.
     */
    protected void sendBitmap(Bitmap bimtap, ChatPlanHistoryDbBean msgBean) {
        FileUploader fileUploader = new FileUploader(this, 2,
                new VoiceSendCallback(msgBean), Long.valueOf(msgBean.getMsgTime()), 0L);
        // The bitmap is uploaded as FileUploadRequest.TYPE_IMAGE for this client.
        fileUploader.uploadBitmap(bimtap, clientId, 0L, FileUploadRequest.TYPE_IMAGE);
    }

    /**
     * Upload listener for one message, used for both image (type 2) and voice (type 3) uploads. On
     * success it rewrites the stored content with the returned URL, keyed by the upload timestamp,
     * and sends the message. On failure it posts the send-failed notification and marks the
     * message failed.
     */
    private class VoiceSendCallback implements FileUploader.UploadListener {

        private ChatPlanHistoryDbBean msgBean;

        public VoiceSendCallback(ChatPlanHistoryDbBean msgBean) {
            this.msgBean = msgBean;
        }

        @Override
        public void onUploadComplete(String url, String fileName, String localPath, boolean result, long timeStamp, long voiceCreateTime, long timeout, int uploadType, long voiceDuration) {
            switch (uploadType) {
                case 2:
                    if (result && !TextUtils.isEmpty(url)) {
                        String content = MsgContentParser.buildMsgContent(gson, 2, url, 0L, null);
                        // The row is matched by timeStamp, which sendBitmap and uploadVoice set to
                        // the message's msgTime.
                        PlanDao.updateChatPlanHistoryContent(context, content, String.valueOf(timeStamp));
                        msgBean.setMsgContent(content);
                        msgBean.setFileName(fileName);
                        sendToServer(msgBean);
                        LogUtil.debug("ChatPlanActivity", "图片上传成功");
                    } else {
                        LogUtil.info("ChatPlanActivity", "post end:" + localPath);
                        // A failed upload leaves the message failed rather than sending a message
                        // with no URL.
                        openChatHomepage();
                        retrySend(msgBean);
                    }
                    break;
                case 3:
                    if (result && !TextUtils.isEmpty(url)) {
                        LogUtil.info("ChatPlanActivity", "语音文件上传成功 url = " + url + ",fileName = " + fileName + ",localPath = " + localPath);
                        String content = MsgContentParser.buildMsgContent(gson, 3, url, voiceDuration, null);
                        PlanDao.updateChatPlanHistoryContent(context, content, String.valueOf(timeStamp));
                        msgBean.setMsgContent(content);
                        msgBean.setFileName(fileName);
                        sendToServer(msgBean);
                        // The local recording is deleted only after a successful upload, so a
                        // failed voice message can still be re-uploaded from disk by onResend.
                        voiceRecorder.deleteRecord(timeStamp);
                    } else {
                        LogUtil.debug("ChatPlanActivity", "上传失败! post end:" + localPath + ", timeStamp:" + timeStamp);
                        openChatHomepage();
                        retrySend(msgBean);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes a text-type content string into the plan record summary, not into the chat history;
     * saveDraftAndExit uses it for the draft marker.
     */
    private void saveTextMessage(String str) {

        // Type 1 content built with zero duration and no article.
        String extra = MsgContentParser.buildMsgContent(gson, 1, str, 0L, null);

        PlanDao.updatePlanRecordMsgContent(context, clientId, userId,
                extra, "", 0, 1, 1);
    }


    /**
     * Bound to one message at send time. Any request failure posts the send-failed notification
     * and marks that message failed through retrySend.
     */
    public class SendFailListener implements Request.FailResponseListner {

        ChatPlanHistoryDbBean message;

        public SendFailListener(ChatPlanHistoryDbBean msgBean) {
            this.message = msgBean;
        }

        @Override
        public void onFailure(int mmsgId, int volleyCode, int httpErrorCode, String errorMsg) {

            openChatHomepage();
            retrySend(this.message);
        }
    }

    /**
     * Looks up every view and attaches the talk button listener, which already exists because it
     * is a field initializer. It also creates gson, so it must run before any message is built.
     */
    private void bindViews() {

        gson = new Gson();
        chatLayout = (RelativeLayout) findView(R.id.chat_layout);
        bottomLayout = (RelativeLayout) findView(R.id.chat_bottom_layout);
        bottomFragmentView = findViewById(R.id.chat_bottom_fragment_host);
        inputEdit = (EditText) findViewById(R.id.chat_edit_text);
        sendButton = (ImageView) findViewById(R.id.chat_page_send_btn);
        emotionButton = (ImageView) findViewById(R.id.chat_emotion_btn);
        addButton = (ImageView) findViewById(R.id.chat_page_btn_add);
        progressFooter = (RelativeLayout) findViewById(R.id.chat_progress_footer);
        chatListView = (ListView) findView(R.id.chat_page_listview);
        talkButton = (Button) findViewById(R.id.btn_talking);
        talkButton.setOnTouchListener(talkTouchListener);
        switchButton = (ImageView) findViewById(R.id.chat_switch_btn);
        bottomLine = findViewById(R.id.chat_bottom_line);
        loadingView = (LoadingIconsAnimationView) findViewById(R.id.loading_view);
        bottomButtonLayout = (LinearLayout) findView(R.id.chat_bottom_btn_layout);
        startPlanButton = (Button) findView(R.id.start_plan_btn);
        planListButton = (Button) findView(R.id.plan_list_btn);
    }

    /**
     * Must run after bindViews. The activity handles clicks on the input-bar and bottom buttons
     * and scroll-state changes on the list.
     */
    private void setListeners() {
        sendButton.setOnClickListener(this);

        chatListView.setOnScrollListener(this);
        switchButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        startPlanButton.setOnClickListener(this);
        planListButton.setOnClickListener(this);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        inputEdit.requestFocus();
        inputEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Touching the input makes the list follow new rows to the bottom while
                        // the keyboard opens.
                        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        // isActive() reports whether any view is active in the input method; if
                        // so, the emotion and media panel is closed so it is not left showing
                        // alongside the keyboard.
                        if (inputMethodManager.isActive()) {
                            hideEmotionAndMedia();
                        }
                        break;
                }
                return false;
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The send and add buttons swap places: any text shows send, and empty input shows
                // add.
                if (inputEdit.getText().toString().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);

                } else {
                    sendButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        chatListView.setOnTouchListener(listTouchListener);

    }

    /**
     * Loads the newest page of up to 20 local rows; for example, 45 rows give offset 25 and load
     * rows 25 to 44. With no local rows it asks the server, using Long.MAX_VALUE as the msgId, and
     * sets initialLoad so the first reload scrolls to the bottom. The draft is restored in both
     * cases.
     */
    private void loadInitialMessages() {
        // 初次加载数据，先记录总数，计算偏移量，获取最后一页数据
        totalCount = PlanDao.getChatPlanHistoryCount(context, userId, clientId);
        if (totalCount > 0) {
            // 计算偏移量
            pageOffset = totalCount - 20;
            loadMessagesWhere("msgTime ASC limit " + pageOffset + ",20");
        } else {
            // 没有聊天记录，从服务器获取
            initialLoad = true;
            sendMsgRequest(Long.MAX_VALUE);
        }

        // 查看是否有草稿
        restoreDraft();
    }

    /**
     * Reloads from pageOffset to the end, with 999999 as the row cap, so new rows appear without
     * dropping pages already loaded.
     */
    private void reloadMessages() {
        // 重新加载数据，不改变偏移量
        loadMessagesWhere("msgTime ASC limit " + pageOffset + ",999999");
    }

    /**
     * Puts a saved draft back into the input with the cursor at its end, and keeps its row id for
     * deleteDraft.
     */
    private void restoreDraft() {
        final ChatPlanDraftDbBean draftDBBean = PlanDao.getChatPlanDraft(context, app.getUserId(), clientId);
        if (draftDBBean != null) {
            String draft = draftDBBean.getChatContent();
            inputEdit.setText(draft);
            draftId = draftDBBean.getId();
            inputEdit.setSelection(draft.length());
        }
    }

    /**
     * Saves the draft only while the input bar is visible, then finishes in every case. Nothing is
     * written when the input is empty and the stored draft is missing or empty. Otherwise the
     * draft row is updated or inserted, and the record summary becomes the red draft marker, or is
     * cleared when the input is now empty.
     */
    private void saveDraftAndExit() {
        // 存储草稿
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            final String draft = inputEdit.getText().toString().trim();
            String recordDraft = PlanDao.getChatDraftContent(context, app.getUserId(), clientId);

            // && binds tighter than ||, so this reads: (no stored draft and empty input) or (empty
            // input and empty stored draft).
            if (recordDraft == null && draft.equals("") ||
                    draft.equals("") &&
                    ("").equals(recordDraft)) {
                LogUtil.debug("ChatPlanActivity", "不改变");
            } else {
                if (recordDraft != null) {
                    PlanDao.updateChatPlanDraft(context, app.getUserId(), clientId, draft);
                } else {
                    PlanDao.insertChatPlanDraft(context, app.getUserId(), clientId, draft);
                }

                if (!TextUtils.isEmpty(draft)) {
                    saveTextMessage("<font color=\"#FF0000\">[草稿]");
                } else {
                    saveTextMessage("");
                }
            }
        }
        finish();
    }

    /**
     * Blanks the stored draft content rather than deleting its row. setBottomMode calls it when
     * the input bar is hidden.
     */
    private void clearDraft() {
        if (!TextUtils.isEmpty(PlanDao.getChatDraftContent(context, app.getUserId(), clientId))) {
            PlanDao.updateChatPlanDraft(context, app.getUserId(), clientId, "");
        }
    }

    /**
     * Deletes the draft row found by restoreDraft. draftId stays 0 when there was none, and then
     * nothing is deleted.
     */
    private void deleteDraft() {
        if (draftId != 0) {
            PlanDao.deleteChatPlanDraft(context, draftId);
        }
    }

    /**
     * Marks the camera as started and captures to avatar.jpg in cache directory 2, using request
     * code 10. Devices whose manufacturer contains SAMSUNG use CustomCameraActivity; all others
     * use the system capture intent, and only that path deletes an old file first.
     */
    private void startCameraIntent() {
        cameraStarted = true;
        String precious = android.os.Build.MANUFACTURER;
        if (!TextUtils.isEmpty(precious) && precious.toUpperCase().contains("SAMSUNG")) {
            CustomCameraActivity.launch(this, FileCacheManager.getDirectory(2) + "/avatar.jpg", 10);
            return;
        }
        File avatarFile = new File(FileCacheManager.getDirectory(2), "avatar.jpg");
        if (avatarFile.exists()) {
            avatarFile.delete();
        }
        // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning a
        // thumbnail.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(FileCacheManager.getDirectory(2), "avatar.jpg")));
        startActivityForResult(intent, 10);
    }

    /**
     * Reached from result 10, or from onRestoreInstanceState after recreation. It compresses
     * avatar.jpg with Luban and sends the result, or sends the original file when compression
     * fails. The list is set to always scroll while this runs and back to normal afterwards.
     * Nothing happens when storage is not mounted or the file is missing.
     */
    private void sendCapturedPhoto() {
        cameraStarted = false;
        hideEmotionAndMedia();
        if (FileUtil.isExternalStorageMounted()) {
            final File imgFile = new File(FileCacheManager.getDirectory(2), "avatar.jpg");
            if (imgFile.exists()) {
                chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                Luban.with(this).load(imgFile).setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        sendImageFile(file);
                        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    }

                    @Override
                    public void onError(Throwable e) {
                        sendImageFile(imgFile);
                        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    }
                }).launch();
            }
        }
    }

    private void sendImageFile(File pathFile) {
        long nowTimeLong=System.currentTimeMillis();

        final ChatPlanHistoryDbBean msgBean = buildMessage(Scheme.FILE.wrap(pathFile.getPath()), 0L, 2, nowTimeLong, 0L);
        // Decoded with 0 as the second argument; a null result means the file isn't a readable
        // image.
        Bitmap bitmap = BitmapUtils.decodeFile(pathFile.getPath(), 0);
        if (bitmap != null) {
            hideEmotionAndMedia();
            sendBitmap(bitmap, msgBean);
        } else {
            retrySend(msgBean);
        }
    }

    /**
     * Does not send anything: it marks the message failed (status 2) and reloads. During a resend
     * it uses the time-based update and clears resendMode.
     */
    private void retrySend(final ChatPlanHistoryDbBean message) {
        if (resendMode) {
            setMsgStatusByTime(message, 2);
            resendMode = false;
        } else {
            setMsgStatus(2, message);
        }
    }

    /**
     * Replaces historyList with the rows matched by the given ordering and limit clause, which it
     * passes straight to queryChatPlanHistory. It then rebuilds imagePaths and notifies the
     * adapter.
     */
    private void loadMessagesWhere(String str) {
        historyList.clear();
        historyList.addAll(PlanDao.queryChatPlanHistory(context, userId, clientId, str));
        collectImagePaths(historyList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the first pic of each message whose msg_type is 0 and whose msg_content.type is 2, in
     * list order. Rows with empty or invalid JSON, or with no msg_content, are skipped. A missing
     * msg_type reads as 0 through optInt, and a missing type becomes 0.
     */
    private void collectImagePaths(List<ChatPlanHistoryDbBean> conversationHistoryEntityList) {

        imagePaths.clear();

        for (int i = 0; i < conversationHistoryEntityList.size(); i++) {
            String msgString = conversationHistoryEntityList.get(i).getMsgContent();

            if (TextUtils.isEmpty(msgString)) {
                continue;
            }
            try {
                JSONObject jsonObject = new JSONObject(msgString);
                if (jsonObject == null) {
                    continue;
                }

                int msgType = jsonObject.optInt("msg_type");
                JSONObject contentObj = jsonObject.optJSONObject("msg_content");
                if (contentObj == null) {
                    continue;
                }

                int  contentType = contentObj.has("type") ? contentObj.optInt("type") : 0;
                JSONArray picArray = contentObj.has("pics") ? contentObj.optJSONArray("pics") : null;

                if (msgType == 0 && contentType == 2
                        && picArray != null && picArray.length() > 0) {

                    imagePaths.add(String.valueOf(picArray.get(0)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the top loading footer and starts its animation; hideLoadingFooter reverses both.
     */
    private void showLoadingFooter() {

        progressFooter.setVisibility(View.VISIBLE);
        loadingView.startAnimation();
    }

    /**
     * With fewer than 20 rows above the current page, it asks the server for more, starting from
     * the smallest stored msg id, and the footer stays until reloadAndScroll hides it. Otherwise
     * pageOffset moves back 20 and the list reloads. For example, offset 25 becomes 5 and rows 5
     * onward load.
     */
    private void loadMoreMessages() {

        if (pageOffset < 20) {
            long timeStamp = PlanDao.getMinMsgId(this, app.getUserId(), clientId);
            sendMsgRequest(timeStamp);
        } else {
            pageOffset -= 20;

            if (pageOffset >= 0) {
                reloadMessages();
                canLoadMore = true;
                // The 20 newly added rows come first, so selecting row 20 keeps the previous top
                // row in view.
                chatListView.setSelection(20);
            } else {
                canLoadMore = false;
            }

            hideLoadingFooter();
        }
    }

    private void hideLoadingFooter() {

        progressFooter.setVisibility(View.GONE);
        loadingView.stopAnimation();
    }

    /**
     * Opens the chat directly as this activity, with the record as an extra.
     */
    public static void start(Context context, RecordPlanDbBean recordPlanDbBean) {
        startWithFlag(context, true, recordPlanDbBean);
    }

    public static void startWithFlag(Context context, boolean isNewTask,
                                     RecordPlanDbBean recordPlanDbBean) {
        context.startActivity(buildIntent(context, isNewTask, recordPlanDbBean));
    }

    /**
     * With newTask true the intent targets this class; with false it builds the homepage view
     * action with action set to ChatPlanActivity, as openChatHomepage does for the failure
     * notification. In both cases the record goes in as the recordPlanDbBean extra that onCreate
     * requires.
     */
    public static Intent buildIntent(Context context, boolean newTask, RecordPlanDbBean recordPlanDbBean) {
        Intent intent;
        if (newTask) {
            intent = new Intent(context, ChatPlanActivity.class);
        } else {
            intent = new Intent("com.pribelio.doctor.ACTION_VIEW_HOMEPAGE");
            intent.putExtra("action", "ChatPlanActivity");
        }
        intent.putExtra("recordPlanDbBean", recordPlanDbBean);
        return intent;
    }

    // 输入方式切换
    private void toggleVoiceInput() {
        if (inputEdit.getVisibility() == View.VISIBLE) {
            switchButton.setImageResource(R.drawable.selector_switch_keyboard);
            inputEdit.setVisibility(View.GONE);
            talkButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            hideEmotionAndMedia();
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        } else {
            switchButton.setImageResource(R.drawable.selector_switch_audio);
            inputEdit.setVisibility(View.VISIBLE);
            talkButton.setVisibility(View.GONE);
            if(inputEdit.getText().toString().length()>0){
                sendButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            }else{
                sendButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            }
            inputEdit.requestFocus();
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Updates the send status by msgTime and reloads; setMsgStatusByTime below does the same with
     * the arguments in the other order.
     */
    private void setMsgStatus(int msgStatus, ChatPlanHistoryDbBean historyEntity) {

        PlanDao.updateChatPlanHistorySendStatus(context,msgStatus, historyEntity.getMsgTime());
        reloadMessages();
    }

    private void setMsgStatusByTime(ChatPlanHistoryDbBean msgBean, int msgStatus) {
        PlanDao.updateChatPlanHistorySendStatus(context, msgStatus, String.valueOf(msgBean.getMsgTime()));
        reloadMessages();
    }

    /**
     * 发送图片
     *
     * @param path
     */
    private void sendImage(String path) {

        // Files that ClickUtil.isImageFile rejects get a toast and are not sent. If compression
        // fails, the original file is sent instead.
        if (!ClickUtil.isImageFile(path)) {
            ToastUtils.showShortToast(context, "文件格式错误，非图片格式");
            return;
        }
        final File file = new File(path);
        Luban.with(this).load(file).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                sendImageFile(file);
            }

            @Override
            public void onError(Throwable e) {
                sendImageFile(file);
            }
        }).launch();
    }

    /**
     * Stores the message, then sends it; text needs no upload.
     */
    private void sendText(String text) {
        final ChatPlanHistoryDbBean msgBean = buildMessage(text, 0L, 1, System.currentTimeMillis(), 0L);
        sendToServer(msgBean);

    }

    /**
     * Runs once per recording, because voiceDone guards against a second call from the touch
     * listener. Cancelled recordings, and those with getSampleLength() under 1, are discarded; the
     * too-short toast shows only while a network is available. Otherwise the file is stored as a
     * voice message with duration getSampleLength() × 1000 (3 gives 3000) and uploaded.
     */
    private void finishVoiceRecord(boolean isCanceled) {
        if (!voiceDone) {
            voiceDone = true;
            addButton.setEnabled(true);
            emotionButton.setEnabled(true);

            if (isCanceled || voiceRecorder.getSampleLength() < 1) {// 判断是否超过最小时长

                voiceRecorder.stopRecording(true);
                if (!isCanceled) {
                    boolean networkisEmpty = !NetworkUtils.isNetworkAvailable();
                    if(!networkisEmpty){
                        ToastUtils.showShortToast(context, "录音时间小于1秒");
                    }
                }
            } else {
                long voiceCreateTime = voiceRecorder.stop();
                String voiceFilePath = null;
                File voiceFile = voiceRecorder.getRecordFile(voiceCreateTime);
                if (voiceFile.exists()) {
                    voiceFilePath = voiceFile.getAbsolutePath();
                }
                if (voiceFilePath != null) {
                    LogUtil.info("ChatPlanActivity", "ChatActivity 录音完成 voiceFilePath =" + voiceFilePath + ",voiceCreateTime = " + voiceCreateTime + " ,getSampleLength() =" + voiceRecorder.getSampleLength());
                    // The recording is sent only when its duration label is under 4 characters and
                    // the file is not empty; otherwise the user is asked to check microphone
                    // permission.
                    if (Tools.getVoiceDurationLabel(voiceFilePath).length() < 4 && voiceFile.length() != 0) {
                        long durationLabel = voiceRecorder.getSampleLength() * 1000;
                        final ChatPlanHistoryDbBean msgBean = buildMessage(voiceFilePath, 0L, 3, voiceCreateTime, durationLabel);
                        uploadVoice(msgBean);
                    }else{
                        ToastUtils.showShortToast(context, "录音异常，请检查是否开启麦克风权限！");
                    }
                }
            }
            chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    // 供录音按钮的触摸监听调用
    static void finishVoiceRecordOf(ChatPlanActivity activity, boolean isCanceled) {
        activity.finishVoiceRecord(isCanceled);
    }

    /**
     * Reads the local path and duration back from the stored content and uploads the file as voice
     * (type 3), keyed by the message's msgTime. Nothing happens if the content can't be parsed.
     */
    private void uploadVoice(ChatPlanHistoryDbBean msgBean) {

        PlanMsgContentEntity.MsgContentEntity content = MsgContentParser.parseMsgContent(msgBean.getMsgContent());
        if (content != null ) {
            FileUploader fileUploader = new FileUploader(this, 3,
                    new VoiceSendCallback(msgBean), Long.valueOf(msgBean.getMsgTime()), content.getVoiceDurarion());
            fileUploader.uploadFile(content.getVoiceUrl(), clientId, 0L, FileUploadRequest.TYPE_VOICE);
        }
    }

    /**
     * Shows a preview of a shortcut reply before sending it. For text (type 1) the content is
     * saved to prefs, and on confirm it is read back from there rather than taken from msgContent.
     * When the content is empty, a toast specific to the type is shown instead of sending.
     */
    private void showSendConfirm(final int type, final String msgContent, final String labelIds, final long replyId, final String content) {

        final ReplyPreviewDialog previewDialog = new ReplyPreviewDialog(this);
        if (type == 1) {
            DoctorPrefs.setShortcutReplyContentValue(context, msgContent);
        }
        previewDialog.setData(type, msgContent, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String sendMsgContent = msgContent.trim();
                if (type == 1) {
                    sendMsgContent = DoctorPrefs.getShortcutReplyContent(context).trim();
                }

                if (!TextUtils.isEmpty(sendMsgContent)) {
                    hideSoftInputView(v);
                    previewDialog.hide();
                    // Arguments map in order: labelIds goes to sendPlanMessage's imgUrl, and
                    // content (the collect date) goes to collDate.
                    sendPlanMessage(type, msgContent.trim(), sendMsgContent, labelIds, replyId, content);
                } else {
                    if (type == 1) {
                        ToastUtils.showShortToast(context, "发送失败，不能发送空内容");
                    } else if (type == 2) {
                        ToastUtils.showShortToast(context, "发送失败，图片出现异常");
                    }
                }
            }
        });
        previewDialog.show();
    }

    /**
     * Handles result 55. It updates the reply's recent-use time and sends the reply as text or
     * image according to its type; text replies take their content from the prefs value saved by
     * showSendConfirm, not from the bean.
     */
    private void sendShortcutReply(Object data) {

        if (data == null) {
            return;
        }

        ShortcutReplyDbBean bean = (ShortcutReplyDbBean) data;
        ShortcutReplyDao.updateReplyRecentTime(context, userId, bean.getRecentUserTime(),
                bean.getReplyId());
        String msgContent = bean.getContent();
        String sendMsgContent = msgContent;
        int type = bean.getType();
        if (type == 1) {
            sendMsgContent = DoctorPrefs.getShortcutReplyContent(context).trim();
        }

        sendByType(type, sendMsgContent);
    }

    /**
     * Used for an image already referenced by URL, so it skips the upload and sends straight away.
     */
    private void sendImageMessage(final String imgUrl) {

        final ChatPlanHistoryDbBean msgBean = buildMessage(imgUrl, 0L, 2, System.currentTimeMillis(), 0L);
        sendToServer(msgBean);

    }

    /**
     * Type 1 sends text and type 2 sends an image URL; empty content shows a toast, and other
     * types are ignored.
     */
    private void sendByType(int type, String msgContent) {

        if (type == 1) {
            if (TextUtils.isEmpty(msgContent)) {
                Toast.makeText(this, "不能发送空白消息", Toast.LENGTH_SHORT).show();
            } else {
                sendText(msgContent);
            }
        } else if (type == 2) {
            if (TextUtils.isEmpty(msgContent)) {
                Toast.makeText(this, "没有当前图片", Toast.LENGTH_SHORT).show();
            } else {
                sendImageMessage(msgContent);
            }
        }
    }

    /**
     * Dispatches request 1075 with handler id 29, passing the given msgId and this client id.
     */
    private void sendMsgRequest(long timeStamp) {
        Bundle b = new Bundle();
        b.putLong("msgId", timeStamp);
        b.putLong("clientId", clientId);
        dataManager.dispatch(500, 29, 1075, b);
    }

    /**
     * The parameter is the tapped image path, and the field imagePaths is the list. The browser
     * opens only when the path is in the list, starting at its index.
     */
    @Override
    public void onImageClick(String imagPaths) {

        int indexOfCurrentImg = imagePaths.indexOf(imagPaths);

        if (indexOfCurrentImg != -1) {
            hideEmotionAndMedia();
            hideSoftInputView(inputEdit);

            ImageBrowseActivity.launch(this, imagePaths, imagePaths.indexOf(imagPaths));
        }
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerTitleLayout) {
        super.setTitleBackListener(headerTitleLayout);
        headerTitleLayout.setTitle("随访详情");
    }

    /**
     * Hides the keyboard before finishing. inputEdit is null when onCreate returned before
     * bindViews.
     */
    @Override
    public void finish() {
        if (inputEdit != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
        super.finish();
    }

    /**
     * Opens nothing itself: it builds the homepage intent for this record, with activities above
     * it cleared, and hands it to the send-failed notification.
     */
    public void openChatHomepage() {
        Intent intent = buildIntent(context, false, recordPlan);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationHelper.getInstance().notifySendFailed(intent);
    }

    /**
     * Closes the bottom panel, deselects both panel buttons, and restores the emotion icon if
     * emotion was selected.
     */
    protected void hideEmotionAndMedia() {
        if (emotionButton.isSelected()) {
            emotionButton.setImageResource(R.drawable.selector_emotion_button);
        }
        bottomFragmentView.setVisibility(View.GONE);
        addButton.setSelected(false);
        emotionButton.setSelected(false);
    }

    /**
     * Called through createPresenter; the same instance is the planSender used for every send.
     */
    public ChatPlanPresenter createPlanSender() {
        planSender=new ChatPlanPresenter(this);
        return planSender;
    }


    /**
     * Request codes: 10 camera, 1001 album picker (path in the path1101 extra), 1000 shortcut
     * reply, 1100 article. A cancelled camera result clears cameraStarted; any other cancellation
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:// 拍照完成后
                    LogUtil.info("ChatPlanActivity", "onActivityResult - requestCode == TAKE_PIC");
                    // After recreation cameraStarted starts false, and onRestoreInstanceState has
                    // already sent the photo, so this check keeps it from being sent twice.
                    if (cameraStarted) {
                        sendCapturedPhoto();
                    }
                    break;
                case 1001:
                    sendImage(data.getStringExtra("path1101"));
                    break;
                case 1000:
                    String msgContent = data.getStringExtra("shortcut_reply_content");
                    int type = data.getIntExtra("shortcut_reply_type", 1);
                    String labelIds = data.getStringExtra("shortcut_reply_labelIds");
                    long replyId = data.getLongExtra("shortcut_reply_replyId", 0L);
                    String collectDate = data.getStringExtra("shortcut_reply_collectDate");
                    showSendConfirm(type, msgContent, labelIds, replyId, collectDate);
                    break;

                case 1100:
                    MyArticleBean myArticleBean = (MyArticleBean) data.getSerializableExtra("myArticleBean");
                    showArticleDialog(myArticleBean);
                    break;

                default:
                    break;
            }
        } else if (requestCode == 10) {
            cameraStarted = false;
        }
    }

    /**
     * Back first closes an open panel. Only a further press leaves the screen, saving the draft.
     */
    @Override
    public void onBackPressed() {
        if (bottomFragmentView.getVisibility() == View.VISIBLE) {
            hideEmotionAndMedia();
            return;
        }

        exitActivity(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.chat_switch_btn:// 语音输入方式切换
                if (emotionButton.isSelected()) {
                    emotionButton.setImageResource(R.drawable.selector_emotion_button);
                }
                toggleVoiceInput();
                break;
            case R.id.chat_emotion_btn:// 切换Emotion
                if (emotionButton == null) {
                    return;
                }

                // Opening the emotion panel switches back to text input first.
                if (talkButton.getVisibility() == View.VISIBLE) {

                    toggleVoiceInput();
                }

                // A second tap closes the panel and toggles the keyboard back.
                if (emotionButton.isSelected()) {
                    emotionButton.setSelected(false);
                    bottomFragmentView.setVisibility(View.GONE);
                    emotionButton.setImageResource(R.drawable.selector_emotion_button);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    return;
                }

                emotionButton.setImageResource(R.drawable.selector_switch_keyboard);
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);

                // Shown fragments are hidden and reused, not replaced.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                // Fragments are hidden and shown rather than replaced, so each panel keeps its
                // state; currentFragment tracks which one is showing.
                if (currentFragment != null) {
                    LogUtil.warn("ChatPlanActivity", "当前Fragment ！= null - hide");
                    ft.hide(currentFragment);
                }

                if (emotionFragment == null) {
                    LogUtil.warn("ChatPlanActivity", "表情Fragment == null");
                    emotionFragment = new EmotionFragment();
                    emotionFragment.setItemClickListener(this);
                    ft.add(R.id.chat_bottom_fragment_host,
                            emotionFragment);
                } else {
                    ft.show(emotionFragment);
                    LogUtil.warn("ChatPlanActivity", "表情Fragment != null , 直接显示!");
                }

                currentFragment = emotionFragment;

                ft.commit();

                emotionButton.setSelected(true);
                addButton.setSelected(false);

                // When the panel was hidden, the input is disabled and the panel appears 200 ms
                // later, after the keyboard hide request; the input is re-enabled then.
                if (bottomFragmentView.getVisibility() == View.GONE) {
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    scrollToBottom();
                    keyboardPending = false;
                    inputEdit.setEnabled(false);
                    bottomFragmentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomFragmentView.setVisibility(View.VISIBLE);
                            inputEdit.setEnabled(true);
                        }
                    }, 200);
                }
                break;

            case R.id.chat_page_btn_add:// 切换添加

                if (addButton == null) {
                    return;
                }

                if (emotionButton.isSelected()) {
                    emotionButton.setImageResource(R.drawable.selector_emotion_button);
                }
                if (talkButton.getVisibility() == View.VISIBLE) {
                    toggleVoiceInput();
                }
                // Second tap on add closes the media panel and toggles the keyboard back.
                if (addButton.isSelected()) {
                    addButton.setSelected(false);
                    bottomFragmentView.setVisibility(View.GONE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                } else {

                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                    if (currentFragment != null) {
                        transaction.hide(currentFragment);
                    }

                    if (mediaFragment == null) {
                        LogUtil.warn("ChatPlanActivity", "点击 + mediaFragment == null 创建");
                        createMediaFragment();
                        transaction.add(R.id.chat_bottom_fragment_host,
                                mediaFragment);
                    } else {

                        LogUtil.warn("ChatPlanActivity", "点击 + mediaFragment != null 直接显示");
                        transaction.show(mediaFragment);
                    }

                    currentFragment = mediaFragment;

                    transaction.commit();

                    addButton.setSelected(true);
                    emotionButton.setSelected(false);
                    if (bottomFragmentView.getVisibility() == View.GONE) {
                        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                        scrollToBottom();
                        keyboardPending = false;
                        inputEdit.setEnabled(false);
                        bottomFragmentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomFragmentView.setVisibility(View.VISIBLE);
                                inputEdit.setEnabled(true);
                            }
                        }, 200);
                    }
                }
                break;
            case R.id.chat_page_send_btn:// 发送消息

                LogUtil.debug("ChatPlanActivity", "需要发送消息");
                // The input is cleared before the empty check, so whitespace-only text is wiped
                // too; the draft row is deleted in either case.
                final String msg = inputEdit.getText().toString().trim();
                inputEdit.setText("");
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(this, "不能发送空白消息", Toast.LENGTH_SHORT).show();
                } else {
                    sendText(msg);
                }

                deleteDraft();
                break;

           case R.id.start_plan_btn:
                StartDoctorPlanActivity.startNewPlan(this, clientId, recordPlan.getFriendName());
                break;
            case R.id.plan_list_btn:
                DoctorPlanListActivity.start(this, clientId, recordPlan.getFriendName());
                break;
            // These ids belong to the media fragment's buttons, which createMediaFragment routes
            // to this onClick.
            case R.id.chat_media_album_btn:
                Intent intent = new Intent(this, PhotoPickerActivity.class);
                startActivityForResult(intent, 1001);
                break;
            case R.id.chat_media_takepic_btn:
                if (FileUtil.isExternalStorageMounted()) {
                    startCameraIntent();
                }
                break;
            case R.id.chat_media_shortcut_btn:
                hideEmotionAndMedia();
                startActivityForResult(new Intent(context, ShortCutReplyActivity.class), 1000);
                break;
            case R.id.chat_media_article_btn:
                hideEmotionAndMedia();
                startActivityForResult(new Intent(context, MyArticleActivity.class), 1100);
                break;
            default:
                break;
        }
    }

    /**
     * Finishes at once when the intent carries no record. Otherwise it reads the ids and profile
     * data, builds the adapter bundle, shortens a long friend name, binds views and listeners,
     * registers UiHandler and sets up the adapter. Only then does it start the session, which
     * loads rows into that adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_plan);

        recordPlan = (RecordPlanDbBean) getIntent().getSerializableExtra("recordPlanDbBean");
        if (recordPlan == null) {
            ToastUtils.showShortToast(this, "数据异常,请稍候再试");
            this.finish();
            return;
        }

        clientId = recordPlan.getClientId();
        friendName = recordPlan.getFriendName();
        friendHeadImg = recordPlan.getFriendHeadImg();

        recordState = recordPlan.getRecordState();

        app = (DoctorApplication) getApplication();
        userId = app.getUserId();
        GetDoctorInfoRequest.DoctorInfoEntity info = app.getDoctorInfo();

        if (info != null) {
            userHeadImg = info.getHeadUrl();
            userName = info.getUserName();
        }

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);// 用户账号ID
        bundle.putString("userHeadImg", userHeadImg);// 用户头像
        bundle.putString("userName", userName);// 用户名
        bundle.putLong("friendCliendId", clientId);    // 好友IM账号
        bundle.putString("friendName", friendName);// 好友名称
        bundle.putString("friendHeadImg", friendHeadImg);// 好友头像
        bundle.putInt("recordState", recordState);// 记录状态

        voiceRecorder = new VoiceRecorder(this);
        voicePlayer = new VoicePlayer(this);
        friendName = AppHelper.firstNonEmpty(friendName, "", clientId);

        if (!TextUtils.isEmpty(friendName)) {
            int length = StringUtils.getLength(friendName);
            int lengthFull = StringUtils.getWeightedLength(friendName);
            // Names over 12 weighted units are cut, keeping 12 characters when the weighted and
            // plain lengths match and 6 otherwise, each followed by "..". A 15-letter Latin name,
            // for example, keeps its first 12 letters.
            if (lengthFull > 12) {
                if (length == lengthFull) {//无中文
                    friendName = friendName.substring(0, 12) + "..";
                } else {//有中文
                    friendName = friendName.substring(0, 6) + "..";
                }
            }
        }
        imagePaths = new ArrayList<String>();
        bindViews();
        setListeners();
        registerUiHandler();

        historyList = new ArrayList<>();
        adapter = new MessageChatPlanAdapter(this, historyList, voicePlayer, bundle);
        adapter.setResendCallback(this);
        adapter.setImageClickCallback(this);
        chatListView.setAdapter(adapter);
        adapter.setListView(chatListView);
        mainHandler = new Handler();

        // After recreation a fresh media fragment replaces whatever the fragment manager restored
        // into the panel host.
        if (savedInstanceState != null) {
            createMediaFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.chat_bottom_fragment_host, mediaFragment);
            transaction.commit();
        }

        startSession();
        setTitleHidden(true);
    }

    /**
     * Clears the open-chat flags set in startSession and stops any voice that is playing.
     */
    @Override
    protected void onDestroy() {
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            voicePlayer.stopPlayback();
        }
        LabelStyles.isPlanChatOpen = false;
        LabelStyles.planChatClientId = 0L;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (view.getTag() != null) {

            // The view tag is the emotion index. Values from 1 up pick EMOTION_NAMES[index - 1],
            // and anything else deletes.
            int indexOfResIds = Integer.parseInt(view.getTag().toString());
            if (indexOfResIds > 0) {// 正常添加的表情

                Bitmap mBitmap = (Bitmap) view.getTag(R.id.id_emotion_bitmap);
                ImageSpan span = new ImageSpan(this, mBitmap);
                // The bitmap tag draws the emotion while its name text goes into the input, so the
                // stored text holds the name.
                String mkString = EmotionUtils.EMOTION_NAMES[indexOfResIds - 1];
                SpannableString spanText = new SpannableString(
                        mkString);
                spanText.setSpan(span, 0, mkString.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int start = inputEdit.getSelectionStart();
                int end = inputEdit.getSelectionEnd();

                // With a cursor, the emotion replaces the selection whichever way round it was
                // made; with no cursor (-1) it is appended.
                if (start >= 0) {
                    inputEdit.getText().replace(Math.min(start, end),
                            Math.max(start, end), spanText, 0,
                            spanText.length());
                } else {
                    inputEdit.append(spanText);
                }

            } else {// 删除光标前的表情或字符

                String chatcontent = inputEdit.getText().toString();
                int selectionStart = inputEdit.getSelectionStart();

                // Deletes the whole emotion name when one ends exactly at the cursor, otherwise a
                // single character; nothing happens at position 0.
                if (!TextUtils.isEmpty(chatcontent) && selectionStart > 0) {
                    String cc = chatcontent.substring(0, selectionStart);
                    int[] indexArry = EmotionUtils.findLastEmotion(cc);
                    if (indexArry[1] != 0 && indexArry[1] == cc.length()) {
                        inputEdit.getEditableText().delete(indexArry[0], indexArry[1]);
                    } else {
                        inputEdit.getEditableText().delete(selectionStart - 1, selectionStart);
                    }
                }
            }
        }
    }

    /**
     * If the camera was running when the activity was destroyed, the captured photo is sent now.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("startCamera")) {
                sendCapturedPhoto();
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // fontSize 1 selects the larger eh_h1 size, and any other value selects eh_h3.
        if (fontSize == 1) {
            inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.eh_h1));
        } else {
            inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.eh_h3));
        }

        // Called on every resume, not only the first.
        markConversationRead();

    }

    /**
     * Calls the presenter's sendPlan for this user and client; skipped when no presenter exists.
     */
    private void markConversationRead() {

        if(planSender!=null){
            planSender.sendPlan(userId, clientId);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onRestoreInstanceState can send a photo captured while the activity was
        // gone.
        outState.putBoolean("startCamera", cameraStarted);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * Adapter popups are disabled while flinging and enabled again when the list stops; touch
     * scrolling leaves the setting unchanged.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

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

    // 列表滑动到底部
    private void scrollToBottom() {

        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                chatListView.setSelection(chatListView.getBottom());
            }
        }, 500);
    }

    /**
     * Routes the fragment's buttons to this activity's onClick and configures it with the record
     * state; the caller must add or replace it in a transaction.
     */
    private void createMediaFragment() {
        mediaFragment = new ChatMediaFragment();
        mediaFragment.setExtraClickListener((View.OnClickListener) this);
        mediaFragment.setAlbumClickListener(this);
        mediaFragment.setTakePicClickListener(this);
        mediaFragment.setShortcutClickListener(this);
        mediaFragment.setArticleClickListener(this);
        mediaFragment.setCategory(recordState);
        mediaFragment.setIconTwoVisible(false);
    }

    /**
     * Rebuilds the title menu on every call, dismissing one that is showing. Only recordState 2
     * adds the two follow-up items; with no items the right icon is transparent, hidden and has no
     * click listener. The title back button saves the draft without calling super.onBackPressed.
     */
    private void showPlanMenu() {
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }

        menuWindow = new MenuWindow(this);
        if (recordState == 2) {
            menuWindow.addItem(10, "立即随访");
            menuWindow.addItem(20, "计划随访");
        }
        menuWindow.setItemListener(new MenuWindow.MenuItemListener() {
            @Override
            public void onItemSelected(int id) {
                if (id == 10) {
                    StartDoctorPlanActivity.startNewPlan(ChatPlanActivity.this, clientId, recordPlan.getFriendName());
                } else if (id == 20) {
                   DoctorPlanListActivity. start(ChatPlanActivity.this, clientId, recordPlan.getFriendName());
                }
            }
        });

        int menuVisibility = View.GONE;
        int tagResId = R.color.transparent;
        View.OnClickListener menListener = null;
        if (menuWindow.getItemCount() > 0) {
            menuVisibility = View.VISIBLE;
            tagResId = R.drawable.selector_chat_menu;
            menListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    // Dropped down below the icon, shifted up by 10 dp.
                    menuWindow.showAsDropDown(
                            view,
                            0, -DensityUtils.dpToPx(app, 10));
                }
            };
        }
        if (getTitleLayout() != null) {
            getTitleLayout()
                    .setLeftText(AppHelper.formatCountTag(this, userId, app.getDoctorInfo()))
                    .setBackListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            exitActivity(false);
                        }
                    }).setTitle("随访详情")
                    .setRightVisibility(menuVisibility).setRightIcon(tagResId).setRightClickListener(menListener);
        }
    }

    /**
     * collDate must be a millisecond number in string form; it and the current time are formatted
     * before the presenter sends.
     */
    private void sendPlanMessage(int type, String title, String content, String imgUrl, long conItemId, String collDate) {

        String sendTime = Tools.formatTime(Long.valueOf(collDate).longValue());
        String nowTime = Tools.formatTime(System.currentTimeMillis());
        if(planSender!=null){
            planSender.sendMessage(userId, sendTime, nowTime, type, title, imgUrl, conItemId);
        }

    }

    /**
     * Resends a failed message according to its content type. Text (1) and article (101) are
     * marked sending and sent again. Images with an http URL or no URL go straight to the server;
     * local images are re-decoded and re-uploaded, or marked failed when the file is gone or
     * unreadable. Voice is marked sending and re-uploaded from its local file. resendMode routes a
     * later failure to the time-based update.
     */
    @Override
    public void onResend(ChatPlanHistoryDbBean msgBean) {

        resendMode = true;

        PlanMsgContentEntity historyContent = MsgContentParser.parsePlanMsg(msgBean.getMsgContent());
        if (historyContent == null) {
            return;
        }

        PlanMsgContentEntity.MsgContentEntity content = historyContent.getMsgContent();


        if (content == null) {
            return;
        }

        int msgTye = content.getType();
        String originTimeStamp = msgBean.getMsgTime();
        long timestamp = Long.valueOf(originTimeStamp);

        // Records the resend under a key built from the content type and the original timestamp.
        SubsidyRulesDao.updateRuleTime(getApplicationContext(), "随访计划消息重发_" + msgTye + "_" + timestamp);

        if (msgTye == 1) {
            setMsgStatusByTime(msgBean, 0);
            sendToServer(msgBean);
        } else if (msgTye == 2) {
            if (content != null) {
                String url = content.getVoiceUrl();

                // The image address is read through getVoiceUrl().
                if (url == null || url.startsWith("http")) {
                    msgBean.setFileName(url);
                    sendToServer(msgBean);
                } else {
                    int newStatus = 0;
                    if (new File(Scheme.FILE.crop(url)).exists()) {
                        Bitmap bimtap = BitmapUtils.decodeFile(Scheme.FILE.crop(url), 0);
                        if (bimtap != null) {
                            sendBitmap(bimtap, msgBean);
                        } else {
                            newStatus = 2;
                        }
                    } else {
                        newStatus = 2;
                    }
                    // Status 0 while the upload runs, or 2 when the local image could not be used.
                    setMsgStatusByTime(msgBean, newStatus);
                }
            }
        } else if (msgTye == 3) {
            // 重发先更新入库时的数据
            setMsgStatusByTime(msgBean, 0);
            // 上传文件，上传成功后先更新数据库文件路径，再发送消息
            uploadVoice(msgBean);
        } else if (msgTye == 101) {
            setMsgStatusByTime(msgBean, 0);
            sendToServer(msgBean);
        }
    }

    /**
     * Stores an article message (type 101) with empty text and the article bean in its content,
     * sends it, and then reports an event tagged with the doctor's name.
     */
    private void sendArticle(MyArticleBean myArticleBean) {
        long nowTimeLong=System.currentTimeMillis();
        final ChatPlanHistoryDbBean msgBean = buildMessageWithArticle("", 0L, 101, nowTimeLong, 0L, myArticleBean);
        sendToServer(msgBean);
        GetDoctorInfoRequest.DoctorInfoEntity info = app.getDoctorInfo();
        EventReporter.getInstance().reportEventWithTag(getClass().getSimpleName(), "发送文章_随访问诊_" + (info != null ? info.getUserName() : userName), "report_3_9_13");
    }

    /**
     * Must run before startSession, whose dispatches use the same id 29.
     */
    private void registerUiHandler() {
        uiHandler = new ChatPlanActivity.UiHandler(this);
        dataManager.register(29, uiHandler);
    }

    @Override
    public void onMessage(String str) {
        loadingDialog.setMessage(str); loadingDialog.showSafely();
    }

    @Override
    public void onDone() {
        loadingDialog.dismiss();
    }

    @Override
    public BasePresenter createPresenter() {
        return createPlanSender();
    }

    /**
     * Presenter results: 55 sends a shortcut reply, 176 updates the record header, 177 finalizes a
     * sent message; other codes are ignored.
     */
    @Override
    public void onResult(int resultCode, Object map) {
        if(resultCode== 55){
            sendShortcutReply(map);
        }else if(resultCode== 176){
            onRecordUpdate(map);
        }else if(resultCode== 177){
            onSendResult(map);
        }
    }

    /**
     * An errorType of -3 or higher shows the network error toast. Otherwise, a failure with
     * errorCode 176 switches to the button bar and rebuilds the menu on the UI thread, and any
     * other failure shows the server message.
     */
    @Override
    public void onFailure2(int errorCode, int errorType, int code, String msg) {
        if (errorType > -4) {
            ToastUtils.showLongToast(context, getStringRes(R.string.network_exception));
        } else if (errorCode == 176) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setBottomMode(0);
                    showPlanMenu();
                }
            });

        } else {
            ToastUtils.showLongToast(context, msg);
        }
    }

    /**
     * Asks for confirmation, showing the article's title on one line and its introduction on up to
     * three. Nothing is shown once the activity is finishing.
     */
    public void showArticleDialog(final MyArticleBean myArticleBean) {

        if (!isFinishing()) {
            ConfirmDialog.ConfirmDialogBuilder dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(this);
            dialogBuilder.setTitle(myArticleBean.getArticleTtile());
            dialogBuilder.setMessage(myArticleBean.getArticleIntroduction());
            dialogBuilder.setPositiveText("发送");
            dialogBuilder.setNegativeText("取消");
            dialogBuilder.setCancelable(true);
            dialogBuilder.setCanceledOnTouchOutside(false);
            dialogBuilder.setTitleMaxLines(1);
            dialogBuilder.setMessageMaxLines(3);
            dialogBuilder.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (myArticleBean == null) {
                        Toast.makeText(ChatPlanActivity.this, "不能发送空白消息", Toast.LENGTH_SHORT).show();
                    } else {
                        sendArticle(myArticleBean);
                    }
                }
            });
            dialogBuilder.create();
        }
    }

    // 消息发送结果
    private void onSendResult(Object result) {
        if (result == null) {
            return;
        }

        ChatHistoryBean chatHistory = (ChatHistoryBean) result;
        String msgId = String.valueOf(chatHistory.getMsgId());
        String createTime = chatHistory.getCreateTime();
        long timeStamp = chatHistory.getLastMsgId();

        if (PlanDao.containsMsgId(context, Long.valueOf(msgId), app.getUserId())) {
            PlanDao.deleteChatPlanHistory(context, userId, clientId, Long.valueOf(msgId));
        }

        if (TextUtils.isEmpty(createTime)) {
            PlanDao.updateChatPlanHistoryMsgIdAndSendOk(context, Long.valueOf(msgId), 1, String.valueOf(timeStamp));
        } else {
            long msgTime =  Tools.parseTimeOrNow(createTime);
            String msgTimeStr = String.valueOf(msgTime);
            PlanDao.updateChatPlanHistoryByMsgTime(context, Long.valueOf(msgId), 1, msgTimeStr,
                    String.valueOf(timeStamp));
            // The parsed server time replaces the row's msgTime and is also written back into the
            // reply bean.
            chatHistory.setLastMsgId(msgTime);    // 更新时间为短ID生成时间
        }

        // Clears the plan record summary after a successful send.
        PlanDao.updatePlanRecordMsgStr(context, clientId, userId,
                "", 0, 1, 1);

        // 解除阻塞
        ArrayList<ChatMsg> cacheMsgs = chatHistory.getMessages();

        if (cacheMsgs.size() > 0) {
            LogUtil.debug("ChatMSGSuccessListener.success", "有阻塞的随访消息");
            Intent cacheMsgIntent = new Intent(this, NewMsgNotifyReceiverService.class);
            cacheMsgIntent.setAction("com.pribelio.doctor.service.INSERT_PLAN_MSG");
            cacheMsgIntent.putExtra("friend_plan_msg_list", cacheMsgs);
            startService(cacheMsgIntent);
        }

        reloadMessages();

        // This extra dispatch runs only when the chat is no longer marked open.
        if (!LabelStyles.isPlanChatOpen) {
            dataManager.dispatch(28, 29, 1074, null);
        }
    }

    /**
     * Resets paging to show every row from offset 0 and re-enables load-more. It scrolls to the
     * bottom when asked, or on the first load after an empty history. The footer is hidden even
     * when there are no rows.
     */
    private void reloadAndScroll(boolean scroll) {
        canLoadMore = true;
        totalCount = PlanDao.getChatPlanHistoryCount(context, userId, clientId);

        if (totalCount > 0) {
            pageOffset = 0;
            loadMessagesWhere("msgTime ASC limit 0,999999");

            if (scroll || initialLoad) {
                if (initialLoad) {
                    initialLoad = false;
                }
                scrollToBottom();
            }
        }

        hideLoadingFooter();
    }

    /**
     * callSuper is true for the back key and false for the title back button; both then save the
     * draft and finish.
     */
    private void exitActivity(boolean callSuper) {
        if (callSuper) {
            super.onBackPressed();
        }
        saveDraftAndExit();
    }

    /**
     * Refreshes the header and bottom bar from the new record, and writes the record to PlanDao
     * only when no stored record has its last response time yet.
     */
    private void onRecordUpdate(Object result) {
        if (result == null) {
            return;
        }

        RecordPlanDbBean record = (RecordPlanDbBean) result;
        refreshPlanHeader(record);

        long timeStamp = record.getRecordLastRspTime();
        if (!PlanDao.hasRecordLastRspTime(context, userId, timeStamp)) {
            PlanDao.updatePlanRecord(context, clientId, userId, record);
        }
    }

    /**
     * Holds the activity through a weak reference, so a message delivered after the activity has
     * been collected is dropped.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        public UiHandler(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatPlanActivity chatPlan = (ChatPlanActivity) activityRef.get();

            if (chatPlan != null) {
                switch (msg.what) {
                    case 1076:
                        if (chatPlan.uiHandler != null) {
                            Message refreshMsg = chatPlan.uiHandler.obtainMessage();
                            refreshMsg.what = 1082;
                            refreshMsg.obj = msg.obj;
                            // 1076 is throttled. If the previous one came more than 2 s ago, a
                            // refresh (1082) is sent now; otherwise any pending refresh is
                            // replaced by one 2 s later. Three 1076s 0.5 s apart give one refresh
                            // at once and one 2 s after the last.
                            if (System.currentTimeMillis() - chatPlan.lastRefreshTime > 2000) {
                                chatPlan.uiHandler.sendMessage(refreshMsg);
                            } else {
                                chatPlan.uiHandler.removeMessages(1082);
                                chatPlan.uiHandler.sendMessageDelayed(refreshMsg, 2000);
                            }
                            chatPlan.lastRefreshTime = System.currentTimeMillis();
                        }
                        break;
                    case 1077:
                        chatPlan.showPlanMenu();
                        break;
                    case 1078:
                        // msg.obj must be a Boolean network flag.
                        boolean isNetworkOpen = (Boolean) msg.obj;
                        LogUtil.info("ChatPlanActivity", "MSG_UPDATE_PLAN_CHAT_ACTIVITY_NETWORK_STATE isNewWorkOpen ＝ " + isNetworkOpen);
                        chatPlan.updateTitleVisibility(isNetworkOpen);
                        break;
                    case 1080:
                        chatPlan.reloadAndScroll(true);
                        break;
                    case 1082:
                        if (LabelStyles.isPlanChatOpen) {
                            chatPlan.dataManager.dispatch(28, 29, 1074, null);
                        }
                        // 1082 carries a Boolean in obj that tells reloadAndScroll whether to
                        // scroll; the stored record is then reread to refresh the header.
                        chatPlan.reloadAndScroll(((Boolean) msg.obj).booleanValue());

                        RecordPlanDbBean newBean = PlanDao.getPlanRecord(chatPlan.app, chatPlan.app.getUserId(), chatPlan.clientId);
                        if (newBean != null) {
                            chatPlan.refreshPlanHeader(newBean);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 发送消息之后，延时滚动消息列表
     *
     * @param isCancelSend
     */
    private void scrollAfterRecord(boolean isCancelSend) {
        scrollToBottom();
        // Unless sending was cancelled, it also makes the same dispatch as startSession.
        if (!isCancelSend) {
            dataManager.dispatch(28, 29, 1074, null);
        }
    }

    /**
     * State 2 shows the input bar. Any other state hides the keyboard, shows the start and list
     * buttons, and blanks the stored draft. The parameter shadows the field, and the field is not
     * changed.
     */
    private void setBottomMode(int recordState) {
        if (recordState == 2) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomButtonLayout.setVisibility(View.GONE);
        } else {
            hideSoftInput();
            bottomLayout.setVisibility(View.GONE);
            bottomButtonLayout.setVisibility(View.VISIBLE);
            clearDraft();
        }
    }

    /**
     * Runs on the UI thread. The menu is rebuilt from the field recordState, while the bottom bar
     * follows the new record's state.
     */
    private void refreshPlanHeader(final RecordPlanDbBean record) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPlanMenu();
                setBottomMode(record.getRecordState());
                updateFollowUpCount(record.getPlanCount());
            }
        });
    }

    /**
     * A count of 3 shows 计划随访（3）; zero or less shows the bare label.
     */
    private void updateFollowUpCount(int planCount) {
        if (planCount > 0) {
            planListButton.setText("计划随访（" + planCount + "）");
        } else {
            planListButton.setText("计划随访");
        }
    }
}
