/*
 * Shows a paged list of evaluation records of type 3 and opens the telephone consult chat for a
 * tapped row. onCreateView inflates and wires the view once. onActivityCreated sets the page to 1
 * and posts an automatic refresh. onRefresh and onLoadMore feed loadRecords, whose non-null
 * results go through the inherited showEvaluations into the adapter. A tap passes the row's sheet
 * id as the call id to openTelRecord, which fetches the call record, carries over the played state
 * that TelRecordDao holds locally, and opens ChatTelActivity.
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
import com.pribelio.doctor.activity.im.ChatTelActivity;
import com.pribelio.doctor.adapter.ComplainRecordAdapter;
import com.pribelio.doctor.db.bean.RecordTelDbBean;
import com.pribelio.doctor.db.TelRecordDao;
import com.pribelio.doctor.protocol.MyEvaluationListRequest;
import com.pribelio.doctor.protocol.CallRecordRequest;
import com.pribelio.doctor.protocol.bean.MyEvaluationBean;
import com.pribelio.doctor.protocol.bean.MyEvaluationListResult;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.util.ArrayList;

public class ComplainRecordConsultTelFragment extends MyEvaluationBaseFragment implements
        PullToRefreshListView.OnPullToRefreshListener {

    /**
     * Created over the inherited evaluations list in initStateLayout, and null until then; the
     * response and click callbacks both check it.
     */
    private ComplainRecordAdapter adapter;

    /**
     * Same paging request as the list's other record types, but with type 3: a fresh request per
     * call, 20 rows per page, and the success listener under id 151.
     */
    private void loadRecords(int pageIndex) {
        MyEvaluationListRequest mListRequest = new MyEvaluationListRequest(context);
        mListRequest.registerListener(151, new Request.SuccessResponseListner<MyEvaluationListResult>() {
            @Override
            public void onSucess(int sequence, MyEvaluationListResult result) {
                if (result != null && adapter != null) {
                    showEvaluations(result, adapter);
                }
            }
        }, this);
        mListRequest.setUserId(app.getUserId());
        mListRequest.setPageIndex(pageIndex);
        mListRequest.setType(3);
        mListRequest.setPageCount(20);
        mListRequest.submit();
    }

    public void bindListeners() {
        refreshListView.setOnItemClickListener(new ItemClickHandler());
        refreshListView.setOnPullToRefreshListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view from detachContentView is reused without setup; only a newly inflated layout gets
        // its adapter and listeners, so they are bound once.
        View view = detachContentView();
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_complain_record, container, false);
            setContentView(view);
            initStateLayout(view);
            bindListeners();
        }
        return view;
    }

    //电话复述记录
    public void openTelRecord(long callId) {
        // Fetches the call record under listener id 120. Only the call id goes on the request; the
        // user id is used just for the local TelRecordDao lookup.
        CallRecordRequest callRequest = new CallRecordRequest(context);
        callRequest.registerListener(120, new Request.SuccessResponseListner<RecordTelDbBean>() {
            @Override
            public void onSucess(int requestId, RecordTelDbBean result) {
                if (result != null) {
                    //恢复本地中记录播放/未播放状态
                    RecordTelDbBean tempRecord = TelRecordDao.queryRecord(context, app.getUserId(), result.getCallId());
                    if (tempRecord != null) {
                        // When a local record exists, its played state is restored;
                        // only the no-local-record case sets state 1.
                        result.setRecordState(tempRecord.getRecordState());
                    } else {
                        result.setRecordState(1);
                    }
                    // The chat opens with the host activity, not the fragment's stored context.
                    ChatTelActivity.openChat(getActivity(),result);
                }
            }
        }, ComplainRecordConsultTelFragment.this);
        callRequest.setCallId(callId);
        callRequest.submit();
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);

    }

    public void initStateLayout(View rootView) {
        evaluations = new ArrayList<>();
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.complain_record_listview);
        // The load-more footer starts hidden.
        refreshListView.setLoadMoreFooterViewVisibility(View.GONE);
        listView = refreshListView.getListView();
        adapter = new ComplainRecordAdapter(context, evaluations);
        refreshListView.setAdapter(adapter);
        stateLayout3 = (StateLayout) rootView.findViewById(R.id.state_layout);
        stateLayout3.showDefaultStates();
        stateLayout3.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int v) {
                // Reload event 1 switches the layout to state 3 and refreshes; other events are
                // ignored.
                if (v == 1) {
                    stateLayout3.showState(3);
                    onRefresh();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paging restarts at 1. Posting defers the automatic refresh until the list view's queue
        // runs it, after the rest of this callback.
        pageIndex = 1;
        refreshListView.post(new Runnable() {
            @Override
            public void run() {
                refreshListView.autoRefresh(true, 1100);
            }
        });
    }



    private class ItemClickHandler implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ClickUtil debounces rapid taps, so one tap starts only one record request.
            if (!ClickUtil.isFastClick()&&adapter != null) {
                MyEvaluationBean bean = adapter.getItem(position);
                // The row's sheet id serves as the call id for the record request.
                openTelRecord(bean.getSheetId());
            }
        }
    }

    @Override
    public void onRefresh() {
        // Load state is reset before the current pageIndex is requested again.
        resetLoadState(adapter);
        loadRecords(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: from page 1 this asks for page 2 and leaves pageIndex at 2.
        loadRecords(++pageIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
