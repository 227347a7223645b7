/*
 * Lets the user choose patients from the locally stored patient list and save them under the tag
 * passed in the intent. onCreate reads the tag, builds the views and adapters, fills the list from
 * the local database at once, and then asks FocusPatientManager to fetch the list again, refilling
 * it on the main thread when the fetch calls back. Checking a row adds the patient to a horizontal
 * strip of chosen patients. The title's right button submits that strip, fetches the list again
 * and, on its empty callback, shows success, dispatches two events and closes.
 * insertSectionHeaders rebuilds the letter headers and sectionLetters together, so the list and
 * the letter index stay in step.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribelio.doctor.utils.ListUtils;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.FocusPatientAdapter;
import com.pribelio.doctor.adapter.PatientListAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.chat.FocusPatientManager;
import com.pribelio.doctor.db.FocusPatientDao;
import com.pribelio.doctor.protocol.SaveFocusPatientsRequest;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.ui.TextListener;
import com.pribelio.doctor.utils.MessageCenter;
import com.pribelio.doctor.utils.PinyinUtil;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.LetterView;
import com.pribelio.doctor.view.PinnedSectionListView;
import com.pribelio.doctor.view.StateLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 添加患者到组
 */
public class AddPatientTagActivity extends BaseActivity implements PatientListAdapter.PatientCheckListener, TextListener {
    private PinnedSectionListView patientListView;
    private LetterView letterView;
    private RecyclerView recyclerView;
    private StateLayout stateLayout;
    private PatientListAdapter patientAdapter;
    private FocusPatientAdapter selectedAdapter;
    private TagGrouping tagGrouping;

    protected MessageCenter eventCenter;
    /**
     * Holds one first letter per header row, in list order, and is handed to letterView after each
     * refresh.
     */
    private List<String> sectionLetters = new ArrayList<>();

