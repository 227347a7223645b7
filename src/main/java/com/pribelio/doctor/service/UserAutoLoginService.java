/*
 * Background service that re-authenticates a saved user session. onStartCommand takes the user id
 * and session key either from the live application session (when an intent arrives, whose action
 * it keeps in lastAction) or from saved preferences (when the intent is null). autoLogin then
 * submits an AutoLoginRequest with the service as both success and failure listener. lastAction
 * decides what each result does: the welcome flow gets a LOGIN_BROADCAST, and the network-change
 * flow adds a force-upgrade handler that shows a dialog or saves update info. Success stores the
 * session in the application and restarts the message service, and the service stops itself after
 * each result.
 */
package com.pribelio.doctor.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.UserSession;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.activity.LoginActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.chat.ActivityStack;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.protocol.AutoLoginRequest;
import com.pribelio.doctor.protocol.bean.FileAttachment;
import com.pribelio.doctor.utils.AppUtils;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.view.dialog.AppUpdateDialog;

/**
 *  自动登录后台服务
 */
public class UserAutoLoginService extends Service implements Request.FailResponseListner,Request.SuccessResponseListner{

    /**
     * Set only when onStartCommand gets a non-null intent. A null-intent start leaves the previous
     * value, or null in a fresh instance, and with null onFailure does nothing except stop.
     */
    private String lastAction;

    private SharedPreferences prefs;
    /**
     * Created once in onCreate and reused by saveUpdateInfo for every later write.
     */
    private SharedPreferences.Editor prefsEditor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        prefs = PrefsHelper.getPrefs(getApplicationContext());
        prefsEditor = prefs.edit();

        super.onCreate();
        SubsidyRulesDao.updateRuleTime(BasePribeLioApp.getInstance(),"UserAutoLoginService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SubsidyRulesDao.updateRuleTime(BasePribeLioApp.getInstance(),"UserAutoLoginService onDestroy");
    }

    /**
     * 自动登录失败处理
     */
    @Override
    public void onFailure(int cmdCode,int state, int subState, String errorMsg) {
        LogUtil.warn("UserAutoLoginService","自动登录失败, " + state + ", " + subState+ ", " +errorMsg + ", " +lastAction);

        // Without a recorded action, no broadcast, retry or logout happens.
        if (lastAction != null){
            if (lastAction.equals("FROM_WELCOMEACTIVITY")) {
                Intent intent = new Intent("com.pribelio.doctor.LOGIN_BROADCAST");
                intent.putExtra("is_login", false);
                intent.putExtra("error", state);
                intent.putExtra("err_desc", errorMsg);
                sendBroadcast(intent);

            } else {
                // State values above -4, such as -1, only restart the message service. At -4 or
                // below, for example -5, the user is logged out with a toast, and only when a top
                // activity exists that is not LoginActivity.
                if (state > -4) {
                    AppHelper.restartMsgService(this);
                } else {
                    Activity topActivity =  ActivityStack.getInstance().getTopActivity();
                    if(topActivity != null && !(topActivity instanceof LoginActivity)){
                        SubsidyRulesDao.updateRuleTime(this,"自动登录失败 resetToLogin ,errDescription = "+errorMsg);

                        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
                        AppHelper.logout(this, DoctorApplication.getInstance2());
                    }
                }
            }
        }

        // Reached on every failure path, including a null lastAction.
        stopSelf();
    }

    /**
     * 自动登录成功
     */
    @Override
    public void onSucess(int requestCode,Object response){
        this.handleLoginSuccess(requestCode,(FileAttachment)response);
    }

    /**
     * 自动登录成功处理
     * @param cmdCode04 04指令
     * @param attachment 认证包
     */
    public void handleLoginSuccess(int cmdCode04,FileAttachment attachment){
        // With a null attachment nothing is stored and stopSelf is not called.
        if (attachment != null){
            LogUtil.warn("UserAutoLoginService","自动登录成功");

            byte[] sessionBytes = attachment.getSessionKey();
            int uin = attachment.getUin();
            String username = attachment.getUserName();

            BasePribeLioApp app = (BasePribeLioApp) getApplication();
            // The session key, uin and logged-in flag go into the application before the user
            // session is written to preferences.
            app.setSessionBytes(sessionBytes);
            app.setUin(uin);
            app.setLoggedIn(true);

            /** 保存用户会话信息,保持会话 */
            app.getUserSession().saveToPreferences(this);
            PrefsHelper.putString(this, "user_name", username);

            /*打开聊天服务 经验证通过 开启聊天服务*/
            AppHelper.restartMsgService(this);

            // Only the welcome flow is told about success; other actions just get the restarted
            // message service.
            if (lastAction != null && lastAction.equals("FROM_WELCOMEACTIVITY")) {
                Intent intent = new Intent("com.pribelio.doctor.LOGIN_BROADCAST");
                intent.putExtra("is_login", true);
                sendBroadcast(intent);
            }

            // stopSelf only asks for the stop, so the log line below still runs.
            stopSelf();

            LogUtil.warn("UserAutoLoginService","auto login success !");
        }
    }

