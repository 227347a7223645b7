/*
 * Lets the user pick up to five tags for one followed patient and save them. onCreate builds both
 * lists. loadSelectedTags then seeds the chosen tags from the intent and chains three asynchronous
 * steps: loadTagOrder fetches an order string, its success calls loadTagGroupings, and that result
 * reaches bindTagGroupings, which sorts and marks the full list. allTags and selectedTags are
 * shared by both adapters and the click callbacks: a tap toggles a row in the first and adds it to
 * or removes it from the second. The title's confirm button sends selectedTags through saveTags.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.TagManagerAdapter;
import com.pribelio.doctor.adapter.base.BaseLayoutAdapter;
import com.pribelio.doctor.adapter.base.BaseViewHolder;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.chat.TagGroupingManager;
import com.pribelio.doctor.db.TagGroupingDao;
import com.pribelio.doctor.protocol.SetFocusTagsRequest;
import com.pribelio.doctor.protocol.SetTagOrderRequest;
import com.pribelio.doctor.protocol.TagAddRequest;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.protocol.bean.TagGroupingBean;
import com.pribelio.doctor.utils.TagGroupingComparator;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.dialog.AddTagDialog;
import com.pribelio.doctor.view.dialog.InputDialogCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 标签管理页面 */
public class TagManagerActivity extends BaseActivity implements TagManagerAdapter.OnTagManagerListener {
    private TagManagerAdapter tagAdapter;
    /**
     * Backs tagAdapter. Once bound, index 0 holds the blank TagGrouping inserted by
     * bindTagGroupings, so real tags start at index 1.
     */
    private List<TagGrouping> allTags;
    /**
     * Backs selectedTagAdapter. Its entries start as the parcel copies from the intent, so they
     * are matched against allTags by tag id, not by object identity.
     */
    private List<TagGrouping> selectedTags;
    private BaseLayoutAdapter<TagGrouping> selectedTagAdapter;
    /**
     * Filled from the order request's response and read in bindTagGroupings; while it is empty, no
     * sort is applied.
     */
    private String orderString = ""; // 保存当前标签组的排序规则
    /**
     * Set after addTag inserts a row; the next tag tap rebinds the whole list once and clears it.
     */
    private boolean pendingRefresh = false;
    private StateLayout stateLayout;

    /**
     * selectedList is cast to ArrayList, so callers must pass one. A focusId of 0 makes
     * confirmSelection refuse to save.
     */
    public static void start(Activity activity, List<TagGrouping> selectedList, int focusId) {
        Intent starter = new Intent(activity, TagManagerActivity.class);
        starter.putParcelableArrayListExtra("key_tag_list", (ArrayList<? extends Parcelable>) selectedList);
        starter.putExtra("key_focus_id", focusId);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_manager);

