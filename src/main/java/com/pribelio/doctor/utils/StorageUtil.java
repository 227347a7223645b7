/*
 * Walks a file tree recursively to total or delete the files whose last modification is older than
 * a given age, and formats byte counts for display. Both walks treat a plain file as a tree of
 * one. They skip directories that cannot be listed, and they never delete directories, only
 * expired files inside them.
 */
package com.pribelio.doctor.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存空间：统计与清理超过一定时间的文件
 */
public class StorageUtil {

    /**
     * 目录中修改时间早于 maxAgeMillis 之前的文件的总大小（字节）
     */
    public static long getDirSize(File dir, long maxAgeMillis) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            // Only files add to the size; a directory contributes nothing of its own.
            return isExpired(dir, maxAgeMillis) ? dir.length() : 0;
        }
        long size = 0;
        // listFiles returns null on an I/O error or when access is denied; that case is treated as
        // empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getDirSize(file, maxAgeMillis);
            }
        }
        return size;
    }

    /**
     * 删除目录中修改时间早于 maxAgeMillis 之前的文件
     */
    public static void clearExpired(File dir, long maxAgeMillis) {
        if (dir == null || !dir.exists()) {
            return;
        }
        if (dir.isFile()) {
            if (isExpired(dir, maxAgeMillis)) {
                // A failed delete leaves the file in place with no error raised, so a later
                // getDirSize still counts it.
                dir.delete();
            }
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                clearExpired(file, maxAgeMillis);
            }
        }
    }

    /**
     * 如 0 显示 "0B"，1536 显示 "1.50KB"，3145728 显示 "3.00MB"
     */
    public static String formatSize(long bytes) {
        // Negative sizes also display as "0B".
        if (bytes <= 0) {
            return "0B";
        }
        DecimalFormat format = new DecimalFormat("0.00");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            // 1536 / 1024.0 = 1.5, formatted with two decimals as "1.50KB".
            return format.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return format.format(bytes / (1024.0 * 1024)) + "MB";
        }
        // Everything from 1 GiB up stays in GB: 2^40 bytes shows "1024.00GB".
        return format.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }

    private static boolean isExpired(File file, long maxAgeMillis) {
        // The age must strictly exceed the limit. With maxAgeMillis 0, any file modified before
        // this moment counts as expired.
        return System.currentTimeMillis() - file.lastModified() > maxAgeMillis;
    }
}
