/*
 * Loads a patient's consultation history page by page into a pull-to-refresh list, using the
 * paging fields and list views it inherits. readArguments supplies the client, patient, patient
 * type and advisory type values that loadConsultHistory sends. handleResult replaces the list on
 * the start page and appends on later ones, and handleLoadError rolls back a failed load-more.
 */
package com.pribelio.doctor.fragment;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.adapter.PatientConsultHistoryAdapter;
import com.pribelio.doctor.protocol.PatientConsultHistoryRequest;
import com.pribelio.doctor.protocol.bean.PatientConsultHistoryEntity;
import com.pribelio.doctor.protocol.bean.PatientConsultHistoryListResult;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.util.List;

/**
 * 患者详情历史咨询记录页面
 */
public class PatientConsultHistoryBaseFragment extends MyEvaluationConsultTelFragment {

    protected List<PatientConsultHistoryEntity> entities;
    protected PatientConsultHistoryAdapter adapter;
    protected long patientId;
    protected long clientId;
    protected int advisoryType;
    protected int patientType;
    /**
     * Ends any running load-more, turns it off and rewinds to startPage, so the next load asks for
     * the first page again.
     */
    protected void resetPaging(){
        refreshListView.onLoadMoreComplete();
        refreshListView.setLoadMoreEnable(false);
        pageIndex = startPage;
    }
    /**
     * Missing keys read as 0, and with no arguments at all the fields keep their default of 0.
     */
    protected void readArguments() {
        Bundle args = getArguments();
        if(args!=null){
            clientId = args.getLong("clientId");
            patientId = args.getLong("patientId");
            patientType = args.getInt("patientType");
            advisoryType = args.getInt("advisoryType");
        }
    }
    /**
     * Only request code 117, the history request, adjusts the list: loadType 1 ends a refresh, and
     * any other type undoes the page increment, so a failed request for page 3 leaves pageIndex at
     * 2 and the next load-more asks for page 3 again. entities is read without a null check and
     * has to be assigned before the first error arrives.
     */
    @Override
    protected void handleLoadError(int loadType, int requestCode) {
        if(requestCode==117){
            if(loadType==1){
                refreshListView.onRefreshComplete();
            }else{
                pageIndex--;
                refreshListView.onLoadMoreComplete();
                refreshListView.setLoadMoreEnable(false);
            }
        }
        if(entities.isEmpty()){
            stateLayout.showState(1);
        }else{
            stateLayout.showState(0);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The pageIndex field picks the branch. On startPage the list is cleared and refilled, with
     * state 0 and load-more enabled when the count is positive, otherwise state 2. On later pages
     * a positive count appends and keeps load-more on, and a count of 0 turns it off without
     * changing the list.
     */
    protected void handleResult(PatientConsultHistoryListResult result, BaseAdapter baseAdapter){
        if(pageIndex==startPage){
            refreshListView.onRefreshComplete();
            entities.clear();
            if(result.getAdvisoryCnt()>0){
                refreshListView.setLoadMoreEnable(true);
                stateLayout.showState(0);
            }else{
                stateLayout.showState(2);
            }
            entities.addAll(result.getAdvisoryList());
            baseAdapter.notifyDataSetChanged();
        }else{
            refreshListView.onLoadMoreComplete();
            if(result.getAdvisoryCnt()>0){
                refreshListView.setLoadMoreEnable(true);
                entities.addAll(result.getAdvisoryList());
                baseAdapter.notifyDataSetChanged();
            }else{
                refreshListView.setLoadMoreEnable(false);
            }
        }
    }


    /**
     * The parameter only sets the requested page; handleResult reads the pageIndex field to tell
     * the first page from later ones.
     */
    protected void loadConsultHistory(int pageIndex) {
        PatientConsultHistoryRequest request = new PatientConsultHistoryRequest(context);
        request.registerListener(117, new Request.SuccessResponseListner() {
            public void onListResult(int requestCode, PatientConsultHistoryListResult result) {
                if (result == null || adapter == null) {
                    return;
                }
                handleResult(result,adapter);
            }

            @Override
            public void onSucess(int requestCode, Object result) {
                onListResult(requestCode, (PatientConsultHistoryListResult) result);
            }
        }, this);
        request.setUserId(app.getUserId());
        // The user id is passed twice, followed by client, patient, patient type, advisory type,
        // page and a page size of 20.
        request.setQueryParams(app.getUserId(),clientId,patientId,patientType,advisoryType,pageIndex,20);
        request.submit();
    }
}