        // Views and adapters must exist before loadSelectedTags, which clears selectedTags and
        // notifies selectedTagAdapter.
        initViews();
        loadSelectedTags();
    }

    @Override
    public void onAddClicked() {
        showAddTagDialog();
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout tl) {
        super.setTitleBackListener(tl);
        // The right-hand confirm text is the only path that saves the selection.
        tl.setTitle(getString(R.string.tag_manager_title))
                .setRightText(getString(R.string.determine))
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmSelection();
                    }
                });
    }

    @Override
    public void onFailure(int requestId, int resultHead, int errorCode, String msg) {
        super.onFailure(requestId, resultHead, errorCode, msg);
        // 127 is the id that loadTagOrder registers. A failed order request leaves the list
        // unloaded and shows state 1, the state whose reload listener restarts loadSelectedTags.
        if (requestId == 127 || requestId == 125) {
            stateLayout.showState(1);
        }
    }

    @Override
    public void onTagClicked(TagGrouping grouping, int position) {
        if (pendingRefresh) {
            tagAdapter.notifyDataSetChanged();
            pendingRefresh = false;
        }
        // Selecting is blocked once five tags are chosen, but deselecting always passes. Example:
        // with 5 selected, tapping an unselected tag shows the toast; tapping a selected one
        // passes because isSelected() is true.
        if (!(selectedTags.size() < 5 || grouping.isSelected())) {
            ToastUtils.showShortToast(context, "用户标签已为上限，不可再添加");
            return;
        }
        // The flag is flipped on the allTags entry and its row redrawn before the selected list is
        // changed to match.
        grouping.setSelected(!grouping.isSelected());
        tagAdapter.notifyItemChanged(position);
        if (grouping.isSelected()) {
            selectedTags.add(grouping);
        } else {
            // The lookup is by tag id because entries that came from the intent are different
            // objects from those in allTags.
            int index = indexOfTag(grouping);
            if (index != -1) {
                selectedTags.remove(index);
            }
        }
        selectedTagAdapter.notifyDataSetChanged();
    }

    private void confirmSelection() {
        // The value defaults to 0 when the extra is missing, and 0 is treated as an invalid focus.
        int focusId = getIntent().getIntExtra("key_focus_id", 0);
        if (focusId == 0) {
            ToastUtils.showShortToast(context, "关注信息出错");
        } else {
            saveTags(focusId);
        }
    }

    private void saveTags(final int focusId) {
        SetFocusTagsRequest request = new SetFocusTagsRequest(this);
        request.setUserId(userId);
        request.setFocusId(focusId);
        // Sends whatever selectedTags holds at confirm time, which may be empty.
        request.setTagGroupings(selectedTags);
        request.registerListener(131, new Request.SuccessResponseListner<Integer>() {
            @Override
            public void onSucess(int requestId, Integer response) {
                // 通知相关页面刷新
                dataManager.dispatch(24, 23, 1071, null);
                dataManager.dispatch(25, 23, 1071, null);
                dataManager.dispatch(26, 1, 1072, null);

                // finish runs only in the success listener, so after a failed save the page stays
                // open with the selection intact.
                finish();
            }
        }, this);
        request.submit();
    }

    private void loadSelectedTags() {
        Intent intent = getIntent();
        // Expects the list put in by start; addAll below throws if the extra is absent.
        ArrayList<TagGrouping> tempList = intent.getParcelableArrayListExtra("key_tag_list");

        // Reloads also come through here, so the selection is reset to the list the page was
        // opened with.
        selectedTags.clear();
        selectedTags.addAll(tempList);
        selectedTagAdapter.notifyDataSetChanged();

        // 加载标签排序规则后加载所有标签组
        loadTagOrder("", 1);
    }

    private void loadTagOrder(String orderStr, int statusGetOrder) {
        // State 3 stays until bindTagGroupings shows state 0; a failure of request 127 switches it
        // to state 1.
        stateLayout.showState(3);
        SetTagOrderRequest getOrderRequest = new SetTagOrderRequest(this);
        getOrderRequest.setUserId(userId);
        getOrderRequest.setRequestStatus(statusGetOrder);
        getOrderRequest.setTagOrder(orderStr);
        LogUtil.debug("requestHead-->", "statusGetOrder :" + statusGetOrder + "mOrderStr :" + orderStr);
        getOrderRequest.registerListener(127, new Request.SuccessResponseListner<String>() {
            @Override
            public void onSucess(int requestId, String response) {
                // The order is stored before the tag load starts, so the sort in bindTagGroupings
                // can see it.
                orderString = response;
                loadTagGroupings();
            }
        }, this);
        getOrderRequest.submit();
    }

    private void initViews() {
        // These calls create allTags and selectedTags, which every later step reads, and the state
        // layout, which must exist before any request.
        initTagList();
        initSelectedTagList();
        initStateLayout();
    }

    private void initStateLayout() {
        stateLayout = (StateLayout) findView(R.id.state_layout);
        stateLayout.showDefaultStates();
        stateLayout.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int state) {
                // Only state 1 retries, and the retry restarts the whole chain from
                // loadSelectedTags.
                if (state == 1) {
                    loadSelectedTags();
                }
            }
        });
    }

    /** 初始化标签列表 */
    private void initTagList() {
        RecyclerView tagList = (RecyclerView) findView(R.id.tag_list);
        tagList.setLayoutManager(new LinearLayoutManager(this));
        allTags = new ArrayList<>();
        tagAdapter = new TagManagerAdapter(this, allTags);
        tagList.setAdapter(tagAdapter);
        // This activity receives both tag taps and the add action from the adapter.
        tagAdapter.setListener(this);
    }

    /** 初始化已选标签列表 */
    private void initSelectedTagList() {
        RecyclerView selectedTagList = (RecyclerView) findView(R.id.selected_tag_layout);
        LinearLayoutManager selectedTagLayoutManager = new LinearLayoutManager(this);
        selectedTagLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedTagList.setLayoutManager(selectedTagLayoutManager);
        selectedTags = new ArrayList<>();
        selectedTagAdapter = new BaseLayoutAdapter<TagGrouping>(this, selectedTags, R.layout.adapter_selected_tag) {
            @Override
            protected void convert(BaseViewHolder holder, TagGrouping item, int position) {
                holder.setText(R.id.select_tag, item.getTagValue());
            }
        };
        selectedTagList.setAdapter(selectedTagAdapter);
    }

    /** 加载标签组数据列表 */
    private void loadTagGroupings() {
        TagGroupingManager.fetchTagGroupings(this, userId, new TagGroupingManager.TagGroupingCallback() {
            @Override
            public void onTagGroupingLoaded(TagGroupingBean tagGroupingBean) {
                bindTagGroupings(tagGroupingBean);
            }
        }, this);
    }

    /** 为页面显示绑定所有标签数据 */
    private void bindTagGroupings(TagGroupingBean tagGroupingBean) {
        stateLayout.showState(0);
        // The list is cleared and refilled on every load, so a reload does not duplicate rows.
        allTags.clear();
        allTags.addAll(tagGroupingBean.getTagGroupingList());
        // The list is reversed before sorting. Collections.sort is stable, so tags the comparator
        // ranks equal keep the reversed order. Example: server list A, B, C with an empty
        // orderString displays C, B, A.
        Collections.reverse(allTags);
        if (!TextUtils.isEmpty(orderString)) {
            TagGroupingComparator comparator = new TagGroupingComparator(orderString);
            Collections.sort(allTags, comparator);
        }
        // Marks each tag whose id appears in selectedTags; the inner break stops at the first
        // match. Flags are only set to true here, never cleared.
        if (!selectedTags.isEmpty()) {
            for (int i = 0; i < allTags.size(); i++) {
                for (int j = 0; j < selectedTags.size(); j++) {
                    if (allTags.get(i).getTagId() == selectedTags.get(j).getTagId()) {
                        allTags.get(i).setSelected(true);
                        break;
                    }
                }
            }
        }
        // The blank head entry is added after sorting and marking, so it stays on top and is never
        // marked selected.
        allTags.add(0, new TagGrouping());
        tagAdapter.notifyDataSetChanged();
    }

    /** 服务端添加一个组 */
    private void addTag(final String tagName) {
        // The loading dialog is dismissed in the success listener.
        loadingDialog.showSafely();
        TagAddRequest tagAddRequest = new TagAddRequest(context);
        tagAddRequest.setUserId(BasePribeLioApp.getInstance().getUserId());
        tagAddRequest.setTagValue(tagName);
        tagAddRequest.registerListener(123, new Request.SuccessResponseListner<Integer>() {
            @Override
            public void onSucess(int requestId, Integer response){
                loadingDialog.dismiss();
                TagGrouping tagGrouping = new TagGrouping();
                // The response is the new tag's id. The new tag starts with zero patients and
                // unselected.
                tagGrouping.setTagId(response);
                tagGrouping.setPatientCnt(0);
                tagGrouping.setTagValue(tagName);

                // Inserted at index 1, just below the blank head row, and then row 0 is redrawn as
                // well.
                allTags.add(1, tagGrouping);
                tagAdapter.notifyItemInserted(1);
                tagAdapter.notifyItemChanged(0);

                // The new tag is also written locally. pendingRefresh makes the next tap rebind
                // every row first.
                TagGroupingDao.insertTagGrouping(context, tagGrouping, userId);
                pendingRefresh = true;
            }
        }, TagManagerActivity.this);

        tagAddRequest.submit();
    }

    /** 显示添加标签的对话框 */
    private void showAddTagDialog() {
        final AddTagDialog dialog = new AddTagDialog(context);
        dialog.setConfirmListener(new InputDialogCallback.OnInputConfirmListener() {
            @Override
            public void onConfirm(String input) {
                // Invalid input leaves the dialog open; it closes only after addTag has been
                // submitted.
                if (AppHelper.validateTag(context, input)) {
                    addTag(input);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Linear search by tag id. It returns -1 when nothing matches, which onTagClicked treats as
     * nothing to remove.
     */
    private int indexOfTag(TagGrouping grouping) {
        for (int i = 0; i < selectedTags.size(); i++) {
            if (selectedTags.get(i).getTagId() == grouping.getTagId()) {
                return i;
            }
        }
        return -1;
    }
}
