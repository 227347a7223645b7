/*
 * Renders a voice message row, handing playback and its controls to EaseVoiceItemView through
 * setVoiceData. For a received message, it hides the unread marker and status view and shows
 * progress while the voice file is pending or downloading. When isSender is true, it can also show
 * a quoted wall question with a divider above the voice item. If the layout has no voice item
 * view, only updateSendStatus runs. When any voice row leaves the window, it stops whatever
 * VoicePlayer is currently playing.
 */
package com.pribelio.doctor.hxchat.view.chatrow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.hxchat.chatutil.ChatRoomInitializer;
import com.pribelio.doctor.hxchat.view.EaseVoiceItemView;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.EMLog;

/**
 * 音频消息
 */
public class EaseChatRowVoice extends EaseChatRowFile{

    private ImageView voiceView;
    private TextView lengthView;
    private ImageView unreadView;

    private EaseVoiceItemView voiceItemView;
    private TextView askView;
    private View dividerView;

    public EaseChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter, boolean isSender, String toName) {
        super(context, message, position, adapter, isSender, toName);

    }

    @Override
    protected void inflateLayout() {
        // As with text rows, isSender true selects the received-voice layout.
        inflater.inflate(isSender ? R.layout.ease_row_received_voice : R.layout.ease_row_sent_voice, this);
    }

    @Override
    protected void initViews() {
        voiceView = (ImageView) findViewById(R.id.iv_voice);
        lengthView = (TextView) findViewById(R.id.tv_length);
        unreadView = (ImageView) findViewById(R.id.iv_unread_voice);
        voiceItemView = (EaseVoiceItemView) findViewById(R.id.voice_item_view);
        // The ask and divider views are looked up only inside the voice item, so they stay null
        // when it is absent; setupMessage guards on the same check.
        if (voiceItemView != null){
            askView = (TextView) voiceItemView.findViewById(R.id.text_wall_ask);
            dividerView = voiceItemView.findViewById(R.id.divider);
        }
    }

    @Override
    protected void refreshView() {
        super.refreshView();
    }

    @Override
    protected void setupMessage() {

        if (voiceItemView != null){
            EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();

            // The context is cast to Activity, so this row must be created with an Activity
            // context.
            voiceItemView.setVoiceData((Activity)context, message, adapter);
            // received messages
            if(message.direct() == EMMessage.Direct.RECEIVE){
                // On every setup, the unread marker is hidden for received messages.
                unreadView.setVisibility(View.INVISIBLE);
                EMLog.d(TAG, "it is receive msg");
                LogUtil.verbose("chatdebug", "state-->"+ (voiceBody.downloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING) + "_"+(voiceBody.downloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING));
                // PENDING and DOWNLOADING both count as in progress; any other status hides the
                // progress view.
                if (voiceBody.downloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING || voiceBody.downloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING){
                    progressView.setVisibility(View.VISIBLE);
                    showDownloadProgress();
                }else {
                    progressView.setVisibility(View.INVISIBLE);
                }

                if (statusView != null) {
                    statusView.setVisibility(View.INVISIBLE);
                }
                // Received messages skip the wall block and updateSendStatus.
                return;
            }
            if(isSender){
                String wallContent = ChatRoomInitializer.getStringAttribute(message, "wallContent");
                String wallUsername = ChatRoomInitializer.getStringAttribute(message, "wallUsername");
                int isWall = ChatRoomInitializer.getIntAttribute(message, "wallIsAsk");
                // A null or empty wallContent hides both the question text and the divider; a
                // wallIsAsk value of 1 adds the question icon.
                if(!TextUtils.isEmpty(wallContent)){
                    askView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    if (isWall == 1) {
                        ChatRoomInitializer.setHtmlWithEmoji(context, askView, wallUsername + ": ", " " + wallContent, R.drawable.icon_live_question);
                    } else {
                        askView.setText(wallUsername + ":" + wallContent);
                    }
                }else{
                    askView.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                }
            }
        }
        updateSendStatus();



    }

    @Override
    protected void onBubbleClick() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // stop any voice that is still playing
        if (VoicePlayer.currentPlayer != null && VoicePlayer.isPlaying){
            VoicePlayer.currentPlayer.stopPlaying();
        }
    }
}
