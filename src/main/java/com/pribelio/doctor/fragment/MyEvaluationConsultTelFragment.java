/*
 * Shows the signed-in user's evaluations of type 3 in a pull-to-refresh list and opens a call
 * record when a row is tapped. On first view creation it builds the list, adapter and state
 * layout, wires the listeners, then posts an automatic refresh. Refresh and load-more both go
 * through loadEvaluationList, whose results are handed to the inherited showEvaluations. Tapping a
 * row fetches the call record by the row's sheet id, merges the locally stored record state into
 * it and passes it to ChatTelActivity.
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
import com.pribelio.doctor.adapter.MyEvaluationAdapter;
import com.pribelio.doctor.db.TelRecordDao;
import com.pribelio.doctor.db.bean.RecordTelDbBean;
import com.pribelio.doctor.protocol.CallRecordRequest;
import com.pribelio.doctor.protocol.MyEvaluationListRequest2;
import com.pribelio.doctor.protocol.bean.MyEvaluationBean;
import com.pribelio.doctor.protocol.bean.MyEvaluationListResult;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.util.ArrayList;

public class MyEvaluationConsultTelFragment extends MyEvaluationBaseFragment implements PullToRefreshListView.OnPullToRefreshListener {

    /**
     * Created in initStateLayout; the list callback and the item click listener both skip their
     * work while it is still null.
     */
    private MyEvaluationAdapter evaluationAdapter;

    /**
     * Requests one page for the given page number, which starts at 1; onLoadMore has already
     * advanced pageIndex before calling, so the request after the first page asks for page 2.
     */
    private void loadEvaluationList(int pageIndex) {
        MyEvaluationListRequest2 request = new MyEvaluationListRequest2(context);
        // onSucess receives an untyped result and casts it to MyEvaluationListResult before
        // delegating; a null result or an adapter not yet built drops the response without
        // touching the list.
        request.registerListener(150, new Request.SuccessResponseListner() {
            public void onEvaluationListResult(int requestCode, MyEvaluationListResult result) {
                if (result == null || evaluationAdapter == null) {
                    return;
                }
                showEvaluations(result, evaluationAdapter);
            }

            @Override
            public void onSucess(int requestCode, Object result) {
                onEvaluationListResult(requestCode, (MyEvaluationListResult) result);
            }
        }, this);
        request.setUserId(app.getUserId());
        request.setPageIndex(pageIndex);
        // The type is fixed at 3 and the page size at 20 for every page this fragment asks for.
        request.setType(3);
        request.setPageCount(20);
        request.submit();
    }


    public void initListeners() {
        refreshListView.setOnItemClickListener(new ItemClickListener());
        refreshListView.setOnPullToRefreshListener(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view kept from an earlier creation is returned unchanged, so inflation, listener
        // wiring and the auto refresh run only the first time.
        View contentView = detachContentView();
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_my_evaluation, container, false);
            setContentView(contentView);
            // initStateLayout has to run before initListeners because it assigns refreshListView,
            // which initListeners dereferences.
            initStateLayout(contentView);
            initListeners();
            // Posting delays autoRefresh until the view's message queue runs it, after this method
            // has already returned the view.
            refreshListView.post(new Runnable() {
                @Override
                public void run() {
                    refreshListView.autoRefresh(true, 1100);
                }
            });
        }
        return contentView;
    }


    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap arriving too soon after the previous one is dropped, so the record request is
            // not sent twice.
            if(ClickUtil.isFastClick()){
                return;
            }
            if (evaluationAdapter == null) {
                return;
            }
            MyEvaluationBean item = evaluationAdapter.getItem(position);
            // The row's sheet id is used as the call id of the record to open.
            openTelRecord(item.getSheetId());
        }
    }

    /**
     * Looks up a call record by id under request code 120; a non-null result opens the call chat
     * screen with it, and a null result does nothing.
     */
    public void openTelRecord(long callId){
        CallRecordRequest request = new CallRecordRequest(context);
        request.registerListener(120, new Request.SuccessResponseListner() {
            public void onTelRecord(int requestCode, RecordTelDbBean telDbBean) {
                if(telDbBean!=null){
                    // A record already in the local database gets its local state back; one not
                    // stored locally is opened with state 1.
                    RecordTelDbBean dbBean = TelRecordDao.queryRecord(context,app.getUserId(),telDbBean.getCallId());
                    if(dbBean!=null){
                        telDbBean.setRecordState(dbBean.getRecordState());
                    }else{
                        telDbBean.setRecordState(1);
                    }
                    ChatTelActivity.openChat(getActivity(),telDbBean);
                }
            }

            @Override
            public void onSucess(int requestCode, Object result) {
                onTelRecord(requestCode, (RecordTelDbBean) result);
            }
        },this);
        request.setCallId(callId);
        request.submit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Creates the backing list before the adapter is built from it, hides the load-more footer and
     * sets up the state layout; the reload handler reacts only to type 1, switching to state 3 and
     * starting a fresh refresh.
     */
    public void initStateLayout(View contentView) {
        evaluations = new ArrayList<>();
        refreshListView = (PullToRefreshListView) contentView.findViewById(R.id.my_evaluation_listview);
        refreshListView.setLoadMoreFooterViewVisibility(View.GONE);
        listView = refreshListView.getListView();
        listView.setSelector(R.color.transparent);
        evaluationAdapter = new MyEvaluationAdapter(context,evaluations);
        refreshListView.setAdapter(evaluationAdapter);
        stateLayout3 = (StateLayout) contentView.findViewById(R.id.state_layout);
        stateLayout3.showDefaultStates();
        stateLayout3.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int type) {
                if (type == 1) {
                    stateLayout3.showState(3);
                    onRefresh();
                }
            }
        });
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paging starts at page 1; onLoadMore pre-increments from here.
        pageIndex = 1;
    }
    @Override
    public void onRefresh() {
        // The inherited load state is reset with the adapter before the request for the current
        // pageIndex is sent.
        resetLoadState(evaluationAdapter);
        loadEvaluationList(pageIndex);
    }
    @Override
    public void onLoadMore() {
        // The pre-increment advances the shared page counter before the request, e.g. from 1 to 2,
        // so the counter already names the requested page when the result arrives.
        loadEvaluationList(++pageIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
