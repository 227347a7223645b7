/*
 * Runs the launch screen: a logo fade-in plays while an app update check runs, and only when both
 * are finished does the screen choose between automatic login and the login screen. animationState
 * and updateCheckState each move from stateStart to stateReady, and proceedIfReady starts the
 * login flow only when both equal stateReady. An update dialog parks updateCheckState at
 * stateDialog instead, and the user's choice in onCancel takes over from there. Automatic login
 * starts a service, waits for its broadcast and then loads doctor information. Routing uses
 * handler messages, 0 for the home page or 1 for login, which handleMessage turns into the next
 * activity before it finishes this one.
 */
package com.pribelio.doctor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.pribelio.common.util.AnalyticsReporter;
import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.UserSession;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.chat.ChatFlags;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.protocol.AppAutoUpdateRequest;
import com.pribelio.doctor.protocol.ConsultPhoneUpdateRequest;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.protocol.bean.ResultDetail;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.service.UserAutoLoginService;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.utils.PushHelper;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.dialog.AppUpdateDialog;
import com.igexin.sdk.PushManager;

public class WelcomeActivity extends BaseActivity implements Handler.Callback, AppUpdateDialog.UpdateListener {

    /**
     * True only while autoLoginReceiver is registered. handleMessage and onDestroy both check and
     * clear it, so the receiver is unregistered at most once.
     */
    private boolean autoLoginStarted = false;
    private ImageView logoView;
    private Animation fadeInAnimation;
    private Handler handler;
    private DoctorApplication app;
    private int animationState, updateCheckState;
    private boolean firstLogin = false;

    /**
     * Phase markers compared only for equality: 100 for started, 200 for ready, and 300 for
     * waiting on the update dialog.
     */
    private final int stateStart = 100, stateReady = 200, stateDialog = 300;

