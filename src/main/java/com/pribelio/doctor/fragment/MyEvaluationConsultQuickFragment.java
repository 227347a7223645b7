/*
 * Shows the user's evaluations for request type 1 and opens the matching quick-chat record when a
 * row is tapped. Paging follows the base class: onRefresh resets to startPage and requests it,
 * onLoadMore advances pageIndex, and the shared onSucess path appends or replaces rows. Records
 * are keyed by sheet UUID. A locally stored quick record opens directly; otherwise it is fetched
 * by id 84 and opened when it arrives.
 */
package com.pribelio.doctor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.adapter.MyEvaluationAdapter;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.protocol.MyEvaluationListRequest2;
import com.pribelio.doctor.protocol.RecordQuickDetailRequest;
import com.pribelio.doctor.protocol.bean.MyEvaluationBean;
import com.pribelio.doctor.protocol.bean.MyEvaluationListResult;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.util.ArrayList;

public class MyEvaluationConsultQuickFragment extends MyEvaluationBaseFragment
        implements PullToRefreshListView.OnPullToRefreshListener {

    private MyEvaluationAdapter adapter;

    /**
     * 查询评价
     */
    private void requestEvaluations(int pageIndex) {
        // Uses list id 150, the same as the base class's failure check, so a failed load-more here
        // is rolled back.
        MyEvaluationListRequest2 request = new MyEvaluationListRequest2(context);
        request.registerListener(150,
                new Request.SuccessResponseListner<MyEvaluationListResult>() {

                    @Override
                    public void onSucess(int what,
                                         MyEvaluationListResult bean) {
                        if (bean != null && adapter != null) {
                            showEvaluations(bean, adapter);
                        }
                    }

                }, this);
        request.setUserId(app.getUserId());
        request.setPageIndex(pageIndex);
        // Type 1 selects this fragment's evaluations; each page holds 20.
        request.setType(1);
        request.setPageCount(20);
        request.submit();
    }

    /**
     * 监听事件
     */
    public void initListeners() {
        // Row taps go to ItemClickListener, and pull-to-refresh and load-more come back to this
        // fragment.
        refreshListView.setOnItemClickListener(new ItemClickListener());
        // 刷新
        refreshListView.setOnPullToRefreshListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = detachContentView();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_evaluation, container, false);
            setContentView(view);
            initStateLayout(view);

            initListeners();

            // The first load is started by a posted auto refresh rather than a direct call, so it
            // runs once the view is in place.
            refreshListView.post(new Runnable() {
                @Override
                public void run() {
                    refreshListView.autoRefresh(true, 1100);
                }
            });
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public void initStateLayout(View view) {
        // The adapter keeps this list, and the base class only clears and fills it, so it must not
        // be reassigned later.
        evaluations = new ArrayList<>();

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.my_evaluation_listview);
        refreshListView.setLoadMoreFooterViewVisibility(View.GONE);
        listView = refreshListView.getListView();
        listView.setSelector(R.color.transparent);
        adapter = new MyEvaluationAdapter(context, evaluations);
        refreshListView.setAdapter(adapter);

        stateLayout3 = (StateLayout) view.findViewById(R.id.state_layout);
        stateLayout3.showDefaultStates(); /* 添加默认状态布局 */

        stateLayout3.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int status) {
                if (status == 1) {
                    // After a failed load (status 1), state 3 is shown before the refresh runs.
                    stateLayout3.showState(3);
                    onRefresh();
                }
            }
        });
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // Fast repeated taps and taps before setup are dropped.
            if (ClickUtil.isFastClick() || adapter == null)
                return;
            MyEvaluationBean bean = adapter.getItem(position);

            if (bean != null) {
                // Records here are keyed by sheet UUID. A record found locally opens at once, and
                // a null query result opens nothing.
                if (QuickChatDao.existsRecord(context, app.getUserId(), bean.getSheetUuid())) {
                    RecordQuickDbBean dbBean = QuickChatDao.queryRecord(context, app.getUserId(), bean.getSheetUuid());
                    if (dbBean != null) {
                        ChatQuickActivity.start(context, true, dbBean);
                    }
                } else {
                    openQuickRecord(bean.getSheetUuid());
                }
            }
        }
    }

    /**
     * Used when no local record exists; request id 84 is not a list id, so its failure only
     * updates the state view through handleLoadError.
     */
    public void openQuickRecord(String sheetUuid) {
        RecordQuickDetailRequest request = new RecordQuickDetailRequest(context);
        request.registerListener(84,
                new Request.SuccessResponseListner<RecordQuickDbBean>() {
                    @Override
                    public void onSucess(int what, RecordQuickDbBean bean) {
                        if (bean != null) {
                            ChatQuickActivity.start(context, true, bean);
                        }
                    }
                }, this);
        request.setUserId(app.getUserId());
        request.setSheetUuid(sheetUuid);
        request.submit();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Starts paging at page 1 before the first auto refresh.
        pageIndex = startPage;
    }

    @Override
    public void onRefresh() {
        // resetLoadState must run first so showEvaluations sees page 1 and replaces rather than
        // appends.
        resetLoadState(adapter);
        requestEvaluations(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // With pageIndex at 3, this asks for page 4; a failure returns it to 3.
        pageIndex++;
        requestEvaluations(pageIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
