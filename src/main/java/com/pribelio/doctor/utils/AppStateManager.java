/*
 * Defers work until the app is usable in the foreground and runs the side effects of returning
 * from the background. A task is posted to the main thread at once when AppUtils reports the app
 * in the foreground and WelcomeActivity is not on top. Otherwise it waits in one of three lists on
 * the singleton. Each setAppState call first runs backgroundToForeground when ChatFlags.isActive
 * is false. Then, unless WelcomeActivity is on top, it posts the queued tasks that match the new
 * state and empties those lists. All state is static or on the single instance, and the lists are
 * plain ArrayLists with no locking.
 */
package com.pribelio.doctor.utils;

import android.content.Intent;
import android.os.Build;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.chat.ActivityStack;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.chat.ChatFlags;
import com.pribelio.doctor.activity.WelcomeActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.cache.ReceptionTimer;
import com.pribelio.doctor.cache.RingtonePlayer;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.service.UserAutoLoginService;

import java.util.ArrayList;
import java.util.List;

public class AppStateManager {

    /**
     * Holds the last value passed to setAppState. In this class it is only read for log text,
     * because the queueing decisions call AppUtils.isAppOnForeground instead.
     */
    private static boolean sIsAppOnForeground;
    private List<Runnable> foregroundTasks;
    private List<Runnable> backgroundTasks;
    private static long lastStateChangeTime;
    private static AppStateManager instance;

    private AppStateManager() {
        foregroundTasks = new ArrayList<>();
        backgroundTasks = new ArrayList<>();
    }

