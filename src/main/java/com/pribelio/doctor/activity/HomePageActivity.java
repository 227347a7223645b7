/*
 * Hosts the doctor home screen: four bottom tabs and, under tab 0, four consult lists. Each list
 * is a fragment that is created once and afterwards only hidden or shown. onCreate wires the views
 * and drops a saved consult choice the doctor lacks permission for. It then registers one
 * HomeHandler for message groups 3 and 11, selects the start tab and handles the launching intent;
 * onNewIntent repeats the last two steps. onResume redraws the consult badges from cached counts
 * and asks the server for the encyclopedia dot whenever the screen returns.
 */
package com.pribelio.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.activity.im.ChatPlanActivity;
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.activity.im.ChatTelActivity;
import com.pribelio.doctor.app.VolleyActivity;
import com.pribelio.doctor.bean.EncyclopediaRedPointEntity;
import com.pribelio.doctor.cache.UnreadCountHelper;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.db.PlanDao;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.TelRecordDao;
import com.pribelio.doctor.fragment.ConsultFreeFragment;
import com.pribelio.doctor.fragment.ConsultPlanFragment;
import com.pribelio.doctor.fragment.ConsultQuickFragment;
import com.pribelio.doctor.fragment.ConsultTelFragment;
import com.pribelio.doctor.fragment.DoctorStudioFragment;
import com.pribelio.doctor.fragment.EncyclopediaFragment;
import com.pribelio.doctor.fragment.PatientFragment;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.utils.volley.ErrorMessages;
import com.pribelio.doctor.utils.volley.VolleyRequest;
import com.pribelio.doctor.utils.volley.bean.HttpDataPackage;
import com.pribelio.doctor.view.TabView;

import java.lang.ref.WeakReference;

/**
 * 首页：底部四个 tab（0 咨询、1 患者、2 百科、3 工作室），选中的 tab 存在 home_tab_index。
 * 咨询 tab 是工作台：TabView 切换急诊、图文、电话、随访四个列表，选中的存在 consult index。
 * 通知经 ACTION_VIEW_HOMEPAGE 打开首页时，extra "action" 指明要在首页之上打开的聊天；
 * 自动升级取消时发出的 ACTION_USER_KICKOUT 在这里退出登录。
 * 消息中心的 3（同步结束刷新角标、网络状态、百科已看）和 11（各类咨询同步结束重算未读数、网络状态）由首页处理；
 * 百科 tab 的红点来自 redDotUrl。
 */
public class HomePageActivity extends VolleyActivity implements TabView.OnTabClickListener {

    public static final String ACTION_VIEW_HOMEPAGE = "com.pribelio.doctor.ACTION_VIEW_HOMEPAGE";
    public static final String ACTION_USER_KICKOUT = "com.pribelio.doctor.ACTION_USER_KICKOUT";
    /**
     * Extra that holds the bottom tab index, 0 to 3, to select.
     */
    private static final String EXTRA_TAB = "tab";

    private final int[] tabIds = {R.id.tab_consult, R.id.tab_patient, R.id.tab_encyclopedia, R.id.tab_studio};
    private TextView[] tabViews;
    private TabView consultTabView;
    /**
     * The consult list currently shown, or -1 for none. selectTab resets it to -1 so that
     * selectConsult cannot skip re-showing the fragment.
     */
    private int consultIndex = -1;
    private View consultSettingButton;
    private View networkPrompt;

