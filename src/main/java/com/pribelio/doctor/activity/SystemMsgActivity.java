/*
 * Shows the signed-in doctor's system messages as a paged list with pull-to-refresh and load-more.
 * A refresh resets pageNum to 1 and a load-more raises it, then loadData sends a GET with page and
 * doctor_id. Page 1 replaces the adapter's rows and later pages are appended. Failed or rejected
 * responses go through handleLoadResult, which undoes the page increment of a failed load-more.
 * Tapping a row opens its URL in a web activity when it has one.
 */
package com.pribelio.doctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.SystemMsgAdapter;
import com.pribelio.doctor.app.VolleyActivity;
import com.pribelio.doctor.bean.SystemMsgEntity;
import com.pribelio.doctor.bean.SystemMsgListEntity;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.ListUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.utils.UrlUtils;
import com.pribelio.doctor.utils.volley.VolleyRequest;
import com.pribelio.doctor.utils.volley.bean.HttpDataPackage;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMsgActivity extends VolleyActivity implements AdapterView.OnItemClickListener,
        PullToRefreshListView.OnPullToRefreshListener {

    private PullToRefreshListView listView;
    private SystemMsgAdapter adapter;
    private int pageNum = 1;
    private List<SystemMsgEntity> systemMsgs;

    /**
     * Settles the list after a failed or rejected load. On page 1, error code 1000 shows a network
     * toast and the error state, and any other code picks the empty or content state from items.
     * On a later page it reverts the increment from onLoadMore and turns off load-more, so the
     * next attempt asks for the same page.
     */
    private void handleLoadResult(int errorCode, List<SystemMsgEntity> items){
        if(pageNum ==1){
            listView.onRefreshComplete();
            if (errorCode == 1000) {
                ToastUtils.showShortToast(context, getStringRes(R.string.network_exception));
                showErrorState();
            } else {
                if (ListUtils.isCollectionEmpty(items)) {
                    showEmptyState();
                } else {
                    showContent();
                }
            }
        } else {
            pageNum--;
            listView.onLoadMoreComplete();
            listView.setLoadMoreEnable(false);
            showContent();
        }
    }

    private void initViews(){
        listView = (PullToRefreshListView) findViewById(R.id.view_pull_to_refresh);
        listView.setOnPullToRefreshListener(this);
        // The footer starts hidden; load-more is switched on only after a full first page arrives.
        listView.setLoadMoreFooterViewVisibility(View.GONE);
        systemMsgs = new ArrayList<SystemMsgEntity>();
        // systemMsgs is reassigned in onResponse, so all later row changes go through
        // adapter.getDatas() and not through this field.
        adapter = new SystemMsgAdapter(this , systemMsgs);
        listView.getListView().setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    private void startRefresh(){
        listView.autoRefresh();
    }

    private void loadData(){
        Map<String,String> paramMap = new HashMap<String, String>();
        paramMap.put("page" , String.valueOf(pageNum));
        paramMap.put("doctor_id" , String.valueOf(uin));
        // With pageNum 2, the query carries page=2 plus doctor_id, encoded by
        // UrlUtils.buildParams.
        String url = ApiUrls.doctorSystemMsgUrl + "?" + UrlUtils.buildParams(paramMap);
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                HttpDataPackage<SystemMsgListEntity> dataPackage = JsonUtils.fromJson(s , new TypeToken<HttpDataPackage<SystemMsgListEntity>>(){});
                if(dataPackage != null && dataPackage.getResult() != null &&
                        dataPackage.getResult().getErrCode() == 0){
                    // From here systemMsgs holds only the page just received, not every row shown.
                    systemMsgs = dataPackage.getResult().getSystemMsg();
                    if(pageNum == 1){
                        listView.onRefreshComplete();
                        if (ListUtils.isCollectionEmpty(systemMsgs)) {
                            // 数据为空
                            showEmptyState();
                        } else {
                            // A page of 20 or more rows is taken to mean more may follow; a
                            // shorter page is treated as the last.
                            if(systemMsgs.size() >= 20){
                                listView.setLoadMoreEnable(true);
                            } else {
                                listView.setLoadMoreEnable(false);
                            }
                            showContent();
                        }
                        // The adapter list is cleared even when the page is empty, so a refresh
                        // that returns nothing also drops old rows.
                        adapter.getDatas().clear();
                        if (systemMsgs != null) {
                            adapter.getDatas().addAll(systemMsgs);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        listView.onLoadMoreComplete();
                        if(ListUtils.isCollectionEmpty(systemMsgs)){
                            // An empty later page marks the end, so the page number is rolled back
                            // and load-more is disabled.
                            pageNum -- ;
                            listView.setLoadMoreEnable(false);
                        } else {
                            adapter.getDatas().addAll(systemMsgs);
                            adapter.notifyDataSetChanged();
                        }
                        showContent();
                    }
                } else {
                    // A response that fails to parse or has a non-zero errCode is passed as code
                    // 0. On page 1 the state then follows the previous contents of systemMsgs, not
                    // the network-error path.
                    handleLoadResult(0 , systemMsgs);
                }
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
                handleLoadResult(errorCode , systemMsgs);
            }
        });
        addRequest(request);
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout header) {
        super.setTitleBackListener(header);
        header.setTitle("系统消息");
    }

    @Override
    public void onReload(int targetState) {
        super.onReload(targetState);
        // Only target state 1 triggers a new refresh; other states are left to the base class.
        if(targetState == 1){
            listView.autoRefresh();
        }
    }

    @Override
    public void onRefresh() {
        pageNum=1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request, and every failure path lowers it again.
        pageNum++;
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithState(R.layout.activity_system_msg , true);
        initViews();
        startRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SystemMsgEntity msg = adapter.getItem(position);
        String url = msg.getSystemMsgUrl();
        // Rows without a URL ignore taps.
        if(!TextUtils.isEmpty(url)){
            NormalWebActivity.start(context , url);
        }
    }
}
