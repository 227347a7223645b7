// Stand-in for the XG (Xinge) push SDK (not served here): the token handed out by XGPushManager.registerPush.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static final String PREFS = "xg_push_stand_in";
    static final String KEY_TOKEN = "token";

    /**
     * Empty body, so nothing is logged, unlike XG, where this turns on the SDK's debug logs.
     */
    public static void enableDebug(Context context, boolean debug) {
    }

    /** The token of this install, or null before registerPush has been called. */
    public static String getToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }
}