    @Override
    public int onStartCommand(final Intent mIntent, int flags, int stratId) {
    	
        String userid,deviceId;
        byte[] sessionKey;

        BasePribeLioApp app = (BasePribeLioApp) getApplication();

        UserSession userSession = null;
        // A null intent comes from a system restart, made possible by the default return value of
        // super.onStartCommand. In that case the session is rebuilt from preferences, because the
        // in-memory one may not survive the restart.
        if(mIntent == null){
            /** 从用户会话信息中获取用户编号和会话加密密钥*/
            userSession = UserSession.loadFromPreferences(this);
        }else{
            /** 当前会话中获取用户编号和会话加密密钥*/
            userSession = app.getUserSession();
            lastAction = mIntent.getAction();
        }

        /** userid依然从会话信息获取*/
        userid = userSession.getUserId();
        

        /** 客户端deviceId依然从Application获取*/
        deviceId = app.getDeviceToken();

        sessionKey = userSession.getSessionBytes();

        LogUtil.info("UserAutoLoginService", "onStartCommand DeviceToken:" + deviceId );
        LogUtil.info("UserAutoLoginService", "onStartCommand userId:" + userid);

        SubsidyRulesDao.updateRuleTime(BasePribeLioApp.getInstance(),"UserAutoLoginService onStartCommand" +
                " intent = "+mIntent + ",userId =" +userid+",deviceToken = " +deviceId + ",sessionKey = "+sessionKey);

        // With an empty user id no request is sent and the service stops; otherwise the id is
        // saved before logging in.
        if (!TextUtils.isEmpty(userid)) {
            PrefsHelper.putString(this, "key_is_sava_user_name", userid);
            this.autoLogin(userid,deviceId,sessionKey);
        }else{
            stopSelf();
        }

        return super.onStartCommand(mIntent, flags, stratId);
    }

    /**
     * 显示强制升级对话框，程序在后台时保存升级信息
     * @param subError
     * @param newestVersionNo
     * @param versionWording
     * @param versionDetail
     * @param updateUrl
     */
    private void showForceUpdateDialog(int subError, long newestVersionNo, String versionWording, String versionDetail, String updateUrl) {
        // The dialog is built on the application context from a service, so its window type is set
        // to system alert to show it without an activity.
        final AppUpdateDialog appUpdateDialog = AppUpdateDialog.getInstance(getApplicationContext(),updateUrl,versionDetail,versionWording,subError);
        appUpdateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Not cancelable, so the listener below is the only way out: it dismisses the dialog and
        // starts the kickout action. Starting that from the application context requires the
        // NEW_TASK flag.
        appUpdateDialog.setCancelable(false);
        appUpdateDialog.setUpdateListener(new AppUpdateDialog.UpdateListener() {
            @Override
            public void onCancel(int position) {
                appUpdateDialog.dismiss();

                Intent intent = new Intent("com.pribelio.doctor.ACTION_USER_KICKOUT");
                intent.putExtra("login_closed","com.pribelio.doctor.LOGIN_CLOSED");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getApplicationContext().startActivity(intent);
            }
        });

        // In the foreground the dialog is shown unless it already is. In the background the update
        // data goes to preferences with is_show_appupdate_dialog set to true.
        if(AppUtils.isAppOnForeground(this)){
            LogUtil.debug("UserAutoLoginService","程序在前台");
            LogUtil.debug("UserAutoLoginService","对话框未显示显示升级对话框");
            if(appUpdateDialog.isShowing()){
                LogUtil.debug("UserAutoLoginService","已经显示");
            }else{
                appUpdateDialog.show();
                LogUtil.debug("UserAutoLoginService","未显示，显示对话框");
            }
        }else{
            LogUtil.debug("UserAutoLoginService","程序在后台");
            saveUpdateInfo(subError, newestVersionNo, versionWording, versionDetail, updateUrl,this);
        }
    }

