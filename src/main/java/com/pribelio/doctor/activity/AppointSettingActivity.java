/*
 * Shows an appointment schedule from the server as a list of menu entries beside a three-column
 * grid of time entries, and reloads it after edits. onCreate builds the views and adapters, then
 * requestAppointSetting submits an AppointScheduleRequest whose success arrives in onSucess and
 * goes on to onAppointLoaded. That method keeps the raw AppointBean, builds the Appointment list,
 * fills the menu, loads the times for selectedIndex, and only then attaches the adapters to the
 * recycler views. Tapping a menu entry updates selectedIndex and refills the grid from the cached
 * appointments without a new request. The title's edit button opens ChangeAppointActivity, and a
 * result of 1 for request code 0 triggers a full reload.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.AppointMenuAdapter;
import com.pribelio.doctor.adapter.AppointTimeAdapter;
import com.pribelio.doctor.adapter.base.BaseRecyclerAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.bean.AppointMenu;
import com.pribelio.doctor.bean.AppointTime;
import com.pribelio.doctor.bean.Appointment;
import com.pribelio.doctor.protocol.AppointScheduleRequest;
import com.pribelio.doctor.protocol.bean.AppointBean;
import com.pribelio.doctor.utils.AppointmentBuilder;
import com.pribelio.doctor.utils.ListUtils;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;

import java.util.ArrayList;
import java.util.List;

public class AppointSettingActivity extends BaseActivity implements Request.SuccessResponseListner {

    /**
     * Passed to AppointTimeAdapter as its update mode in onCreate. When set, menu taps only move
     * the highlight and do not reload the times.
     */
    private boolean editMode = false;
    /**
     * Index into both menuList and appointments. It survives reloads, so fillMenu and refreshTimes
     * reopen the same entry after a refresh.
     */
    protected int selectedIndex = 0;
    public StateLayout stateLayout;
    /**
     * Null until the first successful load, and the edit button does nothing while it is null.
     */
    public AppointBean appointBean;

    /**
     * Rebuilt from the bean on each load and kept so menu taps can refill the grid without another
     * request.
     */
    protected List<Appointment> appointments;
    /**
     * timeList and menuList are created once in initViews and handed to their adapters. Later
     * loads clear and refill these same lists in place instead of replacing them.
     */
    public List<AppointTime> timeList;
    public List<AppointMenu> menuList;
    public AppointTimeAdapter timeAdapter;
    private AppointMenuAdapter menuAdapter;
    private RecyclerView menuRecyclerView;
    private RecyclerView timeRecyclerView;

    /**
     * 选中指定item
     *
     * @param chooseItem
     */
    private void chooseMenu(int chooseItem) {
        // All flags are cleared first, so at most one entry is marked. With seven entries and
        // chooseItem 2, only entry 2 ends up chosen; chooseItem 7 leaves none chosen and logs an
        // error.
        for (int i = 0; i < menuList.size(); i++) {
            menuList.get(i).setChoose(false);
        }
        if (ListUtils.isValidIndex(menuList, chooseItem)) {
            menuList.get(chooseItem).setChoose(true);
        } else {
            LogUtil.error("AppointSettingActivity", "error:menuData is null or empty or index out of length");
        }
    }

    /**
     * 刷新指定位置的日期数据
     *
     * @param pageIndex
     */
    private void refreshTimes(int pageIndex) {
        loadTimes(appointments, pageIndex);
    }

    private void requestAppointSetting() {
        // State 3 is shown while the request runs. onAppointLoaded switches to state 0 and
        // onFailure switches to state 1.
        stateLayout.showState(3);
        AppointScheduleRequest appoint = new AppointScheduleRequest(this);
        // Registered under protocol id 99, and the activity receives the response in onSucess.
        appoint.registerListener(99, this, this);
        appoint.submit();
    }

    public void onAppointLoaded(int protocol, AppointBean appoint) {
        // A null bean returns early, which leaves the layout on state 3 and keeps the earlier
        // data.
        if (appoint == null) return;
        appointBean = appoint;
        // The order matters: appointments must exist before fillMenu and refreshTimes read them,
        // and the adapters are attached only after both lists hold data.
        appointments = AppointmentBuilder.buildAppointments(appoint, timeAdapter);
        fillMenu(appointments);
        refreshTimes(selectedIndex);
        // Runs on every successful load, so the layout managers, adapters and click listener are
        // installed again each time.
        setupRecyclerViews();
        stateLayout.showState(0);
    }
    @Override
    protected void setTitleBackListener(HeaderTitleLayout h) {
        super.setTitleBackListener(h);
        h.setTitle(getString(R.string.appoint_setting_title)).setRightText(getString(R.string.edit_string)).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //edit
                if (appointBean != null) {
                        ChangeAppointActivity.start(AppointSettingActivity.this, appointBean);

                }
            }
        });
    }

    /**
     * 填充周列表menu数据
     *
     * @param appointmentList 服务器返回的约诊时间表对象列表
     */
    protected void fillMenu(List<Appointment> appointmentList) {
        // Clearing first stops entries from an earlier load from piling up. chooseMenu then
        // reapplies selectedIndex to the new entries.
        menuList.clear();
        StringUtils.collectAppointMenus(appointmentList, menuList);
        chooseMenu(selectedIndex);
    }

    /**
     * 按照指定的日期索引，获取时间表对象，并将各个时间点用时间list填充
     *
     * @param pageIndex 日期索引
     */
    protected void loadTimes(List<Appointment> mAppointmentList, int pageIndex) {
        // The grid is emptied before the index is checked. An invalid index or a null appointment
        // therefore leaves it empty rather than showing the previous entry's times.
        timeList.clear();
        if (ListUtils.isValidIndex(mAppointmentList, pageIndex)) {
            if (mAppointmentList.get(pageIndex) != null) {
                timeList.addAll(mAppointmentList.get(pageIndex).getTimeList());
            } else {
                LogUtil.error("AppointSettingActivity", "error: timeList is null");
            }
        } else {
            LogUtil.error("AppointSettingActivity", "error:mAppointmentList is null or empty or index out of length");
        }
        timeAdapter.notifyDataSetChanged();
    }

    public void onMenuItemSelected(int pos) {
        chooseMenu(pos);
        menuAdapter.notifyDataSetChanged();
        // With editMode off, each tap refills the grid from the cached appointments.
        if (!editMode) {
            loadTimes(appointments, pos);
        }
    }

    public void initViews(boolean updateMode) {
        menuRecyclerView = (RecyclerView) findViewById(R.id.menu_list);
        timeRecyclerView = (RecyclerView) findViewById(R.id.time_list);
        stateLayout = (StateLayout) findViewById(R.id.state_layout);
        stateLayout.showDefaultStates();

        timeList = new ArrayList<AppointTime>();
        timeAdapter = new AppointTimeAdapter(this, timeList, updateMode);

        menuList = new ArrayList<AppointMenu>();
        menuAdapter = new AppointMenuAdapter(this, menuList);

        // Reloading from any state repeats the full schedule request.
        stateLayout.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int state) {
                requestAppointSetting();
            }
        });
    }

    public void setupRecyclerViews( ) {
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        menuRecyclerView.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder vh, int pos) {
                // Out-of-range positions are ignored, so selectedIndex never points past the menu.
                if (menuAdapter == null || pos < 0 || menuAdapter.getItemCount() <= pos) {
                    return;
                }
                selectedIndex = pos;
                onMenuItemSelected(pos);
            }
        });

        // Three columns per row. Positions the adapter reports as titles span all three columns,
        // so each title takes a full row and the time entries fill the other rows three at a time.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        timeRecyclerView.setLayoutManager(gridLayoutManager);
        timeRecyclerView.setAdapter(timeAdapter);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return timeAdapter.isTitlePosition(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0: {
                // Only result code 1 for request code 0 refetches the schedule; any other result
                // leaves the screen as it is.
                if (resultCode == 1) {
                    requestAppointSetting();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_setting);
        initViews(editMode);
        requestAppointSetting();
    }

    @Override
    public void onFailure(int protocol, int type, int error, String msg) {
        super.onFailure(protocol, type, error, msg);
        stateLayout.showState(1);
    }


    @Override
    public void onSucess(int t, Object r) {
        // The response is cast straight to AppointBean, and onAppointLoaded handles a null.
        AppointBean appointBean = (AppointBean) r;
        onAppointLoaded(t, appointBean);
    }
}
