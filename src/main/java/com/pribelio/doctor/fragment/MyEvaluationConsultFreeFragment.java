/*
 * Lists the user's evaluations for request type 2 and opens the related record chat when one is
 * tapped. The view auto-refreshes once after creation. Refresh resets to page 1 and load-more
 * advances pageIndex, while the base class applies results and undoes failed pages. Tapping a row
 * first looks for the record in the local database and only fetches it from the server when it is
 * absent.
 */
package com.pribelio.doctor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.adapter.MyEvaluationAdapter;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.protocol.MyEvaluationListRequest2;
import com.pribelio.doctor.protocol.RecordDetailRequest;
import com.pribelio.doctor.protocol.bean.MyEvaluationBean;
import com.pribelio.doctor.protocol.bean.MyEvaluationListResult;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.util.ArrayList;

public class MyEvaluationConsultFreeFragment extends MyEvaluationBaseFragment
        implements PullToRefreshListView.OnPullToRefreshListener {

    private MyEvaluationAdapter adapter;

    /**
     * Request id 150 lets the base handleLoadError recognise this as a list failure. It asks for
     * type 2 at 20 items per page.
     */
    private void requestEvaluations(int pageIndex) {
        MyEvaluationListRequest2 request = new MyEvaluationListRequest2(context);
        request.registerListener(150,
                new Request.SuccessResponseListner<MyEvaluationListResult>() {

                    @Override
                    public void onSucess(int what,
                                         MyEvaluationListResult bean) {
                        // A null body or a not-yet-built adapter is ignored, so the list stays
                        // unchanged.
                        if (bean != null && adapter != null) {
                            showEvaluations(bean, adapter);
                        }
                    }

                }, this);
        request.setUserId(app.getUserId());
        request.setPageIndex(pageIndex);
        request.setType(2);
        request.setPageCount(20);
        request.submit();
    }

    public void initListeners() {

        refreshListView.setOnItemClickListener(new ItemClickListener());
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

            // Posted so the auto refresh starts after the list is attached. The refresh triggers
            // onRefresh, which loads page 1.
            refreshListView.post(new Runnable() {
                @Override
                public void run() {
                    refreshListView.autoRefresh(true, 1100);
                }
            });
        }
        return view;
    }

    /**
     * Fetches a record that is not stored locally (request id 45) and opens the chat from the
     * response.
     */
    public void openRecord(final long record_id) {
        RecordDetailRequest request = new RecordDetailRequest(context);
        request.registerListener(45,
                new Request.SuccessResponseListner<RecordDbBean>() {

                    @Override
                    public void onSucess(int what, RecordDbBean bean) {
                        if (bean != null) {
                            // The creation time is re-parsed through Tools.parseTimeOrNow and
                            // stored back as a string before the chat starts.
                            bean.setRecordCreateTime(String.valueOf(Tools.parseTimeOrNow(bean.getRecordCreateTime())));
                            ChatFreeActivity.startChat(context, true, false, bean);
                        }
                    }
                }, this);
        request.setUserId(app.getUserId());
        request.setSheetId(record_id);
        request.submit();
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Ignores rapid repeated taps and taps before the adapter exists.
            if (ClickUtil.isFastClick() || adapter == null)
                return;
            MyEvaluationBean bean = adapter.getItem(position);

            if (bean != null) {
                // Looks up the sheet id in the local record table first. A stored record opens
                // without a network request.
                if (RecordChatDao.hasRecord(context, app.getUserId(), bean.getSheetId())) {
                    RecordDbBean dbBean = RecordChatDao.getRecord(context, app.getUserId(), bean.getSheetId());
                    if (dbBean != null) {
                        ChatFreeActivity.startChat(context, true, false, dbBean);
                    }
                } else {
                    openRecord(bean.getSheetId());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * evaluations is the list the adapter was built on. The base class updates it in place, so it
     * must keep this same instance.
     */
    public void initStateLayout(View view) {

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
                    // On reload from the failed state (status 1), state 3 is shown before the
                    // refresh starts.
                    stateLayout3.showState(3);
                    onRefresh();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // onActivityCreated() sets the starting page; onRefresh also resets it, so each refresh begins at page 1.
        pageIndex = startPage;
    }

    @Override
    public void onRefresh() {
        // Resets paging and load-more before requesting, so the response is treated as page 1 and
        // replaces the list.
        resetLoadState(adapter);
        requestEvaluations(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // Advances before requesting. If page 2 fails, handleLoadError steps pageIndex back to 1
        // and disables load-more.
        pageIndex++;
        requestEvaluations(pageIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
