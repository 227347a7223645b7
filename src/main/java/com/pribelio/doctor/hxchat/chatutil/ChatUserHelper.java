/*
 * Resolves chat users and display names. Lookups go through the user provider that is read from
 * AppSession once, when the class loads, and setDisplayName replaces prefixed ids with role
 * labels.
 */
package com.pribelio.doctor.hxchat.chatutil;

import android.text.TextUtils;
import android.widget.TextView;

import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.hxchat.entity.EaseUser;
import com.pribelio.doctor.hxchat.session.AppSession;

public class ChatUserHelper {

    static AppSession.ChatUserProvider userProvider = AppSession.getInstance().getUserProvider();

    public static EaseUser getUserById(String userId) {
        // Returns null when no provider was present at class load time.
        return userProvider == null ? null : userProvider.getUser(userId);
    }

    public static void setDisplayName(String userId, TextView textView) {
        if (textView == null || TextUtils.isEmpty(userId))
            return;
        // Ids starting with "a_" show a fixed host label. Ids starting with "d_" show the current
        // doctor's user name with fixed suffixes, or the raw id when there is no doctor info.
        if (userId.startsWith("a_")) {
            userId = "小树苗小助手" + " " + "主持人";
        } else if (userId.startsWith("d_")) {
            if (DoctorApplication.getInstance2().getDoctorInfo() != null) {
                userId = DoctorApplication.getInstance2().getDoctorInfo().getUserName() + "医生" + " " + "主讲医生";
            }
        }
        textView.setText(userId);
    }
}
