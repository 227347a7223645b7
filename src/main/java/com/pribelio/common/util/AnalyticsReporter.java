/*
 * Reports request outcomes to the Umeng analytics SDK as timed events, but only while a mobile or
 * Wi-Fi connection is up.
 */
package com.pribelio.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.request.RequestReportEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方统计分析数据上报
 */
public class AnalyticsReporter {

    /**
     * 上报请求有关的数据分析到友盟
     *
     * @param entity
     */
    public static void reportRequest(RequestReportEntity entity) {
        if (entity == null) {
            return;
        }
        if (!isNetworkAvailable(BasePribeLioApp.getInstance())) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        String eventId = "";
        String cmd = entity.getCmd();
        if (!TextUtils.isEmpty(cmd)) {
            // Drops any query string and writes the trimmed command back into the caller's entity;
            // e.g. "user/info?id=3" becomes "user/info".
            if (cmd.contains("?")) {
                cmd = cmd.substring(0, cmd.indexOf("?"));
                entity.setCmd(cmd);
            }
        }
        // Type 0 picks the C event; every other value falls through to the PHP event.
        if (entity.getRequestType() == 0) {//c接口
            eventId = "request_connect_server_c";
        } else {//php接口
            eventId = "request_connect_server_php";
        }
        // The value joins command and result, e.g. "user/info_1", and the entity's time is passed
        // as the event duration.
        map.put(eventId, entity.getCmd() + "_" + entity.getResult());
        MobclickAgent.onEventDuration(BasePribeLioApp.getInstance(), eventId, map, entity.getTime());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // Only mobile and Wi-Fi networks count; any other connected type returns false.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

                if (info.isAvailable()) {
                    return true;
                }
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {

                if (info.isAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }
}
