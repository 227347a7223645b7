/*
 * Shows the shortcut replies passed in through the Intent, lets the user narrow them by picking
 * labels and typing a keyword, and returns the tapped reply to the caller as an activity result.
 * onCreate builds the views, binds listeners, then reads the "shortcutReplyAllList" and
 * "labelList" extras. Picking a label or editing the text updates selectedLabels and rebuilds
 * selectLayout as label chips followed by the one search EditText. searchReplies then filters
 * allReplies, and showReplies copies the result into the adapter's list. The label panel opens at
 * start and closes on most interactions; selectedLabels, labelSelectedMap, labelViews and each
 * LabelView's style must be kept in step.
 */
package com.pribelio.doctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.ShortcutReplyAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.config.LabelStyles;
import com.pribelio.doctor.db.bean.LabelDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.LabelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 快捷回复搜索页面
 */

public class ShortCutReplySearchActivity extends BaseActivity {
    private ListView replyListView;
    private ShortcutReplyAdapter replyAdapter;
    private List<ShortcutReplyDbBean> allReplies;
    private List<ShortcutReplyDbBean> filteredReplies;
    /**
     * This instance is handed to the adapter in initViews; showReplies clears and refills it
     * instead of replacing it, so the adapter always sees the current rows.
     */
    private List<ShortcutReplyDbBean> displayedReplies;
    private ScrollView labelsScrollView;
    private LinearLayout selectLayout;
    private TextView searchRightText;
    private ImageView deleteImage;
    private TextView labelTitle;
    private LinearLayout emptyView;
    private FlowLayout labelFlowLayout;
    /**
     * Parallel to labelList by index; the clear-all handler walks it with labelSelectedMap.size()
     * as the bound, so both must hold the same label views.
     */
    private TextView[] labelViews;
    private List<LabelDbBean> labelList;
    private boolean labelsExpanded = false;
    // 记录所有标签的选择情况
    private HashMap<TextView, Boolean> labelSelectedMap;

    /**
     * Reset to "" at the start of every search and set to the trimmed keyword only when a filter
     * applies; showReplies passes it to the adapter.
     */
    private String lastKeyword;
    /**
     * Kept in selection order, so backspace in the search field removes the most recently picked
     * label.
     */
    private List<TextView> selectedLabels;
    /**
     * Copy of selectedLabels taken after a filtering search and cleared when no filter applies;
     * this, not the live list, is what the adapter receives.
     */
    private List<TextView> selectedLabelsSnapshot;
    /**
     * One instance is shared by every chip built in createTagTextView: no left margin, itemPadding
     * on the other three sides.
     */
    private FlowLayout.LayoutParams tagLayoutParams;
    private EditText searchEdit;

