package com.pribelio.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.activity.im.ChatPlanActivity;
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.activity.im.ChatTelActivity;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.fragment.ConsultFreeFragment;
import com.pribelio.doctor.fragment.ConsultPlanFragment;
import com.pribelio.doctor.fragment.ConsultQuickFragment;
import com.pribelio.doctor.fragment.ConsultTelFragment;
import com.pribelio.doctor.fragment.DoctorStudioFragment;
import com.pribelio.doctor.fragment.EncyclopediaFragment;
import com.pribelio.doctor.fragment.PatientFragment;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.view.TabView;

/**
 * 首页：底部四个 tab（0 咨询、1 患者、2 百科、3 工作室），选中的 tab 存在 home_tab_index。
 * 咨询 tab 是工作台：TabView 切换急诊、图文、电话、随访四个列表，选中的存在 consult index。
 * 通知经 ACTION_VIEW_HOMEPAGE 打开首页时，extra "action" 指明要在首页之上打开的聊天；
 * 自动升级取消时发出的 ACTION_USER_KICKOUT 在这里退出登录。
 */
public class HomePageActivity extends BaseActivity implements TabView.OnTabClickListener {

    public static final String ACTION_VIEW_HOMEPAGE = "com.pribelio.doctor.ACTION_VIEW_HOMEPAGE";
    public static final String ACTION_USER_KICKOUT = "com.pribelio.doctor.ACTION_USER_KICKOUT";
    private static final String EXTRA_TAB = "tab";

    private final int[] tabIds = {R.id.tab_consult, R.id.tab_patient, R.id.tab_encyclopedia, R.id.tab_studio};
    private TextView[] tabViews;
    private TabView consultTabView;
    private int consultIndex = -1;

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
        GetDoctorInfoRequest.DoctorInfoEntity doctorInfo = app.getDoctorInfo2();
        if (doctorInfo != null) {
            consultTabView.setViewVisibility(0, doctorInfo.hasEmergencyPermission);
            consultTabView.setViewVisibility(1, doctorInfo.hasFreePermission);
            consultTabView.setViewVisibility(2, doctorInfo.hasTelPermission);
        }
        selectTab(getIntent().getIntExtra(EXTRA_TAB, Math.max(0, DoctorPrefs.getHomeTabIndex(this))));
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(EXTRA_TAB)) {
            selectTab(intent.getIntExtra(EXTRA_TAB, 0));
        }
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (ACTION_USER_KICKOUT.equals(intent.getAction())) {
            AppHelper.logout2(this, app);
            return;
        }
        String action = intent.getStringExtra("action");
        Class<?> chat = "ChatActivity".equals(action) ? ChatFreeActivity.class
                : "ChatQuickActivity".equals(action) ? ChatQuickActivity.class
                : "ChatTelActivity".equals(action) ? ChatTelActivity.class
                : "ChatPlanActivity".equals(action) ? ChatPlanActivity.class : null;
        if (chat != null) {
            Intent chatIntent = new Intent(this, chat);
            chatIntent.putExtras(intent);
            chatIntent.removeExtra("action");
            startActivity(chatIntent);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for (int i = 0; i < tabIds.length; i++) {
            if (v.getId() == tabIds[i]) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        DoctorPrefs.setHomeTabIndex(this, index);
        consultTabView.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        if (index == 0) {
            int consult = Math.max(0, DoctorPrefs.getConsultIndex(this));
            consultIndex = -1;
            selectConsult(consult);
        } else {
            showFragment("tab" + index);
        }
    }

    private void selectConsult(int index) {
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
        for (Fragment fragment : manager.getFragments()) {
            if (!tag.equals(fragment.getTag())) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            transaction.add(R.id.home_container, createFragment(tag), tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private Fragment createFragment(String tag) {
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

    @Override
    public void onQuickClick() {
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
