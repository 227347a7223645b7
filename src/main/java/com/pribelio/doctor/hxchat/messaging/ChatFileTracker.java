/*
 * Logs a sent file's path, whether it exists and its length through one lazily created instance.
 * For a missing file, File.length gives 0, so the line still prints.
 */
package com.pribelio.doctor.hxchat.messaging;

import com.pribelio.common.util.LogUtil;

import java.io.File;

/**
 * 记录发送的图片和语音文件（路径和大小）到日志
 */
public class ChatFileTracker {

    private static ChatFileTracker instance;

    public static synchronized ChatFileTracker getInstance() {
        if (instance == null) {
            instance = new ChatFileTracker();
        }
        return instance;
    }

    public void track(String path) {
        File file = new File(path);
        LogUtil.verbose("ChatFileTracker", "send file-->" + path + ", exists-->" + file.exists() + ", length-->" + file.length());
    }
}
