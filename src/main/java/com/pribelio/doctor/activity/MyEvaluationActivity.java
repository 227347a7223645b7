/*
 * Shows the doctor's evaluations in up to three tabs, each backed by its own fragment, with a
 * title button that opens ComplainRecordActivity and passes it a red-dot state array. onCreate
 * recovers any fragments the fragment manager kept by tag, builds the tabs, hides those the doctor
 * has no permission for and selects a starting tab. A tab click goes through onClick to selectTab
 * for styling and to switchFragment, which detaches every existing fragment and adds or attaches
 * the chosen one in a single transaction. Each onResume sets the title again and requests a status
 * value whose bits fill redPointStates and decide the red dot.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseFragmentActivity;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.fragment.MyEvaluationConsultFreeFragment;
import com.pribelio.doctor.fragment.MyEvaluationConsultQuickFragment;
import com.pribelio.doctor.fragment.MyEvaluationConsultTelFragment;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.protocol.StatusValueRequest;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.view.DrawableCenterTextView;

import java.util.Arrays;

public class MyEvaluationActivity extends BaseFragmentActivity{

    private MyEvaluationConsultQuickFragment quickFragment;
    private MyEvaluationConsultFreeFragment freeFragment;
    private MyEvaluationConsultTelFragment telFragment;
    private DrawableCenterTextView[] tabButtons;
    private FrameLayout[] tabLayouts;
    private View dividerQuick;
    private View dividerFree;
    private View dividerTel;

    /**
     * clickedTab starts at -1 so that initTabs applies the permission-based default only once;
     * both it and selectedTab index tabButtons, so they must stay within 0 to 2.
     */
    private int clickedTab = -1;//当前点击的tab
    private int selectedTab;//当前选中的tab
    private GetDoctorInfoRequest.DoctorInfoEntity doctorInfo;//当前医生的信息

    //申诉纪录小红点
    private ImageView redPointImage;
    /**
     * Sized 32 in initRedPointStates, one slot for each binary digit an int can have.
     */
    private int[] redPointStates;

    /**
     * Hidden views use GONE, so they also give up their layout space.
     */
    public static void setVisible(View view,boolean isVisible){
        if(isVisible){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onResume, so the title and its listener are set again each time the screen
     * returns; the intent carries the array as it stands when the button is clicked.
     */
    private void initTitle(){
        if(getTitleLayout() != null){
            getTitleLayout().setTitle(getStringRes(R.string.own_doctor_evaluation_title_text))
            .setRightText("申诉记录")
            .setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ComplainRecordActivity.class);
                    intent.putExtra("redPointStates", redPointStates);
                    startIntent(intent);
                }
            });
        }
    }

    private void initTabs(){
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

        //小红点
        redPointImage = (ImageView) findViewById(R.id.my_evaluation_msg_red_point);

        //根据权限，隐藏tab
        doctorInfo = app.getDoctorInfo();
        // Without doctor info, every tab stays visible and selectedTab keeps its default of 0.
        if(doctorInfo != null){
            setVisible(tabLayouts[0],doctorInfo.hasEmergencyPermission);
            setVisible(tabLayouts[1],doctorInfo.hasFreePermission);
            setVisible(tabLayouts[2],doctorInfo.hasTelPermission);

            if(clickedTab == -1){
                // The permission level is used directly as a tab index, so it must be 0, 1 or 2.
                clickedTab = AppHelper.getPermissionLevel(doctorInfo);
                selectedTab = clickedTab;
            }
        }
    }

    private void selectDefaultTab(){
        // When doctor info exists but grants none of the three permissions, no tab is marked and
        // no fragment is shown.
        if (doctorInfo == null || doctorInfo.hasFreePermission || doctorInfo.hasEmergencyPermission || doctorInfo.hasTelPermission) {
            tabButtons[selectedTab].setSelected(true);
            selectTab(tabButtons[selectedTab], selectedTab);
            switchFragment(selectedTab);
        }
    }

    private void bindTabClicks(){
        tabButtons[0].setOnClickListener(this);
        tabButtons[1].setOnClickListener(this);
        tabButtons[2].setOnClickListener(this);
    }

    private void initRedPointStates() {
        // Created after the tabs are set up and before onResume sends the request whose answer
        // fills it.
        redPointStates = new int[32];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_evaluation);
        LogUtil.debug("MyEvaluationActivity", "onCreate");
        // Fragments restored by the fragment manager after recreation are picked up again here.
        quickFragment = (MyEvaluationConsultQuickFragment) getSupportFragmentManager().findFragmentByTag("quick");
        freeFragment = (MyEvaluationConsultFreeFragment) getSupportFragmentManager().findFragmentByTag("free");
        telFragment = (MyEvaluationConsultTelFragment) getSupportFragmentManager().findFragmentByTag("tel");

        initTabs();
        bindTabClicks();
        selectDefaultTab();

        initRedPointStates();
    }

    @Override
    protected void onResume() {
        super.onResume();

        initTitle();
        // Requested on each resume so the red dot follows the latest value from the server.
        requestRedPointStates();
    }

    private void requestRedPointStates() {
        StatusValueRequest request = new StatusValueRequest(context);
        request.registerListener(104, new Request.SuccessResponseListner<Integer>() { // success
            @Override
            public void onSucess(int id, Integer response) {
                // Cleared first so that bits from an earlier response do not linger.
                Arrays.fill(redPointStates, 0);
                // bound is the number of binary digits in the response; e.g. 5 is "101", so
                // indexes 0 to 2 take their getBit values and the rest stay 0, while a negative
                // value has 32 digits, matching the array size.
                int bound = Integer.toBinaryString(response).getBytes().length;
                for (int i = 0; i < bound; ++i) {
                    redPointStates[i] = ClickUtil.getBit(response,i);
                }
                updateRedPoint();
            }
        }, this);
        request.setUserId(userId);
        request.setStatusType(0);
        request.submit();
    }

    private void updateRedPoint() {
        // Skips when the array has not been created or is empty.
        if (redPointStates == null || redPointStates.length <= 0) {
            return;
        }
        // The dot shows when either of the first two entries is non-zero; e.g. states starting 0,
        // 1 show it.
        if (redPointStates[0] + redPointStates[1] > 0) {
            redPointImage.setVisibility(View.VISIBLE);
        } else {
            redPointImage.setVisibility(View.GONE);
        }
    }

    /**
     * 显示第index个fragment
     * @param index
     */
    void showFragment(int index,FragmentTransaction transaction){
        // With a null transaction the method begins and commits its own; switchFragment passes one
        // that already holds the detach steps.
        if(transaction == null ){
            transaction = getSupportFragmentManager().beginTransaction();
        }
        switch (index){
            case 0:
                // Each fragment is added on first use and only attached again afterwards, so the
                // instance and its fields are kept between tab switches.
                if(quickFragment == null){
                    quickFragment = new MyEvaluationConsultQuickFragment();
                    transaction.add(R.id.my_evaluation_fragment_container,quickFragment,"quick");
                }else{
                    transaction.attach(quickFragment);
                }
                break;
            case 1:
                if(freeFragment == null){
                    freeFragment = new MyEvaluationConsultFreeFragment();
                    transaction.add(R.id.my_evaluation_fragment_container, freeFragment, "free");
                }else{
                    transaction.attach(freeFragment);
                }
                break;
            case 2:
                if(telFragment == null){
                    telFragment = new MyEvaluationConsultTelFragment();
                    transaction.add(R.id.my_evaluation_fragment_container,telFragment,"tel");
                }else{
                    transaction.attach(telFragment);
                }
                break;
        }
        //一定要commit
        transaction.commit();
    }

    /**
     * Colors the divider under the chosen index blue and the other two white, then makes the
     * passed button blue and bold and every other button dark gray and normal; an index outside 0
     * to 2 leaves the dividers as they were.
     */
    public void selectTab(DrawableCenterTextView tabButton,int tableIndex){
        //给标签下面的分割线着色
        if(tableIndex == 0){
            dividerQuick.setBackgroundResource(R.color.eh_blue);
            dividerFree.setBackgroundResource(R.color.eh_white);
            dividerTel.setBackgroundResource(R.color.eh_white);
        }else if(tableIndex == 1){
            dividerFree.setBackgroundResource(R.color.eh_blue);
            dividerQuick.setBackgroundResource(R.color.eh_white);
            dividerTel.setBackgroundResource(R.color.eh_white);
        }else if(tableIndex == 2){
            dividerFree.setBackgroundResource(R.color.eh_white);
            dividerQuick.setBackgroundResource(R.color.eh_white);
            dividerTel.setBackgroundResource(R.color.eh_blue);
        }
        // Buttons are compared by reference, so the passed view must be one of the array entries
        // to be highlighted.
        for(DrawableCenterTextView others:tabButtons){
            if(others == tabButton){
                others.setTextColor(getResources().getColor(R.color.eh_blue));
                others.setTextAppearance(getBaseContext(), R.style.TextBold);
            }else{
                others.setTextColor(getResources().getColor(R.color.eh_dark_gray));
                others.setTextAppearance(getBaseContext(), R.style.TextNormal);
            }
        }
    }

    /**
     * 切换第index个fragment
     * @param index
     */
    void switchFragment(int index){
        // Detaches every fragment that exists before attaching the chosen one, so only one is
        // visible at a time.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(quickFragment != null){
            transaction.detach(quickFragment);
        }
        if(freeFragment!=null){
            transaction.detach(freeFragment);
        }
        if(telFragment != null){
            transaction.detach(telFragment);
        }
        // When the chosen fragment already exists, it is detached and attached again within the
        // same transaction.
        showFragment(index,transaction);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Ids other than the three tabs leave clickedTab unchanged.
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
        // Tapping the tab that is already shown does nothing.
        if(selectedTab != clickedTab){
            selectTab((DrawableCenterTextView) v,clickedTab);
            switchFragment(clickedTab);
            // selectedTab is updated last because this line needs its old value to clear the
            // previous tab's selected state.
            tabButtons[selectedTab].setSelected(false);
            tabButtons[clickedTab].setSelected(true);
            selectedTab = clickedTab;
        }
    }
}
