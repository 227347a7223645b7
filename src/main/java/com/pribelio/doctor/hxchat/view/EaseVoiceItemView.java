/*
 * A row view for one voice message. It inflates a voice icon, a read-status icon, a progress bar
 * and a duration label. setVoiceData fills the duration label from the message body and hands
 * playback to a VoicePlayer, set as the icon's click listener, which gets the message, these child
 * views, the adapter and the activity.
 */
package com.pribelio.doctor.hxchat.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.hxchat.view.chatrow.VoicePlayer;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

public class EaseVoiceItemView extends LinearLayout {
    private ImageView voiceImage;
    private ImageView readStatusImage;
    private ProgressBar progressBar;
    private TextView durationText;

    public EaseVoiceItemView(Context context) {
        this(context, null);
    }

    public EaseVoiceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseVoiceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_item_ease_voice, this);
        voiceImage = (ImageView) findViewById(R.id.img_voice);
        progressBar = (ProgressBar) findViewById(R.id.voice_progress);
        durationText = (TextView) findViewById(R.id.text_duration);
        readStatusImage = (ImageView) findViewById(R.id.iv_read_status);
    }

    public void setVoiceData(Activity activity, EMMessage message, BaseAdapter adapter) {
        // The message passed in must have an EMVoiceMessageBody, or this cast throws.
        EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
        //显示声音时长
        int length = body.getLength();
        // For a length of 5 the label reads 5". A length of 0 or less makes it INVISIBLE, which
        // keeps its space so the row does not shift.
        if (length > 0) {
            String voiceText = body.getLength() + "\"";
            durationText.setText(voiceText);
            durationText.setVisibility(View.VISIBLE);
        } else {
            durationText.setVisibility(View.INVISIBLE);
        }
        // Each call installs a new listener, so a reused row plays the message it was bound to
        // last.
        voiceImage.setOnClickListener(new VoicePlayer(message, voiceImage, readStatusImage, progressBar, adapter, activity, true));
    }
}