    /**
     * The grouping goes in as the parcelable extra "tag", which readTagFromIntent reads back.
     */
    public static void start(Activity activity, TagGrouping grouping) {
        Intent intent = new Intent(activity, AddPatientTagActivity.class);
        intent.putExtra("tag", grouping);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_patient_tag);
        app = (DoctorApplication) getApplication();
        eventCenter = MessageCenter.getInstance();
        readTagFromIntent();
        initViews();
        initAdapters();
        refreshPatientList();
        loadPatients();
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerLayout) {
        super.setTitleBackListener(headerLayout);
        headerLayout.setTitle("全部患者")
                .setRightText(getString(R.string.modify_pass_btn_text))
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitTag();
                    }
                });
    }

    @Override
    public void onTextPicked(String pickedText) {
        // Only the first character of the picked text is looked up; -1 means no section starts
        // with it, so the list does not move.
        int pos = patientAdapter.getPositionForSection(pickedText.charAt(0));
        if (pos != -1)
            patientListView.setSelection(pos);
    }


    /**
     * 获取相对应的字符，并修改它们的结果
     * @param focusPatients
     * @return
     */
    private List<FocusPatient> insertSectionHeaders(List<FocusPatient> focusPatients) {
        // Letters from an earlier refresh are dropped so the index matches only the headers built
        // now.
        sectionLetters.clear();
        int len = focusPatients.size();
        for (int pos = 0; pos < len; pos++) {
            FocusPatient p = focusPatients.get(pos);
            String name = FocusPatientManager.getDisplayName(focusPatients.get(pos));
            // Each patient gets sort letters that PinyinUtil derives from its display name.
            p.setSortLetters(PinyinUtil.toSortLetters(name));
        }
        // The header pass below assumes that patients sharing a first sort letter sit next to each
        // other after this sort.
        Collections.sort(focusPatients);
        len = focusPatients.size();
        FocusPatient section;
        for (int pos = 0; pos < len; pos++) {
            // A header goes before the first row and before each row whose first sort letter
            // differs from the row above. For sorted letters A, A, B: pos 0 inserts a header,
            // giving H, A, A, B; pos 2 matches; pos 3 differs and inserts one, giving H, A, A, H,
            // B, with sectionLetters set to A and B.
            if (pos == 0 || focusPatients.get(pos).getSortLetters().charAt(0) != focusPatients.get(pos-1).getSortLetters().charAt(0)) {
                // A header row is a new FocusPatient built with 1 and the sort letters of the row
                // it precedes.
                section = new FocusPatient(1, focusPatients.get(pos).getSortLetters());
                focusPatients.add(pos, section);
                // len is refreshed because the list just grew, and pos then steps onto the patient
                // pushed down, so the next pass compares the following patient with it rather than
                // with the header.
                len = focusPatients.size();
                pos++;
                sectionLetters.add(focusPatients.get(pos).getSortLetters().substring(0,1));
            }
        }
        // The list passed in is changed in place and returned; it now holds both headers and
        // patients.
        return focusPatients;
    }

    private void loadPatients() {
        // Only the empty and failed callbacks are handled. Each one reloads from the database,
        // posted to the main thread so that the adapter and views are changed there.
        FocusPatientManager.getInstance().fetchPatientList(getApplicationContext(), app.getUserId(), new FocusPatientManager.SyncCallback() {
            @Override
            public void onEmpty() {
                HandlerDispatcher.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        refreshPatientList();
                    }
                });
            }

            @Override
            public void onFailed() {
                HandlerDispatcher.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        refreshPatientList();
                    }
                });
            }
        });
    }

    private void readTagFromIntent() {
        tagGrouping = getIntent().getParcelableExtra("tag");
        if (tagGrouping == null) {
            // finish() does not end onCreate, so setup goes on; refreshPatientList checks
            // isFinishing for this case.
            finish();
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        letterView = (LetterView) findViewById(R.id.view_letter);
        letterView.setListener(this);

        patientListView = (PinnedSectionListView) findViewById(R.id.list_patient);
        // The whole list comes from the database in one go, so paging and its footer are turned
        // off.
        patientListView.setLoadMoreEnable(false);
        patientListView.setFooterViewVisibility(View.GONE);

        stateLayout = (StateLayout)findViewById(R.id.state_layout);
        stateLayout.showDefaultStates();
        stateLayout.showEmptyState(R.drawable.ic_nothings, "暂时还未关注患者");
        stateLayout.showState(3);
    }

    private void initAdapters() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Both adapters start with no data. Rows arrive through replaceAll and addPatient.
        selectedAdapter = new FocusPatientAdapter(this, null);
        recyclerView.setAdapter(selectedAdapter);

        patientAdapter = new PatientListAdapter(this, null);
        // In select mode, with the tag set, the adapter reports check changes back through
        // onItemChecked.
        patientAdapter.setSelectMode(true);
        patientAdapter.setSelectedTag(tagGrouping);
        patientAdapter.setOnItemCheckListener(this);
        patientListView.setAdapter(patientAdapter);
    }

    private void refreshPatientList() {
        // The refresh stops here if the activity is closing, for example after a missing tag or
        // when a fetch callback arrives late.
        if (isFinishing())
            return;
        List<FocusPatient> patients = FocusPatientDao.listPatientsByUser(context, app.getUserId());
        patients = insertSectionHeaders(patients);
        // The replacement rows include the headers. An empty patient list gets no headers, so the
        // emptiness check below still sees an empty list.
        patientAdapter.replaceAll(patients);
        letterView.setLetters(sectionLetters);

        // Shows state 2 (empty) when the list is empty and state 0 when it has rows; initViews
        // starts the layout in state 3.
        if (ListUtils.isCollectionEmpty(patients))
            stateLayout.showState(2);
        else
            stateLayout.showState(0);
    }

    private void submitTag() {
        // If no patient is chosen, a toast is shown and no request is sent.
        if (selectedAdapter.getItemCount() == 0) {
            ToastUtils.showShortToast(this, "请添加患者");
            return;
        }
        // The request carries the user id, the tag value and the tag id of the grouping read from
        // the intent.
        SaveFocusPatientsRequest request = new SaveFocusPatientsRequest(this, app.getUserId(), tagGrouping.getTagValue(), tagGrouping.getTagId());
        request.setFocusPatients(selectedAdapter.getPatients());
        request.registerListener(126, new Request.SuccessResponseListner<Boolean>() {
            @Override
            public void onSucess(int requestType, Boolean result) {
                //刷新一下患者列表
                FocusPatientManager.getInstance().fetchPatientList(getApplicationContext(), app.getUserId(), new FocusPatientManager.SyncCallback() {
                    @Override
                    public void onEmpty() {
                        ToastUtils.showShortToast(AddPatientTagActivity.this, "添加成功");
                        eventCenter.dispatch(24, 23, 1071, null);
                        eventCenter.dispatch(25, 23, 1071, null);
                        finish();
                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.showShortToast(context, "添加标签失败");
                    }
                });
            }
        }, this);
        request.submit();
    }

    @Override
    public void onItemChecked(FocusPatient focusPatient) {
        if (focusPatient.isChecked()) {
            selectedAdapter.addPatient(focusPatient);
            // The strip scrolls to its last item so the newly added patient is visible.
            recyclerView.scrollToPosition(selectedAdapter.getItemCount() - 1);
        } else {
            // Unchecking a row takes the same patient back out of the strip.
            selectedAdapter.removePatient(focusPatient);
        }
    }
}
