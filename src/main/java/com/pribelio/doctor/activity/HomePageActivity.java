package com.pribelio.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.utils.DoctorPrefs;

/**
 * 首页：底部四个 tab（0 咨询、1 患者、2 百科、3 工作室），选中的 tab 存在 home_tab_index。
 * 自动升级取消时发出的 ACTION_USER_KICKOUT 在这里退出登录。
 */
public class HomePageActivity extends BaseActivity {

    public static final String ACTION_VIEW_HOMEPAGE = "com.pribelio.doctor.ACTION_VIEW_HOMEPAGE";
    public static final String ACTION_USER_KICKOUT = "com.pribelio.doctor.ACTION_USER_KICKOUT";
    private static final String EXTRA_TAB = "tab";

    private final int[] tabIds = {R.id.tab_consult, R.id.tab_patient, R.id.tab_encyclopedia, R.id.tab_studio};
    private TextView[] tabViews;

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
    }
}
