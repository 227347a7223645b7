/*
 * Wraps a CountDownTimer for the hold-to-talk time limit. begin starts a fresh timer, and each
 * tick writes the remaining whole seconds into the text view while recording is true. When time
 * runs out, the finish callback clears the timer and notifies the listener. cancel stops any
 * running timer, so begin and cancel can be called repeatedly without leaving two timers ticking.
 */
package com.pribelio.doctor.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 按住说话快到时长上限时的倒计时：录音状态下在提示框里显示剩余秒数，时间到回调 onTimeUp
 */
public class TalkCountdown {

    private final Context context;
    private final long millisInFuture;
    private final long interval;
    private final ImageView iconView;
    private final TextView textView;

    /**
     * Non-null only while a countdown runs. begin and cancel both rely on it to stop the previous
     * timer.
     */
    private CountDownTimer timer;
    // False while the finger is in the cancel zone; the cancel prompt is then left alone.
    private boolean recording = true;
    private CountdownListener listener;

    public TalkCountdown(Context context, long millisInFuture, long interval, ImageView iconView, TextView textView) {
        this.context = context;
        this.millisInFuture = millisInFuture;
        this.interval = interval;
        this.iconView = iconView;
        this.textView = textView;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setCountdownListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * 开始倒计时；已在倒计时时重新开始
     */
    public void begin() {
        // Stops any current timer first, so two timers never write into the same view.
        cancel();
        timer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (recording && textView != null) {
                    // Rounds up: 9001 ms shows 10 and 1 ms shows 1, so the prompt never shows 0
                    // before onFinish.
                    textView.setText("还可以说" + ((millisUntilFinished + 999) / 1000) + "秒");
                }
            }

            @Override
            public void onFinish() {
                // Cleared before the listener runs, so a listener that calls begin or cancel sees
                // no finished timer.
                timer = null;
                if (listener != null) {
                    listener.onTimeUp();
                }
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface CountdownListener {
        void onTimeUp();
    }
}
