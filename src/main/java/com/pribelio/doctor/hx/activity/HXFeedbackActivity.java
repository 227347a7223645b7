/*
 * Runs a one-to-one feedback chat between the signed-in doctor and one fixed customer-service
 * account, whose id comes from manifest metadata. onCreate builds the input bar and message list.
 * If the chat SDK is already logged in, it loads stored conversations; otherwise it registers and
 * logs in a visitor account. Either path ends in initChatAdapter, which opens the conversation,
 * binds MessageAdapter and subscribes to chat events on the UI thread. Text, emoji, voice, album
 * and camera images all become EMMessage objects addressed to that account, tagged with visitor
 * info, added to the conversation and shown by refreshing the adapter. The bottom host shows
 * either the emotion or the media fragment, and results from other screens are dispatched by
 * request code in onActivityResult.
 */
package com.pribelio.doctor.hx.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.pribelio.common.util.FileUtil;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.PhotoPickerActivity;
import com.pribelio.doctor.activity.im.CustomCameraActivity;
import com.pribelio.doctor.activity.im.VoiceRecorder;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.fragment.im.ChatMediaFragment;
import com.pribelio.doctor.hx.HxMessageHandler;
import com.pribelio.doctor.hx.adapter.AdapterCache;
import com.pribelio.doctor.hx.adapter.MessageAdapter;
import com.pribelio.doctor.hx.db.HXDbHelper;
import com.pribelio.doctor.fragment.im.EmotionFragment;
import com.pribelio.doctor.hx.core.helper.HXBaseHelper;
import com.pribelio.doctor.ui.TalkTouchListener;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.EmotionUtils;
import com.pribelio.doctor.utils.FileCopyUtils;
import com.pribelio.doctor.utils.LogUploader;
import com.pribelio.doctor.utils.ProductClickReporter;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.dialog.ConfirmDialog;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * hx self feedback
 */
public class HXFeedbackActivity extends BaseActivity implements EMEventListener {
    /**
     * Index into the conversation that resendMessage resets; it is static and package-visible, so
     * every instance shares one value, and this class only reads it.
     */
    static int messagePosition;
    /**
     * Null until initChatAdapter has run openConversation; openCamera, openAlbum and
     * sendTextMessage check it, while the other send paths expect it to be set already.
     */
    private EMConversation conversation;
    private MessageAdapter messageAdapter;
    private ClipboardManager clipboard;
    private InputMethodManager inputMethodManager;

    /**
     * Container for the emotion and media fragments; its visibility is what onBackPressed and the
     * panel toggles treat as "panel open".
     */
    private View bottomFragmentHost;

    private ListView messageList;
    private EditText inputEditText;

    private Button talkButton;
    private ImageView switchButton;
    private ImageView emotionButton;
    private ImageView addButton;
    private ImageView sendButton;
    private EmotionFragment emotionFragment;

    private VoiceRecorder voiceRecordHelper;
    /**
     * Checked together with hasMoreHistory before a history page is loaded, and reset to false
     * after each load.
     */
    private boolean loadingHistory;
    private LogUploader logUploader;
    private ChatMediaFragment mediaFragment;
    /**
     * The fragment currently shown in the bottom host, hidden in the same transaction that shows
     * the other one so that only one is ever visible.
     */
    private Fragment currentFragment;
    public String customerName;

    /**
     * Number of older messages asked for per history load; a reply shorter than this ends paging,
     * e.g. asking for 20 and getting 12 sets hasMoreHistory to false.
     */
    private final int pageSize = 20;
    private boolean hasMoreHistory;
    /**
     * Set just before the camera is launched and cleared in sendCameraPhoto, so a request-code-10
     * result sends a photo only once per launch.
     */
    private boolean awaitingCameraResult;

    /**
     * Starts with paging allowed and no camera capture pending.
     */
    public HXFeedbackActivity() {
        hasMoreHistory = true;
        awaitingCameraResult = false;
    }

