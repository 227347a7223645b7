/*
 * Shows the appeal records in three tabs (quick, free and phone), each backed by a fragment in one
 * shared container, with each tab's layout shown only when the doctor info grants that permission.
 * onCreate reads red-dot flags from the launching intent, finds again any fragments the fragment
 * manager restored by tag, builds the views, then selects a starting tab taken from the doctor's
 * permission level. Every tab change goes through switchTab, which hides each visible fragment and
 * hands the same transaction to showTabFragment, which adds or shows the target and commits.
 * Showing the quick or free tab also sends a status request that clears that tab's red dot once
 * the server accepts it.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseFragmentActivity;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.fragment.ComplainRecordConsultFreeFragment;
import com.pribelio.doctor.fragment.ComplainRecordConsultQuickFragment;
import com.pribelio.doctor.fragment.ComplainRecordConsultTelFragment;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.protocol.SetDoctorStatusRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.view.DrawableCenterTextView;
import com.pribelio.doctor.view.HeaderTitleLayout;

/**
 * 申诉记录页面
 */
public class ComplainRecordActivity extends BaseFragmentActivity {

    /**
     * Indexed 0 = quick, 1 = free, 2 = phone; the same index is used by selectedTab, currentTab,
     * updateTabStyle and showTabFragment.
     */
    private DrawableCenterTextView[] tabButtons; // 申诉记录按钮
    private FrameLayout[] tabLayouts; // 申诉记录布局
    private ComplainRecordConsultQuickFragment quickFragment;
    private ComplainRecordConsultFreeFragment freeFragment;
    private ComplainRecordConsultTelFragment telFragment;