    private int itemPadding;
    private int edgePadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_reply_search);
        // initViews must run before readIntentData, because loading replies writes into the
        // adapter's list and loading labels fills labelFlowLayout and labelSelectedMap.
        initViews();
        bindListeners();
        readIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化相关控件
     */
    private void initViews() {
        edgePadding = DensityUtils.dpToPx(context, 3.0F);
        itemPadding = DensityUtils.dpToPx(context, 5.0F);
        tagLayoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagLayoutParams.setMargins(0, itemPadding, itemPadding, itemPadding);

        replyListView = (ListView) findView(R.id.shortcut_reply_listview);
        // The lists are created before the adapter so it is built around the same displayedReplies
        // instance.
        displayedReplies = new ArrayList<>();
        filteredReplies = new ArrayList<>();
        replyAdapter = new ShortcutReplyAdapter(context, displayedReplies);
        labelsScrollView = (ScrollView) findView(R.id.shortcut_reply_labels_scrollview);
        selectLayout = (LinearLayout) findView(R.id.shortcut_reply_select_linearlayout);
        searchRightText = (TextView) findView(R.id.search_right_text);
        deleteImage = (ImageView) findView(R.id.shortcut_reply_edit_delete_img);
        labelTitle = (TextView) findView(R.id.shortcut_reply_label_title);
        emptyView = (LinearLayout) findView(R.id.shortcut_reply_listview_empty);
        labelFlowLayout = (FlowLayout) findView(R.id.shortcut_reply_labels_flowlayout);
        replyListView.setAdapter(replyAdapter);
        selectedLabels = new ArrayList<>();
        labelSelectedMap = new HashMap<>();
        selectedLabelsSnapshot = new ArrayList<>();

        // Created without focus, and the watcher is added only after createSearchEdit has set its
        // initial text, so that setText does not trigger a search. The same EditText is detached
        // and re-appended on every bar refresh.
        searchEdit = createSearchEdit("", false);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        attachSearchEdit();
    }

    /**
     * 设置控件的监听事件
     */
    private void bindListeners() {
        replyListView.setOnItemClickListener(new ReplyItemClickListener());
        searchRightText.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        labelTitle.setOnClickListener(this);

        // 点击editText隐藏标签
        searchEdit.setOnTouchListener(this.touchListener);
    }

    private void readIntentData() {
        Intent intent = getIntent();
        loadReplies(intent);
        loadLabels(intent);
    }

    /**
     * 加载回复记录到列表
     *
     * @param intent
     */
    private void loadReplies(Intent intent) {
        // Unchecked cast. If the extra is absent, allReplies is null, showReplies keeps the list
        // empty, and the empty view is shown.
        allReplies = (List<ShortcutReplyDbBean>) intent.getSerializableExtra("shortcutReplyAllList");
        showReplies(allReplies);
    }

    /**
     * 从Intent读取标签数据
     * 只读取一次
     *
     * @param intent
     */
    private void loadLabels(Intent intent) {
        labelList = (List<LabelDbBean>) intent.getSerializableExtra("labelList");
        addLabelViews();
        // The label panel starts open; expandLabels also hides the empty view.
        expandLabels();
    }

    /**
     * 展开标签
     */
    private void expandLabels() {
        labelsExpanded = true;
        // The empty view is hidden while the panel is open; collapseLabels brings it back through
        // updateEmptyView if there are no rows.
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        labelsScrollView.setVisibility(View.VISIBLE);
        labelTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_shortcutreply_arrow_up, 0);
    }

    /**
     * 隐藏标签
     */
    private void collapseLabels() {
        labelsExpanded = false;
        labelsScrollView.setVisibility(View.GONE);
        updateEmptyView();
        labelTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_shortcutreply_arrow_down, 0);
    }

    /**
     * 根据列表是否有数据更新emptyview
     */
    private void updateEmptyView() {
        if (displayedReplies == null || displayedReplies.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新搜索框，searchEdit放在最后
     */
    private void refreshSearchBar() {
        // removeAllViews inside refillSelectedTags also detaches searchEdit, which is why
        // attachSearchEdit can add it again as the last child.
        refillSelectedTags(selectLayout, selectedLabels);
        attachSearchEdit();
        requestSearchFocus();
        updateHint();
    }

    private void attachSearchEdit() {
        // Android rejects adding a view that already has a parent, so every caller first empties
        // selectLayout; at initViews it has never been attached.
        selectLayout.addView(searchEdit);
        selectLayout.setFocusable(true);
        selectLayout.setFocusableInTouchMode(true);
        selectLayout.requestFocus();
    }

    private void requestSearchFocus() {
        searchEdit.requestFocus();
    }

    /**
     * 更新搜索框的提示信息
     */
    private void updateHint() {
        // Only clears the hint when the field is empty. Nothing here sets it again, so the "搜索"
        // hint from createSearchEdit shows only until the first call.
        if (searchEdit.length() == 0) {
            searchEdit.setHint("");
        }
    }

    /**
     * 将选中的标签刷新在界面上
     *
     * @param container
     * @param labels
     */
    private void refillSelectedTags(LinearLayout container, List<TextView> labels) {
        container.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            TextView label = labels.get(i);
            // Each chip is a new TextView showing the label text; the selected LabelView stays in
            // the flow layout, and selectedLabels still holds the original.
            TextView labelClone = createTagChip(label.getText().toString(), label.getId(),
                    LabelStyles.blueStrokeLabelStyle[1]);
            container.addView(labelClone);
        }
    }

    /**
     * 快捷回复搜索
     * 根据标签和搜索框内容的变化来筛选记录，同步到界面上
     */
    private void searchReplies() {
        LogUtil.debug("ShortCutReplySearchActivity", "searchShortcutReplyList");
        // Both buffers are reused and emptied first, so results from an earlier search never carry
        // over.
        if (filteredReplies != null) {
            filteredReplies.clear();
        } else {
            filteredReplies = new ArrayList<>();
        }
        if (selectedLabelsSnapshot != null) {
            selectedLabelsSnapshot.clear();
        } else {
            selectedLabelsSnapshot = new ArrayList<>();
        }
        lastKeyword = "";
        String keyword = searchEdit.getText().toString().trim();
        // With no label selected and an empty trimmed keyword, the full list returns, the clear
        // icon hides, and the snapshot and lastKeyword stay empty.
        if ((selectedLabels == null || selectedLabels.size() <= 0) && keyword.length() <= 0) {
            deleteImage.setVisibility(View.GONE);
            showReplies(allReplies);
            updateHint();
        } else {
            deleteImage.setVisibility(View.VISIBLE);
            if (allReplies != null) {
                for (int i = 0; i < allReplies.size(); i++) {
                    ShortcutReplyDbBean reply = allReplies.get(i);
                    String content = reply.getContent();
                    String labelIdGroups = reply.getLabelIds();
                    int type = reply.getType();
                    boolean containsAllLabel = true;
                    // AND match: one missing selected label drops the reply. With labels {3, 7}, a
                    // reply with ids "3,7,9" passes, but one with "3" alone does not.
                    for (int j = 0; j < selectedLabels.size(); j++) {
                        // Label matching compares whole ids taken from the reply's label-id string;
                        // a reply is kept only if every selected id matches. A reply with no label
                        // ids matches no selected label.
                        if (!containsLabelId(labelIdGroups, selectedLabels.get(j).getTag(R.id.label_textview_labelid))) {
                            containsAllLabel = false;
                        }
                    }
                    if (containsAllLabel) {
                        // A keyword only matches replies whose type is 1, by case-sensitive
                        // substring. For keyword "diet", a type-1 reply "low diet tips" is kept,
                        // and a type-2 reply with the same text is dropped.
                        if (keyword.length() > 0) {
                            if (type == 1 && content != null && content.contains(keyword)) {
                                filteredReplies.add(reply);
                            }
                        } else {
                            filteredReplies.add(reply);
                        }
                    }
                }
            }
            // Set before showReplies, because showReplies hands both values to the adapter.
            lastKeyword = keyword;
            selectedLabelsSnapshot.addAll(selectedLabels);
            showReplies(filteredReplies);
        }
    }

    private boolean containsLabelId(String labelIdGroups, Object labelId) {
        if (labelIdGroups == null) {
            return false;
        }
        // The label id tag is boxed, so String.valueOf gives its decimal digits; a missing tag
        // gives "null", which no digit run equals.
        String target = String.valueOf(labelId);
        // Splits on runs of non-digits and compares whole numbers. For ",12,3," the parts are "",
        // "12" and "3", so id 3 matches while id 1 does not match "12".
        for (String id : labelIdGroups.split("\\D+")) {
            if (id.equals(target)) {
                return true;
            }
        }
        return false;
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, including the setText("") in the clear-all handler.
            updateHint();
            searchReplies();
            collapseLabels();
        }
    }

    /**
     * 创建EditText，用于搜索关键字
     *
     * @param text
     * @param requestFocus
     * @return
     */
    private EditText createSearchEdit(String text, boolean requestFocus) {
        final EditText edit = new EditText(context);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        edit.setLayoutParams(layout);

        // Horizontal padding is twice edgePadding; vertical padding is one pixel under it.
        edit.setPadding(2 * edgePadding, edgePadding - 1, 2 * edgePadding, edgePadding - 1);
        edit.setTextColor(getResources().getColor(R.color.black));
        edit.setTextSize(14.0F);
        edit.setBackgroundResource(R.color.transparent);
        edit.setHint("搜索");
        edit.setHintTextColor(getResources().getColor(R.color.app_edit_hint_text_color));
        edit.setTag("EditText");

        if (requestFocus) {
            edit.setFocusable(true);
            edit.setFocusableInTouchMode(true);
            edit.requestFocus();
        }

        edit.setText(text);
        edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On key-down of backspace with the cursor at position 0, the last selected label
                // is removed. The method still returns false, so the key goes on to the EditText,
                // which has nothing before the cursor to delete.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (edit.getSelectionStart() == 0) {
                            int labelCount = selectedLabels.size();
                            if (labelCount > 0) {
                                removeLabel(selectedLabels.get(labelCount - 1));
                            }
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                }
                return false;
            }
        });

        return edit;
    }

    /**
     * 创建一个标签TextView
     *
     * @param labelId
     * @param resId
     * @param labelContent
     * @return
     */
    private TextView createTagTextView(long labelId, int resId, String labelContent) {
        TextView labelClone = new TextView(context);
        labelClone.setGravity(Gravity.CENTER);
        labelClone.setLayoutParams(tagLayoutParams);
        // resId is a color resource id, resolved to a color here.
        labelClone.setTextColor(context.getResources().getColor(resId));

        // The plain tag and the two keyed tags are separate slots; the label id is stored boxed as
        // a Long.
        labelClone.setTag("TextView");
        labelClone.setTag(R.id.label_textview_labelid, labelId);
        labelClone.setTag(R.id.label_textview_labelContent, labelContent);
        return labelClone;
    }

    // 创建标签
    private LabelView createLabelView(String labelName, long labelId, int labelType) {
        // Style 1 here is the same value removeLabel and the clear-all handler restore; picking a
        // label sets 3.
        LabelView label = new LabelView(context, labelName, labelId, labelType);
        label.setTag(R.id.label_textview_labelContent, labelName);
        return label;
    }

    @SuppressLint("SetTextI18n")
    private TextView createTagChip(String labelContent, long labelId, int textColor) {
        TextView labelView = createTagTextView(labelId, textColor, labelContent);
        labelView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        // The chip text gets a trailing semicolon, e.g. "Diet" shows as "Diet;".
        labelView.setText(labelContent + ";");
        return labelView;
    }

    /**
     * 移除已选中的标签
     *
     * @param labelView
     */
    private void removeLabel(TextView labelView) {
        // Does nothing when no label is selected, so the backspace handler is safe on an empty
        // bar.
        if (selectedLabels != null && selectedLabels.size() > 0) {
            selectedLabels.remove(labelView);
            // The bar is rebuilt before the search, so the chips already match selectedLabels when
            // results refresh.
            refreshSearchBar();
            labelSelectedMap.put(labelView, false);
            // Only LabelView instances get their unselected style back; the map entry is reset for
            // any view passed in.
            if (labelView instanceof LabelView) {
                ((LabelView) labelView).setLabelStyle(1);
            }
            searchReplies();
            collapseLabels();
        }
    }

    /**
     * 刷新列表数据
     *
     * @param replyDbBeans
     */
    private void showReplies(List<ShortcutReplyDbBean> replyDbBeans) {
        // A null list leaves the previous rows in place, but the empty view is still re-checked.
        if (replyDbBeans != null) {
            displayedReplies.clear();
            displayedReplies.addAll(replyDbBeans);
            // The snapshot and keyword must reach the adapter before notifyDataSetChanged, or the
            // new rows would be drawn with old values.
            replyAdapter.setTagViews(selectedLabelsSnapshot);
            replyAdapter.setKeyword(lastKeyword);
            replyAdapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    private void addLabelViews() {
        labelFlowLayout.removeAllViews();
        if (labelList != null && labelList.size() > 0) {
            int labelListSize = labelList.size();
            // When labelList is null or empty, labelViews stays null and the map stays empty; the
            // clear-all loop then runs zero times.
            labelViews = new TextView[labelListSize];
            for (int i = 0; i < labelListSize; i++) {
                LabelDbBean labelDbBean = labelList.get(i);
                LabelView labelView = createLabelView(labelDbBean.getLabelText(),
                        labelDbBean.getLabelId(), 1);
                labelViews[i] = labelView;
                // Every label view gets a false entry here, which LabelClickListener relies on
                // when it unboxes the map value.
                labelSelectedMap.put(labelView, false);
                labelView.setOnClickListener(new LabelClickListener(labelDbBean.getLabelText(), labelDbBean.getLabelId()));
                labelFlowLayout.addView(labelView);
            }
        }
    }

    /**
     * 按下搜索框时隐藏标签
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returns false so the EditText still gets the touch to place the cursor and
                    // open the keyboard.
                    collapseLabels();
                    break;
            }
            return false;
        }
    };

    private class LabelClickListener implements View.OnClickListener {
        private String labelText;
        private long labelId;

        public LabelClickListener(String labelText, long labelId) {
            this.labelText = labelText;
            this.labelId = labelId;
        }

        @Override
        public void onClick(View v) {
            LabelView labelView = (LabelView) v;
            // Toggles: an unselected view gets style 3, goes to the end of selectedLabels, and
            // triggers a search; a selected one goes through removeLabel.
            if (!labelSelectedMap.get(labelView)) {
                labelView.setLabelStyle(3);
                selectedLabels.add(labelView);
                labelSelectedMap.put(labelView, true);
                refreshSearchBar();
                searchReplies();
                collapseLabels();
            } else {
                if (selectedLabels.size() > 0) {
                    removeLabel(labelView);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // view action
    ///////////////////////////////////////////////////////////////////////////
    private class ReplyItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
            // The index maps straight to the adapter rows, because the list has no header views.
            ShortcutReplyDbBean replyDbBean = replyAdapter.getItem(index);
            finishWithResult(replyDbBean.getType(), replyDbBean.getContent(), replyDbBean.getLabelIds(),
                    replyDbBean.getReplyId(), replyDbBean.getCreateTime());
        }
    }

    /**
     * 完成搜索操作，并且返回数据
     *
     * @param type
     * @param content
     * @param newLabelId
     */
    private void finishWithResult(int type, String content, String newLabelId, long replyId, String replyTime) {
        Intent data = new Intent();
        // The caller reads these extras on RESULT_OK; the create time is sent under the
        // "collectDate" key.
        data.putExtra("shortcut_reply_content", content);
        data.putExtra("shortcut_reply_type", type);
        data.putExtra("shortcut_reply_labelIds", newLabelId);
        data.putExtra("shortcut_reply_replyId", replyId);
        data.putExtra("shortcut_reply_collectDate", replyTime);
        setResult(Activity.RESULT_OK, data);
        finish();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 删除选择的标签以及关键字
            case R.id.shortcut_reply_edit_delete_img:
                // The labels are cleared and the bar emptied before setText(""), so the watcher
                // this triggers sees no filter, shows all replies and collapses the panel.
                selectedLabels.clear();
                selectLayout.removeAllViews();
                searchEdit.setText("");
                attachSearchEdit();
                requestSearchFocus();
                updateHint();
                // Every label view is reset to unselected, both in the map and in style.
                for (int i = 0; i < labelSelectedMap.size(); i++) {
                    LabelView tempLabelView = (LabelView) labelViews[i];
                    labelSelectedMap.put(tempLabelView, false);
                    tempLabelView.setLabelStyle(1);
                }
                showReplies(allReplies);

                hideSoftInput();
                // Expanding comes last, so the panel ends up open even though the watcher closed
                // it above.
                expandLabels();
                break;
            case R.id.search_right_text:
                // 关闭页面
                finish();
                break;
            case R.id.shortcut_reply_label_title:
                // The keyboard is hidden before the panel is toggled either way.
                hideSoftInput();
                if (!labelsExpanded) {//在展开label之前优先结束编辑
                    expandLabels();
                } else {
                    collapseLabels();
                }
                break;
        }
    }
}
