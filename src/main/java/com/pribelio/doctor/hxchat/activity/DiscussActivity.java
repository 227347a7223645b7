/*
 * Shows the discussion messages of a live room in a list and lets the user pick one and post it to
 * the wall with a typed reply or a voice recording. The list comes from the static
 * EaseChatRoomActivity.discussMessages, which refreshMessages copies in reverse order into the
 * DiscussAdapter. Tapping a row's wall action calls onWallClick, which opens the wall overlay.
 * From there, sendText or the recorder callback builds a WallEntity from the adapter's selected
 * message, broadcasts it, and then goes through onBackPressed to close the overlay and reset the
 * draft. Text and voice modes swap input widgets and keep unsent text in savedInput, while focus
 * and recording events report input status to the admin room through ChatMessageSender.
 */
package com.pribelio.doctor.hxchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.hxchat.adapter.DiscussAdapter;
import com.pribelio.doctor.hxchat.messaging.ChatMessageSender;
import com.pribelio.doctor.hxchat.entity.WallEntity;
import com.pribelio.doctor.hxchat.chatutil.ChatRoomInitializer;
import com.pribelio.doctor.hxchat.receiver.DiscussMessageReceiver;
import com.pribelio.doctor.hxchat.view.RecorderView;
import com.pribelio.doctor.utils.TextViewDrawableUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's MessageListener, so row actions call back into onWallClick.
 */
public class DiscussActivity extends BaseActivity implements DiscussAdapter.MessageListener{

    private RelativeLayout wallLayout;
    private LinearLayout wallCenterLayout;
    private RelativeLayout wordLayout;
    private RelativeLayout voiceLayout;
    private TextView wordText;
    private TextView voiceText;
    private View wordLine;
    private View voiceLine;
    private EditText inputEdit;
    private Button sendButton;
    private RecorderView recorderView;
    private TextView voiceTopText;
    private TextView timeText;
    private LinearLayout voiceBottomLayout;
    private Button voiceCancelButton;
    private ImageView voiceImage;
    private DiscussMessageReceiver discussReceiver;

    /**
     * Tracks which input mode is showing; switchToVoice and switchToText check it first, so a
     * repeated tap on the current tab does nothing.
     */
    private boolean isTextMode = true;

    /**
     * Holds the text typed before switching to voice mode. It is restored into the edit box on
     * switching back and emptied by resetDraft when the overlay closes.
     */
    private String savedInput = "";

    /**
     * Holds the reversed copy of the shared discussion list that the adapter displays; it is
     * cleared and rebuilt on every refresh that finds data.
     */
    private List<EMMessage> messages = new ArrayList<>();
    private DiscussAdapter adapter;
    private ListView listView;
    private View muteView;
    private LinearLayout muteContainer;
    private TextView muteNumberText;
    private TextView discussText;
    private Button backButton;

