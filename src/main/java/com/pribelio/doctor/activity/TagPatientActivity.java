/*
 * Lists the followed patients in one tag group and lets the user remove them from it. The tag
 * arrives in the intent. requestPatients loads pages into the shared patients list, replacing it
 * for page 1 and appending for later pages, while SpringView drives refresh and load-more through
 * pageIndex. Edit mode inserts a blank FocusPatient at index 0 and swaps the title buttons;
 * exitEditMode removes that row again. PatientHandler is registered under key 24 for the
 * activity's lifetime and reloads page 1 on code 1071.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.FocusPatientAdapter2;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.protocol.FocusPatientListRequest2;
import com.pribelio.doctor.protocol.FocusTagUpdateRequest;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.protocol.bean.FocusPatientBean;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.utils.MessageCenter;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.dialog.ConfirmDialog;
import com.liaoinstan.springview.widget.SpringView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** 标签对应的用户管理 */
public class TagPatientActivity extends BaseActivity implements FocusPatientAdapter2.OnPatientActionListener{
    /**
     * Shared with patientAdapter. It may hold blank FocusPatient entries: one at index 0 in edit
     * mode, and one appended by updateLoadMore when a load reports no patients.
     */
    private List<FocusPatient> patients;
    private FocusPatientAdapter2 patientAdapter;
    private RecyclerView recyclerView;
    private TagGrouping tagGrouping;
    private StateLayout stateLayout;
    private SpringView springView;

    /**
     * Created once and registered with messageCenter in initMessageCenter; unregistered in
     * onDestroy.
     */
    private PatientHandler patientHandler;
    protected MessageCenter messageCenter;

    private int editMode = 0;    // 0: 正常模式, 1: 编辑模式
    /**
     * The page last requested: 1 for the first page, raised by load-more and lowered again when a
     * load-more request fails.
     */
    private int pageIndex = 1;
    private int pendingLoads = 0;

