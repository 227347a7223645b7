/*
 * Tracks which chat activities are in the foreground in one synchronized list. release adds an
 * activity once, init removes it, and hasForegroundChat reports whether any remain. AppSession
 * reads that to choose between a sound and a notification. Speaker playback is fixed to on.
 */
package com.pribelio.doctor.hxchat.manager;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录用户正在看的聊天页面，以及语音的播放方式。
 * 聊天页面回到前台时调用release，离开前台时调用init
 */
public class ChatSdkManager {

    private static ChatSdkManager instance;

    /**
     * Holds activity references until init removes them, so each release needs a matching init.
     */
    private final List<Activity> foregroundActivities = new ArrayList<>();

    public static synchronized ChatSdkManager getInstance() {
        if (instance == null) {
            instance = new ChatSdkManager();
        }
        return instance;
    }

    /**
     * 聊天页面离开前台
     */
    public synchronized void init(FragmentActivity activity) {
        foregroundActivities.remove(activity);
    }

    /**
     * 聊天页面回到前台
     */
    public synchronized void release(FragmentActivity activity) {
        // The contains check keeps a repeated release from adding a duplicate that a single init
        // would leave behind.
        if (!foregroundActivities.contains(activity)) {
            foregroundActivities.add(activity);
        }
    }

    /**
     * 是否有聊天页面在前台
     */
    public synchronized boolean hasForegroundChat() {
        return !foregroundActivities.isEmpty();
    }

    /**
     * 语音用扬声器播放
     */
    public boolean isSpeakerEnabled() {
        return true;
    }
}
