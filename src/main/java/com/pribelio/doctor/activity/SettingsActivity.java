/*
 * Settings screen whose onClick maps each row to an action: a manual update check, opening the
 * password, font, storage-clearing or about screens, saving a service phone number to contacts, or
 * logging out. The about row also has a hidden trigger: holding it for three seconds without
 * moving more than 20 pixels opens a dialog that uploads log files. Logout asks for confirmation
 * first. One variant also turns off the online state, and it is used when OnlineStateManager
 * reports a nonzero last time. Both variants end in logout(), which clears the session and closes
 * every activity except the login screen.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.common.util.Tools;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.cache.OnlineStateManager;
import com.pribelio.doctor.chat.ActivityStack;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.protocol.AppManualUpdateRequest;
import com.pribelio.doctor.utils.ContactUtils;
import com.pribelio.doctor.utils.LogUploader;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.dialog.AppUpdateDialog;
import com.pribelio.doctor.view.dialog.ConfirmDialog2;

public class SettingsActivity extends BaseActivity {
    private RelativeLayout logoutLayout, aboutLayout, modifyPasswordLayout, updateLayout, modifyFontLayout;
    private TextView updateVersionText;
    private RelativeLayout clearLayout;
    private RelativeLayout savePhoneLayout;

    /**
     * Set in initViews and handed to AppHelper.logout.
     */
    private DoctorApplication app;
    private AppUpdateDialog updateDialog;
    private ConfirmDialog2 logoutDialog;

    /**
     * Created in initViews on the main thread. It is used only to schedule and cancel
     * longPressRunnable, so it must exist before the first touch.
     */
    private Handler handler;
    private ConfirmDialog2 uploadLogDialog;
    private LogUploader logUploader;
    /**
     * A single shared instance, so that removeCallbacks in the touch listener cancels exactly the
     * post made on ACTION_DOWN.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            uploadLog();
        }
    };

    private void checkUpdate() {
        loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
        AppManualUpdateRequest request = new AppManualUpdateRequest(this.getApplicationContext());
        // The request always carries this fixed user id, not the id of the signed-in user.
        request.setUserId("pribelio_tourist");
        // The cast to long must come before the shift, because an int shifted by 32 comes back
        // unchanged. For example, high 1 and low 5 give 4294967301.
        long versionNumber = ((long) DoctorApplication.versionCodeHigh << 32) + DoctorApplication.versionCodeLow;
        LogUtil.info(SettingsActivity.class.getSimpleName(), "版本号==============" + versionNumber);
        request.setVersionNumber(versionNumber);
        // onSucess casts the raw result and forwards it to handleResult, which also dismisses the
        // loading dialog.
        request.registerListener(28, new Request.SuccessResponseListner() {

            public void handleResult(int requestType, AppManualUpdateRequest.ManualUpdateResult requestResult) {
                loadingDialog.dismiss();
                // A version count of zero means no update, so the user gets a toast. Any other
                // count opens the update dialog.
                if (requestResult.getVersionCnt() != 0) {
                    String updateUrl = requestResult.getUpdateUrl();
                    String versionDetial = requestResult.getVersionDetail();
                    String versionWording = requestResult.getVersionWording();
                    // The same code is passed to the dialog and checked in onCancel, so only a
                    // cancel carrying that code dismisses it.
                    updateDialog = new AppUpdateDialog(context, updateUrl, versionDetial, versionWording, 110111);
                    // The dialog cannot be cancelled with back or an outside touch, so closing it
                    // goes only through the update listener.
                    updateDialog.setCancelable(false);
                    updateDialog.show();
                    updateDialog.setUpdateListener(new AppUpdateDialog.UpdateListener() {

                        @Override
                        public void onCancel(int code) {
                            if (code == 110111) {
                                updateDialog.dismiss();
                            }
                        }
                    });
                } else {
                    ToastUtils.showLongToast(context, "当前版本已是最新版本!");
                }
            }

            @Override
            public void onSucess(int requestType, Object requestResult) {
                handleResult(requestType, (AppManualUpdateRequest.ManualUpdateResult) requestResult);
            }
        }, this);
        request.submit();
    }

    /**
     * Reached only through the long press on the about row. Each confirmation creates a new
     * LogUploader, and its callback dismisses the loading dialog and toasts either success or
     * failure.
     */
    private void uploadLog() {
        uploadLogDialog = new ConfirmDialog2(this);
        uploadLogDialog.addItem("上传日志", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadLogDialog.dismiss();
                loadingDialog.setMessage("正在上传日志"); loadingDialog.showSafely();
                logUploader = new LogUploader(context);
                logUploader.setListener(new LogUploader.ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        loadingDialog.dismiss();
                        if (result) {
                            ToastUtils.showShortToast(context, "日志文件上传成功");
                        } else {
                            ToastUtils.showShortToast(context, "日志文件上传失败");
                        }
                    }
                });
                logUploader.upload();

            }
        }, true);
        uploadLogDialog.show();
    }

    private void showLogoutDialog() {
        logoutDialog = new ConfirmDialog2(this);
        // The first item is the prompt text, with no listener; only the second item performs the
        // logout.
        logoutDialog.addItem(getString(R.string.setting_logout_promp_text), null, false);
        logoutDialog.addItem(getString(R.string.menu_dialog_btn_ok_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                loadingDialog.setMessage("正在登出"); loadingDialog.showSafely();
                logout();
                // logout() already dismisses the loading dialog and finishes the activity, so this
                // second dismiss runs after both.
                loadingDialog.dismiss();
            }
        }, true);
        logoutDialog.show();
    }

    /**
     * The phone number comes from the "tel_consult_phone" preference, with a fixed fallback when
     * that value is empty or missing. The contact is saved only when no saved contact already has
     * that number.
     */
    private void saveServicePhone() {
        // Runs on a worker thread, so the contact lookups and toasts happen off the main thread;
        // the row is made clickable again on the main thread, which owns the views.
        HandlerDispatcher.postOnWorker(new Runnable() {
            @Override
            public void run() {
                savePhoneLayout.setClickable(false);
                String phone = PrefsHelper.getString(SettingsActivity.this, "tel_consult_phone");
                if (TextUtils.isEmpty(phone)) {
                    phone = "010-00000000";
                }
                if (ContactUtils.isContactSaved(SettingsActivity.this, phone)) {
                    ToastUtils.showShortToast(SettingsActivity.this, "您已保存过客服电话");
                } else {
                    if (ContactUtils.saveContact(SettingsActivity.this, "客服热线", phone)) {
                        ToastUtils.showShortToast(SettingsActivity.this, "保存成功");
                    } else {
                        ToastUtils.showShortToast(SettingsActivity.this, "保存失败");
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The row is re-enabled whatever the outcome of the save.
                        savePhoneLayout.setClickable(true);
                    }
                });
            }
        });

    }

    /**
     * Chosen over showLogoutDialog when the online state has a recorded time. It turns that state
     * off before logging out.
     */
    private void showLogoutOnlineDialog() {
        logoutDialog = new ConfirmDialog2(this);
        logoutDialog.addItem(getString(R.string.setting_logout_and_close_online_state_promp_text), null, false);
        logoutDialog.addItem("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                loadingDialog.setMessage("正在登出"); loadingDialog.showSafely();
                //取消在线状态
                closeOnlineState();
                //退出
                logout();
                loadingDialog.dismiss();
            }
        }, true);
        logoutDialog.show();
    }


    private void closeOnlineState() {
        // Uses the application context, which stays valid after logout() finishes this activity.
        OnlineStateManager.getInstance().updateOnlineState(getApplicationContext(), false, false, -1L, false, false);
    }

    /**
     * Order: record the rule time with the logout reason, clear the session through AppHelper,
     * finish this screen, then close every other activity except LoginActivity.
     */
    private void logout() {
        loadingDialog.dismiss();

        SubsidyRulesDao.updateRuleTime(this, "App logout resetToLogin");

        AppHelper.logout(this, app);
        finish();
        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout header) {
        super.setTitleBackListener(header);
        // The title is set here, on the header passed in after the base class has attached its
        // back listener.
        header.setTitle(getStringRes(R.string.own_doctor_setting_title_text));
    }

    public void initViews() {

        logoutLayout = (RelativeLayout) findView(R.id.setting_logout_layout);
        aboutLayout = (RelativeLayout) findView(R.id.setting_about_layout);
        modifyPasswordLayout = (RelativeLayout) findView(R.id.setting_modify_password_layout);
        updateLayout = (RelativeLayout) findView(R.id.setting_update_layout);
        modifyFontLayout = (RelativeLayout) findView(R.id.setting_modify_font_layout);
        updateVersionText = (TextView) findView(R.id.setting_update_version);
        clearLayout = (RelativeLayout) findView(R.id.setting_clear_layout);
        savePhoneLayout = (RelativeLayout) findView(R.id.setting_save_phone_layout);
        app = (DoctorApplication) this.getApplication();

        handler = new Handler();
    }

    /**
     * Touch state shared between the events of one gesture on the about row.
     */
    private int touchDownX;
    private int touchDownY;
    private boolean touchMoved;

    // 在“关于”上按住 3 秒弹出上传日志对话框
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // DOWN records the point and schedules the upload dialog for 3000 ms later. MOVE cancels
        // it once the finger strays more than 20 px on either axis; for example, going from
        // (100,100) to (125,105) gives a 25 px x-offset, which cancels it. UP cancels it if it has
        // not fired yet. Returning false leaves the normal click handling in place, so a tap still
        // opens the about page.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = x;
                    touchDownY = y;
                    touchMoved = false;
                    handler.postDelayed(longPressRunnable, 3000);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!touchMoved && (Math.abs(touchDownX - x) > 20 || Math.abs(touchDownY - y) > 20)) {
                        touchMoved = true;
                        handler.removeCallbacks(longPressRunnable);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(longPressRunnable);
                    break;
            }
            return false;
        }
    };
    public void initListeners() {
        logoutLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        modifyPasswordLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        modifyFontLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        savePhoneLayout.setOnClickListener(this);
        // The about row gets both the click listener and the long-press touch listener.
        aboutLayout.setOnTouchListener(touchListener);
    }

    /**
     * Shows the version name, not the numeric code used by checkUpdate.
     */
    public void showVersion() {
        String version = Tools.getVersionName(this);
        updateVersionText.setText(version);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = null;
        switch (v.getId()) {

            case R.id.setting_update_layout:
                checkUpdate();
                break;
            case R.id.setting_modify_password_layout:
                startActivityClass(ModifyPassWordActivity.class);
                break;
            case R.id.setting_modify_font_layout:
                SetFontActivity.start(this);
                break;
            case R.id.setting_clear_layout:
                startActivityClass(ClearStorageActivity.class);
                break;
            case R.id.setting_save_phone_layout:
                saveServicePhone();
                break;
            case R.id.setting_about_layout:
                intent = new Intent(context, NormalWebActivity.class);
                // Loads a local page bundled in the app assets.
                intent.putExtra("url", "file:///android_asset/about/protocol.html");
                startIntent(intent);
                break;
            case R.id.setting_logout_layout:
                // A nonzero last time from OnlineStateManager selects the logout variant that also
                // closes the online state.
                if (OnlineStateManager.getInstance().getLastTime() != 0L) {
                    showLogoutOnlineDialog();
                } else {
                    showLogoutDialog();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before listeners are attached, because initListeners dereferences
        // the fields that initViews fills.
        setContentView(R.layout.activity_settings);
        initViews();
        initListeners();
        showVersion();
    }
}
