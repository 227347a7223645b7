/*
 * Shows one contact's profile in a swipeable header pager and that contact's consultation records
 * in a pull-to-refresh list with pinned sections. `start()` stores the name, source type and
 * client id in static fields that `onCreate` reads, and `onSaveInstanceState` carries them across
 * re-creation. `loadFriendInfo` requests the contact; its success stores the bean, and
 * `refreshFriendInfo` rebuilds the title, the pager and its dots, then loads the first record
 * page. The adapter's record tab pages from 1 through `RecordListRequest` (id 155), and the other
 * view pages from 0 through `RecordPageRequest` (id 49). Both feed `showRecords`, which appends to
 * a per-type cache in `recordsByType` that starts with a placeholder row. Pull-to-refresh,
 * switching tabs and message 1048 on channel 17 all restart from the first page, and tapping a
 * record opens the matching chat screen.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.pribelio.common.util.AnalyticsReporter;
import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.adapter.FriendInfoPagerAdapter;
import com.pribelio.doctor.adapter.FriendInfosRecordListAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.request.FriendSummaryRequest;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.db.bean.ContactFriendDbBean;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.protocol.ContactFriendRequest;
import com.pribelio.doctor.protocol.RecordQuickDetailRequest;
import com.pribelio.doctor.protocol.RecordListRequest;
import com.pribelio.doctor.protocol.RecordPageRequest;
import com.pribelio.doctor.protocol.bean.RecordListResult;
import com.pribelio.doctor.utils.StringCodec;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.MyRecyclerViewPager;
import com.pribelio.doctor.view.PinnedPullToRefreshListView;
import com.pribelio.doctor.view.PinnedSectionListView;
import com.pribelio.doctor.view.StateLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息主界面
 */
