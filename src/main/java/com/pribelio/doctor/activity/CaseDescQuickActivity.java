/*
 * Lets a doctor write a case description of up to 500 characters for one sheet and submit it with
 * SubmitCaseRequest, handing the text back to the caller. onCreate resolves sheetUuid, then
 * initStateLayout reads friendId, finds the views, loads any stored draft and attaches the touch
 * and text listeners; requestInputFocus then raises the keyboard. A text watcher keeps the counter
 * and the title bar's submit button in step with the text. Back saves the trimmed text as a draft,
 * while a successful submit returns RESULT_OK with an editStr extra and finishes without writing
 * the draft.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseCommonActivity;
import com.pribelio.doctor.db.bean.ChatQuickDraftDbBean;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.protocol.SubmitCaseRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.view.HeaderTitleLayout;

/**
 *病例描述， 快速接单
 */
public class CaseDescQuickActivity extends BaseCommonActivity implements View.OnTouchListener {

    /**
     * The extras are read back under the same keys: sheetUuId in onCreate and friendid in
     * initStateLayout; request code 1200 is what the caller's onActivityResult receives.
     */
    public static void start(Activity activity, long friendId, String sheetUuId) {
        Intent intent = new Intent(activity, CaseDescQuickActivity.class);
        intent.putExtra("sheetUuId", sheetUuId);
        intent.putExtra("friendid", friendId);
        activity.startActivityForResult(intent, 1200);
    }

