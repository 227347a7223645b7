package com.pribelio.doctor.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.CMHeader;
import com.pribelio.common.protocol.Connection;
import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.bean.PushMessageEntity;
import com.pribelio.doctor.cache.ChatMsgDeduper;
import com.pribelio.doctor.cache.DelayedStringSetCache;
import com.pribelio.doctor.cache.OnlineStateManager;
import com.pribelio.doctor.cache.PushDeduplicator;
import com.pribelio.doctor.cache.RecentIdFilter;
import com.pribelio.doctor.chat.ActivityStack;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.chat.ChatFreeManager;
import com.pribelio.doctor.chat.ChatPlanManager;
import com.pribelio.doctor.chat.ChatQuickManager;
import com.pribelio.doctor.chat.ChatTelManager;
import com.pribelio.doctor.chat.NotificationHelper;
import com.pribelio.doctor.chat.SubsidyRulesUpdater;
import com.pribelio.doctor.chat.SyncState;
import com.pribelio.doctor.db.PlanDao;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.db.TelRecordDao;
import com.pribelio.doctor.db.bean.ChatHistoryDbBean;
import com.pribelio.doctor.db.bean.ContactFriendDbBean;
import com.pribelio.doctor.db.bean.QuickRecordCancelBean;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.db.bean.RecordPlanDbBean;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.db.bean.RecordTelDbBean;
import com.pribelio.doctor.download.FileCacheManager;
import com.pribelio.doctor.protocol.ContactFriendRequest;
import com.pribelio.doctor.protocol.LoginRequest2;
import com.pribelio.doctor.protocol.RecordDetailRequest;
import com.pribelio.doctor.protocol.RecordPlanRequest;
import com.pribelio.doctor.protocol.RecordQuickDetailRequest;
import com.pribelio.doctor.protocol.bean.ChatMsg;
import com.pribelio.doctor.protocol.bean.IdNameListBean;
import com.pribelio.doctor.protocol.bean.IdNamePair;
import com.pribelio.doctor.protocol.bean.OnlineNoticeEntity;
import com.pribelio.doctor.protocol.bean.PlanMsgContentEntity;
import com.pribelio.doctor.protocol.bean.PlanRecordListResult;
import com.pribelio.doctor.protocol.bean.QuickRecordListResult;
import com.pribelio.doctor.protocol.bean.QuickRecordQueueBean;
import com.pribelio.doctor.protocol.bean.RecordListResult;
import com.pribelio.doctor.protocol.bean.TelRecordSummary;
import com.pribelio.doctor.utils.AppConfig;
import com.pribelio.doctor.utils.AppStateManager;
import com.pribelio.doctor.utils.AppUtils;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.utils.MessageCenter;
import com.pribelio.doctor.utils.MsgContentParser;
import com.pribelio.doctor.utils.PushReporter;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.dialog.CustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewMsgNotifyReceiverService extends Service implements Request.FailResponseListner, ChatFreeManager.ChatCallback, ChatPlanManager.PlanCallback, ChatQuickManager.QuickCallback, ChatTelManager.ChatTelListener {

    private static final String TAG = "NewMsgNotifyReceiverService";
    private static final String serverHost = AppConfig.getServerHost();
    DoctorApplication app;
    private volatile Looper looper;
    private volatile ServiceHandler serviceHandler;
    private Connection connection;
    private NetworkStateReceiver networkReceiver;
    private MessageCenter messageCenter;
    private int failCount;
    private int mOpCode;
    // time of the last heartbeat sent
    private long lastHeartBeatTime;
    private CMHeader[] tmpHeaders = new CMHeader[1];
    private byte[][] tmpBodies = new byte[1][];
    private boolean chatRealtime = false;
    private boolean quickRealtime = false;
    private boolean planRealtime = false;

    private PendingIntent alarmIntent;
    private DispatchHandler dispatchHandler;
    String quickSheetUuId; //快速咨询sheetUuId
    long sheetId; //免费咨询的sheetId

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.debug(TAG, "ServiceHandler thread id = " + Thread.currentThread().getId());
            LogUtil.debug(TAG, "handle service msg.what:" + msg.what);

            // Every message opens or repairs the connection first. If that fails, the message is
            // dropped after being logged.
            try {
                ensureConnection();
            } catch (IOException e){
                LogUtil.error(TAG, "ServiceHandler connect can't create sucess!!");
                SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"NewMsgNotifyReceiverService ServiceHandler connect can't create sucess 错误原因： "+e);
                return;
            }catch (NullPointerException e) {
                LogUtil.error(TAG, "ServiceHandler ensureConnectionAlive NullPointerException e = " + e.toString());
                SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"NewMsgNotifyReceiverService ServiceHandler ensureConnectionAlive NullPointerException 错误原因： "+e);
                return;
            } catch (Exception e) {
                LogUtil.error(TAG, "ServiceHandler ensureConnectionAlive Exception e = " + e.toString());
                SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"NewMsgNotifyReceiverService ServiceHandler ensureConnectionAlive Exception 错误原因： "+e);
                return;
            }

            switch (msg.what) {
                // Start: send a heartbeat first, and then enter the read loop that keeps
                // re-queueing itself.
                case 1000:
                    LogUtil.info(TAG, "handleMessage - >MSG_RECIEVER_START 开启心跳");
                    sendHeartBeat();
                    waitNewMsgNotify(3000);
                    break;
                case 1001:
                    //等待新消息,读超时为3秒
                    waitNewMsgNotify(3000);
                    //距上次心跳超过1分钟时重新发送心跳
                    if (System.currentTimeMillis() - lastHeartBeatTime >= 60000) {
                        LogUtil.info(TAG, "(currentTime - heartBeatTime) >= " + 60000);
                        if (NewMsgNotifyReceiverService.this.serviceHandler != null) {
                            // Pending 1002 messages are dropped because they fall to the default
                            // branch, which would send another heartbeat right after this one.
                            NewMsgNotifyReceiverService.this.serviceHandler.removeMessages(1002);
                        }
                        sendHeartBeat();
                    }
                    break;
                case 1003:
                    LogUtil.info(TAG, "handleMessage - >MSG_FETCH_OFFLINE_MSG 获取新消息");
                    fetchChatRecords();
                    break;
                case 1004:
                    LogUtil.info(TAG,"\u6536\u5230\u4e86XGPUSH\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d");
                    break;
                case 1006:
                    LogUtil.info(TAG, "handleMessage - >MSG_FETCH_OFFLINE_QUICK_LIST 获取急诊列表");
                    fetchQuickRecords();
                    break;
                case 1007:
                    LogUtil.info(TAG, "handleMessage - >MSG_FETCH_OFFLINE_QUICK_MSG 获取急诊消息");
                    fetchQuickRecordInfo();
                    break;
                case 1008:
                    LogUtil.info(TAG,"\u6536\u5230\u4e86GTPUSH\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d");
                    break;
                case 1009:
                    fetchTelRecordInfo();
                    break;
                case 1010:
                    break;
                case 1011:
                    LogUtil.info(TAG, "handleMessage - >MSG_FETCH_OFFLINE_PLAN_LIST 获取随访消息,列表");
                    fetchPlanRecords();
                    break;
                // Any unlisted code, including the 1002 that most onStartCommand paths post, sends
                // a heartbeat.
                default:
                    sendHeartBeat();
                    break;
            }
        }
    }

    private class NetworkStateReceiver extends BroadcastReceiver {
        private boolean recieverStop = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.info(TAG, "NewMsgNotifyReceiverService NetWorkStateReceiver == intent.getAction() = " + intent.getAction());

            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {

                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Service.CONNECTIVITY_SERVICE);
                NetworkInfo info = connManager.getActiveNetworkInfo();

                // recieverStop keeps the loss handling to once per outage. Further broadcasts
                // without a network change nothing until a connection comes back.
                if (info == null && !recieverStop) {
                    LogUtil.info(TAG, "NewMsgNotifyReceiverService NetWorkStateReceiver == info = " + info + "," + "recieverStop = " + recieverStop);
                    cancelPolling();
                    recieverStop = true;
                    messageCenter.dispatch(3, 500, 1009, false);
                    messageCenter.dispatch(29, 500, 1078, false);
                    messageCenter.dispatch(9, 500, 1029, false);
                    // recieverStop was set to true just above, so this always passes false, the
                    // same as the other dispatches.
                    messageCenter.dispatch(1, 500, 1047, !recieverStop);
                    messageCenter.dispatch(8, 500, 1045, false);
                    messageCenter.dispatch(11, 500, 1050, false);
                    messageCenter.dispatch(22, 500, 1069, false);
                    SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"网络变更-->获取不到网络信息时,当无网络处理");
                } else if (info != null) {
                    NetworkInfo.State state = info.getState();
                    // Recovery is acted on only after an outage was recorded. A CONNECTED
                    // broadcast while already online does not restart the fetches.
                    if (state == NetworkInfo.State.CONNECTED && recieverStop) {
                        LogUtil.info(TAG, "NewMsgNotifyReceiverService NetWorkStateReceiver == state = " + state + "," + "recieverStop = " + recieverStop);
                        //网络恢复后重新登录
                        reRegisterDevice();
                        startReceiver();
                        recieverStop = false;
                        SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"网络变更-->重新有网络");
                    } else if (state == NetworkInfo.State.DISCONNECTED && !recieverStop) {
                        LogUtil.info(TAG, "NewMsgNotifyReceiverService NetWorkStateReceiver == state = " + state + "," + "recieverStop = " + recieverStop);
                        cancelPolling();
                        recieverStop = true;
                        SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"网络变更-->没有网络");
                    }
                    // These run on every broadcast that has network info. They report the current
                    // online flag whether or not it changed.
                    messageCenter.dispatch(3, 500, 1009, !recieverStop);
                    messageCenter.dispatch(29, 500, 1078, !recieverStop);
                    messageCenter.dispatch(9, 500, 1029, !recieverStop);
                    messageCenter.dispatch(1, 500, 1047, !recieverStop);
                    messageCenter.dispatch(11, 500, 1050, !recieverStop);
                    messageCenter.dispatch(22, 500, 1069, !recieverStop ? true : false);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SubsidyRulesDao.updateRuleTime(BasePribeLioApp.getInstance(),"NewMsgNotifyReceiverService onCreate");
        app = (DoctorApplication) getApplication();
        LogUtil.debug(TAG, "onCreate");
        messageCenter = MessageCenter.getInstance();
        HandlerThread handlerThread = new HandlerThread("NewMsgNotifyReceiver");
        handlerThread.start();
        looper = handlerThread.getLooper();
        serviceHandler = new ServiceHandler(looper);
        Intent i = new Intent(this, getClass());
        i.setAction("com.pribelio.doctor.service.ALARM");

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmIntent = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // The alarm fires every 60 s on the elapsed-realtime clock without waking the device. Each
        // firing restarts the heartbeat through onStartCommand.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 60000L, alarmIntent);

        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkStateReceiver();
        registerReceiver(networkReceiver, filter);

        registerDispatchHandler();

        ChatFreeManager.getInstance().setCallback(this);
        ChatQuickManager.getInstance().setListener(this);
        ChatTelManager.getInstance().setListener(this);
        ChatPlanManager.getInstance().setListener(this);
        // Foreground status keeps the socket loop and alarm running while the app is in the
        // background.
        startForeground(273, NotificationHelper.getInstance().buildForegroundNotification());
    }

    /**
     * 网络恢复后重新登录（自动登录）
     */
    private void reRegisterDevice() {
        Intent intent = new Intent(this, UserAutoLoginService.class);
        intent.setAction("FROM_NETWORKSTATERECEIVER");
        startService(intent);
    }

    /**
     * Stopping the read loop first keeps it from running between the fetches. 1000 is queued last,
     * so the heartbeat and the new read loop start only after every fetch on this thread has been
     * dispatched.
     */
    private void startReceiver() {
        //拉取各类列表和消息,然后开始心跳
        LogUtil.info(TAG, "startReceiver 开始初始化操作");
        if (serviceHandler != null) {
            serviceHandler.removeMessages(1001);
            serviceHandler.sendEmptyMessage(1006);
            serviceHandler.sendEmptyMessage(1007);
            serviceHandler.sendEmptyMessage(1003);
            serviceHandler.sendEmptyMessage(1011);
            serviceHandler.sendEmptyMessage(1009);
            serviceHandler.sendEmptyMessage(1010);
            serviceHandler.sendEmptyMessage(1000);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.info(TAG, "*****************************************************onStartCommand intent ==" + intent);
        SubsidyRulesDao.updateRuleTime(BasePribeLioApp.getInstance(),"NewMsgNotifyReceiverService onStartCommand intent = "+intent);

        if (intent != null) {
            LogUtil.info(TAG, "intent.getAction():"+intent.getAction());
            int msgWhat = 1002;
            if ("com.pribelio.doctor.service.ACTION_FROM_XGPUSH".equals(intent.getAction())) {
                LogUtil.info(TAG, "onStartCommand intent == ACTION_FROM_XGPUSH ");
                PushMessageEntity pushMessage = (PushMessageEntity) intent.getSerializableExtra("pushMessage");
                if (pushMessage != null) {
                    mOpCode = pushMessage.getOpCode();
                    dispatchPush(mOpCode, true, null, pushMessage);
                }
                msgWhat = 1004;
            } else if ("com.pribelio.doctor.service.ACTION_FROM_GTPUSH".equals(intent.getAction())) {
                LogUtil.info(TAG, "onStartCommand intent == ACTION_FROM_GTPUSH ");
                PushMessageEntity pushMessage = (PushMessageEntity) intent.getSerializableExtra("pushMessage");
                if (pushMessage != null) {
                    mOpCode = pushMessage.getOpCode();
                    dispatchPush(mOpCode, true, null, pushMessage);
                }
                msgWhat = 1008;
            } else if ("com.pribelio.doctor.service.LOGIN_SUCCESS".equals(intent.getAction())) {
                LogUtil.info(TAG, "onStartCommand intent == ACTION_LOGIN_SUCCESS ");
                startReceiver();
                SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"service ACTION_LOGIN_SUCCESS 做拉取动作");
                return START_STICKY;
            } else if ("com.pribelio.doctor.service.ALARM".equals(intent.getAction())) {
                LogUtil.info(TAG, "onStartCommand intent == ACTION_ALARM ");
                if (serviceHandler != null) {
                    // The pending wait is cleared before the restart, so the alarm does not leave
                    // two read loops queued.
                    serviceHandler.removeMessages(1001);
                    serviceHandler.sendEmptyMessage(1000);
                }
                return START_STICKY;
            } else if ("com.pribelio.doctor.service.INSERT_MSG".equals(intent.getAction())) {
                LogUtil.info(TAG, "onStartCommand intent == ACTION_INSERT_MSG 聊天窗口发送成功时获取的新消息 (阻塞消息)");
                final ArrayList<ChatMsg> msgList = (ArrayList<ChatMsg>) intent.getSerializableExtra("friend_msg_list");
                // Saving runs on the shared async handler, not on the service thread, so a long
                // save does not hold up the socket loop. The save methods are synchronized with
                // the other callbacks that write the same tables.
                app.getTransactionProcessor().runOnAsyncHandler(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug(TAG, "ACTION_LOGIN_SUCCESS thread id = " + Thread.currentThread().getId());
                        if (msgList != null && msgList.size() > 0) {
                            // Setting realtime before the save stops saveMessages from starting an
                            // offline fetch afterwards.
                            chatRealtime = true;
                            saveMessages(msgList, false);
                        } else {
                            LogUtil.warn(TAG, "聊天窗口发送成功时获取的新消息 msgList == null || msgList.size() == 0");
                        }
                    }
                });
                msgWhat = 1002;
            } else if ("com.pribelio.doctor.service.INSERT_QUICK_MSG".equals(intent.getAction())) {
                LogUtil.info(TAG, "onStartCommand intent == ACTION_INSERT_QUICK_MSG 聊天窗口发送成功时获取的新消息 (急诊阻塞消息)");
                final ArrayList<ChatMsg> quickMsgList = (ArrayList<ChatMsg>) intent.getSerializableExtra("friend_quick_msg_list");
                app.getTransactionProcessor().runOnAsyncHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (quickMsgList != null && quickMsgList.size() > 0) {
                            quickRealtime = true;
                            saveQuickMessages(quickMsgList, false);
                        } else {
                            LogUtil.warn(TAG, "聊天窗口发送成功时获取的急诊新消息 quickMsgList == null || quickMsgList.size() == 0");
                        }
                    }
                });
                msgWhat = 1002;
            } else if ("com.pribelio.doctor.service.INSERT_PLAN_MSG".equals(intent.getAction())) {
                LogUtil.info(TAG, "onStartCommand intent == ACTION_INSERT_PLAN_MSG 聊天窗口发送成功时获取的新消息 (急诊阻塞消息)");
                final ArrayList<ChatMsg> planMsgList = (ArrayList<ChatMsg>) intent.getSerializableExtra("friend_plan_msg_list");
                app.getTransactionProcessor().runOnAsyncHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (planMsgList != null && planMsgList.size() > 0) {
                            planRealtime = true;
                            savePlanMessages(planMsgList, false);
                        } else {
                            LogUtil.warn(TAG, "聊天窗口发送成功时获取的随访新消息 planMsgList == null || planMsgList.size() == 0");
                        }
                    }
                });
                msgWhat = 1002;
            }

            // Every branch that falls through here posts its message code with the intent
            // attached. LOGIN_SUCCESS and the alarm return earlier and post nothing.
            Message msg = serviceHandler.obtainMessage(msgWhat);
            msg.arg1 = startId;
            msg.obj = intent;
            serviceHandler.sendMessage(msg);
        } else {
            LogUtil.info(TAG, "onStartCommand intent == null ");
            startReceiver();
        }
        return START_STICKY;
    }

    /**
     * Nothing is sent until both the app and a connection exist. The send time is recorded before
     * writing, so a failed send still waits another 60 s before the next one.
     */
    private void sendHeartBeat() {
        if (app != null && connection != null) {
            LogUtil.debug(TAG, "sendHeartBeat");
            // 保存心跳发送时间
            lastHeartBeatTime = System.currentTimeMillis();
            byte[] sessionKey = app.getSessionBytes();
            String deviceToken = app.getDeviceToken();
            PacketBuff buff = new PacketBuff();
            LogUtil.info(TAG, "sendHeartBeat DeviceToken:" + (TextUtils.isEmpty(deviceToken) ? "" : "***"));
            buff.putString("user_id", app.getUserId());
            buff.putBytes("session_key", sessionKey);
            buff.putString("device_token", deviceToken);
            buff.setEncryKey(sessionKey);
            ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
            try {
                buff.writeTo(outBuffer);
                // 2为 心跳协议标志
                LogUtil.info(TAG, "sendHeartBeat() - mHeartBeatCMD:" + 2);
                CMHeader header = createHeader(2, app.getUin(), outBuffer.size(), sessionKey);

                // The heartbeat is written with a single retry.
                connection.setRetryCount(1);
                connection.writeRemotePacket(header, outBuffer.toByteArray());

                this.failCount = 0;
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                failCount++;
            } finally {
                buff.recycle();
                try {
                    outBuffer.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        }
    }


    /**
     * This blocks the service thread for up to the given timeout waiting for one packet,
     * dispatches that packet, and then always queues another wait. That keeps the read loop
     * running until 1001 is removed.
     */
    private void waitNewMsgNotify(int timeout) {
        if (connection != null) {
            connection.setTimeout(timeout);
            LogUtil.debug(TAG, "waitNewMsgNotify ");
            try {
                // The header and body arrays have one slot each, so at most one packet is handled
                // per call. Both slots are reused between calls.
                int pktSize = connection.readRemotePacket(tmpHeaders, tmpBodies);
                LogUtil.debug(TAG, "waitNewMsgNotify,count:" + pktSize + ";mTmpHeader[0]=" + tmpHeaders[0] + "," + "mTmpBodyBuff[0] = " + tmpBodies[0]);
                this.failCount = 0;
                // A packet with a zero count or an empty slot is ignored, but the failure count is
                // still reset because the read itself succeeded.
                if (pktSize > 0 && tmpHeaders[0] != null && tmpBodies[0] != null) {
                    CMHeader header = tmpHeaders[0];
                    byte[] body = tmpBodies[0];
                    short cmd = header.getUsCmd();
                    byte[] sessionKey = app.getSessionBytes();

                    LogUtil.debug(TAG, "收到发来的消息包readRemotePacket,count:" + pktSize + ";cmd=" + cmd);

                    PacketBuff buff = new PacketBuff(body, sessionKey);

                    dispatchPush(cmd, false, buff, null);
                    buff.recycle();
                    PushReporter.getInstance().reportPushEvent(this.getClass().getSimpleName(), "Socket_" + cmd);
                }
            } catch (SocketTimeoutException e) {
                LogUtil.verbose(TAG, "no new message e = " + e);
            } catch (IOException e) {
                e.printStackTrace();
                failCount++;
            }
            // Removing before sending keeps at most one pending wait message in the queue, so
            // repeated calls cannot stack up parallel read loops.
            if (serviceHandler != null) {
                serviceHandler.removeMessages(1001);
                //执行waitNewMsgNotify
                serviceHandler.sendEmptyMessage(1001);
            }
        }
    }

    /**
     * This handles a command from the socket, where buff is set, or from a push intent, where the
     * entity is set. Each branch reads only the source it was given. Push-only or socket-only work
     * is gated by isFromPush.
     */
    private void dispatchPush(int packetCmd, boolean isFromPush, PacketBuff buff, PushMessageEntity pushMessageEntity) {
        if (packetCmd == 401) {
            //打印日志,调试信息
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"service 401 ,isPush = "+isFromPush);
            LogUtil.error(TAG, "收到发来的401通知, isPush = " + isFromPush);
            // Only socket packets carry the notice body. A push still triggers the same record
            // fetch.
            if (!isFromPush) {
                parseOnlineNotice(buff);
            }
            fetchChatRecords();
        } else if (packetCmd == 100) {
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"service 100 收到发来的T人通知 ,isPush = "+isFromPush);
            //收到Socket下发的T人通知
            LogUtil.error(TAG, "收到发来的T人通知, isPush = " + isFromPush);
            // Kickout is acted on only when it comes from the socket. A pushed 100 is only logged.
            if (!isFromPush) {
                try {
                    String reason = buff.getString("ret_msg");
                    handleKickout(reason);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } else if (packetCmd == 406) {
            LogUtil.error(TAG, "补贴规则变更, isPush = " + isFromPush);
            SubsidyRulesUpdater.checkSubsidyRules(this,app.getUserId(),this);
        } else if (packetCmd == 407) {
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"service 407 ,isPush = "+isFromPush);
            LogUtil.error(TAG, "收到接诊407通知, isPush = " + isFromPush);
            fetchQuickRecords();
        } else if (packetCmd == 408) {
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"service 408 ,isPush = "+isFromPush);
            LogUtil.error(TAG, "收到接诊408通知, isPush = " + isFromPush);
            fetchQuickRecordInfo();
        } else if (packetCmd == 411) {
            // A cancel notice from push is ignored, because it has no packet to read.
            if (!isFromPush) {
                handleCancelNotice(buff);
            }
        } else if (packetCmd == 419) {
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"service 419 ,isPush = "+isFromPush);
            LogUtil.error(TAG, "收到新电话问诊通知419, isPush = " + isFromPush);
            handleCallNotice(packetCmd, isFromPush, buff, pushMessageEntity);
            fetchTelRecordInfo();
        } else if (packetCmd == 421) {
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"service 421 ,isPush = "+isFromPush);
            LogUtil.error(TAG, "收到电话问诊单状态变更通知421, isPush = " + isFromPush);
            handleTelStatusChange();
        } else if (packetCmd == 423) {
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"service 423 ,isPush = "+isFromPush);
            LogUtil.error(TAG, "电话问诊双向通话结束通知423, isPush = " + isFromPush);
            handleTelStatusChange();
        } else if (packetCmd == 422) {
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"service 422 ,isPush = "+isFromPush);
            LogUtil.error(TAG, "收到电话问诊单状态变更通知421, isPush = " + isFromPush);
            fetchUnreadTelRecords();
        } else if (packetCmd == 418) {
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"service 418 ,isPush = "+isFromPush);
            LogUtil.error(TAG, "电话问诊单取消退款通知418, isPush = " + isFromPush);
            handleCallNotice(packetCmd, isFromPush, buff, pushMessageEntity);
        }else if (packetCmd == 445) {
            LogUtil.error(TAG, "电话预约单相关推送通知445, isPush = " + isFromPush);
            parseNotification(packetCmd, isFromPush, buff, pushMessageEntity);
        }else if (packetCmd == 447) {
            LogUtil.error(TAG, "电话预约单取消相关推送通知447, isPush = " + isFromPush);
            parseNotification(packetCmd, isFromPush, buff, pushMessageEntity);
        }else if (packetCmd == 452) {
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"service 452 ,isPush = "+isFromPush);
            LogUtil.error(TAG, "收到发来的452通知, isPush = " + isFromPush);
            fetchPlanRecords();
        } else {
            if (!isFromPush) {
                LogUtil.info(TAG, "waitNewMsgNotify,unexpect msg");
            }
        }
    }

    private void parseNotification(int packetCmd, boolean isFromPush, PacketBuff buff, PushMessageEntity pushMessageEntity) {
        String alertMsg = "";
        int notificationType;
        // For socket packets a new entity is built so the deduplicator sees the same shape as a
        // pushed one. If parsing fails, the type stays 0 and the entity may still be null when it
        // reaches the deduplicator.
        if (!isFromPush) {
            notificationType = 0;
            try {
                long orderId = buff.getLong("order_id");
                alertMsg = buff.getString("online_notice");
                notificationType = buff.getInt("notification_type");
                pushMessageEntity = new PushMessageEntity();
                pushMessageEntity.setOrderId(orderId);
                pushMessageEntity.setNotificationType(notificationType);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            // The return value is unused.
            pushMessageEntity.getOrderId();
            alertMsg = pushMessageEntity.getContent();
            notificationType = pushMessageEntity.getNotificationType();
        }
        SubsidyRulesDao.updateRuleTime(this, "service " + packetCmd + " ,isPush = " + isFromPush + ",notificationType = " + notificationType);
        if (PushDeduplicator.getInstance().shouldHandle(pushMessageEntity)) {
            handleTelNotification(packetCmd, isFromPush, notificationType, alertMsg);
        }
    }

    /**
     * Types 1, 3, 4 and 5 only notify. Type 2 also shows a dialog. Type 6 refreshes the call
     * records silently. Anything else is ignored.
     */
    private void handleTelNotification(int packetCmd, boolean isFromPush, int notificationType, String alertMsg) {
        switch (notificationType) {
            case 1:
                showTelNotice(alertMsg);
                break;
            case 2:
                showTelAlert(alertMsg);
                break;
            case 3:
                showTelNotice(alertMsg);
                break;
            case 4:
                showTelNotice(alertMsg);
                break;
            case 5:
                showTelNotice(alertMsg);
                break;
            case 6:
                fetchTelRecordInfo();
                messageCenter.dispatch(20, 500, 1065, null);
                break;
            default:
                break;
        }
    }

    private void showTelNotice(String alertMsg) {
        if (!AppUtils.isAppOnForeground(this)) {
            ChatTelManager.getInstance().openHomePage(this, alertMsg);
        }
        fetchTelRecordInfo();
    }

    private void showTelAlert(final String alertMsg) {
        showTelNotice(alertMsg);
        AppStateManager.getInstance();
        AppStateManager.addForegroundTask(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity != null) {
                    CustomDialog dialog = CustomDialog.createAndShow(activity);
                    dialog.setMessage((CharSequence) alertMsg);
                    dialog.setPositiveText("确定");
                    dialog.setIconRes(R.drawable.dialog_timeout);
                    dialog.show();
                }
            }
        });
    }

    private class DispatchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1041:
                    // The bundle has to be in msg.obj. A message without it throws here on the
                    // dispatch thread.
                    Bundle extras = (Bundle) msg.obj;
                    long msgId = extras.getLong("msgId");
                    // This is stored in a field and read by fetchChatMessages.
                    sheetId = extras.getLong("sheetId");
                    fetchChatMessages(msgId);
                    break;
                case 1075:
                    LogUtil.debug(TAG, "MsgReveiceHandler 更新获取随访单历史聊天记录 MSG_UPDATE_SERVICE_GET_PLAN_RECORD_HISTORY_MSG_LIST = ");
                    Bundle historyBundle = (Bundle) msg.obj;
                    long planMsgId = historyBundle.getLong("msgId");
                    long clientId = historyBundle.getLong("clientId");
                    fetchPlanMessages(planMsgId, clientId);
                    break;
                case 1021:
                    LogUtil.debug(TAG, "更新快捷咨询列表 MessageDispatcherConstant.MSG_UPDATE_SERVICE_GET_QUICK_RECORD_LIST");
                    fetchQuickRecords();
                    break;
                case 1019:
                    LogUtil.debug(TAG, "更新快捷咨询列表和消息 MessageDispatcherConstant.MSG_UPDATE_SERVICE_GET_QUICK_RECORD_LIST_AND_MSG");
                    fetchQuickRecords();
                    fetchQuickRecordInfo();
                    break;
                case 1027:
                    LogUtil.debug(TAG, "MsgReveiceHandler 更新获取急诊单历史聊天记录 MSG_UPDATE_SERVICE_GET_QUICK_RECORD_HISTORY_MSG_LIST = ");
                    Bundle bundle = (Bundle) msg.obj;
                    msgId = bundle.getLong("msgId");
                    // This is stored in a field and read by fetchQuickSheetMessages, so the field
                    // has to be set before that call.
                    quickSheetUuId = bundle.getString("sheetUuId");
                    fetchQuickSheetMessages(msgId);
                    break;
                case 1013:
                    LogUtil.debug(TAG, "MsgReveiceHandler 更新快捷咨询消息 = ");
                    break;
                case 1063:
                    LogUtil.debug(TAG, "更新电话咨询列表 MessageDispatcherConstant.MSG_UPDATE_SERVICE_GET_TEL_RECORD_LIST");
                    fetchTelRecordInfo();
                    break;
                case 1081:
                    LogUtil.debug(TAG, "更新随访咨询列表和消息 MessageDispatcherConstant.MSG_UPDATE_SERVICE_GET_PLAN_RECORD_LIST_AND_MSG");
                    fetchPlanRecords();
                    break;
                case 1067:
                    LogUtil.debug(TAG, "更新免费咨询列表和消息 MessageDispatcherConstant.MSG_UPDATE_SERVICE_GET_FREE_RECORD_LIST_AND_MSG");
                    fetchChatRecords();
                    break;
                default:
                    break;
            }
        }
    }

    private void registerDispatchHandler() {
        if (dispatchHandler == null) {
            dispatchHandler = new DispatchHandler();
        }
        // The handler is created once and registered under channel 500, the same id used for every
        // dispatch in this class.
        messageCenter.register(500, dispatchHandler);
    }

    /**
     * This runs before every service message. It opens the socket lazily on first use and replaces
     * it after repeated failures. An exception here makes the caller skip the whole message.
     */
    private void ensureConnection() throws IOException {
        if (connection == null) {
            connection = Connection.open(serverHost, 8080);
        }
        // After more than two consecutive I/O failures the socket is released and reopened. Every
        // successful read or heartbeat resets the count to zero.
        if (this.failCount > 2) {
            connection.release(false);
            connection = Connection.open(serverHost, 8080);
        }
    }

    /**
     * Only the service handler is set to null. Code that checks it for null stops posting after
     * this point. The looper quits after the alarm is cancelled.
     */
    @Override
    public void onDestroy() {
        LogUtil.debug(TAG, "onDestroy");
        unregisterReceiver(networkReceiver);
        uiHandler.removeCallbacksAndMessages(null);
        serviceHandler.removeCallbacksAndMessages(null);
        serviceHandler = null;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        looper.quit();
        stopForeground(true);
        SubsidyRulesDao.updateRuleTime(BasePribeLioApp.getInstance(),"NewMsgNotifyReceiverService onDestroy");
        super.onDestroy();
    }

    /**
     * The length covers the header plus the body. The timestamp is the millisecond clock cut to 32
     * bits. The session key is set only when it is non-empty.
     */
    private CMHeader createHeader(int cmd, int uin, int len, byte[] sessionKey) {
        CMHeader header = new CMHeader();
        header.setUiLen(CMHeader.HEADER_SIZE + len);
        header.setUsCmd((short) cmd);
        header.setUiSeq(0);
        header.setUsSofId((short) 1);
        header.setUiUin(uin);
        if (sessionKey != null && sessionKey.length != 0) {
            header.setUcSession(sessionKey);
        }
        header.setUiTimeStamp((int) System.currentTimeMillis());
        return header;
    }

    private OnlineNoticeEntity parseOnlineNotice(PacketBuff buff) {
        try {
            int fromId = buff.getInt("friend_id");
            long msgId = buff.getLong("msg_id");
            String msgContent = buff.getString("online_notice");
            String createTime = buff.getString("create_time");
            LogUtil.info(TAG, "parsePacket:online msg id :" + msgId);
            LogUtil.debug(TAG, "parsePacket:recieve msg from friend:" + fromId);
            LogUtil.debug(TAG, "parsePacket:createTime:" + createTime);
            return new OnlineNoticeEntity(fromId, msgId, msgContent, createTime);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The cancel dispatch goes out before parsing, so listeners refresh even if the packet is
     * malformed. Only the friend name is used, and the other fields are read only to advance the
     * buffer.
     */
    private void handleCancelNotice(PacketBuff buff) {
        messageCenter.dispatch(300, 500, 1038, null);
        try {
            buff.getInt("friend_id");
            String friendName = buff.getString("friend_name");
            buff.getString("friend_headUrl");
            buff.getString("sheet_uuid");
            buff.getInt("cancel_type");
            // The toast is posted to the main thread, because this runs on the service thread.
            Message msg = uiHandler.obtainMessage(2);
            Bundle data = new Bundle();
            data.putString("friend_name", friendName);
            msg.setData(data);
            uiHandler.sendMessage(msg);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Bundle data = msg.getData();
                    String name = data.getString("friend_name");
                    ToastUtils.showLongToast(NewMsgNotifyReceiverService.this, name + "取消了本次急诊");
                    break;
                case 3:
                    OnlineStateManager.getInstance().queryTelState(getApplicationContext());
                    break;
            }
        }
    };

    private HashMap<String, ChatMsg> pendingMsgs = new HashMap<String, ChatMsg>();

    @Override
    public void onFailure(int requestCode, int error, int subErr, String errDesc) {
        LogUtil.debug(TAG, "requestId:" + requestCode + ", is error:" + error + ", subErr:" + subErr + " , errDescription:" + errDesc);
        SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"NewMsgNotifyReceiverService 调用接口失败 : requestId:" + requestCode + ", is error:" + error + ", subErr:" + subErr + " , errDescription:" + errDesc);
        switch (requestCode) {
            case 21:
                // For request 21, error -4 is a kickout. Sub-error 110110 stops the service
                // quietly with no message.
                if (error == -4) {
                    if(subErr == 110110) {
                        stopSelf();
                        return;
                    }
                    handleKickout(errDesc);
                }
                break;
            default:
                break;
        }
        // These checks run on every failure after the switch, including request 21 when it does
        // not return.
        if (requestCode == 86) {
            messageCenter.dispatch(9, 500, 1043, null);
        }else if (requestCode == 154) {
            messageCenter.dispatch(1, 500, 1044, null);
        } else if (requestCode == 174) {
            messageCenter.dispatch(29, 500, 1080, null);
        }
    }

    private void cancelPolling() {
        if (serviceHandler != null) {
            serviceHandler.removeMessages(1001);
        }
    }

    /**
     * The UI work is posted to the main thread. In the foreground the user sees the reason and is
     * logged out. In the background the app is marked ready and its notifications are cleared.
     * Both paths stop the service.
     */
    private void handleKickout(String errDesc) {
        final String message = getString(R.string.accout_kickout, errDesc);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"NewMsgNotifyReceiverService KickoutNotify resetToLogin***");
                if (AppUtils.isAppOnForeground(NewMsgNotifyReceiverService.this)) {
                    Toast.makeText(NewMsgNotifyReceiverService.this, message, Toast.LENGTH_LONG).show();
                    AppHelper.logout(NewMsgNotifyReceiverService.this, app);
                } else {
                    app.setReady(true);
                    AppHelper.cancelAllNotifications(NewMsgNotifyReceiverService.this);
                }
                stopSelf();
            }
        });

    }

    private void fetchQuickSheetMessages(long historyMsgId) {
        ChatQuickManager.getInstance().loadSheetMessages(app.getUserId(), quickSheetUuId, historyMsgId, this);
    }

    private void fetchChatMessages(long historyMsgId) {
        ChatFreeManager.getInstance().loadChatMessages(app.getUserId(), sheetId, historyMsgId, this);
    }

    private void fetchPlanMessages(long historyMsgId, long clientId) {
        ChatPlanManager.getInstance().loadClientMessages(app.getUserId(), clientId, historyMsgId, this);
    }

    private void handleCallNotice(int packetCmd, boolean isFromPush, PacketBuff buff, PushMessageEntity pushMessageEntity) {
        String alertMsg = "";
        long noticeMsgId = 0;
        if (!isFromPush) {
            try {
                alertMsg = buff.getString("online_notice");
                noticeMsgId = buff.getLong("msg_id");
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            alertMsg = pushMessageEntity.getContent();
            noticeMsgId = pushMessageEntity.getSheetId();
        }
        LogUtil.verbose("lw", packetCmd + "--" + isFromPush + "--" + noticeMsgId);
        // markSeen returns true for a pair of command and id that has already been handled, so
        // each notice acts only once even if it arrives by both socket and push.
        if (RecentIdFilter.getInstance().markSeen(packetCmd, noticeMsgId)) {
            //当前通知已经处理过了
            return;
        }
        // Only 419 and 418 reach this method. Any other command would pass the dedup check and do
        // nothing.
        if (packetCmd == 419) {
            showEmergencyTimeout(alertMsg, noticeMsgId);
        } else if (packetCmd == 418) {
            // The current dialog is closed before the chat opens, so a stale prompt does not stay
            // over it.
            CustomDialog.dismissCurrent();
            openChatByCallNotice(alertMsg, noticeMsgId);
        }
    }

    private void openChatByCallNotice(String alertMsg, long sheetId) {
        if (!AppUtils.isAppOnForeground(this)) {
            ChatTelManager.getInstance().openChatByCall(this, app.getUserId(), sheetId, alertMsg);
        }
    }


    private void showEmergencyTimeout(final String alertMsg, long sheetId) {
        AppStateManager.getInstance();
        AppStateManager.addForegroundTask(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity != null) {
                    CustomDialog dialog = CustomDialog.createAndShow(activity);
                    dialog.setMessage((CharSequence) alertMsg);
                    dialog.setPositiveText("确定");
                    dialog.setIconRes(R.drawable.dialog_timeout);
                    dialog.show();
                }
            }
        });

        if (!AppUtils.isAppOnForeground(this)) {
            ChatTelManager.getInstance().openChatByCall(this, app.getUserId(), sheetId, alertMsg);
        }

        messageCenter.dispatch(20, 500, 1066, null);
    }

    private void notifyQueuedQuick(List<QuickRecordQueueBean> queueList) {

        // Only the last queued entry is shown. Earlier entries in the queue are skipped. The list
        // must not be empty, and the caller checks the count before calling.
        QuickRecordQueueBean bean = queueList.get(queueList.size() - 1);
        long friendId = bean.getFriendId();
        String friendName = bean.getFriendName();
        String headUrl = bean.getFriendHeadUrl();
        final String sheetUuId = bean.getSheetUuid();
        int countDownDuration = bean.getCountDownDuration();
        final boolean isAppOnForeground = AppUtils.isAppOnForeground(this);
        SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this, "排队待接诊急诊单 sheetUuid = " + sheetUuId + ",friendName = " + friendName + ",friendId =" + friendId + ",isAppOnForeground = "+isAppOnForeground+",countDownDuration = "+countDownDuration);
        final Bundle bundle = new Bundle();
        bundle.putLong("friendId", friendId);
        bundle.putString("headUrl", headUrl);
        bundle.putString("friendName", friendName);
        bundle.putString("sheetUuId", sheetUuId);
        bundle.putLong("recordBeginTime", System.currentTimeMillis());
        bundle.putInt("countDownDuration", countDownDuration);
        if (!isAppOnForeground) {
            DelayedStringSetCache cache = DelayedStringSetCache.getInstance();
            // The background notification for a sheet is shown only while the cache still reports
            // it as available. The id is then added and scheduled for removal, so a repeat within
            // that window stays silent.
            if (cache.isAvailable(sheetUuId)) {
                ChatQuickManager.getInstance().showReceptionNotification(this, friendName);
                cache.add(sheetUuId);
                cache.removeDelayed(sheetUuId);
            }
            // In the background the home screen is still brought forward even when the
            // notification was skipped.
            final Intent intent = new Intent(this, HomePageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // The reception dialog is queued for the next time the app is in front. When in front, the
        // bundle's begin time is the time the list was received.
        AppStateManager.addForegroundQuickDialogTask(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity != null) {
                    ChatQuickManager.getInstance().showReceptionDialog(activity, 1, bundle);
                }
            }
        });
    }

    private void handleTelStatusChange() {
        fetchTelRecordInfo();
        messageCenter.dispatch(20, 500, 1056, null);
    }

    /**
     * Offline type 0 means no forced offline. Only types 1 to 3 map to a dialog status, and the
     * dialog is shown only in the foreground. The state query through uiHandler runs for any
     * nonzero type.
     */
    private void handleEmergencyOffline(int offlineType) {
        if (uiHandler != null && offlineType != 0) {
            uiHandler.sendEmptyMessage(3);
        }
        if (AppUtils.isAppOnForeground(this)) {
            if(offlineType != 0) {
                SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this, "急诊状态被动下线 offlineType = " + offlineType);
            }
            // 下线类型对应的接诊弹窗状态
            final int status;
            switch (offlineType) {
                case 1:
                    status = 2;
                    break;
                case 2:
                    status = 4;
                    break;
                case 3:
                    status = 5;
                    break;
                default:
                    status = 0;
                    break;
            }
            if (status != 0) {
                AppStateManager.getInstance();
                AppStateManager.addForegroundTask(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = ActivityStack.getInstance().getTopActivity();
                        if (activity != null) {
                            ChatQuickManager.getInstance().showReceptionDialog(activity, status, null);
                        }
                    }
                });
            }
        }
    }

    private void fetchQuickRecords() {
        ChatQuickManager.getInstance().queryQuickRecordList(app.getUserId(), this);
    }

    private void fetchQuickRecordInfo() {
        ChatQuickManager.getInstance().loadQuickRecordInfo(app.getUserId(), QuickChatDao.getMaxMsgId(this, app.getUserId()), this);
    }

    private void fetchPlanRecords() {
        ChatPlanManager.getInstance().loadPlanHistory(app.getUserId(), PlanDao.getMaxMsgId(this, app.getUserId()), this);
    }

    private void fetchChatRecords() {
        ChatFreeManager.getInstance().loadHistory(app.getUserId(), RecordChatDao.getMaxMsgId(this, app.getUserId()), this);
    }

    private synchronized void saveQuickMessages(final ArrayList<ChatMsg> msgList, boolean mayHavePendingMsgs) {
        LogUtil.debug(TAG, "readQuickMsgToDb======================");
        final int size = msgList.size();
        for (int i = 0; i < size; i++) {
            ChatMsg msg = msgList.get(i);
            // Messages of type 3 name a file that is downloaded synchronously before the insert,
            // keyed by content in pendingMsgs. This blocks the calling thread until the fetch
            // returns.
            if (msg.getMsgType() == 3) {
                //如果是需要下载图片,添加到关联等到完成后通知
                pendingMsgs.put(msg.getMsgContent(), msg);
                FileCacheManager.CacheTask task = new FileCacheManager.CacheTask(msg.getMsgContent(), 3);
                boolean isDownloadSucess = FileCacheManager.getInstance(this).fetchSync(task, false);
                LogUtil.debug(TAG, "readQuickMsgToDb isDownloadSucess  = " + isDownloadSucess);
            }
            ChatQuickManager.getInstance().insertQuickMessage(app.getUserId(), msg, mayHavePendingMsgs, quickRealtime, this);

            // 来自对方的新消息
            if (msg.getMsgDirect() == 2) {

                int recordType = msg.getContentType();
                // Content types 1 and 2 are stored but never produce a notification or a dispatch.
                boolean isFollowUpSuggest = recordType == 2 || recordType == 1;
                if (!isFollowUpSuggest) {
                    if (!AppUtils.isAppOnForeground(this)) {
                        //处于后台时显示通知
                        showMsgNotify(msg, 1);
                    } else {
                        messageCenter.dispatch(10, 500, 1026, msg);
                    }
                }
            }
        }

        // The list is re-fetched only for non-realtime batches that are not history. History
        // batches and realtime inserts stop here, so the fetch is not repeated.
        if (!quickRealtime) {
            if (mayHavePendingMsgs) {
                LogUtil.debug(TAG, "readQuickMsgToDb isHistoryMsg == true");
            } else {
                LogUtil.debug(TAG, "readQuickMsgToDb queryQuickRecordMsgList");
                fetchQuickRecordInfo();
            }
        }
    }


    private void saveQuickRecords(List<RecordQuickDbBean> recordList) {
        //获取数据到本地库
        int size = recordList.size();
        String sheetUuId;
        String recordCreateTime;
        int recordState;
        long friendCliendId;
        String quickFriendName;
        String quickFriendHeadImg;
        String quickFriendLocation;

        String evaluateStar;
        long currentOrderDuration;
        int isEvaluated;

        long currentTimeMillis = System.currentTimeMillis();
        long serviceTimeCount;
        // A value of -1 means no record has been processed yet. The cap on the service duration
        // applies only from the second record on. If the list is empty, -1 is what gets dispatched
        // after the loop.
        long quickRecordBeginTime = -1;
        long currentOrderBeginTime;

        int consulterId;
        String consulterName;
        String consulterAvatar;
        String consulterAge;
        int consulterGender;
        String consulterDate;
        int consulterType;

        int patientType;
        int isVip;
        String diseasePicList;
        String diseaseDesp;
        int isFirstQuestion;

        String caseDesc;
        int allergyState;
        String allergy;

        String localCreateTime = String.valueOf(currentTimeMillis);
        int isPaid;
        for (int i = 0; i < size; ++i) {
            RecordQuickDbBean recordQuickDbBean = recordList.get(i);
            sheetUuId = recordQuickDbBean.getSheetUuId();
            recordCreateTime = recordQuickDbBean.getRecordCreateTime();
            recordState = recordQuickDbBean.getRecordState();

            friendCliendId = recordQuickDbBean.getFriendCliendId();
            quickFriendName = recordQuickDbBean.getFriendName();
            quickFriendHeadImg = recordQuickDbBean.getFriendHeadImg();
            quickFriendLocation = recordQuickDbBean.getRecordLocation();

            evaluateStar = recordQuickDbBean.getEvaluateStar();
            currentOrderDuration = recordQuickDbBean.getCurrentOrderDuration();
            // The server sends the elapsed duration in seconds, so it is scaled to milliseconds
            // before being subtracted from now. Example: 90 s elapsed at now = 1,000,000 ms gives
            // a begin time of 910,000 ms.
            currentOrderBeginTime = currentTimeMillis - currentOrderDuration * 1000;

            // The running total is read again on every pass, but from the second record on, the
            // previous record's result caps it. Example: total 600, durations 100 then 50. The
            // first pass gives 500. The second pass gives 550, which is at least 500, so it is
            // capped to 500.
            serviceTimeCount = DoctorPrefs.getTotalOnlineDuration(this);
            long finalServiceDuration = serviceTimeCount - currentOrderDuration;
            if (quickRecordBeginTime != -1 && finalServiceDuration >= quickRecordBeginTime) {
                finalServiceDuration = quickRecordBeginTime;
            }

            isEvaluated = recordQuickDbBean.getIsEvaluated();
            isPaid = recordQuickDbBean.getIsPaid();

            consulterId = recordQuickDbBean.getConsulterId();
            consulterName = recordQuickDbBean.getConsulterName();
            consulterAvatar = recordQuickDbBean.getConsulterAvatar();
            consulterAge = recordQuickDbBean.getConsulterAge();
            consulterGender = recordQuickDbBean.getConsulterGender();
            consulterDate = recordQuickDbBean.getConsulterDate();
            consulterType = recordQuickDbBean.getConsulterType();

            patientType = recordQuickDbBean.getPatientType();
            isVip = recordQuickDbBean.getIsVip();

            diseasePicList = recordQuickDbBean.getDiseasePicList();
            diseaseDesp = recordQuickDbBean.getDiseaseDesp();
            isFirstQuestion = recordQuickDbBean.getIsFirstQuestion();

            caseDesc = recordQuickDbBean.getCaseDesc();
            allergyState = recordQuickDbBean.getAllergyState();
            allergy = recordQuickDbBean.getAllergy();

            // The sheet uuid identifies the record. An existing row is updated in place, and
            // insert is used only the first time.
            if (!QuickChatDao.existsRecord(this, app.getUserId(), sheetUuId)) {
                QuickChatDao.insertQuickRecordFull(this, sheetUuId,
                        recordState, 0, app.getUserId(), friendCliendId, recordCreateTime,
                        quickFriendHeadImg, quickFriendName, localCreateTime, quickFriendLocation, evaluateStar,
                        currentOrderBeginTime, isEvaluated, isPaid,
                        consulterId, consulterName, consulterAvatar, consulterGender,
                        consulterAge, consulterDate, consulterType, patientType, isVip, diseasePicList, diseaseDesp, isFirstQuestion, caseDesc, allergyState, allergy);
            } else {
                QuickChatDao.updateQuickRecord(this, recordState, quickFriendHeadImg, quickFriendName, localCreateTime, quickFriendLocation, evaluateStar, currentOrderBeginTime, friendCliendId, app.getUserId(), sheetUuId, isPaid, consulterId, consulterName, consulterAvatar, consulterGender, consulterAge, consulterDate, consulterType, patientType, isVip, diseasePicList, diseaseDesp, caseDesc);
                // Only records with a positive consulter id notify listeners of the change.
                if (consulterId > 0) {
                    messageCenter.dispatch(9, 500, 1070, recordQuickDbBean);
                }
            }
            // This carries the value into the next pass as the upper bound. After the loop it
            // holds the last record's figure, and that figure is what gets dispatched.
            quickRecordBeginTime = finalServiceDuration;
        }

        messageCenter.dispatch(8, 500, 1020, quickRecordBeginTime);
        messageCenter.dispatch(8, 500, 1015, null);

    }

    private synchronized void savePlanMessages(ArrayList<ChatMsg> chatMsgList, boolean mayHavePendingMsgs) {
        int size = chatMsgList.size();
        for (int i = 0; i < size; i++) {
            ChatMsg msg = chatMsgList.get(i);
            LogUtil.debug(TAG, "readPlanMsgToDb msg.getMSGiD  = " + msg.getMsgId() + ",msgContent = " + msg.getMsgContent());
            PlanMsgContentEntity planMsgContentEntity = MsgContentParser.parsePlanMsg(msg.getMsgContent());
            if (planMsgContentEntity != null) {
                PlanMsgContentEntity.MsgContentEntity msgContentEntity = planMsgContentEntity.getMsgContent();
                if ((msgContentEntity != null)) {
                    // Only plan messages of type 0 with inner type 3 download a file first.
                    if ((planMsgContentEntity.getMsgType() == 0) && msgContentEntity.getType() == 3) {
                        //如果是需要下载图片,添加到关联等到完成后通知
                        pendingMsgs.put(msg.getMsgContent(), msg);
                        FileCacheManager.CacheTask task = new FileCacheManager.CacheTask(msg.getMsgContent(), 3);
                        boolean isDownloadSucess = FileCacheManager.getInstance(this).fetchSync(task, false);
                        LogUtil.debug(TAG, "readPlanMsgToDb isDownloadSucess  = " + isDownloadSucess);
                    }
                    if (msg.getMsgDirect() == 2 && !AppUtils.isAppOnForeground(this)) {
                        showMsgNotify(msg, 3);
                    }
                }
            }
            // 保存聊天消息到数据库
            ChatPlanManager.getInstance().insertMessage(app.getUserId(), msg, mayHavePendingMsgs, planRealtime, this);
        }
        if (!planRealtime) {
            if (mayHavePendingMsgs) {
                LogUtil.debug(TAG, "readPlanMsgToDb isHistoryMsg == true");
            } else {
                fetchPlanRecords();
            }
        }
    }

    private synchronized void savePlanRecords(PlanRecordListResult planRecordListResult) {
        RecordPlanDbBean RecordPlanDbBean;
        String updateTime = String.valueOf(System.currentTimeMillis());
        List<RecordPlanDbBean> recordList = planRecordListResult.getRecordList();
        for (int i = 0; i < recordList.size(); i++) {
            RecordPlanDbBean = recordList.get(i);
            if (!PlanDao.hasPlanRecord(this, RecordPlanDbBean.getUserId(), RecordPlanDbBean.getClientId())) {
                PlanDao.insertPlanRecord(this,
                        RecordPlanDbBean.getRecordState(),
                        RecordPlanDbBean.getClientId(),
                        RecordPlanDbBean.getFriendHeadImg(),
                        RecordPlanDbBean.getFriendName(),
                        RecordPlanDbBean.getFriendLocation(),
                        RecordPlanDbBean.getPlanCount(),
                        RecordPlanDbBean.getMsgContent(),
                        RecordPlanDbBean.getMsgDirect(),
                        RecordPlanDbBean.getRecordLastRspTime(),
                        RecordPlanDbBean.getUnReadCount(),
                        RecordPlanDbBean.getUserId(),
                        RecordPlanDbBean.getRecordIsSetRedPoint(),
                        updateTime);
            } else {
                PlanDao.updatePlanRecord(this, RecordPlanDbBean.getClientId(), RecordPlanDbBean.getUserId(), RecordPlanDbBean);
                //判断本地数据库对应的消息是不是已撤回
                boolean isWithdraw = PlanDao.hasMsgContent(this, RecordPlanDbBean.getUserId(), RecordPlanDbBean.getClientId(), RecordPlanDbBean.getMsgContent());
                if (!isWithdraw) {
                    PlanDao.resetPlanRecordState(this, RecordPlanDbBean.getClientId(), RecordPlanDbBean.getUserId());
                }
            }
        }
    }

    @Override
    public void onRecordList(RecordListResult result, long pullTime) {
        if (result != null) {
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"getUnResolveRecordListSuccess response.size() = " + result.getRecordCnt() + ",max recordLastRspTime = " + pullTime);
            int recordCnt = result.getRecordCnt();
            if (recordCnt > 0) {
                saveConsultRecords(result);
                ChatFreeManager.getInstance().fetchRecordList(app.getUserId(), RecordChatDao.getMaxRspTime(this, app.getUserId()), this);
            } else {
                // An empty record count ends the fetch chain, and the UI is told the sync has
                // settled and its badges refreshed.
                messageCenter.dispatch(1, 500, 1001, true);
                resetBadges();
                messageCenter.dispatch(19, 500, 1000, null);
                messageCenter.dispatch(3, 500, 1002, null);
                messageCenter.dispatch(5, 500, 1005, null);
                messageCenter.dispatch(11, 500, 1023, null);
                messageCenter.dispatch(5, 500, 1025, null);
                messageCenter.dispatch(5, 500, 1031, null);
                messageCenter.dispatch(12, 500, 1034, null);
            }
        }
    }

    private synchronized void saveConsultRecords(RecordListResult result) {
        String updateTime = String.valueOf(System.currentTimeMillis());
        List<RecordDbBean> recordList = result.getRecordList();
        for (int i = 0; i < recordList.size(); i++) {
            RecordDbBean recordDbBean = recordList.get(i);
            long parsedTime = Tools.parseTimeOrNow(recordDbBean.getRecordCreateTime());
            int unReadCount;
            //1.判断一下数据库是否存在对应sheeiId的表格
            if (!RecordChatDao.hasRecord(this, recordDbBean.getUserId(), recordDbBean.getSheetId())) {
                //不存在改表则直接插入
                int readStatus = recordDbBean.getRecordIsRead();
                if (readStatus == 0) {
                    unReadCount = RecordChatDao.countUnreadChat(this, recordDbBean.getUserId(), recordDbBean.getFriendCliendId(), recordDbBean.getSheetId());
                    unReadCount += 1;
                } else {
                    unReadCount = RecordChatDao.countUnreadChat(this, recordDbBean.getUserId(), recordDbBean.getFriendCliendId(), recordDbBean.getSheetId());
                }
                LogUtil.verbose("xu","insertRecordToDb---不存在--addConsultData:"+recordDbBean.getMsgContent());
                RecordChatDao.insertConsultRecord(this,
                        recordDbBean.getSheetId(),
                        recordDbBean.getRecordState(),
                        recordDbBean.getRecordLastRspTime(),
                        unReadCount,
                        recordDbBean.getUserId(),
                        recordDbBean.getFriendCliendId(),
                        recordDbBean.getRecordContent(),
                        recordDbBean.getRecordSympList(),
                        recordDbBean.getRecordPicList(),
                        recordDbBean.getRecordStartTime(),
                        recordDbBean.getRecordDuration(),
                        String.valueOf(parsedTime),
                        recordDbBean.getFriendHeadImg(),
                        recordDbBean.getFriendName(),
                        recordDbBean.getDoctorAnalysis(),
                        recordDbBean.getDoctorAdvice(),
                        recordDbBean.getFeedbackResource(),
                        readStatus,
                        updateTime,
                        recordDbBean.getRecordLocation(),
                        recordDbBean.getRecordBabyGender(),
                        recordDbBean.getRecordbabyMotherAge(),
                        recordDbBean.getRecordBabyAge(),
                        recordDbBean.getRecordPatientType(),
                        recordDbBean.getBeenHospital(),
                        recordDbBean.getSymptoms(),
                        recordDbBean.getProblem(),
                        recordDbBean.getConsulterName(),
                        recordDbBean.getConsulterAvatar(),
                        recordDbBean.getConsulterId(),
                        recordDbBean.getConsulterType(),
                        recordDbBean.getCanVoice(),
                        recordDbBean.getIsVip(),
                        recordDbBean.getIsFirstQuestion(),
                        recordDbBean.getAllergyState(),
                        recordDbBean.getAllergy());

                // When more than one item is unread, the latest stored chat becomes the record's
                // last message. Content type 101 also writes back the count minus the one added
                // above.
                if (unReadCount > 1) {
                    LogUtil.verbose("xu","查询最新的一条聊天记录消息---unreadCount----");
                    ChatHistoryDbBean latestChat = RecordChatDao.getLatestChat(this, recordDbBean.getUserId(), recordDbBean.getFriendCliendId(), recordDbBean.getSheetId());
                    if(latestChat != null) {
                        if(latestChat.getContentType() == 101){
                            RecordChatDao.updateWithdrawAndUnread(0,this,
                                    recordDbBean.getSheetId(),
                                    recordDbBean.getFriendCliendId(),
                                    recordDbBean.getUserId(),
                                    latestChat.getMsgStr(),
                                    latestChat.getMsgTime(),
                                    latestChat.getMsgType(),
                                    0,
                                    1,
                                    latestChat.getContentType(),
                                    unReadCount - 1);
                        }else {
                            RecordChatDao.updateWithdrawState(0,this,
                                    recordDbBean.getSheetId(),
                                    recordDbBean.getFriendCliendId(),
                                    recordDbBean.getUserId(),
                                    latestChat.getMsgStr(),
                                    latestChat.getMsgTime(),
                                    latestChat.getMsgType(),
                                    0,
                                    1,
                                    latestChat.getContentType());
                        }
                    }
                }

                //同时显示notify,如果此时处于后台
                if (!AppUtils.isAppOnForeground(this)) {
                    notifyNewConsult(recordDbBean);
                }
            } else {
                //2.如果存在对应sheetId的表格,更新时间和状态
                LogUtil.verbose("xu", "问题单已存在 sheeid =  " + recordDbBean.getSheetId() + ",更新时间 recordDbBean.getRecordLastRspTime() = " + recordDbBean.getRecordLastRspTime() + ",问题单状态 recordState = " + recordDbBean.getRecordState());
                RecordChatDao.updateLastRspTime(this, recordDbBean.getFriendCliendId(), recordDbBean.getUserId(), recordDbBean.getSheetId(), recordDbBean.getRecordLastRspTime(), recordDbBean.getRecordState());
            }
        }
    }

    private void notifyNewConsult(final RecordDbBean recordDbBean) {
        if (app != null) {
            final String userId = app.getUserId();
            fetchFriendForRecord(userId, recordDbBean.getFriendCliendId(), recordDbBean);
        }
    }

    private void fetchFriendForRecord(String userId, final long friendId, final RecordDbBean recordDbBean) {
        ContactFriendRequest request = new ContactFriendRequest(this);
        request.registerListener(47, new Request.SuccessResponseListner() {

            @Override
            public void onSucess(int reqId, Object response) {
                ContactFriendDbBean friend = (ContactFriendDbBean) response;
                if (friend != null) {
                    String friendName = AppHelper.firstNonEmpty(friend.getFriendName(), friend.getFriendNickName(), friend.getClientId());
                    ChatFreeManager.getInstance().openChatFromRecord(NewMsgNotifyReceiverService.this, friendName, recordDbBean);
                }
            }
        }, new Request.FailResponseListner() {

            @Override
            public void onFailure(int requestCode, int error, int subErr, String errDesc) {
                ChatFreeManager.getInstance().openChatFromRecord(NewMsgNotifyReceiverService.this, "用户", recordDbBean);
            }
        });
        request.setUserId(userId);
        request.setClientId(friendId);
        request.submit(true);
    }

    private void showMsgNotify(final ChatMsg msg, final int chatType) {
        LogUtil.warn(TAG, "******************showMsgNotify=================");
        if (app != null) {
            String userId = app.getUserId();
            // Plan chats are keyed by client id. Every other chat type looks up the sender id.
            if (chatType == 3) {
                fetchFriendForMsg(userId, msg.getClientId(), msg, chatType);
            } else {
                fetchFriendForMsg(userId, msg.getFromId(), msg, chatType);
            }
        }
    }

    private void fetchFriendForMsg(String userId, final long clientId, final ChatMsg msg, final int chatType) {
        ContactFriendRequest request = new ContactFriendRequest(this);
        request.registerListener(47, new Request.SuccessResponseListner() {

            @Override
            public void onSucess(int reqId, Object response) {
                ContactFriendDbBean friend = (ContactFriendDbBean) response;
                showMsgNotifyWithFriend(clientId, msg, chatType, friend);
            }
        }, new Request.FailResponseListner() {

            @Override
            public void onFailure(int requestCode, int error, int subErr, String errDesc) {
                // When the friend lookup fails, the notification is still shown with a placeholder
                // contact.
                showMsgNotifyWithFriend(clientId, msg, chatType, null);
            }
        });
        request.setUserId(userId);
        request.setClientId(clientId);
        request.submit(true);
    }

    private void showMsgNotifyWithFriend(final long friendClientId, final ChatMsg chatMsg, final int chatType, final ContactFriendDbBean friend) {

        ContactFriendDbBean contact;
        // The placeholder keeps the client id, so firstNonEmpty can fall back to it.
        if (friend == null) {
            contact = new ContactFriendDbBean();
            contact.setFriendName("用户");
            contact.setClientId(friendClientId);
        } else {
            contact = friend;
        }

        final ContactFriendDbBean contactFriendDbBean = contact;

        final String friendName = AppHelper.firstNonEmpty(contactFriendDbBean.getFriendName(), contactFriendDbBean.getFriendNickName(), contactFriendDbBean.getClientId());

        // Chat types: 0 free, 1 quick, 2 tel, 3 plan. Each loads the local record, and if it is
        // missing, fetches it from the server first. The last flag marks the fetched case.
        if (chatType == 0) {
            final RecordDbBean record = RecordChatDao.getRecord(this, app.getUserId(), chatMsg.getSheetId());
            if (record == null) {
                RecordDetailRequest request = new RecordDetailRequest(NewMsgNotifyReceiverService.this);
                request.registerListener(45, new Request.SuccessResponseListner() {

                    @Override
                    public void onSucess(int reqId, Object response) {
                        RecordDbBean recordDbBean = (RecordDbBean) response;
                        if (recordDbBean != null) {
                            ChatFreeManager.getInstance().openChatWithFriend(NewMsgNotifyReceiverService.this, recordDbBean, friendName, chatMsg, contactFriendDbBean, true);
                        }
                    }
                }, NewMsgNotifyReceiverService.this);

                request.setUserId(app.getUserId());
                request.setSheetId(chatMsg.getSheetId());
                request.submit();
            } else {
                ChatFreeManager.getInstance().openChatWithFriend(NewMsgNotifyReceiverService.this, record, friendName, chatMsg, contactFriendDbBean, false);
            }

        } else if (chatType == 1) {
            // 查询接诊详情
            final RecordQuickDbBean recordQuickDbBean = QuickChatDao.queryRecord(this, app.getUserId(), chatMsg.getSheetUuid());
            if (recordQuickDbBean != null) {
                LogUtil.verbose("xu", "recordQuickDbBean!=null");
                ChatQuickManager.getInstance().showQuickFreeMsgNotify(this, recordQuickDbBean, friendName, chatMsg, contactFriendDbBean, false);
            } else {
                LogUtil.debug(TAG, "***************zf doShowMsgNotifyrequestFriendInfo CHAT_TYPE_QUICK GetQuickSingleRecordRequest : userId = " + app.getUserId() + ",sheetUuId = " + chatMsg.getSheetUuid());
                RecordQuickDetailRequest quickRequest = new RecordQuickDetailRequest(NewMsgNotifyReceiverService.this);
                quickRequest.registerListener(84, new Request.SuccessResponseListner() {
                    @Override
                    public void onSucess(int reqId, Object response) {
                        RecordQuickDbBean recordDbBean = (RecordQuickDbBean) response;
                        if (recordDbBean != null) {
                            LogUtil.verbose("xu", "onSucess---84---score:"+recordDbBean.getScore());
                            ChatQuickManager.getInstance().showQuickFreeMsgNotify(NewMsgNotifyReceiverService.this, recordDbBean, friendName, chatMsg, contactFriendDbBean, true);
                        }
                    }
                }, NewMsgNotifyReceiverService.this);
                quickRequest.setUserId(app.getUserId());
                quickRequest.setSheetUuid(chatMsg.getSheetUuid());
                quickRequest.submit();
            }
        } else if (chatType == 2) {
            RecordTelDbBean recordTelDbBean = TelRecordDao.queryRecord(this, app.getUserId(), chatMsg.getCallId());
            ChatTelManager.getInstance().openChatWithMsg(this, recordTelDbBean, friendName, chatMsg);
        } else if (chatType == 3) {
            final RecordPlanDbBean record = PlanDao.getPlanRecord(this, app.getUserId(), chatMsg.getClientId());
            if (record != null) {
                ChatPlanManager.getInstance().showPlanNotify(this, record, friendName, chatMsg, contactFriendDbBean, false);
            } else {
                RecordPlanRequest request = new RecordPlanRequest(NewMsgNotifyReceiverService.this);
                request.registerListener(176, new Request.SuccessResponseListner() {

                    @Override
                    public void onSucess(int reqId, Object response) {
                        RecordPlanDbBean recordDbBean = (RecordPlanDbBean) response;
                        if (recordDbBean != null) {
                            ChatPlanManager.getInstance().showPlanNotify(NewMsgNotifyReceiverService.this, recordDbBean, friendName, chatMsg, contactFriendDbBean, true);
                        }
                    }
                }, NewMsgNotifyReceiverService.this);

                request.setUserId(app.getUserId());
                request.setClientId(chatMsg.getClientId());
                request.submit();
            }
        }
    }

    @Override
    public void onPlanRecords(PlanRecordListResult response, long maxRecordLastRspTime) {
        if (response != null) {
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"plan getPlanResolveRecordListSuccess response.size() = " + response.getRecordCnt() + ",max recordLastRspTime = " + maxRecordLastRspTime);
            int recordCnt = response.getRecordCnt();
            // A non-empty page is saved and the next page is requested from the newest stored
            // response time. An empty page ends the chain.
            if (recordCnt > 0) {
                savePlanRecords(response);
                ChatPlanManager.getInstance().loadPlanRecords(app.getUserId(), PlanDao.getMaxRecordLastRspTime(this, app.getUserId()), this);
            } else {
                messageCenter.dispatch(29, 500, 1076, true);
                resetBadges();
                messageCenter.dispatch(28, 500, 1074, null);
                messageCenter.dispatch(11, 500, 1079, null);
                messageCenter.dispatch(3, 500, 1002, null);
            }
        }
    }

    @Override
    public void onQuickRecordList(QuickRecordListResult response) {
        if (response != null) {
            long totalDuration = response.getOnlineDuration();
            long finishDuration = response.getTotalDuration();
            int durationPerOrder = response.getDurationPerOrder();
            final int offlineType = response.getOfflineType();
            // Any value other than 0 counts as open.
            if(response.getIsEmergencyOpen() ==0){
                DoctorPrefs.setEmergencyOnlineSwitch(this, false);
            }else {
                DoctorPrefs.setEmergencyOnlineSwitch(this, true);
            }
            DoctorPrefs.setDurationPerOrder(this, durationPerOrder);
            DoctorPrefs.setSurplusOnlineDuration(this, totalDuration);
            DoctorPrefs.setTotalOnlineDuration(this, finishDuration);
            // All record states are reset first, and then the lists below reapply them. This order
            // lets records that are missing from the response keep the reset state.
            QuickChatDao.setAllRecordState(this, app.getUserId());
            String unResovedSheetIds = QuickChatDao.getUnEvaluatedSheetIds(this, app.getUserId());
            LogUtil.debug(TAG, "unEvaluatedIds = " + unResovedSheetIds);
            if (!TextUtils.isEmpty(unResovedSheetIds)) {
                ChatQuickManager.getInstance().queryEvaluateStates(app.getUserId(), unResovedSheetIds, this);
            }
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"获取急诊列表成功返回 getQuickRecordListSuccess ,getQueueCnt = "+response.getQueueCnt()+",getCancelCnt = "+response.getCancelCnt()+",getRecordCnt = "+response.getRecordCnt());
            // Queue, cancel and record handling run in this fixed order, and the offline check
            // runs only when nothing is queued.
            if (response.getQueueCnt() > 0) {
                notifyQueuedQuick(response.getQueueList());
            }

            if (response.getCancelCnt() > 0) {
                saveQuickCancels(response.getCancelList());
            }

            if (response.getRecordCnt() > 0) {
                saveQuickRecords(response.getRecordList());
            }

            // The offline state is checked only when no one is queued, so a queued reception is
            // not covered by an offline dialog.
            if (response.getQueueCnt() == 0) {
                handleEmergencyOffline(offlineType);
            }
            // The online state manager asks the server again (message 3) when its quick state
            // differs from this answer's, as after login, unless a forced offline has just asked.
            if ((totalDuration > 0) != OnlineStateManager.getInstance().isTelOnline() && !uiHandler.hasMessages(3)) {
                uiHandler.sendEmptyMessage(3);
            }
            QuickChatDao.markSystemMessages(this, app.getUserId());
        }

    }

    private void resetBadges() {
        messageCenter.dispatch(1, 500, 1033, null);
        messageCenter.dispatch(9, 500, 1032, true);
        messageCenter.dispatch(20, 500, 1059, true);
        messageCenter.dispatch(29, 500, 1077, null);
    }

    private void saveQuickCancels(List<QuickRecordCancelBean> cancelList) {
        String quickLastRspTime = String.valueOf(System.currentTimeMillis());
        for (int j = 0; j < cancelList.size(); j++) {
            QuickRecordCancelBean quickRecordCancelBean = cancelList.get(j);
            long friendId = quickRecordCancelBean.getFriendId();
            String friendName = quickRecordCancelBean.getFriendName();
            String friendHeadUrl = quickRecordCancelBean.getFriendHeadUrl();
            String sheetUuId = quickRecordCancelBean.getSheetUuid();
            int cancelType = quickRecordCancelBean.getCancelType();
            String recordLocation = quickRecordCancelBean.getLocation();
            String recordCreateTime = quickRecordCancelBean.getCreateTime();
            boolean existsRecord = QuickChatDao.existsRecord(this, app.getUserId(), sheetUuId);
            if (!existsRecord) {
                QuickChatDao.insertQuickRecord(this, sheetUuId, 0, 0,
                        app.getUserId(), friendId, recordCreateTime, friendHeadUrl, friendName, quickLastRspTime, recordLocation, "0", 0L, 0, 0, 1, cancelType);
            } else {
                QuickChatDao.updateCancelInfo(this, friendId, app.getUserId(), sheetUuId, 1, cancelType);
            }
            messageCenter.dispatch(8, 500, 1015, null);
        }
    }

    @Override
    public void onCallInfoLoaded(TelRecordSummary summary) {
        // The sync time is recorded before any list is processed, so a later failure still counts
        // as synced.
        if (summary != null) {
            SyncState.lastSyncTime = System.currentTimeMillis();
            int serverStatus = summary.getServerStatus();
            long remainDuration = summary.getRemainDuration();
            long totalDuration = summary.getTotalDuration();
            DoctorPrefs.setTelServerStatus(this, serverStatus);
            DoctorPrefs.setTelTotalOnlineDuration(this, totalDuration);
            DoctorPrefs.setTelSurplusOnlineDuration(this, remainDuration);
            // The same for the phone state, which the manager reads as isEmergencyOnline().
            if ((remainDuration > 0) != OnlineStateManager.getInstance().isEmergencyOnline() && !uiHandler.hasMessages(3)) {
                uiHandler.sendEmptyMessage(3);
            }
            String localCreateTime = String.valueOf(System.currentTimeMillis());
            List<RecordTelDbBean> waitingList = summary.getWaitingList();
            List<RecordTelDbBean> inServiceList = summary.getInServiceList();
            List<RecordTelDbBean> reservationList = summary.getReservationList();
            List<RecordTelDbBean> completeList = summary.getCompleteList();
            int recordIsRead = 0;
            // Ids still in these lists after the loops are the ones the server no longer returned.
            // Both save methods remove each id they update, so only missing ids are left.
            List<Long> unResolveIds = TelRecordDao.queryPendingCallIds(this, app.getUserId());
            List<Long> unResolveTelIds = TelRecordDao.queryReservationIds(this, app.getUserId());
            // The read value passed to each record is a running index shared across all four
            // lists, not a flag. With 2 waiting records and 3 in-service records, the in-service
            // records get 2, 3 and 4, and the next list continues at 5.
            for (int i = 0; i < waitingList.size(); i++) {
                RecordTelDbBean recordTelDbBean = waitingList.get(i);
                saveTelRecord(recordTelDbBean, recordIsRead, localCreateTime, unResolveIds);
                recordIsRead++;
            }

            for (int i = 0; i < inServiceList.size(); i++) {
                RecordTelDbBean recordTelDbBean = inServiceList.get(i);
                saveTelRecord(recordTelDbBean, recordIsRead, localCreateTime, unResolveIds);
                recordIsRead++;
            }

            for (int i = 0; i < reservationList.size(); i++) {
                RecordTelDbBean recordTelDbBean = reservationList.get(i);
                saveTelReservation(recordTelDbBean, recordIsRead, localCreateTime, unResolveTelIds);
                recordIsRead++;
            }

            for (int i = 0; i < completeList.size(); i++) {
                RecordTelDbBean recordTelDbBean = completeList.get(i);
                saveTelRecord(recordTelDbBean, recordIsRead, localCreateTime, unResolveIds);
                recordIsRead++;
            }


            //本次返回中没有的电话订单id
            String removeSheetIds = ClickUtil.joinIds(unResolveIds);
            if (!TextUtils.isEmpty(removeSheetIds)) {
                //需要更改本地的状态
                TelRecordDao.markRecordsState(NewMsgNotifyReceiverService.this, app.getUserId(), removeSheetIds);
            }

            //本次返回中没有的电话预约单id
            String removeOrderSheetIds = ClickUtil.joinIds(unResolveTelIds);
            if (!TextUtils.isEmpty(removeOrderSheetIds)) {
                //需要更改本地的状态
                TelRecordDao.deleteReservationRecords(NewMsgNotifyReceiverService.this, app.getUserId(), removeOrderSheetIds);
            }

            messageCenter.dispatch(18, 500, 1057, null);
        }
    }

    private void saveTelReservation(RecordTelDbBean recordTelDbBean, int recordIsRead, String localCreateTime, List<Long> unResolveIds) {
        long recordDbId = recordTelDbBean.getReservationId();
        long recordCreateTime = Tools.parseTimeOrNow(recordTelDbBean.getCallerCreateTime());
        if (!TelRecordDao.hasReservationRecord(this, app.getUserId(), recordDbId)) {

            TelRecordDao.insertReservationRecord(this, app.getUserId(), String.valueOf(recordCreateTime), recordTelDbBean);
        } else {
            TelRecordDao.updateReservationRecord(this, app.getUserId(), recordTelDbBean.getReservationId(), recordTelDbBean.getRemainDuration(), recordTelDbBean.getEstimatedDuration(), recordTelDbBean.getCallDes(),
                    recordTelDbBean.getPicList(), localCreateTime, recordIsRead, recordTelDbBean.getClientId());
            //删除已存在的预约单id
            if (unResolveIds.contains(recordDbId)) {
                // The id is boxed so that List.remove(Object) is called. Passing a long would
                // select remove(int index) instead.
                unResolveIds.remove(Long.valueOf(recordDbId));
            }
        }
    }

    private void saveTelRecord(RecordTelDbBean recordTelDbBean, int recordIsRead, String localCreateTime, List<Long> unResolveIds) {
        long recordDbId = recordTelDbBean.getCallId();
        long recordCreateTime = Tools.parseTimeOrNow(recordTelDbBean.getCallerCreateTime());
        if (!TelRecordDao.hasRecord(this, app.getUserId(), recordDbId)) {

            TelRecordDao.insertRecord(this, app.getUserId(),
                    recordTelDbBean.getClientId(),
                    recordTelDbBean.getCallId(),
                    recordTelDbBean.getCallerNickName(),
                    recordTelDbBean.getCallerHeadUrl(),
                    String.valueOf(recordCreateTime),
                    recordTelDbBean.getCallDes(),
                    recordTelDbBean.getOrderStatus(),
                    recordTelDbBean.getPicList(),
                    recordTelDbBean.getPhoneStatus(),
                    recordTelDbBean.getClientAssessId(),
                    recordTelDbBean.getEvaluation(),
                    recordTelDbBean.getLastMsg(),
                    recordTelDbBean.getCaseDesc(),
                    recordTelDbBean.getCallDuration(),
                    recordTelDbBean.getCallMoney(),
                    recordTelDbBean.getCallRefundReason(),
                    recordTelDbBean.getCanAppeal(),
                    recordTelDbBean.getAppealState(),
                    recordTelDbBean.getRefundReason(),
                    recordTelDbBean.getHandleStatus(),
                    localCreateTime, recordIsRead, recordTelDbBean.getRecordIsOrder(),
                    recordTelDbBean.getConsulterId(),
                    recordTelDbBean.getConsulterName(),
                    recordTelDbBean.getConsulterAvatar(),
                    recordTelDbBean.getConsulterAge(),
                    recordTelDbBean.getConsulterGender(),
                    recordTelDbBean.getConsulterDate(),
                    recordTelDbBean.getConsulterLocation(),
                    recordTelDbBean.getConsulterType(),
                    recordTelDbBean.getPatientType(),
                    recordTelDbBean.getIsVip(),
                    recordTelDbBean.getAllergyState(),
                    recordTelDbBean.getAllergy(),
                    recordTelDbBean.getIsVisiable(),
                    recordTelDbBean.getLastSeconed());
        } else {
            TelRecordDao.updateRecordBasic(this, app.getUserId(), recordTelDbBean.getCallId(), recordTelDbBean.getCallDes(),
                    recordTelDbBean.getOrderStatus(), recordTelDbBean.getPicList(),
                    recordTelDbBean.getPhoneStatus(),
                    recordTelDbBean.getClientAssessId(),
                    recordTelDbBean.getEvaluation(),
                    recordTelDbBean.getLastMsg(),
                    recordTelDbBean.getCaseDesc(),
                    recordTelDbBean.getCallDuration(),
                    recordTelDbBean.getCallMoney(),
                    recordTelDbBean.getCallRefundReason(),
                    recordTelDbBean.getCanAppeal(),
                    recordTelDbBean.getAppealState(),
                    recordTelDbBean.getRefundReason(),
                    recordTelDbBean.getHandleStatus(),
                    localCreateTime, 0, recordIsRead, recordTelDbBean.getIsVip());
            //删除已存在的电话订单id
            if (unResolveIds.contains(recordDbId)) {
                // The id is boxed so that the element is removed by value, not by index.
                unResolveIds.remove(Long.valueOf(recordDbId));
            }
        }
    }

    @Override
    public void onMessages(ArrayList<ChatMsg> chatMsgList) {
        // A null list ends the chain silently. An empty list still sends the finished signal.
        if (chatMsgList != null) {
            if (chatMsgList.size() > 0) {
                chatRealtime = false;
                saveMessages(chatMsgList, true);
            }
            messageCenter.dispatch(1, 500, 1001, false);
        }
    }

    private synchronized void saveMessages(ArrayList<ChatMsg> chatMsgList, boolean mayHavePendingMsgs) {
        LogUtil.debug("xu", "服务--readMsgToDb----readMsgToDb thread id  = " + Thread.currentThread().getId());
        int size = chatMsgList.size();
        for (int i = 0; i < size; i++) {
            ChatMsg msg = chatMsgList.get(i);
            LogUtil.debug(TAG, "readMsgToDb msg.getMSGiD  = " + msg.getMsgId() + ",msgContent = " + msg.getMsgContent());
            if (msg.getMsgType() == 3) {
                //如果是需要下载图片,添加到关联等到完成后通知
                pendingMsgs.put(msg.getMsgContent(), msg);
                FileCacheManager.CacheTask task = new FileCacheManager.CacheTask(msg.getMsgContent(), 3);
                boolean isDownloadSucess = FileCacheManager.getInstance(this).fetchSync(task, false);
                LogUtil.debug(TAG, "readMsgToDb isDownloadSucess  = " + isDownloadSucess);
            }
            ChatFreeManager.getInstance().insertMessage(app.getUserId(), msg, mayHavePendingMsgs, chatRealtime, this);
            if (msg.getMsgDirect() == 2 && !AppUtils.isAppOnForeground(this)) {
                int contentType = msg.getContentType();
                // Content types 5, 6 and 13 are saved but never produce a background notification.
                if (contentType != 5 && contentType != 6 && contentType != 13) {
                    showMsgNotify(msg, 0);
                }
            }
        }
        // A new batch that is not history triggers another fetch of records. It keeps going until
        // a batch comes back empty.
        if (!chatRealtime) {
            if (mayHavePendingMsgs) {
                LogUtil.debug(TAG, "readMsgToDb isHistoryMsg == true");
            } else {
                LogUtil.debug(TAG, "queryOfflineMessage--");
                fetchChatRecords();
            }
        }
    }

    private synchronized void saveTelMessages(ArrayList<ChatMsg> chatMsgList, boolean mayHavePendingMsgs) {
        ChatMsg chatMsg;
        int size = chatMsgList.size();
        for (int i = 0; i < size; i++) {
            chatMsg = chatMsgList.get(i);
            // History batches stop after saving. Any other batch pulls the next unread call
            // messages.
            ChatTelManager.getInstance().saveMessage(app.getUserId(), chatMsg, mayHavePendingMsgs);
            if (chatMsg.getMsgDirect() == 2 && !AppUtils.isAppOnForeground(this)) {
                showMsgNotify(chatMsg, 2);
            }
        }
        if (mayHavePendingMsgs) {
            LogUtil.debug(TAG, "readTelMsgToDb isHistoryMsg == true");
        } else {
            LogUtil.debug(TAG, "readTelMsgToDb queryTelRecordMsgList");
            fetchUnreadTelRecords();
        }
    }

    @Override
    public synchronized void onMessagesWithId(ArrayList<ChatMsg> chatMsgList, long maxMsgId) {
        if (chatMsgList != null) {
            ChatMsg chatMsg;
            LogUtil.debug(TAG, "getFreeMsgListSuccess response.size() = " + chatMsgList.size());
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"getFreeMsgListSuccess response.size() = " + chatMsgList.size()+",maxMsgId = "+maxMsgId);
            ArrayList<ChatMsg> pendingMsgList = new ArrayList<ChatMsg>();
            ChatMsgDeduper cache = ChatMsgDeduper.getInstance();
            for (int i = 0; i < chatMsgList.size(); i++) {
                chatMsg = chatMsgList.get(i);
                // Only messages the deduper has not seen for channel 0 go forward. Each one is
                // marked right away, so a repeat within the same batch or a later batch is
                // dropped.
                if (cache.isNew(0, chatMsg)) {
                    pendingMsgList.add(chatMsg);
                    cache.markSeen(0, chatMsg);
                }
            }

            for (int i = 0; i < pendingMsgList.size(); i++) {
                long resultMsgId = pendingMsgList.get(i).getMsgId();
                // If any new message has an id below the reported maximum, local history at that
                // maximum is deleted once and the scan stops. A repeated mismatch therefore never
                // triggers a second delete in the same batch.
                if (resultMsgId < maxMsgId) {
                    SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"义诊消息msgId过大-->maxMsgId[" + maxMsgId + "], resultMsgId[" + resultMsgId + "]");
                    RecordChatDao.deleteChatHistory(this, app.getUserId(), maxMsgId);
                    break;
                }
            }
            // Ids above ten billion also clear local history at that id, whether or not the
            // per-message check above matched.
            if (maxMsgId > 10000000000L) {
                RecordChatDao.deleteChatHistory(this, app.getUserId(), maxMsgId);
            }
            // An empty result after dedup means nothing new arrived, so the record list is
            // refreshed from the newest stored response time instead.
            if (pendingMsgList.size() > 0) {
                chatRealtime = false;
                saveMessages(pendingMsgList, false);
            } else {
                ChatFreeManager.getInstance().fetchRecordList(app.getUserId(),RecordChatDao.getMaxRspTime(this, app.getUserId()), this);
            }
        }
    }


    private void fetchUnreadTelRecords() {
        ChatTelManager.getInstance().fetchChatMessages(TelRecordDao.getMaxMsgId(this, app.getUserId()), this);
    }
    private void fetchTelRecordInfo() {
        ChatTelManager.getInstance().fetchCallInfo(app.getUserId(), this);
    }

    @Override
    public void onMessagesLoaded(ArrayList<ChatMsg> chatMsgList) {
        if (chatMsgList != null) {
            ArrayList<ChatMsg> pendingMsgList = new ArrayList<ChatMsg>();
            // Channel 2 has its own dedup keys, so ids do not collide with other chat types.
            ChatMsgDeduper cache = ChatMsgDeduper.getInstance();
            for (int i = 0; i < chatMsgList.size(); i++) {
                ChatMsg chatMsg = chatMsgList.get(i);
                if (cache.isNew(2, chatMsg)) {
                    pendingMsgList.add(chatMsg);
                    cache.markSeen(2, chatMsg);
                }
            }
            // An empty result after dedup ends the call-message chain, and the UI is told to
            // refresh.
            if (pendingMsgList.size() > 0) {
                saveTelMessages(pendingMsgList, false);
            } else {
                messageCenter.dispatch(20, 500, 1058, null);
                resetBadges();
                messageCenter.dispatch(18, 500, 1057, null);
                messageCenter.dispatch(11, 500, 1060, null);
                messageCenter.dispatch(5, 500, 1024, null);
                messageCenter.dispatch(5, 500, 1031, null);
                messageCenter.dispatch(3, 500, 1002, null);
                messageCenter.dispatch(21, 500, 1062, null);
            }
        }
    }

    @Override
    public void onPlanMessages(ArrayList<ChatMsg> chatMsgList) {
        if (chatMsgList != null) {
            if (chatMsgList.size() > 0) {
                planRealtime = false;
                savePlanMessages(chatMsgList, true);
            }
            messageCenter.dispatch(29, 500, 1076, false);
        }
    }

    @Override
    public synchronized void onPlanMessagesAt(ArrayList<ChatMsg> chatMsgList, long maxMsgId) {
        if (chatMsgList != null) {
            ChatMsg chatMsg;
            LogUtil.debug(TAG, "getPlanMsgListSuccess response.size() = " + chatMsgList.size());
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"getPlanMsgListSuccess response.size() = " + chatMsgList.size()+",maxMsgId = "+maxMsgId);
            ArrayList<ChatMsg> pendingMsgList = new ArrayList<ChatMsg>();
            ChatMsgDeduper cache = ChatMsgDeduper.getInstance();
            for (int i = 0; i < chatMsgList.size(); i++) {
                chatMsg = chatMsgList.get(i);
                if (cache.isNew(3, chatMsg)) {
                    pendingMsgList.add(chatMsg);
                    cache.markSeen(3, chatMsg);
                }
            }

            for (int i = 0; i < pendingMsgList.size(); i++) {
                long resultMsgId = pendingMsgList.get(i).getMsgId();
                if (resultMsgId < maxMsgId) {
                    SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"随访计划消息msgId过大-->maxMsgId[" + maxMsgId + "], resultMsgId[" + resultMsgId + "]");
                    PlanDao.deleteChatPlanHistoryByMsgId(this, app.getUserId(), maxMsgId);
                    break;
                }
            }
            if (maxMsgId > 10000000000L) {
                PlanDao.deleteChatPlanHistoryByMsgId(this, app.getUserId(), maxMsgId);
            }
            if (pendingMsgList.size() > 0) {
                planRealtime = false;
                // New plan messages are saved as a live batch that may chain a further plan fetch.
                // An empty batch moves on to the plan record list.
                savePlanMessages(pendingMsgList, false);
            } else {
                ChatPlanManager.getInstance().loadPlanRecords(app.getUserId(), PlanDao.getMaxRecordLastRspTime(this, app.getUserId()), this);
            }
        }
    }

    @Override
    public void onQuickMessages(ArrayList<ChatMsg> chatMsgList) {
        if (chatMsgList != null) {
            if (chatMsgList.size() > 0) {
                quickRealtime = false;
                saveQuickMessages(chatMsgList, true);
            }
            messageCenter.dispatch(9, 500, 1014, false);
        }
    }

    @Override
    public void onQuickMessagesAt(ArrayList<ChatMsg> chatMsgList, long maxMsgId) {
        if (chatMsgList != null) {
            ChatMsg chatMsg;

            LogUtil.debug(TAG, "收到即时咨询消息通知 queryQuickRecordMsgList onsucess msgId = " + maxMsgId);
            SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"getQuickRecordMsgListSuccess response.size() = " + chatMsgList.size()+",msgId ="+maxMsgId);
            ArrayList<ChatMsg> pendingMsgList = new ArrayList<ChatMsg>();
            ChatMsgDeduper cache = ChatMsgDeduper.getInstance();
            for (int i = 0; i < chatMsgList.size(); i++) {
                chatMsg = chatMsgList.get(i);
                if (cache.isNew(1, chatMsg)) {
                    pendingMsgList.add(chatMsg);
                    cache.markSeen(1, chatMsg);
                }
            }

            for (int i = 0; i < pendingMsgList.size(); i++) {
                long resultMsgId = pendingMsgList.get(i).getMsgId();
                if (resultMsgId < maxMsgId) {
                    SubsidyRulesDao.updateRuleTime(NewMsgNotifyReceiverService.this,"急诊消息msgId过大-->maxMsgId[" + maxMsgId + "], resultMsgId[" + resultMsgId + "]");
                    QuickChatDao.deleteChatHistory(this, app.getUserId(), maxMsgId);
                    break;
                }
            }
            if (maxMsgId > 10000000000L) {
                QuickChatDao.deleteChatHistory(this, app.getUserId(), maxMsgId);
            }
            // New messages are saved, and an empty batch tells the UI the quick sync is done.
            if (pendingMsgList.size() > 0) {
                quickRealtime = false;
                saveQuickMessages(pendingMsgList, false);
            } else {
                messageCenter.dispatch(9, 500, 1014, true);
                resetBadges();
                messageCenter.dispatch(8, 500, 1015, null);
                messageCenter.dispatch(11, 500, 1022, null);
                messageCenter.dispatch(5, 500, 1024, null);
                messageCenter.dispatch(5, 500, 1031, null);
                messageCenter.dispatch(3, 500, 1002, null);
                messageCenter.dispatch(13, 500, 1035, null);

            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onQuickRecordInfo(IdNameListBean idNameList) {
        if (idNameList != null) {
            // The reported total only decides whether to loop at all. The loop goes over the
            // actual pairs list.
            int listSize = idNameList.getTotal();
            if (listSize > 0) {
                List<IdNamePair> pairs = idNameList.getPairs();
                for (int i = 0; i < pairs.size(); i++) {
                    IdNamePair idNamePair = pairs.get(i);
                    // The pair's id holds the evaluation state and its name holds the sheet uuid.
                    int evaluateStatue = idNamePair.getId();
                    String sheetUuId = idNamePair.getName();
                    QuickChatDao.updateEvaluatedState(this, app.getUserId(), sheetUuId, evaluateStatue);
                }
            }
        }
    }

    /**
     * 分析问题单状态
     */
    @Override
    public void onRecordOpened(RecordDbBean response, ChatMsg chatMsg, long msgId) {
        if (response != null) {
            LogUtil.verbose("xu", "服务----getSingleRecordByMsgSuccess--response:" + chatMsg.getIsVisiable());
            int recordState = response.getRecordState();
            boolean sHaveRecord = RecordChatDao.hasRecord(this, app.getUserId(), response.getSheetId());
            if (recordState == 1) {
                if (!sHaveRecord) {
                    int msgContentType2 = chatMsg.getContentType();
                    // Content type 1 never creates a local record here. The unread count is 0 for
                    // system and closing message types, and 1 otherwise.
                    if (msgContentType2 != 1) {
                        //较之普通的单据不同,这里判断是否是系统消息、对话结束语
                        int unReadCount = chatMsg.getRecordType() != 4 && msgContentType2 != 5 && msgContentType2 != 6 && msgContentType2 != 7
                                && msgContentType2 != 12 && msgContentType2 != 101 && msgContentType2 != 13 ? 1 : 0;
                        LogUtil.verbose("xu","getSingleRecordByMsgSuccess----addConsultAllData:");
                        RecordChatDao.insertRecord(this, response.getSheetId(), recordState, response.getRecordLastRspTime(), unReadCount,
                                response.getUserId(), response.getFriendCliendId(), response.getRecordContent(),
                                response.getRecordSympList(), response.getRecordPicList(), response.getRecordStartTime(),
                                response.getRecordDuration(),
                                String.valueOf(Tools.parseTimeOrNow(response.getRecordCreateTime())),
                                response.getFriendHeadImg(), response.getFriendName(), response.getDoctorAnalysis(),
                                response.getDoctorAdvice(), response.getFeedbackResource(), String.valueOf(msgId),
                                chatMsg.getMsgContent(), chatMsg.getMsgType(), 0, 1, chatMsg.getContentType(),
                                response.getRecordIsRead(), response.getRecordLocalCreateTime(), response.getRecordLocation(),
                                response.getRecordBabyGender(), response.getRecordbabyMotherAge(), response.getRecordBabyAge(),
                                response.getRecordPatientType(), 0, response.getCanVoice(), response.getIsVip(),
                                response.getIsFirstQuestion(), response.getAllergyState(), response.getAllergy(),
                                chatMsg.getIsWithDraw(), chatMsg.getIsVisiable(), chatMsg.getMsgContent());
                    }
                } else {
                    // A message that is already stored is skipped, so replaying the same message
                    // does not raise the unread count twice.
                    boolean isContained = RecordChatDao.containsMsgId(this, chatMsg.getMsgId(), app.getUserId());
                    if (!isContained) {
                        int unReadCount = RecordChatDao.getUnReadCount(this, chatMsg.getFromId(), app.getUserId(), chatMsg.getSheetId());
                        unReadCount ++;
                        //存在该单据记录,则更新(消息时间,消息内容,当前阅读未读状态,未读条数)
                        RecordChatDao.updateChatData(this, chatMsg.getSheetId(), chatMsg.getFromId(), app.getUserId(), chatMsg.getMsgContent(), String.valueOf(msgId), chatMsg.getMsgType(), 0, 1, unReadCount,chatMsg.getContentType(),chatMsg.getIsWithDraw());
                    }
                }
            }
        }
    }

    @Override
    public void onQuickRecord(RecordQuickDbBean response, ChatMsg chatMsg, String lastMsgTime) {
        if (response != null) {
            int recordState = response.getRecordState();
            boolean isHaveInDb = QuickChatDao.existsRecord(this, app.getUserId(), response.getSheetUuId());
            if (recordState == 1) {
                if (!isHaveInDb) {
                    int chatMsgType = chatMsg.getContentType();
                    // The unread count is 1 unless the content type is 1, 2, 8 or 10.
                    boolean isFollowUpSuggest = chatMsgType != 2 && chatMsgType != 1 && chatMsgType != 8 && chatMsg.getContentType() != 10;
                    int unReadCount = isFollowUpSuggest ? 1 : 0;
                    //较之普通的单据不同,这里判断是否是系统消息、对话结束语
                    QuickChatDao.insertQuickRecordWithMsg(NewMsgNotifyReceiverService.this, response.getSheetUuId(), recordState, unReadCount, response.getUserId(), response.getFriendCliendId(), String.valueOf(Tools.parseTimeOrNow(response.getRecordCreateTime())), response.getFriendHeadImg(), response.getFriendName(), lastMsgTime, response.getRecordLocation(), response.getEvaluateStar(), response.getCurrentOrderDuration(), response.getIsEvaluated(), response.getIsPaid(), lastMsgTime, chatMsg.getMsgContent(), chatMsg.getMsgType(), 0, 1, chatMsg.getContentType(),response.getConsulterId(), response.getConsulterName(), response.getConsulterAvatar(), response.getConsulterGender(), response.getConsulterAge(), response.getConsulterDate(), response.getConsulterType(), response.getPatientType(), response.getIsVip(),response.getDiseasePicList(),response.getDiseaseDesp(),response.getIsFirstQuestion(),response.getCaseDesc(),response.getAllergyState(),response.getAllergy(),response.getIsVisiable(),response.getLastSeconed());
                } else {
                    //一、先查询本地数据库中是否保存该条消息
                    boolean isContained = QuickChatDao.hasChatMsgId(this, chatMsg.getMsgId(), app.getUserId());
                    // The unread count goes up only for a message id not yet stored.
                    if (!isContained) {
                        int unReadCount = QuickChatDao.getUnReadCount(this, chatMsg.getFromId(), app.getUserId(), chatMsg.getSheetUuid());
                        unReadCount ++;
                        QuickChatDao.updateRecordLastMsg(this, chatMsg.getSheetUuid(), chatMsg.getFromId(), app.getUserId(), chatMsg.getMsgContent(), lastMsgTime, chatMsg.getMsgType(), 0, 1, unReadCount,chatMsg.getContentType());
                    }
                }
            }
        }
    }

}
