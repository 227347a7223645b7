/*
 * Shows a modal, dialog-style screen. When its button is tapped, it records locally that the user
 * has seen the subsidy rules at the given server version, then fetches the rules address and opens
 * it in a web page. Back presses and touches outside are ignored, so the button is the only way
 * out. The screen finishes after a non-null response or after any failure. requestPending guards
 * the button so that one tap starts at most one request.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.protocol.AccountDetailsRequest;
import com.pribelio.doctor.protocol.bean.AccountDetailsEntity;
import com.pribelio.doctor.utils.ToastUtils;

public class UpdateRulesDialogActivity extends BaseActivity {
    private Button confirmButton;

    private String userId;
    private int svrVersion;
    private boolean requestPending = true;

    /**
     * Request code 75 ties the success listener to this submission, and errors reach onFailure
     * because the activity is passed as the fail listener. A null result neither finishes the
     * screen nor resets the guard.
     */
    private void requestRules(String userId) {
        final AccountDetailsRequest accountDetailsRequest = new AccountDetailsRequest(this);
        accountDetailsRequest.registerListener(75, new Request.SuccessResponseListner<AccountDetailsEntity>() {
            @Override
            public void onSucess(int requestCode, AccountDetailsEntity result) {
                if (result != null) {
                    requestPending = true;

                    final String url = result.getRulesUrl();
                    if (TextUtils.isEmpty(url)) {
                        ToastUtils.showLongToast(context, "未能获取有效的补贴细则访问地址,请稍候再试");
                    } else {
                        final Intent intent = new Intent(context, NormalWebActivity.class);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    }

                    finish();
                }
            }
        }, this);
        accountDetailsRequest.setUserId(userId);
        accountDetailsRequest.submit(true);
    }

    private void initViews() {
        confirmButton = (Button) findView(R.id.dialog_message_btn);
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
    }

    private void readIntentExtras() {
        requestPending = true;

        final Intent it = getIntent();
        userId = it.getStringExtra("userId");
        svrVersion = it.getIntExtra("svrVersion", 0);
    }

    /**
     * Keeps one row per user: an existing row has its version updated, otherwise a new row is
     * inserted with svrVersion, which is 0 when the extra is absent.
     */
    private void recordRulesRead() {
        if (SubsidyRulesDao.hasRule(this, userId)) {
            SubsidyRulesDao.updateUrlVersion(this, userId, svrVersion);
        } else {
            SubsidyRulesDao.insertRule(this, userId, svrVersion);
        }
    }

    @Override
    public void onBackPressed() { }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.dialog_message_btn) {
            // Clearing the flag before the request stops repeated taps from recording and
            // submitting twice; a failure sets it back.
            if (requestPending) {
                requestPending = false;
                recordRulesRead();
                requestRules(userId);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_update_rules);

        initViews();
        // bindListeners needs confirmButton, so it must follow initViews.
        bindListeners();
        readIntentExtras();

        setFinishOnTouchOutside(false);
    }

    @Override
    public void onFailure(int requestCode, int errorCode, int subErrorCode, String errorMsg) {
        super.onFailure(requestCode, errorCode, subErrorCode, errorMsg);
        requestPending = true;
        finish();
    }
}
