/*
 * Reuses the password-change screen for a logged-out user by showing an extra phone field,
 * prefilled from the saved user-name preference.
 */
package com.pribelio.doctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.R;

/**
 * 找回密码：未登录时在修改密码页上先填手机号（即用户 id），验证码和新密码的流程与修改密码相同。
 */
public class FindPassActivity extends ModifyPassWordActivity {
    private EditText phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneInput = (EditText) findView(R.id.find_pass_phone);
        phoneInput.setVisibility(View.VISIBLE);
        phoneInput.setText(PrefsHelper.getString(this, "key_is_sava_user_name"));
    }

    @Override
    public void onClick(View v) {
        // userId is refreshed from the field on every click, before the parent handles it, so
        // whatever the parent's click handling reads from userId is the typed, trimmed number.
        userId = phoneInput.getText().toString().trim();
        super.onClick(v);
    }
}
