/*
 * Page timings and events are dropped here, while Umeng's agent records them and reports them.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK, which is not served here: a plain stand-in that accepts
 * the app's calls and sends nothing anywhere.
 */
public class MobclickAgent {

    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEventDuration(Context context, String eventId, Map<String, String> map, long duration) {
    }
}
