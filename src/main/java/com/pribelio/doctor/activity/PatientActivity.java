/*
 * Shows one patient's detail screen: a header with profile, allergy state, focus button, tags and
 * family members, then a list of that patient's consultations. Intent extras supply the patient
 * id, type and client id, and loadPatientInfo sends request 112. Its response fills the header,
 * rebuilds the local FocusPatient record, resets currentFamily and then sends request 113 for the
 * consultation list. Tapping a member in the horizontal family list reloads everything for that
 * member, while choosing one in the family dialog reloads only the consultations. The fields
 * patientId, patientType, clientId, remarkName and patientName are shared by all these callbacks,
 * and each reload rewrites them before the next request reads them.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.AdvisoryAdapter;
import com.pribelio.doctor.adapter.FamilyListAdapter;
import com.pribelio.doctor.adapter.ListDialogAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.chat.ChatFreeManager;
import com.pribelio.doctor.chat.ChatPlanManager;
import com.pribelio.doctor.chat.ChatQuickManager;
import com.pribelio.doctor.chat.ChatTelManager;
import com.pribelio.doctor.chat.FocusPatientManager;
import com.pribelio.doctor.db.FocusPatientDao;
import com.pribelio.doctor.protocol.PatientAdvisoryRequest;
import com.pribelio.doctor.protocol.PatientInfoRequest;
import com.pribelio.doctor.protocol.bean.AdvisoryBean;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.protocol.bean.PatientInfoBean;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.protocol.bean.TagGroupingBean;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.MessageCenter;
import com.pribelio.doctor.utils.TextViewDrawableUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.FocusBtnView;
import com.pribelio.doctor.view.LabelView;
import com.pribelio.doctor.view.PatientAvatarView;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.dialog.ListDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as its own listener for consultation clicks, state-layout reloads and family-dialog
 * selections; view clicks and request failures arrive through the onClick and onFailure overrides.
 */