    /**
     * Creates the one instance lazily; the method is synchronized so two threads cannot each
     * create one.
     */
    public static synchronized AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }


    /**
     * Posts the task now if the app is in the foreground and not on WelcomeActivity. Otherwise it
     * is queued until a setAppState call with isAppOnForeground true finds WelcomeActivity gone.
     */
    public static void addForegroundTask(Runnable mTask) {
        SubsidyRulesDao.updateRuleTime(DoctorApplication.getInstance2(), "AppStateManager addForegroundTask sIsAppOnForeground = " + sIsAppOnForeground + ",filterActivity() = " + filterActivity());
        if (AppUtils.isAppOnForeground(DoctorApplication.getInstance2()) && filterActivity()) {
            HandlerDispatcher.postOnMain(mTask);
        } else {
            getInstance().foregroundTasks.add(mTask);
        }
    }

    /**
     * Fetches the doctor profile for userId and stores it on the application. Only a success
     * listener is registered, so setDoctorInfo is reached only from the success callback.
     */
    private static void requestDoctorInfo(String userId) {
        GetDoctorInfoRequest request = new GetDoctorInfoRequest(DoctorApplication.getInstance2());
        request.registerListener(33, new Request.SuccessResponseListner() {
            @Override
            public void onSucess(int requestId, Object result) {
                handleDoctorInfo(requestId, (GetDoctorInfoRequest.DoctorInfoEntity) result);
            }

            public void handleDoctorInfo(int requestId, GetDoctorInfoRequest.DoctorInfoEntity result) {
                DoctorApplication.getInstance2().setDoctorInfo(result);
            }
        }, null);
        request.setUserId(userId);
        request.submit();
    }

    /**
     * Called on each page state change. Order matters: the return-from-background work runs first,
     * and only then are queued tasks posted for the new state.
     */
    public static void setAppState(String state, boolean isAppOnForeground) {
        long curTime = System.currentTimeMillis();
        SubsidyRulesDao.updateRuleTime(DoctorApplication.getInstance2(), "AppStateManager setAppState : page = " + state + ", sIsAppOnForeground = " + sIsAppOnForeground + ",isAppOnForeground = " + isAppOnForeground + ",QuickRecordCommon.isActive = " + ChatFlags.isActive);

        // ChatFlags.isActive false marks a return from the background; it is set before the
        // transition runs so the transition runs once.
        if (!ChatFlags.isActive) {
            ChatFlags.isActive = true;
            backgroundToForeground();
        }
        lastStateChangeTime = curTime;
        sIsAppOnForeground = isAppOnForeground;

        // While WelcomeActivity is on top nothing is drained, so every queue keeps its tasks for a
        // later call.
        if (filterActivity()) {
            if (isAppOnForeground && getInstance().foregroundTasks.size() > 0) {
                getInstance().runForegroundTasks();
            }
            if (!isAppOnForeground && getInstance().backgroundTasks.size() > 0) {
                getInstance().runBackgroundTasks();
            }
            // Quick-dialog tasks drain under the same condition as foreground tasks, after them.
            if (isAppOnForeground && getInstance().quickDialogTasks.size() > 0) {
                getInstance().runQuickDialogTasks();
            }
        }
    }

    public static void restartMsgService() {
        SubsidyRulesDao.updateRuleTime(DoctorApplication.getInstance2(), "AppStateManager restartMsgService isLogin() = " + DoctorApplication.getInstance2().isLoggedIn() + ",filterActivity() = " + filterActivity());
        // Runs only when the user is logged in and WelcomeActivity is not on top. An exception
        // from starting the service is printed and swallowed, and the doctor-info request after it
        // is then skipped.
        if (DoctorApplication.getInstance2().isLoggedIn() && filterActivity()) {
            try {
                Intent intent = new Intent(DoctorApplication.getInstance2(),
                        UserAutoLoginService.class);
                intent.setAction("FROM_BACKGROUND_TO_FOREGROUND");
                DoctorApplication.getInstance2().startService(intent);
                requestDoctorInfo(DoctorApplication.getInstance2().getUserId());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<Runnable> quickDialogTasks = new ArrayList<>();

    public static void addForegroundQuickDialogTask(Runnable mTask) {
        SubsidyRulesDao.updateRuleTime(DoctorApplication.getInstance2(), "AppStateManager addForegroundQuickDialogTask sIsAppOnForeground = " + sIsAppOnForeground + ",filterActivity() = " + filterActivity());
        if (AppUtils.isAppOnForeground(DoctorApplication.getInstance2()) && filterActivity()) {
            HandlerDispatcher.postOnMain(mTask);
        } else {
            getInstance().quickDialogTasks.add(mTask);
        }
    }

    /**
     * Each task is posted rather than run here. The list is cleared after the loop, so each task
     * is posted once per drain.
     */
    private void runForegroundTasks() {
        for (Runnable mTask : foregroundTasks) {
            HandlerDispatcher.postOnMain(mTask);
        }
        foregroundTasks.clear();
    }

    /**
     * Background tasks go to the worker thread instead of the main thread.
     */
    private void runBackgroundTasks() {
        for (Runnable mTask : backgroundTasks) {
            HandlerDispatcher.postOnWorker(mTask);
        }
        backgroundTasks.clear();
    }

    private void runQuickDialogTasks() {
        for (Runnable mTask : quickDialogTasks) {
            HandlerDispatcher.postOnMain(mTask);
        }
        quickDialogTasks.clear();
    }

    /**
     * Returns true unless the top activity is a WelcomeActivity. A null top activity also gives
     * true, because instanceof is false for null.
     */
    private static boolean filterActivity() {
        return !(ActivityStack.getInstance().getTopActivity() instanceof WelcomeActivity);
    }

    /**
     * Runs the return-from-background side effects. restartMsgService applies its own login and
     * WelcomeActivity checks, so the service may not restart even though this method runs.
     */
    private static void backgroundToForeground() {
        LogUtil.debug("AppStateManager", "backgroundToForeground");
        ReceptionTimer.getInstance().reportBackgroundTime();
        SubsidyRulesDao.logDeviceInfo(DoctorApplication.getInstance2(), "***** app 进入前台 *****", Build.MODEL, Build.VERSION.RELEASE, Tools.formatTime(System.currentTimeMillis()), BasePribeLioApp.getInstance().getUserId(), BasePribeLioApp.appVersion);

        AppHelper.cancelAllNotifications(DoctorApplication.getInstance2());
        AppStateManager.restartMsgService();
        RingtonePlayer.getInstance().stop();
    }

    public List<Runnable> getQuickDialogTasks() {
        return quickDialogTasks;
    }
}
