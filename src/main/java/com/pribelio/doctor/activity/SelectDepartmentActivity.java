/*
 * Shows a two-column grid of baby and mother departments fetched from the server, and opens the
 * referral screen for the tapped department. onCreate builds the views and the click listener,
 * then reads the sheet id and issues a GET request. A response with error code 0 is flattened by
 * fillDepartments into the list the adapter was built with; any other outcome shows a toast and
 * switches the state layout. Title and padding cells carry fixed marker ids so the click handler
 * can skip them.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.SelectDepartmentAdapter;
import com.pribelio.doctor.app.VolleyActivity;
import com.pribelio.doctor.bean.DepartmentBaby;
import com.pribelio.doctor.bean.DepartmentCommon;
import com.pribelio.doctor.bean.DepartmentMother;
import com.pribelio.doctor.bean.DoctorDepartmentBean;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.utils.volley.ErrorMessages;
import com.pribelio.doctor.utils.volley.VolleyRequest;
import com.pribelio.doctor.utils.volley.bean.HttpDataPackage;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SelectDepartmentActivity extends VolleyActivity {
    private GridView gridView;
    private SelectDepartmentAdapter adapter;
    private StateLayout stateLayout;
    /**
     * The same instance is handed to the adapter in initViews; fillDepartments clears and refills
     * it in place rather than replacing it.
     */
    private List<DepartmentCommon> departments;
    /**
     * Taken from the "sheetId" intent extra, or 0 if the extra is absent, and passed unchanged to
     * ReferralActivity on each valid click.
     */
    private long sheetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_department);
        // Must run before readSheetId, because that starts the request whose callbacks use adapter
        // and stateLayout.
        initViews();
        setListeners();
        readSheetId();
    }


    @Override
    protected void setTitleBackListener(HeaderTitleLayout mHeaderTitleLayout) {
        super.setTitleBackListener(mHeaderTitleLayout);
        mHeaderTitleLayout.setTitle("选择科室");
    }


    /**
     * Builds the two-column grid: each section starts with a title row (title plus empty cell)
     * and an odd-sized section is padded with an empty item.
     */
    private void fillDepartments(DoctorDepartmentBean bean) {
        departments.clear();
        List<DepartmentBaby> babyList = bean.getDepartmentBabyList();
        List<DepartmentMother> motherList = bean.getDepartmentMotherList();
        // Both sections follow the same pattern: a header row made of a named title cell and a
        // blank title cell, then the items, then a padding cell if the item count is odd.
        DepartmentCommon title = new DepartmentCommon();
        title.setDepartmentId("BABY_DEPARTMENT_TITLE_ID");
        title.setDepartmentName("宝宝科室");
        title.setTitle(true);
        departments.add(title);

        // This blank title cell fills the right column of the header row, so the section's first
        // item starts in the left column.
        DepartmentCommon title2 = new DepartmentCommon();
        title2.setDepartmentId("BABY_DEPARTMENT_TITLE_ID");
        title2.setDepartmentName("");
        title2.setTitle(true);
        departments.add(title2);

        if (babyList != null) {
            for (DepartmentBaby baby : babyList) {
                DepartmentCommon common = new DepartmentCommon();
                common.setDepartmentId(baby.getDepartmentId());
                common.setDepartmentName(baby.getDepartmentName());
                common.setTitle(false);
                departments.add(common);
            }
        }

        // For example, 3 baby departments give 2 title cells, 3 items and 1 padding cell, which is
        // 6 cells or three full rows. A null list adds neither items nor padding, leaving only the
        // header row.
        if (babyList != null && babyList.size() % 2 == 1) {
            DepartmentCommon common = new DepartmentCommon();
            common.setDepartmentId("DEPARTMENT_EMPTY_ITEM_ID");
            common.setDepartmentName("");
            common.setTitle(false);
            departments.add(common);
        }

        DepartmentCommon title3 = new DepartmentCommon();
        title3.setDepartmentId("MOTHER_DEPARTMENT_TITLE_ID");
        title3.setDepartmentName("妈妈科室");
        title3.setTitle(true);
        departments.add(title3);

        DepartmentCommon title4 = new DepartmentCommon();
        title4.setDepartmentId("MOTHER_DEPARTMENT_TITLE_ID");
        title4.setDepartmentName("");
        title4.setTitle(true);
        departments.add(title4);

        if (motherList != null) {
            for (DepartmentMother mother : motherList) {
                DepartmentCommon common = new DepartmentCommon();
                common.setDepartmentId(mother.getDepartmentId());
                common.setDepartmentName(mother.getDepartmentName());
                common.setTitle(false);
                departments.add(common);
            }
        }

        if (motherList != null && motherList.size() % 2 == 1) {
            DepartmentCommon common = new DepartmentCommon();
            common.setDepartmentId("DEPARTMENT_EMPTY_ITEM_ID");
            common.setDepartmentName("");
            common.setTitle(false);
            departments.add(common);
        }

        // State 2 is also what the request's failure paths show; state 0 is used otherwise.
        if (adapter.isEmpty()) {
            stateLayout.showState(2);
        } else {
            stateLayout.showState(0);
        }
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        departments = new ArrayList<>();
        gridView = findView(R.id.select_department_gridview);
        adapter = new SelectDepartmentAdapter(this, departments);
        gridView.setAdapter(adapter);
        stateLayout = (StateLayout) findViewById(R.id.state_layout);
        // Sets the empty-state image and text before any data arrives.
        stateLayout.showEmptyState(R.mipmap.icon_no_quickey, "尚无科室");
    }

    private void setListeners() {
        gridView.setOnItemClickListener(new DepartmentItemClickListener());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void readSheetId() {
        Intent intent = getIntent();
        sheetId = intent.getLongExtra("sheetId", 0);
        requestDepartments();
    }

    private void requestDepartments() {
        String url = ApiUrls.departmentListUrl;
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        HttpDataPackage<DoctorDepartmentBean> dataPackage = JsonUtils.fromJson(response, new TypeToken<HttpDataPackage<DoctorDepartmentBean>>() {
                        });
                        // A missing package or result returns without touching the state layout,
                        // which keeps whatever it last showed.
                        if (dataPackage == null || dataPackage.getResult() == null) {
                            return;
                        }
                        // Only error code 0 fills the grid; any other code is shown raw in the
                        // toast.
                        if (dataPackage.getResult().getErrCode() == 0) {
                            fillDepartments(dataPackage.getResult());
                        } else {
                            ToastUtils.showShortToast(context, "错误码 =" + dataPackage.getResult().getErrCode());
                            stateLayout.showState(2);
                        }
                    }
                }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
                // Network-level failures arrive here as an int code and are turned into a message
                // by ErrorMessages.
                ToastUtils.showShortToast(context, ErrorMessages.getErrorMessage(errorCode));
                stateLayout.showState(2);
            }
        });
        addRequest(request);
    }

    private class DepartmentItemClickListener implements android.widget
            .AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DepartmentCommon common = adapter.getItem(position);
            // Title cells in either column and padding cells are ignored, so only real departments
            // open the referral screen.
            if (!common.isTitle() && !common.getDepartmentId().equals("DEPARTMENT_EMPTY_ITEM_ID")) {
                ReferralActivity.start(SelectDepartmentActivity.this, common, sheetId);
            }
        }
    }

}
