/*
 * Shows one patient's free-consultation history as a paged, pull-to-refresh list and opens the
 * chat for a tapped entry. onCreateView builds the view only when detachContentView gives none
 * back. It reads the arguments that newInstance stored, then sets up the list, adapter and state
 * layout, wires the listeners and posts an automatic refresh. Both refresh and load-more go
 * through the base class's loadConsultHistory and share its pageIndex field. A tap opens the chat
 * from the local record database when the order is stored there; otherwise it first fetches the
 * record from the server.
 */
package com.pribelio.doctor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.adapter.PatientConsultHistoryAdapter;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.protocol.RecordDetailRequest;
import com.pribelio.doctor.protocol.bean.PatientConsultHistoryEntity;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.util.ArrayList;

public class PatientConsultHistoryFreeFragment extends PatientConsultHistoryBaseFragment implements PullToRefreshListView.OnPullToRefreshListener {

    /**
     * The four values go into the arguments Bundle through setArguments, so the framework keeps
     * them if it re-creates the fragment; readArguments in onCreateView reads them back.
     */
    public static PatientConsultHistoryFreeFragment newInstance(long clientId, long patientId, int patientType, int advisoryType) {
        PatientConsultHistoryFreeFragment fragment = new PatientConsultHistoryFreeFragment();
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
        // Needs refreshListView, so this must run after initStateLayout has assigned it.
        refreshListView.setOnItemClickListener(new ItemClickListener());
        refreshListView.setOnPullToRefreshListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When detachContentView yields a view, it is returned as is, and none of the setup or the
        // automatic refresh below runs again.
        View view = detachContentView();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_patient_consult_history, container, false);
            setContentView(view);
            readArguments();
            // Order matters: initStateLayout creates refreshListView, which initListeners and the
            // posted refresh then use.
            initStateLayout(view);
            initListeners();
            // Posted to the view's queue, so the automatic refresh runs only after onCreateView
            // has returned the view.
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
            // The fast-click check keeps a double tap from opening the chat twice; taps before the
            // adapter exists are ignored.
            if (!ClickUtil.isFastClick() && adapter != null) {
                PatientConsultHistoryEntity item = adapter.getItem(position);
                if (item != null) {
                    // The local lookup is keyed by the current user id and the item's order id; if
                    // getRecord still returns null, the tap does nothing.
                    if (RecordChatDao.hasRecord(context, app.getUserId(), item.getOrderId())) {
                        RecordDbBean record = RecordChatDao.getRecord(context, app.getUserId(), item.getOrderId());
                        if (record != null) {
                            ChatFreeActivity.startChat(context, true, false, record);
                        }
                    } else {
                        loadRecordDetail(item.getOrderId());
                    }
                }
            }
        }
    }

    /**
     * The order id arrives here as recordId and is sent as the sheet id together with the user id.
     * The listener is registered under request type 45 with this fragment as the third argument,
     * and a null record in the response opens nothing.
     */
    public void loadRecordDetail(long recordId) {
        RecordDetailRequest request = new RecordDetailRequest(context);
        request.registerListener(45, new Request.SuccessResponseListner<RecordDbBean>() {
            public void handleRecord(int pageNumber, RecordDbBean record) {
                if (record != null) {
                    // Replaces the create time with the string form of the value
                    // Tools.parseTimeOrNow returns for it, so ChatFreeActivity receives the time
                    // in that form and not the raw server text.
                    record.setRecordCreateTime(String.valueOf(Tools.parseTimeOrNow(record.getRecordCreateTime())));
                    ChatFreeActivity.startChat(context, true, false, record);
                }

            }

            @Override
            public void onSucess(int requestType, RecordDbBean record) {
                handleRecord(requestType, record);
            }
        }, this);
        request.setUserId(app.getUserId());
        request.setSheetId(recordId);
        request.submit();
    }

    @Override
    public void initStateLayout(View contentView) {
        // The adapter is built on this same list object; assigning a new list to entities later
        // would not reach the adapter.
        entities = new ArrayList<>();
        refreshListView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
        // The load-more footer is hidden from the start.
        refreshListView.setLoadMoreFooterViewVisibility(View.GONE);
        listView = refreshListView.getListView();
        adapter = new PatientConsultHistoryAdapter(context, entities);
        refreshListView.setAdapter(adapter);
        stateLayout = (StateLayout) contentView.findViewById(R.id.state_layout);
        stateLayout.showDefaultStates();
        stateLayout.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int currentState) {
                // Reload acts only in state 1: it switches to state 3 and reruns onRefresh, and
                // any other state is ignored.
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
        // Paging restarts at 1 each time the activity is created, even when onCreateView reused an
        // earlier view.
        pageIndex = 1;
    }

    @Override
    public void onRefresh() {
        // resetPaging runs first, so a pull-to-refresh always loads the page it leaves in
        // pageIndex rather than the last page that was reached.
        resetPaging();
        loadConsultHistory(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: with pageIndex at 1 this requests page 2 and keeps 2, so the next
        // load-more asks for page 3.
        loadConsultHistory(++pageIndex);
    }
}
