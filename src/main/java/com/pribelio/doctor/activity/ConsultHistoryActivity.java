/*
 * Hosts three consult history lists as tabs, each one a fragment, with a badge count on each tab
 * and an unread total in the title. onCreate recovers fragments kept by the fragment manager by
 * tag, reads the start intent to pick the first tab, sets tab visibility from the doctor's
 * permissions, registers a handler for data updates, and then shows the chosen tab. Tab taps go
 * through switchFragment, which in one transaction detaches every known fragment and then attaches
 * or adds only the chosen one. Badge counts and the title are recomputed from local database
 * counts on each resume and whenever the handler receives a matching message.
 */
package com.pribelio.doctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseFragmentActivity;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.config.LabelStyles;
import com.pribelio.doctor.db.PlanDao;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.TelRecordDao;
import com.pribelio.doctor.fragment.ConsultFreeHistoryFragment;
import com.pribelio.doctor.fragment.ConsultQuickHistoryFragment;
import com.pribelio.doctor.fragment.ConsultTelHistoryFragment;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.view.TabView;

import java.lang.ref.WeakReference;

public class ConsultHistoryActivity extends BaseFragmentActivity implements TabView.OnTabClickListener {
    /**
     * Tab index: 0 is quick, 1 is free, 2 is tel, and -1 means no tab has been chosen yet.
     */
    private int currentIndex = -1;
    private int lastIndex = -1;
    private GetDoctorInfoRequest.DoctorInfoEntity doctorInfo;
    private ConsultFreeHistoryFragment freeHistoryFragment;
    private long friendId;
    private RelativeLayout fragmentContainer;
    private ConsultQuickHistoryFragment quickHistoryFragment;
    private int sourceType;
    private TabView tabView;
    private ConsultTelHistoryFragment telHistoryFragment;

    private void refreshTelTab() {
        // Each refresh method passes the unread count, the badge count and the tab index to the
        // TabView: quick is tab 0, free is 1 and tel is 2, the same indices showFragment uses.
        tabView.updateRedPoint(getTelUnreadCount(), getTelTotalCount(), 2);
    }

    private void refreshQuickTab() {
        tabView.updateRedPoint(getQuickUnreadCount(), getQuickTotalCount(), 0);
    }

    private void refreshFreeTab() {
        tabView.updateRedPoint(getFreeUnreadCount(), getFreeTotalCount(), 1);
    }

    private int getTelUnreadCount() {
        return TelRecordDao.sumUnReadCount(this.context, this.userId, 1);
    }

    private int getTelTotalCount() {
        return TelRecordDao.sumRedPointCount(this.context, this.userId, 1);
    }

    private int getQuickUnreadCount() {
        return QuickChatDao.getEvaluatedUnReadCount(this.context, this.userId);
    }

    private int getQuickTotalCount() {
        return QuickChatDao.sumRedPoints(this.context, this.userId, 1);
    }

    private int getFreeUnreadCount() {
        return RecordChatDao.sumUnreadClosed(this.context, this.userId);
    }

    private int getFreeTotalCount() {
        return RecordChatDao.countRedPoint(this.context, this.userId, 1);
    }

    /**
     * The extras written here are read back in readIntent, where the index is used only when
     * isFrom is 1, 2 or 3.
     */
    public static void start(Activity activity, long uid, int index, int isFrom) {
        Intent intent = new Intent(activity, ConsultHistoryActivity.class);
        intent.putExtra("friendid", uid);
        intent.putExtra("index", index);
        intent.putExtra("key_is_from_intent", isFrom);
        activity.startActivity(intent);
    }

    private void initFragment() {
        // A tab is shown when doctor info is missing or grants at least one of the three
        // permissions. When doctor info is present but grants none, no tab is selected and no
        // fragment is added.
        if (this.doctorInfo == null || this.doctorInfo.hasFreePermission || this.doctorInfo.hasEmergencyPermission || this.doctorInfo.hasTelPermission) {
            switch (this.currentIndex) {
                case 0:
                    this.tabView.setSelectedView(0);
                    break;
                case 1:
                    this.tabView.setSelectedView(1);
                    break;
                case 2:
                    this.tabView.setSelectedView(2);
                    break;
            }
            // With currentIndex -1, showFragment adds nothing but still commits the
            // transaction.
            switchFragment(this.currentIndex);
        }
    }