    private View quickDivider, freeDivider, telDivider;
    private ImageView quickRedPoint, freeRedPoint, telRedPoint;
    private GetDoctorInfoRequest.DoctorInfoEntity doctorInfo;
    /**
     * Tab picked by the last click, or -1 until initViews picks a starting tab from the permission
     * level; onClick compares it with currentTab to decide whether anything changes.
     */
    private int selectedTab = -1;
    /**
     * Index of the tab now shown; it stays 0 when no doctor info is available, so the quick tab is
     * selected in that case.
     */
    private int currentTab;
    /**
     * Red-dot flags from the launching intent, 1 meaning show: entry 0 is the quick tab and entry
     * 1 the free tab. It is null when the extra is missing.
     */
    private int[] redPointStates;
    /**
     * Created in onCreate and used only to delay hiding the quick red dot.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_record);
        LogUtil.debug("ComplainRecordActivity", "onCreate");
        redPointStates = getIntent().getIntArrayExtra("redPointStates");
        handler = new Handler();
        // Fragments restored by the fragment manager after recreation are picked up again here.
        quickFragment = (ComplainRecordConsultQuickFragment) getSupportFragmentManager().findFragmentByTag("quick");
        freeFragment = (ComplainRecordConsultFreeFragment) getSupportFragmentManager().findFragmentByTag("free");
        telFragment = (ComplainRecordConsultTelFragment) getSupportFragmentManager().findFragmentByTag("tel");
        // Order matters: initViews fills the arrays and sets currentTab, which the click binding,
        // red-dot setup and initial selection all read.
        initViews();
        bindTabClicks();
        initRedPoints();
        // 显示当前选中的tab
        selectInitialTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Uses GONE rather than INVISIBLE, so a tab the doctor has no permission for takes no room in
     * the tab bar.
     */
    public static void setViewVisible(View view, boolean enabled) {
        if (enabled) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only the value 1 shows the dot; 0 or any other value hides it, matching the flags in
     * redPointStates.
     */
    private void setQuickRedPointVisible(int enable) {
        if (enable == 1) {
            quickRedPoint.setVisibility(View.VISIBLE);
        } else {
            quickRedPoint.setVisibility(View.GONE);
        }
    }

    private void setFreeRedPointVisible(int enable) {
        if (enable == 1) {
            freeRedPoint.setVisibility(View.VISIBLE);
        } else {
            freeRedPoint.setVisibility(View.GONE);
        }
    }

    /**
     * redPointType is 1-based (1 quick, 2 free) and reads redPointStates at redPointType - 1. The
     * request is sent when that flag is 1, and also whenever the flags are null or empty, because
     * the state is then unknown; a flag of 0 sends nothing.
     */
    private void clearRedPoint(final int redPointType) {
        if (redPointStates == null || redPointStates.length <= 0 || redPointStates[redPointType - 1] == 1) {
            SetDoctorStatusRequest setDoctorStatusRequest = new SetDoctorStatusRequest(context);
            setDoctorStatusRequest.registerListener(105, new Request.SuccessResponseListner<ResultStatus>() {
                @Override
                public void onSucess(int reqID, ResultStatus result) {
                    // The local flag is cleared only in the success callback, so the next visit to
                    // the tab does not send the request again.
                    if (redPointStates != null && redPointStates.length > 0) {
                        redPointStates[redPointType - 1] = 0;
                    }
                    if (redPointType == 1) {
                        // The quick dot disappears 3000 ms after success while the free dot is
                        // hidden at once; any other type updates no view.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setQuickRedPointVisible(0);
                            }
                        }, 3000);
                    } else if (redPointType == 2) {
                        setFreeRedPointVisible(0);
                    }

                }
            }, this);
            // Status type 0 with index redPointType names the dot by the same 1-based type; userId
            // is inherited from the base activity.
            setDoctorStatusRequest.setUserId(userId);
            setDoctorStatusRequest.setStatusType(0);
            setDoctorStatusRequest.setStatusIndex(redPointType);
            setDoctorStatusRequest.submit();

        }
    }


    /**
     * 初始化界面
     */
    private void initViews() {
        View tabView = findViewById(R.id.tab_view);

        tabButtons = new DrawableCenterTextView[3];
        tabLayouts = new FrameLayout[3];

        tabButtons[0] = (DrawableCenterTextView) tabView.findViewById(R.id.record_quick_btn);
        tabButtons[1] = (DrawableCenterTextView) tabView.findViewById(R.id.record_free_btn);
        tabButtons[2] = (DrawableCenterTextView) tabView.findViewById(R.id.record_tel_btn);
        tabLayouts[0] = (FrameLayout) tabView.findViewById(R.id.record_quick_layout);
        tabLayouts[1] = (FrameLayout) tabView.findViewById(R.id.record_free_layout);
        tabLayouts[2] = (FrameLayout) tabView.findViewById(R.id.record_tel_layout);

        quickDivider = tabView.findViewById(R.id.divider_quick);
        freeDivider = tabView.findViewById(R.id.divider_free);
        telDivider = tabView.findViewById(R.id.divider_tel);
        quickRedPoint = (ImageView) tabView.findViewById(R.id.record_quick_msg_red_point);
        freeRedPoint = (ImageView) tabView.findViewById(R.id.record_free_msg_red_point);
        telRedPoint = (ImageView) tabView.findViewById(R.id.record_tel_msg_red_point);

        // 根据权限级别显示申诉记录tab按钮
        doctorInfo = app.getDoctorInfo();
        // With no doctor info the tab layouts keep the visibility set in the layout file and
        // selectedTab stays -1.
        if (doctorInfo != null) {
            setViewVisible(tabLayouts[0], doctorInfo.hasEmergencyPermission);
            setViewVisible(tabLayouts[1], doctorInfo.hasFreePermission);
            setViewVisible(tabLayouts[2], doctorInfo.hasTelPermission);
            // Guarded so the permission level sets the starting tab only once; the level is used
            // directly as a tab index, so it has to fall within 0 to 2.
            if (selectedTab == -1) {
                selectedTab = AppHelper.getPermissionLevel(doctorInfo);
                currentTab = selectedTab;
            }
        }
    }

    /**
     * 选中当前 tab 并显示对应的 Fragment
     */
    private void selectInitialTab() {
        // When doctor info exists but grants none of the three permissions, no tab is selected and
        // no fragment is shown; with no doctor info the quick tab (index 0) is shown.
        if (doctorInfo == null
                || doctorInfo.hasFreePermission
                || doctorInfo.hasEmergencyPermission
                || doctorInfo.hasTelPermission) {
            tabButtons[currentTab].setSelected(true);
            updateTabStyle(tabButtons[currentTab], currentTab);
            // Any restored fragment is hidden first; the transaction is committed inside showTabFragment.
            switchTab(currentTab);
        }
    }

    /**
     * 绑定 tab 点击事件
     */
    private void bindTabClicks() {
        // The activity itself handles the clicks; onClick maps each button id to a tab index.
        tabButtons[0].setOnClickListener(this);
        tabButtons[1].setOnClickListener(this);
        tabButtons[2].setOnClickListener(this);
    }

    /**
     * 初始化红点状态（0 或 1）
     */
    private void initRedPoints() {
        applyRedPoints();
    }



    /**
     * 根据红点状态数组应用到图标上
     */
    private void applyRedPoints() {
        // Only the quick and free dots are driven by the flags; the phone dot keeps whatever the
        // layout sets.
        if (redPointStates != null && redPointStates.length > 0) {
            setQuickRedPointVisible(redPointStates[0]);
            setFreeRedPointVisible(redPointStates[1]);
        }
    }

    /**
     * 显示对应 tab 的 Fragment（已存在则 show，不存在则 add）
     *
     * @param tab 目标 tab 索引
     * @param ft  外部传入的 FragmentTransaction，null 时内部自建
     */
    void showTabFragment(int tab, FragmentTransaction ft) {
        // A caller-supplied transaction, such as switchTab's with its hide operations, is
        // committed here together with the add or show, so the caller must not commit it.
        if (ft == null) {
            ft = getSupportFragmentManager().beginTransaction();
        }
        switch (tab) {
            case 0:
                if (quickFragment == null) {
                    quickFragment = new ComplainRecordConsultQuickFragment();
                    // The tag matches the lookup in onCreate, so after recreation the restored
                    // fragment is reused instead of a second copy being added.
                    ft.add(R.id.complain_record_fragment_container, quickFragment, "quick");
                } else {
                    ft.show(quickFragment);
                }
                // 去掉快诊红点
                clearRedPoint(1);
                break;
            case 1:
                if (freeFragment == null) {
                    freeFragment = new ComplainRecordConsultFreeFragment();
                    ft.add(R.id.complain_record_fragment_container, freeFragment, "free");
                } else {
                    ft.show(freeFragment);
                }
                clearRedPoint(2);
                break;
            case 2:
                if (telFragment == null) {
                    telFragment = new ComplainRecordConsultTelFragment();
                    ft.add(R.id.complain_record_fragment_container, telFragment, "tel");
                } else {
                    ft.show(telFragment);
                }
                // The phone tab has no red dot to clear.
                break;
            default:
                break;
        }
        ft.commit();
    }


    /**
     * 更新 tab 选中样式（底部下划线 + 文字颜色）
     */
    public void updateTabStyle(DrawableCenterTextView selectedTab, int index) {
        // The divider under the given index turns blue and the other two white; an index outside 0
        // to 2 leaves the dividers unchanged.
        if (index == 0) {
            quickDivider.setBackgroundResource(R.color.eh_blue);
            freeDivider.setBackgroundResource(R.color.eh_white);
            telDivider.setBackgroundResource(R.color.eh_white);
        } else if (index == 1) {
            freeDivider.setBackgroundResource(R.color.eh_blue);
            quickDivider.setBackgroundResource(R.color.eh_white);
            telDivider.setBackgroundResource(R.color.eh_white);
        } else if (index == 2) {
            telDivider.setBackgroundResource(R.color.eh_blue);
            quickDivider.setBackgroundResource(R.color.eh_white);
            freeDivider.setBackgroundResource(R.color.eh_white);
        }

        // The text style is chosen by comparing view references with the passed button, not by
        // index, so the button and the index must name the same tab.
        for (DrawableCenterTextView tab : tabButtons) {
            if (tab == selectedTab) {
                tab.setTextColor(getResources().getColor(R.color.eh_blue));
                tab.setTextAppearance(getBaseContext(), R.style.TextBold);
            } else {
                tab.setTextColor(getResources().getColor(R.color.eh_dark_gray));
                tab.setTextAppearance(getBaseContext(), R.style.TextNormal);
            }
        }
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout titleLayout) {
        super.setTitleBackListener(titleLayout);
        titleLayout.setTitle("申诉记录")
                .setRightIcon(R.mipmap.icon_complain_help)
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 申诉规则的webView
                        Intent intent = new Intent(context, NormalWebActivity.class);
                        // The help icon opens the appeal-rules page in a web activity, passing its
                        // address under the extra key "url".
                        intent.putExtra("url", ApiUrls.appealRuleUrl);
                        startIntent(intent);
                    }
                });
    }

    // 处理tab页面的切换功能
    void switchTab(int selectedTab) {
        // Hiding the visible fragments in the transaction that showTabFragment then adds to and
        // commits makes the hide and the show apply together.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (quickFragment != null && !quickFragment.isHidden()) {
            ft.hide(quickFragment);
        }
        if (freeFragment != null && !freeFragment.isHidden()) {
            ft.hide(freeFragment);
        }
        if (telFragment != null && !telFragment.isHidden()) {
            ft.hide(telFragment);
        }
        showTabFragment(selectedTab, ft);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // An id not matched here leaves selectedTab unchanged.
        switch (v.getId()) {
            case R.id.record_free_btn:
                selectedTab = 1;
                break;
            case R.id.record_quick_btn:
                selectedTab = 0;
                break;
            case R.id.record_tel_btn:
                selectedTab = 2;
                break;
        }
        if (currentTab != selectedTab) {
            updateTabStyle((DrawableCenterTextView) v, selectedTab);
            switchTab(selectedTab);
            // Deselecting has to use currentTab before the last line of this block overwrites it.
            tabButtons[currentTab].setSelected(false);
            tabButtons[selectedTab].setSelected(true);
            currentTab = selectedTab;
        }
    }
}
