package com.pribelio.doctor.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.activity.LoginActivity;
import com.pribelio.doctor.activity.PatientActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.db.PlanDao;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.TelRecordDao;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.service.NewMsgNotifyReceiverService;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.utils.EmotionUtils;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 公共帮助方法：显示名称、评价星级、未读数、通知、退出登录等
 */
public class AppHelper {

    // 标签最多字数（中文算两个）
    private static final int MAX_TAG_LENGTH = 20;

    /**
     * 名称为空时用昵称，昵称也为空时用客户端id
     */
    public static String firstNonEmpty(String name, String nickName, long clientId) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        return String.valueOf(clientId);
    }

    /**
     * 评价星级文字，如 4.5 显示为 "4.5星"，5 显示为 "5星"
     */
    public static String getEvaluateStarText(Context context, float star) {
        if (star == (int) star) {
            return (int) star + "星";
        }
        return star + "星";
    }

    /**
     * 语音时长（毫秒）按秒显示，如 12000 显示为 12"
     */
    public static String formatDuration(long millis) {
        return Math.max(0, millis / 1000) + "\"";
    }

    /**
     * 把文字中的表情名（如 [微笑]）换成 assets/qq 下对应的表情图
     */
    public static CharSequence buildEmojiText(Context context, AssetManager assets, String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < EmotionUtils.EMOTION_NAMES.length; i++) {
            String name = EmotionUtils.EMOTION_NAMES[i];
            int start = text.indexOf(name);
            if (start < 0) {
                continue;
            }
            Bitmap bitmap = null;
            try {
                InputStream in = assets.open("qq/" + (i + 1) + ".png");
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                // Without the picture the name stays as plain text.
            }
            if (bitmap == null) {
                continue;
            }
            while (start >= 0) {
                spannable.setSpan(new ImageSpan(context, bitmap), start, start + name.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(name, start + name.length());
            }
        }
        return spannable;
    }

    /**
     * 打开患者主页
     */
    public static void openPatientPage(Activity activity, int consulterId, int patientType, String consulterName,
                                       long clientId, int consulterType) {
        PatientActivity.launch(activity, patientType, consulterId, consulterName, clientId);
    }

    /**
     * 设置未读角标：0 时隐藏，超过99显示99+
     */
    public static void setBadgeCount(int count, TextView badge) {
        if (badge == null) {
            return;
        }
        if (count <= 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
        }
    }

    /**
     * 标题栏返回键旁显示的未读数，如 "(3)"；没有未读时为空
     */
    public static String formatCountTag(Context context, String userId, GetDoctorInfoRequest.DoctorInfoEntity doctorInfo) {
        int count = computeRemainingCount(context, userId, doctorInfo);
        return count > 0 ? "(" + (count > 99 ? "99+" : String.valueOf(count)) + ")" : "";
    }

    /**
     * 按医生开通的服务选中第一个页签：0 快速问诊，1 义诊，2 电话问诊，3 随访计划
     */
    public static int getPermissionLevel(GetDoctorInfoRequest.DoctorInfoEntity doctorInfo) {
        if (doctorInfo == null) {
            return 3;
        }
        if (doctorInfo.hasEmergencyPermission) {
            return 0;
        }
        if (doctorInfo.hasFreePermission) {
            return 1;
        }
        if (doctorInfo.hasTelPermission) {
            return 2;
        }
        return 3;
    }

    /**
     * 只累加医生开通了的服务的未读数；随访计划总是算在内
     */
    public static int sumPermissionCounts(GetDoctorInfoRequest.DoctorInfoEntity doctorInfo, int freeCount,
                                          int quickCount, int telCount, int planCount) {
        int total = planCount;
        if (doctorInfo != null) {
            if (doctorInfo.hasFreePermission) {
                total += freeCount;
            }
            if (doctorInfo.hasEmergencyPermission) {
                total += quickCount;
            }
            if (doctorInfo.hasTelPermission) {
                total += telCount;
            }
        }
        return total;
    }

    /**
     * 所有进行中咨询的未读消息总数
     */
    public static int computeRemainingCount(Context context, String userId, GetDoctorInfoRequest.DoctorInfoEntity doctorInfo) {
        int freeCount = RecordChatDao.sumUnreadActive(context, userId);
        int quickCount = QuickChatDao.getTotalUnReadCount(context, userId);
        int telCount = TelRecordDao.sumActiveUnReadCount(context, userId);
        int planCount = PlanDao.getTotalUnReadCount(context, userId);
        return sumPermissionCounts(doctorInfo, freeCount, quickCount, telCount, planCount);
    }

    /**
     * 开通的服务里有没有标了红点的记录
     */
    public static boolean hasAnyPermission(GetDoctorInfoRequest.DoctorInfoEntity doctorInfo, boolean freeRedPoint,
                                           boolean quickRedPoint, boolean telRedPoint, boolean planRedPoint) {
        if (planRedPoint) {
            return true;
        }
        if (doctorInfo == null) {
            return false;
        }
        return (doctorInfo.hasFreePermission && freeRedPoint)
                || (doctorInfo.hasEmergencyPermission && quickRedPoint)
                || (doctorInfo.hasTelPermission && telRedPoint);
    }

    /**
     * 剩余秒数：同步时的剩余时长减去同步后已过去的时间；clampAtZero 时不返回负数
     */
    public static long remainingSeconds(long remainDuration, long lastSyncTime, boolean clampAtZero) {
        long elapsed = lastSyncTime > 0 ? (System.currentTimeMillis() - lastSyncTime) / 1000 : 0;
        long remain = remainDuration - Math.max(0, elapsed);
        return clampAtZero ? Math.max(0, remain) : remain;
    }

    /**
     * 记录看过的最新百科时间，比已记录的新才保存
     */
    public static void updateLastSeenId(FragmentActivity activity, String maxTime) {
        if (activity == null || TextUtils.isEmpty(maxTime)) {
            return;
        }
        String saved = DoctorPrefs.getEncyclopediaMaxTime(activity);
        if (TextUtils.isEmpty(saved) || compareTime(maxTime, saved) > 0) {
            DoctorPrefs.setEncyclopediaMaxTime(activity, maxTime);
        }
    }

    private static int compareTime(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a.trim()), Long.parseLong(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /**
     * 检查标签名：不能为空、不能含非法字符、不能过长，不合格时提示
     */
    public static boolean validateTag(Context context, String input) {
        if (StringUtils.isEmpty(input)) {
            ToastUtils.showShortToast(context, "标签名不能为空");
            return false;
        }
        if (StringUtils.containsInvalidChars(input)) {
            ToastUtils.showShortToast(context, "标签名不能包含表情或特殊字符");
            return false;
        }
        if (StringUtils.getWeightedLength(input) > MAX_TAG_LENGTH) {
            ToastUtils.showShortToast(context, "标签名最多" + MAX_TAG_LENGTH / 2 + "个汉字");
            return false;
        }
        return true;
    }

    /**
     * 振动提醒
     */
    public static void remind(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * 让消息服务重新开始收取（与登录成功后相同）
     */
    public static void restartMsgService(Context context) {
        Intent intent = new Intent(context, NewMsgNotifyReceiverService.class);
        intent.setAction("com.pribelio.doctor.service.LOGIN_SUCCESS");
        context.startService(intent);
    }

    /**
     * 清除本地登录信息；deleteDoctorInfo 时一并删除缓存的医生资料
     */
    public static void clearUserData(Context context, DoctorApplication app, boolean deleteDoctorInfo) {
        PrefsHelper.clearLoginInfo(context);
        app.setUserId("");
        app.setUin(0);
        app.setSessionBytes(null);
        app.setLoggedIn(false);
        app.setReady(false);
        if (deleteDoctorInfo) {
            app.deleteDoctorInfoFile();
        }
    }

    /**
     * 退出登录：停掉消息服务、清除通知和登录信息，回到登录页
     */
    public static void logout(Context context, DoctorApplication app) {
        context.stopService(new Intent(context, NewMsgNotifyReceiverService.class));
        cancelAllNotifications(context);
        clearUserData(context, app, true);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
