/*
 * Maps a message's media content to a file that exists on this device: a web address becomes its
 * cached download path for the given type, a file URI loses its scheme, and any other string is
 * taken as a path as it stands. The result is null unless the file is really on disk.
 */
package com.pribelio.doctor.upload;

import android.text.TextUtils;

import com.pribelio.doctor.download.FileCacheManager;
import com.pribelio.common.util.FileUtil;

import java.io.File;

/**
 * 多媒体消息在本地的文件
 */
public class MediaPathUtil {

    /**
     * 消息内容对应的本地文件路径，文件不存在时返回 null。
     * 内容是本地路径（可带 file:// 前缀）时直接检查它；是网址时查下载缓存（type 2 图片，3 语音，其余按 type 取目录）。
     */
    public static String getLocalFilePath(String content, int type) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        String path;
        if (content.startsWith("http://") || content.startsWith("https://")) {
            path = FileCacheManager.getDirectory(type) + FileUtil.buildCacheKey(content);
        } else if (content.startsWith("file://")) {
            path = content.substring("file://".length());
        } else {
            path = content;
        }
        return new File(path).exists() ? path : null;
    }
}
