/*
 * Lists scan users page by page in a pull-to-refresh expandable list, where each group is one
 * user. A user's family members are fetched only when the adapter reports a family click.
 * requestFans tags a first-page request with code 118 and a load-more with 1118, so onFailure can
 * undo the matching paging state. Successful responses go through onFansLoaded, which clears the
 * list on page 1 and appends otherwise. Tapping a family member opens PatientActivity and records
 * its group in pendingGroup, and onResume reloads that group's families on return.
 */
package com.pribelio.doctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.FansExpandableAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.protocol.FamilyListRequest;
import com.pribelio.doctor.protocol.FansListRequest2;
import com.pribelio.doctor.protocol.bean.Family;
import com.pribelio.doctor.protocol.bean.FamilyBean;
import com.pribelio.doctor.protocol.bean.FansBean;
import com.pribelio.doctor.protocol.bean.FansListBean;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PtrExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class ScanFriendActivity extends BaseActivity implements PtrExpandableListView.PullToRefreshListener {

    private PtrExpandableListView refreshList;
    private FansExpandableAdapter adapter;
    private List<FansBean> fansList;

    private ExpandableListView expandableList;
    private StateLayout stateLayout;

    /**
     * Base title; onFansLoaded appends the total user count in parentheses.
     */
    private String title = "扫码用户";
    /**
     * 1-based page shared by onRefresh, onLoadMore and the failure path.
     */
    private int pageNo = 1;//页码

    private void loadFans(int pageNo) {
        requestFans(pageNo, false);
    }

    /**
     * The request code decides which branch of onFailure runs if this request fails.
     */
    private void requestFans(int pageNo, boolean loadmMore) {
        int code = loadmMore ? 1118 : 118;
        FansListRequest2 request = new FansListRequest2(this);
        request.setUserId(userId);
        request.setPageIndex(pageNo);
        request.registerListener(code, new Request.SuccessResponseListner<FansListBean>() {
            public void handleFans(int type, FansListBean res) {
                ScanFriendActivity.this.refreshList.completeRefresh();
                ScanFriendActivity.this.refreshList.finishLoadMore();
                // Load-more stays on while pages keep returning users and turns off at the first
                // empty page.
                if (res.getFansCnt() > 0) {
                    //支持上拉加载
                    ScanFriendActivity.this.refreshList.setLoadMoreEnable(true);
                } else {
                    ScanFriendActivity.this.refreshList.setLoadMoreEnable(false);
                }
                onFansLoaded(res, pageNo);
            }

            @Override
            public void onSucess(int type, FansListBean response) {
                handleFans(type, response);
            }
        }, this);
        request.submit();
    }

    /**
     * Group whose family member was opened last; -1 means none. It is never cleared, so each later
     * resume reloads that group again.
     */
    private int pendingGroup = -1;

    private void onFansLoaded(FansListBean fans, int pageNo) {
        //更新头布局
        if (getTitleLayout() != null) {
            // fansAllCnt is the total across all pages, unlike fansCnt, which counts only this
            // page.
            getTitleLayout().setTitle(title + "(" + fans.getFansAllCnt() + ")");
        }

        //更新列表
        if (fans.getFansCnt() > 0) {
            // Page 1 replaces the list, so a pull refresh drops all earlier pages.
            if (pageNo == 1) {
                fansList.clear();
            }
            fansList.addAll(fans.getFansBeanList());
            adapter.notifyDataSetChanged();
            // After the success state is shown, every group is collapsed, including groups from
            // earlier pages on a load-more. Families then appear only after a new click.
            stateLayout.showState(0); // 加载成功

            //折叠已经展开的组
            collapseAllGroups();
        } else if (fans.getFansCnt() == 0) {
            // An empty later page leaves the list as it is; only an empty first page shows the
            // empty state.
            if (pageNo == 1)
                stateLayout.showState(2); // 空数据
        }
    }

    private void loadFamilies(int position) {

        // position must be a valid index into fansList; the same index is used to store the result
        // and to expand the group.
        FansBean fans = fansList.get(position);
        FamilyListRequest request = new FamilyListRequest(this);
        request.setClientId(fans.getClientId());
        request.setUserId(userId);
        request.registerListener(119, new Request.SuccessResponseListner<FamilyBean>() {
            public void handleFamily(int type, FamilyBean res) {
                // Dismisses the dialog that onResume shows; a null result leaves the group
                // unchanged.
                loadingDialog.dismiss();
                if (res != null) {
                    onFamilyLoaded(res, position);
                }
            }

            @Override
            public void onSucess(int type, FamilyBean response) {
                handleFamily(type, response);
            }
        }, this);
        request.submit();

    }

    private void onFamilyLoaded(FamilyBean familyBean, int group) {
        // The family list is stored on the user bean itself, which is where the adapter reads the
        // children from fansList.
        fansList.get(group).setPatientFamilyList(familyBean.getFamilyList());
        adapter.notifyDataSetChanged();
        expandableList.expandGroup(group, true);
    }

    private void initViews() {
        refreshList = (PtrExpandableListView) findView(R.id.list_friends);
        stateLayout = (StateLayout) findView(R.id.state_layout);
        stateLayout.showDefaultStates();
        stateLayout.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int state) {
                //错误 点击重新加载
                if (state == 1) {
                    // Reached only from the error state (1): shows loading and restarts from page
                    // 1.
                    stateLayout.showState(3); // 加载中
                    onRefresh();
                }
            }
        });
        fansList = new ArrayList<>();
        adapter = new FansExpandableAdapter(this, fansList);
        expandableList = refreshList.getExpandableListView();
        expandableList.setAdapter(adapter);
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes header taps, so groups open only through the adapter's
                // family click callback.
                return true;
            }
        });
        adapter.setOnFamilyClickListener(new FansExpandableAdapter.OnFamilyClickListener() {
            @Override
            public void onFamilyClick(int position) {
                // For a closed group, fetch its families and expand it when they arrive; for an
                // open group, just collapse it.
                if (!expandableList.isGroupExpanded(position)) {//加载就诊人
                    loadFamilies(position);
                } else {
                    expandableList.collapseGroup(position);
                }
            }
        });
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Family family = fansList.get(groupPosition).getPatientFamilyList().get(childPosition);
                PatientActivity.launch(ScanFriendActivity.this, family.getPatientType(), family.getPatientId(), family.getFamilyName(), family.getClientId());
                pendingGroup = groupPosition;
                return false;
            }
        });
        refreshList.setPullToRefreshListener(this);
    }

    private void loadFirstPage() {
        stateLayout.showState(3); // 加载中
        loadFans(pageNo);
    }

    /**
     * 折叠打开的组
     */
    private void collapseAllGroups() {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (expandableList.isGroupExpanded(i)) {
                expandableList.collapseGroup(i);
            }
        }
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout header) {
        super.setTitleBackListener(header);
        header.setTitle(title);
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        loadFans(pageNo);
    }

    @Override
    public void onLoadMore() {
        pageNo++;
        requestFans(pageNo, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_friend);
        initViews();

        loadFirstPage();
    }

    @Override
    public void onFailure(int code, int reqCode, int resultCode, String msg) {
        super.onFailure(code, reqCode, resultCode, msg);

        // A failed load-more steps pageNo back and switches paging off; a failed refresh only
        // stops the indicator.
        if (code == 1118) {
            refreshList.setLoadMoreEnable(false);
            refreshList.finishLoadMore();
            pageNo--;
        } else if (code == 118) {
            refreshList.completeRefresh();
        }
        // With nothing listed yet, the error state offers a reload; otherwise the existing rows
        // stay visible under the success state.
        if (adapter == null || adapter.isEmpty()) {
            stateLayout.showState(1); // 加载失败
        } else {
            stateLayout.showState(0); // 加载成功
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The range check skips a stored group index that lies beyond the current list.
        if (pendingGroup > -1 && pendingGroup < adapter.getGroupCount()) {
            loadingDialog.showSafely();
            loadFamilies(pendingGroup);
        }
    }
}
