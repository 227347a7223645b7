/*
 * Lists the doctor's open consult records read from the local RecordChatDao store, with a swipe
 * action that marks a chat as replied and an empty state when none are open. A RefreshHandler
 * registered with dataManager on channel 19 turns messages into a doctor-type refresh, a local
 * reload or a swipe reset, and onFailure also posts the local-reload message. refreshDoctorType
 * runs on each onResume. It reads the doctor type from the application to decide whether the
 * empty-state hint and arrow show, then reloads the list. Pull-to-refresh only dispatches a
 * message on channel 19 when the network is up, and always stops the spinner.
 */
package com.pribelio.doctor.fragment;

import com.pribelio.common.util.DensityUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.adapter.ConsultFreeAdapter;
import com.pribelio.doctor.app.BaseFragment;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.cache.UnreadCountHelper;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.swipemenulistview.SwipeMenu;
import com.pribelio.doctor.swipemenulistview.SwipeMenuCreator;
import com.pribelio.doctor.swipemenulistview.SwipeMenuItem;
import com.pribelio.doctor.swipemenulistview.SwipeMenuListView;
import com.pribelio.doctor.utils.ListScrollHelper;
import com.pribelio.doctor.utils.NetworkUtils;
import com.pribelio.doctor.view.ptr.pribelio.PullToRefreshSwipeMenuListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 免费咨询聊天记录
 */
public class ConsultFreeFragment extends BaseFragment implements PullToRefreshSwipeMenuListView.PullToRefreshSwipeListener {

    /**
     * Holds the fragment through a WeakReference, so a queued or delayed message does not keep it
     * reachable, and a message that arrives after it is collected is ignored. The stored Fragment
     * is cast to ConsultFreeFragment, which is what scheduleRefresh passes in.
     */
    private static class RefreshHandler extends Handler{
        private final WeakReference<Fragment> fragmentRef;

        public RefreshHandler(Fragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            ConsultFreeFragment fragment = (ConsultFreeFragment) this.fragmentRef.get();
            if(fragment != null) {
                // 1000 refreshes the doctor type and then the list, 1006 reloads the local list,
                // and 1054 resets swipe state for the current adapter rows; any other code does
                // nothing here.
                switch (msg.what) {
                    case 1000:
                        LogUtil.info("ConsultFreeFragment", "ConsultFragment MsgReveiceHandler MSG_UPDATE_HISTORY_MESSAGE_VIEW");
                        fragment.refreshDoctorType();
                        break;
                    case 1006:
                        fragment.showLocalData();
                        break;
                    case 1054:
                        fragment.swipeHelper.resetSwipe(fragment.adapter.getItems());
                        break;
                }

            }
        }
    }

    private PullToRefreshSwipeMenuListView pullListView;
    private SwipeMenuListView listView;
    /**
     * Used only by message 1054 to reset swipe state across the adapter's current items.
     */
    private ListScrollHelper swipeHelper;

    private ConsultFreeAdapter adapter;
    /**
     * The same list instance the adapter was built with. It is changed in place and followed by
     * notifyDataSetChanged, never replaced, or the adapter would keep showing the old list.
     */
    private List<RecordDbBean> records;
    private RefreshHandler handler;

    private ImageView arrowImage;

    /** 医生类型 */
    private int doctorType;

    /**
     * Hidden for doctor type 1 and shown otherwise by refreshDoctorType.
     */
    private TextView emptyDetailsView;
    private TextView emptyTitleView;
    private LinearLayout emptyLayout;

    /**
     * Set in onCreate from the host activity's application, before onCreateView and onResume read
     * doctor info and the user id from it.
     */
    public DoctorApplication app2;


    /**
     * Creates the handler once, registers it with dataManager on channel 19 (the same channel
     * onRefresh dispatches on), and queues message 1011 to arrive after 180000 ms, which is three
     * minutes.
     */
    private void scheduleRefresh() {
        if (handler == null) {
            handler = new RefreshHandler(this);
        }
        dataManager.register(19, handler);
        handler.sendEmptyMessageDelayed(1011, 180000L);
    }

    /**
     * When no doctor info is available yet, doctorType keeps its previous value (0 at first). The
     * list is reloaded in either case.
     */
    private void refreshDoctorType() {
        GetDoctorInfoRequest.DoctorInfoEntity entity = app2.getDoctorInfo();
        if (entity != null) {
            this.doctorType = entity.getDoctorType();
            if (this.doctorType == 1) {
                emptyDetailsView.setVisibility(View.GONE);
            } else {
                emptyDetailsView.setVisibility(View.VISIBLE);
            }
        }
        showLocalData();
    }

    /** 展示本地库已存在数据 */
    private void showLocalData() {
        LogUtil.info("ConsultFreeFragment", "显示本地数据");
        List<RecordDbBean> openList = RecordChatDao.queryOpenRecords(context, app2.getUserId());
        // A non-empty result replaces the rows in place and shows the list while hiding the empty
        // layout and arrow. An empty result falls through to the empty state.
        if (openList.size() > 0) {
            records.clear();
            records.addAll(openList);
            adapter.notifyDataSetChanged();
            pullListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
        } else {
            showEmptyState2();
        }
    }

