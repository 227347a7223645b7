/*
 * Lists the doctor's followed patients, sorted and split into letter sections, with a letter index
 * bar for jumping and a header of buttons that open related screens. refreshList rebuilds
 * everything from the local database: tag names for the rows, then the patient list run through
 * groupByLetter. That method inserts a section entry at each new initial and fills the letters
 * list shown by the LetterView. onCreateView shows local data at once. onResume asks the server to
 * sync tag groupings and patients, and the empty and failure callbacks post refreshList to the
 * main thread. onCreate also registers a handler with dataManager under key 4.
 */
package com.pribelio.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.OnlineFansActivity;
import com.pribelio.doctor.activity.RecentConsultationActivity;
import com.pribelio.doctor.activity.ScanFriendActivity;
import com.pribelio.doctor.activity.TagGroupingActivity;
import com.pribelio.doctor.adapter.PatientListAdapter;
import com.pribelio.doctor.app.BaseFragment;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.chat.FocusPatientManager;
import com.pribelio.doctor.chat.TagGroupingManager;
import com.pribelio.doctor.db.FocusPatientDao;
import com.pribelio.doctor.db.TagGroupingDao;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.ui.TextListener;
import com.pribelio.doctor.utils.PinyinUtil;
import com.pribelio.doctor.view.LetterView;
import com.pribelio.doctor.view.PinnedSectionListView;
import com.pribelio.doctor.view.StateLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatientFragment extends BaseFragment implements TextListener {

    private static final String TAG = PatientFragment.class.getSimpleName();

    private LetterView letterView;
    private PinnedSectionListView listView;
    private StateLayout stateLayout;
    private PatientListAdapter adapter;
    private FragmentHandler handler;
    /**
     * Rebuilt by each groupByLetter call: one single-character string per section, in list order,
     * then passed to letterView.
     */
    private List<String> letters = new ArrayList<>();
    /**
     * Set in onCreate; refreshList and onResume read the user id through it, so neither can run
     * before onCreate.
     */
    public DoctorApplication doctorApp;

    /**
     * The handler is created once and reused, but it is registered with dataManager under key 4 on
     * every call.
     */
    private void registerHandler() {
        if (handler == null)
            handler = new FragmentHandler(this);
        dataManager.register(4, handler);
    }

    /**
     * Every header button reports to this fragment's onClick; initStateLayout calls this before
     * setAdapter.
     */
    private View createHeaderView() {
        View header = View.inflate(getActivity(), R.layout.view_patient_header, null);
        header.findViewById(R.id.btn_focus).setOnClickListener(this);
        header.findViewById(R.id.btn_recent).setOnClickListener(this);
        header.findViewById(R.id.btn_scan).setOnClickListener(this);
        header.findViewById(R.id.tag_layout).setOnClickListener(this);
        listView.addHeaderView(header);
        return header;
    }

    private void refreshList() {
        // Skips the rebuild when the fragment is detached or its activity is finishing, which can
        // happen when a callback posted from onResume arrives late.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        // The state-3 view appears only while the list has no rows, so a refresh of a filled list
        // does not blank it.
        if (adapter.getDatas().isEmpty()) {
            stateLayout.showState(3);
        }
        adapter.setTagNames(TagGroupingDao.mapTagValues(getActivity(), BasePribeLioApp.getInstance().getUserId()));
        // Read from the local database for the current user; groupByLetter then sorts this list
        // and inserts section entries into it in place.
        List<FocusPatient> allFocusPatients = FocusPatientDao.listPatientsByUser(context, doctorApp.getUserId());
        adapter.replaceAll(groupByLetter(allFocusPatients));
        // letters was just refilled by groupByLetter, so this must follow
        // replaceAll(groupByLetter(...)).
        letterView.setLetters(letters);
        if (allFocusPatients == null || allFocusPatients.isEmpty()) {
            stateLayout.showState(2);
        } else {
            stateLayout.showState(0);
        }
    }

    /**
     * Example: sorted patients with sort letters A1, A2, B1. At i=0 a section carrying A1's
     * letters is inserted, count goes to 4, i moves to A1 and "A" is added. A2 matches A1, so
     * nothing is inserted. At i=3, B1 differs from A2, so a section is inserted, i moves to B1 and
     * "B" is added. The result is [section A, A1, A2, section B, B1].
     */
    private List<FocusPatient> groupByLetter(List<FocusPatient> patients) {
        letters.clear();
        int size = patients.size();
        // Sort letters come from each patient's display name through PinyinUtil and must be set
        // before Collections.sort, which uses FocusPatient's natural ordering.
        for (int i = 0; i < size; i++)
            patients.get(i).setSortLetters(PinyinUtil.toSortLetters(
                    FocusPatientManager.getDisplayName(patients.get(i))));
        Collections.sort(patients);
        int count = patients.size();
        for (int i = 0; i < count; i++) {
            // insert a section entry before the first patient of each initial and step past the shifted patient
            if (i == 0 || patients.get(i).getSortLetters().charAt(0) != patients.get(i - 1).getSortLetters().charAt(0)) {
                // The section entry takes the full sort letters of the patient it precedes; the
                // comparisons look only at the first character.
                patients.add(i, new FocusPatient(1, patients.get(i).getSortLetters()));
                count++;
                i++;
                letters.add(patients.get(i).getSortLetters().substring(0, 1));
            }
        }
        return patients;
    }

    /**
     * Wires the letter bar, list, header, adapter and state layout; the adapter starts without
     * data until refreshList fills it.
     */
    private void initStateLayout(View parent) {
        letterView = (LetterView) parent.findViewById(R.id.view_letter);
        letterView.setListener(this);
        listView = (PinnedSectionListView) parent.findViewById(R.id.list_patient);
        listView.setLoadMoreEnable(false);
        listView.setFooterViewVisibility(View.GONE);
        View header = createHeaderView();
        adapter = new PatientListAdapter(getActivity(), null);
        listView.setAdapter(adapter);

        stateLayout = (StateLayout) parent.findViewById(R.id.state_layout);
        stateLayout.showDefaultStates();
        stateLayout.showEmptyState(R.drawable.ic_nothings, "暂时还未关注患者");

        // The header's height is read in a posted runnable because the header has no height until
        // it has been laid out; the top margin keeps the state views below the header.
        stateLayout.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) stateLayout.getLayoutParams();
                lp.setMargins(0, header.getHeight(), 0, 0);
                stateLayout.setLayoutParams(lp);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused view is returned without rebuilding; a new one is filled from local data
        // straight away, before onResume starts the server sync.
        View view = detachContentView();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_patient, container, false);
            setContentView(view);
            initStateLayout(view);
            refreshList();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so doctorApp is set before the first refreshList.
        doctorApp = (DoctorApplication) getActivity().getApplication();
        registerHandler();
    }

    @Override
    public void onTextPicked(String text) {
        // -1 means the adapter has no section for the picked letter. The header row count is added
        // because adapter positions do not include header views.
        int position = adapter.getPositionForSection(text.charAt(0));
        if (position != -1) {
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; ids other than the four header buttons are left
        // to it.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tag_layout:
                TagGroupingActivity.start(getActivity());
                break;
            case R.id.btn_recent:
                RecentConsultationActivity.launch(getActivity());
                break;
            case R.id.btn_scan:
                getActivity().startActivity(new Intent(getActivity(), ScanFriendActivity.class));
                break;
            case R.id.btn_focus:
                getActivity().startActivity(new Intent(getActivity(), OnlineFansActivity.class));
                break;
        }
    }

    @Override
    public void onFailure(int pageNumber, int errorCode, int bizCode, String errorMessage) {
        // After the base class handles a failed request, the list is rebuilt from whatever the
        // local database holds.
        super.onFailure(pageNumber, errorCode, bizCode, errorMessage);
        refreshList();
    }


    @Override
    public void onResume() {
        super.onResume();
        // On an empty or failed sync the callbacks rebuild the list on the main thread; the shown
        // callbacks never run refreshList directly off the main thread. The tag names the rows show
        // are stored first.
        TagGroupingManager.fetchTagGroupings(getActivity(), doctorApp.getUserId(), null, null);
        // The application context is passed to the sync so that the work does not keep the
        // activity in use.
        FocusPatientManager.getInstance().fetchPatientList(getActivity().getApplicationContext(), doctorApp.getUserId(), new FocusPatientManager.SyncCallback() {
            @Override
            public void onEmpty() {
                HandlerDispatcher.postOnMain(new Runnable() {
                    public void run() {
                        refreshList();
                    }
                });
            }

            @Override
            public void onFailed() {
                HandlerDispatcher.postOnMain(new Runnable() {
                    public void run() {
                        refreshList();
                    }
                });
            }
        });
    }

    private static class FragmentHandler extends Handler {
        /**
         * Held weakly, so a queued message does not keep the fragment alive.
         */
        private final WeakReference<Fragment> fragmentRef;

        public FragmentHandler(Fragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if ((PatientFragment) fragmentRef.get() != null) {
                int what = msg.what;
            }
        }
    }

}
