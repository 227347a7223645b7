/*
 * Lists the stored focus patients of the logged-in user alphabetically. A letter header row comes
 * before each group, and a side letter bar jumps to a group. onCreate starts fetching tag
 * groupings and the patient list through their managers, and the list is filled from the local
 * database by loadPatients. loadPatients gives tag names and the grouped patients to the adapter,
 * passes the collected letters to letterView, and picks the state shown from whether any patients
 * were found. A header above the list opens the tag grouping, recent consultation, scan and
 * follower screens.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.PatientListAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.chat.FocusPatientManager;
import com.pribelio.doctor.chat.TagGroupingManager;
import com.pribelio.doctor.db.FocusPatientDao;
import com.pribelio.doctor.db.TagGroupingDao;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.ui.TextListener;
import com.pribelio.doctor.utils.PinyinUtil;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.LetterView;
import com.pribelio.doctor.view.PinnedSectionListView;
import com.pribelio.doctor.view.StateLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatientListActivity extends BaseActivity implements TextListener {

    public DoctorApplication app;

    private PinnedSectionListView listView;
    private PatientListAdapter adapter;
    private StateLayout stateLayout;
    private LetterView letterView;

    /**
     * First letter of each group in list order. It is rebuilt on every sortAndGroupPatients call
     * and then handed to letterView.
     */
    private List<String> letters = new ArrayList<>();

    /**
     * 为ListView填充数据,并在头部加入字母对应项，用于分组
     */
    private List<FocusPatient> sortAndGroupPatients(List<FocusPatient> patients) {
        letters.clear();
        int size = patients.size();

        // Each patient gets a sort key made from its display name by PinyinUtil, and the sort
        // below orders by it.
        for (int i = 0; i < size; i++) {
            FocusPatient patient = patients.get(i);
            String pinyin = PinyinUtil.toSortLetters(FocusPatientManager.getDisplayName(patient));
            patient.setSortLetters(pinyin);
        }

        // 根据a-z进行排序源数据
        Collections.sort(patients);

        size = patients.size();

        // Example with sorted keys A1, A2, B1: at i 0 a header goes in front, giving H(A), A1, A2,
        // B1. i moves to 1 and letters gets "A". A2 matches A1, so nothing is inserted. At B1 a
        // header goes before it and letters gets "B", ending with H(A), A1, A2, H(B), B1.
        for (int i = 0; i < size; i++) {
            // The entry at i - 1 is always a real patient, because i has already been moved past
            // the header inserted before it. Each sort key must be non-empty for charAt(0).
            if (i == 0 || patients.get(i).getSortLetters().charAt(0) != patients.get(i - 1).getSortLetters().charAt(0)) {
                patients.add(i, new FocusPatient(1, patients.get(i).getSortLetters()));
                //更新新数组的长度
                size++;
                // Steps onto the patient that was shifted right by the insert, so the loop skips
                // the header and letters takes that patient's first letter.
                i++;
                letters.add(patients.get(i).getSortLetters().substring(0, 1));
            }
        }

        // Returns the same list object the caller passed in, now also holding the header items.
        return patients;
    }

    private void initViews() {
        letterView = (LetterView) findViewById(R.id.view_letter);
        letterView.setListener(this);

        listView = (PinnedSectionListView) findViewById(R.id.list_patient);
        listView.setLoadMoreEnable(false);
        listView.setFooterViewVisibility(View.GONE);
        // The header is also read by the posted runnable below to size the state layout's top
        // margin.
        final View header = addHeaderView();
        adapter = new PatientListAdapter(this, null);
        listView.setAdapter(adapter);
        stateLayout = (StateLayout) findViewById(R.id.state_layout);
        stateLayout.showDefaultStates();
        stateLayout.showEmptyState(R.drawable.ic_nothings, "暂时还未关注患者");
        // keep the state layout below the list header
        stateLayout.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) stateLayout.getLayoutParams();
                lp.setMargins(0,header.getHeight(),0,0);
                stateLayout.setLayoutParams(lp);
            }
        });

    }

    private View addHeaderView() {
        View view = View.inflate(this, R.layout.view_patient_header, null);
        view.findViewById(R.id.btn_focus).setOnClickListener(this);
        view.findViewById(R.id.btn_recent).setOnClickListener(this);
        view.findViewById(R.id.btn_scan).setOnClickListener(this);
        view.findViewById(R.id.tag_layout).setOnClickListener(this);
        listView.addHeaderView(view);
        return view;
    }

    private void loadPatients(){
        if(!isFinishing()){
            // Applied only while the adapter holds no rows yet.
            if(adapter.getDatas().isEmpty()){
                stateLayout.showState(3);
            }

            // Tag names are set before replaceAll, so they are already in place when the new rows
            // are given to the adapter.
            adapter.setTagNames(TagGroupingDao.mapTagValues(this, BasePribeLioApp.getInstance().getUserId()));
            List<FocusPatient> patients = FocusPatientDao.listPatientsByUser(context, app.getUserId());
            adapter.replaceAll(sortAndGroupPatients(patients));
            // letters was filled by the sortAndGroupPatients call just above, so this call must
            // come after it.
            letterView.setLetters(letters);

            // Header items are only added in front of real patients, so the grouped list is empty
            // exactly when no patient was stored.
            if (patients == null || patients.isEmpty()) {
                stateLayout.showState(2);
            } else {
                stateLayout.showState(0);
            }
        }
    }
    @Override
    protected void setTitleBackListener(HeaderTitleLayout titleBackLayout) {
        super.setTitleBackListener(titleBackLayout);
        titleBackLayout.setTitle("患者");
    }

    @Override
    public void onTextPicked(String letter) {
        // The adapter position does not count list header views, so their number is added before
        // selecting the row. -1 means no group starts with that letter.
        int position = adapter.getPositionForSection(letter.charAt(0));
        if (position != -1) {
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tag_layout:
                TagGroupingActivity.start(this);
                break;
            case R.id.btn_recent:
                RecentConsultationActivity.launch(this);
                break;
            case R.id.btn_scan:
                startActivity(new Intent(this, ScanFriendActivity.class));
                break;
            case R.id.btn_focus:
                startActivity(new Intent(this, OnlineFansActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_list);
        // app supplies the user id to the fetch calls below and to loadPatients.
        app = (DoctorApplication) getApplication();
        initViews();

        // Local data is reloaded only on the empty and failed callbacks, each posted to the main
        // thread because the UI is touched. The tag names the rows show are stored first.
        TagGroupingManager.fetchTagGroupings(this, app.getUserId(), null, null);
        FocusPatientManager.getInstance().fetchPatientList(getApplicationContext(), app.getUserId(), new FocusPatientManager.SyncCallback() {
            @Override
            public void onEmpty() {
                HandlerDispatcher.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        loadPatients();
                    }
                });
            }

            @Override
            public void onFailed() {
                HandlerDispatcher.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        loadPatients();
                    }
                });
            }
        });
    }

    @Override
    public void onFailure(int apiName, int requestTag, int errorNo, String response) {
        super.onFailure(apiName, requestTag, errorNo, response);
        loadPatients();
    }
}
