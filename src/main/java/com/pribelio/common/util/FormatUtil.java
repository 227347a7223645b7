/*
 * Text helpers for message content: a file's size in whole kilobytes, and a check for content that
 * is already a remote URL.
 */
package com.pribelio.common.util;

import android.text.TextUtils;

import java.io.File;

/**
 * 消息内容的格式化
 */
public class FormatUtil {

    /**
     * 文件大小（KB，不带单位），如 12345 字节为 "12"；文件不存在时为 "0"
     */
    public static String getFileSizeText(String path) {
        File file = path == null ? null : new File(path);
        // Integer division truncates, so any file under 1024 bytes, such as 1023, shows as "0".
        return String.valueOf(file != null && file.exists() ? file.length() / 1024 : 0);
    }

    /**
     * 消息内容已是上传后的网址时返回它，本地路径返回 null
     */
    public static String getUploadedUrl(String content) {
        // Only lower-case scheme prefixes match, and null or empty content returns null.
        if (!TextUtils.isEmpty(content) && (content.startsWith("http://") || content.startsWith("https://"))) {
            return content;
        }
        return null;
    }
}
