/*
 * Voice recording panel that sends automatically at 120 seconds. Each tap on the voice image moves
 * state from 0 (idle) to 1 (recording) to 2 (finished) and back to 0. Starting begins
 * VoiceRecorder and a one-second tick from RecordTimerHandler. The second tap stops recording, or
 * throws away recordings shorter than a second. The third tap passes the file and its duration to
 * the RecorderListener. The tick counts up the time label and delivers the file itself at 120.
 * reset() returns everything to idle, and the cancel button calls it and then onCancel.
 */
package com.pribelio.doctor.hxchat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.VoiceRecorder;
import com.pribelio.doctor.utils.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 自定义录音视图
 */
public class RecorderView extends LinearLayout implements View.OnClickListener {

    public interface RecorderListener {
        /**
         * 录音开始
         */
        void onRecordStart();
        /**
         * 录音取消
         */
        void onCancel();
        /**
         * 录音结束
         * @param recordFile 录音文件
         * @param recordTime 录音时长（s）
         */
        void onRecordFinished(File recordFile, int recordTime);
    }

    /**
     * toggleRecording checks this field to choose its branch, and reset always sets it back to 0.
     */
    private int state = 0;// 0:待录音，1:录音中，2:录音完成
    private TextView topText;
    private TextView timeText;
    private Button cancelButton;
    private ImageView voiceImage;
    private VoiceRecorder recorder;
    private AnimationDrawable animation;
    private RecordTimerHandler handler;
    private RecorderListener listener;

    private long startTime;
    private long endTime;

    public RecorderView(Context context) {
        this(context, null);
    }

    public RecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_recorder, this);
        topText = (TextView) findViewById(R.id.text_voice_top);
        timeText = (TextView) findViewById(R.id.text_time);
        cancelButton = (Button) findViewById(R.id.btn_voice_cancel);
        voiceImage = (ImageView) findViewById(R.id.img_voice);

        voiceImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        handler = new RecordTimerHandler(this);
        recorder = new VoiceRecorder(getContext());
    }

    private void toggleRecording() {
        if (state == 0) {
            recorder.startRecording();
            state = 1;
            topText.setText("录满120秒将自动发送");
            topText.setBackgroundColor(Color.parseColor("#72CDB1"));
            topText.setTextColor(Color.WHITE);
            voiceImage.setImageResource(R.drawable.bg_voice_recording);
            animation = (AnimationDrawable) voiceImage.getDrawable();
            animation.start();
            // Starts the tick chain at 0; the handler shows that second and then posts the next
            // value one second later.
            handler.sendEmptyMessage(0);
            startTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onRecordStart();
            }
        } else if (state == 1) {
            // Under 1000 ms the recording is discarded through reset. onRecordStart has already
            // fired, but reset sends no onCancel, so the listener hears nothing more.
            if (System.currentTimeMillis() - startTime < 1000) {
                ToastUtils.showShortToast(getContext(), "录音时间不足1秒");
                reset();
            } else {
                recorder.stop();
                animation.stop();
                state = 2;
                topText.setText("录制完成，点击“发送”按钮发送");
                topText.setBackgroundColor(Color.parseColor("#72CDB1"));
                topText.setTextColor(Color.WHITE);
                voiceImage.setImageResource(R.drawable.btn_record_send);
                // Clearing the queued ticks stops the chain, so the automatic send at 120 seconds
                // cannot fire after a manual stop.
                handler.removeCallbacksAndMessages(null);
                cancelButton.setVisibility(View.VISIBLE);
                endTime = System.currentTimeMillis();
            }
        } else if (state == 2) {
            if (listener != null) {
                // stop() returns the length that getRecordFile needs. Without a listener, nothing
                // is delivered, but the view still resets.
                long length = recorder.stop();
                File file = recorder.getRecordFile(length);
                // The cast applies before the division, and integer division truncates: 4700 ms
                // gives 4 seconds.
                listener.onRecordFinished(file, (int)(endTime - startTime) / 1000);
            }
            reset();
        }
    }

    /**
     * Safe to call in any state: it stops the recorder, drops pending ticks, stops the animation
     * if it is running, and restores the idle labels and image.
     */
    public void reset() {
        if (recorder != null) {
            recorder.stop();
        }
        state = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
        timeText.setText("0s/120s");
        topText.setText("回复语音内容");
        topText.setTextColor(Color.parseColor("#4A4A4A"));
        topText.setBackgroundColor(Color.WHITE);
        voiceImage.setImageResource(R.drawable.btn_record_start);
        cancelButton.setVisibility(View.GONE);
    }

    public int getState() {
        return state;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_voice:
                toggleRecording();
                break;
            case R.id.btn_voice_cancel:
                reset();
                cancelButton.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }

    public void setOnRecorderListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * Static, and holding the view only weakly, so delayed ticks still queued do not keep a
     * detached view in memory. A tick that finds the view collected does nothing.
     */
    private static class RecordTimerHandler extends Handler {

        WeakReference<RecorderView> view;

        RecordTimerHandler(RecorderView view) {
            this.view = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecorderView v = view.get();
            if (v != null) {
                // msg.what is the number of seconds elapsed, shown as, for example, 37s/120s.
                String s = msg.what + "s/120s";
                v.timeText.setText(s);
                // From 111 to 119 the top text turns into a red countdown: what=115 shows 5
                // seconds remaining.
                if (msg.what > 110 && msg.what != 120) {
                    v.topText.setText((120 - msg.what) + "秒后将会发出");
                    v.topText.setBackgroundColor(Color.WHITE);
                    v.topText.setTextColor(Color.parseColor("#F7445A"));
                    // The incremented value becomes the what of a new message posted one second
                    // later; this message is not reused.
                    msg.what++;
                    sendEmptyMessageDelayed(msg.what, 1000);
                } else if(msg.what != 120){
                    msg.what++;
                    sendEmptyMessageDelayed(msg.what, 1000);
                } else {
                    if (v.listener != null) {
                        long length = v.recorder.stop();
                        File file = v.recorder.getRecordFile(length);
                        // The duration is reported as a fixed 120 rather than measured, and reset
                        // then returns the view to idle.
                        v.listener.onRecordFinished(file, 120);
                        v.reset();
                    }
                }
            }
        }
    }
}
