/*
 * Shows a patient's consult history in three tabs, each backed by its own fragment placed in one
 * shared container. The launch extras give the client, patient and patient type that every
 * fragment is built with. The logged-in doctor's permissions decide which tabs are visible and
 * which tab opens first. Each tab switch runs one transaction that detaches every created fragment
 * and then adds or attaches the chosen one, while updateTabStyle recolors the dividers and button
 * text. currentTab and clickedTab hold the shown and requested index, and the fragment fields are
 * picked up again by tag after recreation.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseFragmentActivity;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.fragment.PatientConsultHistoryFreeFragment;
import com.pribelio.doctor.fragment.PatientConsultHistoryQuickFragment;
import com.pribelio.doctor.fragment.PatientConsultHistoryTelFragment;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.view.DrawableCenterTextView;
import com.pribelio.doctor.view.HeaderTitleLayout;

/**
 * Hosts three consult-history tabs (index 0 quick, 1 free, 2 tel) whose fragments are created
 * lazily in one shared container and afterwards only detached and attached, so each tab keeps its
 * fragment instance.
 */
public class PatientConsultHistoryActivity extends BaseFragmentActivity {

    /**
     * Index of the tab now shown, 0 quick, 1 free, 2 tel, in the same order as tabButtons and
     * tabLayouts; it stays 0 when no doctor info is available.
     */
    private int currentTab;
    private FrameLayout[] tabLayouts;
    private DrawableCenterTextView[] tabButtons;
    private View dividerQuick;
    private View dividerFree;
    private View dividerTel;
    /**
     * -1 until a tab is chosen; initViews replaces it with the permission-based starting tab and
     * onClick replaces it with the pressed one.
     */
    private int clickedTab = -1;
    /**
     * Null until this tab is first shown or found by tag after recreation; showTabFragment adds a
     * null fragment and only attaches one that is already set.
     */
    private PatientConsultHistoryFreeFragment freeFragment;
    private PatientConsultHistoryQuickFragment quickFragment;
    private PatientConsultHistoryTelFragment telFragment;
    private GetDoctorInfoRequest.DoctorInfoEntity doctorInfo;
    private long clientId;
    private long patientId;
    private int patientType;

