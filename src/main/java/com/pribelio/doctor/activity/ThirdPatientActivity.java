/*
 * Lists the consultation records of one client for one call and, once they load, sets the screen
 * title to the client's name. Callers start it through launch, which puts the call id and client
 * id into the intent. onCreate builds the list first and only then reads those extras and submits
 * the request, so the list and the state layout exist before any response arrives. Tapping a row
 * hands off to one of three chat managers according to the record's type. A failure of the request
 * with code 136 switches the state layout to state 2.
 */
package com.pribelio.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.AdvisoryAdapter2;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.chat.ChatFreeManager;
import com.pribelio.doctor.chat.ChatPlanManager;
import com.pribelio.doctor.chat.ChatQuickManager;
import com.pribelio.doctor.chat.ChatTelManager;
import com.pribelio.doctor.protocol.ClientAdvisoryRequest;
import com.pribelio.doctor.protocol.bean.AdvisoryBean;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.view.StateLayout;

import java.util.ArrayList;
import java.util.List;

public class ThirdPatientActivity extends BaseActivity implements AdvisoryAdapter2.OnAdvisoryItemClickListener {
    private RecyclerView patientListView;
    private List<AdvisoryBean.Advisory> advisoryList;
    private AdvisoryAdapter2 advisoryAdapter;
    private StateLayout stateLayout;

    private long clientId;

    /**
     * Shows state 3 while the request is running, then on success copies the returned records into
     * the list the adapter shares. Failures come to onFailure under request code 136, because this
     * activity is passed as the fail listener.
     */
    private void loadAdvisories(long clientId, long callId) {
        stateLayout.showState(3);
        final ClientAdvisoryRequest request = new ClientAdvisoryRequest(this);
        request.setCallId(callId);
        request.setClientId(clientId);
        request.registerListener(136, new Request.SuccessResponseListner<AdvisoryBean>() {
            @Override
            public void onSucess(int requestCode, final AdvisoryBean result) {
                LogUtil.verbose("dev", "name:" + result.getClientName());
                stateLayout.showState(0);
                // The shared list is cleared before it is refilled, so a reload does not append
                // duplicates. A null or empty result leaves the list empty and shows state 2
                // instead of content.
                advisoryList.clear();
                if (result.getAdvisoryList() == null || result.getAdvisoryList().size() <= 0) {
                    stateLayout.showState(2);
                } else {
                    advisoryList.addAll(result.getAdvisoryList());
                    advisoryAdapter.notifyDataSetChanged();
                }
                String name = result.getClientName();
                // A null or empty client name falls back to the fixed title literal.
                final String title = TextUtils.isEmpty(name) ? "患者信息" : name;
                setPatientTitle(title);
            }
        }, this);
        request.submit();
    }

    private long callId;

    /**
     * Both ids travel as long extras. readIntentExtras reads them back with a default of 0, so a
     * caller that leaves out the client id gets 0 and no follow-up button.
     */
    public static void launch(Context context, long callId, long clientId) {
        Intent intent = new Intent(context, ThirdPatientActivity.class);
        intent.putExtra("key_call_id", callId);
        intent.putExtra("key_client_id", clientId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_third);

        // initViews must run before readIntentExtras, because readIntentExtras at once calls
        // loadAdvisories, which uses stateLayout and advisoryList.
        initViews();
        readIntentExtras();
        EventReporter.getInstance().reportDefaultEvent(this.getClass().getSimpleName(), "第三方问诊单detail");
    }

    private void setPatientTitle(final String title) {
        LogUtil.verbose("dev", "mUserId:" + userId + ",,," + "mClientId:" + clientId + ",,,name:" + title);
        if (getTitleLayout() != null) {
            // Only a positive client id gets the right-hand follow-up button. Its click listener
            // captures the same title, so the plan chat opens under the name that is shown.
            if (clientId > 0) {
                getTitleLayout().setTitle(title).setRightVisibility(View.VISIBLE)
                        .setRightText("随访")
                        .setRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ChatPlanManager.getInstance().openChatPlan(context, userId, clientId, title);
                            }
                        });
            } else {
                getTitleLayout().setTitle(title);
            }
        }
    }

    private void initViews() {
        patientListView = (RecyclerView) findViewById(R.id.patient_list_third);
        stateLayout = (StateLayout) findView(R.id.state_layout);
        stateLayout.showDefaultStates();
        stateLayout.addOnReloadListener(this);
        advisoryList = new ArrayList<>();
        advisoryAdapter = new AdvisoryAdapter2(this, advisoryList);
        patientListView.setLayoutManager(new LinearLayoutManager(this));
        patientListView.setAdapter(advisoryAdapter);
        advisoryAdapter.setOnItemClickListener(this);
    }

    private void readIntentExtras() {
        final Intent it = getIntent();
        callId = it.getLongExtra("key_call_id", 0);
        clientId = it.getLongExtra("key_client_id", 0);
        loadAdvisories(clientId, callId);
    }

    @Override
    public void onItemClick(View view, int position, Object item) {
        // A null item is ignored. Type 0 opens a quick chat keyed by the sheet UUID, type 1 opens
        // the chat record for the order id, and any other type opens the telephone chat for the
        // order id.
        AdvisoryBean.Advisory advisory = (AdvisoryBean.Advisory) item;
        if (advisory == null)
            return;
        if (advisory.getAdvisoryType() == 0) {
            ChatQuickManager.getInstance().openQuickChat(ThirdPatientActivity.this, clientId, userId, advisory.getSheetUUID(), this);
        } else if (advisory.getAdvisoryType() == 1) {
            ChatFreeManager.getInstance().openChatRecord(this, clientId, userId, advisory.getOrderID(), this);
        } else {
            ChatTelManager.getInstance().openChatTel(this, advisory.getOrderID(), userId, this);
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, int subErrorCode, String errorMsg) {
        super.onFailure(requestCode, errorCode, subErrorCode, errorMsg);
        // Only failures of the advisory request, code 136, change the layout; other request codes
        // get the base handling alone.
        if (requestCode == 136) {
            stateLayout.showState(2);
        }
    }
}
