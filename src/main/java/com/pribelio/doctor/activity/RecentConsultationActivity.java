/*
 * Shows a paged, pull-to-refresh list of recent consultations and opens the patient screen for a
 * tapped row. Each onResume resets page to the first page and posts an auto refresh; onRefresh and
 * onLoadMore call loadConsultations, 20 items per page. page is shared state: showResult uses it
 * to choose between replacing and appending rows, and onFailure uses it to undo a failed
 * load-more. StateLayout state 1 marks an error with reload, 2 an empty result, and 0 a list that
 * has rows.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.RecentConsultationAdapter;
import com.pribelio.doctor.app.BaseFragmentActivity;
import com.pribelio.doctor.bean.RecentConsultationEntity;
import com.pribelio.doctor.protocol.GetRecentConsultationRequest;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 近期咨询
 */

public class RecentConsultationActivity extends BaseFragmentActivity
        implements PullToRefreshListView.OnPullToRefreshListener {

    private RecentConsultationAdapter adapter;
    private List<RecentConsultationEntity> consultations;
    private PullToRefreshListView refreshListView;
    private StateLayout stateLayout;
    /**
     * Page numbers start at 1; onRequestDone also compares its resultCode argument against this
     * value.
     */
    private final int firstPage = 1;
    private ListView innerListView; // refreshListView.getListView()
    private int page;

    public static void launch(Activity context) {
        Intent intent = new Intent(context, RecentConsultationActivity.class);
        // setFlags replaces any flags already on the intent. CLEAR_TOP removes the activities
        // above an existing instance in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void loadConsultations(int pageIndex) {
        GetRecentConsultationRequest request = new GetRecentConsultationRequest(context);
        // Job id 115 is the id onRequestDone matches on failure; a null result is ignored.
        request.registerListener(115,
                new Request.SuccessResponseListner<GetRecentConsultationRequest.RecentConsultationListResult>() {
                    @Override
                    public void onSucess(int requestId, GetRecentConsultationRequest.RecentConsultationListResult data) {
                        handleResult(requestId, data);
                    }

                    private void handleResult(int requestId, GetRecentConsultationRequest.RecentConsultationListResult data) {
                        if (null != data) {
                            showResult(data);
                        }
                    }
                }, this);
        request.setUserId(app.getUserId());
        request.setPageIndex(pageIndex);
        request.setPageCount(20);
        request.submit();
    }

    private void initViews() {
        consultations = new ArrayList<>();
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        refreshListView.setLoadMoreFooterViewVisibility(View.GONE);
        innerListView = refreshListView.getListView();
        adapter = new RecentConsultationAdapter(context, consultations);
        refreshListView.setAdapter(adapter);
        stateLayout = (StateLayout) findViewById(R.id.state_layout);
        // Reload is acted on only from state 1: it switches to state 3 and refreshes from the
        // first page.
        stateLayout.showDefaultStates();
        stateLayout.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int state) {
                // 出错状态下重新加载
                if (state == 1) {
                    stateLayout.showState(3);
                    onRefresh();
                }
            }
        });
    }

    private void initListeners() {
        refreshListView.setOnItemClickListener(new ItemClickListener());
        refreshListView.setOnPullToRefreshListener(this);
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout header) {
        super.setTitleBackListener(header);
        header.setTitle("近期咨询");
    }

    /**
     * 进入界面需要刷新数据
     */
    private void refreshOnResume() {
        page = firstPage;
        refreshListView.post(new Runnable() {
            @Override
            public void run() {
                refreshListView.autoRefresh(true, 1000);
            }
        });

    }

    /**
     * onFailure passes page as resultCode, so the branch depends on which page failed. For page 1
     * the refresh stops. Otherwise page is decremented so the next load-more asks for the same
     * page again (a failed page 3 rolls page back to 2), and load-more is turned off. Then an
     * empty list shows the error state and a non-empty one keeps the rows.
     */
    protected void onRequestDone(int resultCode, int requestId) {
        switch (requestId) {
            case 115: {
                if (resultCode == firstPage) {
                    refreshListView.onRefreshComplete();
                } else {
                    page--;
                    refreshListView.onLoadMoreComplete();
                    refreshListView.setLoadMoreEnable(false);
                }
                break;
            }

            default:
                break;
        }
        if (consultations.isEmpty()) { // 网络异常
            stateLayout.showState(1);
        } else {
            stateLayout.showState(0);
        }
    }

    /**
     * Replaces the rows on the first page and appends them on later pages. consultations is the
     * list given to the adapter, so each change is followed by notifyDataSetChanged. A zero count
     * shows the empty state on page 1 and disables load-more on later pages; a positive count
     * turns load-more on.
     */
    protected void showResult(GetRecentConsultationRequest.RecentConsultationListResult result) {
        if (page == firstPage) {
            // 刷新成功
            refreshListView.onRefreshComplete();
            consultations.clear();
            if (result.getAdvisoryCnt() > 0) {
                refreshListView.setLoadMoreEnable(true);
                stateLayout.showState(0);
            } else { // 空数据
                stateLayout.showState(2);
            }
            consultations.addAll(result.getAdvisoryList());
            adapter.notifyDataSetChanged();
        } else {
            // 更多刷新成功
            refreshListView.onLoadMoreComplete();
            if (result.getAdvisoryCnt() > 0) {
                refreshListView.setLoadMoreEnable(true);
                consultations.addAll(result.getAdvisoryList());
                adapter.notifyDataSetChanged();
            } else { // 没有更多数据
                refreshListView.setLoadMoreEnable(false);
            }
        }
    }

    @Override
    public void onRefresh() {
        // resetPaging ends any load-more in progress and disables it until the first page returns
        // a positive count.
        resetPaging();
        loadConsultations(page);
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: the request goes out for the next page, and page already holds that
        // number when the success or failure callback runs.
        loadConsultations(++page);
    }

    protected void resetPaging() {
        refreshListView.onLoadMoreComplete();
        refreshListView.setLoadMoreEnable(false);
        page = firstPage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_consultation);
        initViews();
        initListeners();
    }

    @Override
    public void onFailure(int requestId, int resultCode, int httpCode, String httpMsg) {
        super.onFailure(requestId, resultCode, httpCode, httpMsg);
        onRequestDone(page, requestId);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen always reloads from page 1.
        refreshOnResume();
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (null != adapter) {
                // Opens the patient screen with the row's patient type, id, name and friend client
                // id, then reports a "RecentItemClick" event under this class's simple name.
                RecentConsultationEntity dataBase = adapter.getItem(position);
                if (dataBase != null) {
                    PatientActivity.launch(context, dataBase.getPatientType(), dataBase.getPatientId(), dataBase.getPatientName(), dataBase.getFriendClientId());
                    EventReporter.getInstance().reportDefaultEvent(RecentConsultationActivity.class.getSimpleName(), "RecentItemClick");
                }
            }
        }
    }
}
