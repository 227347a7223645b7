/*
 * Lists the user's patient tag groups and lets them rename, delete and drag to reorder them.
 * Loading takes two steps: fetchOrder with status 1 gets the saved order string into sortOrder,
 * then requestTagGroups fetches the groups, and onTagsLoaded sorts them and appends a synthetic
 * "无标签" row with id 0. While editMode is 1, a blank TagGrouping sits at index 0, so the list is
 * bracketed by that row and the no-tag row. Drags move only the rows between them, and leaving
 * edit mode sends the new id order with status 2 if it changed. After the server succeeds, adds,
 * deletes and renames patch the list in place and mirror the change to local DAOs.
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
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.TagGroupingAdapter;
import com.pribelio.doctor.adapter.base.BaseRecyclerAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.chat.TagGroupingManager;
import com.pribelio.doctor.db.FocusPatientDao;
import com.pribelio.doctor.db.TagGroupingDao;
import com.pribelio.doctor.protocol.PatientTagRequest;
import com.pribelio.doctor.protocol.SetTagOrderRequest;
import com.pribelio.doctor.protocol.TagAddRequest;
import com.pribelio.doctor.protocol.TagDeleteRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.protocol.bean.TagGroupingBean;
import com.pribelio.doctor.utils.ProductClickReporter;
import com.pribelio.doctor.utils.TagGroupingComparator;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.dialog.AddTagDialog;
import com.pribelio.doctor.view.dialog.ConfirmDialog;
import com.pribelio.doctor.view.dialog.EditTagDialog;
import com.pribelio.doctor.view.dialog.InputDialogCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagGroupingActivity extends BaseActivity implements TagGroupingAdapter.OnTagEventListener {


    private RecyclerView recyclerView;


    private TagGroupingAdapter adapter;
    private List<TagGrouping> tags;
    private StateLayout stateLayout;
    /**
     * 0 is browsing and 1 is editing. While it is 1, tags carries the extra placeholder at index
     * 0, which every index-based step here allows for.
     */
    private int editMode = 0;
    private ActivityHandler handler;
    /**
     * tagIds is the comma-joined id order built by saveOrder; sortOrder is the last order the
     * server returned or accepted.
     */
    private String tagIds = "";
    private String sortOrder = "";

    @Override
    public void onAddClicked() {
        showAddDialog();
    }

    @Override
    public void onTagClicked(int position, TagGrouping tag) {
        showEditDialog(position, tag);
    }

    @Override
    public void onDeleteClicked(TagGrouping tag) {
        confirmDelete(tag);
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout header) {
        super.setTitleBackListener(header);
        header.setTitle(getString(R.string.tag_grouping)).setRightText(getString(R.string.management)).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterEditMode();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back saves the order, which then leaves edit mode, instead of closing the
        // screen.
        if (editMode == 1)
            saveOrder();
        else if (editMode == 0)
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_grouping);
        initHandler();
        initViews();
        loadTags();
    }

    @Override
    public void onFailure(int requestId, int httpStatus, int errorCode, String errorMessage) {
        super.onFailure(requestId, httpStatus, errorCode, errorMessage);
        // A failure of request 127 (the order request) or 125 switches to state 1, whose reload
        // listener calls loadTags again.
        if (requestId == 127 || requestId == 125)
            stateLayout.showState(1);
    }


    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.tag_list);
        stateLayout= (StateLayout) findView(R.id.state_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tags = new ArrayList<>();
        adapter = new TagGroupingAdapter(this, tags);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
                // In edit mode, row taps do not open the tag's patients.
                if (editMode == 0)
                    onTagClicked(position);
            }
        });
        adapter.setListener(this);
        setupDragAndDrop();
        stateLayout.showDefaultStates();
        stateLayout.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int state) {
                if(state == 1) {
                    loadTags();
                }
            }
        });
    }

    private void setupDragAndDrop() {
        DragSortCallback callback = new DragSortCallback();
        final ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        // Drags start only from the adapter's touch callback, because long-press dragging is
        // disabled in DragSortCallback.
        adapter.setTouchListener(new TagGroupingAdapter.OnTagTouchListener() {
            @Override
            public void onDragStart(RecyclerView.ViewHolder vh) {
                touchHelper.startDrag(vh);
            }
        });
    }

    private void loadTags() {
        // Status 1 with an empty order string asks the server for the stored order, not to save
        // one.
        fetchOrder("", 1);
    }

    private void onTagsLoaded(TagGroupingBean groupingBean) {
        stateLayout.showState(0);
        tags.clear();
        tags.addAll(groupingBean.getTagGroupingList());
        // The server list is reversed first, so with no saved order the tags appear in reverse of
        // the server's order.
        Collections.reverse(tags);
        if (!TextUtils.isEmpty(sortOrder)) {
            TagGroupingComparator comparator = new TagGroupingComparator(sortOrder);
            Collections.sort(tags, comparator);
        }
        // The id-0 row counts untagged patients and must stay last: saveOrder and DragSortCallback
        // both treat the last index as fixed.
        TagGrouping defaultTag = new TagGrouping();
        defaultTag.setTagId(0);
        defaultTag.setTagValue("无标签");
        defaultTag.setPatientCnt(groupingBean.getNoTagCnt());
        tags.add(defaultTag);
        // A reload during edit mode puts the placeholder back, keeping the index-0 offset the edit
        // logic expects.
        if (editMode == 1)
            tags.add(0, new TagGrouping());
        adapter.notifyDataSetChanged();
    }

    private void initHandler() {
        if (handler == null)
            handler = new ActivityHandler(this);
        // The handler is registered under key 25 with dataManager; it reacts to message 1071 by
        // reloading the tags.
        dataManager.register(25, handler);
    }

    private void requestTagGroups() {

        TagGroupingManager.fetchTagGroupings(this, userId, new TagGroupingManager.TagGroupingCallback() {
            @Override
            public void onTagGroupingLoaded(TagGroupingBean tagGroupingBean) {
                onTagsLoaded(tagGroupingBean);
            }
        }, this);


    }

    private void showAddDialog() {
        final AddTagDialog dialog = new AddTagDialog(context);
        dialog.setConfirmListener(new InputDialogCallback.OnInputConfirmListener() {
            @Override
            public void onConfirm(String input) {
                if (AppHelper.validateTag(context, input)) {
                    addTag(input);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void addTag(final String tagName) {
        loadingDialog.showSafely();
        TagAddRequest request = new TagAddRequest(context);
        request.setUserId(BasePribeLioApp.getInstance().getUserId());
        request.setTagValue(tagName);
        request.registerListener(123, new Request.SuccessResponseListner<Integer>() {
            @Override
            public void onSucess(int requestCode, Integer tagId) {
                loadingDialog.dismiss();
                TagGrouping newTag = new TagGrouping();
                newTag.setTagId(tagId);
                newTag.setPatientCnt(0);
                newTag.setTagValue(tagName);
                // The new tag goes to index 1, just behind the row at index 0, and row 0 is
                // redrawn as well.
                tags.add(1, newTag);
                adapter.notifyItemInserted(1);
                adapter.notifyItemChanged(0);
                TagGroupingDao.insertTagGrouping(context, newTag, userId);
            }
        }, this);
        request.submit();
    }

    private void enterEditMode() {
        editMode = 1;
        adapter.setMode(editMode);
        // An empty TagGrouping is inserted as the placeholder row at index 0; the adapter decides
        // how to draw it in this mode.
        tags.add(0, new TagGrouping());
        recyclerView.scrollToPosition(0);
        adapter.notifyItemInserted(0);
        if (getTitleLayout() != null) getTitleLayout()
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveOrder();
                    }
                })
                .setTitle(getString(R.string.tag_grouping))
                .setRightText(getString(R.string.complete))
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveOrder();
                    }
                });
    }

    private void exitEditMode() {
        editMode = 0;
        adapter.setMode(editMode);
        // Removes the index-0 placeholder, so this must only run after enterEditMode.
        tags.remove(0);
        adapter.notifyItemRemoved(0);
        if (getTitleLayout() != null) getTitleLayout()
                .setTitle(getString(R.string.tag_grouping))
                .setRightText(getString(R.string.management))
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enterEditMode();
                    }
                })
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }

    private void saveOrder() {
        // For example, tags [placeholder, A(5), B(9), C(3), no-tag(0)] has size 5. The loop visits
        // indexes 1 to 3, and index 3 (size-2) gets no comma, giving "5,9,3".
        tagIds = "";
        // skips the leading edit row and the trailing "no tag" row
        for (int index = 1; index < tags.size() - 1; index++) {
            if (index != tags.size() - 2)
                tagIds += tags.get(index).getTagId() + ",";
            else
                tagIds += tags.get(index).getTagId();
        }
        // The order is sent only when it differs from the last known order; otherwise edit mode
        // just closes without a request.
        if (!TextUtils.isEmpty(tagIds) && !tagIds.equals(sortOrder)) {
            fetchOrder(tagIds, 2);
        } else {
            exitEditMode();
        }
    }

    /**
     * Status 1 reads the saved order, and the server's reply becomes sortOrder before groups are
     * fetched. Status 2 saves mOrderStr, which becomes sortOrder once the server accepts it. State
     * 3 is shown while the request runs.
     */
    private void fetchOrder(final String mOrderStr, final int status) {
        stateLayout.showState(3);
        SetTagOrderRequest tagOrderRequest = new SetTagOrderRequest(this);
        tagOrderRequest.setUserId(userId);
        tagOrderRequest.setRequestStatus(status);
        tagOrderRequest.setTagOrder(mOrderStr);
        LogUtil.debug("requestHead-->", "statusGetOrder :" + status + "mOrderStr :" + mOrderStr);
        tagOrderRequest.registerListener(127, new Request.SuccessResponseListner<String>() {
            @Override
            public void onSucess(int requestCode, String orderStr) {
                if (status == 2) {
                    sortOrder = mOrderStr;
                    stateLayout.showState(0);
                    exitEditMode();
                } else {
                    sortOrder = orderStr;
                    requestTagGroups();
                }
            }
        }, this);
        tagOrderRequest.submit();
    }

    private void onTagClicked(int position) {
        // The position indexes tags directly; this path runs only outside edit mode, when there is
        // no placeholder offset.
        TagPatientActivity.start(this, tags.get(position));
        ProductClickReporter.getInstance().reportProductClick(getClass().getSimpleName(),"tagItemClick");
    }

    /**
     * Linear search by tag id, returning -1 when no row has that id.
     */
    private int indexOfTag(int tagId, List<TagGrouping> groupings) {
        for (int i = 0; i < groupings.size(); i++) {
            if (groupings.get(i).getTagId() == tagId)
                return i;
        }
        return -1;
    }

    private void deleteTag(final int position, final TagGrouping tag) {
        loadingDialog.showSafely();
        TagDeleteRequest request = new TagDeleteRequest(context);
        request.setUserId(BasePribeLioApp.getInstance().getUserId());
        request.setTagId(tag.getTagId());
        request.registerListener(124, new Request.SuccessResponseListner<Integer>() {
            @Override
            public void onSucess(int requestCode, Integer result) {
                loadingDialog.dismiss();
                removeTagAt(position, tag);
            }
        }, this);
        request.submit();
    }

    private void removeTagAt(int position, TagGrouping tag) {
        // Positions outside the current list are ignored, so a stale position cannot throw here.
        if (position >= tags.size() || position < 0)
            return;
        tags.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemChanged(0);
        TagGroupingDao.delete(this, userId, tag);
    }

    private void confirmDelete(final TagGrouping tag) {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context);
        builder.setIconRes(R.drawable.ic_blue_close);
        builder.setTitle("确定要删除标签 “" + tag.getTagValue() + "” ？");
        builder.setMessage("该分组下的患者不会被删除");
        builder.setNegativeText("取消");
        builder.setPositiveText("确定");
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The index is looked up by id when the user confirms, not taken from when the row
                // was tapped, so earlier inserts or removals are accounted for.
                int index = indexOfTag(tag.getTagId(), tags);
                if (index == -1)
                    ToastUtils.showShortToast(context, "删除标签失败");
                else
                    deleteTag(index, tag);
            }
        });
        builder.create();
    }

    private void showEditDialog(final int position, final TagGrouping tag) {
        final EditTagDialog dialog = new EditTagDialog(context);
        dialog.setConfirmListener(new InputDialogCallback.OnInputConfirmListener() {
            @Override
            public void onConfirm(String input) {
                // An unchanged name closes the dialog without a request; a changed name must pass
                // AppHelper.validateTag first.
                if (tag == null || tag.getTagValue().equals(input)) {
                    dialog.dismiss();
                } else if (AppHelper.validateTag(context, input)) {
                    modifyTag(position, tag, input);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        dialog.setInitialText(tag.getTagValue());
    }

    private void modifyTag(final int position, final TagGrouping tag, final String tagValue) {
        loadingDialog.showSafely();
        PatientTagRequest patientTagRequest = new PatientTagRequest(context);
        patientTagRequest.registerListener(132, new Request.SuccessResponseListner<ResultStatus>() {
            @Override
            public void onSucess(int requestCode, ResultStatus result) {
                loadingDialog.dismiss();
                // The shared TagGrouping object is changed in place, so the same object that the
                // list and the DAO update hold carries the new name.
                tag.setTagValue(tagValue);
                tags.set(position, tag);
                adapter.notifyDataSetChanged();
                // Patient records holding this tag are updated on a worker thread, keeping the
                // database write off the UI thread.
                HandlerDispatcher.postOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        FocusPatientDao.updateTagForAllPatients(context, userId, tag);
                    }
                });
                ToastUtils.showShortToast(context, "修改成功");
            }
        }, this);
        patientTagRequest.setTagId(tag.getTagId());
        patientTagRequest.setTagValue(tagValue);
        patientTagRequest.submit();
    }


    // Reorders tags by drag while in edit mode; the first and last rows stay fixed
    private class DragSortCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Row 0 and the last row cannot be dragged, and nothing can be dragged while browsing.
            // Flag value 3 is ItemTouchHelper UP|DOWN, with no swipe directions.
            if (viewHolder.getAdapterPosition() == 0 || viewHolder.getAdapterPosition() == tags.size() - 1 || editMode == 0)
                return 0;
            return makeMovementFlags(3, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (editMode == 0)
                return false;
            int fromPos = viewHolder.getAdapterPosition();
            int toPos = target.getAdapterPosition();
            // A move onto or from a fixed end row is reported as handled but leaves the data
            // unchanged, so those rows stay put.
            if (fromPos == 0 || toPos == 0 || fromPos == tags.size() - 1 || toPos == tags.size() - 1) {
                return true;
            }
            // Adjacent swaps shift the rows in between. With fromPos 1 and toPos 3, swaps (1,2)
            // then (2,3) move the row to 3 and shift the other two up by one.
            if (fromPos < toPos) {
                for (int i = fromPos; i < toPos; i++) {
                    Collections.swap(tags, i, i + 1);
                }
            } else {
                for (int i = fromPos; i > toPos; i--) {
                    Collections.swap(tags, i, i - 1);
                }
            }
            adapter.notifyItemMoved(fromPos, toPos);
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press dragging is off; dragging is started only by touchHelper.startDrag in
            // setupDragAndDrop.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    }

    private static class ActivityHandler extends Handler {

        /**
         * A weak reference, so queued messages do not keep a finished activity in memory; messages
         * arriving after it is gone are dropped.
         */
        private final WeakReference<Activity> activityRef;

        public ActivityHandler(Activity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            Activity activity = activityRef.get();
            if (activity == null)
                return;
            // Only message 1071 is handled, and the cast assumes the referenced activity is a
            // TagGroupingActivity.
            switch (message.what) {
                case 1071:
                    ((TagGroupingActivity) activity).loadTags();
                    break;
            }
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, TagGroupingActivity.class);
        activity.startActivity(intent);
    }
}
