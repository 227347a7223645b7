// Stand-in for the XG (Xinge) push SDK (not served here): the app's hook for shown notifications.
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {

    void handleNotify(XGNotifaction notifaction);
}
