/*
 * Manages the user's shortcut-reply labels: it lists them from the local database, adds new ones
 * through a save request, and deletes them from a label's popup through a delete request. Each
 * success callback writes the change to ShortcutReplyDao and updates the flow layout, and the
 * empty state is always recomputed from the DAO's current label count. Delayed Handler posts
 * re-run the list rebuild or the empty-state check at fixed times after a request is submitted.
 * onCreate loads views, then labels, then label views and the empty state, and wires the text
 * watcher last.
 */
package com.pribelio.doctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.db.ShortcutReplyDao;
import com.pribelio.doctor.db.bean.LabelDbBean;
import com.pribelio.doctor.protocol.LabelQueryRequest;
import com.pribelio.doctor.protocol.LabelSaveRequest;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.LabelView;
import com.pribelio.doctor.view.StateLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷回复标签管理页面
 */

public class ShortCutTagMangerActivity extends BaseActivity {
    private StateLayout stateLayout;
    private TextView titleView;
    private EditText tagEdit;
    private TextView addButton;
    private FlowLayout tagFlowLayout;

    private FlowLayout.LayoutParams tagLayoutParams;
    private List<LabelDbBean> labelList;
    private int padding;

    /**
     * Starts true, matching the unclickable add button from initViews; the watcher flips it only
     * when the state changes.
     */
    private boolean addDisabled = true;
    /**
     * Result of the last updateEmptyState call; the add paths read it to re-check only when the
     * page was showing the empty state.
     */
    private boolean isEmpty;

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerLayout) {
        super.setTitleBackListener(headerLayout);
        headerLayout.setTitle(getStringRes(R.string.shortcut_reply_edit_dialog_tag_text));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_reply_tag_manager);
        initViews();
        reloadLabels();
        addLabelViews();
        updateEmptyState();
        watchTagInput();
    }

    private void initViews() {
        stateLayout = (StateLayout) findViewById(R.id.state_layout);
        titleView = (TextView) findViewById(R.id.tag_title);
        tagEdit = (EditText) findViewById(R.id.edit_add_tag);
        addButton = (TextView) findViewById(R.id.add_view);
        tagFlowLayout = (FlowLayout) findViewById(R.id.tab_manager_flowLayout);
        addButton.setOnClickListener(this);
        // setOnClickListener makes the view clickable, so this call has to come after it for the
        // button to start disabled.
        addButton.setClickable(false);

        padding = DensityUtils.dpToPx(this, 5.0F);
        tagLayoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagLayoutParams.setMargins(0, 2 * padding, padding, 0);

        // The empty-state content is set once here; updateEmptyState only toggles visibility.
        stateLayout.showEmptyState(R.mipmap.icon_no_tag, "尚无快捷回复标签");
    }

    /**
     * 删除标签
     *
     * @param labelView
     * @param labelId
     */
    private void deleteLabel(final TextView labelView, long labelId) {
        LabelQueryRequest labelDeleteRequest = new LabelQueryRequest(this);
        // Action 53 is the key for this success callback. The response data is cast to Long and
        // used as the id to delete from the DAO before the view is removed.
        labelDeleteRequest.registerListener(53, new Request.SuccessResponseListner() {
            @Override
            public void onSucess(int action, Object data) {
                Long labelId = (Long) data;
                ShortcutReplyDao.deleteLabel(context, userId, labelId);
                tagFlowLayout.removeView(labelView);
            }
        }, this);
        labelDeleteRequest.setUserId(userId);
        labelDeleteRequest.setLabelId(labelId);
        labelDeleteRequest.submit();
        //500ms后再更新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateEmptyState();
            }
        }, 500L);
    }

    /**
     * 为每一个标签添加标签View
     */
    private void addLabelViews() {
        if (!labelList.isEmpty()) {
            // Walks the list backwards, so DAO order [A, B, C] is shown as C, B, A.
            for (int i = labelList.size() - 1; i >= 0; i--) {
                final LabelDbBean labelDbBean = labelList.get(i);
                final LabelView labelView = new LabelView(context, labelDbBean.getLabelText(),
                        labelDbBean.getLabelId(), 1);

                labelView.setShowWindowOnClick(2);

                // Each delete listener captures its own view and id, so a delete removes exactly
                // that chip.
                labelView.setPopupWindowOnclickListener(new LabelView.OnDeleteListener() {
                    @Override
                    public void onDeleteClick() {
                        deleteLabel(labelView, labelDbBean.getLabelId());
                    }
                });

                tagFlowLayout.addView(labelView);
            }
        }
    }

    /**
     * 根据标签List是否为空更新显示的页面
     */
    private void updateEmptyState() {
        // Counts the labels in the DAO on every call instead of using labelList, so deletions
        // already written to the database are reflected.
        if (ShortcutReplyDao.getLabels(context, userId).size() == 0) {
            stateLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            isEmpty = true;
        } else {
            stateLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            isEmpty = false;
        }
    }

    /**
     * 从数据库读取标签数据
     */
    private void reloadLabels() {
        // The new ArrayList is replaced at once by the DAO result, so labelList is whatever
        // getLabels returns.
        labelList = new ArrayList<>();
        labelList = ShortcutReplyDao.getLabels(context, userId);
    }

    /**
     * 添加标签同步更新ui和db
     *
     * @param labeldesc   标签描述
     * @param tagEdit     标签item
     * @param labelConent 标签内容
     */
    private void addLabel(String labeldesc, final EditText tagEdit, String labelConent) {
        LabelSaveRequest labelRequest = new LabelSaveRequest(this);
        // Action 52 is the key for this success callback. Its LabelDbBean is written to the DAO
        // first, so the reload and rebuild below already include the new label.
        labelRequest.registerListener(52, new Request.SuccessResponseListner() {
            @Override
            public void onSucess(int action, Object data) {
                LabelDbBean labelDbBean = (LabelDbBean) data;
                ShortcutReplyDao.insertLabel(context, userId, labelDbBean.getLabelText(), labelDbBean.getLabelId());
                tagEdit.setTag(R.id.label_textview_labelid, labelDbBean.getLabelId());
                reloadLabels();
                tagFlowLayout.removeAllViews();
                addLabelViews();
                // Adding a label can only change the page from empty to not empty, so the check
                // runs only when isEmpty was true.
                if (isEmpty) {
                    updateEmptyState();
                }
            }
        }, this);
        labelRequest.setUserId(userId);
        labelRequest.setLabelContent(labelConent);
        labelRequest.submit();
    }

    /**
     * 标签添加输入事件监听
     */
    private void watchTagInput() {
        tagEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input made only of spaces keeps the button disabled.
                String tagText = s.toString().trim();
                if (tagText.length() == 0) {
                    addButton.setClickable(false);
                    addButton.setTextColor(resources.getColor(R.color.eh_light_gray));
                    addDisabled = true;
                } else {
                    // Color and clickability are set only when the state changes from disabled to
                    // enabled, not on every keystroke.
                    if (addDisabled) {
                        addButton.setClickable(true);
                        addButton.setTextColor(resources.getColor(R.color.eh_blue));
                        addDisabled = false;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_view:
                // The button is clickable only while the trimmed text is non-empty, so tagContent
                // should not be blank here.
                String tagContent = tagEdit.getText().toString().trim();
                addLabel("", tagEdit, tagContent);
                // Clearing the field fires the watcher, which disables the add button again.
                tagEdit.setText("");
                // After 200 ms the whole tag list is rebuilt from the database. If the save
                // response hasn't arrived by then, the list is rebuilt again when it arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadLabels();
                        tagFlowLayout.removeAllViews();
                        addLabelViews();
                        if (isEmpty) {
                            updateEmptyState();
                        }
                    }
                }, 200L);
                break;
            default:
                break;
        }
    }

}
