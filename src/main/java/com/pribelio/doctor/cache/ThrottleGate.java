/*
 * Lets at most one tryAcquire succeed per 60 seconds: the first call closes the gate and schedules
 * it to reopen.
 */
package com.pribelio.doctor.cache;

import android.os.Handler;

/**
 * Description: 节流阀
 */

public class ThrottleGate {

    private boolean enabled = true;
    private static ThrottleGate instance;

    private ThrottleGate() {
    }

    public static synchronized ThrottleGate getInstance() {
        if (instance == null) {
            instance = new ThrottleGate();
        }
        return instance;
    }

    public synchronized boolean tryAcquire() {
        boolean grant = true;
        // Example: a call at 0 s returns true and closes the gate, a call at 30 s returns false,
        // and a call after the posted task has run at 60 s succeeds again.
        if (enabled) {
            // 60s 后重新放行
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enabled = true;
                }
            }, 60 * 1000);
            enabled = false;
        } else {
            grant = false;
        }
        return grant;
    }
}
