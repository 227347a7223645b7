/*
 * Exposes a voice file name and path. The constructor ignores its handler and level count and
 * nothing sets the fields, so both getters return null.
 */
package com.pribelio.doctor.hxchat.model;

import android.os.Handler;

/**
 * 录音文件的名称和路径。直播间的录音由RecorderView完成，这里还没有录过音，名称和路径为null
 */
public class EaseVoiceRecorder {

    private String voiceFileName;
    private String voiceFilePath;

    /**
     * @param handler 接收音量等级的handler
     * @param levels  音量等级数
     */
    public EaseVoiceRecorder(Handler handler, int levels) {
    }

    public String getVoiceFileName() {
        return voiceFileName;
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }
}
