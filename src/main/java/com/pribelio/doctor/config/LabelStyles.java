package com.pribelio.doctor.config;

import com.pribelio.doctor.R;

/**
 * 标签样式
 */
public class LabelStyles {

    /**
     * These open-chat flags and ids are plain static fields with no synchronization or volatile, so
     * reads and writes from different threads are not guaranteed to be seen in order.
     */
    public static boolean isFreeChatOpen = false;
    public static long freeChatFriendClientId = 0;
    public static long freeChatSheetId = 0;
    public static boolean isQuickChatOpen = false;
    public static long quickChatFriendClientId = 0;

    public static String quickChatSheetUuid = "";

    public static boolean isTelChatOpen = false;
    public static long telChatCallId = 0;

    public static boolean isPlanChatOpen = false;
    public static long planChatClientId = 0;

    /**
     * Unlike the fields above, this and historySourceType rely on Java's default of zero.
     */
    public static long historyFriendId;

    public static int historySourceType;

    /**白底黑字*/
    public static final int[] whiteLabelStyle = new int[] { R.drawable.shape_label_bg_white, R.color.eh_dark };

    /**白底蓝字*/
    public static final int[] blueStrokeLabelStyle = new int[] { R.drawable.shape_label_bg_blue_stroke, R.color.eh_blue };

    /**蓝底白字*/
    public static final int[] blueLabelStyle = new int[] { R.drawable.shape_label_bg_blue, R.color.eh_white };

    /**白底灰字*/
    public static final int[] greyLabelStyle = new int[] { R.drawable.shape_label_bg_white, R.color.eh_deep_grey };
}
