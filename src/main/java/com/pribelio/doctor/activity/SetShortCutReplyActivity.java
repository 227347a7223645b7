/*
 * Screen for editing the text of one shortcut reply, in one of two modes chosen by the "action"
 * extra. In add mode the title's right button passes the trimmed text on to SetLabelActivity,
 * along with the chat record when the screen was opened from a chat. In manager mode the button
 * sends the edit through ShortcutReplyManager, writes the returned reply into ShortcutReplyDao and
 * replaces this screen with the details screen. onCreate must run initViews before readIntent,
 * because readIntent fills contentEdit and sets the action that the title setup reads next.
 */
package com.pribelio.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.chat.ShortcutReplyManager;
import com.pribelio.doctor.db.ShortcutReplyDao;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.utils.ToastUtils;

public class SetShortCutReplyActivity extends BaseActivity implements ShortcutReplyManager.LabelsListener {
    private EditText contentEdit;

    /*快捷回复service*/
    private ShortcutReplyManager shortcutReplyService;

    /*传输数据*/
    private String feedbackResource;
    /**
     * Together with feedbackResource, this is copied from recordBean only when the screen is
     * opened from a chat with a non-null record; otherwise both stay null.
     */
    private String feedbackResourceDraft;
    private String content;
    /**
     * Either "shortcut_reply_action_add" or "shortcut_reply_action_manager". readIntent and
     * onCreate call equals on it directly, so the extra must be present.
     */
    private String action;
    /**
     * One of "from_chat", "from_quick_chat" or "from_manager". In add mode it decides which
     * SetLabelActivity entry point the next-step button uses.
     */
    private String toAction;
    private RecordDbBean recordBean;

    /*管理模式下*/
    private long replyId;
    /**
     * Creation time as a decimal millisecond string. updateShortcutReply parses it with
     * Long.valueOf, so in manager mode it must be numeric.
     */
    private String collectDate;
    /**
     * Passed through unchanged when saving, because this screen edits only the text and not the
     * labels.
     */
    private String labelIds;

    /**
     * 跳转到快捷回复编辑界面
     *
     * @param context
     * @param content                初始内容
     * @param toAction               从哪个界面过来的: "from_chat"、"from_quick_chat" 或 "from_manager"
     * @param adviceDocumentAction
     * @param recordBean             从会话界面过来时使用的会话记录
     */
    public static void start(Context context, String content, String toAction, String adviceDocumentAction,RecordDbBean recordBean){
        // Delegates to createIntent, so every launch through here opens in add mode.
        context.startActivity(createIntent(context,content,toAction,adviceDocumentAction,recordBean));
    }

    /**
     * The action is always set to add mode, so an intent built here never carries replyId,
     * collectDate or labelIds.
     */
    public static Intent createIntent(Context context, String content,String toAction, String adviceDocumentAction, RecordDbBean recordBean){
        Intent intent = new Intent(context,SetShortCutReplyActivity.class);
        intent.putExtra("recordBean", recordBean);
        intent.putExtra("adviceDocumentAction",adviceDocumentAction);
        intent.putExtra("content",content);
        intent.putExtra("action","shortcut_reply_action_add");
        intent.putExtra("toAction", toAction);
        return intent;
    }