public class FriendInfosActivity extends BaseActivity implements Request.FailResponseListner,
        PinnedPullToRefreshListView.OnPullToRefreshListener {
    /**
     * These static values are shared by all instances; they are set by `start()` and survive
     * re-creation only through the saved-state bundle.
     */
    private static String friendName;
    private static int sourceType;
    private static int friendClientId;
    ContactFriendDbBean friend;
    LinearLayout dotsLayout;
    PinnedPullToRefreshListView infosListView;
    FriendInfosRecordListAdapter recordAdapter;
    FriendInfoPagerAdapter pagerAdapter;
    StateLayout stateLayout;
    private PinnedSectionListView listView;
    private MyRecyclerViewPager recyclerPager;
    private RelativeLayout titleLayout;
    private View emptyView;
    private TextView emptyTextView;
    /**
     * Zero-based page for `RecordPageRequest`, reset to 0 on refresh and incremented by load-more.
     */
    private int listPage;
    /**
     * One-based page for `RecordListRequest` on the record tab.
     */
    private int recordPage;
    private TextView remarkNameText;
    /**
     * Taken from the loaded bean and used by the record requests; it is 0 until the first contact
     * detail arrives.
     */
    private long clientId;
    /**
     * Keyed by `recordAdapter.getCurrentType()`; each list begins with the placeholder row added
     * by `insertPlaceholderRecord`, followed by the loaded records.
     */
    Map<Integer, List<RecordDbBean>> recordsByType = new HashMap<Integer, List<RecordDbBean>>();

    /**
     * The showChatTab argument is not used here; name, stype and clientId are kept.
     */
    public static void start(Activity activity, String name, int stype, int clientId,
                             boolean showChatTab) {
        Intent intent = new Intent(activity, FriendInfosActivity.class);
        // `startActivity` returns before the new activity's `onCreate` runs, so the static fields
        // assigned below are already set when it reads them.
        activity.startActivity(intent);
        sourceType = stype;
        friendName = name;
        friendClientId = clientId;
    }

    /**
     * Launches with a name and source type and fills the static fields like the method above.
     */
    public static void start(Context context, String name, int stype) {
        Intent intent = new Intent(context, FriendInfosActivity.class);
        context.startActivity(intent);
        sourceType = stype;
        friendName = name;
        friendClientId = stype;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After re-creation the bundle values take precedence; on a fresh launch the static values
        // from `start()` are used.
        if (savedInstanceState != null) {
            sourceType = savedInstanceState.getInt("sourceType", sourceType);
            friendName = savedInstanceState.getString("friendName", friendName);
            friendClientId = savedInstanceState.getInt("friendClientId", friendClientId);
        }
        setContentView(R.layout.activity_friend_infos);
        initListView();
        bindListeners();
        loadFriendInfo();
        bindMessageHandler();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sourceType", sourceType);
        outState.putString("friendName", friendName);
        outState.putInt("friendClientId", friendClientId);
    }

    private void initListView() {
        infosListView = (PinnedPullToRefreshListView) findView(R.id.infos_listview);
        infosListView.setLoadMoreFooterViewVisibility(View.GONE);
        listView = (PinnedSectionListView) infosListView.getListView();
        // The header is not selectable and occupies list position 0, which is why item clicks
        // subtract one.
        listView.addHeaderView(createHeaderView(), null, false);
        recordAdapter = new FriendInfosRecordListAdapter(context, new ArrayList<RecordDbBean>());
        listView.setAdapter(recordAdapter);
        stateLayout = (StateLayout) findViewById(R.id.state_layout);
        stateLayout.showDefaultStates();
        // A retry from the state layout reruns the whole contact load.
        stateLayout.addOnReloadListener(new StateRetryListener(this));
        initEmptyView();
    }

    /**
     * Reduces both the adapter and the current type's cache to a single type-1 placeholder row, so
     * a refresh starts empty and `showRecords` appends after it; an existing cache list is cleared
     * and reused rather than replaced.
     */
    private void insertPlaceholderRecord() {
        RecordDbBean placeHolder = new RecordDbBean();
        placeHolder.setItemType(1);
        int currentType = recordAdapter.getCurrentType();
        List<RecordDbBean> currentTypeRecords = recordsByType.get(currentType);
        if (currentTypeRecords == null) {
            currentTypeRecords = new ArrayList<RecordDbBean>();
        } else {
            currentTypeRecords.clear();
        }
        recordAdapter.getDatas().clear();
        recordAdapter.getDatas().add(placeHolder);
        recordAdapter.notifyDataSetChanged();
        currentTypeRecords.add(placeHolder);
        recordsByType.put(currentType, currentTypeRecords);
    }

    private void bindListeners() {
        infosListView.setOnPullToRefreshListener(this);
        infosListView.setOnItemClickListener(new OnItemClickListener());
        recordAdapter.setListener(new RecordAdapterListener(this));
    }

    private View createHeaderView() {
        View headerView = inflater.inflate(R.layout.new_friend_infos_details,
                null);
        recyclerPager = (MyRecyclerViewPager) headerView
                .findViewById(R.id.recycler_view_pager);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerPager.setLayoutManager(layoutManager);
        titleLayout = (RelativeLayout) headerView
                .findViewById(R.id.info_title_layout);
        remarkNameText = (TextView) headerView
                .findViewById(R.id.remark_name_text);
        dotsLayout = (LinearLayout) headerView.findViewById(R.id.dots_layout);
        titleLayout.setOnClickListener(this);
        return headerView;
    }

    private void initEmptyView() {
        emptyView = View.inflate(this, R.layout.layout_empty, null);
        emptyTextView = (TextView) emptyView.findViewById(R.id.text_empty);
    }

    /**
     * 请求好友详情并设置标题
     */
    final void loadFriendInfo() {
        // The detail request runs asynchronously, so the title is first set to the name passed to
        // `start()` and replaced once the bean arrives.
        requestFriendDetail(sourceType);
        setTitleText(friendName);
    }

    /**
     * 根据好友信息刷新标题、顶部资料并刷新列表
     */
    final void refreshFriendInfo() {
        // Nothing is rebuilt when the detail request returned no bean and none was loaded before.
        if (friend != null) {
            clientId = friend.getClientId();
            setTitleText(getFriendTitle());
            remarkNameText.setText(getFriendTitle());
            setupPagerAdapter();
            initRecordPager();
        }
        if (friend != null) {
            listPage = 0;
            // The reload is posted to the list view's queue, so the placeholder and the first-page
            // request run after this method returns.
            infosListView.post(new ListRefreshRunnable(this));
        }
    }

    private String getFriendTitle() {
        // Prefers the remark name, then the nickname, then the client id; without a bean it falls
        // back to the name from `start()`.
        return friend != null ? AppHelper.firstNonEmpty(friend.getFriendName(), friend.getFriendNickName(),
                clientId) : friendName;
    }

    /**
     * 初始化顶部的用户个人资料信息
     */
    private void initRecordPager() {
        // Posted so the jump to page 0 and the first dot drawing run after the new adapter has
        // been attached.
        new Handler().post(new PagerInitRunnable(this));
        recyclerPager.addOnPageChangedListener(new PagerPageChangeListener(this));
    }

    private void setupPagerAdapter() {
        // The first page is the contact, and one more page is added per entry in the baby list,
        // each backed by the same bean; with two babies the pager has 3 pages and 3 dots.
        List<ContactFriendDbBean> friendList = new ArrayList<ContactFriendDbBean>();
        friendList.add(friend);
        if (friend.getContactBabyDbBean() != null) {
            int babyCnt = friend.getContactBabyDbBean().getBabyList().size();
            LogUtil.debug("babyCnt", babyCnt + "");
            for (int i = 0; i < babyCnt; i++) {
                friendList.add(friend);
            }
        }
        pagerAdapter = new FriendInfoPagerAdapter(this, friendList);
        recyclerPager.setParentListView(infosListView);
        recyclerPager.setAdapter(pagerAdapter);
    }

    /**
     * 请求用户详情
     */
    private void requestFriendDetail(int fromWhere) {
        ContactFriendRequest request = new ContactFriendRequest(this);
        request.setUserId(userId);
        // The client id passed to start() is sent as the client id of this request.
        request.setClientId(friendClientId);
        // `this` receives failures; the success listener stores the bean and refreshes the screen.
        request.registerListener(47, new FriendInfoSuccessListener(
                this, fromWhere), this);
        request.submit();
    }

    /**
     * 根据用户userId条件获取该用户问诊摘要信息列表
     */
    private void loadFriendSummary(int clientId) {
        FriendSummaryRequest request = new FriendSummaryRequest(this);
        request.setUserId(userId);
        request.setClientId(clientId);
        request.registerListener(122, new RecordSummarySuccessListener(
                this), this);
        request.submit();
    }

    private void showEmptyState(String msg) {
        List<RecordDbBean> records = recordsByType.get(recordAdapter
                .getCurrentType());
        // The empty footer appears only while the current cache holds no records beyond the
        // placeholder; removing it first keeps exactly one copy attached.
        if (records == null || records.size() <= 1) {
            listView.removeFooterView(emptyView);
            listView.addFooterView(emptyView, null, false);
            emptyTextView.setText(msg);
            emptyView.setVisibility(View.VISIBLE);
            infosListView.setLoadMoreFooterViewVisibility(View.GONE);
        }
    }

    final void hideEmptyState() {
        // Removes the empty footer and brings back the load-more footer once records exist.
        if (emptyView.getVisibility() == View.VISIBLE) {
            listView.removeFooterView(emptyView);
            infosListView.setLoadMoreFooterViewVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求问诊记录
     */
    private void requestRecordList(String userId, long clientId, int page) {
        RecordPageRequest request = new RecordPageRequest(context);
        request.registerListener(49,
                new RecordPageSuccessListener(this), this);
        request.setUserId(userId);
        // Pages hold 20 records, the same size `showRecords` uses to decide whether another page
        // may exist.
        request.setPageSize(20);
        request.setClientId(clientId);
        request.setPage(page);
        request.submit();
    }

    private void showRecords(RecordListResult result) {
        if (result != null) {
            List<RecordDbBean> records = result.getRecordList();
            int currentType = recordAdapter.getCurrentType();
            stateLayout.showState(0);
            // Records are merged only when the result reports a positive count; otherwise the list
            // keeps what it already shows.
            if (result.getRecordCnt() > 0) {
                infosListView
                        .setLoadMoreFooterViewVisibility(View.VISIBLE);
                hideEmptyState();
                List<RecordDbBean> allRecords = recordsByType.get(currentType);
                if (allRecords == null) {
                    allRecords = new ArrayList<RecordDbBean>();
                }
                // New records are appended to the cached list for the current type, which still
                // begins with the placeholder from the last refresh. A first list page replaces any
                // records already held after the placeholder.
                if (currentType == 0 && listPage == 0 && allRecords.size() > 1) {
                    allRecords.subList(1, allRecords.size()).clear();
                }
                allRecords.addAll(records);
                recordAdapter.replaceAll(allRecords);
                recordAdapter.notifyDataSetChanged();
            }
            // An empty page asks for the empty message, which `showEmptyState` shows only if the
            // cache has no real records.
            if (records.size() == 0) {
                showEmptyState("尚无问诊记录");
            }
            // First-page results (record tab page 1, other view page 0) end only the refresh, and
            // later pages end both refresh and load-more.
            if ((currentType == 2 && recordPage == 1)
                    || (currentType == 0 && listPage == 0)) {
                infosListView.onRefreshComplete();
            } else {
                infosListView.onRefreshComplete();
                infosListView.onLoadMoreComplete();
            }
            // A count that is a positive multiple of 20 is treated as a full page with more to
            // follow: 20 or 40 enables load-more, while 35 or 0 disables it.
            boolean hasNext = result.getRecordCnt() > 0
                    && result.getRecordCnt() % 20 == 0;
            infosListView
                    .setLoadMoreEnable(hasNext);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.info_title_layout:
                // 点击title 修改昵称
                Intent modifyName = new Intent(context, FansManagerNameActivity.class);
                modifyName.putExtra("infos", friend);
                modifyName
                        .putExtra("remarkName", remarkNameText.getText().toString());
                // Request code 1; `onActivityResult` reloads the contact for any `RESULT_OK`,
                // whatever the request code.
                startActivityForResult(modifyName, 1);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Offline refreshes only stop the spinner, leaving the list and cache untouched.
        if (AnalyticsReporter.isNetworkAvailable(this)) {
            // Clears to the placeholder before the request, so the results replace the old list
            // instead of following it.
            insertPlaceholderRecord();
            if (recordAdapter.isRecordTab()) {
                recordPage = 1;
                loadNextRecords();
            } else {
                listPage = 0;
                // The non-record view also reloads the contact, refreshing the title and header.
                loadFriendInfo();
                requestRecordList(userId, clientId, listPage);
            }
        } else {
            ToastUtils.showLongToast(this,
                    getString(R.string.network_exception));
            infosListView.onRefreshComplete();
        }

    }

    @Override
    public void onLoadMore() {
        if (recordAdapter.isRecordTab()) {
            // The page is advanced before the request; if it fails, `handleLoadFailure` turns
            // load-more off.
            recordPage++;
            loadNextRecords();
        } else {
            listPage++;
            requestRecordList(userId, clientId, listPage);
        }
    }

    private void bindMessageHandler() {
        // Messages on channel 17 reach `MessageHandler`, and only `what` 1048 triggers a refresh.
        dataManager.register(17, new MessageHandler());
    }

    class MessageHandler extends Handler {

        private MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1048:
                    // Posting to the list runs the refresh on the UI thread after the current
                    // message is handled.
                    infosListView.post(new RefreshRunnable(this));
                    break;
            }
        }

    }

    public void requestFriendNotes(String sheetUUID) {
        RecordQuickDetailRequest request = new RecordQuickDetailRequest(context);
        request.registerListener(84, new FriendNotesSuccessListener(
                this), this);
        request.setUserId(userId);
        request.setSheetUuid(sheetUUID);
        request.submit();
    }

    @Override
    public void onFailure(int requestId, int statusCode, int httpCode,
                          String msg) {
        loadingDialog.dismiss();
        if (statusCode > -4) {
            ToastUtils.showLongToast(context, getStringRes(R.string.network_exception));
            handleLoadFailure(requestId, "网络状况不佳");
            stateLayout.showState(1);
        } else {
            ToastUtils.showLongToast(context, msg);
            handleLoadFailure(requestId, msg);
        }
    }

    private void handleLoadFailure(int requestId, String msg) {
        // Failures are split by request id, 49 for the paged list and 155 for the record tab; a
        // first-page failure stops the refresh and shows the message if the list is empty, and a
        // later-page failure stops load-more and disables it.
        if (requestId == 49) {
            if (listPage == 0) {
                infosListView.onRefreshComplete();
                if (recordAdapter.getCount() == 0) {
                    showEmptyState(msg);
                }
            } else {
                infosListView.onLoadMoreComplete();
                infosListView.setLoadMoreEnable(false);
            }
        } else if (requestId == 155) {
            if (recordPage == 1) {
                infosListView.onRefreshComplete();
                if (recordAdapter.getCount() == 0) {
                    showEmptyState(msg);
                }
            } else {
                infosListView.onLoadMoreComplete();
                infosListView.setLoadMoreEnable(false);
            }
        }
    }

    private void loadNextRecords() {
        RecordListRequest request = new RecordListRequest(this);
        request.setPage(recordPage);
        // This request takes the client id as a string encoded with `StringCodec`, unlike
        // `RecordPageRequest`, which takes the raw long.
        request.setClientId(StringCodec.encode(clientId+""));
        request.setUserId(userId);
        request.registerListener(155,
                new RecordListSuccessListener(this), this);
        request.submit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            requestFriendDetail(sourceType);
        }
    }

    private class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracts the header row from the position, clamped to 0 so a click on the header
            // maps to the first item.
            int i = position - 1;
            if (i < 0) {
                i = 0;
            }
            if (recordAdapter != null && recordAdapter.getCount() > i && recordAdapter.getCount() != 0) {
                RecordDbBean record = recordAdapter.getItem(i);
                if (record != null) {
                    Intent intent = null;
                    // Type 0 opens a free chat record and type 2 a quick chat sheet; the
                    // placeholder (type 1) and any other type do nothing.
                    switch (record.getItemType()) {
                        case 0: {
                            // 打开记录内容
                            String time = String.valueOf(Tools.reformatTime(record.getRecordCreateTime(), "yyyy-MM-dd HH:mm"));
                            // The formatted time is written back into the adapter's record before
                            // it is passed to the chat screen.
                            record.setRecordCreateTime(time);
                            intent = ChatFreeActivity.buildChatIntent(context, true,
                                    false, record);
                            startIntent(intent);
                        }
                        break;

                        case 2: {
                            // 在数据库中寻找这一条记录
                            boolean isExist = QuickChatDao.existsRecord(context, userId, record.getSheetUUID());
                            if (!isExist) {
                                requestFriendNotes(record.getSheetUUID());
                            } else {
                                RecordQuickDbBean quickDbBean = QuickChatDao.queryRecord(context, userId, record.getSheetUUID());
                                if (quickDbBean != null) {
                                    intent = ChatQuickActivity.buildIntent(context,
                                            true, quickDbBean);
                                    startIntent(intent);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    private class StateRetryListener implements StateLayout.OnReloadListener {
        private final FriendInfosActivity activity;

        StateRetryListener(FriendInfosActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReload(int state) {
            // Switches to state 3 before reloading.
            activity.stateLayout.showState(3);
            activity.loadFriendInfo();
        }
    }

    private class RecordAdapterListener implements FriendInfosRecordListAdapter.OnModeChangeListener {
        private final FriendInfosActivity activity;

        RecordAdapterListener(FriendInfosActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onModeChanged(boolean quickMode) {
            // 切换标签后从第一页重新加载该标签的记录
            activity.onRefresh();
        }
    }

    private class FriendInfoSuccessListener implements Request.SuccessResponseListner<ContactFriendDbBean> {
        private final FriendInfosActivity activity;
        private final int fromWhere;

        FriendInfoSuccessListener(FriendInfosActivity activity, int fromWhere) {
            this.activity = activity;
            this.fromWhere = fromWhere;
        }

        @Override
        public void onSucess(int requestId, ContactFriendDbBean result) {
            // A null result keeps any previously loaded bean, and `refreshFriendInfo` still runs.
            if (result != null) {
                activity.friend = result;
            }
            activity.refreshFriendInfo();
        }
    }

    private class ListRefreshRunnable implements Runnable {
        private final FriendInfosActivity activity;

        ListRefreshRunnable(FriendInfosActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs after `refreshFriendInfo` has reset `listPage` to 0, so this is always a
            // first-page load.
            activity.insertPlaceholderRecord();
            activity.requestRecordList(activity.userId, activity.clientId, activity.listPage);
        }
    }

    private class PagerInitRunnable implements Runnable {
        private final FriendInfosActivity activity;

        PagerInitRunnable(FriendInfosActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.recyclerPager.scrollToPosition(0);
            activity.updateDots(0);
        }
    }

    private class PagerPageChangeListener implements RecyclerViewPager.OnPageChangedListener {
        private final FriendInfosActivity activity;

        PagerPageChangeListener(FriendInfosActivity activity) {
            this.activity = activity;
        }

        @Override
        public void OnPageChanged(int oldPosition, int newPosition) {
            activity.updateDots(newPosition);
        }
    }

    /**
     * 顶部资料页的指示点：每页一个，当前页为蓝色
     */
    private void updateDots(int selected) {
        // Dots are rebuilt from scratch on each page change: with 3 pages and `selected` 1, the
        // middle dot uses `dot_selected`.
        dotsLayout.removeAllViews();
        int count = pagerAdapter != null ? pagerAdapter.getItemCount() : 0;
        // A single page needs no indicator.
        if (count <= 1) {
            return;
        }
        // Each dot is 6dp square with 3dp on each side, so neighbouring dots sit 6dp apart.
        int size = DensityUtils.dpToPx(this, 6);
        for (int i = 0; i < count; i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setLayoutParams(params);
            dot.setBackgroundResource(i == selected ? R.drawable.dot_selected : R.drawable.dot_unselected);
            dotsLayout.addView(dot);
        }
    }

    private class RecordSummarySuccessListener implements Request.SuccessResponseListner<RecordListResult> {
        private final FriendInfosActivity activity;

        RecordSummarySuccessListener(FriendInfosActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSucess(int requestId, RecordListResult result) {
            activity.showRecords(result);
        }
    }

    private class RecordPageSuccessListener implements Request.SuccessResponseListner<RecordListResult> {
        private final FriendInfosActivity activity;

        RecordPageSuccessListener(FriendInfosActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSucess(int requestId, RecordListResult result) {
            activity.showRecords(result);
        }
    }

    private class RecordListSuccessListener implements Request.SuccessResponseListner<RecordListResult> {
        private final FriendInfosActivity activity;

        RecordListSuccessListener(FriendInfosActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSucess(int requestId, RecordListResult result) {
            activity.showRecords(result);
        }
    }

    private class RefreshRunnable implements Runnable {
        private final MessageHandler handler;

        RefreshRunnable(MessageHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs the outer activity's `onRefresh`, the same path as a manual pull-to-refresh.
            onRefresh();
        }
    }

    private class FriendNotesSuccessListener implements Request.SuccessResponseListner<RecordQuickDbBean> {
        private final FriendInfosActivity activity;

        FriendNotesSuccessListener(FriendInfosActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSucess(int requestId, RecordQuickDbBean result) {
            // The sheet fetched from the server is opened like one found in the local database.
            if (result != null) {
                activity.startIntent(ChatQuickActivity.buildIntent(activity.context, true, result));
            }
        }
    }
}