    private void registerHandler() {
        // The handler holds the activity only weakly, so keeping it registered does not stop the
        // activity from being collected.
        this.dataManager.register(5, new ActivityHandler(this));
    }

    private void updateTitle() {
        if (getTitleLayout() != null) {
            int unreadTotal = computeUnreadTotal();
            // The count appears as a subtitle such as "(4)" only when it is non-zero; at zero only
            // the title is set.
            if (unreadTotal == 0) {
                getTitleLayout().setTitle(getStringRes(R.string.home_page_consult_history_text)).setHeaderBottomLineVisible(8);
            } else {
                getTitleLayout().setSubtitle("(" + unreadTotal + ")").setTitle(getStringRes(R.string.home_page_consult_history_text)).setHeaderBottomLineVisible(8);
            }
        }
    }

    private int computeUnreadTotal() {
        int freeCount = RecordChatDao.sumUnreadActive(this.context, this.userId);
        int quickCount = QuickChatDao.getUnEvaluatedUnReadCount(this.context, this.userId);
        int telCount = TelRecordDao.sumUnReadCount(this.context, this.userId, 0);
        int planCount = PlanDao.getTotalUnReadCount(this.context, this.userId);
        // The four sources are combined by AppHelper.sumPermissionCounts using the app's current
        // doctor info, not the copy stored in readIntent.
        return AppHelper.sumPermissionCounts(this.app.getDoctorInfo(), freeCount, quickCount, telCount, planCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_history);
        LogUtil.debug("ConsultHistoryActivity", "onCreate");
        // Fragments restored by the fragment manager after recreation are picked up again here.
        this.quickHistoryFragment = (ConsultQuickHistoryFragment) getSupportFragmentManager().findFragmentByTag("quick");
        this.freeHistoryFragment = (ConsultFreeHistoryFragment) getSupportFragmentManager().findFragmentByTag("free");
        this.telHistoryFragment = (ConsultTelHistoryFragment) getSupportFragmentManager().findFragmentByTag("tel");
        // readIntent must run before bindTabListener and initFragment, because it assigns tabView
        // and currentIndex. The tag lookups above must come before initFragment so that restored
        // fragments are attached again instead of being added a second time.
        readIntent();
        bindTabListener();
        registerHandler();
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, so counts that changed while another screen was in front are
        // picked up.
        refreshCounts();
        updateTitle();
    }

    private void readIntent() {
        Intent intent = getIntent();
        this.sourceType = intent.getIntExtra("key_is_from_intent", -1);
        this.friendId = intent.getLongExtra("friendid", 0L);
        int index = intent.getIntExtra("index", -1);
        // The intent index is used only for source types 1, 2 and 3. Otherwise currentIndex stays
        // -1 and, when doctor info exists, is replaced by AppHelper.getPermissionLevel; without
        // doctor info it stays -1 and no tab is selected.
        if (this.sourceType == 1 || this.sourceType == 3 || this.sourceType == 2) {
            this.currentIndex = index;
        }
        this.doctorInfo = this.app.getDoctorInfo();
        this.fragmentContainer = (RelativeLayout) findViewById(R.id.consult_history_fragment_container);
        this.tabView = (TabView) findViewById(R.id.tab_view);
        if (this.doctorInfo != null) {
            // Each tab is visible only when its matching permission is set.
            this.tabView.setViewVisibility(1, this.doctorInfo.hasFreePermission);
            this.tabView.setViewVisibility(0, this.doctorInfo.hasEmergencyPermission);
            this.tabView.setViewVisibility(2, this.doctorInfo.hasTelPermission);
            if (this.currentIndex == -1) {
                this.currentIndex = AppHelper.getPermissionLevel(this.doctorInfo);
            }
        }
    }

