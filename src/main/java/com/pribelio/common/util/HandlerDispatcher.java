/*
 * Process-wide holder of two Handlers: one on the main looper and one on a background thread named
 * "TransactionService", so tasks posted to the worker run one at a time in posting order. init
 * must run before any post call, because the static methods read instance and throw
 * NullPointerException while it is null.
 */
package com.pribelio.common.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class HandlerDispatcher {

    private static HandlerDispatcher instance;

    private Handler mainHandler;
    private Handler workerHandler;

    private HandlerDispatcher() {
        mainHandler = new Handler(Looper.getMainLooper());

        HandlerThread htr = new HandlerThread("TransactionService");
        htr.start();

        workerHandler = new Handler(htr.getLooper());
    }

    public static void init() {
        instance = new HandlerDispatcher();
    }

    public static void postOnMain(Runnable run) {
        instance.mainHandler.post(run);
    }

    public static void postOnMainDelayed(Runnable run, long delayMillis) {
        instance.mainHandler.postDelayed(run, delayMillis);
    }

    public static void postOnWorker(Runnable run) {
        instance.workerHandler.post(run);
    }

}