    public static void start(Activity activity, TagGrouping tagGrouping) {
        Intent starter = new Intent(activity, TagPatientActivity.class);
        starter.putExtra("key_tag_grouping", tagGrouping);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_patient);
        initMessageCenter();
        // initViews must run before loadTagGrouping, which uses springView and the adapter.
        // initHeader comes after it because it reads tagGrouping.
        initViews();
        loadTagGrouping();
        initHeader();
    }

    /** 进入编辑模式 */
    private void enterEditMode() {
        editMode = 1;
        patientAdapter.setMode(editMode);
        // The blank entry at index 0 is the edit-mode head row; scrolling to the top brings it
        // into view.
        patients.add(0, new FocusPatient());
        recyclerView.smoothScrollToPosition(0);
        patientAdapter.notifyItemInserted(0);

        // In edit mode both title buttons only leave edit mode. Removals were already sent one at
        // a time, so the save button sends no request.
        if (getTitleLayout() != null) {
            getTitleLayout().setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitEditMode();
                }
            }).setTitle(tagGrouping.getTagValue())
                    .setRightText(getString(R.string.save_string))
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            exitEditMode();
                        }
                    });
        }
    }

    /** 退出编辑模式 */
    private void exitEditMode() {
        editMode = 0;
        patientAdapter.setMode(editMode);
        // Removes whatever is at index 0, relying on it being the blank row that enterEditMode
        // added.
        patients.remove(0);
        patientAdapter.notifyItemRemoved(0);
        int tagId = tagGrouping.getTagId();
        // A tag id of 0 never gets the management button, matching initHeader.
        if (tagId != 0 && getTitleLayout() != null) {
            getTitleLayout().setTitle(tagGrouping.getTagValue())
                    .setRightText(getString(R.string.management))
                    .setRightClickListener(new View.OnClickListener() {  // 进入编辑模式
                        @Override
                        public void onClick(View v) {
                            enterEditMode();
                        }
                    }).setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initMessageCenter, so the handler receives no messages
        // after this.
        messageCenter.unregister(24);
    }

    @Override
    public void onAddPatientClicked() {
        AddPatientTagActivity.start(this, tagGrouping);
    }

    @Override
    public void onPatientDeleteClicked(final FocusPatient patient) {
        // 从标签组中移除用户
        confirmRemove(patient);
    }

    @Override
    public void onFailure(int requestId, int resultHead, int errorCode, String msg) {
        super.onFailure(requestId, resultHead, errorCode, msg);
        // 10129 is the load-more id from requestPatients. Stepping back means the next pull
        // retries the same page. Example: loading page 3 fails, pageIndex returns to 2, and the
        // next pull requests page 3 again.
        if (requestId == 10129) {
            pageIndex--;
        }
        // Any failure ends the refresh or load-more animation.
        springView.onFinishFreshAndLoad();
        // 129 is the first-page id, so only a failed first page shows state 1, whose reload
        // restarts from page 1.
        if (requestId == 129) {
            stateLayout.showState(1);
        }
    }

    private void confirmRemove(final FocusPatient patient) {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context);
        builder.setIconRes(R.drawable.ic_blue_close);
        builder.setTitle("确定要将 \u201c" + patient.getPatientName() + "移除\u201c" + tagGrouping.getTagValue() + "\u201d 组？");
        builder.setMessage("患者的其他资料不会被删除");
        builder.setNegativeText("取消");
        builder.setPositiveText("确定");
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The index is looked up when the user confirms, not when the dialog opens, so it
                // matches the list at that moment. A result of -1 means the patient is no longer
                // listed.
                int index = indexOfPatient(patient.getFocusId(), patients);
                if (index == -1) {
                    ToastUtils.showShortToast(context, "删除标签失败");
                } else {
                    removePatient(patient.getFocusId(), tagGrouping.getTagId(), index);
                }
            }
        });
        builder.create();
    }

    private int indexOfPatient(int focusId, List<FocusPatient> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFocusId() == focusId) return i;
        }
        return -1;
    }

    /** 删除用户 */
    private void removePatient(int focusId, int tagId, final int index) {
        FocusTagUpdateRequest request = new FocusTagUpdateRequest(context);
        request.setUserId(userId);
        request.setFocusId(focusId);
        request.setTagId(tagId);

        request.registerListener(128, new Request.SuccessResponseListner<Integer>() {
            @Override
            public void onSucess(int requestId, Integer response) {
                // The row is removed only after the server accepts, using the index found at
                // confirmation.
                patients.remove(index);
                patientAdapter.notifyItemRemoved(index);
                // In edit mode, a size of 1 means only the blank head row is left. Example: head
                // row plus one patient is size 2; removing the patient leaves 1, so the
                // empty-state entry is appended and the list redrawn.
                if (editMode == 1 && patients.size() == 1) {
                    updateLoadMore(0);
                    patientAdapter.notifyDataSetChanged();
                }
                // Other pages are notified under keys 25 and 26. This page's own key, 24, is not
                // used, so the page does not reload itself.
                messageCenter.dispatch(25, 24, 1071, null);
                messageCenter.dispatch(26, 24, 1072, null);
            }
        }, this);
        request.submit();
    }

    private void loadTagGrouping() {
        Intent intent = getIntent();
        // Expects the TagGrouping put in by start. Every later use of tagGrouping depends on this
        // read.
        tagGrouping = intent.getParcelableExtra("key_tag_grouping");
        // A tag with no patients skips the request: the empty entry is added directly, and pull
        // gestures are disabled so no pull can start a load.
        if (tagGrouping.getPatientCnt() >  0) {
            loadPatientPage(tagGrouping, 1);
            springView.setEnabled(true);
        } else {
            updateLoadMore(0);
            springView.setEnabled(false);   // 禁止下拉刷新和上拉加载
        }
    }

    private void loadPatientPage(TagGrouping tagGrouping, int pageIndex) {
        // State 3 stays until a success shows state 0 or a failure of id 129 shows state 1.
        stateLayout.showState(3);
        requestPatients(tagGrouping, pageIndex, false);
    }

    private void requestPatients(TagGrouping tagGrouping, final int pageIndex, final boolean loadMore) {
        // Separate ids let onFailure tell a failed load-more from a failed first page.
        int requestId = loadMore ? 10129 : 129;
        FocusPatientListRequest2 request = new FocusPatientListRequest2(this);
        request.setUserId(userId);
        request.setPageIndex(pageIndex);
        request.setTagId(tagGrouping.getTagId());
        LogUtil.debug("requestHead-->","pageIndex:" + pageIndex +"  tagId:" + tagGrouping.getTagId());
        request.registerListener(requestId, new Request.SuccessResponseListner<FocusPatientBean>() {
            @Override
            public void onSucess(int requestId, FocusPatientBean focusPatientBean) {
                stateLayout.showState(0);
                // Only a first-page load clears the list and sets the adapter mode from the count;
                // a count of 0 here also appends the empty-state entry.
                if (!loadMore) {
                    patients.clear();
                    updateLoadMore(focusPatientBean.getPatientCnt());
                }
                // Example: a refresh with patientCnt 12 clears the list, turns search mode off and
                // adds the returned rows. A load-more returning 0 adds nothing and shows the
                // no-more-data toast.
                if (focusPatientBean.getPatientCnt() > 0) {
                    patients.addAll(focusPatientBean.getFocusPatientList());
                    patientAdapter.notifyDataSetChanged();
                    springView.onFinishFreshAndLoad();
                } else if (!loadMore) {
                    patientAdapter.notifyDataSetChanged();
                    springView.onFinishFreshAndLoad();
                }
                if (loadMore && focusPatientBean.getPatientCnt() == 0) {
                    ToastUtils.showShortToast(TagPatientActivity.this, "没有更多数据了");
                    springView.onFinishFreshAndLoad();
                }
            }
        }, this);
        request.submit();
    }

    /**
     * A count of 0 puts the adapter in search mode and appends a blank FocusPatient; any other
     * count only turns search mode off.
     */
    public void updateLoadMore(int cnt) {
        if (cnt == 0) {
            patientAdapter.setSearchMode(true);
            patients.add(new FocusPatient());
        } else {
            patientAdapter.setSearchMode(false);
        }
    }

    private void initHeader() {
        if (getTitleLayout() != null) {
            // Tag id 0 gets only a back button and the title; other tags also get the management
            // button that enters edit mode.
            if (tagGrouping.getTagId() == 0) {
                getTitleLayout().setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setTitle(tagGrouping.getTagValue());
            } else {
                getTitleLayout().setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setTitle(tagGrouping.getTagValue())
                        .setRightText(getString(R.string.management))
                        .setRightClickListener(new View.OnClickListener() {  // 进入编辑模式
                            @Override
                            public void onClick(View v) {
                                enterEditMode();
                            }
                        });
            }
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.patient_list_view);
        patients = new ArrayList<>();
        patientAdapter = new FocusPatientAdapter2(context, patients);
        patientAdapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(patientAdapter);

        springView = (SpringView) findView(R.id.spring_view);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTTOM);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down restarts from page 1 and shows the loading state, replacing the list.
                pageIndex = 1;
                loadPatientPage(tagGrouping, pageIndex);
            }

            @Override
            public void onLoadmore() {
                // pageIndex is incremented before the call, so the request asks for the next page
                // and onFailure can undo the increment.
                requestPatients(tagGrouping, ++pageIndex, true);
            }
        });

        stateLayout = (StateLayout) findView(R.id.state_layout);
        stateLayout.showDefaultStates();
        stateLayout.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int state) {
                // Only state 1 retries, and always from page 1.
                if (state == 1) {
                    pageIndex = 1;
                    loadPatientPage(tagGrouping, pageIndex);
                }
            }
        });
    }

    private void initMessageCenter() {
        this.messageCenter = MessageCenter.getInstance();
        // The guard keeps a single handler even if this method runs again.
        if (patientHandler == null) {
            patientHandler = new PatientHandler(this);
        }
        messageCenter.register(24, patientHandler);
    }

    /**
     * Static with a weak reference, so a queued message cannot keep a destroyed activity alive;
     * messages that arrive after the activity is collected are ignored.
     */
    private static class PatientHandler extends Handler {
        private final WeakReference<Activity> activityRef;
        public PatientHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TagPatientActivity activity = (TagPatientActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1071:
                        // 重新刷新患者列表
                        activity.pageIndex = 1;
                        // Code 1071 reloads page 1 and leaves edit mode.
                        activity.loadPatientPage(activity.tagGrouping, activity.pageIndex);
                        activity.exitEditMode();
                        break;
                    case 1073:
                        // Code 1073 only redraws the current rows, with no request.
                        if (activity.patientAdapter != null) {
                            activity.patientAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }
}
