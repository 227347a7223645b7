// Stand-in for the XG (Xinge) push SDK (not served here): registers locally, with no push server.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {

    private static XGPushNotifactionCallback notifactionCallback;

    /** Gives this install a token (kept across starts) and hands it to the callback. */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (token == null) {
            // The token is a random UUID made on the device and given back at once; XG gets it
            // from its server and calls back later.
            token = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(XGPushConfig.KEY_TOKEN, token).apply();
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    /** Kept for notifications; the stand-in shows none, so it is never called. */
    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        notifactionCallback = callback;
    }
}