    /**
     * Runs 100 ms later on a Handler bound to the calling thread's looper. With inputing true it
     * toggles the keyboard, showing it when hidden; otherwise it hides it through the given view's
     * window token.
     */
    private void toggleSoftInput(final View editText, final boolean inputing) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (inputing) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }, 100);
    }

    /**
     * Must be set before initStateLayout runs, because loadDraft uses it as part of the draft key.
     */
    private String      sheetUuid;
    private EditText    editText;
    private TextView    wordNumberTips;
    private View        paddingTopEmptyView;
    /**
     * Row id of the loaded draft; stays 0 when no draft was found.
     */
    private int         draftId;
    private boolean     submitting = false;
    /**
     * Read from the friendid extra, 0 if absent, before loadDraft needs it for the draft key.
     */
    private long        friendId;

    /**
     * 更新字数提示
     */
    private void updateWordCount(CharSequence cs) {
        // Counts the raw, untrimmed text, so "abc " shows "4 / 500"; the colour turns red only at
        // exactly 500, the cap set in initStateLayout.
        wordNumberTips.setText(cs.length() + " / 500");
        if (cs.length() == 500) {
            wordNumberTips.setTextColor(getColorRes(R.color.eh_red));
        } else {
            wordNumberTips.setTextColor(getColorRes(R.color.eh_dark));
        }
    }

    private void submitContent(String content) {
        submitting = true;
        // The whole submit is skipped when ClickUtil.isFastClick() reports a click too soon after
        // the previous one.
        if (!ClickUtil.isFastClick()) {
            hideSoftInputView(editText);
            showLoadingDialog();
            SubmitCaseRequest request = new SubmitCaseRequest(this);

            // On success the loading dialog closes and the untrimmed content returns to the caller
            // as editStr with RESULT_OK; failures reach onFailure through this listener.
            request.registerListener(168, new Request.SuccessResponseListner<ResultStatus>() {
                @Override
                public void onSucess(int responseCode, ResultStatus result) {
                    dismissLoadingDialog();
                    setResult(Activity.RESULT_OK, getIntent().putExtra("editStr", content));
                    finish();
                }
            }, this);
            request.setCaseInfo(sheetUuid, content);
            request.submit();
        }
    }

    private void subscribeRefresh(){
    }

    private void initStateLayout() {
        friendId = getIntent().getLongExtra("friendid", 0);
        editText = (EditText) findView(R.id.mr_edit_text);
        wordNumberTips = (TextView) findView(R.id.mr_word_number_tips);
        paddingTopEmptyView = findView(R.id.padding_top_empty_view);
        // loadDraft runs before the text watcher is attached, so it updates the counter and submit
        // button itself.
        loadDraft();
        editText.setOnTouchListener(this);
        applyStatusBarHeight();
        // Caps input at 500 characters, the same limit the counter shows.
        StringUtils.setMaxLengthWithToast(context, editText, 500, "提交内容不能超过500字");
    }
    /**
     * 为输入框添加文字监听
     */
    private void applyStatusBarHeight() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateWordCount(s);
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The submit button sees trimmed text, so whitespace-only input keeps it disabled,
                // while the counter uses the raw text.
                updateSubmitState(s.toString().trim());
            }
        });
    }

    private void requestInputFocus(){
        editText.setFocusable(true);
        editText.requestFocus();
        // Passes whether focus was really gained: focused shows the keyboard, otherwise it is
        // hidden.
        toggleSoftInput(editText, editText.isFocused());
    }

    private void loadDraft() {
        // The key is user id, friendId and sheetUuid, so each sheet keeps its own draft.
        ChatQuickDraftDbBean draft = QuickChatDao.queryChatDraft(context, app.getUserId(), friendId, sheetUuid);
        if (draft != null) {
            String chatContent = draft.getChatContent();
            editText.setText(chatContent);
            draftId = draft.getId();
            // Places the cursor after the restored text.
            editText.setSelection(chatContent.length());
            updateSubmitState(chatContent);
            updateWordCount(chatContent);
        }
    }

    private void saveDraft() {
        String content = editText.getText().toString().trim();
        String str = QuickChatDao.getChatDraft(context, app.getUserId(), friendId, sheetUuid);
        // A non-null str means a stored draft exists. No draft and empty text: nothing written. No
        // draft and text: insert. Draft and text: update. Draft holding "" and empty text:
        // skipped. Draft holding "abc" and empty text: updated to "", clearing it.
        if (str != null || !content.equals("")) {
            if ((!content.equals("") || !"".equals(str))) {
                if (str != null) {
                    QuickChatDao.updateChatDraft(context, app.getUserId(), friendId, sheetUuid, content);
                } else {
                    QuickChatDao.insertChatDraft(context, app.getUserId(), friendId, sheetUuid, content);
                }
            }
        }
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout titleLayout) {
        super.setTitleBackListener(titleLayout);
        titleLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }).setTitle("病历填写").setRightText("提交").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits the untrimmed text, whereas drafts store the trimmed text.
                submitContent(editText.getText().toString());
            }
        }).setRightTextEnabled(false);
    }

    public void updateSubmitState(String state) {
        // Does nothing while the title layout does not exist yet.
        if (getTitleLayout() != null) {
            if (state.length() == 0) {
                getTitleLayout().setRightTextEnabled(false);
            } else {
                getTitleLayout().setRightTextEnabled(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        hideSoftInput();
        //先保存草稿再退出
        saveDraft();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_desc_quick);

        // After recreation the id comes from the value written in onSaveInstanceState, otherwise
        // from the launch intent.
        if(savedInstanceState != null){
            sheetUuid = savedInstanceState.getString("sheetUuId");
        }else{
            sheetUuid = getIntent().getStringExtra("sheetUuId");
        }
        initStateLayout();
        subscribeRefresh();
        requestInputFocus();
    }

    @Override
    public void onFailure(int requestId, int errorType, int errorCode, String msg) {
        super.onFailure(requestId, errorType, errorCode, msg);
        // A failed submit calls the inherited no-argument toggleSoftInput, not the two-argument
        // one defined here.
        toggleSoftInput();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("sheetUuId", sheetUuid);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only a drag below 350 px in the view's own coordinates hides the keyboard;
                // returning false lets the EditText still handle the touch for scrolling and
                // cursor placement.
                if (event.getY() > 350) {
                    hideSoftInputView(view);
                }
                break;
            default:
                break;
        }
        return false;
    }
}