    private void bindTabListener() {
        this.tabView.setItemViewOnClickListener(this);
    }

    private void refreshCounts() {
        refreshTelTab();
        refreshQuickTab();
        refreshFreeTab();
    }

    @SuppressLint("HandlerLeak")
    private static class ActivityHandler extends Handler {
        /**
         * A static nested class with a weak reference, so queued messages hold no strong reference
         * to the activity; once the activity is collected, messages are ignored.
         */
        private final WeakReference<Activity> activityRef;

        public ActivityHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ConsultHistoryActivity activity = (ConsultHistoryActivity) this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Each known code refreshes one part of the screen: a single tab's badge or
                    // the title. Any other code does nothing.
                    case 1024:
                        activity.refreshQuickTab();
                        return;
                    case 1025:
                        activity.refreshFreeTab();
                        return;
                    case 1031:
                        activity.updateTitle();
                        return;
                    case 1061:
                        activity.refreshTelTab();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    void showFragment(int index, FragmentTransaction ft) {
        // Normally called from switchFragment with an open transaction; when given null, it starts
        // a new transaction here.
        if (ft == null) {
            ft = getSupportFragmentManager().beginTransaction();
        }
        switch (index) {
            case 0:
                // The first visit creates the fragment and adds it under the tag that onCreate
                // looks up after recreation; later visits attach the same detached instance again.
                if (this.quickHistoryFragment == null) {
                    this.quickHistoryFragment = new ConsultQuickHistoryFragment();
                    ft.add(R.id.consult_history_fragment_container, this.quickHistoryFragment, "quick");
                    break;
                } else {
                    ft.attach(this.quickHistoryFragment);
                    break;
                }
            case 1:
                if (this.freeHistoryFragment == null) {
                    this.freeHistoryFragment = new ConsultFreeHistoryFragment();
                    ft.add(R.id.consult_history_fragment_container, this.freeHistoryFragment, "free");
                    break;
                } else {
                    ft.attach(this.freeHistoryFragment);
                    break;
                }
            case 2:
                if (this.telHistoryFragment == null) {
                    this.telHistoryFragment = new ConsultTelHistoryFragment();
                    ft.add(R.id.consult_history_fragment_container, this.telHistoryFragment, "tel");
                    break;
                } else {
                    ft.attach(this.telHistoryFragment);
                    break;
                }
        }
        // Source type and friend id are written to shared static fields on every switch, before
        // the commit, even when the index matches no tab.
        LabelStyles.historySourceType = this.sourceType;
        LabelStyles.historyFriendId = this.friendId;
        ft.commit();
    }

    void switchFragment(int index) {
        // All three fragments are detached in the same transaction before showFragment attaches
        // the chosen one, so only one list stays attached. For example, tapping tel while quick is
        // shown detaches quick and, if tel was never created, adds a new tel fragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (this.quickHistoryFragment != null) {
            ft.detach(this.quickHistoryFragment);
        }
        if (this.freeHistoryFragment != null) {
            ft.detach(this.freeHistoryFragment);
        }
        if (this.telHistoryFragment != null) {
            ft.detach(this.telHistoryFragment);
        }
        showFragment(index, ft);
    }

    @Override
    public void onQuickClick() {
        // Setting currentIndex before switching keeps it in step with the tab that is shown.
        this.currentIndex = 0;
        LogUtil.verbose("xu", "onQuickViewClick---index:" + this.currentIndex);
        switchFragment(this.currentIndex);
    }

    /**
     * Plan taps are accepted but change nothing, and the current tab stays as it is.
     */
    @Override
    public void onPlanClick() {
    }

    @Override
    public void onFreeClick() {
        this.currentIndex = 1;
        LogUtil.verbose("xu", "onFreeViewClick---index:" + this.currentIndex);
        switchFragment(this.currentIndex);
    }

    @Override
    public void onTelClick() {
        this.currentIndex = 2;
        switchFragment(this.currentIndex);
    }
}
