/*
 * Abstract countdown that schedules itself on a Handler. start records an end time on the
 * elapsed-realtime clock and posts a message. Each handled message either calls onFinish or calls
 * onTick with the remaining time and reposts itself. cancel sets a flag and removes pending
 * messages, and the flag also stops a message already being handled.
 */
package com.pribelio.doctor.utils.volley;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 一个自定义计时器。
 */
public abstract class CountdownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTimeInFuture;
    private boolean cancelled = false;

    /**
     * @param millisInFuture    计时的总时长
     * @param countDownInterval 计时间隔
     */
    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * 计时完成则会调用此方法
     */
    public abstract void onFinish();

    /**
     * 每隔一个计时间隔会调用此方法
     *
     * @param millisUntilFinished 剩余时长
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * 开始计时
     */
    public synchronized final CountdownTimer start() {
        cancelled = false;
        // A non-positive duration finishes at once, synchronously, on the caller's thread.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
        return this;
    }

    /**
     * 取消计时
     */
    public synchronized final void cancel() {
        cancelled = true;
        mHandler.removeMessages(MSG);
    }

    private static final int MSG = 1;


    // 处理计时，和计时回调。
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                if (cancelled) {
                    return;
                }
                final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // Example: an interval of 1000 and an onTick that took 2500 ms give a delay of
                    // -1500, raised to -500 and then to 500, so missed ticks are skipped.
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
                    // 如果操作导致计时间隔被超前，那就暂时取消一次回调
                    while (delay < 0)
                        delay += countDownInterval;
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
