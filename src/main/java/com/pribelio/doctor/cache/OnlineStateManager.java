package com.pribelio.doctor.cache;

import android.content.Context;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.CurrentUserRequest;
import com.pribelio.doctor.protocol.OnlineStateRequest;
import com.pribelio.doctor.protocol.QueryOnlineDurationRequest;
import com.pribelio.doctor.protocol.ReportTotalDurationRequest;
import com.pribelio.doctor.protocol.ServiceStatusRequest;
import com.pribelio.doctor.protocol.UrgentRemainTimeRequest;
import com.pribelio.doctor.protocol.bean.EmergencyStateBean;
import com.pribelio.doctor.protocol.bean.TelRecordSummary;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生在线状态（即时咨询、电话咨询）及剩余在线时长。
 * 每个请求结束后通知监听者：flag 是请求号（72 开即时、74 关即时、156 开电话、157 关电话、
 * 73 查即时、101 查电话），success 表示请求是否成功。
 */
public class OnlineStateManager {

    private static OnlineStateManager instance;

    private final List<OnlineStateListener> listeners = new ArrayList<>();

    // 即时咨询（急诊）、电话咨询是否在线
    private boolean emergencyOnline;
    private boolean telOnline;
    // 剩余在线时长、本次上线总时长（秒）
    private long lastTime;
    private long totalTime;

    public static synchronized OnlineStateManager getInstance() {
        if (instance == null) {
            instance = new OnlineStateManager();
        }
        return instance;
    }