    /**
     * Puts the three ids under the keys readIntentExtras reads back. CLEAR_TOP makes the launch
     * reuse an instance already in the task by closing the activities above it.
     */
    public static void start(Activity activity, long clientId, long patientId, int patientType) {
        Intent intent = new Intent(activity, PatientConsultHistoryActivity.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("patientId", patientId);
        intent.putExtra("patientType", patientType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden tab gives up its space in the tab row.
     */
    public static void setViewVisible(View v, boolean visible) {
        if (visible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_consult_history);
        LogUtil.debug("PatientConsultHistoryActivity", "onCreate");
        // The extras must be read before any fragment is created, because newInstance receives
        // them.
        readIntentExtras();
        initViews();
        setTabClickListeners();
        // After recreation the fragment manager restores the fragments it held. Picking them up by
        // their tags lets showTabFragment attach them instead of adding a second copy.
        if (savedInstanceState != null) {
            quickFragment = (PatientConsultHistoryQuickFragment) getSupportFragmentManager().findFragmentByTag("quick");
            freeFragment = (PatientConsultHistoryFreeFragment) getSupportFragmentManager().findFragmentByTag("free");
            telFragment = (PatientConsultHistoryTelFragment) getSupportFragmentManager().findFragmentByTag("tel");
        }
        // Must run after initViews, which fills tabButtons and chooses currentTab.
        showDefaultTab();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // A missing extra becomes 0.
        clientId = intent.getLongExtra("clientId", 0);
        patientId = intent.getLongExtra("patientId", 0);
        patientType = intent.getIntExtra("patientType", 0);
    }

    private void initViews() {
        View view = findViewById(R.id.tab_view);
        tabButtons = new DrawableCenterTextView[3];
        tabLayouts = new FrameLayout[3];
        tabButtons[0] = (DrawableCenterTextView) view.findViewById(R.id.record_quick_btn);
        tabButtons[1] = (DrawableCenterTextView) view.findViewById(R.id.record_free_btn);
        tabButtons[2] = (DrawableCenterTextView) view.findViewById(R.id.record_tel_btn);
        tabLayouts[0] = (FrameLayout) view.findViewById(R.id.record_quick_layout);
        tabLayouts[1] = (FrameLayout) view.findViewById(R.id.record_free_layout);
        tabLayouts[2] = (FrameLayout) view.findViewById(R.id.record_tel_layout);

        dividerQuick = view.findViewById(R.id.divider_quick);
        dividerFree = view.findViewById(R.id.divider_free);
        dividerTel = view.findViewById(R.id.divider_tel);

        // With no doctor info, all three layouts keep their layout-defined visibility and
        // currentTab stays 0.
        doctorInfo = app.getDoctorInfo();
        if (doctorInfo != null) {
            setViewVisible(tabLayouts[0], doctorInfo.hasEmergencyPermission);
            setViewVisible(tabLayouts[1], doctorInfo.hasFreePermission);
            setViewVisible(tabLayouts[2], doctorInfo.hasTelPermission);
            if (clickedTab == -1) {
                // The returned value is used directly as a tab index, so it must be 0, 1 or 2 for
                // tabButtons[currentTab] to be valid.
                clickedTab = AppHelper.getPermissionLevel(doctorInfo);
                currentTab = clickedTab;
            }
        }
    }

    private void showDefaultTab() {
        // When the doctor info exists but grants none of the three permissions, nothing is
        // selected or shown. When the info is missing, the screen falls through to tab 0.
        if (doctorInfo == null || doctorInfo.hasFreePermission || doctorInfo.hasEmergencyPermission || doctorInfo.hasTelPermission) {
            tabButtons[currentTab].setSelected(true);
            updateTabStyle(tabButtons[currentTab], currentTab);
            switchToTab(currentTab);
        }
    }

    private void setTabClickListeners() {
        tabButtons[0].setOnClickListener(this);
        tabButtons[1].setOnClickListener(this);
        tabButtons[2].setOnClickListener(this);
    }

    /**
     * Commits the given transaction, or a new one when null, so callers must not commit it
     * themselves. An index other than 0 to 2 commits without adding anything.
     */
    void showTabFragment(int index, FragmentTransaction transaction) {
        if (transaction == null) {
            transaction = getSupportFragmentManager().beginTransaction();
        }
        switch (index) {
            case 0:
                if (quickFragment == null) {
                    quickFragment = PatientConsultHistoryQuickFragment.newInstance(clientId, patientId, patientType, 2);
                    // onCreate uses this tag to find the fragment again after recreation.
                    transaction.add(R.id.my_evaluation_fragment_container, quickFragment, "quick");
                } else {
                    // An existing fragment is only attached; switchToTab detaches the others first
                    // in the same transaction.
                    transaction.attach(quickFragment);
                }
                break;
            case 1:
                if (freeFragment == null) {
                    freeFragment = PatientConsultHistoryFreeFragment.newInstance(clientId, patientId, patientType, 1);
                    transaction.add(R.id.my_evaluation_fragment_container, freeFragment, "free");
                } else {
                    transaction.attach(freeFragment);
                }
                break;
            case 2:
                if (telFragment == null) {
                    telFragment = PatientConsultHistoryTelFragment.newInstance(clientId, patientId, patientType, 3);
                    transaction.add(R.id.my_evaluation_fragment_container, telFragment, "tel");
                } else {
                    transaction.attach(telFragment);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * position picks the blue divider and tab picks the bold blue text, so callers pass the button
     * that matches the index. For example, position 1 makes dividerFree blue and the other two
     * dividers white.
     */
    public void updateTabStyle(DrawableCenterTextView tab, int position) {
        if (position == 0) {
            dividerQuick.setBackgroundResource(R.color.eh_blue);
            dividerFree.setBackgroundResource(R.color.eh_white);
            dividerTel.setBackgroundResource(R.color.eh_white);
        } else if (position == 1){
            dividerFree.setBackgroundResource(R.color.eh_blue);
            dividerQuick.setBackgroundResource(R.color.eh_white);
            dividerTel.setBackgroundResource(R.color.eh_white);
        } else if (position == 2) {
            dividerFree.setBackgroundResource(R.color.eh_white);
            dividerQuick.setBackgroundResource(R.color.eh_white);
            dividerTel.setBackgroundResource(R.color.eh_blue);
        }
        // Every button is restyled, so the previously bold tab goes back to dark gray normal text.
        for (DrawableCenterTextView view : tabButtons) {
            if (view == tab) {
                view.setTextColor(getResources().getColor(R.color.eh_blue));
                view.setTextAppearance(getBaseContext(), R.style.TextBold);
            } else {
                view.setTextColor(getResources().getColor(R.color.eh_dark_gray));
                view.setTextAppearance(getBaseContext(), R.style.TextNormal);
            }
        }
    }


    @Override
    protected void setTitleBackListener(HeaderTitleLayout titleBackLayout) {
        super.setTitleBackListener(titleBackLayout);
        titleBackLayout.setTitle("咨询记录");
    }

    /**
     * All created fragments are detached before the target is attached, in one transaction, so at most
     * one tab is visible after the commit.
     */
    void switchToTab(int tab) {
        // The detaches come before the add or attach in the same transaction, so the target
        // fragment is never detached by its own switch.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (quickFragment != null) {
            transaction.detach(quickFragment);
        }
        if (freeFragment != null) {
            transaction.detach(freeFragment);
        }
        if (telFragment != null) {
            transaction.detach(telFragment);
        }
        // Passing this transaction on makes the detaches and the add or attach a single commit.
        showTabFragment(tab, transaction);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // An id not listed here leaves clickedTab unchanged.
        switch (v.getId()) {
            case R.id.record_quick_btn:
                clickedTab = 0;
                break;
            case R.id.record_free_btn:
                clickedTab = 1;
                break;
            case R.id.record_tel_btn:
                clickedTab = 2;
                break;
        }
        // Pressing the tab already shown changes nothing.
        if (currentTab != clickedTab) {
            updateTabStyle((DrawableCenterTextView) v, clickedTab);
            switchToTab(clickedTab);
            // Deselects the old button before currentTab is overwritten, because currentTab is the
            // only record of which button to clear.
            tabButtons[currentTab].setSelected(false);
            tabButtons[clickedTab].setSelected(true);
            currentTab = clickedTab;
        }
    }

}