    /**
     * Called only from initChatAdapter on the UI thread; any exception thrown here ends in that
     * method's catch and its failure toast.
     */
    private void openConversation() {
        HXDbHelper dbHelper = HXDbHelper.getInstance(this);
        SQLiteDatabase dataBase = dbHelper.getReadableDatabase();
        // The database version is only logged; the handle is not used further here.
        LogUtil.verbose("HXFeedbackActivity","dbVersion-->"+dataBase.getVersion());
        try {
            conversation = EMChatManager.getInstance().getConversation(getCustomerAccount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marks the whole conversation as read as soon as the screen opens it.
        conversation.markAllMessagesAsRead();
    }

    /**
     * Must run before loadConversations, because the adapter set up later is attached to
     * messageList and the input widgets created here.
     */
    private void initViews() {
        voiceRecordHelper = new VoiceRecorder(this);
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        messageList = (ListView) findViewById(R.id.mListView);

        // The greeting is added as a list header before any adapter is set, so it always sits
        // above the messages and is counted in messageList.getCount().
        View v = View.inflate(this,R.layout.item_feed_back_dev_reply,null);
        // Builds the greeting from the doctor's user name, so app.getDoctorInfo() must already be
        // available when the screen is created.
        String headStr = "亲爱的"+ app.getDoctorInfo().getUserName()+"医生，您好，我是医小信，您的医生助理，如果您在使用我们产品的过程中有什么问题，可以在这里留言，我会尽快回复您！(提供问题页面的截图能更好的进行反馈哦)";
        TextView headTv = (TextView)v.findViewById(R.id.fb_reply_content);
        headTv.setText(headStr);
        messageList.addHeaderView(v);

        inputEditText = (EditText) findViewById(R.id.chat_edit_text);
        bottomFragmentHost = findViewById(R.id.chat_bottom_fragment_host);
        switchButton = (ImageView) findViewById(R.id.chat_switch_btn);
        talkButton = (Button) findViewById(R.id.btn_talking);
        emotionButton = (ImageView) findViewById(R.id.chat_emotion_btn);
        addButton = (ImageView) findViewById(R.id.chat_page_btn_add);
        sendButton = (ImageView) findViewById(R.id.chat_page_send_btn);

        sendButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);

        // Recording is driven by TalkTouchListener through voiceRecordHelper. The third value is
        // divided by 1000 with truncation before being sent as the voice length, e.g. 4500 becomes
        // "4".
        talkButton.setOnTouchListener(new TalkTouchListener(this, new TalkTouchListener.TalkListener() {
            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onRecordingFinished(String filePath, long time, long time1) {
                sendVoice(filePath, time1 / 1000 + "");
            }
        }, voiceRecordHelper));

        emotionButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps exactly one of send and add visible: send while the field holds any text, add when
        // it is empty.
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputEditText.getText().toString().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // On finger release, closes the bottom panel if the keyboard is active, so keyboard and
        // panel do not both show, then scrolls to the newest message. Returning false lets the
        // EditText still place the cursor and take focus.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (inputMethodManager.isActive()) {
                            hideBottomPanel();
                        }
                        scrollToBottom();
                        break;
                }
                return false;
            }
        });

        // Any touch on the list hides the keyboard for both window tokens and closes the panel.
        // Returning false keeps normal list scrolling and clicks working.
        messageList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏软键盘
                hideBottomPanel();
                return false;
            }
        });
        // The screen starts with the input field unfocused.
        inputEditText.clearFocus();
    }

    /**
     * Restores the emotion icon if it was switched to the keyboard icon, then clears both buttons'
     * selected flags. The toggle methods read those flags to decide between opening and closing.
     */
    private void hideBottomPanel() {
        if (bottomFragmentHost != null) {
            if (emotionButton.isSelected()) {
                emotionButton.setImageResource(R.drawable.selector_emotion_button);
            }
            bottomFragmentHost.setVisibility(View.GONE);
            addButton.setSelected(false);
            emotionButton.setSelected(false);
        }
    }

    /**
     * Leaves voice mode first, because the panels work with the text field. A selected emotion
     * button means the panel is open, so the panel is closed and the keyboard toggled back.
     * Otherwise the keyboard is hidden and the emotion fragment is shown in place of the current
     * one.
     */
    private void toggleEmotionPanel() {
        if (emotionButton != null) {
            if (talkButton.getVisibility() == View.VISIBLE) {
                toggleInputMode();
            }
            if (emotionButton.isSelected()) {
                hideBottomPanel();
                emotionButton.setImageResource(R.drawable.selector_emotion_button);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                emotionButton.setImageResource(R.drawable.selector_switch_keyboard);
                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                // The emotion fragment is created and added once; later opens only show it again,
                // so its state survives between openings.
                if (emotionFragment == null) {
                    emotionFragment = new EmotionFragment();
                    emotionFragment.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            handleEmotionSelect(view);
                        }
                    });
                    transaction.add(R.id.chat_bottom_fragment_host, emotionFragment);
                } else {
                    transaction.show(emotionFragment);
                }
                currentFragment = emotionFragment;
                transaction.commit();
                emotionButton.setSelected(true);
                addButton.setSelected(false);
                // When the host was closed, the input is disabled and the host is made visible
                // only after 200 ms. This gives the keyboard-hide request time to act before the
                // panel appears; the input is re-enabled in the same delayed step.
                if (bottomFragmentHost.getVisibility() == View.GONE) {
                    inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    inputEditText.setEnabled(false);
                    bottomFragmentHost.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomFragmentHost.setVisibility(View.VISIBLE);
                            inputEditText.setEnabled(true);
                        }
                    }, 200);
                }
                scrollToBottom();
            }
        }
    }

    /**
     * Works like toggleEmotionPanel but for the media fragment, with addButton's selected flag
     * tracking whether it is open. Closing toggles the keyboard back and hides the host without
     * touching the fragments.
     */
    private void toggleMediaPanel() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (emotionButton.isSelected()) {
            emotionButton.setImageResource(R.drawable.selector_emotion_button);
        }
        if (talkButton.getVisibility() == View.VISIBLE) {
            toggleInputMode();
        }
        if (!addButton.isSelected()) {
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            // Created lazily on first open; its three actions each report a click labelled with
            // this activity's simple name before opening the album, the camera or the log-upload
            // dialog.
            if (mediaFragment == null) {
                mediaFragment = new ChatMediaFragment();
                mediaFragment.setPlanMode(true);
                mediaFragment.setAlbumClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductClickReporter.getInstance().reportProductClick(HXFeedbackActivity.class.getSimpleName(), "album");
                        openAlbum();
                    }
                });
                mediaFragment.setTakePicClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductClickReporter.getInstance().reportProductClick(HXFeedbackActivity.class.getSimpleName(), "camera");
                        openCamera();
                    }
                });
                mediaFragment.setLogClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductClickReporter.getInstance().reportProductClick(HXFeedbackActivity.class.getSimpleName(), "upload");
                        showUploadLogDialog();
                    }
                });

                transaction.add(R.id.chat_bottom_fragment_host, mediaFragment);
            } else {
                transaction.show(mediaFragment);
            }
            currentFragment = mediaFragment;
            transaction.commit();

            addButton.setSelected(true);
            emotionButton.setSelected(false);
            // Same delayed reveal as the emotion panel: input disabled, host shown after 200 ms,
            // input enabled again.
            if (bottomFragmentHost.getVisibility() == View.GONE) {
                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                inputEditText.setEnabled(false);
                bottomFragmentHost.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomFragmentHost.setVisibility(View.VISIBLE);
                        inputEditText.setEnabled(true);
                    }
                }, 200);
            }
            scrollToBottom();
            inputEditText.clearFocus();
        } else {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            addButton.setSelected(false);
            bottomFragmentHost.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the panel and shows the loading dialog, then starts a new LogUploader each time. The
     * callback dismisses the dialog and toasts success or failure.
     */
    private void uploadLog() {
        hideBottomPanel();
        loadingDialog.setMessage("正在上传日志"); loadingDialog.showSafely();
        logUploader = new LogUploader(context);
        logUploader.setListener(new LogUploader.ResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                loadingDialog.dismiss();
                if (isSuccess) {
                    ToastUtils.showShortToast(context, "日志文件上传成功");
                } else {
                    ToastUtils.showShortToast(context, "日志文件上传失败");
                }
            }
        });
        logUploader.upload();
    }

    /**
     * The 500 ms delay lets the list re-layout after keyboard or panel changes. Selecting
     * getCount(), which includes the header, targets the last row.
     */
    private void scrollToBottom() {
        messageList.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageList.setSelection(messageList.getCount());
            }
        }, 500);
    }

    /**
     * Does nothing when the conversation is not ready or the field is empty. The field is cleared
     * only after the message has been added, so on an exception the typed text stays.
     */
    private void sendTextMessage() {
        String content = inputEditText.getText().toString();
        if (conversation != null && !TextUtils.isEmpty(content)) {
            try {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                TextMessageBody txtBody = new TextMessageBody(content);
                // 设置消息body
                message.addBody(txtBody);
                // 设置要发给谁,用户username或者群聊groupid
                message.setReceipt(getCustomerAccount());
                // Every outgoing message carries the same visitor info, attached before it enters
                // the conversation.
                attachVisitorInfo(message);

                // 把messgage加到conversation中
                conversation.addMessage(message);
                messageAdapter.refreshSelectLast();
                inputEditText.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the pending flag first so a repeated result cannot resend. The capture is read from
     * avatar.jpg in the app directory and copied to a file named by the current time, e.g.
     * 12345.jpg. A later capture that overwrites avatar.jpg therefore does not change the file
     * already sent.
     */
    private void sendCameraPhoto() {
        awaitingCameraResult = false;

        hideBottomPanel();
        if (FileUtil.isExternalStorageMounted()) {
            File avatar = new File(FileUtil.getAppDirectory(), "avatar.jpg");
            if (avatar.exists()) {
                // ALWAYS_SCROLL is set only around the send so that the new image pulls the list
                // to the bottom; normal transcript mode is restored afterwards.
                messageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                long now = System.currentTimeMillis();
                File photo = new File(FileUtil.getAppDirectory(), now + ".jpg");
                File sendImage = FileCopyUtils.copyFile(avatar, photo);
                sendImage(sendImage.getAbsolutePath());
                messageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            }
        }
    }

    /**
     * Setting the status back to CREATE marks the message at messagePosition as not yet sent; the
     * adapter is then refreshed and moved to that position.
     */
    private void resendMessage() {
        conversation.getMessage(messagePosition).status = EMMessage.Status.CREATE;
        messageAdapter.refreshSeekTo(messagePosition);
    }

    /**
     * Posts the refresh with runOnUiThread so it can be called from onEvent on any thread; it does
     * nothing before the adapter exists.
     */
    private void refreshMessageList() {
        if (messageAdapter != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    messageAdapter.refreshSelectLast();
                }
            });
        }
    }

    /**
     * Same as refreshMessageList but redraws in place instead of jumping to the last message, for
     * delivery and read status changes.
     */
    private void notifyMessageChanged() {
        if (messageAdapter != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    messageAdapter.refresh();
                }
            });
        }
    }

    /**
     * The same metadata value serves as the message receipt, the conversation id and the filter
     * for incoming events.
     */
    private String getCustomerAccount() {
        return Tools.getMetaDataString(this, "HX_CUSTOMER_ACCOUNT");
    }

    /**
     * "visitor": {
     * "trueName": "",
     * "qq": "",
     * "phone": "",
     * "companyName": "",
     * "userNickname": "",
     * "description": "",
     * "email": ""
     * }
     */
    private JSONObject buildVisitorInfo(String trueName, String qq, String phone, String companyName, String nickName, String departName, String email) {
        // Null arguments are left out of the visitor object. nickName is stored under
        // "userNickname" and departName under "description". A JSONException is only printed, so
        // the result may hold a partly filled visitor.
        JSONObject extraObject = new JSONObject();
        try {
            JSONObject visitor = new JSONObject();
            if (trueName != null) {
                visitor.put("trueName", trueName);
            }
            if (qq != null) {
                visitor.put("qq", qq);
            }
            if (phone != null) {
                visitor.put("phone", phone);
            }
            if (companyName != null) {
                visitor.put("companyName", companyName);
            }
            if (nickName != null) {
                visitor.put("userNickname", nickName);
            }
            if (departName != null) {
                visitor.put("description", departName);
            }
            if (email != null) {
                visitor.put("email", email);
            }
            extraObject.put("visitor", visitor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraObject;
    }

    /**
     * Launches with no extras; everything the screen needs comes from the app object and manifest
     * metadata.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HXFeedbackActivity.class);
        context.startActivity(intent);
    }

    /**
     * The view's tag holds the emotion id as text. A positive id inserts that emotion's name with
     * an image span of the bitmap stored under R.id.id_emotion_bitmap; any other id acts as a
     * delete key. A view without a tag is ignored.
     */
    private void handleEmotionSelect(View v) {
        int emotionId;
        if (v.getTag() != null) {
            emotionId = Integer.parseInt(v.getTag().toString());

            if (emotionId > 0) {
                Bitmap bitmap = (Bitmap) v.getTag(R.id.id_emotion_bitmap);
                if (bitmap != null) {
                    ImageSpan imageSpan = new ImageSpan(this, bitmap);
                    // Ids start at 1, so id 3 reads EMOTION_NAMES[2].
                    String emotionName = EmotionUtils.EMOTION_NAMES[emotionId - 1];
                    SpannableString spannableString = new SpannableString(emotionName);
                    spannableString.setSpan(imageSpan, 0, emotionName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int selectionStart = inputEditText.getSelectionStart();
                    int selectionEnd = inputEditText.getSelectionEnd();
                    // A negative selection start means the field has no cursor, so the emotion is
                    // appended at the end.
                    if (selectionStart < 0) {
                        inputEditText.append(spannableString);
                    } else {
                        // Uses min and max because the selection can be reversed, and replaces any
                        // selected text with the emotion span.
                        inputEditText.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), spannableString, 0, spannableString.length());
                    }
                }
            } else {

                int[] range;
                String text = inputEditText.getText().toString();
                int selectionStart = inputEditText.getSelectionStart();
                if (!TextUtils.isEmpty(text)) {
                    // Only the text before the cursor is searched, so a delete acts on what sits
                    // just left of it.
                    String preSubFaceName = text.substring(0, selectionStart);
                    range = EmotionUtils.findLastEmotion(preSubFaceName);
                    try {

                        // A non-zero end equal to the prefix length means an emotion name ends
                        // exactly at the cursor, and the whole name is removed. For example, with
                        // a prefix of length 9 and range {2, 9}, characters 2 to 9 are deleted.
                        if (range[1] != 0 && range[1] == preSubFaceName.length()) {
                            inputEditText.getEditableText().delete(range[0], range[1]);
                        } else {
                            // Otherwise one character before the cursor is removed. With the
                            // cursor at 0 this asks for the range -1 to 0, which the Editable
                            // rejects and the catch swallows.
                            inputEditText.getEditableText().delete(selectionStart - 1, selectionStart);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }

    /**
     * Uses the doctor's user name as both the real name and the nickname, and puts the user id in
     * the phone field. The result is stored under the "weichat" attribute.
     */
    private void attachVisitorInfo(EMMessage message) {
        JSONObject extraInfo = buildVisitorInfo(app.getDoctorInfo().getUserName(), null, app.getDoctorInfo().getUserId(), null, app.getDoctorInfo().getUserName(), null, null);
        message.setAttribute("weichat", extraInfo);
    }

    /**
     * Does not check that the file exists; sendImageIfExists and sendCameraPhoto check before
     * calling. setResult(RESULT_OK) tells the launching screen that a message was sent.
     */
    private void sendImage(String filePath) {
        String receipt = getCustomerAccount();
        EMMessage sendImageMessage = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        sendImageMessage.setReceipt(receipt);
        sendImageMessage.addBody(new ImageMessageBody(new File(filePath)));
        attachVisitorInfo(sendImageMessage);
        conversation.addMessage(sendImageMessage);
        messageAdapter.refreshSelectLast();
        messageList.deferNotifyDataSetChanged();
        setResult(RESULT_OK);
    }

    /**
     * Registration blocks, so it runs on a new thread. The callback is therefore invoked off the
     * UI thread, which is why loginAsVisitor wraps its handling in runOnUiThread.
     */
    private void registerAccount(final String account, final String password, final EMCallBack callBack) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMChatManager.getInstance().createAccountOnServer(account, password);
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                } catch (EaseMobException e) {
                    if (callBack != null) {
                        callBack.onError(e.getErrorCode(), e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Shows a "picture not found" toast instead of sending when the path has no file.
     */
    private void sendImageIfExists(String filePath) {
        File imageFile = new File(filePath);
        if (!imageFile.exists()) {
            Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
        } else {
            sendImage(imageFile.getAbsolutePath());
        }
    }

    /**
     * A missing file is ignored without notice. The length string is parsed here, so a non-numeric
     * value lands in the catch together with any SDK failure.
     */
    private void sendVoice(String filePath, String length) {
        File file = new File(filePath);
        if (file.exists()) {
            try {
                // 创建音频消息
                EMMessage voiceMessage = EMMessage.createSendMessage(EMMessage.Type.VOICE);
                // 设置接收方
                voiceMessage.setReceipt(getCustomerAccount());
                int len = Integer.parseInt(length);
                // 第一个参数代表文件，第二个参数代表时长
                VoiceMessageBody voiceBody = new VoiceMessageBody(file, len);
                voiceMessage.addBody(voiceBody);
                attachVisitorInfo(voiceMessage);
                conversation.addMessage(voiceMessage);

                messageAdapter.refreshSelectLast();

                setResult(RESULT_OK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When already logged in, loads stored conversations on a background thread and then calls
     * initChatAdapter, which switches to the UI thread itself. A failed load is printed and setup
     * continues anyway.
     */
    private void loadConversations() {
        //判断在登录状态下才去加载聊天对话，否则重新登录
        if (EMChat.getInstance().isLoggedIn()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMChatManager.getInstance().loadAllConversations();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    initChatAdapter();
                }

            }).start();
        } else {
            loginAsVisitor();
        }

    }

    /**
     * Everything runs on the UI thread, in order: open the conversation, build and attach the
     * adapter with the doctor's avatar, add history paging, jump to the newest message, then
     * subscribe to new, offline, delivery and read events. onDestroy removes that subscription.
     * Any failure shows a toast saying the chat could not be created.
     */
    private void initChatAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    openConversation();
                    String avatar = app.getDoctorInfo().getHeadUrl();
                    messageAdapter = new MessageAdapter(HXFeedbackActivity.this, getCustomerAccount(), messageList, avatar);
                    messageList.setAdapter(messageAdapter);
                    messageList.setOnScrollListener(new HistoryScrollListener());
                    messageAdapter.refreshSelectLast();
                    HxMessageHandler handler = (HxMessageHandler) HXBaseHelper.getInstance();
                    EMChatManager.getInstance().registerEventListener(HXFeedbackActivity.this,
                            new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage,
                                    EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventDeliveryAck,
                                    EMNotifierEvent.Event.EventReadAck});
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HXFeedbackActivity.this, "创建聊天室失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headTitleLayout) {
        super.setTitleBackListener(headTitleLayout);
        headTitleLayout.setTitle("医小信");
    }

    /**
     * On success, saves the credentials in HXBaseHelper and loads conversations before setting up
     * the adapter; a failed load returns without any adapter. On error, shows the message and
     * closes the screen on the UI thread.
     */
    public void loginEasemob(final String account, final String password) {
        EMChatManager.getInstance().login(account, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                HXBaseHelper.getInstance().setHXId(account);
                HXBaseHelper.getInstance().setPassword(password);
                try {
                    EMChatManager.getInstance().loadAllConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                initChatAdapter();
            }

            @Override
            public void onError(final int code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HXFeedbackActivity.this, "联系客服失败" + message, Toast.LENGTH_SHORT).show();
                        HXFeedbackActivity.this.finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * The visitor account is the doctor's id, or the device id as a fallback, with a fixed
     * password. Registration is tried first and login follows on success.
     */
    public void loginAsVisitor() {
        final String account = getVisitorId();
        final String password = "HX_VISITOR_PASSWORD";
        registerAccount(account, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginEasemob(account, password);
                    }
                });
            }

            @Override
            public void onError(final int errorCode, String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // -1001 and any code not listed only show the network toast and keep the
                        // screen open with no conversation; -1021 and -1025 show their own toast
                        // and close the screen.
                        if (errorCode == -1001) {
                            Toast.makeText(HXFeedbackActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
                        } else if (errorCode == -1015) {
                            // account already registered, log in directly
                            loginEasemob(account, password);
                        } else if (errorCode == -1021) {
                            Toast.makeText(getApplicationContext(), "无开放注册权限", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (errorCode == -1025) {
                            Toast.makeText(getApplicationContext(), "用户名非法", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(HXFeedbackActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * Requires a ready conversation and mounted external storage. Both camera paths write to
     * avatar.jpg in the app directory and use request code 10, which onActivityResult passes to
     * sendCameraPhoto.
     */
    public void openCamera() {
        if (conversation != null) {
            if (!FileUtil.isExternalStorageMounted()) {
                Toast.makeText(HXFeedbackActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!FileUtil.isExternalStorageMounted()) {
                return;
            }

            // Set before either launch, so only results from a launch made here are sent.
            awaitingCameraResult = true;
            String manufactor = Build.MANUFACTURER;
            // Samsung devices, matched case-insensitively on the manufacturer, use the in-app
            // camera screen with the target path; all others use the system capture intent.
            if (!TextUtils.isEmpty(manufactor) && manufactor.toUpperCase().contains("SAMSUNG")) {
                CustomCameraActivity.launch(HXFeedbackActivity.this,
                        FileUtil.getAppDirectory() + "/avatar.jpg", 10);
            } else {
                File avatar = new File(FileUtil.getAppDirectory(), "avatar.jpg");
                // Removes the previous capture so that sendCameraPhoto's existence check refers
                // only to this capture.
                if (avatar.exists()) {
                    avatar.delete();
                }
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // "output" is the key the system capture intent reads for the file to write the
                // photo to.
                cameraIntent.putExtra("output", Uri.fromFile(new File(
                        FileUtil.getAppDirectory(), "avatar.jpg")));
                startActivityForResult(cameraIntent, 10);
            }
        }
    }

    /**
     * The picker returns under request code 19, and onActivityResult reads the chosen file from
     * the "path1101" extra.
     */
    public void openAlbum() {
        if (conversation != null) {
            Intent imageIntent = new Intent(HXFeedbackActivity.this, PhotoPickerActivity.class);
            startActivityForResult(imageIntent, 19);
        }
    }

    /**
     * Skipped while the activity is finishing. Confirming dismisses the dialog before uploadLog
     * opens its own loading dialog.
     */
    public void showUploadLogDialog() {
        if (!this.isFinishing()) {
            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
            builder.setMessage((CharSequence) "您确定要上传日志？");
            builder.setIconRes(R.drawable.dialog_timeout);
            builder.setPositiveText("确定");
            builder.setNegativeText("取消");
            builder.setCancelable(true);
            builder.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    uploadLog();
                }
            });
            builder.create();
        }
    }

    /**
     * Switches between text mode (field visible) and voice mode (talk button visible). Voice mode
     * also hides send, shows add, and closes the panel and keyboard. Text mode picks send or add
     * from the current text and brings the keyboard back.
     */
    protected void toggleInputMode() {
        if (inputEditText.getVisibility() == View.VISIBLE) {
            switchButton.setImageResource(R.drawable.selector_switch_keyboard);
            inputEditText.setVisibility(View.GONE);
            talkButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            hideBottomPanel();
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
     * i is the request code and i1 the result code. Code 3 copies or deletes a message, 19 sends a
     * picked image, 5 to 7 resend, 11 pastes an image path, 10 sends the camera photo, and any
     * other code refreshes when the conversation has messages.
     */
    @Override
    protected void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
        if (i == 3) {
            switch (i1) {
                case 1:
                    // The message index comes from the "position" extra, which defaults to -1 when
                    // absent.
                    EMMessage copyEmMessage = messageAdapter.getMessageAt(intent.getIntExtra("position", -1));
                    clipboard.setText(((TextMessageBody) copyEmMessage.getBody()).getMessage());
                    break;
                case 2:
                    EMMessage deleteEmMessage = messageAdapter.getMessageAt(intent.getIntExtra("position", -1));
                    // Removal is by message id, and the list then moves to the row before the
                    // deleted one, e.g. after deleting position 5 it seeks to 4.
                    conversation.removeMessage(deleteEmMessage.getMsgId());
                    messageAdapter.refreshSeekTo(intent.getIntExtra("position",
                            messageAdapter.getCount()) - 1);
                    break;
            }
        } else if (i == 19) {
            if (intent != null) {
                String path = intent.getStringExtra("path1101");
                // The image-type check runs before the emptiness check, and only a non-empty image
                // path goes on to the existence check in sendImageIfExists.
                if (!ClickUtil.isImageFile(path)) {
                    ToastUtils.showShortToast(context, "文件格式错误，非图片格式");
                } else {
                    if (!TextUtils.isEmpty(path)) {
                        sendImageIfExists(path);
                    }
                }
            }
        } else if (i == 5
                || i == 6
                || i == 7) {
            resendMessage();
        } else if (i == 11) {
            if (!TextUtils.isEmpty(clipboard.getText())) {
                String pasteText = clipboard.getText().toString();
                // Only clipboard text starting with the "EASEMOBIMG" marker is treated as an
                // image; every occurrence of the marker is stripped to leave the file path.
                if (pasteText.startsWith("EASEMOBIMG")) {
                    sendImage(pasteText.replace("EASEMOBIMG", ""));
                }
            }
        } else if (i == 10) {
            // A code-10 result from a launch not made by openCamera is ignored.
            if (awaitingCameraResult) {
                sendCameraPhoto();
            }
        } else if (conversation.getMsgCount() > 0) {
            messageAdapter.refresh();
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open bottom panel; the next one leaves the screen.
        if (bottomFragmentHost.getVisibility() == View.VISIBLE) {
            hideBottomPanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * BaseActivity's onClick runs first; the switch then handles only this screen's four input-bar
     * buttons.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.chat_switch_btn:
                // Restores the emotion icon before the mode switch, since toggleInputMode closes
                // the panel.
                if (emotionButton.isSelected()) {
                    emotionButton.setImageResource(R.drawable.selector_emotion_button);
                }
                toggleInputMode();
                break;
            case R.id.chat_emotion_btn:
                toggleEmotionPanel();
                break;
            case R.id.chat_page_btn_add:
                toggleMediaPanel();
                break;
            case R.id.chat_page_send_btn:
                sendTextMessage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and initViews must finish
        // before loadConversations starts the chat setup.
        setContentViewWithState(R.layout.activity_hx_feedback, true);
        initViews();
        loadConversations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops chat event callbacks to this activity and clears AdapterCache once the screen is
        // gone.
        EMChatManager.getInstance().unregisterEventListener(this);
        AdapterCache.clear();
    }

    @Override
    public void onEvent(EMNotifierEvent emNotifierEvent) {
        // New messages refresh only when they belong to the customer account's conversation;
        // delivery, read and offline events always redraw the current list in place.
        switch (emNotifierEvent.getEvent()) {
            case EventNewMessage: {
                EMMessage message = (EMMessage) emNotifierEvent.getData();
                String username = null;
                // 群组消息
                if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                    username = message.getTo();
                } else {
                    // 单聊消息
                    username = message.getFrom();
                }
                // 如果是当前会话的消息，刷新聊天页面
                if (username.equals(getCustomerAccount())) {
                    refreshMessageList();
                }
                break;
            }
            case EventDeliveryAck: {
                notifyMessageChanged();
                break;
            }
            case EventReadAck: {
                notifyMessageChanged();
                break;
            }
            case EventOfflineMessage: {
                notifyMessageChanged();
                break;
            }
            default:
                break;
        }

    }

    /**
     * The doctor's user id is preferred; when it is empty, the device id is used, so one device
     * maps to one visitor account.
     */
    public String getVisitorId() {
        String id = app.getDoctorInfo().getUserId();
        if (TextUtils.isEmpty(id)) {
            id = Tools.getDeviceId(this);
        }
        return id;
    }

    /**
     * When scrolling stops with the first row visible, loads up to pageSize older messages before
     * the adapter's first message. For example, with 20 per page, 20 returned keeps paging on,
     * while 7 or 0 returned turns it off.
     */
    private class HistoryScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {

                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (view.getFirstVisiblePosition() == 0 && !loadingHistory && hasMoreHistory) {
                        List<EMMessage> messages;
                        try {
                            // Loading is anchored on the id of the adapter's first message. Any
                            // exception from this lookup or the load ends this attempt with both
                            // flags unchanged.
                            messages = conversation.loadMoreMsgFromDB(messageAdapter.getMessageAt(0).getMsgId(), pageSize);
                        } catch (Exception e1) {
                            break;
                        }

                        try {
                            // Pauses 300 ms before refreshing; an interruption is ignored and the
                            // refresh still happens.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }

                        if (messages.size() != 0) {
                            messageAdapter.refresh();
                            if (messages.size() != pageSize) {
                                hasMoreHistory = false;
                            }
                        } else {
                            hasMoreHistory = false;
                        }
                        loadingHistory = false;

                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        }
    }
}