    /**
     * The work is posted 100 ms later on a Handler created on the calling thread, so it runs after
     * the focus changes made during onCreate. The show branch toggles the keyboard instead of
     * forcing it, so a keyboard that is already up would be hidden. The hide branch uses the
     * window token of the given view.
     */
    private void toggleSoftInput(final View cursor, final boolean isShow) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                /*弹出*/
                if (isShow) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }else{/*隐藏*/
                    imm.hideSoftInputFromWindow(cursor.getWindowToken(), 0);
                }
            }
        }, 100);
    }

    private void initViews() {
        contentEdit = (EditText) findView(R.id.set_shortcut_reply_content_edit);
        // The helper caps the length of the edit box and shows the given toast when the cap is
        // hit.
        StringUtils.setMaxLengthWithToast(context, contentEdit,399, "单条快捷回复总长不能超过400汉字");
    }

    private void initListeners(){

    }

    /**
     * The manager is built with this activity as both its context and its labels listener, then
     * bound to the current userId. The "content" extra is trimmed directly, so callers must always
     * supply it.
     */
    private void readIntent() {
        shortcutReplyService = new ShortcutReplyManager();
        shortcutReplyService.setContext(this);
        shortcutReplyService.setLabelsListener(this);
        shortcutReplyService.initUser(userId, this);
        /*接收传递过来的参数*/
        Intent intent = getIntent();
        content = intent.getStringExtra("content").trim();// 初始内容
        action = intent.getStringExtra("action");
        toAction = intent.getStringExtra("toAction");// 出处
        // Add mode only reads the chat record when the screen is opened from a chat. When it is
        // opened from the manager screen, it only focuses the edit box.
        if (action.equals("shortcut_reply_action_add")) {// 添加
            if (toAction.equals("from_chat") || toAction.equals("from_quick_chat")) {// 从会话界面开启
                // recordBean is read for "from_chat" and "from_quick_chat"; the next-step click
                // passes it on to SetLabelActivity.
                recordBean = (RecordDbBean) intent.getSerializableExtra("recordBean");
                if (recordBean!=null) {
                    feedbackResource = recordBean.getFeedbackResource();
                    feedbackResourceDraft = recordBean.getFeedbackResourceDraft();
                }
            } else if (toAction.equals("from_manager")) {/*从快捷回复管理界面开启*/
                focusContent();
            }
        } else if (action.equals("shortcut_reply_action_manager")) {
            // Defaults to 0 when the extra is missing.
            replyId = intent.getLongExtra("replyId", 0L);
            collectDate = intent.getStringExtra("collectDate");
            labelIds = intent.getStringExtra("labelIds");
            focusContent();
        }
        // The cursor is moved to the end only for non-empty text; for example, "hello" places the
        // selection at index 5.
        contentEdit.setText(content);
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setSelection(contentEdit.getText().length());
        }
    }



    @Override
    public void onLabelsLoaded() {
        // 本页只编辑内容，标签在下一步的设置标签页中显示，这里无需刷新
    }

    /**
     * The result of isFocused is passed on, so the keyboard is shown only if requestFocus actually
     * took focus; otherwise the keyboard is hidden.
     */
    private void focusContent() {
        contentEdit.setFocusable(true);
        contentEdit.requestFocus();// 获取焦点
        toggleSoftInput(contentEdit, contentEdit.isFocused());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_shortcut_reply);
        initViews();
        initListeners();
        readIntent();
        // The right title button is set up according to the mode. An action other than the two
        // handled here leaves the title untouched.
        if (action.equals("shortcut_reply_action_add")) {
            if (getTitleLayout() != null) {
                getTitleLayout().setTitle(getStringRes(R.string.set_shortcut_reply_title))
                        .setRightText("下一步")
                        .setRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String content = contentEdit.getText().toString().trim();
                                // Because the text is trimmed, input made only of spaces counts as
                                // empty and shows the toast.
                                if (content.length() > 0){
                                    if (toAction.equals("from_chat")
                                            || toAction.equals("from_quick_chat")) {
                                        // recordBean may be null here when the chat launch carried
                                        // no record.
                                        SetLabelActivity.startForRecord(context,
                                                content,
                                                1,
                                                toAction,
                                                "",
                                                recordBean);
                                    } else if (toAction.equals("from_manager")) {
                                        SetLabelActivity.startForContent(context,content,1,toAction);
                                    }
                                }else{
                                    ToastUtils.showShortToast(context,"内容不能为空");
                                }
                            }
                        });
            }
        } else if (action.equals("shortcut_reply_action_manager")) {
            if (getTitleLayout() != null) {
                getTitleLayout().setTitle(getStringRes(R.string.set_shortcut_reply_title))
                        .setRightText("保存")
                        .setRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String content = contentEdit.getText().toString().trim();
                                if (content.length() > 0){
                                    // Save uses the replyId, collectDate and labelIds read from
                                    // the intent in readIntent, with type 1.
                                    updateShortcutReply(1,
                                            content, labelIds, replyId, collectDate);
                                }else{
                                    ToastUtils.showShortToast(context,"内容不能为空");
                                }
                            }
                        });
            }
        }
    }

    /**
     * 更新单条快捷回复
     */
    private void updateShortcutReply( int type, String content, String labelIds, long replyId, String collectDate) {
        // The loading dialog is dismissed only inside the success callback below.
        loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
        // Both the original time and the current time go through the same formatter, so the
        // request carries the old and new dates in one format.
        String oldDate = Tools.formatTime(Long.valueOf(collectDate));
        String currentDate = Tools.formatTime(System.currentTimeMillis());
        LogUtil.debug("SetShortCutReplyActivity","updateShortcutReplyDataRequest = oldDate = "+oldDate+",currentDate = "+currentDate);
        if (shortcutReplyService != null){
            shortcutReplyService.sendShortcutReply(type, replyId, content, labelIds, currentDate, oldDate,
                    new ShortcutReplyManager.ReplyCallback() {
                        @Override
                        public void onResult(Object object) {
                            ShortcutReplyDbBean response = (ShortcutReplyDbBean)object;
                            LogUtil.debug("SetShortCutReplyActivity","updateShortcutReplyDataRequest success = oldDate = "+response.getCreateTime()+",currentDate = "+response.getRecentUserTime()+",response.getLabelIds() = "+response.getLabelIds());
                            // Upsert keyed on userId and the server's replyId: the row is inserted
                            // when it is new and updated in place otherwise.
                            if (!ShortcutReplyDao.hasReplyId(context, userId, response.getReplyId())){
                                ShortcutReplyDao.insertReply(context, response.getContent(),
                                        userId, response.getType(), response.getCreateTime(),
                                        response.getRecentUserTime(), response.getLabelIds(), response.getReplyId());
                            } else {
                                ShortcutReplyDao.updateReply(context, response.getContent(), userId,
                                        response.getCreateTime(), response.getRecentUserTime(), response.getLabelIds(), response.getReplyId());
                            }
                            loadingDialog.dismiss();
                            ToastUtils.showShortToast(context, "更新成功");
                            // The reply is reloaded from the database, so the details screen shows
                            // the stored row rather than the raw response.
                            openDetails(ShortcutReplyDao.getReply(context, userId, response.getReplyId()));
                        }
                    });
        }

    }

    /**
     * 打开单条快捷回复详情界面
     */
    private void openDetails(ShortcutReplyDbBean shortcutReplyDbBean){
        // Finishing first keeps this edit screen out of the back stack. FLAG_ACTIVITY_CLEAR_TOP
        // removes any activities above an existing details screen in the task before that screen
        // is shown again.
        finish();
        Intent intent = new Intent(context, ShortcutReplyDetailsActivity.class);
        intent.putExtra("shortcutReplyDbBean",shortcutReplyDbBean);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startIntent(intent);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }

}
