/*
 * Shows the doctor's phone-consultation records, or a placeholder panel when there are none, and
 * refreshes them as online state, pull-to-refresh and countdown events arrive. Records are read
 * from TelRecordDao in reloadRecords and pushed into the list adapter by showRecords, which also
 * picks the placeholder from the stored server status. OnlineStateManager callbacks and a
 * RefreshHandler registered on dataManager either reload from the database or post message 1063
 * through dataManager. While the fragment is resumed, CountdownHandler ticks once a second over
 * reserved records near their start. When one reaches zero it asks the server for that
 * reservation's call id and posts message 1063 if the record is not stored locally.
 */
package com.pribelio.doctor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.ChatTelActivity;
import com.pribelio.doctor.adapter.ConsultTelListAdapter;
import com.pribelio.doctor.app.BaseFragment;
import com.pribelio.doctor.cache.OnlineStateManager;
import com.pribelio.doctor.cache.UnreadCountHelper;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.chat.SyncState;
import com.pribelio.doctor.db.TelRecordDao;
import com.pribelio.doctor.db.bean.RecordTelDbBean;
import com.pribelio.doctor.protocol.ReservationCallIdRequest;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.utils.NetworkUtils;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConsultTelFragment extends BaseFragment implements PullToRefreshListView.OnPullToRefreshListener {
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ConsultTelListAdapter listAdapter;
    /**
     * Same list instance the adapter is built with; later updates go through
     * listAdapter.replaceAll rather than this field.
     */
    private List<RecordTelDbBean> recordList;

    /**
     * Created in initStateLayout, so start and stop calls before the view exists do nothing.
     */
    private CountdownHandler countdownHandler;
    private ImageView arrowImage;//列表为空时的箭头提示

    private OnlineStateManager.OnlineStateListener consultListener;
    /**
     * Listener added here in setupListeners is removed in onDestroy, so both must refer to this
     * same manager instance.
     */
    private OnlineStateManager consultManager = OnlineStateManager.getInstance();
    private LinearLayout contentLayout;

    private Handler refreshHandler;

    /**
     * Guarded by the null check so a reused content view does not add a second listener to the
     * manager.
     */
    private void setupListeners() {
        if (consultListener == null) {
            consultListener = new OnlineStateManager.OnlineStateListener() {
                @Override
                public void onStateChanged(int flag, boolean success) {
                    if (success) {
                        // Only successful state changes act: this fixed set of flags posts message
                        // 1063 through dataManager, and flag 101 re-reads the local records
                        // instead.
                        if (flag == -10009 || flag == 156 || flag == 157 || flag == 74 || flag == 72) {
                            dataManager.dispatch(500, 0, 1063, null);
                        }

                        if (flag == 101) {
                            reloadRecords();
                        }
                    }
                }
            };
            consultManager.addListener(consultListener);
        }

        refreshListView.setOnPullToRefreshListener(this);
    }


    /**
     * Keeps one handler instance across calls and registers it under key 18, where it reacts to
     * message 1057.
     */
    private void registerRefreshHandler() {
        if (refreshHandler == null) {
            refreshHandler = new RefreshHandler(this);
        }

        dataManager.register(18, refreshHandler);
    }

    /**
     * The status read from DoctorPrefs picks the empty-list placeholder. Status 1 maps to
     * stateType 1 (phone-number view) and status 2 to stateType 0 (offline prompt with arrow). Any
     * other status leaves the current views untouched, even if the records changed.
     */
    private void reloadRecords() {
        int status = DoctorPrefs.getTelServerStatus(context);

        // Type 0 selects current records, ordered by recordSort ascending; the null limit reads
        // them all.
        List<RecordTelDbBean> records = TelRecordDao.queryRecords(context, app.getUserId(), 0, "recordSort asc", null);

        switch (status) {
            case 1:
                showRecords(getActivity(), contentLayout, 1, records);
                break;
            case 2:
                showRecords(getActivity(), contentLayout, 0, records);
                break;
            default:
                break;
        }

    }
    /**
     * Sends a tick at once; CountdownHandler keeps rescheduling itself only while a reserved
     * record is in its window.
     */
    private void startCountdown(){
        if(countdownHandler!=null){
            countdownHandler.sendEmptyMessage(CountdownHandler.MSG_TYPE_TIME);
        }
    }

    /**
     * Removing pending ticks stops the one-second loop; a record message already queued for 5
     * seconds later still fires.
     */
    private void stopCountdown(){
        if(countdownHandler!=null){
            countdownHandler.removeMessages(CountdownHandler.MSG_TYPE_TIME);
        }

    }


    private View createNormalView(Context context, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root, inflate attaches the layout to the container and returns the
        // container, so the lookup below searches the container.
        View view = inflater.inflate(R.layout.view_consult_tel_normal, container);
        TextView telPhone = (TextView) view.findViewById(R.id.text_phone);

        // Falls back to a fixed number when no phone is stored or the stored value is empty.
        String telPhoneStr = PrefsHelper.getString(context, "tel_consult_phone");
        if (!TextUtils.isEmpty(telPhoneStr)) {
            telPhone.setText(telPhoneStr);
        } else {
            telPhone.setText("010-00000000");
        }

        return view;
    }

    //发送拉取单个电话切面记录
    private void onCountdownExpired(long reservationId) {
        // Reached from the CountdownHandler record message about 5 seconds after a reservation's
        // countdown hits zero.
        requestRecord(reservationId);
    }


    /**
     * Non-empty records hide the placeholder and fill the list. An empty or null list hides the
     * list and rebuilds the placeholder from scratch. Null context or layout makes the call a
     * no-op, which covers a fragment not yet attached.
     */
    private void showRecords(Context context, LinearLayout contentLayout, int stateType, List<RecordTelDbBean> records) {
        if (context == null || contentLayout == null) {
            return;
        }

        try {
            if (records != null && records.size() > 0) {
                contentLayout.setVisibility(View.GONE);
                arrowImage.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);
                listAdapter.replaceAll(records);
            } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                    // Clearing first keeps repeated reloads from stacking placeholder views inside
                    // the container.
                    contentLayout.removeAllViews();
                    if (stateType == 0) {
                        createNoneView(context, contentLayout);
                        arrowImage.setVisibility(View.VISIBLE);
                    } else {
                        createNormalView(context, contentLayout);
                        arrowImage.setVisibility(View.GONE);
                    }
            }
        } catch (Exception e) {
            // Any exception while switching views is only printed, so the screen may keep its
            // previous state.
            e.printStackTrace();
        }
    }

    private View createNoneView(Context context, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_consult_none, container);
        ImageView imageView = (ImageView) view.findViewById(R.id.consult_none_img);
        TextView txtTitle = (TextView) view.findViewById(R.id.consult_none_title);
        TextView txtDetails = (TextView) view.findViewById(R.id.consult_none_details);
        imageView.setImageResource(R.drawable.consult_tel_none_icon);
        txtTitle.setText("您还没有上线");
        txtDetails.setText("点击右下角 “咨询设置” \n立即 “上线” 或设置 “预约” ");

        return view;
    }

    /**
     * Asks the server for the reservation's call id under listener key 107. A non-zero id that is
     * already stored locally needs no refresh. A missing record, or an id of 0, posts message 1063
     * through dataManager.
     */
    private void requestRecord(long reservationId){
        ReservationCallIdRequest recordRequest = new ReservationCallIdRequest(context);
        recordRequest.registerListener(107, new Request.SuccessResponseListner() {
            public void onIdLoaded(int i, Long reservationId) {
                if(reservationId!=0l){
                    boolean has = TelRecordDao.hasRecord(context, app.getUserId(), reservationId);
                    if(!has){
                        dataManager.dispatch(500, 18, 1063, null);
                    }
                }else {
                    dataManager.dispatch(500, 18, 1063, null);
                }
            }

            @Override
            public void onSucess(int i, Object o) {
                // The success payload is assumed to be a Long; the cast fails for any other type.
                onIdLoaded(i, (Long) o);
            }

        }, this);

        // The id must be set before submit so the request carries it.
        recordRequest.setReservationId(reservationId);
        recordRequest.submit();
    }

    private void initStateLayout(View view) {
        contentLayout = (LinearLayout) view.findViewById(R.id.layout_content);

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.tel_consult_list);
        // This list shows every current record at once, so paging is turned off and its footer
        // hidden.
        refreshListView.setLoadMoreEnable(false);
        refreshListView.setLoadMoreFooterViewVisibility(View.GONE);

        listView = refreshListView.getListView();

        recordList = new ArrayList<>();
        listAdapter = new ConsultTelListAdapter(context, recordList);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening the detail screen also lowers unread bucket 3 by this record's unread
                // count, only when it has unread messages.
                RecordTelDbBean consultBean = listAdapter.getItem(position);
                //跳转到电话切面详情页
                ChatTelActivity.openChat(context, consultBean);

                //跳转只减去未读数
                if (consultBean.getUnReadCount() > 0) {
                    // Example: bucket total 5 and the record has 2 unread, so the stored total
                    // becomes 3.
                    UnreadCountHelper.setUnreadCount(3, UnreadCountHelper.getUnreadCount(3) - consultBean.getUnReadCount());
                }
            }
        });

        // The handler holds the adapter weakly and reads its current data on each tick instead of
        // keeping its own copy.
        countdownHandler = new CountdownHandler(listAdapter);

        arrowImage = (ImageView)view.findViewById(R.id.consult_arrow_img);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A content view kept by BaseFragment is reused as is; setup and handler registration run
        // only when a new view is inflated.
        View viewContent = detachContentView();
        if (viewContent == null) {
            viewContent = inflater.inflate(R.layout.fragment_consult_tel, container, false);
            setContentView(viewContent);
            initStateLayout(viewContent);
            setupListeners();
            registerRefreshHandler();
        }

        return viewContent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs once the activity exists, because showRecords needs getActivity() to
        // be non-null.
        reloadRecords();
    }

    @Override
    public void onRefresh() {

        // The refresh message is posted only when the network is available. The pull spinner is always
        // closed at once.
        if (NetworkUtils.isNetworkAvailable()) {
            dataManager.dispatch(500, 18, 1063, null);
        }

        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onResume() {
        super.onResume();
        startCountdown();
        // Starts the countdown and asks for the current phone-consult state; the answer returns
        // through consultListener.
        OnlineStateManager.getInstance().queryTelState(getActivity().getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ticks stop while the fragment is not visible and restart from onResume.
        stopCountdown();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown and unhooks the state listener so the manager no longer calls back
        // into a destroyed fragment.
        stopCountdown();
        if (consultManager != null) {
            consultManager.removeListener(consultListener);
        }
    }


    /**
     * Non-static inner handler that drives the per-second countdown display and triggers the
     * record request when a reservation's countdown reaches zero.
     */
    private class CountdownHandler extends Handler {
        public final static int MSG_TYPE_TIME = 100;
        public final static int MSG_TYPE_RECORD = 101;
        WeakReference<ConsultTelListAdapter> adapterRef;

        CountdownHandler(ConsultTelListAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            // The adapter is read through a weak reference and used without a null check.
            ConsultTelListAdapter adapter = adapterRef.get();
            RecordTelDbBean bean;

            boolean hasReserve;
            switch (msg.what) {
                case MSG_TYPE_TIME:
                    // A tick with no records ends the loop; it resumes only when startCountdown
                    // runs again.
                    List<RecordTelDbBean> records = adapter.getDatas();
                    if (records != null && records.size() > 0) {
                        hasReserve = false;
                        for (int i = 0; i < records.size(); i++) {
                            bean = records.get(i);
                            if (bean.getRecordIsOrder() == 1) {//预约
                                // Remaining seconds come from the record's remaining duration
                                // measured against the last sync time.
                                long remain = AppHelper.remainingSeconds(bean.getRemainDuration(), SyncState.lastSyncTime, false);
                                // Only reservations with 0 to 1800 seconds left (up to 30 minutes)
                                // keep the timer running. Example: 1801 seconds left does not
                                // count, 1800 does.
                                if (remain >= 0 && remain <= 1800) {
                                    // At exactly zero, the record request is delayed 5 seconds. A
                                    // later tick that also reads zero queues another request.
                                    if (remain == 0) {
                                        Message m = obtainMessage(MSG_TYPE_RECORD);
                                        if (m != null) {
                                            m.obj = bean.getReservationId();
                                            sendMessageDelayed(m, 5 * 1000);//5秒
                                        }
                                    }
                                    hasReserve = true;
                                }

                            }
                        }

                        // The list is redrawn and the next tick scheduled 1000 ms later only while
                        // at least one reservation is in the window, so an idle list costs no
                        // work.
                        if(hasReserve){
                            adapter.notifyDataSetChanged();
                            sendEmptyMessageDelayed(MSG_TYPE_TIME, 1000);
                        }

                    }

                    break;
                case MSG_TYPE_RECORD:
                    // Unboxes the reservation id stored in msg.obj when the record message was
                    // queued.
                    long reservationId = (long)msg.obj;
                    onCountdownExpired(reservationId);
                    break;
                default:
            }
        }
    }

    /**
     * Static handler that holds the fragment weakly, so a queued message does not keep a destroyed
     * fragment alive; a collected fragment makes the message a no-op.
     */
    private static class RefreshHandler extends Handler {
        private final WeakReference<Fragment> fragmentWeakReference;

        public RefreshHandler(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ConsultTelFragment fragment = (ConsultTelFragment) fragmentWeakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // Message 1057 re-reads the records from the local database.
                case 1057:
                    fragment.reloadRecords();
                    break;
                default:
                    break;
            }
        }
    }
}