    /**
     * The request is sent with a fixed tourist user id. Plain success and plain failure both mark
     * the check ready, while the fail-response callback handles the update codes carried in a
     * ResultDetail. On plain failure, an errorCode above -4 shows the generic network message, and
     * -4 or below shows the server's message.
     */
    private void checkAppUpdate() {
        LogUtil.debug(this.getClass().getSimpleName(), "checkUpdateAppVersion");

        // 检查应用程序是否需要自动更新
        final AppAutoUpdateRequest appUpdateRequest = new AppAutoUpdateRequest(this);
        appUpdateRequest.setUserId("pribelio_tourist");
        appUpdateRequest.registerListener(29, new Request.SuccessResponseListner<ResultStatus>() {
            @Override
            public void onSucess(int requestCode, ResultStatus result) {
                LogUtil.debug(WelcomeActivity.this.getClass().getSimpleName(), "checkUpdateAppVersion onSucess");

                updateCheckState = stateReady;
                proceedIfReady();
            }
        }, new Request.FailResponseListner() {
            @Override
            public void onFailure(int requestCode, int errorCode, int subErrorCode, String errorMsg) {
                LogUtil.debug(WelcomeActivity.this.getClass().getSimpleName(), "checkUpdateAppVersion onFailure");

                updateCheckState = stateReady;
                proceedIfReady();

                LogUtil.debug(WelcomeActivity.this.getClass().getSimpleName(),"错误码:"+subErrorCode);
                if(errorCode>-4){
                    Toast.makeText(WelcomeActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
                    LogUtil.debug(WelcomeActivity.this.getClass().getSimpleName(),"应用程序自动升级失败，信息为:"+R.string.network_exception);
                }else{
                    Toast.makeText(WelcomeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    LogUtil.debug(WelcomeActivity.this.getClass().getSimpleName(),"应用程序自动升级失败，信息为:" + errorMsg);
                }
            }
        });

        appUpdateRequest.registerFailResponseBack(29, new Request.FailResponseBack<ResultStatus>() {
            @Override
            public void post(int requestCode, int errorCode, String errorMsg, ResultStatus obj) {
                LogUtil.debug(WelcomeActivity.this.getClass().getSimpleName(), "checkUpdateAppVersion registerFailResponseBack");
                int ret = errorCode;
                updateSubError = ret;
                LogUtil.debug(WelcomeActivity.this.getClass().getSimpleName(), "ret == 29, subError:" + updateSubError);

                ResultDetail response = (ResultDetail) obj;

                if (response != null) {
                    LogUtil.debug(WelcomeActivity.this.getClass().getSimpleName(), "response != null");
                    final String url = response.getUpdateUrl();
                    String detail = response.getVersionDetail();
                    String wording = response.getVersionWording();

                    LogUtil.debug(WelcomeActivity.this.getClass().getSimpleName(), "url : " + url);
                    LogUtil.debug(WelcomeActivity.this.getClass().getSimpleName(), "detail : " + detail);
                    LogUtil.debug(WelcomeActivity.this.getClass().getSimpleName(), "wording : " + wording);

                    // 强制更新，更新后才能使用
                    if (updateSubError == 110110) {
                        updateCheckState = stateDialog;
                        updateDialog = new AppUpdateDialog(WelcomeActivity.this, url, detail, wording, updateSubError);
                        updateDialog.setCancelable(false);
                        updateDialog.show();
                        updateDialog.setUpdateListener(WelcomeActivity.this);
                        clearUpdateInfo(WelcomeActivity.this);
                        return;

                    } else if (updateSubError == 110111) {
                        // 可选更新
                        final long nextTime = DoctorPrefs.getVersionUpdatePeriodTime(context);
                        final long now = System.currentTimeMillis();
                        // The optional dialog appears only once the stored next-allowed time has
                        // passed, and saveNextUpdateTime then pushes that time forward. If it is
                        // still too early, the code falls through and marks the check ready like
                        // any other code.
                        if (now >= nextTime) {
                            updateCheckState = stateDialog;
                            LogUtil.verbose("WelcomeActivity", "update version show dialog !");
                            updateDialog = AppUpdateDialog.getInstance(WelcomeActivity.this, url, detail, wording, updateSubError);
                            updateDialog.setCancelable(false);
                            updateDialog.show();
                            updateDialog.setUpdateListener(WelcomeActivity.this);
                            saveNextUpdateTime(now);
                            return;
                        }
                    }
                }

                // Reached for any other code, for a null detail, or for an optional update still
                // inside its waiting period.
                updateCheckState = stateReady;
                proceedIfReady();
            }
        });
        appUpdateRequest.submit();

        // Set after submit; the callbacks above later overwrite it with stateReady or stateDialog.
        updateCheckState = stateStart;
    }

    private AppUpdateDialog updateDialog;
    private int updateSubError;

    private boolean startLoginFlow() {
        final GetDoctorInfoRequest.DoctorInfoEntity personal = app.getDoctorInfo();
        final UserSession data = app.getUserSession();
        LogUtil.debug(this.getClass().getSimpleName(), "personal == " + personal + ",data.validSessionKey() = " + data.hasSessionBytes() + ",isFirstLogin = " + firstLogin);
        // Automatic login needs all three conditions: not a first login, cached doctor info, and
        // session bytes present. It starts UserAutoLoginService, registers the receiver for its
        // broadcast and returns true. Otherwise it clears the stored user data and posts message 1
        // with a 2900 ms delay.
        if (!firstLogin && personal != null && data.hasSessionBytes()) {
            LogUtil.debug(this.getClass().getSimpleName(), "Welcome isAutoLogin==============: ");
            // 自动登陆
            Intent intent2 = new Intent(WelcomeActivity.this,
                    UserAutoLoginService.class);
            intent2.setAction("FROM_WELCOMEACTIVITY");
            startService(intent2);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pribelio.doctor.LOGIN_BROADCAST");
            registerReceiver(autoLoginReceiver, filter);
            autoLoginStarted = true;
            return true;
        } else {
            LogUtil.debug(this.getClass().getSimpleName(), "Welcome reLogin==============: ");
            // 重新登陆
            AppHelper.clearUserData(this, app, true);
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessageDelayed(msg, 2900);
            return false;
        }
    }

    private void proceedIfReady() {
        // Called from the animation end and from the update callbacks, so whichever finishes
        // second triggers the login flow. For example, if the animation ends while the update
        // check is still at stateStart, nothing happens until the update response arrives and
        // calls this again.
        if (animationState == stateReady && updateCheckState == stateReady) {
            startLoginFlow();
        }
    }

    @Override
    public void onCancel(int subError) {
        if (subError == 110111) {
            // 取消
            updateDialog.dismiss();
            startLoginFlow();

        } else if (subError == 110110) {
            // 取消更新，退出
            Toast.makeText(this, "本次升级为重大版本更新，需升级后才能使用!", Toast.LENGTH_LONG)
                    .show();
            updateDialog.dismiss();
            finish();
        }
    }

    private BroadcastReceiver autoLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.info(WelcomeActivity.class.getSimpleName(), "autoLoginReceiver onReceive==============: ");
            boolean isLogin = intent.getBooleanExtra("is_login", false);
            int error = intent.getIntExtra("error", 0);
            SubsidyRulesDao.updateRuleTime(DoctorApplication.getInstance2(), "autoLoginReceiver onReceive============== isLogin = " + isLogin + ", error = " + error + " ,mApp.getUserId() = " + app.getUserId());
            // 登录鉴权等错误时删除以前存的医生信息
            if (error <= -4) {
                LogUtil.debug(WelcomeActivity.class.getSimpleName(), "BroadcastReceiver error <= FailResponseListner.ERR_ERROR_MESSAGE 删除以前存的医生信息");
                app.deleteDoctorInfoFile();
            }
            // A successful login loads doctor info, which sends message 0 on success or goes
            // through onFailure on failure. Without a login, error -2 or -3 goes home and restarts
            // the message service only when a user id and doctor info are both still held locally.
            // Every other error goes to login.
            if (isLogin) {
                // 加载医生信息
                loadDoctorInfo(app.getUserId());
            } else {
                LogUtil.info(WelcomeActivity.class.getSimpleName(), "ERR_NO_NETWORK " + "Login userid = " + app.getUserId() + ", doctorInfo = " + app.getDoctorInfo());
                // 本地存有上次登录用户信息，跳转主界面
                if (error == -2 || error == -3) {
                    if (app.getUserId() != null && app.getDoctorInfo() != null) {
                        handler.sendEmptyMessage(0);
                        AppHelper.restartMsgService(WelcomeActivity.this);
                    } else {
                        // 第一次登录则进入登录界面
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }

    };

    @Override
    public boolean handleMessage(Message msg) {
        // Unregistering before leaving keeps the receiver from outliving the activity, and
        // clearing the flag stops onDestroy from unregistering it a second time.
        if (autoLoginStarted) {
            autoLoginStarted = false;
            unregisterReceiver(autoLoginReceiver);
        }

        // Only on the literal short version name, and only while the clear flag is set, the
        // first-install flag is forced true and the clear flag is dropped, so this reset happens
        // once.
        if("4.2.3".equals(Tools.getShortVersionName(context)) && PrefsHelper.getBoolean(WelcomeActivity.this, "key_is_need_clear_first_install")){
            PrefsHelper.putBoolean(context,"isFirstInstall",true);
            PrefsHelper.putBoolean(context,"key_is_need_clear_first_install",false);
        }

        // While isFirstInstall is set, the guidance page opens instead and receives msg.what in
        // place of the normal route.
        if (PrefsHelper.getBoolean(context, "isFirstInstall")) {
            GuidancePageActivity.start(this, msg.what);
        } else {
            switch (msg.what) {
                case 0:
                    LogUtil.info(WelcomeActivity.class.getSimpleName(), "handleMessage TO_HOME==============: ");
                    startActivityClass(HomePageActivity.class);
                    break;
                case 1:
                    LogUtil.info(WelcomeActivity.class.getSimpleName(), "handleMessage TO_LOGIN==============: ");
                    // Before login is shown, the application is marked not ready and not logged
                    // in.
                    final BasePribeLioApp app = (BasePribeLioApp)getApplication();
                    app.setReady(false);
                    app.setLoggedIn(false);
                    startActivityClass(LoginActivity.class);
                    break;
            }
        }

        // Each handled message finishes this activity with a fade transition.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return false;
    }

    public void initViews() {
        handler = new Handler(this);

        app = (DoctorApplication) getApplication();
        // When the session is already ready, message 1 is queued at once, which routes to login or
        // guidance and finishes the screen.
        if (app.isSessionReady()) {
            handler.sendEmptyMessage(1);
        }
        app.readDoctorInfoFile();

        logoView = (ImageView) findView(R.id.welcome_iv);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_fadein);
        // Fill-after keeps the animation's end state applied to the logo; onAnimationEnd turns it
        // off.
        fadeInAnimation.setFillAfter(true);
        logoView.startAnimation(fadeInAnimation);
    }

    public void initListeners() {
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // 获取上次登录信息
                firstLogin = PrefsHelper.getBoolean(WelcomeActivity.this.context, "first_login");
                LogUtil.debug(WelcomeActivity.this.getClass().getSimpleName(), "initListeners onAnimationStart isFirstLogin = " + firstLogin);
                if (firstLogin) {
                    LogUtil.debug(WelcomeActivity.this.getClass().getSimpleName(), "initListeners onAnimationStart 删除以前存的医生信息");
                    app.deleteDoctorInfoFile();
                }

                // Without a network, the update check is skipped and marked ready at once, so only
                // the end of the animation is awaited.
                if(AnalyticsReporter.isNetworkAvailable(WelcomeActivity.this)){
                    checkAppUpdate();
                }else{
                    updateCheckState = stateReady;
                }

                // No routing through proceedIfReady can happen until onAnimationEnd moves this to
                // stateReady.
                animationState = stateStart;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeInAnimation.setFillAfter(false);
                animationState = stateReady;
                proceedIfReady();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes at once
        // and none of the setup below runs.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
            finish();
            return;
        } else {
            setContentView(R.layout.activity_welcome);
        }

        PushHelper.enableDebug(BasePribeLioApp.getInstance());
        PushHelper.registerPush(BasePribeLioApp.getInstance());
        PushManager.getInstance().initialize(getApplicationContext());

        // clientid
        DoctorPrefs.setGtClientid(this, PushManager.getInstance().getClientid(getApplicationContext()));

        initViews();
        // initListeners attaches to the animation loaded in initViews, so it must come second.
        initListeners();
        ChatFlags.isActive = false;
        // 统计打开app的版本、时间
        SubsidyRulesDao.updateRuleTime(this, "****** WelcomeActivity onCreate 重新打开了app ****** , versionCode = " + Tools.getVersionCode(this));
        fetchUpdatePeriod();
    }

    @Override
    protected void onDestroy() {
        if (autoLoginStarted) {
            autoLoginStarted = false;
            unregisterReceiver(autoLoginReceiver);
        }

        if (handler != null) {
            // Removing all callbacks and messages drops the delayed login message, so no activity
            // is started after this one is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onFailure(int requestCode, int errorCode, int subErrorCode, String errorMsg) {
        // Serves as the fail listener for the doctor info request. An errorCode above -4 shows the
        // network message, otherwise the server's text. For request 33 it still routes: home if a
        // user id and doctor info are held locally, otherwise login.
        if (errorCode > -4) {
            ToastUtils.showLongToast(context, getStringRes(R.string.network_exception));
        } else {
            ToastUtils.showLongToast(context, errorMsg);
        }
        if (requestCode == 33){
            if (app.getUserId() != null && app.getDoctorInfo() != null){
                handler.sendEmptyMessage(0);
            }else{
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 加载医生信息
     */
    private void loadDoctorInfo(String userid) {
        // 加载医生信息
        final GetDoctorInfoRequest request = new GetDoctorInfoRequest(this);
        request.registerListener(33,
                new Request.SuccessResponseListner<GetDoctorInfoRequest.DoctorInfoEntity>() {
                    @Override
                    public void onSucess(int requestCode, final GetDoctorInfoRequest.DoctorInfoEntity result) {
                        ((DoctorApplication) getApplication()).setDoctorInfo(result);
                        // The fetched info is stored on the application before message 0 routes to
                        // the home page.
                        handler.sendEmptyMessage(0);
                    }
                }, this);
        request.setUserId(userid);
        request.submit();
    }

    private void fetchUpdatePeriod() {
        final ConsultPhoneUpdateRequest request = new ConsultPhoneUpdateRequest(BasePribeLioApp.getInstance());
        request.registerListener(71,
                new Request.SuccessResponseListner<Long>() {
                    @Override
                    public void onSucess(int requestCode, final Long updatePeriod) {
                    }
                }, null);
        request.setUserId(app.getUserId());
        request.submit();
    }

    private void saveNextUpdateTime(final long currentTimeMillis) {
        final ConsultPhoneUpdateRequest request = new ConsultPhoneUpdateRequest(this);
        request.registerListener(71, new Request.SuccessResponseListner<Long>() {
            @Override
            public void onSucess(int requestCode, Long updatePeriod) {
                // updatePeriod is multiplied by 1000 so it can be added to a millisecond
                // timestamp. For example, a period of 3600 with now at 1,000,000 ms gives a next
                // time of 4,600,000 ms. checkAppUpdate compares this value with the current time
                // before it shows the optional dialog again.
                final long nextTime = updatePeriod * 1000 + currentTimeMillis;
                DoctorPrefs.setVersionUpdatePeriodTime(context, nextTime);
                LogUtil.debug(WelcomeActivity.this.getClass().getSimpleName(), "getVersionUpdatePeriodRequest updatePeriod =  " + updatePeriod + ",nextTime= " + nextTime);
            }
        }, this);
        request.setUserId(app.getUserId());
        request.submit();
    }
}