    public synchronized void addListener(OnlineStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(OnlineStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(int flag, boolean success) {
        List<OnlineStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (OnlineStateListener listener : copy) {
            listener.onStateChanged(flag, success);
        }
    }

    private Request.FailResponseListner failListener(final Request.FailResponseListner outer) {
        return new Request.FailResponseListner() {
            @Override
            public void onFailure(int requestID, int error, int clientCode, String msg) {
                if (outer != null) {
                    outer.onFailure(requestID, error, clientCode, msg);
                }
                clearTimesIfOffline();
                notifyListeners(requestID, false);
            }
        };
    }

    /** The screen that asked has closed by the time the reply comes: the message shows as a toast. */
    private static Request.FailResponseListner showMessage(final Context context) {
        return new Request.FailResponseListner() {
            @Override
            public void onFailure(int requestID, int error, int clientCode, String msg) {
                ToastUtils.showLongToast(context, msg);
            }
        };
    }

    private static String userId() {
        return BasePribeLioApp.getInstance().getUserId();
    }

    /*
     * The screens read these two crosswise: OnlineSettingsActivity sets its tel toggle from
     * isEmergencyOnline() and its quick toggle from isTelOnline(), and ConsultQuickFragment leaves
     * its "您还没有上线" panel on isTelOnline(). So isTelOnline() is the quick (即时) service and
     * isEmergencyOnline() the phone service.
     */
    public boolean isEmergencyOnline() {
        return telOnline;
    }

    public boolean isTelOnline() {
        return emergencyOnline;
    }

    public void setEmergencyOnline(boolean emergencyOnline) {
        this.telOnline = emergencyOnline;
    }

    public void setTelOnline(boolean telOnline) {
        this.emergencyOnline = telOnline;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * 查询即时咨询的剩余在线时长，剩余大于0即在线
     */
    public void queryEmergencyState(Context context) {
        UrgentRemainTimeRequest request = new UrgentRemainTimeRequest(context);
        request.registerListener(73, new Request.SuccessResponseListner<EmergencyStateBean>() {
            @Override
            public void onSucess(int requestID, EmergencyStateBean response) {
                if (response != null) {
                    emergencyOnline = response.getOnlineDuration() > 0;
                    if (emergencyOnline) {
                        lastTime = response.getOnlineDuration();
                        totalTime = response.getTotalDuration();
                    }
                }
                notifyListeners(requestID, true);
            }
        }, failListener(null));
        request.setUserId(userId());
        request.submit();
    }

    /**
     * 查询电话咨询的状态与剩余时长，也查即时咨询的（按上面交叉的读法，isTelOnline() 即即时咨询）
     */
    public void queryTelState(final Context context) {
        queryEmergencyState(context);
        ServiceStatusRequest request = new ServiceStatusRequest(context);
        request.registerListener(101, new Request.SuccessResponseListner<TelRecordSummary>() {
            @Override
            public void onSucess(int requestID, TelRecordSummary summary) {
                if (summary != null) {
                    DoctorPrefs.setTelServerStatus(context, summary.getServerStatus());
                    telOnline = summary.getRemainDuration() > 0;
                    if (telOnline) {
                        lastTime = summary.getRemainDuration();
                        totalTime = summary.getTotalDuration();
                    }
                }
                notifyListeners(requestID, true);
            }
        }, failListener(null));
        request.setUserId(userId());
        request.submit();
    }

    /**
     * 开启即时咨询，duration 为在线时长（秒）
     */
    public void openEmergency(Context context, final long duration, boolean fromPush, Request.FailResponseListner failListener) {
        QueryOnlineDurationRequest request = new QueryOnlineDurationRequest(context);
        request.registerListener(72, new Request.SuccessResponseListner<Long>() {
            @Override
            public void onSucess(int requestID, Long remain) {
                emergencyOnline = true;
                lastTime = remain != null && remain > 0 ? remain : duration;
                if (totalTime == 0) {
                    totalTime = duration;
                }
                notifyListeners(requestID, true);
            }
        }, failListener(failListener));
        request.setUserId(userId());
        request.setOnlineDuration(duration);
        request.submit();
    }

    public void closeEmergency(Context context, Request.FailResponseListner failListener) {
        OnlineStateRequest request = new OnlineStateRequest(context);
        request.registerListener(74, new Request.SuccessResponseListner<Object>() {
            @Override
            public void onSucess(int requestID, Object response) {
                emergencyOnline = false;
                clearTimesIfOffline();
                notifyListeners(requestID, true);
            }
        }, failListener(failListener));
        request.setUserId(userId());
        request.submit();
    }

    /**
     * 开启电话咨询，duration 为在线时长（秒）
     */
    public void openTelConsult(Context context, final long duration, Request.FailResponseListner failListener) {
        ReportTotalDurationRequest request = new ReportTotalDurationRequest(context);
        request.registerListener(156, new Request.SuccessResponseListner<Object>() {
            @Override
            public void onSucess(int requestID, Object response) {
                telOnline = true;
                if (lastTime == 0) {
                    lastTime = duration;
                }
                if (totalTime == 0) {
                    totalTime = duration;
                }
                notifyListeners(requestID, true);
            }
        }, failListener(failListener));
        request.setTotalDuration(duration);
        request.submit();
    }

    public void closeTelConsult(Context context, Request.FailResponseListner failListener) {
        CurrentUserRequest request = new CurrentUserRequest(context);
        request.registerListener(157, new Request.SuccessResponseListner<Object>() {
            @Override
            public void onSucess(int requestID, Object response) {
                telOnline = false;
                clearTimesIfOffline();
                notifyListeners(requestID, true);
            }
        }, failListener(failListener));
        request.submit();
    }

    private void clearTimesIfOffline() {
        if (!emergencyOnline && !telOnline) {
            lastTime = 0;
            totalTime = 0;
        }
    }

    /**
     * 上线时按选中的服务开启（时长 duration 秒）；下线时关闭所有在线的服务。
     *
     * @return 发出了请求时为 true；上线却一项服务都没选时为 false
     */
    public boolean updateOnlineState(Context context, boolean tel, boolean emergency, long duration,
                                     boolean online, boolean fromPush) {
        if (online) {
            if (!tel && !emergency) {
                return false;
            }
            totalTime = duration;
            lastTime = duration;
            if (emergency) {
                openEmergency(context, duration, fromPush, showMessage(context));
            }
            if (tel) {
                openTelConsult(context, duration, showMessage(context));
            }
            return true;
        }
        boolean sent = false;
        if (emergencyOnline) {
            closeEmergency(context, showMessage(context));
            sent = true;
        }
        if (telOnline) {
            closeTelConsult(context, showMessage(context));
            sent = true;
        }
        if (!sent) {
            // Nothing is online: the state is already offline.
            lastTime = 0;
            totalTime = 0;
            notifyListeners(-10009, true);
        }
        return true;
    }

    /**
     * 服务端已关闭即时咨询（接诊超时、网络不佳）：本地也置为下线
     */
    public void release() {
        emergencyOnline = false;
        clearTimesIfOffline();
        notifyListeners(74, true);
    }

    public interface OnlineStateListener {
        void onStateChanged(int flag, boolean success);
    }
}
