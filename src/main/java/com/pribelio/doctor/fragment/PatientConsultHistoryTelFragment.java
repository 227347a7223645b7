/*
 * Shows one patient's phone-consultation history as a paged, pull-to-refresh list and opens the
 * call chat for a tapped entry. onCreateView builds the view only when detachContentView gives
 * none back. It reads the arguments, sets up the list, adapter and state layout, wires the
 * listeners and posts an automatic refresh. Paging goes through the base class's
 * loadConsultHistory with the shared pageIndex. Unlike the free and quick lists, a tap always
 * fetches the call record from the server first and only afterwards consults the local store, to
 * carry over the record state.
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
import com.pribelio.doctor.adapter.PatientConsultHistoryAdapter;
import com.pribelio.doctor.db.TelRecordDao;
import com.pribelio.doctor.db.bean.RecordTelDbBean;
import com.pribelio.doctor.protocol.CallRecordRequest;
import com.pribelio.doctor.protocol.bean.PatientConsultHistoryEntity;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.util.ArrayList;

public class PatientConsultHistoryTelFragment extends PatientConsultHistoryBaseFragment implements PullToRefreshListView.OnPullToRefreshListener {

    /**
     * The arguments are stored with setArguments so they come back after re-creation;
     * readArguments reads them in onCreateView.
     */
    public static PatientConsultHistoryTelFragment newInstance(long clientId, long patientId, int patientType, int advisoryType) {
        PatientConsultHistoryTelFragment fragment = new PatientConsultHistoryTelFragment();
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
        // Depends on refreshListView, which initStateLayout assigns.
        refreshListView.setOnItemClickListener(new ItemClickListener());
        refreshListView.setOnPullToRefreshListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null result from detachContentView is returned directly, and setup and the
        // automatic refresh are not repeated.
        View view = detachContentView();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_patient_consult_history, container, false);
            setContentView(view);
            readArguments();
            // initStateLayout runs before initListeners and the posted refresh, since both use the
            // refreshListView it creates.
            initStateLayout(view);
            initListeners();
            // Queued so the automatic refresh starts only after the view has been returned.
            refreshListView.post(new Runnable() {
                @Override
                public void run() {
                    refreshListView.autoRefresh(true, 1100);
                }
            });
        }
        return view;
    }


    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // A fast repeated tap, or a tap while the adapter is null, is ignored.
            if (!ClickUtil.isFastClick() && adapter != null) {
                PatientConsultHistoryEntity item = adapter.getItem(position);
                // The item's order id is used as the call id for the server request.
                openTelRecord(item.getOrderId());
            }
        }
    }

    /**
     * Overrides the base class's openTelRecord. The request carries only the call id, not the user
     * id, and its listener is registered under request type 120 with this fragment as the third
     * argument. The local lookup in the callback, however, is keyed by the current user id and the
     * call id from the response.
     */
    @Override
    public void openTelRecord(long callId) {
        CallRecordRequest request = new CallRecordRequest(context);
        request.registerListener(120, new Request.SuccessResponseListner<RecordTelDbBean>() {
            public void handleRecord(int pageNumber, RecordTelDbBean record) {
                if (record != null) {
                    // A call already stored locally gets its local state back; a call not found
                    // locally is opened with state 1.
                    RecordTelDbBean localRecord = TelRecordDao.queryRecord(context, app.getUserId(), record.getCallId());
                    if (localRecord != null) {
                        record.setRecordState(localRecord.getRecordState());
                    } else {
                        record.setRecordState(1);
                    }
                    // The activity from getActivity() is passed to openChat, not the stored context.
                    ChatTelActivity.openChat(getActivity(), record);
                }

            }

            @Override
            public void onSucess(int requestType, RecordTelDbBean record) {
                handleRecord(requestType, record);
            }
        }, this);
        request.setCallId(callId);
        request.submit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initStateLayout(View contentView) {
        // The adapter wraps this same list instance, so rows must be added to it in place to
        // appear.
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
                // Reload acts only from state 1: it shows state 3 and reloads from the first page
                // through onRefresh.
                if (currentState == 1) {
                    stateLayout.showState(3);
                    onRefresh();
                }
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paging restarts at 1 whenever the activity is created, including when an earlier view
        // was reused.
        pageIndex = 1;
    }

    @Override
    public void onRefresh() {
        // The page is reset first, so a refresh loads from the page resetPaging sets.
        resetPaging();
        loadConsultHistory(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: from pageIndex 1 this loads page 2 and leaves pageIndex at 2.
        loadConsultHistory(++pageIndex);
    }

    @Override
    public void onResume() {
        // Nothing beyond the base class's onResume.
        super.onResume();
    }
}
