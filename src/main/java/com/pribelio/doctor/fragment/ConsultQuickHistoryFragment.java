/*
 * Shows the signed-in doctor's evaluated quick-consult records, 20 per page from the local
 * database, either all of them or, when viewMode is 1, only those whose friend id matches
 * friendClientId. Both values are read from LabelStyles when the view is built. reloadRecords
 * empties the lists, counts all records to pick the state view and set up the Paginator, then
 * loads page one. onLoadMore advances the page and appends the next batch. A reload happens on
 * resume, on pull-to-refresh, on the state layout's reload action and on handler message 1035.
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
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.adapter.ConsultQuickAdapter;
import com.pribelio.doctor.app.BaseFragment;
import com.pribelio.doctor.config.LabelStyles;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.utils.Paginator;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConsultQuickHistoryFragment extends BaseFragment implements PullToRefreshListView.OnPullToRefreshListener {
    private StateLayout stateLayout;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private ConsultQuickAdapter adapter;
    /**
     * The adapter is bound to only one of these two lists, chosen by viewMode, so only changes to
     * that list reach the screen.
     */
    private List<RecordQuickDbBean> allRecords;
    private List<RecordQuickDbBean> friendRecords;
    private long friendClientId;
    private int viewMode;

    /**
     * Created lazily by the first reloadRecords with a page size of 20, then reused with a new
     * page and total.
     */
    private Paginator paginator;
    private int currentPage = 1;
    private final int firstPage = 1;
    private int offset;
    private static final String TAG = "ConsultQuickHistoryFragment";

    /**
     * A new handler is created on each call; onCreateView makes the call only once per built view.
     */
    private void registerHandler() {
        dataManager.register(13, new HistoryHandler(this));
    }

    private void reloadRecords() {
        allRecords.clear();
        friendRecords.clear();
        adapter.notifyDataSetChanged();
        currentPage = firstPage;
        List<RecordQuickDbBean> records = QuickChatDao.queryEvaluatedRecords(context, app.getUserId(), null);
        // This full count only sets the state view and the Paginator total. With 45 records, for
        // example, the Paginator is given total 45 and page 1, and the rows themselves come from
        // loadPage.
        int count = records.size();
        if (count > 0) {
            stateLayout.showState(0);
        } else {
            stateLayout.showState(2);
        }
        if (paginator == null) {
            paginator = new Paginator(20, count, currentPage);
        } else {
            paginator.setPage(currentPage);
            paginator.setTotal(count);
        }
        offset = paginator.getOffset();
        loadPage(offset);
    }

    private void loadPage(int startPosition) {
        // Pairs the start position with the page size; a start of 40, for example, gives "40,20".
        String limit = startPosition + "," + 20;
        List<RecordQuickDbBean> records = QuickChatDao.queryEvaluatedRecords(context, app.getUserId(), limit);
        if (records.size() > 0) {
            // In friend mode each page's matches for that friend are added to the list, like the
            // pages of all records; reloadRecords empties both lists before page one.
            if (viewMode == 1) {
                // Only matches from each page are kept, so a page can add no rows in friend mode
                // while still counting as non-empty.
                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i).getFriendCliendId() == friendClientId) {
                        friendRecords.add(records.get(i));
                    }
                }
            } else {
                allRecords.addAll(records);
            }
            adapter.notifyDataSetChanged();
            // Load-more is turned back on whenever the page returned rows, and stays off after an
            // empty page, which ends paging.
            pullListView.setLoadMoreEnable(true);
        } else {
            pullListView.setLoadMoreEnable(false);
        }
    }

    @Override
    public void onRefresh() {
        // The refresh indicator is closed before the reload runs.
        pullListView.onRefreshComplete();
        reloadRecords();
    }

    @Override
    public void onLoadMore() {
        // Load-more is disabled first, so a second trigger cannot run while this page loads;
        // loadPage decides whether to enable it again.
        pullListView.onLoadMoreComplete();
        pullListView.setLoadMoreEnable(false);
        // Before the first reloadRecords there is no Paginator, and the page is not advanced.
        if (paginator != null) {
            currentPage++;
            paginator.setPage(currentPage);
            offset = paginator.getOffset();
            loadPage(offset);
        }
    }

    public void bindListeners() {
        pullListView.setOnItemClickListener(new HistoryItemClickListener());
        pullListView.setOnPullToRefreshListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = detachContentView();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_consult_history_quick, container, false);
            setContentView(view);
            initStateLayout(view);
            bindListeners();
            registerHandler();
        }

        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Reads the LabelStyles values once; later changes to them have no effect until the view is
     * rebuilt.
     */
    public void initStateLayout(View view) {
        friendClientId = LabelStyles.historyFriendId;
        viewMode = LabelStyles.historySourceType;
        stateLayout = (StateLayout) view.findViewById(R.id.state_layout);
        stateLayout.showDefaultStates();
        stateLayout.showEmptyState(R.drawable.ic_no_consult, "暂无咨询单");
        stateLayout.addOnReloadListener(new StateLayout.OnReloadListener() {

            @Override
            public void onReload(int viewId) {
                // Only view id 1 triggers a reload: the layout switches to state 3 and the records
                // are reloaded.
                if (viewId == 1) {
                    stateLayout.showState(3);
                    reloadRecords();
                }
            }
        });
        allRecords = new ArrayList<>();
        friendRecords = new ArrayList<>();
        pullListView = (PullToRefreshListView) view.findViewById(R.id.quick_consult_history_listview);
        pullListView.setLoadMoreEnable(true);
        listView = pullListView.getListView();
        // Chooses the list the adapter reads once; viewMode must match the branch loadPage takes,
        // or rows go into a list that is not shown.
        if (viewMode == 1) {
            adapter = new ConsultQuickAdapter(context, friendRecords);
        } else {
            adapter = new ConsultQuickAdapter(context, allRecords);
        }
        adapter.setSwipeMode(false);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadRecords();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.debug(TAG, "onStop()");
    }

    private class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RecordQuickDbBean record = adapter.getItem(position);
            ChatQuickActivity.start(context, true, record);

        }

    }

    /**
     * Holds the fragment through a WeakReference and drops messages once it is collected; only
     * message 1035 is handled, and it triggers a full reload.
     */
    private static class HistoryHandler extends Handler {
        private final WeakReference<Fragment> fragmentRef;

        public HistoryHandler(Fragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ConsultQuickHistoryFragment fragment = (ConsultQuickHistoryFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1035:
                    fragment.reloadRecords();
                    break;
            }
        }
    }
}
