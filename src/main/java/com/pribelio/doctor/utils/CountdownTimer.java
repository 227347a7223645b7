/*
 * Subclass of the volley-package countdown that forwards each tick and the finish to a
 * TimerListener set after construction. With no listener, both events are dropped. The listener
 * can be swapped while the countdown runs.
 */
package com.pribelio.doctor.utils;

/**
 * The volley-package countdown with its two callbacks handed to a listener instead of being
 * overridden.
 */
public class CountdownTimer extends com.pribelio.doctor.utils.volley.CountdownTimer {

    private TimerListener timerListener;

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setTimerListener(TimerListener timerListener) {
        this.timerListener = timerListener;
    }

    @Override
    public void onFinish() {
        if (timerListener != null) {
            timerListener.onFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (timerListener != null) {
            timerListener.onTick(millisUntilFinished);
        }
    }

    public interface TimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
