// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): file sizes as text.
package com.hyphenate.util;

import java.text.DecimalFormat;

public class TextFormater {

    /** e.g. 512 gives "512B", 2048 gives "2.00KB", 3145728 gives "3.00MB". */
    public static String getDataSize(long size) {
        DecimalFormat format = new DecimalFormat("###.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024f) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / 1024f / 1024f) + "MB";
        }
        return format.format(size / 1024f / 1024f / 1024f) + "GB";
    }
}
