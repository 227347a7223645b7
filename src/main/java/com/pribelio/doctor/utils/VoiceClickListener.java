/*
 * One listener shared by voice message bubbles; it plays one clip at a time and animates the
 * bubble that is playing. playingView tracks that bubble. A click stops any current playback, then
 * starts the clicked bubble unless it was the one already playing, so a second click on the same
 * bubble stops it. onCompletion from the player resets the animation and the tracked bubble.
 */
package com.pribelio.doctor.utils;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.VoicePlayer;
import com.pribelio.doctor.download.FileCacheManager;

import java.io.File;

public class VoiceClickListener implements MediaPlayer.OnCompletionListener, View.OnClickListener {

    private ImageView playingView;
    private long lastClickTime = 0;
    private VoicePlayer chatController;
    private VoiceClickCallback listener;

    public VoiceClickListener(VoicePlayer controller) {
        chatController = controller;

    }

    /**
     * The speaker drawable is cast to AnimationDrawable, so it must be an animation list; false
     * shows the still icon.
     */
    private void setAnimating(ImageView v, boolean isAni) {
        if (v != null) {
            if (isAni) {
                v.setImageResource(R.drawable.voice_free_send_speaker);
                AnimationDrawable aDrawable = (AnimationDrawable) v.getDrawable();
                aDrawable.start();
            } else {
                v.setImageResource(R.drawable.voice_free_send_left_anmi3);
            }
        }
    }

    public void stopPlaying() {
        setAnimating(playingView, false);
    }

    public void setListener(VoiceClickCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        long interval = clickTime - lastClickTime;
        // Clicks less than 800 ms after the last accepted one are ignored.
        if (interval < 800) {
            return;
        }
        lastClickTime = clickTime;
        ImageView voiceBar = (ImageView) v.findViewById(R.id.advice_document_msg_voice_iv);
        if (playingView != null) {
            setAnimating(playingView, false);
            chatController.stopPlayback();
        }

        if (playingView != voiceBar) {
            // The view's tag holds the URL. The cached file for that URL is preferred; failing
            // that, the tag itself is used when it names an existing local file.
            String url = v.getTag().toString();
            String filePath = FileCacheManager.getExistingFilePath(url, 3);
            if (filePath == null) {
                File file = new File(url);
                if (file.exists()) {
                    filePath = url;
                }
            }
            if (filePath != null) {
                chatController.startPlayback(filePath, this);
            }
            // The bubble animates and becomes playingView even when no file was found.
            setAnimating(voiceBar, true);
            playingView = voiceBar;
        } else {
            playingView = null;
        }
        if (listener != null)
            listener.onVoiceClick();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setAnimating(playingView, false);
        playingView = null;
    }

    public interface VoiceClickCallback {
        void onVoiceClick();
    }
}
