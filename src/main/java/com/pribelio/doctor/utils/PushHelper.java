/*
 * Registers the device with the XG push service and saves the token it returns. The token goes to
 * preferences under device_token, and also to DoctorApplication when the application context is
 * one.
 */
package com.pribelio.doctor.utils;

import android.content.Context;

import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.app.DoctorApplication;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class PushHelper {

    private static final String logTag = PushHelper.class.getSimpleName();

    public static void enableDebug(Context context) {
        XGPushConfig.enableDebug(context, false);
    }

    public static void registerPush(final Context context) {
        XGPushManager.registerPush(context.getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onFail(Object arg0, int arg1, String arg2) {
                // Failures are only logged, and no token is stored.
                LogUtil.debug(logTag, "XGPush onFail arg0 = " + arg0 + ", arg1 = " + arg1 + " ,arg2 = " + arg2);
            }

            @Override
            public void onSuccess(Object arg0, int arg1) {
                LogUtil.debug(logTag, "XGPush onSuccess token = " + arg0 + ", arg1 = " + arg1);
                String token = arg0.toString();
                // The token goes to preferences first, so it is saved even when the application
                // context is not a DoctorApplication.
                PrefsHelper.putString(context, "device_token", token);
                if (context.getApplicationContext() instanceof DoctorApplication) {
                    ((DoctorApplication) context.getApplicationContext()).setDeviceToken(token);
                }

            }
        });
    }
}
