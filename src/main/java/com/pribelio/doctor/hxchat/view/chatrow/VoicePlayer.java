/*
 * Click handler that plays one voice message with MediaPlayer. Static state shared by all
 * instances keeps a single playback at a time: isPlaying, currentPlayer and playingMsgId. A click
 * on the message already playing stops it; a click on another message stops the old one first.
 * While playing, ProgressHandler polls the player position into the progress bar every 50 ms until
 * stopPlaying clears its queue. Starting playback of a received message sends a read receipt and
 * marks it listened. Received messages that failed to download start a background attachment
 * download instead of playing.
 */
package com.pribelio.doctor.hxchat.view.chatrow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.hxchat.session.AppSession;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.EMLog;

import java.io.File;
import java.lang.ref.WeakReference;

public class VoicePlayer implements View.OnClickListener {
    private AnimationDrawable animation = null;
    MediaPlayer mediaPlayer = null;
    EMVoiceMessageBody voiceBody;
    ImageView unreadView;
    EMMessage message;
    ImageView playButton;
    Activity activity;
    private boolean isSender;
    private BaseAdapter adapter;
    private ProgressBar progressBar;
    private ProgressHandler progressHandler;
    /**
     * Set only after the player is prepared, so it refers to the last player that actually
     * started.
     */
    public static VoicePlayer currentPlayer = null;
    private EMMessage.ChatType chatType;
    public static boolean isPlaying = false;
    /**
     * Assigned before the player is prepared, so it keeps this id even if preparing then throws.
     */
    public static String playingMsgId;
    public VoicePlayer(EMMessage message, ImageView playButton, ImageView unreadView,
                       ProgressBar progressBar, BaseAdapter adapter, Activity activity, boolean isSender){
        this.message = message;
        this.voiceBody = (EMVoiceMessageBody) message.getBody();
        this.unreadView = unreadView;
        this.adapter = adapter;
        this.playButton = playButton;
        this.activity = activity;
        chatType = message.getChatType();
        this.progressBar = progressBar;
        this.isSender = isSender;
        // Each player owns its own handler, which refers back through a weak reference.
        progressHandler = new ProgressHandler(this);
    }


    /**
     * Called both by clicks and by the completion listener; it always resets the shared flag,
     * clears progress ticks, restores the play icon and refreshes the list.
     */
    public void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        isPlaying = false;

        // Removing all queued messages is what ends the 50 ms progress loop.
        progressHandler.removeCallbacksAndMessages(null);
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        playButton.setImageResource(R.drawable.icon_ease_voice_play);
        adapter.notifyDataSetChanged();
    }

    public void playVoice(String filePath){

        //文件不存在时改用消息体中的文件名
        if(!(new File(filePath).exists())){
            filePath = ((EMVoiceMessageBody)message.getBody()).getFileName();
            LogUtil.verbose("chatdebug", "filePath-->"+filePath);
            if (TextUtils.isEmpty(filePath)){
                return;
            }
        }

        playingMsgId = message.getMsgId();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        //播放音频
        mediaPlayer = new MediaPlayer();
        // With speaker mode, audio is routed in normal mode on the speakerphone and the ring
        // stream. Otherwise, in-call mode with the speakerphone off uses the voice-call stream.
        if (AppSession.getInstance().getChatSdkManager().isSpeakerEnabled()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare is synchronous, so the duration read below is already known.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The field is nulled before stopPlaying, so stopPlaying does not stop or
                    // release this already released player again.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlaying();
                }

            });
            isPlaying = true;
            currentPlayer = VoicePlayer.this;
            progressBar.setProgress(0);
            // Max and the polled progress are both in milliseconds; for example, a 3000 ms clip at
            // position 1500 fills half the bar.
            progressBar.setMax(mediaPlayer.getDuration());
            mediaPlayer.start();
            //设置正在播放的表情
            playButton.setImageResource(R.drawable.icon_ease_voice_pause);
            // Old ticks are cleared so that only one polling loop runs, and the first tick is sent
            // at once.
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler.sendEmptyMessage(0);
            // show the voice played
            if(message.direct() == EMMessage.Direct.RECEIVE){
                // Read receipts are sent only for unacknowledged single-chat messages.
                if (!message.isAcked() && chatType == EMMessage.ChatType.Chat) {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                }
                // A message is marked listened only while its unread marker is visible; the local
                // flag and the SDK record are updated together.
                if (!message.isListened() && unreadView != null && unreadView.getVisibility() == View.VISIBLE) {
                    unreadView.setVisibility(View.INVISIBLE);
                    message.setListened(true);
                    EMClient.getInstance().chatManager().setVoiceMessageListened(message);
                }
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        String st2 = activity.getResources().getString(R.string.Is_download_voice_click_later);
        // For example, if message A is playing and A is tapped, playback stops and returns. If B
        // is tapped, A stops and B starts below.
        if(isPlaying){
            if(playingMsgId != null && playingMsgId.equals(message.getMsgId())){
                //两次点击同一个音频表示停止播放
                currentPlayer.stopPlaying();
                return;
            }else{
                //停止前一个音频的播放，重置图片
                currentPlayer.stopPlaying();
            }
        }

        if(message.direct() == EMMessage.Direct.SEND){
            //播放本地音频
            playVoice(voiceBody.getLocalUrl());
        } else{
            // A successful received message plays its local URL even when the file is missing,
            // relying on the fallback in playVoice.
            if(message.status() == EMMessage.Status.SUCCESS){
                File file = new File(voiceBody.getLocalUrl());
                if (file.exists() && file.isFile())
                    playVoice(voiceBody.getLocalUrl());
                else {
                    EMLog.e("VoicePlayClickListener", "file not exist");
                    playVoice(voiceBody.getLocalUrl());
                }
            }else if(message.status() == EMMessage.Status.INPROGRESS){
                // While the download is still in progress, only a hint is shown.
                Toast.makeText(activity, st2, Toast.LENGTH_SHORT).show();
            }else if(message.status() == EMMessage.Status.FAIL){
                Toast.makeText(activity, st2, Toast.LENGTH_SHORT).show();
                // After the background download returns, the list is refreshed so rows can show
                // the new state.
                new AsyncTask<Void, Void, Void>(){

                    @Override
                    protected Void doInBackground(Void... params) {
                        EMClient.getInstance().chatManager().downloadAttachment(message);
                        return null;
                    }

                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        adapter.notifyDataSetChanged();
                    }

                }.execute();
            }

        }
    }

    /**
     * Being static and holding the player weakly, the handler's queued ticks do not keep a player
     * alive.
     */
    private static class ProgressHandler extends Handler{
        WeakReference<VoicePlayer> playerRef;
        public ProgressHandler(VoicePlayer player){
            playerRef = new WeakReference<VoicePlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VoicePlayer planer = playerRef.get();
            if(planer != null){
                ProgressBar progressBar = planer.progressBar;
                if (progressBar != null && planer.mediaPlayer != null){
                    progressBar.setProgress(planer.mediaPlayer.getCurrentPosition());
                }
                // The next tick is rescheduled whenever the player is reachable, even when there
                // is no media player; only removeCallbacksAndMessages ends the loop.
                sendEmptyMessageDelayed(0, 50);
            }
        }
    }
}