    /**
     * 打开首页并选中 tab
     */
    public static Intent createIntent(Context context, int tab) {
        Intent intent = new Intent(context, HomePageActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        tabViews = new TextView[tabIds.length];
        for (int i = 0; i < tabIds.length; i++) {
            tabViews[i] = (TextView) findViewById(tabIds[i]);
            tabViews[i].setOnClickListener(this);
        }
        consultTabView = (TabView) findViewById(R.id.consult_tab_view);
        consultTabView.setItemViewOnClickListener(this);
        consultSettingButton = findViewById(R.id.consult_setting_btn);
        consultSettingButton.setOnClickListener(this);
        networkPrompt = findViewById(R.id.home_network_prompt);
        // Without doctor info, no entry is hidden and the saved consult index is used unchanged.
        GetDoctorInfoRequest.DoctorInfoEntity doctorInfo = app.getDoctorInfo();
        if (doctorInfo != null) {
            // Only the first three consult entries depend on permissions here; no visibility is
            // set for entry 3.
            consultTabView.setViewVisibility(0, doctorInfo.hasEmergencyPermission);
            consultTabView.setViewVisibility(1, doctorInfo.hasFreePermission);
            consultTabView.setViewVisibility(2, doctorInfo.hasTelPermission);
            // 保存的咨询 tab 没有开通时，选中医生开通的第一类咨询
            int consult = DoctorPrefs.getConsultIndex(this);
            // && binds tighter than ||, so each clause pairs an index with its own permission. For
            // example, a saved 2 without tel permission is replaced, while a saved 3 is always
            // kept.
            if (consult == 0 && !doctorInfo.hasEmergencyPermission || consult == 1 && !doctorInfo.hasFreePermission
                    || consult == 2 && !doctorInfo.hasTelPermission) {
                DoctorPrefs.setConsultIndex(this, AppHelper.getPermissionLevel(doctorInfo));
            }
        }
        // One handler serves both registrations and dispatches on msg.what.
        HomeHandler handler = new HomeHandler(this);
        dataManager.register(3, handler);
        dataManager.register(11, handler);
        // The intent's tab wins. Otherwise the saved tab is used, raised to 0 if the stored value
        // is negative.
        selectTab(getIntent().getIntExtra(EXTRA_TAB, Math.max(0, DoctorPrefs.getHomeTabIndex(this))));
        // Runs after selectTab so the home tab is in place before any chat screen is opened above
        // it.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see the newest intent rather than the one that
        // first launched the activity.
        setIntent(intent);
        // The tab changes only when the new intent asks for it; an intent without the extra keeps
        // the current tab.
        if (intent.hasExtra(EXTRA_TAB)) {
            selectTab(intent.getIntExtra(EXTRA_TAB, 0));
        }
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshConsultBadges();
        loadEncyclopediaRedDot();
    }

    private void handleIntent(Intent intent) {
        // A kickout logs out and skips the chat routing entirely.
        if (ACTION_USER_KICKOUT.equals(intent.getAction())) {
            AppHelper.logout(this, app);
            return;
        }
        String action = intent.getStringExtra("action");
        // Maps the "action" extra to a chat screen; "ChatActivity" opens ChatFreeActivity, and any
        // other value, or none, opens nothing.
        Class<?> chat = "ChatActivity".equals(action) ? ChatFreeActivity.class
                : "ChatQuickActivity".equals(action) ? ChatQuickActivity.class
                : "ChatTelActivity".equals(action) ? ChatTelActivity.class
                : "ChatPlanActivity".equals(action) ? ChatPlanActivity.class : null;
        if (chat != null) {
            Intent chatIntent = new Intent(this, chat);
            // Every extra is copied to the chat intent, and only the routing key "action" is then
            // removed.
            chatIntent.putExtras(intent);
            chatIntent.removeExtra("action");
            startActivity(chatIntent);
        }
    }

    @Override
    public void onClick(View v) {
        // The parent handles the click first; then each tab id is compared, and the settings
        // button is checked on its own.
        super.onClick(v);
        for (int i = 0; i < tabIds.length; i++) {
            if (v.getId() == tabIds[i]) {
                selectTab(i);
            }
        }
        if (v.getId() == R.id.consult_setting_btn) {
            // 图文咨询设置义诊，其余上线设置
            if (consultIndex == 1) {
                startActivityClass(ConsultFeeAndFreeSettingActivity.class);
            } else {
                OnlineSettingsActivity.start(this);
            }
        }
    }

    private void selectTab(int index) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        // Saved on every selection, so a later launch without EXTRA_TAB reopens this tab.
        DoctorPrefs.setHomeTabIndex(this, index);
        // The consult switcher and the settings button belong only to tab 0.
        consultTabView.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        consultSettingButton.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        if (index == 0) {
            // The saved consult index, raised to 0 if it is negative.
            int consult = Math.max(0, DoctorPrefs.getConsultIndex(this));
            // The reset gets past selectConsult's same-index check. Coming back from another tab
            // therefore re-shows the consult fragment instead of leaving that tab's fragment
            // visible.
            consultIndex = -1;
            selectConsult(consult);
        } else {
            // The other tabs use the tags "tab1" to "tab3"; tab 0 never gets a "tab0" fragment.
            showFragment("tab" + index);
        }
    }

    private void selectConsult(int index) {
        // A repeated click on the current consult entry does nothing.
        if (index == consultIndex) {
            return;
        }
        consultIndex = index;
        consultTabView.setSelectedView(index);
        DoctorPrefs.setConsultIndex(this, index);
        showFragment("consult" + index);
    }

    /**
     * 显示 tag 对应的页面，其余隐藏；页面第一次显示时创建
     */
    private void showFragment(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Hides every fragment the manager holds except the target, across both tabs and consult
        // lists, so exactly one stays visible.
        for (Fragment fragment : manager.getFragments()) {
            if (!tag.equals(fragment.getTag())) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            // Created on first show and kept afterwards, so each page keeps its state while it is
            // hidden.
            transaction.add(R.id.home_container, createFragment(tag), tag);
        } else {
            transaction.show(fragment);
        }
        // Allows a commit after state has been saved, so a selection from onNewIntent does not
        // throw; the change can be lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    private Fragment createFragment(String tag) {
        // Any unmatched tag, "tab3" among them, falls through to the studio fragment.
        switch (tag) {
        case "consult0":
            return new ConsultQuickFragment();
        case "consult1":
            return new ConsultFreeFragment();
        case "consult2":
            return new ConsultTelFragment();
        case "consult3":
            return new ConsultPlanFragment();
        case "tab1":
            return new PatientFragment();
        case "tab2":
            return new EncyclopediaFragment();
        default:
            return new DoctorStudioFragment();
        }
    }

