/*
 * Lists the user's records of request type 2 in a pull-to-refresh list, 20 per page, and opens the
 * chat for a tapped record. The first load is triggered from onActivityCreated with pageIndex 1.
 * Refresh requests the current pageIndex, load-more increments it first, and results go to
 * showEvaluations together with the adapter. A tap uses the locally stored chat record for the
 * user and sheet id when one exists; otherwise the record is fetched from the server before
 * ChatFreeActivity opens.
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
import com.pribelio.doctor.adapter.ComplainRecordAdapter;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.protocol.MyEvaluationListRequest;
import com.pribelio.doctor.protocol.bean.MyEvaluationBean;
import com.pribelio.doctor.protocol.bean.MyEvaluationListResult;
import com.pribelio.doctor.protocol.RecordDetailRequest;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.util.ArrayList;

public class ComplainRecordConsultFreeFragment extends MyEvaluationBaseFragment implements PullToRefreshListView.OnPullToRefreshListener {
    private ComplainRecordAdapter recordAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view kept from an earlier creation is returned unchanged, so inflation and listener
        // binding happen only once.
        View view = detachContentView();
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_complain_record, container, false);
            setContentView(view);
            initStateLayout(view);//初始化数据
            bindListeners(); // 绑定事件监听
        }
        return view;
    }

    public void bindListeners() {
        refreshListView.setOnItemClickListener(new RecordItemClickListener());
        refreshListView.setOnPullToRefreshListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initStateLayout(View view) {
        evaluations = new ArrayList<>();
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.complain_record_listview);
        // The load-more footer starts hidden until results arrive.
        refreshListView.setLoadMoreFooterViewVisibility(View.GONE);
        listView = refreshListView.getListView();
        // The adapter wraps the evaluations list created just above.
        recordAdapter = new ComplainRecordAdapter(context, evaluations);
        refreshListView.setAdapter(recordAdapter);
        stateLayout3 = (StateLayout) view.findViewById(R.id.state_layout);
        stateLayout3.showDefaultStates();
        stateLayout3.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int state) {
                // Retrying from state 1 shows state 3 and requests the current pageIndex again.
                if (state == 1) {
                    stateLayout3.showState(3);
                    onRefresh();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);
        /* 初始化开始加载数据*/
        pageIndex = 1;
        // Posted so the automatic pull starts once the list view is attached.
        refreshListView.post(new Runnable() {
            @Override
            public void run() {
                refreshListView.autoRefresh(true, 1100);
            }
        });
    }

    /**
     * 下拉刷新加载数据
     */
    @Override
    public void onRefresh() {
        // onRefresh requests the current pageIndex and does not reset it to 1. Only onActivityCreated() sets it to
        // 1.
        resetLoadState(recordAdapter);
        requestRecords(pageIndex);
    }

    private void requestRecords(int pageIndex) {
        MyEvaluationListRequest evaluationListRequest = new MyEvaluationListRequest(context);
        evaluationListRequest.registerListener(151, new Request.SuccessResponseListner<MyEvaluationListResult>() {
            @Override
            public void onSucess(int requestId, MyEvaluationListResult response) {
                // Null responses are ignored, as are responses that arrive without an adapter.
                if (null != response && null != recordAdapter) {
                    showEvaluations(response, recordAdapter);
                }
            }
        }, this);
        evaluationListRequest.setUserId(app.getUserId());
        evaluationListRequest.setPageIndex(pageIndex);
        // A fixed type 2 and 20 items per page are sent with every request.
        evaluationListRequest.setType(2);
        evaluationListRequest.setPageCount(20);
        evaluationListRequest.submit();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Incremented before the request, so the first load-more after the initial page asks for
        // page 2.
        ++pageIndex;
        requestRecords(pageIndex);
    }

    private class RecordItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps inside the fast-click window are dropped, so one double tap opens one chat.
            if (ClickUtil.isFastClick() || null == recordAdapter) { //防止快速点击
                return;
            }
            MyEvaluationBean bean = recordAdapter.getItem(position);
            if (null != bean) {
                // A stored record opens directly; a record that reads back as null does nothing.
                if (RecordChatDao.hasRecord(context, app.getUserId(), bean.getSheetId())) {
                    RecordDbBean recordDbBean = RecordChatDao.getRecord(context, app.getUserId(), bean.getSheetId());
                    if (null != recordDbBean) {
                        ChatFreeActivity.startChat(context, true, false, recordDbBean);
                    }
                } else { //跳转聊天记录
                    openRecord(bean.getSheetId());
                }
            }
        }
    }

    /**
     * 拉取聊天记录后打开聊天界面
     */
    public void openRecord(long sheetId) {
        RecordDetailRequest histRequest = new RecordDetailRequest(context);
        histRequest.registerListener(45, new Request.SuccessResponseListner<RecordDbBean>() {
            @Override
            public void onSucess(int requestId, RecordDbBean recordDbBean) {
                if (null != recordDbBean) {
                    // The create time is passed through Tools.parseTimeOrNow and stored back as a
                    // string before the chat opens.
                    recordDbBean.setRecordCreateTime(String.valueOf(Tools.parseTimeOrNow(recordDbBean.getRecordCreateTime())));
                    ChatFreeActivity.startChat(context, true, false, recordDbBean);
                }
            }
        }, this);
        histRequest.setUserId(app.getUserId());
        histRequest.setSheetId(sheetId);
        histRequest.submit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
