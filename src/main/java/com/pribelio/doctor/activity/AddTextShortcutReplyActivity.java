/*
 * Lets the user compose a text shortcut reply, attach labels, and save it. A text watcher enables
 * the title bar's "保存" action only while the trimmed text is non-empty. Labels are drawn into a
 * flow layout by ShortcutReplyManager and are replaced when SetLabelActivity returns a list.
 * Saving joins the label ids and sends the reply through the manager; the callback stores it in
 * the local database unless that reply id already exists. Both the title back button and the back
 * key go through handleBack, which offers a save prompt when text is present.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.R;
import com.pribelio.doctor.chat.ShortcutReplyManager;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.db.bean.LabelDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.db.ShortcutReplyDao;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.dialog.ConfirmDialog2;

import java.io.Serializable;
import java.util.List;

/**
 * <p>添加文字快捷回复</p>
 */
public class AddTextShortcutReplyActivity extends BaseActivity {

    /**
     * Request code for the label picker started in onClick; onActivityResult reads the returned
     * list only under this code.
     */
    private static final int SHORTCUT_LABEL_CODE = 10000;

    private EditText editText;

    /**
     * 标签跳转
     */
    private RelativeLayout labelLayout;

    /**
     * 标签展示集合
     */
    private FlowLayout labelSelectLayout;

    /**
     * Built once in setupLabelFlow and reused with margin whenever the labels are redrawn after
     * picking.
     */
    private FlowLayout.LayoutParams labelLayoutParams;
    /**
     * Five density-independent pixels converted to pixels, applied to all four sides of each
     * label.
     */
    private int margin;

    /**
     * 标签列表
     */
    private List<LabelDbBean> labelList;

    /**
     * Stays null until setupLabelFlow runs, which is why trySave and onActivityResult check it
     * before use.
     */
    private ShortcutReplyManager labelHelper;

    private class ReplyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Checks the trimmed content, so whitespace-only input such as "   " keeps the save action
         * disabled.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (getTitleLayout() != null) {
                if (TextUtils.isEmpty(getContent())) {
                    getTitleLayout().setRightTextEnabled(false);
                } else {
                    getTitleLayout().setRightTextEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_text_shortcutreply);

        // Order matters: the views must be found before listeners attach to them, and
        // setupLabelFlow reads editText through getContent.
        initViews();
        bindListeners();
        setupLabelFlow();
    }

    private void initViews() {
        labelLayout = findView(R.id.label_layout);
        labelSelectLayout = findView(R.id.label_select_layout);
        editText = findView(R.id.edittext);
    }

    private void bindListeners() {
        labelLayout.setOnClickListener(this);
        StringUtils.setMaxLengthWithToast(context, editText, 399, "单条快捷回复总长不能超过400汉字");
        editText.addTextChangedListener(new ReplyTextWatcher());
    }

    private void setupLabelFlow() {
        margin = DensityUtils.dpToPx(this, 5.0F);
        labelLayoutParams = new FlowLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelLayoutParams.setMargins(margin, margin, margin, margin);

        labelHelper = new ShortcutReplyManager();
        labelHelper.setContext(this);
        labelHelper.initUser(userId, this);

        // On this first call labelList has not been assigned yet, so null is passed; the same call
        // runs again with the picked list in onActivityResult.
        labelHelper.showLabels(labelSelectLayout, labelList,
                "轻触添加标签", labelLayoutParams, margin);
        // Sets the initial disabled state, since the watcher only reacts to later text changes.
        if (TextUtils.isEmpty(getContent()) && getTitleLayout() != null) {
            getTitleLayout().setRightTextEnabled(false);
        }
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerTitleLayout) {
        super.setTitleBackListener(headerTitleLayout);
        headerTitleLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        }).setTitle("添加文字回复")
                .setRightText("保存").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trySave();
            }
        });
    }

    /**
     * 尝试保存
     */
    private void trySave() {
        // When labelHelper is null the save request does nothing.
        if (labelHelper != null) {
            if (!TextUtils.isEmpty(getContent())) {
                saveReply();
            } else {
                labelHelper.showMessageDialog("请先添加快捷回复文字");
            }
        }
    }

    private ConfirmDialog2 dialog;

    /**
     * 返回操作
     */
    private void handleBack() {
        hideSoftInput();
        // Nothing typed, or only spaces, closes the screen without prompting.
        if (TextUtils.isEmpty(getContent())) {
            finish();
        } else {
            showSaveDialog();
        }
    }

    /**
     * 显示保存对话框
     */
    private void showSaveDialog() {
        // Kept in a field so the item listeners below can dismiss it; setCancelable(false) makes
        // the user pick one of the two items.
        dialog = new ConfirmDialog2(this);
        dialog.addItem("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // This dialog is only shown when content exists, so trySave proceeds to saveReply
                // here.
                trySave();
            }
        }, true);

        dialog.addItem("不保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        }, true);
        dialog.setCancelable(false);
        dialog.show();
    }

    private String getContent() {
        return editText.getText().toString().trim();
    }

    /**
     * 保存操作
     */
    private void saveReply() {
        String labelIds = labelHelper.joinLabelIds(labelList);

        // The loading dialog is dismissed only inside onResult, after the local insert.
        loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
        labelHelper.addShortcutReply(1, getContent(), labelIds,
                new ShortcutReplyManager.ShortcutReplyCallback() {
                    @Override
                    public void onResult(Object object) {
                        ShortcutReplyDbBean bean = (ShortcutReplyDbBean) object;
                        // Avoids a duplicate local row: the reply is inserted only if this user
                        // has no stored reply with the same id.
                        if (!ShortcutReplyDao.hasReplyId(context, userId,
                                bean.getReplyId())) {
                            ShortcutReplyDao.insertReply(context,
                                    bean.getContent(), userId,
                                    bean.getType(), bean.getCreateTime(),
                                    bean.getRecentUserTime(),
                                    bean.getLabelIds(),
                                    bean.getReplyId());
                        }
                        loadingDialog.dismiss();
                        ToastUtils.showShortToast(context, "添加成功");
                        // Runs after the local store and the success toast, so the record is
                        // already saved when this call is made.
                        labelHelper.openShortcutReplyManager();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result leaves the current labelList and its display unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SHORTCUT_LABEL_CODE:
                    // Replaces the whole selection with the returned list rather than merging it.
                    labelList = (List<LabelDbBean>) data.getSerializableExtra("labelList");
                    if (labelHelper != null) {
                        labelHelper.showLabels(labelSelectLayout, labelList,
                                "轻触添加标签", labelLayoutParams, margin);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key takes the same path as the title back button, including the save
        // prompt.
        handleBack();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.label_layout:
                Intent intent = new Intent(context, SetLabelActivity.class);
                intent.putExtra("action", "shortcut_reply_action_new_add");
                // Sends the current selection, possibly still null, together with the action key.
                intent.putExtra("labelList", (Serializable) labelList);
                startActivityForResult(intent, SHORTCUT_LABEL_CODE);

                break;
        }
    }
}
