/*
 * Shows one patient's quick-consultation history as a paged, pull-to-refresh list and opens the
 * quick chat for a tapped entry. onCreateView builds the view only when detachContentView gives
 * none back. It reads the arguments from newInstance, sets up the list, adapter and state layout,
 * wires the listeners and posts an automatic refresh. Refresh and load-more both call the base
 * class's loadConsultHistory with the shared pageIndex. A tap is served from the local quick-chat
 * database when the sheet UUID is stored there; otherwise the record is fetched from the server
 * and then opened.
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
import com.pribelio.doctor.adapter.PatientConsultHistoryAdapter;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.protocol.RecordQuickDetailRequest;
import com.pribelio.doctor.protocol.bean.PatientConsultHistoryEntity;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.util.ArrayList;

public class PatientConsultHistoryQuickFragment extends PatientConsultHistoryBaseFragment implements PullToRefreshListView.OnPullToRefreshListener {

    /**
     * The values are stored with setArguments under the keys that readArguments reads back in
     * onCreateView, so they survive re-creation of the fragment.
     */
    public static PatientConsultHistoryQuickFragment newInstance(long clientId, long patientId, int patientType, int advisoryType) {
        PatientConsultHistoryQuickFragment fragment = new PatientConsultHistoryQuickFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("clientId", clientId);
        bundle.putLong("patientId", patientId);
        bundle.putInt("patientType", patientType);
        bundle.putInt("advisoryType", advisoryType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initListeners() {
        // Uses refreshListView, so it can only run after initStateLayout.
        refreshListView.setOnItemClickListener(new ItemClickListener());
        refreshListView.setOnPullToRefreshListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view returned by detachContentView is reused unchanged, skipping setup, listener
        // wiring and the automatic refresh.
        View view = detachContentView();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_patient_consult_history, container, false);
            setContentView(view);
            readArguments();
            // initStateLayout must come before initListeners and the posted refresh, because it
            // creates the refreshListView they use.
            initStateLayout(view);
            initListeners();
            // Queued on the view, so the automatic refresh starts after onCreateView has returned.
            refreshListView.post(new Runnable() {
                public void run() {
                    refreshListView.autoRefresh(true, 1100);
                }
            });
        }
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Fast-click and null-adapter guard: a rapid second tap, or a tap before the adapter
            // exists, is dropped.
            if (!ClickUtil.isFastClick() && adapter != null) {
                PatientConsultHistoryEntity item = adapter.getItem(position);
                if (item != null) {
                    // Quick records are keyed by the sheet UUID rather than the order id used for
                    // free consultations; a null from queryRecord opens nothing.
                    if (QuickChatDao.existsRecord(context, app.getUserId(), item.getSheetUuid())) {
                        RecordQuickDbBean record = QuickChatDao.queryRecord(context, app.getUserId(), item.getSheetUuid());
                        if (record != null) {
                            ChatQuickActivity.start(context, true, record);
                        }
                    } else {
                        loadRecord(item.getSheetUuid());
                    }
                }
            }
        }
    }

    @Override
    public void initStateLayout(View contentView) {
        // The adapter holds this exact list instance, so rows added to entities in place are what
        // the list shows.
        entities = new ArrayList<>();
        refreshListView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
        // Hides the load-more footer.
        refreshListView.setLoadMoreFooterViewVisibility(View.GONE);
        listView = refreshListView.getListView();
        adapter = new PatientConsultHistoryAdapter(context, entities);
        refreshListView.setAdapter(adapter);
        stateLayout = (StateLayout) contentView.findViewById(R.id.state_layout);
        stateLayout.showDefaultStates();
        stateLayout.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int currentState) {
                // Only state 1 triggers a reload: the layout moves to state 3 and onRefresh starts
                // from the first page.
                if (currentState == 1) {
                    stateLayout.showState(3);
                    onRefresh();
                }
            }
        });
    }


    /**
     * Fetches the quick record by user id and sheet UUID under request type 84, with this fragment
     * as the third argument. The response is passed to ChatQuickActivity unchanged, and a null
     * record is ignored.
     */
    public void loadRecord(String sheetUuid) {
        RecordQuickDetailRequest request = new RecordQuickDetailRequest(context);
        request.registerListener(84, new Request.SuccessResponseListner<RecordQuickDbBean>() {
            public void handleRecord(int requestType, RecordQuickDbBean record) {
                if (record != null) {
                    ChatQuickActivity.start(context, true, record);
                }
            }

            @Override
            public void onSucess(int requestType, RecordQuickDbBean record) {
                handleRecord(requestType, record);
            }
        }, this);
        request.setUserId(app.getUserId());
        request.setSheetUuid(sheetUuid);
        request.submit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paging is set back to 1 each time the activity is created, whether or not the view was
        // reused.
        pageIndex = 1;
    }

    @Override
    public void onRefresh() {
        // Paging is reset before loading, so a refresh requests the page resetPaging leaves in
        // pageIndex.
        resetPaging();
        loadConsultHistory(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // Advances pageIndex before the request: from 2 it asks for page 3 and keeps 3.
        loadConsultHistory(++pageIndex);
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the base class's onResume.
        super.onResume();
    }
}
