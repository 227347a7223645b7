/*
 * Shows a paged list of evaluation records of type 1 in a pull-to-refresh list and opens the
 * quick-consult chat for a tapped row. onCreateView inflates and wires the view once.
 * onActivityCreated sets the page to 1 and posts an automatic refresh. onRefresh resets the load
 * state and calls loadRecords, which hands each non-null result to the inherited showEvaluations
 * and on into the adapter. A tap opens the chat from the QuickChatDao record when one exists, and
 * otherwise fetches it by sheet UUID through loadQuickRecord.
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
import com.pribelio.doctor.adapter.ComplainRecordAdapter;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.protocol.MyEvaluationListRequest;
import com.pribelio.doctor.protocol.bean.MyEvaluationBean;
import com.pribelio.doctor.protocol.bean.MyEvaluationListResult;
import com.pribelio.doctor.protocol.RecordQuickDetailRequest;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.util.ArrayList;

public class ComplainRecordConsultQuickFragment extends MyEvaluationBaseFragment implements
        PullToRefreshListView.OnPullToRefreshListener{

    /**
     * Built in initStateLayout over the inherited evaluations list, so showEvaluations and row
     * clicks read the same rows. It stays null until the view is created, which is why the
     * callbacks check it.
     */
    private ComplainRecordAdapter adapter;

    /**
     * Builds a new request on each call for page pageIndex, with 20 rows per page and type 1. The
     * success listener is registered under id 151, and the fragment itself is passed as the third
     * argument.
     */
    private void loadRecords(int pageIndex) {
        MyEvaluationListRequest mListRequest = new MyEvaluationListRequest(context);
        mListRequest.registerListener(151, new Request.SuccessResponseListner<MyEvaluationListResult>() {
            @Override
            public void onSucess(int sequence, MyEvaluationListResult result) {
                // A null response, or one that arrives before the adapter exists, is dropped
                // instead of shown.
                if (result != null && adapter != null) {
                    showEvaluations(result, adapter);
                }
            }
        }, this);
        mListRequest.setUserId(app.getUserId());
        mListRequest.setPageIndex(pageIndex);
        mListRequest.setType(1);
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
        // A detached view, when there is one, is returned as it is. Only a freshly inflated layout
        // is set up, so the adapter and listeners are bound once per view.
        View view = detachContentView();
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_complain_record, container, false);
            setContentView(view);
            initStateLayout(view);
            bindListeners();
        }
        return view;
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
                // Only reload event 1 is acted on: the layout switches to state 3 and a refresh
                // runs.
                if (v == 1) {
                    stateLayout3.showState(3);
                    onRefresh();
                }
            }
        });
    }


    //调用接口获取快速咨询详情
    public void loadQuickRecord(String sheetUuid) {
        RecordQuickDetailRequest quickRecordRequest = new RecordQuickDetailRequest(context);
        quickRecordRequest.registerListener(84, new Request.SuccessResponseListner<RecordQuickDbBean>() {
            @Override
            public void onSucess(int requestId, RecordQuickDbBean pb) {
                if(pb != null) {
                    ChatQuickActivity.start(context, true, pb);
                }
            }
        }, this);
        quickRecordRequest.setUserId(app.getUserId());
        quickRecordRequest.setSheetUuid(sheetUuid);
        quickRecordRequest.submit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paging starts at 1. The runnable is posted, so the automatic refresh starts only when
        // the list view's queue reaches it, after this setup has returned.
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
            // ClickUtil debounces taps, so a quick double tap does not open the chat twice.
            if (!ClickUtil.isFastClick()&&adapter != null) {
                MyEvaluationBean bean = adapter.getItem(position);
                if(bean != null) {
                    // 本地已有记录则直接打开，否则从服务端获取
                    if(QuickChatDao.existsRecord(context, app.getUserId(), bean.getSheetUuid())){
                        RecordQuickDbBean record = QuickChatDao.queryRecord(context, app.getUserId(), bean.getSheetUuid());
                        // If a record reported as existing cannot be read back, nothing opens.
                        if(record != null) {
                            ChatQuickActivity.start(context, true, record);
                        }
                    } else {
                        loadQuickRecord(bean.getSheetUuid());
                    }
                }
            }

        }
    }

    @Override
    public void onRefresh() {
        // Resets the inherited load state before requesting the current pageIndex.
        resetLoadState(adapter);
        loadRecords(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: from page 1 this requests page 2, and pageIndex keeps the new value for
        // the next load.
        loadRecords(++pageIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