    /**
     * Stale rows are cleared only when there are some, so an already empty adapter is not
     * notified. The arrow shows for every doctor type except 1, in step with the details text.
     */
    private void showEmptyState2() {
        if (records.size() > 0) {
            records.clear();
            adapter.notifyDataSetChanged();
        }
        pullListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        if (doctorType == 1) {
            arrowImage.setVisibility(View.GONE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
        }
    }

    public void bindListeners() {
        listView.setOnItemClickListener(new ItemClickHandler());
        listView.setOnItemLongClickListener(new ItemLongClickHandler());
        pullListView.setOnPullToRefreshListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only a freshly inflated view is set up and schedules the refresh; a reused view keeps
        // its earlier wiring and handler.
        View view = detachContentView();
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_consult_free, container, false);
            setContentView(view);
            initStateLayout(view);
            bindListeners();
            scheduleRefresh();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Runs before onCreateView, so app2 is ready by the time scheduleRefresh and onResume need
        // it.
        app2 = (DoctorApplication) getActivity().getApplication();
    }

    private class ItemClickHandler implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RecordDbBean item = adapter.getItem(position);
            ChatFreeActivity.startChat(context, true, false, item, 2);
            // Only a row with unread messages lowers the stored count for slot 2. For example, a
            // total of 5 with 2 on this row stores 3. The row's own count is not cleared here.
            if (item.getUnReadCount() > 0) {
                int newMsgNum = UnreadCountHelper.getUnreadCount(2) - item.getUnReadCount();
                UnreadCountHelper.setUnreadCount(2,newMsgNum);
            }
        }
    }

    private class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returns false in every case, so the long press is never consumed.
            boolean result = false;
            return result;
        }
    }

    public void initStateLayout(View rootView) {
        pullListView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.consult_free_listview);
        // Loading more is turned off and its footer hidden, matching the empty onLoadMore.
        pullListView.setLoadMoreEnable(false);
        pullListView.setLoadMoreFooterViewVisibility(View.GONE);
        listView = pullListView.getListView();
        records = new ArrayList<>();
        adapter = new ConsultFreeAdapter(context, records);
        listView.setAdapter(adapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem markRead = new SwipeMenuItem(context);
                // A single gray button at menu index 0, 100 dp wide after conversion to pixels,
                // with white 15-size text reading mark as replied.
                markRead.setBackground(new ColorDrawable(Color.rgb(0xCF, 0xCF,
                        0xCF)));
                markRead.setWidth(DensityUtils.dpToPx(100.0F));
                markRead.setTitle("标记已回复");
                markRead.setTitleSize(15);
                markRead.setTitleColor(Color.parseColor("#FFFFFF"));
                menu.addMenuItem(markRead);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                boolean switched = false;
                RecordDbBean record = adapter.getItem(position);
                switch(index) {
                    case 0:
                        // The row is changed only when the adapter reports it as awaiting a reply,
                        // so swiping a handled row again changes nothing. The stored flag in
                        // RecordChatDao and the in-memory row are both set to 1 before the redraw.
                        // The listener returns false whatever the index.
                        if (adapter.isAwaitingReply(record)) {
                            RecordChatDao.updateMarkedReply(context, record.getSheetId(), 1);
                            record.setIsMarkedReply(1);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
                return switched;
            }
        });
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                LogUtil.debug("ConsultFreeFragment", "onSwipeStart");
            }

            @Override
            public void onSwipeEnd(int position) {
                LogUtil.debug("ConsultFreeFragment", "swipe end");
            }
        });
        // Keeps a helper over the list so message 1054 can reset open swipe menus.
        swipeHelper = new ListScrollHelper(listView);

        arrowImage = (ImageView) rootView.findViewById(R.id.consult_arrow_img);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.consult_none_layout);
        ImageView emptyImageView = (ImageView) rootView.findViewById(R.id.consult_none_img);
        emptyTitleView = (TextView) rootView.findViewById(R.id.consult_none_title);
        emptyDetailsView = (TextView) rootView.findViewById(R.id.consult_none_details);
        emptyImageView.setImageResource(R.drawable.consult_free_none_icon);
        emptyTitleView.setText("暂无图文咨询单");
        // The details text is the part whose visibility depends on doctor type; the title always
        // shows with the empty layout.
        emptyDetailsView.setText("点击右下角 “咨询设置” \n开放 “义诊” 拉人气");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.debug("ConsultFreeFragment", "onStop()");
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh does not fetch anything. When online it posts message 1067 on channel
        // 19; 500 is passed through unchanged. The spinner is always stopped.
        if (NetworkUtils.isNetworkAvailable()) {
            dataManager.dispatch(500, 19, 1067, null);
        }
        if (pullListView != null) {
            pullListView.completeRefresh();
        }
    }

    @Override
    public void onLoadMore() {}

    @Override
    public void onFailure(int requestId, int requestEnum, int statusCode, String errorMsg) {
        super.onFailure(requestId, requestEnum, statusCode, errorMsg);
        // A requestEnum above -4, for example -3, falls back to the local list via message 1006,
        // while -4 and lower get only the base handling. Nothing is posted until scheduleRefresh
        // has created the handler.
        if (requestEnum > -4) {
            if (handler != null) {
                handler.sendEmptyMessage(1006);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the doctor type and the local list on every resume. This relies on the views
        // bound in onCreateView, which runs before onResume.
        refreshDoctorType();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug("ConsultFreeFragment", "onPause()");
    }
}