    /**
     * Both ids come from the start intent or, after recreation, from saved state; adminRoomId is
     * the target of every input-status message.
     */
    private String userRoomId;
    private String adminRoomId;

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerLayout) {
        super.setTitleBackListener(headerLayout);
        headerLayout.setTitle("我的直播间");
    }

    /**
     * Posts the edit box text together with the message the adapter currently has selected.
     * shareToWall closes the overlay, and the box is cleared afterwards.
     */
    private void sendText(){
        String input = inputEdit.getText().toString();
        shareToWall(adapter.getSelectedMessage(), input);
        inputEdit.setText("");
    }

    /**
     * Runs when the wall overlay closes, so the next opening starts in text mode with an empty
     * draft.
     */
    private void resetDraft(){
        savedInput = "";
        switchToText();
    }

    /**
     * Both ids travel as extras under the same keys that onCreate and onSaveInstanceState use.
     */
    public static void start(Activity activity, String userRoomId, String adminRoomId){
        Intent intent = new Intent(activity, DiscussActivity.class);
        intent.putExtra("key_user_room_id", userRoomId);
        intent.putExtra("key_admin_room_id", adminRoomId);
        activity.startActivity(intent);
    }

    /**
     * 发表文字到看点墙
     */
    private void shareToWall(EMMessage message, String word){
        Intent intent = new Intent();
        intent.setAction("com.pribelio.doctor.send.wall.message");
        // An empty or null reply is replaced by a single space, so a post without typed text still
        // carries a one-space body.
        if(TextUtils.isEmpty(word)){
            word = " ";
        }
        WallEntity entity = buildWallEntity(message);
        entity.sendMessageContent = word;
        // The selected message's body is cast to EMTextMessageBody, so the selected message must
        // be a text message; its text becomes the entity's content.
        entity.content = ((EMTextMessageBody)message.getBody()).getMessage();
        intent.putExtra("key_wall_user", entity);
        // The entity leaves this screen only as a broadcast under the wall-message action with the
        // key_wall_user extra.
        context.sendBroadcast(intent);

        // With the overlay open, this closes it and resets the draft and text mode.
        onBackPressed();
    }

    /**
     * 发表语音到看点墙
     */
    private void shareVoiceToWall(EMMessage message, String filePath, int duration){
        Intent intent = new Intent();
        intent.setAction("com.pribelio.doctor.send.wall.message");
        WallEntity entity = buildWallEntity(message);
        // Carries the recorded file path and duration instead of sendMessageContent, which is not
        // set on this path; content still comes from the selected text message.
        entity.sendVoiceFilePath = filePath;
        entity.content = ((EMTextMessageBody)message.getBody()).getMessage();
        entity.duration = duration;
        intent.putExtra("key_wall_user", entity);
        context.sendBroadcast(intent);


        onBackPressed();
    }

    /**
     * Copies the sender fields stored as message attributes (isAsk, userName, userImg) plus the
     * sender id from getUserName. Callers fill in the reply part.
     */
    private WallEntity buildWallEntity(EMMessage message){
        WallEntity entity = new WallEntity();
        entity.isAsk = ChatRoomInitializer.getIntAttribute(message, "isAsk");
        entity.username = ChatRoomInitializer.getStringAttribute(message, "userName");
        entity.avatar = ChatRoomInitializer.getStringAttribute(message, "userImg");

        entity.userId = message.getUserName();
        LogUtil.verbose("alice", message.getUserName());

        return entity;
    }

    /**
     * Runs after findViews, because it needs the header text views and the adapter to exist.
     */
    private void initState(){
        hideMuteNumber();
        refreshMessages();
    }

    private void hideMuteNumber(){
        muteNumberText.setVisibility(View.GONE);
    }

    private void bindListeners(){
        backButton.setOnClickListener(this);
    }

    private void findViews(){
        backButton = (Button) findViewById(R.id.btn_back);

        listView = (ListView) findViewById(R.id.listview);
        // The mute header is inflated separately and added as a list header, so its count and
        // discussion label scroll with the rows.
        muteView = View.inflate(this, R.layout.view_ease_mute, null);
        muteContainer = (LinearLayout) muteView.findViewById(R.id.layout_mute_container);
        muteNumberText = (TextView) muteView.findViewById(R.id.text_mute_number);
        discussText = (TextView) muteView.findViewById(R.id.text_discuss);
        voiceBottomLayout = (LinearLayout) findViewById(R.id.layout_voice_bottom);

        listView.addHeaderView(muteView);

        // The adapter starts with no data and is filled by refreshMessages; this activity is
        // passed in as its MessageListener.
        adapter = new DiscussAdapter(this, null, this);
        listView.setAdapter(adapter);

        wallCenterLayout = (LinearLayout) findViewById(R.id.layout_wall_center);
        wallLayout = (RelativeLayout) findViewById(R.id.layout_wall);
        wordLayout = (RelativeLayout) findViewById(R.id.layout_word);
        voiceLayout = (RelativeLayout) findViewById(R.id.layout_voice);

        wordText = (TextView) findViewById(R.id.text_word);
        voiceText = (TextView) findViewById(R.id.text_voice);
        wordLine = findViewById(R.id.line_word);
        voiceLine = findViewById(R.id.line_voice);
        inputEdit = (EditText) findViewById(R.id.edit);
        sendButton = (Button) findViewById(R.id.btn_send);
        recorderView = (RecorderView) findViewById(R.id.record_view);
        voiceTopText = (TextView) findViewById(R.id.text_voice_top);
        timeText = (TextView) findViewById(R.id.text_time);
        voiceBottomLayout = (LinearLayout) findViewById(R.id.layout_voice_bottom);
        voiceCancelButton = (Button) findViewById(R.id.btn_voice_cancel);
        voiceImage = (ImageView) findViewById(R.id.img_voice);

        sendButton.setOnClickListener(this);
        wordLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        wallLayout.setOnClickListener(this);
        voiceBottomLayout.setOnClickListener(this);

        // Recording events report status type 1 to the admin room: true on start and after a
        // finished recording is posted, false on cancel.
        recorderView.setOnRecorderListener(new RecorderView.RecorderListener() {
            @Override
            public void onRecordStart() {
                ChatMessageSender.getInstance().sendInputStatus(adminRoomId, 1, true);
            }

            @Override
            public void onRecordFinished(File file, int duration) {
                // A finished recording is posted at once with the selected message, and
                // shareVoiceToWall then closes the overlay.
                shareVoiceToWall(adapter.getSelectedMessage(), file.getAbsolutePath(), duration);
                ChatMessageSender.getInstance().sendInputStatus(adminRoomId, 1, true);
            }

            @Override
            public void onCancel() {
                ChatMessageSender.getInstance().sendInputStatus(adminRoomId, 1, false);
            }
        });

        wordText.getPaint().setFakeBoldText(true);

        // Focus changes on the edit box report status type 0: false on gaining focus, true on
        // losing it.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    ChatMessageSender.getInstance().sendInputStatus(adminRoomId, 0, false);
                }else {
                    ChatMessageSender.getInstance().sendInputStatus(adminRoomId, 0, true);
                }
            }
        });

    }

    /**
     * Saves and clears the draft, disables the edit box, hides the send button and shows the voice
     * bottom area. Adding CENTER_VERTICAL with subject 0 removes that rule from the wall centre
     * layout.
     */
    private void switchToVoice(){
        if(isTextMode) {
            hideKeyboard();
            wordText.setTextColor(Color.parseColor("#9B9B9B"));
            wordText.getPaint().setFakeBoldText(false);
            TextViewDrawableUtils.setCompoundDrawableAt(this, wordText, R.drawable.icon_chat_text_nor, 2);
            wordLine.setVisibility(View.VISIBLE);

            savedInput = inputEdit.getText().toString();
            inputEdit.setText("");


            voiceText.setTextColor(Color.parseColor("#25A7C7"));
            TextViewDrawableUtils.setCompoundDrawableAt(this, voiceText, R.drawable.icon_chat_voice_sel, 2);
            voiceLine.setVisibility(View.GONE);
            voiceText.getPaint().setFakeBoldText(true);

            isTextMode = false;

            sendButton.setVisibility(View.GONE);
            inputEdit.setEnabled(false);
            voiceBottomLayout.setVisibility(View.VISIBLE);


            ((RelativeLayout.LayoutParams)wallCenterLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, 0);

        }
    }

    /**
     * Reverses switchToVoice. It restores savedInput with the cursor at its end, re-enables
     * sending, re-centres the wall centre layout and resets the recorder view.
     */
    private void switchToText(){
        if(!isTextMode) {
            wordText.setTextColor(Color.parseColor("#25A7C7"));
            wordText.getPaint().setFakeBoldText(true);
            TextViewDrawableUtils.setCompoundDrawableAt(this, wordText, R.drawable.icon_chat_text_sel, 2);
            wordLine.setVisibility(View.GONE);
            inputEdit.setText(savedInput);
            inputEdit.setSelection(savedInput.length());


            voiceText.setTextColor(Color.parseColor("#9B9B9B"));
            TextViewDrawableUtils.setCompoundDrawableAt(this, voiceText, R.drawable.icon_chat_voice_nor, 2);
            voiceLine.setVisibility(View.VISIBLE);
            voiceText.getPaint().setFakeBoldText(false);

            isTextMode = true;

            sendButton.setVisibility(View.VISIBLE);
            inputEdit.setEnabled(true);
            voiceBottomLayout.setVisibility(View.GONE);

            ((RelativeLayout.LayoutParams)wallCenterLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            recorderView.reset();
        }
    }

    /**
     * Copies the shared list from last to first, so [a, b, c] shows as c, b, a under the header
     * 讨论(3). When the shared list is null or empty, nothing changes and the previous rows and
     * count stay on screen.
     */
    public void refreshMessages(){
        if(EaseChatRoomActivity.discussMessages != null && EaseChatRoomActivity.discussMessages.size() > 0){
            messages.clear();
            for(int i = EaseChatRoomActivity.discussMessages.size() -1; i >= 0; i --){
                messages.add(EaseChatRoomActivity.discussMessages.get(i));
            }
            LogUtil.verbose("alice", "messageSize-->" + messages.size());
            discussText.setText("讨论" + "(" + messages.size() +")");
            LogUtil.verbose("alice", "Thread3 -->" + Thread.currentThread());
            adapter.replaceAll(messages);
        }
    }

    /**
     * Hides the soft keyboard only when the window's soft input mode is not
     * SOFT_INPUT_STATE_HIDDEN and some view holds focus, because the focused view supplies the
     * window token.
     */
    protected void hideKeyboard() {
        if ((getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)) {
            if (getCurrentFocus() != null){
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the wall overlay is open, back closes it instead of leaving: it resets the draft,
        // hides the overlay and hides the keyboard. The recorder view is reset in either branch.
        if(wallLayout.getVisibility() == View.VISIBLE) {
            resetDraft();
            wallLayout.setVisibility(View.GONE);
            hideKeyboard();
        }else{
            super.onBackPressed();
        }
        recorderView.reset();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.layout_word:
                switchToText();
                break;
            case R.id.layout_voice:
                switchToVoice();
                break;
            case R.id.btn_send:
                sendText();
                break;
            // Tapping the overlay background closes it the same way as the back key.
            case R.id.layout_wall:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_discuss);
        // Saved state is read before the intent extras, so the room ids survive recreation.
        if (savedInstanceState != null) {
            userRoomId = savedInstanceState.getString("key_user_room_id");
            adminRoomId = savedInstanceState.getString("key_admin_room_id");
        }else{
            userRoomId = getIntent().getStringExtra("key_user_room_id");
            adminRoomId = getIntent().getStringExtra("key_admin_room_id");
        }

        // The receiver is built with this activity; onDestroy unregisters it and swallows any
        // exception from that call.
        discussReceiver = new DiscussMessageReceiver(this);

        // The order matters, because listeners and initial state need the views and adapter that
        // findViews creates.
        findViews();
        bindListeners();
        initState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recorderView.reset();
        if (discussReceiver != null) {
            try {
                unregisterReceiver(discussReceiver);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the wall overlay for a picked row and hides the voice area. The message argument is
     * not stored; the later post uses adapter.getSelectedMessage() instead.
     */
    @Override
    public void onWallClick(EMMessage message) {
        wallLayout.setVisibility(View.VISIBLE);
        voiceBottomLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_user_room_id", userRoomId);
        outState.putString("key_admin_room_id", adminRoomId);
    }
}
