/*
 * Bottom input bar of a chat screen. It has tabs for voice recording, text, media and discussion
 * group, plus a send button and a picture button. onClick switches the visible panel for each tab
 * and passes user actions to a BottomClickListener. When a recording is in progress, switching to
 * another tab first asks for confirmation. That confirm path sets cancelConfirmed and replays the
 * same click through performClick. RecorderView callbacks also report typing or recording status
 * for toChatUsername through ChatMessageSender.
 */
package com.pribelio.doctor.hxchat.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.hxchat.messaging.ChatMessageSender;
import com.pribelio.doctor.utils.TextViewDrawableUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.dialog.ConfirmDialog;

import java.io.File;

public class EaseBottomView extends LinearLayout implements View.OnClickListener {
    /**
     * Only 0, 1 and 2 are ever stored. Choosing the discussion tab leaves the value at -1, so
     * resetTabState has no state to undo for it.
     */
    private int currentMode = -1;//0 录音 1 文字 2 媒体 3 讨论组
    private BottomClickListener bottomClickListener;

    //顶部四个布局
    private RelativeLayout voiceLayout;
    private RelativeLayout textLayout;
    private RelativeLayout mediaLayout;
    private RelativeLayout materialLayout;
    //顶部TextView
    private TextView voiceText;
    private TextView wordText;
    private TextView mediaText;
    private TextView materialText;
    private TextView picText;
    //顶部分割线
    private View voiceDivider;
    private View textDivider;
    private View mediaDivider;
    private View topLine;
    //底部编辑框
    private EditText editText;
    //底部发送按钮
    private Button sendButton;
    //录音控件
    private RecorderView recorderView;
    //文字编辑布局
    private LinearLayout textBottomLayout;
    //顶部布局
    private LinearLayout topLayout;

    //录制取消操作
    private boolean cancelConfirmed;
    /**
     * Kept as a field so onRecordFinished can close the confirm dialog if the recording ends while
     * it is open.
     */
    private ConfirmDialog.ConfirmDialogBuilder dialogBuilder;
    /**
     * May be null; most callbacks skip the status report in that case.
     */
    private String toChatUsername;

    public EaseBottomView(Context context) {
        this(context, null);
    }

    public EaseBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * 录制过程中切换的拦截与弹框
     */
    private boolean interceptRecordingSwitch(final int viewId){
        // Example: a recording is running (state 1) and the user taps the text tab.
        // cancelConfirmed is false, so the dialog opens and onClick returns early. Confirming sets
        // cancelConfirmed to true and clicks the tab again. The second pass reaches the else
        // branch, clears the flag and lets the switch go ahead.
        if (!cancelConfirmed && recorderView.getState() == 1) {
            //没有取消切换, 且处于正在录制状态, 需要拦截,同时弹出是否确认取消弹框
            showCancelRecordDialog(viewId);
            return true;
        } else {
            // The flag is cleared here so that it covers only the one replayed click; a later
            // switch during a new recording is intercepted again.
            cancelConfirmed = false;
            return false;
        }
    }

