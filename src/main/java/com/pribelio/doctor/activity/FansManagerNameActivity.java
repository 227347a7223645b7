/*
 * Edits the remark name of one contact and saves it both on the server and in the local contact
 * database. The intent supplies the contact bean ("infos") and the name currently shown
 * ("remarkName"); that name becomes `originalName`, the baseline for deciding whether anything
 * changed. The "完成" header button is enabled only when the text is non-empty and differs from the
 * original. Saving checks for 1 to 12 characters, sends a `ModifyRemarkRequest`, and on the
 * response with id 23 updates `ContactDao`, then finishes with `RESULT_OK`. Leaving with changed
 * text through Back or the header arrow opens a `SavePopupWindow` whose buttons route to
 * `onClick`, where one discards and the other saves.
 */
package com.pribelio.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.db.ContactDao;
import com.pribelio.doctor.db.bean.ContactFriendDbBean;
import com.pribelio.doctor.protocol.ModifyRemarkRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.SavePopupWindow;

/**
 * 修改备注
 *
 */
public class FansManagerNameActivity extends BaseActivity implements
        TextWatcher, Request.FailResponseListner, Request.SuccessResponseListner {
    /**
     * Stays null when no bean was passed; `afterTextChanged` then never enables saving.
     */
    private String originalName;
    EditText nameEdit;
    private InputMethodManager inputMethodManager;
    private ImageView deleteImage;
    private SavePopupWindow discardPopup;

    private ContactFriendDbBean friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_manager_name);
        bindViews();
        bindClicks();
        loadIntentData();
    }

    private void bindViews() {
        setupHeader("", new BackClickListener(this), "编辑用户名", null,
                R.color.transparent, "完成",
                new SaveClickListener(this));
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        nameEdit = (EditText) findView(R.id.name_edit);
        deleteImage = (ImageView) findViewById(R.id.name_edit_delete_img);
        discardPopup = new SavePopupWindow(this);
    }

    private void bindClicks() {
        deleteImage.setOnClickListener(this);
        // The popup's "no save" and "save" buttons arrive in `onClick` under `R.id.no_save_btn`
        // and `R.id.save_btn`.
        discardPopup.setOnButtonClickListener(this);
        nameEdit.addTextChangedListener(this);
    }

    /**
     * load intent data
     */

    private void loadIntentData() {
        Intent receiver = getIntent();
        friend = (ContactFriendDbBean) receiver.getSerializableExtra("infos");
        if (friend != null) {
            String name = receiver.getStringExtra("remarkName");
            // Calling `setText` fires `afterTextChanged` while `originalName` is still unset, so
            // the button stays disabled for the prefilled text; assigning `originalName` first
            // would give the same disabled result through the equality check.
            nameEdit.setText(name);
            originalName = name;
            // Places the cursor after the prefilled name.
            nameEdit.setSelection(originalName.length());
        }
    }

    /**
     * save user name
     */
    final void saveName() {
        if (friend != null) {
            String userName = nameEdit.getText().toString();
            // The length is counted in chars: "ab" is accepted, a 13-character name gets the range
            // toast, and an empty field gets its own message below.
            if (userName.length() > 0 && userName.length() <= 12) {
                loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
                ModifyRemarkRequest request = new ModifyRemarkRequest(this);
                request.registerListener(23, this,
                        this);
                request.setUserId(userId);
                request.setClientId(friend.getClientId());
                // `userName` is non-empty at this point, so `resolveName` returns it unchanged;
                // its fallback applies only to an empty string.
                request.setRemark(resolveName(userName));
                request.submit();
            } else if (userName.length() == 0) {
                if (discardPopup.isShowing()) {
                    // Closes the popup when the save came from it, since no request will follow.
                    discardPopup.dismiss();
                }
                ToastUtils.showShortToast(context, "暂时无法清空备注");

            } else {
                ToastUtils.showShortToast(context, "昵称长度应在1-12个字之内");
            }
        }
    }

    private String resolveName(String userName) {
        // For an empty input this falls back to the remark name, then the nickname, then the
        // client id.
        return userName.length() == 0 ? AppHelper.firstNonEmpty(friend.getFriendName(), friend.getFriendNickName(),
                friend.getClientId()) : userName;
    }

    /**
     * Responses are dispatched by the id given to `registerListener`; only 23 is handled.
     */
    public void handleResponse(int msgType, ResultStatus response) {
        switch (msgType) {
            case 23:
                // The local database receives the field's text at response time, which is the
                // value that was sent unless it was edited meanwhile.
                String userName = nameEdit.getText().toString();
                ContactDao.updateRemarkName(context, userId,
                        friend.getClientId(), userName);
                loadingDialog.dismiss();
                ToastUtils.showShortToast(context, "修改成功");
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSucess(int requestId, Object result) {
        // The raw `SuccessResponseListner` delivers an `Object`, so it is cast to the expected
        // `ResultStatus`.
        handleResponse(requestId, (ResultStatus) result);
    }

    @Override
    public void onFailure(int requestId, int statusCode, int httpCode,
                          String msg) {
        loadingDialog.dismiss();
        if (statusCode > -4) {
            ToastUtils.showLongToast(context, getStringRes(R.string.network_exception));
        } else {
            ToastUtils.showLongToast(context, msg);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.no_save_btn:
                finish();
                break;
            case R.id.save_btn:
                saveName();
                break;
            case R.id.name_edit_delete_img:
                nameEdit.setText("");
                // Toggles the soft keyboard after clearing the text.
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                titleLayout.setRightTextEnabled(false);
                deleteImage.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String userName = nameEdit.getText().toString();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkAndExit(userName);
            // Back is consumed so the default finish does not run; `checkAndExit` decides between
            // closing and asking.
            return true;
        }
        // Keys other than Back continue through the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void checkAndExit(String userName) {
        // Unchanged text closes at once; changed text first hides the keyboard so the popup is not
        // covered, then shows the popup at the window's top-left corner.
        if (!userName.equals(originalName)) {
            inputMethodManager.hideSoftInputFromWindow(
                    nameEdit.getWindowToken(), 0);
            discardPopup.showAtLocation(deleteImage, Gravity.NO_GRAVITY, 0, 0);
        } else {
            finish();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Saving is disabled with no baseline, unchanged text or an empty field: with original
        // "Li", typing "Li" disables the button and "Lin" enables it.
        if (TextUtils.isEmpty(originalName) || originalName.equals(s.toString())
                || s.length() == 0) {
            titleLayout.setRightTextEnabled(false);
        } else {
            titleLayout.setRightTextEnabled(true);
        }
        // The clear icon appears only when there is something to clear.
        if (s.length() > 0) {
            deleteImage.setVisibility(View.VISIBLE);
        } else {
            deleteImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    private static class BackClickListener implements View.OnClickListener {
        private final FansManagerNameActivity activity;

        BackClickListener(FansManagerNameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The header arrow uses the same unsaved-change check as the hardware Back key.
            activity.checkAndExit(activity.nameEdit.getText().toString());
        }
    }

    private static class SaveClickListener implements View.OnClickListener {
        private final FansManagerNameActivity activity;

        SaveClickListener(FansManagerNameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Uses the same validation and request as the popup's save button.
            activity.saveName();
        }
    }
}