    /**
     * 保存升级信息
     * @param subError subError
     * @param newestVersionNo newestVersionNo
     * @param versionWording versionWording
     * @param versionDetail versionDetail
     * @param updateUrl updateUrl
     */
    private void saveUpdateInfo(int subError, long newestVersionNo, String versionWording, String versionDetail, String updateUrl, Context context) {
        // Null only if onCreate has not run. commit writes synchronously.
        if(prefsEditor != null){
            prefsEditor.putInt("errorCode",subError);
            prefsEditor.putLong("versionNo",newestVersionNo);
            prefsEditor.putString("versionWording",versionWording);
            prefsEditor.putString( "versionDetail", versionDetail);
            prefsEditor.putString( "appUrl", updateUrl);
            prefsEditor.putBoolean("is_show_appupdate_dialog",true);
            prefsEditor.commit();
        }
    }

    /**
     * 开始自动登录
     * @param userId
     * @param deviceToken
     * @param sessionKey
     */
    private void autoLogin(String userId,String deviceToken,byte[] sessionKey){

        AutoLoginRequest autoLoginRequest = new AutoLoginRequest(this);
        // Request code 21 must match the code passed to registerFailResponseBack below.
        autoLoginRequest.registerListener(21,this,this);

        // The welcome and background-to-foreground actions add nothing beyond the normal
        // listeners; only FROM_NETWORKSTATERECEIVER attaches the extra failure callback.
        if (lastAction != null && lastAction.equals("FROM_WELCOMEACTIVITY")){
            LogUtil.debug("UserAutoLoginService","从欢迎界面来的验证不需要处理");

        }else if(lastAction != null && lastAction.equals("FROM_BACKGROUND_TO_FOREGROUND")){
            LogUtil.debug("UserAutoLoginService","从前后台切换的验证不需要处理");

        }else if(lastAction != null && lastAction.equals("FROM_NETWORKSTATERECEIVER")){
            autoLoginRequest.registerFailResponseBack(21, new Request.FailResponseBack() {
                @Override
                public void post(int requestCode, int errorCode, String errorDesc, Object suberrorDesc) {
                    // The sub-error object is cast to FileAttachment, which carries the version
                    // details.
                    FileAttachment attchement = (FileAttachment) suberrorDesc;
                    handleForceUpgrade(requestCode, errorCode, errorDesc, attchement);
                }

                public void handleForceUpgrade(int requestCode, int errorCode, String errorDesc, FileAttachment attachment){
                    // 110110：需要强制升级
                    if (errorCode == 110110){
                        LogUtil.debug("UserAutoLoginService","需要强制升级");
                        if (attachment != null){
                            long newestVersionNo = attachment.getNewestVersionNo();
                            String versionWording = attachment.getVersionWording();
                            String versionDetail = attachment.getVersionDetail();
                            String updateUrl = attachment.getUpdateUrl();

                            LogUtil.debug("UserAutoLoginService","UserAutoLoginService获取版本号的数据subError:"+errorCode);
                            LogUtil.debug("UserAutoLoginService","UserAutoLoginService获取版本号的数据newest_version_no:"+newestVersionNo);
                            LogUtil.debug("UserAutoLoginService","UserAutoLoginService获取版本号的数据version_wording:"+versionWording);
                            LogUtil.debug("UserAutoLoginService","UserAutoLoginService获取版本号的数据version_detail:"+versionDetail);
                            LogUtil.debug("UserAutoLoginService","UserAutoLoginService获取版本号的数据update_url:"+updateUrl);
                            LogUtil.debug("UserAutoLoginService","显示升级对话框");

                            showForceUpdateDialog(errorCode, newestVersionNo, versionWording, versionDetail, updateUrl);
                            // The service stops whether the dialog was shown or the info was
                            // saved; a missing attachment also just stops.
                            stopSelf();

                        }else{
                            stopSelf();
                        }
                    }
                }
            });
        }

        autoLoginRequest.setUserId(userId);
        autoLoginRequest.setDeviceToken(deviceToken);
        autoLoginRequest.setSessionKey(sessionKey);
        /** 提交个推客户端编号（ClientId） */
        String gtClientId = DoctorPrefs.getGtClientid(this);
        autoLoginRequest.setGetuiClientId(gtClientId);

        // Submitted only after the user id, device token, session key and client id are all set.
        autoLoginRequest.submit();

        LogUtil.debug("UserAutoLoginService", "===userId:" + userId);
        LogUtil.debug("UserAutoLoginService", "===deviceId:" + deviceToken);
        LogUtil.debug("UserAutoLoginService", "===sessionKey:" + sessionKey.toString());
    }


}
