/*
 * Shows the plans stored for one client in a swipeable list and lets the user add or delete plans
 * through server requests. Adding first puts a placeholder row with plan id 0 and the current time
 * at the top, then opens a date-time dialog. Picking a date submits a save request and reloads the
 * list, while cancelling the dialog or a failed save removes the placeholder. Deleting goes
 * through a confirm dialog, and the row is removed only after the server reports success. The list
 * is reloaded on every resume, and the client id, name and record JSON travel in the launch intent
 * and in saved instance state under the same keys.
 */
package com.pribelio.doctor.activity;

import com.pribelio.common.util.DensityUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.DoctorPlanListAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.bean.DoctorPlanListEntity;
import com.pribelio.doctor.bean.DoctorPlanListResult;
import com.pribelio.doctor.bean.DoctorPlanRecordInfoEntity;
import com.pribelio.doctor.protocol.DoctorPlanListRequest;
import com.pribelio.doctor.protocol.PlanClientRequest;
import com.pribelio.doctor.protocol.SavePlanRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.swipemenulistview.SwipeMenu;
import com.pribelio.doctor.swipemenulistview.SwipeMenuCreator;
import com.pribelio.doctor.swipemenulistview.SwipeMenuItem;
import com.pribelio.doctor.swipemenulistview.SwipeMenuListView;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.DateUtils;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.dialog.ConfirmDialog2;
import com.pribelio.doctor.view.dialog.DateTimeDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DoctorPlanListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private SwipeMenuListView planListView;
    private DoctorPlanListAdapter adapter;
    /**
     * This is the same list object handed to the adapter in initViews; loadPlanList refills it in
     * place and notifies the adapter, so it must not be reassigned after initViews.
     */
    private List<DoctorPlanListEntity> planList;
    private long clientId;
    private String clientName;
    private Gson gson;
    private Button addPlanButton;
    /**
     * JSON of a DoctorPlanRecordInfoEntity taken from the intent. It is sent with every save and
     * copied onto placeholder rows, and it is rebuilt with from-type 0 and empty sheet fields
     * after each successful save.
     */
    private String recordInfo;
    /**
     * Kept in a field so the item's click listener can dismiss it; each confirmDelete call
     * replaces it with a new dialog.
     */
    private ConfirmDialog2 confirmDialog;


    /**
     * Position and plan id are captured when the swipe item is clicked, and deletePlan later
     * removes the row by that position once the server answers.
     */
    private void confirmDelete(final int position, final long planId) {
        confirmDialog = new ConfirmDialog2(this);
        confirmDialog.addItem("\u5220\u9664", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                deletePlan(position, planId);
            }
        }, true);
        confirmDialog.show();
    }

    /**
     * Builds an unsaved row and inserts it at index 0 for type 0 or 1; any other type builds the
     * entity but adds nothing. Callers pass plan id 0, which handleEmptyAdd uses to recognise the
     * placeholder.
     */
    private void addLocalPlan(int type, long planId, String time) {
        DoctorPlanListEntity entity = new DoctorPlanListEntity();
        entity.setPlanId(planId);
        entity.setPlanTime(time);
        entity.setPlanUserName(clientName);
        entity.setRecordInfo(recordInfo);
        if (type == 0) {
            adapter.addItem(0, entity);
        } else if (type == 1) {
            adapter.addItem(0, entity);
        }
    }

    /**
     * Launches with from-type 0 and an empty sheet id and description.
     */
    public static void start(Context context, long clientId, String clientName) {
        startWithRecord(context, clientId, clientName, 0, "", "");
    }

    public static void startWithRecord(Context context, long clientId, String clientName, int fromType, String sheetId, String sheetDesc) {

        Intent intent = new Intent(context, DoctorPlanListActivity.class);

        intent.putExtra("client_id", clientId);
        intent.putExtra("clientName", clientName);

        DoctorPlanRecordInfoEntity info = new DoctorPlanRecordInfoEntity();
        info.setFromType(fromType);
        info.setSheetId(sheetId);
        // A null description is stored as an empty string, while the sheet id is stored as given.
        info.setSheetDesc(sheetDesc == null ? "" : sheetDesc);

        intent.putExtra("record_info", new Gson().toJson(info));

        context.startActivity(intent);
    }

    /**
     * Success for request id 169 reloads the whole list from the server instead of patching the
     * placeholder, so the saved plan replaces it. A failure reaches onFailure with id 169, which
     * removes the placeholder.
     */
    private void submitAddPlan(String time) {

        SavePlanRequest suggestionRequest = new SavePlanRequest(this);
        suggestionRequest.registerListener(169, new Request.SuccessResponseListner<Integer>() {
            @Override
            public void onSucess(int requestId, Integer response) {
                ToastUtils.showShortToast(context, "\u6dfb\u52a0\u6210\u529f");
                refreshPlanList();
                // Resets the record after the first successful save, so later saves from this
                // screen no longer carry the sheet they were launched with.
                recordInfo = buildRecordInfoJson();
            }
        }, this);
        suggestionRequest.setUserId(userId);
        suggestionRequest.setClientId(clientId);
        suggestionRequest.setPlanTime(time);
        suggestionRequest.setRecordInfo(recordInfo);
        suggestionRequest.submit();

    }

    /**
     * Uses request id 170. Only success removes the row and switches to the empty state when
     * nothing is left; a failure goes to the base onFailure handling and the row stays.
     */
    private void deletePlan(final int position, long planId) {

        PlanClientRequest request = new PlanClientRequest(this);
        request.registerListener(170, new Request.SuccessResponseListner<ResultStatus>() {
            @Override
            public void onSucess(int requestId, ResultStatus response) {
                ToastUtils.showShortToast(context, "\u5220\u9664\u6210\u529f");
                adapter.removeItem(position);
                if (adapter.isEmpty()) {
                    showEmptyState();
                }
            }
        }, this);
        request.setUserId(userId);
        request.setClientId(clientId);
        request.setPlanId(planId);
        request.submit();
    }

    private void initViews() {
        gson = new Gson();
        planListView = (SwipeMenuListView) findView(R.id.listview);
        addPlanButton = (Button) findView(R.id.add_plan_btn);
        planList = new ArrayList<DoctorPlanListEntity>();
        adapter = new DoctorPlanListAdapter(context, planList);
        planListView.setAdapter(adapter);
        // Each row gets a single swipe item, so menu index 0 in the click listener below always
        // means delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(getResources()
                        .getColor(R.color.eh_red)));
                // A width of 90 dp is converted to pixels for the screen density.
                deleteItem.setWidth(DensityUtils.dpToPx(context, 90));
                deleteItem.setTitle("\u5220\u9664");
                deleteItem.setTitleColor(Color.parseColor("#FFFFFF"));
                deleteItem.setTitleSize(17);
                menu.addMenuItem(deleteItem);
            }
        };
        planListView.setMenuCreator(creator);
        planListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                // The entity is read at swipe time, so the plan id passed to the dialog is fixed
                // before the user confirms.
                DoctorPlanListEntity entity = adapter.getItem(position);
                switch (index) {
                    case 0:
                        confirmDelete(position, entity.getPlanId());
                        break;
                }
                return false;
            }
        });
        planListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                LogUtil.debug("DoctorPlanListActivity", "onSwipeStart");
            }

            @Override
            public void onSwipeEnd(int position) {
                LogUtil.debug("DoctorPlanListActivity", "swipe end");
            }
        });
    }


    private void bindListeners() {
        planListView.setOnItemClickListener(this);
        // The button is routed to this activity's onClick, which handles add_plan_btn.
        addPlanButton.setOnClickListener(this);
        adapter.setOnPlanClickListener(new DoctorPlanListAdapter.OnPlanClickListener() {
            @Override
            public void onPlanClick(String recordInfo, long planId) {
                // Opens the plan with that row's own record info and plan id, not with the
                // activity's recordInfo field.
                StartDoctorPlanActivity.startFromRecord(context, clientId, clientName, recordInfo, planId);
            }
        });
    }

    private void refreshPlanList() {
        loadPlanList();
    }

    /**
     * Removes index 0 only when its plan id is 0, which is the placeholder made by onClick; a real
     * plan at the top stays. Example: rows [placeholder 0, plan 42] become [plan 42] and the
     * content stays shown, while [placeholder 0] alone becomes empty and switches to the empty
     * state.
     */
    private void handleEmptyAdd() {
        List<DoctorPlanListEntity> plans = adapter.getDatas();
        if (plans != null && plans.size() > 0) {
            long id = adapter.getItem(0).getPlanId();
            if (id == 0) {
                adapter.removeItem(0);
            }
        }
        if (adapter.isEmpty()) {
            showEmptyState();
        }
    }

    private void showAddPlanDialog() {
        DateTimeDialog dialog = new DateTimeDialog(this);
        dialog.setListener(new DateTimeDialog.DateTimeListener() {
            @Override
            public void onDateSelected(String date) {
                // The date string from the dialog is passed through unchanged as the plan time.
                submitAddPlan(date);
            }

            @Override
            public void cancel() {
                handleEmptyAdd();
            }
        });
        dialog.show();
    }

    /**
     * Shows the loading state first. A success with planCnt above 0 replaces the list contents in
     * place, and a count of 0 switches to the empty state; the choice rests on planCnt, not on the
     * size of the returned list. A failure arrives in onFailure with id 171 and shows the error
     * state.
     */
    private void loadPlanList() {
        showLoadingState();
        DoctorPlanListRequest doctorPlanListRequest = new DoctorPlanListRequest(this);
        doctorPlanListRequest.registerListener(171, new Request.SuccessResponseListner<DoctorPlanListResult>() {
            @Override
            public void onSucess(int requestId, DoctorPlanListResult response) {
                if (response != null) {
                    if (response.getPlanCnt() > 0) {
                        showContent();
                        planList.clear();
                        planList.addAll(response.getPlanList());
                        adapter.notifyDataSetChanged();
                    } else {
                        showEmptyState();
                    }
                }
            }
        }, this);

        doctorPlanListRequest.setUserId(userId);
        doctorPlanListRequest.setClientId(clientId);
        doctorPlanListRequest.submit();
    }

    /**
     * Parses the current recordInfo, clears the from-type and sheet fields, and serialises it
     * again. Gson is created here if initViews has not yet set it.
     */
    private String buildRecordInfoJson() {
        if (gson == null) {
            gson = new Gson();
        }
        DoctorPlanRecordInfoEntity record = JsonUtils.fromJson(recordInfo, DoctorPlanRecordInfoEntity.class);
        record.setFromType(0);
        record.setSheetId("");
        record.setSheetDesc("");
        return gson.toJson(record);
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerLayout) {
        super.setTitleBackListener(headerLayout);
        headerLayout.setTitle("\u968f\u8bbf\u8ba1\u5212");
    }

    @Override
    public void onReload(int state) {
        super.onReload(state);
        // Only state 1 triggers a reload; any other state is handled by the base class alone.
        if (state == 1) {
            refreshPlanList();
        }
    }

    @Override
    public void showErrorState() {
        super.showErrorState();
        // The add button is hidden while the error state is shown and is made visible again by
        // showContent and showEmptyState.
        addPlanButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showContent() {
        super.showContent();
        addPlanButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyState() {
        super.showEmptyState();
        addPlanButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.add_plan_btn:
                // Switches to content first so the placeholder row is visible even when the list
                // was in the empty state.
                showContent();
                // The placeholder gets plan id 0 and the current time in yyyy-MM-dd HH:mm format
                // until the user picks a date.
                addLocalPlan(0, 0, DateUtils.getCurrentTime("yyyy-MM-dd HH:mm"));
                showAddPlanDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithState(R.layout.activity_doctor_plan_list, true);
        // A fresh launch reads the intent extras; a recreated activity reads the same keys back
        // from the bundle written in onSaveInstanceState. A missing client id defaults to 0.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            clientId = intent.getLongExtra("client_id", 0);
            clientName = intent.getStringExtra("clientName");
            recordInfo = intent.getStringExtra("record_info");
        } else {
            clientId = savedInstanceState.getLong("client_id");
            clientName = savedInstanceState.getString("clientName");
            recordInfo = savedInstanceState.getString("record_info");
        }
        initViews();
        bindListeners();
    }

    @Override
    public void onFailure(int requestId, int errorCode, int errorStatusCode, String errorMsg) {
        super.onFailure(requestId, errorCode, errorStatusCode, errorMsg);
        // Request ids match those registered in submitAddPlan (169) and loadPlanList (171); a
        // failed delete (170) gets only the base handling.
        if (requestId == 169) {
            handleEmptyAdd();
        } else if (requestId == 171) {
            showErrorState();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, which is how the list is
        // first fetched.
        refreshPlanList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys mirror the intent extras, so onCreate restores state with the same names it reads
        // from the intent.
        outState.putLong("client_id", clientId);
        outState.putString("clientName", clientName);
        outState.putString("record_info", recordInfo);
    }

    /**
     * This is the two-argument overload, which Android calls only for persistable activities. For
     * a normal launch the one-argument overload above writes these keys instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle persistentState) {
        super.onSaveInstanceState(outState, persistentState);
        outState.putLong("client_id", clientId);
        outState.putString("clientName", clientName);
        outState.putString("record_info", recordInfo);
    }
}