public class PatientActivity extends BaseActivity implements AdvisoryAdapter.OnAdvisoryClickListener,
        StateLayout.OnReloadListener, ListDialog.ItemSelectListener {

    private RecyclerView familyList;
    private TextView patientNameText;
    private TextView nickNameText;
    private TextView ageText;
    private TextView pregnancyText;
    private TextView addressText;
    private TextView sexText;
    private ImageView editRemarkIcon;
    private TextView allergyText;
    private TextView allergyStateText;
    private ImageView closeTipsButton;
    /**
     * Header copy of the family name; familyNameBar is the activity-layout copy with the same id,
     * and both open the family dialog and always show the same text.
     */
    private TextView familyNameText;
    private TextView familyNameBar;
    private PatientAvatarView patientAvatar;
    /**
     * tipsLayout is in the list header and tipsLayoutTop in the activity layout; one preference
     * controls both.
     */
    private RelativeLayout tipsLayout;
    private RelativeLayout tipsLayoutTop;
    /**
     * Header copy of the consultation heading; stickyHeadLayout is the activity-layout copy that
     * the scroll listener shows or hides.
     */
    private LinearLayout advisoryHeadLayout;
    private LinearLayout stickyHeadLayout;
    private StateLayout stateLayout;

    private FocusBtnView focusBtn;

    /**
     * Shared with familyAdapter, so it is cleared and refilled in place and never replaced.
     */
    private List<PatientInfoBean.PatientFamily> families;
    /**
     * Shared with advisoryAdapter, so each response clears and refills it in place.
     */
    private List<AdvisoryBean.Advisory> advisories;

    /**
     * Recreated by every loadTags call and handed to TagManagerActivity; updateFocusState clears
     * it when the patient is not focused.
     */
    private List<TagGrouping> tagGroupings;

    private AdvisoryAdapter advisoryAdapter;

    /**
     * Remark name read from the local DB; refreshRemarkName compares it against the DB to decide
     * whether the name views need redrawing.
     */
    private String remarkName;
    /**
     * Name of the last family member of type 2 in the latest response; used as the plan name by
     * the top-bar button.
     */
    private String familyName;
    private String patientName;

    private FamilyListAdapter familyAdapter;

    /**
     * Member whose consultations are listed; rebuilt by refreshCurrentFamily, replaced by a dialog
     * selection, and read by openConsultHistory and by loadAdvisories for its name fallback.
     */
    private PatientInfoBean.PatientFamily currentFamily;

    /**
     * -1 means no member has matched yet; applyPatientInfo keeps the previous index when no family
     * entry matches the current id and type.
     */
    private int selectedFamilyIndex = -1;
    /**
     * Row to pre-select when the family dialog opens.
     */
    private int selectedDialogIndex = -1;

    /**
     * Focus id from the latest response, passed to TagManagerActivity.
     */
    private int focusId;
    /**
     * May start at 0 and be filled from the first family member in buildFocusPatient.
     */
    private long clientId;
    /**
     * Overwritten by every loadPatientInfo call, so reloads from the handler, onReload and the
     * focus button reuse the last requested patient.
     */
    private long patientId;
    private int patientType;

    /**
     * Copy of the shown patient used for remark editing and local DB updates.
     */
    private FocusPatient focusPatient;//患者数据

    /**
     * Height of the header's consultation heading; stays 0 until the first scroll-state change.
     */
    private int headerHeight;

    private FlowLayout tagLayout;         // 标签布局
    private TextView tagTipsText;         // 标签提示文字
    private RelativeLayout tagParentLayout;
    private ImageView tagArrowIcon;
    private ImageView vipFlagIcon; // 付费用户

    private ListDialog familyDialog;

    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity alive;
     * a message is dropped once the activity has been collected.
     */
    private static class ActivityHandler extends Handler
    {
        private final WeakReference<Activity> activityRef;

        public ActivityHandler(Activity parent)
        {
            activityRef = new WeakReference<Activity>(parent);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The cast relies on the handler being built with a PatientActivity, as
            // registerMessageHandler does.
            PatientActivity activity = (PatientActivity)activityRef.get();
            if (activity != null)
            {
                switch (msg.what)
                {
                    // 接收到消息后, 重新请求患者信息
                    case 1072:
                        activity.loadPatientInfo(activity.patientType, activity.patientId);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Created once in registerMessageHandler and registered with MessageCenter under id 26.
     */
    private ActivityHandler handler;

    /**
     * Toggles the sticky copy of the consultation heading while the list scrolls, by comparing the
     * top of the row at adapter position 1 with headerHeight.
     */
    private void setupScrollListener(RecyclerView view) {
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Read again on every state change so it matches the current header layout.
                headerHeight = advisoryHeadLayout.getHeight();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // If the row at position 1 is not laid out, for example after scrolling far down,
                // the sticky header keeps its last visibility. Example: with headerHeight 120, a
                // top of 80 shows the sticky copy and a top of 150 hides it.
                View headView = recyclerView.getLayoutManager().findViewByPosition(1);
                if (headView != null) {
                    if (headView.getTop() < headerHeight) {
                        //header在屏幕中不完全显示时, 显示粘性header
                        stickyHeadLayout.setVisibility(View.VISIBLE);
                    } else {
                        stickyHeadLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Binds the inflated list-header views and routes their clicks to onClick. Must run before any
     * response arrives, because applyPatientInfo writes to these fields.
     */
    private void bindViews(View parent) {
        familyList = (RecyclerView) parent.findViewById(R.id.family_list);
        patientNameText = (TextView) parent.findViewById(R.id.patient_name);
        nickNameText = (TextView) parent.findViewById(R.id.patient_nick_name);
        ageText = (TextView) parent.findViewById(R.id.patient_age);
        pregnancyText = (TextView) parent.findViewById(R.id.patient_pregnancy);
        addressText = (TextView) parent.findViewById(R.id.patient_address);
        sexText = (TextView) parent.findViewById(R.id.sex_text);
        editRemarkIcon = (ImageView) parent.findViewById(R.id.edit_remark_name);
        allergyText = (TextView) parent.findViewById(R.id.text_allergy);
        allergyStateText = (TextView) parent.findViewById(R.id.text_allergy_state);
        familyNameText = (TextView) parent.findViewById(R.id.family_name);
        patientAvatar = (PatientAvatarView) parent.findViewById(R.id.patient_head_icon);
        // Border is 1 dp wide and uses the eh_blue color.
        patientAvatar.setBorder(DensityUtils.dpToPx(1.0F), getColorRes(R.color.eh_blue));
        // Kept local: this button and the activity-layout button share the close_tips id, and
        // onClick sends both to hideTips.
        ImageView headerCloseTips = (ImageView) parent.findViewById(R.id.close_tips);
        tipsLayout = (RelativeLayout) parent.findViewById(R.id.tips_layout);
        advisoryHeadLayout = (LinearLayout) parent.findViewById(R.id.advisory_head_layout);
        focusBtn = (FocusBtnView) parent.findViewById(R.id.focus_btn);
        tagLayout = (FlowLayout) parent.findViewById(R.id.tag_layout);
        tagTipsText = (TextView) parent.findViewById(R.id.tag_tips);
        tagParentLayout = (RelativeLayout) parent.findViewById(R.id.tag_parent_layout);
        tagArrowIcon = (ImageView) parent.findViewById(R.id.icon_arrow);
        vipFlagIcon = (ImageView) parent.findViewById(R.id.vip_flag_img);

        familyNameText.setOnClickListener(this);
        headerCloseTips.setOnClickListener(this);
        tagParentLayout.setOnClickListener(this);
        editRemarkIcon.setOnClickListener(this);
        updateTipsVisibility(tipsLayout);
        // init family list
        initFamilyList();
    }

    /**
     * Shows the layout only when the stored preference is true.
     */
    private void updateTipsVisibility(RelativeLayout tipsLayout) {
        if (PrefsHelper.getBoolean(this, "key_is_show_patient_tips")) {
            tipsLayout.setVisibility(View.VISIBLE);
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the activity-layout copies; initViews must assign tipsLayoutTop, familyNameBar and
     * closeTipsButton before this runs.
     */
    private void bindListeners() {
        updateTipsVisibility(tipsLayoutTop);
        familyNameBar.setOnClickListener(this);
        closeTipsButton.setOnClickListener(this);
    }

    /**
     * A null or empty text hides the view; otherwise the text is shown with a leading space, so
     * "abc" displays as " abc".
     */
    private void setTextOrHide(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(" " + text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds focusPatient from the response and the current ids, then writes it to the local DB,
     * but only when a row already exists. This method never inserts new patients.
     */
    private void buildFocusPatient(PatientInfoBean bean) {
        focusPatient = new FocusPatient();
        focusPatient.setPatientId(patientId);
        focusPatient.setPatientType(patientType);
        focusPatient.setClientId(clientId);

        focusPatient.setPatientName(bean.getPatientName());
        focusPatient.setPatientHeadUrl(bean.getPatientHeadUrl());
        focusPatient.setPatientAge(bean.getPatientAge());
        focusPatient.setPatientSex(bean.getPatientSex());
        focusPatient.setTagListStr(bean.getTagListStr());
        focusPatient.setVipType(bean.getVipType());
        focusPatient.setIsScanUser(bean.getIsScanUser());
        focusPatient.setFocusId(bean.getFocusId());
        focusPatient.setRemarkName(remarkName);
        // Maps focus status inversely: 0 becomes patient state 1 and 1 becomes 0. Any other status
        // leaves FocusPatient's default. onRestart maps state 0 back to focus status 1.
        if (bean.getFocusStatus() == 0) {
            focusPatient.setPatientState(1);
        } else if (bean.getFocusStatus() == 1) {
            focusPatient.setPatientState(0);
        }
        focusPatient.setIsVip(bean.getIsVip());
        if (FocusPatientDao.existsPatient(context, focusPatient, userId)) {
            FocusPatientDao.updatePatient(this, focusPatient, userId, false);
        }
        // Runs after focusPatient has copied clientId, so when the client id was 0 the record
        // keeps 0 while the field takes the first family member's id.
        if (clientId == 0 && !bean.getPatientFamilies().isEmpty()) {
            clientId = bean.getPatientFamilies().get(0).getPatientId();
        }
    }

    /**
     * Sets the title and the right-hand button. The button uses familyName, or displayName when
     * familyName is empty, and reads clientId at click time. Called again whenever the displayed
     * name changes.
     */
    private void setupTopBar(final String displayName) {
        if (getTitleLayout() != null) {
            getTitleLayout().setTitle(displayName).setRightVisibility(View.VISIBLE).setRightText("随访")
                    .setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String planName = familyName;
                    if (TextUtils.isEmpty(planName)) {
                        planName = displayName;
                    }
                    ChatPlanManager.getInstance().openChatPlan(context, userId, clientId, planName);
                }
            });
        }
    }

    private void loadTags(String tagStr, int focusStatus) {
        // Must exist before updateFocusState, which clears this list when the patient is not
        // focused.
        tagGroupings = new ArrayList<>();
        updateFocusState(focusStatus);
        // update tags
        tagLayout.removeAllViews();
        // A null parse result, or an empty grouping list, shows the tips text instead of labels.
        TagGroupingBean grouping = JsonUtils.fromJson(tagStr, TagGroupingBean.class);
        if (grouping == null) {
            tagTipsText.setVisibility(View.VISIBLE);
        } else {
            tagGroupings.addAll(grouping.getTagGroupingList());
            if (!tagGroupings.isEmpty()) {
                tagTipsText.setVisibility(View.GONE);
                for (int i = 0; i < tagGroupings.size(); i++) {
                    TagGrouping tagGrouping = tagGroupings.get(i);
                    // Adds one 14 sp label per grouping, in list order.
                    LabelView labelView = LabelView.create(context, tagGrouping.getTagValue(), tagGrouping.getTagId());
                    labelView.setTextSize(14);
                    tagLayout.addView(labelView);
                }
            } else {
                tagTipsText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the header from a patient response. remarkName is set here, before buildFocusPatient
     * runs next in the response handler and reads it.
     */
    private void applyPatientInfo(PatientInfoBean data) {
        /**
         * 1. 刷新关注按钮 与 编辑患者信息
         * 2. 刷新标签信息
         */
        focusId = data.getFocusId();
        int familyType;
        patientName = data.getPatientName();
        families.clear();
        families.addAll(data.getPatientFamilies());
        // selectedFamilyIndex needs a match on both id and type, and familyName ends as the last
        // type-2 member. Example: families [type 2 id 7, type 1 id 9] with patient 9 of type 1
        // gives index 1 and familyName from entry 0.
        for (int i = 0; i < families.size(); i++) {
            PatientInfoBean.PatientFamily family = families.get(i);
            familyType = family.getPatientType();
            if (patientId == family.getPatientId() && patientType == familyType) {
                selectedFamilyIndex = i;
            }
            if (familyType == 2) {
                familyName = family.getFamilyName();
            }
        }
        familyAdapter.setSelectedPosition(selectedFamilyIndex);
        familyAdapter.notifyDataSetChanged();
        // For type 2 the dialog lists every family, so the family index is reused. Other types
        // pre-select row 0; for type 1 the dialog shows only the current member at row 0.
        if (patientType == 2) {
            selectedDialogIndex = selectedFamilyIndex;
        } else {
            selectedDialogIndex = 0;
        }
        // load patient info
        patientAvatar.setPatientInfo(data.getPatientHeadUrl(), patientType);
        setTextOrHide(addressText, data.getPatientAddress());
        setTextOrHide(pregnancyText, data.getPatientPregnancy());
        setTextOrHide(sexText, data.getPatientSex());
        setTextOrHide(ageText, data.getPatientAge());

        int allergyState = data.getAllergyState();
        int drawableId;
        // Only state 1 gets the allergy icon; every other state gets the no-allergy icon.
        if (allergyState == 1) {    drawableId = R.mipmap.icon_allergy;
        } else {                    drawableId = R.mipmap.icon_noallergy;   }
        // 过敏状态
        TextViewDrawableUtils.setCompoundDrawableAt(this, allergyStateText, drawableId, 0);
        String allergyInfo;
        // State 0 shows a "history not filled in" placeholder, 1 shows the allergy text from the
        // response, and any other value shows "no allergy history".
        if (allergyState == 0) {
            allergyInfo = "未填写过敏史";
        } else if (allergyState == 1) {
            allergyInfo = data.getAllergy();
        } else {
            allergyInfo = "无过敏史";
        }
        allergyText.setText(allergyInfo);
        // Type 1 gets the baby icon and type 2 the mother icon; other types keep whatever drawable
        // sexText already has.
        if (patientType == 1) {
            Drawable imgIcon = ContextCompat.getDrawable(this, R.drawable.record_baby);
            sexText.setCompoundDrawablesWithIntrinsicBounds(imgIcon, null, null, null);
        } else if (patientType == 2) {
            Drawable imgDrwable = ContextCompat.getDrawable(this, R.drawable.record_mon_icon);
            sexText.setCompoundDrawablesWithIntrinsicBounds(imgDrwable, null, null, null);
        }

        // The focus button is set up again on every load with the current ids and name, and its
        // result listener is replaced.
        focusBtn.setFocusInfo(this.userId, clientId, patientId, patientType, data.getPatientName());
        focusBtn.updateUiFromDb(); focusBtn.addFocusClickListener();
        focusBtn.setUiStyle(data.getFocusStatus());
        focusBtn.setOnRequestListener(new FocusBtnView.FocusRequestListener() {
            @Override
            public void onResult(boolean isSuccess, int state, long clientId, long patientId, int patientType) {
                if (isSuccess) {
                    // On success, sends message 1071 to MessageCenter targets 24 and 25, resets
                    // the tag area, clears the remark when unfocusing, refreshes the
                    // focused-patient list and reloads this patient.
                    dataManager.dispatch(24, 23, 1071, null);
                    dataManager.dispatch(25, 23, 1071, null);
                    EventReporter.getInstance().reportEventWithTag(PatientActivity.class.getSimpleName(), "患者详情关注_" + state, "report_3_9_13");
                    updateFocusState(state);
                    tagTipsText.setVisibility(View.VISIBLE);
                    tagLayout.setVisibility(View.GONE);
                    updateEditVisibility(state);
                    trackPageView();
                    loadPatientInfo(PatientActivity.this.patientType, PatientActivity.this.patientId);
                }
            }
        });
        // The remark edit icon appears only when focus status is 1.
        editRemarkIcon.setVisibility(data.getFocusStatus()==1 ? View.VISIBLE : View.GONE);
        remarkName = FocusPatientDao.queryRemarkName(this, patientId, patientType);
        // Example: with focus status 1 and a stored remark, the remark becomes the main name and
        // the nickname line shows the server name. Without both, the server name is shown and the
        // nickname line is hidden.
        if (data.getFocusStatus() == 1 && !TextUtils.isEmpty(remarkName)) {
            patientNameText.setText(remarkName);
            nickNameText.setVisibility(View.VISIBLE);
            nickNameText.setText("昵称: " + data.getPatientName());
        } else {
            setTextOrHide(patientNameText, data.getPatientName());
            nickNameText.setVisibility(View.GONE);
        }
        // The title, both family labels and patientName copy whatever the name view now shows, so
        // a remark takes precedence over the server name.
        setupTopBar(patientNameText.getText().toString());
        familyNameText.setText(patientNameText.getText());
        familyNameBar.setText(patientNameText.getText());
        patientName = patientNameText.getText().toString();
        loadTags(data.getTagListStr(), data.getFocusStatus());
        // VIP？
        if (data.getIsVip() == 1) {
            vipFlagIcon.setVisibility(View.VISIBLE);
            patientNameText.setTextColor(getColorRes(R.color.eh_red));
        } else {
            vipFlagIcon.setVisibility(View.GONE);
            patientNameText.setTextColor(getColorRes(R.color.eh_gray));
        }
    }

    /**
     * Shows the edit icon only for state 1. State 0 erases the stored remark in the DB and lets
     * refreshRemarkName redraw the name views.
     */
    private void updateEditVisibility(int state) {
        editRemarkIcon.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        if (state == 0) {
            FocusPatientDao.updateRemarkName(context, focusPatient, "");
            refreshRemarkName();
        }
    }

    /**
     * Horizontal member list backed by the shared families list.
     */
    private void initFamilyList() {
        families = new ArrayList<>();
        familyAdapter = new FamilyListAdapter(this, families);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        familyList.setLayoutManager(layoutManager);
        familyList.setAdapter(familyAdapter);
        familyAdapter.setOnItemClickListener(new FamilyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores a tap on the member that is already selected. When nothing is selected
                // (-1), any tap loads. Example: with index 2 selected, tapping 2 does nothing and
                // tapping 0 reloads for member 0.
                if (!(selectedFamilyIndex >= 0 && (position != selectedFamilyIndex))
                        && selectedFamilyIndex != -1) {
                    return;
                }
                PatientInfoBean.PatientFamily patientFamily = families.get(position);
                loadPatientInfo(patientFamily.getPatientType(), patientFamily.getPatientId());
            }
        });
    }

    /**
     * Reuses an existing handler, so repeated calls register the same instance under id 26.
     */
    private void registerMessageHandler() {
        dataManager = MessageCenter.getInstance();
        if (handler == null)
        {
            handler = new ActivityHandler(this);
        }
        dataManager.register(26, handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: dataManager is assigned before views exist, and views are built before
        // readIntentExtras starts a load that uses stateLayout and the header fields.
        setContentView(R.layout.activity_patient);
        registerMessageHandler();
        initViews();
        readIntentExtras();
        EventReporter.getInstance().reportDefaultEvent(getClass().getSimpleName(), "detail");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the family dialog if it was ever shown.
        if (familyDialog != null) {
            familyDialog.dismiss();
        }
    }

    /**
     * Builds the activity layout and the consultation list. setHeaderView calls
     * createFamilyHeaderView, which runs bindViews, and bindListeners runs last because it needs
     * the activity-layout views assigned here.
     */
    private void initViews() {
        RecyclerView patientList = (RecyclerView) findViewById(R.id.patient_list);
        // Looks up advisory_head_layout in the activity layout as the sticky copy, separate from
        // the header copy that bindViews finds; it starts hidden.
        stickyHeadLayout = (LinearLayout) findViewById(R.id.advisory_head_layout);
        tipsLayoutTop = (RelativeLayout) findView(R.id.tips_layout);
        closeTipsButton = (ImageView) findView(R.id.close_tips);
        familyNameBar = (TextView) findView(R.id.family_name);
        stateLayout = (StateLayout) findView(R.id.state_layout);
        stateLayout.showDefaultStates();
        stateLayout.addOnReloadListener(this);
        stickyHeadLayout.setVisibility(View.GONE);
        stickyHeadLayout.setOnClickListener(this);
        advisories = new ArrayList<>();
        advisoryAdapter = new AdvisoryAdapter(this, advisories);
        patientList.setLayoutManager(new LinearLayoutManager(this));
        patientList.setAdapter(advisoryAdapter);
        advisoryAdapter.setOnAdvisoryClickListener(this);
        advisoryAdapter.setHeaderView(createFamilyHeaderView());
        advisoryAdapter.setFooterView(createBottomView());
        advisoryAdapter.setEmptyView(createEmptyView());
        setupScrollListener(patientList);
        bindListeners();
    }

    private void readIntentExtras() {
        // read data from intent extras
        patientType = getIntent().getIntExtra("mPatientType", 2);
        patientId = getIntent().getLongExtra("mPatientId", 0);
        clientId = getIntent().getLongExtra("clientId", 0);
        // set patient info display name
        patientName = getIntent().getStringExtra("mPatientName");
        setupTopBar(TextUtils.isEmpty(patientName) ? "患者信息" : patientName);
        loadPatientInfo(patientType, patientId);
        // Builds currentFamily from the intent values right away; the later response rebuilds it
        // from the displayed name.
        refreshCurrentFamily();
    }

    private void trackPageView() {
        // Refreshes the focused-patient list for this user through FocusPatientManager.
        FocusPatientManager.getInstance().fetchPatientList(getApplicationContext(), userId, null);
    }

    private void refreshCurrentFamily() {
        // PatientFamily is an inner class, so each instance needs an enclosing PatientInfoBean.
        currentFamily = (new PatientInfoBean()).new PatientFamily();
        currentFamily.setFamilyName(patientName);
        currentFamily.setPatientType(patientType);
        currentFamily.setPatientId(patientId);
    }

    /**
     * Stores the id and type in fields before sending request 112, so later reloads and the dialog
     * use the last requested patient. State 3 shows the loading view.
     */
    private void loadPatientInfo(final int patientType, final long patientId) {
        // 3: loading
        stateLayout.showState(3);
        this.patientId = patientId;
        this.patientType = patientType;
        PatientInfoRequest request = new PatientInfoRequest(this);
        request.setUserId(userId);
        request.setPatientType(patientType);
        request.setPatientId(patientId);
        LogUtil.debug("xu", userId+"&"+ patientId+"&"+ patientType);
        request.registerListener(112, new Request.SuccessResponseListner() {
            public void handlePatientInfo(int requestId, PatientInfoBean data) {
                // An empty sex field marks the response as invalid: state 1 is shown with a
                // parameter-error toast, and no consultation request is sent.
                if (!TextUtils.isEmpty(data.getPatientSex())) {
                    // Order matters: apply sets remarkName and patientName, build reads
                    // remarkName, the family is rebuilt from patientName, and only then are
                    // consultations requested.
                    applyPatientInfo(data);
                    buildFocusPatient(data);
                    refreshCurrentFamily();
                    loadAdvisories(patientType, patientId, false);
                } else {
                    stateLayout.showState(1);
                    ToastUtils.showShortToast(context, "参数出错");
                }
            }

            @Override
            public void onSucess(int requestId, Object result) {
                handlePatientInfo(requestId, (PatientInfoBean) result);
            }
        }, this);
        request.submit();
    }

    /**
     * 获取问诊列表
     */
    private void loadAdvisories(final int patientType, final long patientId, final boolean isShowDialog) {
        // When called from the dialog, the display name comes from the local DB. For type 0, or
        // when none is stored, it falls back to currentFamily's name.
        if (isShowDialog) {
            patientName = FocusPatientDao.queryDisplayName(this, patientId, patientType);
            if (TextUtils.isEmpty(patientName) || (patientType == 0)) {
                patientName = currentFamily.getFamilyName();
            }
        }
        // Uses the given member id and type with the clientId field; the patientId and patientType
        // fields are left unchanged.
        PatientAdvisoryRequest advisoryRequest = new PatientAdvisoryRequest(this);
        advisoryRequest.setUserId(userId);
        advisoryRequest.setPatientId(patientId);
        advisoryRequest.setPatientType(patientType);
        advisoryRequest.setClientId(clientId);
        LogUtil.debug("requestHead-->", userId + "&" + patientId + "&" + patientType + "&" + clientId);
        advisoryRequest.registerListener(113, new Request.SuccessResponseListner() {
            public void handleAdvisories(int requestId, AdvisoryBean data) {
                // Dismisses the loading dialog opened by onItemSelected and updates both family
                // labels, but only after a successful response.
                if (isShowDialog) {
                    loadingDialog.dismiss();
                    familyNameText.setText(patientName);
                    familyNameBar.setText(patientName);
                }
                // State 0 shows the content; the list is replaced in place and the adapter is
                // notified.
                stateLayout.showState(0);
                advisories.clear();
                advisories.addAll(data.getAdvisoryList());
                advisoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSucess(int requestId, Object result) {
                handleAdvisories(requestId, (AdvisoryBean) result);
            }
        }, this);
        advisoryRequest.submit();
    }

    /**
     * A patientId of 0 or less is replaced by the client id with type 2. Example: launch(ctx, 1,
     * 0, "A", 55) opens patient 55 of type 2.
     */
    public static void launch(Context context, int patientType, long patientId, String patientName, long clientId) {
        Intent intent = new Intent(context, PatientActivity.class);
        if (patientId <= 0) {
            patientType = 2;
            patientId = clientId;
        }
        intent.putExtra("mPatientId", patientId);
        intent.putExtra("mPatientType", patientType);
        intent.putExtra("mPatientName", patientName);
        intent.putExtra("clientId", clientId);
        context.startActivity(intent);
    }

    @Override
    public void onItemSelected(int position, Object object) {
        selectedDialogIndex = position;
        PatientInfoBean.PatientFamily family = (PatientInfoBean.PatientFamily) object;
        currentFamily = family;
        loadingDialog.showSafely();
        loadAdvisories(family.getPatientType(), family.getPatientId(), true);
    }

    @Override
    public void onAdvisoryClick(View view, int position, Object object) {
        AdvisoryBean.Advisory advisory = (AdvisoryBean.Advisory) object;
        if (advisory != null) {
            if (advisory.getAdvisoryType() == 0) {
                ChatQuickManager.getInstance().openQuickChat(this, clientId, userId, advisory.getSheetUUID(), this);
            } else if (advisory.getAdvisoryType() == 1) {
                ChatFreeManager.getInstance().openChatRecord(this, clientId, userId, advisory.getOrderID(), this);
            } else {
                ChatTelManager.getInstance().openChatTel(PatientActivity.this, advisory.getOrderID(), userId, this);
            }
        }
    }

    /**
     * State 1 enables the tag area and shows the add-tag tip. Any other state hides the labels,
     * makes the area unclickable and clears tagGroupings.
     */
    public void updateFocusState(int state) {
        if (state == 1) {
            tagLayout.setVisibility(View.VISIBLE);
            tagParentLayout.setClickable(true);
            tagArrowIcon.setVisibility(View.VISIBLE);
            tagTipsText.setText(R.string.add_tag_tips);
        } else {
            tagLayout.setVisibility(View.GONE);
            tagParentLayout.setClickable(false);
            tagArrowIcon.setVisibility(View.GONE);
            tagTipsText.setText(R.string.no_focus_tag_tips);
            tagGroupings.clear();
        }
    }

    @Override
    public void onReload(int id) {
        loadPatientInfo(patientType, patientId);
    }

    /**
     * Binding here means the header fields exist before any request is sent.
     */
    public View createFamilyHeaderView() {
        View root = View.inflate(this, R.layout.adapter_patient_head, null);
        bindViews(root);
        return root;
    }

    /**
     * Empty placeholder fixed at 300 dp high.
     */
    public View createEmptyView() {
        View emptyView = LayoutInflater.from(this).inflate(R.layout.adapter_patient_empty_view, null, false);
        emptyView.setLayoutParams(
                new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 300))
        );
        return emptyView;
    }

    /**
     * Builds a fresh dialog on each call. For type 1 it lists only the current member; otherwise
     * it lists every family member.
     */
    private void showFamilyDialog() {
        familyDialog = new ListDialog();
        List<PatientInfoBean.PatientFamily> familiesList = new ArrayList<>();
        if (patientType == 1) {
            PatientInfoBean.PatientFamily currentItem = findOrBuildFamily();
            familiesList.add(currentItem);
        } else {
            familiesList.addAll(families);  // add all families
        }
        // always add others
        PatientInfoBean.PatientFamily otherPatient = (new PatientInfoBean()).new PatientFamily();
        otherPatient.setFamilyName("未填就诊人");
        otherPatient.setPatientType(0);
        otherPatient.setPatientId(clientId);
        familiesList.add(otherPatient);
        ListDialogAdapter adapter = new ListDialogAdapter(this, familiesList);
        familyDialog.setAdapter(adapter);
        adapter.setSelectedPosition(selectedDialogIndex);
        familyDialog.setItemSelectListener(this);
        familyDialog.show(getFragmentManager(), "ListDialog");
    }

    /**
     * Find the current patient among the families or create a new one;
     * null when there are no families
     */
    private PatientInfoBean.PatientFamily findOrBuildFamily() {
        // Matches on patient id only, ignoring type. When no entry matches, it builds an entry
        // from the current fields; with no families at all it returns null.
        if (families != null && families.size() > 0) {
            Iterator<PatientInfoBean.PatientFamily> iterator = families.iterator();
            PatientInfoBean.PatientFamily patientFamily;
            while (iterator.hasNext()) {
                patientFamily = iterator.next();
                if (patientFamily.getPatientId() == patientId) {
                    return patientFamily;
                }
            }
            PatientInfoBean.PatientFamily currentItem = (new PatientInfoBean()).new PatientFamily();
            currentItem.setPatientType(patientType);
            currentItem.setPatientId(patientId);
            currentItem.setFamilyName(patientName);
            return currentItem;
        }
        return null;
    }

    /**
     * Footer whose button opens the full consultation history through onClick.
     */
    public View createBottomView() {
        View footer = LayoutInflater.from(this).inflate(R.layout.adapter_patient_bottom, null, false);
        footer.setLayoutParams(
                new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        );
        // load more advisory
        TextView moreAdvisory = (TextView) footer.findViewById(R.id.more_advisory_btn);
        moreAdvisory.setOnClickListener(this);
        return footer;
    }

    /**
     * Re-reads the remark from the DB. The name views, title and family list are redrawn only when
     * the remark differs from the cached one.
     */
    private void refreshRemarkName()
    {
        String name = FocusPatientDao.queryRemarkName(this, patientId, patientType);

        if (! remarkName.equals(name))
        {
            remarkName = name;
            focusPatient.setRemarkName(remarkName);
            if (!TextUtils.isEmpty(remarkName)) {
                patientNameText.setText(remarkName);
                nickNameText.setText("昵称: " + focusPatient.getPatientName());
                nickNameText.setVisibility(View.VISIBLE);
            } else {
                setTextOrHide(patientNameText, focusPatient.getPatientName());
                nickNameText.setVisibility(View.GONE);
            }

            // The family labels change only if the member being shown is the focused patient
            // itself.
            if (currentFamily.getPatientId() == focusPatient.getPatientId()) {
                familyNameText.setText(patientNameText.getText().toString());
                familyNameBar.setText(patientNameText.getText().toString());
            }

            setupTopBar(patientNameText.getText().toString());
            familyAdapter.notifyDataSetChanged();
        }

        // Runs even when the remark is unchanged: a focus button in style 0 hides the edit icon.
        if (focusBtn.getUiStyle() == 0) {
            editRemarkIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Targets currentFamily, so a dialog selection changes which member's history opens.
     */
    private void openConsultHistory() {
        if (currentFamily != null) {
            PatientConsultHistoryActivity.start(this, clientId,
                    currentFamily.getPatientId(), currentFamily.getPatientType());
        }
    }

    /**
     * Stores false so later screens hide the tips, and hides both copies now.
     */
    private void hideTips() {
        PrefsHelper.putBoolean(this, "key_is_show_patient_tips", false);
        tipsLayout.setVisibility(View.GONE);
        tipsLayoutTop.setVisibility(View.GONE);
    }

    /**
     * Header and activity-layout views share ids, so a single case handles both copies.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.family_name:
                showFamilyDialog();
                break;
            case R.id.more_advisory_btn:
                openConsultHistory();
                EventReporter.getInstance().reportDefaultEvent(getClass().getSimpleName(), "more_advisory_btn");
                break;
            case R.id.edit_remark_name:
                ModifyPatientNameActivity.start(this, focusPatient);
                break;
            case R.id.close_tips:
                hideTips();
                break;
            case R.id.tag_parent_layout:
                TagManagerActivity.start(this, tagGroupings, focusId);
                break;
        }
    }

    @Override
    public void onFailure(int requestId, int eventType, int errorCode, String msg) {
        super.onFailure(requestId, eventType, errorCode, msg);
        if (requestId == 113 || requestId == 112) {
            stateLayout.showState(1);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FocusPatient patient = FocusPatientDao.findPatient(this, userId, patientId, patientType);
        focusBtn.updateUiFromDb();
        loadTags(patient.getTagListStr(), (patient.getPatientState() == 0) ? 1 : 0);
        refreshRemarkName();
    }
}
