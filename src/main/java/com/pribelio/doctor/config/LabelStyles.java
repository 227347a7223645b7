package com.pribelio.doctor.config;

import com.pribelio.doctor.R;

/**
 * 标签样式
 */
public class LabelStyles {

    /**
     * These flags and timestamps are plain static fields with no synchronization or volatile, so
     * reads and writes from different threads are not guaranteed to be seen in order.
     */
    public static boolean isSyncing = false;//是否正在同步
    public static long lastSyncTime = 0;//最后同步时间
    public static long lastLoadTime = 0;//最后一次加载时间
    public static boolean hasPendingUpdate = false;//是否有挂起的更新
    public static long lastNoticeTime = 0;//最后一次通知时间

    public static String currentTag = "";//当前标签

    public static boolean isVisible = false;//是否可见
    public static long lastRefreshTime = 0;//最后一次刷新

    public static boolean isReady = false;//是否准备好了
    public static long lastEventTime = 0;//最后一次事件发生

    /**
     * Unlike the fields above, this and retryCount rely on Java's default of zero.
     */
    public static long lastCheckTime;

    public static int retryCount;

    /**白底黑字*/
    public static final int[] whiteLabelStyle = new int[] { R.drawable.shape_label_bg_white, R.color.eh_dark };

    /**白底蓝字*/
    public static final int[] blueStrokeLabelStyle = new int[] { R.drawable.shape_label_bg_blue_stroke, R.color.eh_blue };

    /**蓝底白字*/
    public static final int[] blueLabelStyle = new int[] { R.drawable.shape_label_bg_blue, R.color.eh_white };

    /**白底灰字*/
    public static final int[] greyLabelStyle = new int[] { R.drawable.shape_label_bg_white, R.color.eh_deep_grey };
}
