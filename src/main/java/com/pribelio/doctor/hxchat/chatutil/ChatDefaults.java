/*
 * Supplies the current user's chat nickname and avatar URL. It reads the doctor profile held by
 * DoctorApplication on every call, so a profile loaded or changed later is picked up. Both getters
 * return null while no profile exists.
 */
package com.pribelio.doctor.hxchat.chatutil;

import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;

/**
 * 当前用户在聊天中默认显示的昵称和头像：取自医生资料
 */
public class ChatDefaults {

    private static ChatDefaults instance;

    public static synchronized ChatDefaults getInstance() {
        if (instance == null) {
            instance = new ChatDefaults();
        }
        return instance;
    }

    /**
     * 医生姓名，没有医生资料时为null
     */
    public String getDefaultNick() {
        GetDoctorInfoRequest.DoctorInfoEntity info = DoctorApplication.getInstance2().getDoctorInfo();
        return info != null ? info.getUserName() : null;
    }

    /**
     * 医生头像地址，没有医生资料时为null
     */
    public String getDefaultAvatar() {
        GetDoctorInfoRequest.DoctorInfoEntity info = DoctorApplication.getInstance2().getDoctorInfo();
        return info != null ? info.getHeadUrl() : null;
    }
}
