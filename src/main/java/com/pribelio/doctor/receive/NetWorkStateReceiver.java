/*
 * Listens for connectivity-change broadcasts. When an active network is available and the
 * application holds doctor info, it starts UserAutoLoginService with the action
 * FROM_NETWORKSTATERECEIVER, which is the one action that makes the service attach its
 * force-upgrade failure handler.
 */
package com.pribelio.doctor.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.service.UserAutoLoginService;

public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if(manager != null){
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    LogUtil.debug("NetWorkStateReceiver","onReceive NetWorkStateReceiver info = " + info + ",info.isAvailable() = " + info.isAvailable());
                    // The application context must be a DoctorApplication for this cast. A null
                    // result from getDoctorInfo means no auto login is started.
                    if(((DoctorApplication)context.getApplicationContext()).getDoctorInfo() != null){
                        Intent intentAutoLogin = new Intent(context, UserAutoLoginService.class);
                        intentAutoLogin.setAction("FROM_NETWORKSTATERECEIVER");
                        context.startService(intentAutoLogin);
                        LogUtil.debug("NetWorkStateReceiver","onReceive  START UserAutoLoginService ;");
                    }
                }
            }
        }
    }
}