    /**
     * viewId is captured so the positive button can repeat the tab click that was blocked.
     */
    private void showCancelRecordDialog(final int viewId) {
        dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getContext());
        dialogBuilder.setMessage((CharSequence) "\u60a8\u786e\u5b9a\u8981\u53d6\u6d88\u5f53\u524d\u8bed\u97f3\u5f55\u5236\u5417?");
        dialogBuilder.setIconRes(R.drawable.icon_off_line);
        dialogBuilder.setPositiveText("\u786e\u5b9a");
        dialogBuilder.setNegativeText("\u53d6\u6d88");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelConfirmed = true;
                // The click is replayed only after the flag is set; without the flag,
                // interceptRecordingSwitch would block the same click again.
                findViewById(viewId).performClick();
            }
        });
        dialogBuilder.create();
    }

    /**
     * 加载后初始化控件
     * */
    private void initViews(){
        // Every findViewById below depends on this layout already being inflated into this view.
        View.inflate(getContext(), R.layout.view_ease_bottom, this);

        voiceLayout = (RelativeLayout) findViewById(R.id.layout_voice);
        textLayout = (RelativeLayout) findViewById(R.id.layout_text);
        mediaLayout = (RelativeLayout) findViewById(R.id.layout_media);
        materialLayout = (RelativeLayout) findViewById(R.id.layout_material);

        voiceText = (TextView) findViewById(R.id.text_voice);
        wordText = (TextView) findViewById(R.id.text_word);
        mediaText = (TextView) findViewById(R.id.text_media);
        materialText = (TextView) findViewById(R.id.text_material);
        picText = (TextView)findViewById(R.id.text_pic);

        voiceDivider = findViewById(R.id.divider_0);
        textDivider = findViewById(R.id.divider_1);
        mediaDivider = findViewById(R.id.divider_2);

        editText = (EditText) findViewById(R.id.edit);
        sendButton = (Button) findViewById(R.id.btn_send);

        recorderView = (RecorderView) findViewById(R.id.recorder_view);
        textBottomLayout = (LinearLayout) findViewById(R.id.layout_text_bottom);

        topLayout = (LinearLayout) findViewById(R.id.layout_top);
        topLine = findViewById(R.id.view_top_line);

        voiceLayout.setOnClickListener(this);
        textLayout.setOnClickListener(this);
        mediaLayout.setOnClickListener(this);
        materialLayout.setOnClickListener(this);
        picText.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        recorderView.setOnRecorderListener(new RecorderView.RecorderListener() {

            @Override
            public void onCancel() {
                // The tab is reset only when a listener is set, so with no listener the recorder
                // panel stays open after a cancel.
                if (bottomClickListener != null) {
                    bottomClickListener.onRecordCanceled();
                    resetTabState();
                    // Cleared after resetTabState, which needs the old mode to know which panel to
                    // hide.
                    currentMode = -1;
                }
                if (toChatUsername != null) {
                    ChatMessageSender.getInstance().sendInputStatus(toChatUsername, 1, true);
                }
            }

            @Override
            public void onRecordFinished(File file, int duration) {

                // Runs after a successful recording: hands the file and its duration to the
                // listener, then closes any confirm dialog that is still open, since there is no
                // longer a recording to cancel.
                if (bottomClickListener != null) {
                    bottomClickListener.onVoiceRecorded(file, duration);
                }
                if (dialogBuilder != null) {
                    if (dialogBuilder.getDialog() != null && dialogBuilder.getDialog().isShowing()) {
                        dialogBuilder.getDialog().dismiss();
                    }
                }
                ChatMessageSender.getInstance().sendInputStatus(toChatUsername, 1, true);
            }

            @Override
            public void onRecordStart() {
                if (toChatUsername != null) {
                    // A recording start reports false; cancel and finish report true on the same
                    // first argument, which brackets the recording.
                    ChatMessageSender.getInstance().sendInputStatus(toChatUsername, 1, false);
                }
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Passes focus changes through so the host can react to the keyboard.
                if (bottomClickListener != null) {
                    bottomClickListener.onEditFocusChanged(hasFocus);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // count == 0: no characters are being replaced, i.e. text is being added
                if (count == 0 && bottomClickListener!= null) {
                    bottomClickListener.onTextInput();
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Undoes only the visuals of the current mode and does not change currentMode. Every caller
     * either sets a new mode or sets -1 straight after. With -1 or 3 it does nothing.
     */
    private void resetTabState(){
        if (currentMode == 0) {
            recorderView.setVisibility(View.GONE);
            TextViewDrawableUtils.setCompoundDrawableAt(getContext(), voiceText, R.drawable.icon_chat_voice_nor, 2);
            voiceText.setTextColor(Color.parseColor("#9B9B9B"));
            voiceDivider.setVisibility(View.VISIBLE);
            // Resetting the recorder on leaving the voice tab drops any recording in progress.
            recorderView.reset();
        } else if (currentMode == 1) {
            textBottomLayout.setVisibility(View.GONE);
            TextViewDrawableUtils.setCompoundDrawableAt(getContext(), wordText, R.drawable.icon_chat_text_nor, 2);
            wordText.setTextColor(Color.parseColor("#9B9B9B"));
            textDivider.setVisibility(View.VISIBLE);
        } else if (currentMode == 2) {
            picText.setVisibility(View.GONE);
            TextViewDrawableUtils.setCompoundDrawableAt(getContext(), mediaText, R.drawable.icon_chat_media_nor, 2);
            mediaText.setTextColor(Color.parseColor("#9B9B9B"));
            mediaDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置头部TAB选中状态为NULL
     */
    public void reset() {
        // Public counterpart of resetTabState that also clears the mode, so the next tab tap is
        // always treated as a change.
        resetTabState();
        currentMode = -1;
    }

    /**
     * 是否正在录音
     */
    public boolean isRecording() {
        // State 1 is the same "recording" test that interceptRecordingSwitch uses.
        return recorderView.getState() == 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No intercept here: a recording only runs on the voice tab, so switching to voice
            // never interrupts one.
            case R.id.layout_voice:
                //语音
                if (currentMode != 0) {
                    resetTabState();
                    recorderView.setVisibility(View.VISIBLE);
                    TextViewDrawableUtils.setCompoundDrawableAt(getContext(), voiceText, R.drawable.icon_chat_voice_sel, 2);
                    voiceText.setTextColor(Color.parseColor("#25A7C7"));
                    voiceDivider.setVisibility(View.INVISIBLE);
                    currentMode = 0;
                    if (bottomClickListener != null) {
                        bottomClickListener.onTabSelected(0);
                    }
                }
                break;
            case R.id.layout_text:
                //文字
                if (currentMode != 1) {
                    // Must run before resetTabState; resetting first would reset the recorder
                    // before the user could decline.
                    if (interceptRecordingSwitch(v.getId())) {
                        return;
                    }
                    resetTabState();
                    textBottomLayout.setVisibility(View.VISIBLE);
                    TextViewDrawableUtils.setCompoundDrawableAt(getContext(), wordText, R.drawable.icon_chat_text_sel, 2);
                    wordText.setTextColor(Color.parseColor("#25A7C7"));
                    textDivider.setVisibility(View.INVISIBLE);
                    currentMode = 1;
                    if (bottomClickListener != null) {
                        bottomClickListener.onTabSelected(1);
                    }
                }
                break;
            case R.id.layout_media:
                //媒体
                if (currentMode != 2) {
                    if (interceptRecordingSwitch(v.getId())) {
                        return;
                    }
                    resetTabState();
                    picText.setVisibility(View.VISIBLE);
                    TextViewDrawableUtils.setCompoundDrawableAt(getContext(), mediaText, R.drawable.icon_chat_media_sel, 2);
                    mediaText.setTextColor(Color.parseColor("#25A7C7"));
                    mediaDivider.setVisibility(View.INVISIBLE);
                    currentMode = 2;
                    if (bottomClickListener != null) {
                        bottomClickListener.onTabSelected(2);
                    }
                }
                break;
            case R.id.layout_material:
                //讨论组
                if (currentMode != 3) {
                    if (interceptRecordingSwitch(v.getId())) {
                        return;
                    }
                    resetTabState();
                    // Because the mode stays -1, tapping this tab again calls onTabSelected(3)
                    // again; the != 3 test always passes.
                    currentMode = -1;
                    if (bottomClickListener != null) {
                        bottomClickListener.onTabSelected(3);
                    }
                }
                break;
            // This button is only visible while the media tab is selected, as set by that case and
            // undone by resetTabState.
            case R.id.text_pic:
                //发送图片
                if (bottomClickListener != null){
                    bottomClickListener.onPictureClick();
                }
                break;
            case R.id.btn_send:
                //发送信息
                String message = editText.getText().toString();
                // An empty field only shows a toast. The field is cleared after a send even when
                // no listener is set, so that text is lost.
                if (TextUtils.isEmpty(message)) {
                    ToastUtils.showShortToast(getContext().getApplicationContext(), "\u53d1\u9001\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
                } else {
                    if (bottomClickListener != null) {
                        bottomClickListener.onSendText(message);
                    }
                    editText.setText("");
                }
                break;
            default:
                break;
        }

    }

    /**
     * A single listener; a later call replaces the earlier one.
     */
    public void setOnBottomClickListener(BottomClickListener bottomClickListener) {
        this.bottomClickListener = bottomClickListener;
    }

    public void setToChatUsername(String toChatUsername) {
        this.toChatUsername = toChatUsername;
    }

    /**
     * Callbacks the host screen implements. onTabSelected gets 0, 1, 2 or 3 in the same order as
     * the tabs.
     */
    public interface BottomClickListener {

        void onTabSelected(int id);

        void onPictureClick();

        void onTextInput();

        void onVoiceRecorded(File file, int seconds);

        void onEditFocusChanged(boolean hasFocus);

        void onSendText(String msg);

        void onRecordCanceled();
    }
}
