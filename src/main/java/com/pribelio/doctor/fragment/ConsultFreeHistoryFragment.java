/*
 * Shows the current user's closed consultation records from the local database in a
 * pull-to-refresh list, 20 rows per page. reloadList empties the records list, counts all closed
 * records to choose the content or empty state and size the Paginator, then loadPage fetches the
 * first slice. onLoadMore advances the page and appends the next slice. A reload runs on every
 * resume, on pull-to-refresh, on a retry from the state layout and when message 1034 reaches the
 * registered handler, and tapping a row opens a chat for that record.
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

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.adapter.ConsultFreeAdapter;
import com.pribelio.doctor.app.BaseFragment;
import com.pribelio.doctor.config.LabelStyles;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.utils.Paginator;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConsultFreeHistoryFragment extends BaseFragment implements PullToRefreshListView.OnPullToRefreshListener {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ConsultFreeAdapter adapter;
    /**
     * List handed to the adapter at construction; every change to it is followed by
     * notifyDataSetChanged so the list view redraws.
     */
    private List<RecordDbBean> records;
    private ArrayList<RecordDbBean> pendingRecords;
    private final int firstPage = 1;
    /**
     * 1-based page number, reset to firstPage by reloadList and incremented by onLoadMore before
     * the Paginator computes the next offset.
     */
    private int page = 1;
    private int offset;
    private long friendClientId;
    private int viewMode;
    private StateLayout stateLayout4;
    /**
     * Created on the first reloadList with a page size of 20 and null until then, so an earlier
     * onLoadMore loads nothing.
     */
    private Paginator paginator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A kept view is returned as is, so inflating, wiring listeners and registering the reload
        // handler run only when no view is kept yet.
        View contentView = detachContentView();
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_consult_history_free, container, false);
            setContentView(contentView);
            initStateLayout(contentView);
            setListeners();
            registerReloadHandler();
        }
        return contentView;
    }

    public void initStateLayout(View view) {
        friendClientId = LabelStyles.historyFriendId;
        viewMode = LabelStyles.historySourceType;

        stateLayout4 = (StateLayout) view.findViewById(R.id.state_layout);
        stateLayout4.showDefaultStates();
        stateLayout4.showEmptyState(R.drawable.ic_no_consult, "暂无咨询单");
        stateLayout4.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int errorCode) {
                // Only error code 1 starts a retry: state 3 is shown first, then reloadList
                // replaces it with state 0 or 2 depending on the record count.
                if (errorCode == 1) {
                    stateLayout4.showState(3);
                    reloadList();
                }
            }
        });
        records = new ArrayList<RecordDbBean>();
        pendingRecords = new ArrayList<>();
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.consult_history_listview);
        refreshListView.setLoadMoreEnable(true);
        listView = refreshListView.getListView();
        adapter = new ConsultFreeAdapter(context, records);
        adapter.setNoReplyMode(true);
        listView.setAdapter(adapter);
    }

    public void setListeners() {
        refreshListView.setOnItemClickListener(new ItemClickListener());
        refreshListView.setOnPullToRefreshListener(this);
    }

    private void registerReloadHandler() {
        dataManager.register(12, new ReloadHandler(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.debug("ConsultFreeHistoryFragment", "onStop()");
    }

    @Override
    public void onRefresh() {
        // The indicator is closed first; the reload below queries the database synchronously, so
        // the list is updated when this method returns.
        refreshListView.onRefreshComplete();
        reloadList();
    }

    @Override
    public void onLoadMore() {
        refreshListView.onLoadMoreComplete();
        // Load-more is switched off before loading; loadPage turns it back on only when the new
        // slice has rows, and it stays off while paginator is null.
        refreshListView.setLoadMoreEnable(false);
        if (paginator != null) {
            page++;
            paginator.setPage(page);
            offset = paginator.getOffset();
            loadPage(offset);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadList();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug("ConsultFreeHistoryFragment", "onPause()");
    }

    private void reloadList() {
        records.clear();
        adapter.notifyDataSetChanged();
        page = firstPage;
        // A null limit fetches every closed record only to count them; the rows shown come from
        // the limited query in loadPage.
        List<RecordDbBean> recs = RecordChatDao.queryClosedRecords(context, app.getUserId(), null);
        int total = recs.size();
        if (total > 0) {
            stateLayout4.showState(0);
        } else {
            stateLayout4.showState(2);
        }
        if (paginator == null) {
            paginator = new Paginator(20, total, page);
        } else {
            paginator.setPage(page);
            paginator.setTotal(total);
        }
        offset = paginator.getOffset();
        loadPage(offset);
    }

    private static class ReloadHandler extends Handler {
        private final WeakReference<Fragment> fragmentRef;

        public ReloadHandler(Fragment fragment) {
            this.fragmentRef = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the fragment be collected while this handler stays
            // registered; a cleared reference drops the message, and only code 1034 triggers a
            // reload.
            ConsultFreeHistoryFragment fragment = (ConsultFreeHistoryFragment) fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 1034:
                        fragment.reloadList();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void loadPage(int offset) {
        // Builds an "offset,count" limit, e.g. offset 40 gives "40,20", the third page of 20 rows.
        String limit = offset + ",20";
        List<RecordDbBean> list = RecordChatDao.queryClosedRecords(context, app.getUserId(), limit);
        if (list.size() > 0) {
            records.addAll(list);
            adapter.notifyDataSetChanged();
            refreshListView.setLoadMoreEnable(true);
        } else {
            // An empty slice marks the end, so load-more stays off until a later loadPage returns
            // rows.
            refreshListView.setLoadMoreEnable(false);
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is checked against the adapter's count before getItem, so a click
            // outside the loaded rows opens nothing.
            if (adapter != null && adapter.getCount() > position && adapter.getCount() != 0) {
                RecordDbBean record = adapter.getItem(position);
                ChatFreeActivity.startChat(context, true, false, record, 1);
            }
        }
    }
}
