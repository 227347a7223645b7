package com.pribelio.doctor.cache;

import android.util.SparseIntArray;

/**
 * 各类咨询的未读消息数：1 快速问诊，2 义诊，3 电话问诊，4 随访计划
 */
public class UnreadCountHelper {

    private static final SparseIntArray counts = new SparseIntArray();

    public static synchronized void setUnreadCount(int type, int count) {
        // A count never goes below zero, so subtracting a read record twice cannot make it negative.
        counts.put(type, Math.max(0, count));
    }

    public static synchronized int getUnreadCount(int type) {
        return counts.get(type, 0);
    }
}
