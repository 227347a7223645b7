/*
 * Shows past phone-consultation records from the local database in pages of 20, using
 * pull-to-refresh and load-more on a PullToRefreshListView. reloadRecords clears the list, counts
 * all history rows to set up the Paginator and the state view, then loads the first page. Each
 * onLoadMore advances the page and appends the next slice, keeping load-more on only while slices
 * come back non-empty. A handler registered on dataManager under key 21 triggers a full reload on
 * message 1062.
 */
package com.pribelio.doctor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.ChatTelActivity;
import com.pribelio.doctor.adapter.ConsultTelHistoryListAdapter;
import com.pribelio.doctor.app.BaseFragment;
import com.pribelio.doctor.db.TelRecordDao;
import com.pribelio.doctor.db.bean.RecordTelDbBean;
import com.pribelio.doctor.utils.Paginator;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConsultTelHistoryFragment extends BaseFragment implements PullToRefreshListView.OnPullToRefreshListener {
    private StateLayout stateLayout;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ConsultTelHistoryListAdapter historyAdapter;
    private List<RecordTelDbBean> historyRecords;

    /**
     * This field is not read; the Paginator and loadPage use a page size of 20.
     */
    private final int pageSize = 1;
    private int pageNo = 1;
    private Paginator pager;
    private int currentOffset;

    /**
     * Each call registers a new handler instance; onCreateView calls it only when a fresh view is
     * inflated.
     */
    private void registerRefreshHandler() {

        dataManager.register(21, new HistoryRefreshHandler(this));
    }

    private static class HistoryRefreshHandler extends Handler {
        private final WeakReference<Fragment> fragmentWeakReference;

        public HistoryRefreshHandler(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets a destroyed fragment be collected; the message is then
            // dropped.
            ConsultTelHistoryFragment fragment = (ConsultTelHistoryFragment) fragmentWeakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1062:
                    fragment.reloadRecords();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the whole history first just to count it. The count picks the state view (0 with
     * records, 2 when empty) and sets the pager's total before the first page is read. The page
     * number goes back to 1 so a refresh always restarts from the top.
     */
    private void reloadRecords(){
        historyRecords.clear();
        historyAdapter.notifyDataSetChanged();
        pageNo = 1;
        List<RecordTelDbBean> history = TelRecordDao.queryRecords(context, app.getUserId(), 1, "msgTime desc,callerCreateTime desc", null);
        int total = history.size();
        if(total>0){
            stateLayout.showState(0);
        }else {
            stateLayout.showState(2);
        }

        // Created on the first load with page size 20 and reused afterwards with its page and
        // total updated.
        if(pager==null){
            pager = new Paginator(20, total, pageNo);
        }else{
            pager.setPage(pageNo);
            pager.setTotal(total);
        }
        currentOffset = pager.getOffset();

        loadPage(currentOffset);
    }

    /**
     * The limit string uses the offset,count form. Example: offset 40 gives "40,20", the 41st to
     * 60th records in msgTime then callerCreateTime descending order. An empty slice turns
     * load-more off, which ends paging.
     */
    private void loadPage(int offset){
        String limit = offset+","+20;
        List<RecordTelDbBean> list = TelRecordDao.queryRecords(context, app.getUserId(), 1, "msgTime desc,callerCreateTime desc", limit);
        if(list.size()>0){
            historyRecords.addAll(list);
            historyAdapter.notifyDataSetChanged();
            refreshListView.setLoadMoreEnable(true);
        }else{
            refreshListView.setLoadMoreEnable(false);
        }
    }

    public void setupListeners() {
        refreshListView.setOnItemClickListener(new HistoryItemClickListener());
        refreshListView.setOnPullToRefreshListener(this);
    }


    private class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Ignores clicks whose position is past the adapter's end.
            if (historyAdapter != null && historyAdapter.getCount() > position) {


                    if (historyAdapter.getCount() != 0) {
                            RecordTelDbBean bean = historyAdapter.getItem(position);
                            ChatTelActivity.openChat(context, bean);
                    }

            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewContent = detachContentView();
        if (viewContent == null) {
            viewContent = inflater.inflate(R.layout.fragment_consult_history_tel, container, false);
            setContentView(viewContent);
            initStateLayout(viewContent);
            setupListeners();
            registerRefreshHandler();
            // The first page loads as soon as the view is built, unlike the current-records
            // screen, which waits for onActivityCreated.
            reloadRecords();

        }

        return viewContent;
    }

    public void initStateLayout(View view) {
        stateLayout = (StateLayout) view.findViewById(R.id.state_layout);
        stateLayout.showDefaultStates();
        stateLayout.showEmptyState(R.drawable.ic_no_consult, "暂无咨询单");
        stateLayout.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int state) {
                // Only state 1 triggers a retry; it switches to state 3 before reloading from the
                // database.
                if (state == 1) {
                    stateLayout.showState(3);
                    reloadRecords();
                }
            }
        });
        historyRecords = new ArrayList<>();

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.tel_consult_history_list);
        refreshListView.setLoadMoreEnable(true);
        listView = refreshListView.getListView();

        historyAdapter = new ConsultTelHistoryListAdapter(context, historyRecords);
        listView.setAdapter(historyAdapter);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // The spinner is closed before reloading, since the reload reads only the local database.
        refreshListView.onRefreshComplete();
        reloadRecords();
    }

    @Override
    public void onLoadMore() {
        // Load-more is turned off before reading so it cannot fire again mid-load; loadPage turns
        // it back on only if the new page has rows. Without a pager, no page has loaded yet and
        // nothing happens.
        refreshListView.onLoadMoreComplete();
        refreshListView.setLoadMoreEnable(false);
        if(pager!=null) {
            pageNo = pageNo + 1;
            pager.setPage(pageNo);
            currentOffset = pager.getOffset();
            loadPage(currentOffset);
        }

    }



    @Override
    public void onResume() {
        super.onResume();
    }
}