    /**
     * 按 UnreadCountHelper 里各类咨询的未读数刷新 TabView 角标（1 快速问诊…4 随访计划对应 tab 0…3）
     */
    private void refreshConsultBadges() {
        // Unread type i + 1 feeds consult entry i; for example, type 3 badges entry 2, which is
        // where ConsultTelFragment sits.
        for (int i = 0; i < 4; i++) {
            consultTabView.updateRedPoint(UnreadCountHelper.getUnreadCount(i + 1), 0, i);
        }
    }

    /**
     * 同步结束后从数据库重算这类咨询进行中的未读数
     */
    private void recountUnread(int type) {
        // Type 1 uses QuickChatDao, 2 RecordChatDao, 3 TelRecordDao, and anything else PlanDao,
        // each summed for userId. The count is cached in UnreadCountHelper so that onResume can
        // redraw the badges without a query.
        int count = type == 1 ? QuickChatDao.getTotalUnReadCount(this, userId)
                : type == 2 ? RecordChatDao.sumUnreadActive(this, userId)
                : type == 3 ? TelRecordDao.sumActiveUnReadCount(this, userId)
                : PlanDao.getTotalUnReadCount(this, userId);
        UnreadCountHelper.setUnreadCount(type, count);
        refreshConsultBadges();
    }

    /**
     * 问服务器百科有没有比看过的（max_time）更新的文章，有则百科 tab 显示红点
     */
    private void loadEncyclopediaRedDot() {
        // The session key is sent as hex, and the last seen max_time is URL-encoded into the
        // query.
        String url = ApiUrls.redDotUrl + String.format("?session_key=%s&max_time=%s",
                Tools.bytesToHex(app.getSessionBytes()), Uri.encode(DoctorPrefs.getEncyclopediaMaxTime(this)));
        addRequest(new VolleyRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                HttpDataPackage<EncyclopediaRedPointEntity> dps = JsonUtils.fromJson(s, new TypeToken<HttpDataPackage<EncyclopediaRedPointEntity>>() {
                });
                // A response that is unparseable or has no result is ignored, and the dot stays as
                // it was.
                if (dps == null || dps.getResult() == null) {
                    return;
                }
                if (dps.getResult().getErrCode() == 0) {
                    // Error code 0 means success. The dot shows only when isRedDot equals
                    // IS_SHOW_RED_POINT_TRUE; any other value hides it.
                    showEncyclopediaRedDot(dps.getResult().getIsRedDot() == EncyclopediaRedPointEntity.IS_SHOW_RED_POINT_TRUE);
                } else {
                    // A server error is shown as a toast and the dot is left unchanged.
                    ToastUtils.showShortToast(context, dps.getResult().getErrmsg());
                }
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int type) {
                ToastUtils.showShortToast(context, ErrorMessages.getErrorMessage(type));
            }
        }));
    }

    private void showEncyclopediaRedDot(boolean show) {
        // Tab 2 is the encyclopedia tab; a resource id of 0 for the right drawable clears it.
        tabViews[2].setCompoundDrawablesWithIntrinsicBounds(0, 0, show ? R.mipmap.red_point_oval : 0, 0);
    }

    private static class HomeHandler extends Handler {
        /**
         * Held weakly so that registering with dataManager does not keep a finished activity
         * alive; messages that arrive after collection are dropped.
         */
        private final WeakReference<HomePageActivity> activityReference;

        HomeHandler(HomePageActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomePageActivity activity = activityReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // 1002 only redraws from cached counts, while 1022, 1023, 1060 and 1079 first
                // recount one consult type from the database.
                case 1002:
                    activity.refreshConsultBadges();
                    break;
                case 1022:
                    activity.recountUnread(1);
                    break;
                case 1023:
                    activity.recountUnread(2);
                    break;
                case 1060:
                    activity.recountUnread(3);
                    break;
                case 1079:
                    activity.recountUnread(4);
                    break;
                case 1009:
                case 1050:
                    // obj 为 true 表示网络连着
                    activity.networkPrompt.setVisibility((Boolean) msg.obj ? View.GONE : View.VISIBLE);
                    break;
                case 1083:
                    // 百科页面显示过了
                    activity.showEncyclopediaRedDot(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onQuickClick() {
        // The four TabView callbacks map one to one onto consult indexes 0 to 3, matching the
        // consultN fragment tags.
        selectConsult(0);
    }

    @Override
    public void onFreeClick() {
        selectConsult(1);
    }

    @Override
    public void onTelClick() {
        selectConsult(2);
    }

    @Override
    public void onPlanClick() {
        selectConsult(3);
    }
}
