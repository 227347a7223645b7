/*
 * Base for the app's activities, supplying a title bar, an optional state layout, a loading
 * dialog, soft-keyboard helpers and a quick-chat popup. onCreate caches the application, screen
 * size, user ids, the MessageCenter and the popup, and pushes the activity onto ActivityStack;
 * onDestroy removes it again. Each onResume registers a fresh MessageHandler under key 10, so a
 * ChatMsg arriving with what 1026 goes to handleChatMessage. handleChatMessage decides whether the
 * popup may appear, looks up the chat record and passes it to showQuickChatWindow, which shows a
 * summary built by buildMessageSummary. setContentView must run before the title and state
 * helpers, because they look up their views in the inflated layout.
 */
package com.pribelio.doctor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.AnalyticsReporter;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.chat.ActivityStack;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.chat.ChatFlags;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.protocol.bean.ChatMsg;
import com.pribelio.doctor.utils.AppStateManager;
import com.pribelio.doctor.utils.AppUtils;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.utils.MessageCenter;
import com.pribelio.doctor.utils.ProductClickReporter;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.dialog.LoadingDialog2;
import com.pribelio.doctor.view.window.QuickMsgAlertWindow;

import java.lang.ref.WeakReference;

public class BaseCommonActivity extends FragmentActivity implements View.OnClickListener, Request.FailResponseListner,
        StateLayout.OnReloadListener {
    //日志
    private final String logTag = getClass().getSimpleName();

    public String pageName;

    protected StateLayout stateLayout;
    protected HeaderTitleLayout titleLayout;

    //屏幕width
    protected int screenWidth;
    // 屏幕height
    protected int screenHeight;

    // context
    protected Context context;

    protected MessageCenter dataManager;

    //资源文件
    protected Resources resources;
    // Inflater
    protected LayoutInflater inflater;
    protected LoadingDialog2 loadingDialog;
    // 用户id
    protected String userId;
    protected int uin;
    // app
    protected DoctorApplication app;
    protected int fontSize;

    /**
     * Holds the activity only weakly, so this handler, once registered with the MessageCenter
     * singleton, does not by itself keep a finished activity from being collected; once the
     * reference is cleared, handleMessage returns without doing anything.
     */
    private static class MessageHandler extends Handler {
        // 使用弱引用
        private final WeakReference<Activity> activityRef;

        public MessageHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast holds because this private class is only constructed in subscribeRefresh,
            // which passes the activity itself.
            BaseCommonActivity act = (BaseCommonActivity) activityRef.get();
            if (act == null) {
                return;
            }

            Object obj = msg.obj;
            switch (msg.what) {
                case 1026:
                    // Drops the message when it is not a ChatMsg, or when the popup or title bar
                    // is missing (for example, a layout without common_title_actionbar); otherwise
                    // the popup gets the current title layout before the message is handled.
                    if (act.quickChatWindow == null || !(obj instanceof ChatMsg) || act.titleLayout == null) {
                        LogUtil.verbose(act.logTag, "arguments is null");
                        return;
                    }
                    act.quickChatWindow.setHeaderTitleLayout(act.titleLayout);
                    act.handleChatMessage((ChatMsg) obj);
                    break;
            }
        }
    }

    private int backIconRes = R.mipmap.btn_back;
    private boolean titleHidden = false;
    private QuickMsgAlertWindow quickChatWindow;


    /**
     * Builds the one-line popup text from msgType, and for types 7 and 8 from contentType. Type 1
     * uses the message text and types 2 and 3 use fixed labels; any other type returns the
     * incoming str unchanged, which is "" from showQuickChatWindow. Example: type 7 with
     * contentType 10 gives the pending-evaluation label when getIsEvaluated() is 0 and the
     * user-evaluation label otherwise, while contentType 1 with an evaluated record gives the
     * message text.
     */
    private String buildMessageSummary(RecordQuickDbBean bean, ChatMsg msg, String str, int contentType) {
        switch (msg.getMsgType()) {
            // 文字
            case 1:
                str = msg.getMsgContent();
                break;
            // 图片
            case 2:
                str = "[图片]";
                break;
            // 语音
            case 3:
                str = "[语音]";
                break;
            // 系统消息
            case 7:
                switch (contentType) {
                    case 1:
                    case 2:
                    case 8:
                    case 10:
                        // 未评价
                        if (bean.getIsEvaluated() == 0) {
                            str = "[咨询结束，待评价]";
                        } else {
                            if (contentType == 10) {
                                str = "[用户评价]";
                            } else {
                                str = msg.getMsgContent();
                            }
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        str = msg.getMsgContent();
                        break;

                    // An unlisted contentType falls back to the chat_msg_type_error string;
                    // resources is only set in onCreate, so this needs a created activity.
                    default:
                        str = resources.getString(R.string.chat_msg_type_error);
                        break;
                }
                break;
            // 赞赏消息
            case 8:
                switch (contentType) {
                    case 9:
                        str = "刚刚赞赏了您";
                        break;
                    default:
                        str = resources.getString(R.string.chat_msg_type_error);
                        break;
                }
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * Unregistering first means only one handler sits on key 10, the one for the most recently
     * resumed activity, so chat messages reach the page in front.
     */
    private void subscribeRefresh() {
        // 重新注册聊天消息的处理
        dataManager.unregister(10);
        dataManager.register(10, new MessageHandler(this));
    }

    /**
     * 初始化状态布局页面
     */
    private void initStateLayout() {
        stateLayout = (StateLayout) findViewById(R.id.state_layout);
        if (stateLayout != null) {
            stateLayout.showDefaultStates();
            stateLayout.addOnReloadListener(this);
        } else {
            // A page that asks for a state layout but lacks R.id.state_layout fails here at setup,
            // instead of later when a show* helper is called.
            throw new IllegalStateException("You must add stateLayout layout to xml");
        }
    }

    /**
     * Applies the current network availability, as reported by AnalyticsReporter, to the title
     * progress through updateTitleVisibility.
     */
    private void applyStatusBarHeight() {
        updateTitleVisibility(AnalyticsReporter.isNetworkAvailable(context));
    }

    /**
     * Any exception from dismiss, for example a dialog that was never shown, is logged and
     * swallowed, so onDestroy and onFailure can call this at any time after onCreate.
     */
    public void dismissLoadingDialog() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e1) {
            LogUtil.debug(logTag, "baseActivity onDestroy mLoadingDialog，失败！");
        }
    }

    /**
     * The layout is inflated first because initTitleLayout and initStateLayout both call
     * findViewById on it; a null title bar is tolerated, but a missing state layout throws when
     * hasStateLayout is true.
     */
    public void setContentViewWithState(int layoutResId, boolean hasStateLayout) {
        super.setContentView(layoutResId);
        initTitleLayout();
        if (hasStateLayout) {
            initStateLayout();
        }
    }

    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    //显示快捷聊天入口
    public void showQuickChatWindow(RecordQuickDbBean bean, ChatMsg msg) {
        if (isFinishing()) {
            return;
        }
        if (bean != null) {
            String str = "";
            int contentType = msg.getContentType();
            str = buildMessageSummary(bean, msg, str, contentType);

            if (quickChatWindow != null) {

                quickChatWindow.setContent(bean.getFriendHeadImg(), str, new QuickMsgAlertWindow.AlertClickListener() {
                    @Override
                    public void onAlertClick() {
                        ChatQuickActivity.start(context, false, bean);
                    }
                });
                quickChatWindow.show();
            } else {
                LogUtil.verbose(logTag, "window is null");
            }
        } else {
            LogUtil.verbose(logTag, "bean is null");
        }
    }


    //处理聊天消息
    public void handleChatMessage(ChatMsg msg) {
        if (msg != null && !ActivityStack.getInstance().isTopActivity(ChatQuickActivity.class)
                && (!ActivityStack.getInstance().isTopActivity(HomePageActivity.class)
                || DoctorPrefs.getHomeTabIndex(this) != 0
                || DoctorPrefs.getConsultIndex(this) != 0)) {
            String chatUuid = msg.getSheetUuid();//咨询单唯一标识
            // The record is looked up by the current user id and the sheet uuid; a null result
            // makes showQuickChatWindow log and return.
            RecordQuickDbBean bean = QuickChatDao.queryRecord(this, app.getUserId(), chatUuid);
            showQuickChatWindow(bean, msg);
        } else {
            LogUtil.verbose(logTag, "msg==null or isChatQuick or is Quick Tab");
        }
    }

    /**
     * Default back behaviour closes the activity; initTitleLayout installs it whenever the layout
     * has a title bar, and setupHeader can replace it.
     */
    protected void setTitleBackListener(HeaderTitleLayout headerTitleLayout) {
        headerTitleLayout.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置标题栏标题
     */
    public void setTitleText(String title) {
        if (titleLayout != null) {
            titleLayout.setTitle(title);
        }
    }

    /**
     * 一次设置标题栏的左边、标题、背景和右边；文字为空的一边不显示
     */
    protected void setupHeader(String leftText, View.OnClickListener leftListener, String title,
                               View.OnClickListener titleListener, int backgroundRes, String rightText,
                               View.OnClickListener rightListener) {
        if (titleLayout == null) {
            return;
        }
        titleLayout.setBackgroundResource(backgroundRes);
        // With an empty leftText, leftListener replaces the back listener, so the default finish()
        // no longer runs unless leftListener calls it; otherwise the left side shows the text with
        // that listener. Like the other header helpers, setupHeader does nothing without a title
        // bar.
        if (TextUtils.isEmpty(leftText)) {
            titleLayout.setBackListener(leftListener);
        } else {
            titleLayout.setLeftText(leftText).setLeftClickListener(leftListener);
        }
        titleLayout.setTitle(title).setTitleClickListener(titleListener);
        titleLayout.setRightText(rightText).setRightClickListener(rightListener);
    }

    public void startActivityClass(Class<?> targetClass) {
        Intent intent = new Intent(this, targetClass);
        startActivity(intent);
    }

    /**
     * Unchecked cast: asking for the wrong view type only fails with ClassCastException where the
     * result is assigned.
     */
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    protected String getStringRes(int id) {
        return getResources().getString(id);
    }

    protected int getColorRes(int id) {
        // ContextCompat resolves the color on every API level; passing a non-color id throws
        // Resources.NotFoundException.
        return ContextCompat.getColor(this, id);
    }

    /**
     * No-op hook, registered by initStateLayout; subclasses override it to retry when reload is
     * pressed in the state layout.
     */
    @Override
    public void onReload(int state) {
    }

    protected void updateTitleVisibility(boolean isNetworkOpen) {
        // Called with the network state (at setTitleHidden and from the chat screens' network
        // messages). With the flag set, showTitleProgress runs while the network is up and
        // hideTitleProgress while it is down; without the flag showTitleProgress always runs.
        if (titleHidden) {
            if (isNetworkOpen) {
                showTitleProgress();
            } else {
                hideTitleProgress();
            }
        } else {
            showTitleProgress();
        }
    }

    protected void setTitleHidden(boolean titleHidden) {
        // The flag must be stored before applyStatusBarHeight runs, because updateTitleVisibility
        // reads titleHidden to choose between showing and hiding.
        this.titleHidden = titleHidden;
        applyStatusBarHeight();
    }

    /**
     * Resets the stored app-update fields to empty values (false, 0, 0L and empty strings) in the
     * shared prefs file; apply() commits in memory at once and writes to disk in the background.
     */
    protected void clearUpdateInfo(Context context) {
        SharedPreferences sharedPreferences = PrefsHelper.getPrefs(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("is_show_appupdate_dialog", false);
        edit.putInt("errorCode", 0);
        edit.putLong("versionNo", 0L);
        edit.putString("versionWording", "");
        edit.putString("versionDetail", "");
        edit.putString("appUrl", "");
        edit.apply();
    }

    /**
     * 显示一个空的状态
     */
    public void showEmptyState() {
        // The state helpers throw unless the page was built with setContentViewWithState(...,
        // true). StateLayout keys: 0 content, 1 error/no network (with reload), 2 empty, 3 loading.
        if (stateLayout != null) {
            stateLayout.showState(2);
        } else {
            throw new IllegalStateException("You should set the setContentView(param) switch to true");
        }
    }

    /**
     * 显示内容状态
     */
    public void showContent() {
        if (stateLayout != null) {
            stateLayout.showState(0);
        } else {
            throw new IllegalStateException("You should set the setContentView(param) switch to true");
        }
    }

    /**
     * 显示错误状态
     */
    public void showErrorState() {
        if (stateLayout != null) {
            stateLayout.showState(1);
        } else {
            throw new IllegalStateException("You should set the setContentView(param) switch to true");
        }
    }

    /**
     * 显示网络异常状态
     */
    public void showNetworkError() {
        // Uses the same state 1 as showErrorState, so both calls show the same screen, including
        // its reload action.
        if (stateLayout != null) {
            stateLayout.showState(1);
        } else {
            throw new IllegalStateException("You should set the setContentView(param) switch to true");
        }
    }

    /**
     * 隐藏标题栏进度条
     */
    public void hideTitleProgress() {
        if (titleLayout != null) {
            titleLayout.hideProgress();
        }
    }

    /**
     * 显示标题栏进度条
     */
    public void showTitleProgress() {
        if (titleLayout != null) {
            titleLayout.showProgress();
        }
    }


    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        InputMethodManager inputMethodMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Skipped when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN. A window token is
        // also needed, so without a focused view nothing is hidden.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void hideSoftInputView(View view) {
        InputMethodManager inputMethodMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // Same as hideSoftInput, but takes the window token from the given view, which helps
            // when no view currently has focus; a null view does nothing.
            if (view != null)
                inputMethodMgr.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示或隐藏软键盘
     */
    public void toggleSoftInput() {
        InputMethodManager inputMethodMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Flips the keyboard: it opens when hidden and closes when shown; HIDE_NOT_ALWAYS lets the
        // system keep a keyboard that was opened explicitly.
        inputMethodMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示进度加载对话框
     */
    public void showLoadingDialog() {
        // loadingDialog is created in onCreate, so calling this before then throws
        // NullPointerException.
        loadingDialog.show();
    }

    @Override
    public void setContentView(int layoutResId) {
        // Routes every plain setContentView through setContentViewWithState, so the title bar is
        // wired for each page while the state layout stays opt-in.
        setContentViewWithState(layoutResId, false);
    }

    protected HeaderTitleLayout getTitleLayout() {
        return titleLayout;
    }

    protected void initTitleLayout() {
        // The title bar is optional; without it titleLayout stays null, and the title helpers and
        // the chat handler skip their work.
        titleLayout = (HeaderTitleLayout) findViewById(R.id.common_title_actionbar);
        if (titleLayout != null) {
            setTitleBackListener(titleLayout);
        }
    }


    /**
     * 重写此方法在子类中监听点击
     */
    @Override
    public void onClick(View view) {
        // Every click routed here is reported with the concrete class name and view id; subclass
        // overrides keep the report only if they call super.
        ProductClickReporter.getInstance().reportClickById("common_btn_click",
                getClass().getSimpleName(), view.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        app = (DoctorApplication) getApplication();
        // When the activity is recreated from saved state, the doctor info is reloaded from file
        // before userId and uin are read below.
        if (savedInstanceState != null) {
            app.readDoctorInfoFile();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        inflater = LayoutInflater.from(this);
        dataManager = MessageCenter.getInstance();
        // The dialog, resources and popup window are created here, so helpers that use them, such
        // as showLoadingDialog and buildMessageSummary, need onCreate to have run.
        loadingDialog = new LoadingDialog2(this, R.style.loading_dialog);
        userId = app.getUserId();
        uin = app.getUin();
        resources = getResources();
        quickChatWindow = new QuickMsgAlertWindow(context);
        //Activity栈管理
        ActivityStack.getInstance().pushActivity(this);

        // fontSize is read once per activity from the key_im_font_size pref; later changes show up
        // only in newly created activities.
        fontSize = PrefsHelper.getInt(context, "key_im_font_size");
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, and the activity is taken off
        // ActivityStack so isTopActivity checks no longer see it.
        dismissLoadingDialog();
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onFailure(int seq, int state, int errorCode, String errorMess) {
        dismissLoadingDialog();
        // The state code picks the toast: any state above -4 shows the generic network_exception
        // text, while -4 and below show the server's errorMess. Example: state -3 shows the
        // generic text and state -5 shows errorMess.
        if (state > -4) {
            ToastUtils.showLongToast(BasePribeLioApp.getInstance(), BasePribeLioApp.getInstance().getResources()
                    .getString(R.string.network_exception));
        } else {
            ToastUtils.showLongToast(BasePribeLioApp.getInstance(), errorMess);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks this page, keyed by its class name, as not foreground; onResume sets it back
        // unless the session check sends the user to logout.
        AppStateManager.setAppState(logTag, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        subscribeRefresh();
        BasePribeLioApp app = (BasePribeLioApp) getApplication();
        // When the application reports isSessionReady(), the user sees the kick-out hint and the
        // flag is cleared before AppHelper.logout runs, so a second resume does not repeat it.
        boolean readyStatus = app.isSessionReady();
        if (readyStatus) {
            Toast.makeText(this, R.string.been_kick_out_hint, Toast.LENGTH_SHORT).show();
            app.setReady(false);
            AppHelper.logout(this, this.app);
        } else {
            AppStateManager.setAppState(logTag, true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when no activity of the app is in the foreground does this mark the app as
        // backgrounded and clears ChatFlags.isActive.
        if (!AppUtils.isAppOnForeground(this)) {
            ChatFlags.isActive = false;
            SubsidyRulesDao.updateRuleTime(this, "***** App已进入后台 *****");
        }
        // 页面不可见时隐藏快捷聊天窗口
        if (isFinishing() || quickChatWindow == null || !quickChatWindow.isShowing())
            return;
        quickChatWindow.hide();
    }
}
