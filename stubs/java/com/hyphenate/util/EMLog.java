// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): the SDK's log, written to logcat.
package com.hyphenate.util;

import android.util.Log;

public class EMLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
