/*
 * Small helpers that are stateless, except for the click throttle, which keeps one timestamp for
 * the whole process.
 */
package com.pribelio.doctor.utils;

import android.text.TextUtils;

import java.util.List;

/**
 * 防重复点击、图片文件判断、取二进制位、拼接id等小工具
 */
public class ClickUtil {

    // 默认的防重复点击间隔（毫秒）
    private static final long DEFAULT_INTERVAL = 800;

    /**
     * Shared by every caller and every interval, so an accepted click anywhere starts a new window
     * for all of them. It starts at zero, so the first click always passes.
     */
    private static long lastClickTime;

    /**
     * 距上次点击不足默认间隔时返回 true（这次点击应忽略）
     */
    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        // A rejected click does not move lastClickTime, so rapid taps are measured from the last
        // accepted one. With 800 ms, taps at t, t+500 and t+900 give false, true, false.
        if (now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 按扩展名判断是否图片文件（jpg、jpeg、png、gif、bmp、webp）
     */
    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lower = path.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    /**
     * 取 value 的第 index 位（最低位是第0位），如 getBit(2, 1) 为 1
     */
    public static int getBit(Integer value, int index) {
        if (value == null) {
            return 0;
        }
        return (value >> index) & 1;
    }

    /**
     * 用逗号拼接id，如 [1, 2, 3] 得到 "1,2,3"；空列表得到 ""
     */
    public static String joinIds(List<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        // Each element is written with its string form.
        return TextUtils.join(",", ids);
    }
}
