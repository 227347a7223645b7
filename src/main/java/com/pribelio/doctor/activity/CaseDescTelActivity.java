/*
 * Lets a doctor write and submit a case description of up to 500 characters for an appointment
 * order, sent as friendId plus text through CaseDescRequest. The friend id arrives through the
 * static field set by start rather than the intent, and onCreate restores it from saved state
 * before the layout and draft are set up. Drafts are keyed by user and friend with an empty sheet
 * id, loaded on open and saved on back. On success it dispatches an event through dataManager,
 * returns the text as editStr with result code 1 and finishes.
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
import com.pribelio.doctor.protocol.CaseDescRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.view.HeaderTitleLayout;

/**
 * 预约订单病历
 */
public class CaseDescTelActivity extends BaseCommonActivity implements View.OnTouchListener {

    /**
     * This is static, not an intent extra, so it stays shared by every instance. It is saved with
     * the instance state so it is restored if the process is recreated.
     */
    private static long friendId;

    /**
     * friendId is assigned before startActivityForResult because onCreate and loadDraft read it;
     * request code 0 comes back to the caller.
     */
    public static void start(Activity activity, long friendId) {
        CaseDescTelActivity.friendId = friendId;
        activity.startActivityForResult(new Intent(activity, CaseDescTelActivity.class), 0);
    }

    /**
     * Runs 100 ms later on a Handler bound to the calling thread's looper; true toggles the
     * keyboard on, false hides it through the view's window token.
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

    private EditText    editText;
    private TextView    wordNumberTips;
    private View        paddingTopEmptyView;
    /**
     * Row id of the loaded draft; stays 0 when no draft was found.
     */
    private int         draftId;
    private boolean     submitting = false;

    /**
     * 更新字数提示
     */
    private void updateWordCount(CharSequence cs) {
        // Counts untrimmed text, so "abc " shows "4 / 500"; red appears only at exactly 500, the
        // cap set in initStateLayout.
        wordNumberTips.setText(cs.length() + " / 500");
        if (cs.length() == 500) {
            wordNumberTips.setTextColor(getColorRes(R.color.eh_red));
        } else {
            wordNumberTips.setTextColor(getColorRes(R.color.eh_dark));
        }
    }

    private void submitContent(String content) {
        submitting = true;
        // Skipped entirely when ClickUtil.isFastClick() reports a click too soon after the
        // previous one.
        if (!ClickUtil.isFastClick()) {
            hideSoftInputView(editText);
            showLoadingDialog();
            CaseDescRequest request = new CaseDescRequest(this);

            request.registerListener(164, new Request.SuccessResponseListner<ResultStatus>() {
                @Override
                public void onSucess(int responseCode, ResultStatus result) {
                    // Fixed codes are dispatched to dataManager before the screen closes.
                    dataManager.dispatch(500, 0, 1063, null);
                    dismissLoadingDialog();
                    // The caller receives result code 1, not RESULT_OK, with the untrimmed text as
                    // editStr.
                    setResult(1, getIntent().putExtra("editStr", content));
                    finish();
                }
            }, this);
            request.setParams(friendId, content);
            request.submit();
        }
    }

    private void subscribeRefresh(){
    }

    private void initStateLayout() {
        editText = (EditText) findView(R.id.mr_edit_text);
        wordNumberTips = (TextView) findView(R.id.mr_word_number_tips);
        paddingTopEmptyView = findView(R.id.padding_top_empty_view);
        // Runs before the watcher is attached, so loadDraft refreshes the counter and submit
        // button itself.
        loadDraft();
        editText.setOnTouchListener(this);
        applyStatusBarHeight();
        // Caps input at 500 characters, the limit the counter shows.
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
                // Trimmed text drives the submit button, so whitespace-only input keeps it
                // disabled.
                updateSubmitState(s.toString().trim());
            }
        });
    }

    private void requestInputFocus(){
        editText.setFocusable(true);
        editText.requestFocus();
        // Shows the keyboard only if focus was really gained, otherwise hides it.
        toggleSoftInput(editText, editText.isFocused());
    }

    private void loadDraft() {
        // The sheet part of the key is the empty string, so there is one draft per user and
        // friend.
        ChatQuickDraftDbBean draft = QuickChatDao.queryChatDraft(context, app.getUserId(), friendId, "");
        if (draft != null) {
            String chatContent = draft.getChatContent();
            editText.setText(chatContent);
            draftId = draft.getId();
            editText.setSelection(chatContent.length());
            updateSubmitState(chatContent);
            updateWordCount(chatContent);
        }
    }

    private void saveDraft() {
        String content = editText.getText().toString().trim();
        String str = QuickChatDao.getChatDraft(context, app.getUserId(), friendId, "");
        // No stored draft and empty text writes nothing; no draft and text inserts; draft and text
        // updates; a draft holding "" with empty text is skipped; a draft holding "abc" with empty
        // text is updated to "".
        if (str != null || !content.equals("")) {
            if ((!content.equals("") || !"".equals(str))) {
                if (str != null) {
                    QuickChatDao.updateChatDraft(context, app.getUserId(), friendId, "", content);
                } else {
                    QuickChatDao.insertChatDraft(context, app.getUserId(), friendId, "", content);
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
                // Submits untrimmed text, while saveDraft stores it trimmed.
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
        if (savedInstanceState != null) {
            // Falls back to the current static value when the bundle lacks the key; this must
            // happen before initStateLayout loads the draft.
            friendId = savedInstanceState.getLong("friendId", friendId);
        }
        setContentView(R.layout.activity_case_desc_tel);

        initStateLayout();
        subscribeRefresh();
        requestInputFocus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("friendId", friendId);
    }

    @Override
    public void onFailure(int requestId, int errorType, int errorCode, String msg) {
        super.onFailure(requestId, errorType, errorCode, msg);
        // Calls the inherited no-argument toggleSoftInput, not the two-argument one defined here.
        toggleSoftInput();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only a drag below 350 px in view coordinates hides the keyboard; returning false
                // leaves the touch to the EditText.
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
