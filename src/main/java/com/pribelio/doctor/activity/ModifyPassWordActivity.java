/*
 * Lets the user set a new password using a verification code sent by SMS, then sends them back to
 * a fresh login screen. The send-code button requests a code, and only a successful response
 * starts a 60-second countdown that locks the button and shows the seconds left. The OK button
 * checks the two password fields and the code, then submits the reset for the current userId.
 * Success clears the task down to LoginActivity. The keyboard watcher hides the title while the
 * keyboard is shown, and onDestroy stops both the timer and the watcher.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.chat.ActivityStack;
import com.pribelio.doctor.protocol.ResetPasswordRequest;
import com.pribelio.doctor.protocol.VerifyCodeRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.utils.KeyboardHeightWatcher;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.utils.ToastUtils;

public class ModifyPassWordActivity extends BaseActivity implements
        KeyboardHeightWatcher.KeyboardListener {
    private EditText newPassInput, confirmPassInput, codeInput;
    private Button okButton, sendCodeButton;
    private RelativeLayout contentLayout;
    private ImageView backButton;

    private CodeCountDownTimer countDownTimer;
    private KeyboardHeightWatcher keyboardHelper;
    private TextView titleText;

    /**
     * Tapping the content area hides the keyboard. The listener returns false, so the touch still
     * reaches the layout's normal handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hideSoftInput();
                break;
            }
            return false;
        }
    };

    /**
     * Registered under request id 26, using the userId field held by the base activity. The
     * loading dialog is shown before submit and closed only on success.
     */
    private void requestPasswordChange(final String password,
            final String token) {
        loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
        ResetPasswordRequest request = new ResetPasswordRequest(this);
        request.registerListener(
                26,
                new Request.SuccessResponseListner<ResultStatus>() {

                    @Override
                    public void onSucess(int requestId, ResultStatus response) {
                        loadingDialog.dismiss();
                        ToastUtils.showShortToast(context,
                                "登录密码已修改成功\n请用新的密码登录");
                        Intent intent = new Intent(context,
                                LoginActivity.class);
                        // CLEAR_TASK with NEW_TASK starts LoginActivity as the root of a new,
                        // empty task. ActivityStack is also told to finish everything except
                        // LoginActivity, so no screen from the old session can be reached with
                        // Back.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startIntent(intent);
                        ActivityStack.getInstance().finishAllExcept(
                                LoginActivity.class);
                        finish();

                    }
                }, this);
        request.setUserId(userId);
        request.setPassword(password);
        request.setAuthCode(token);
        request.submit();
    }

    /**
     * Checks run in order and stop at the first failure, each showing a toast and focusing the
     * field at fault. For example, "abc12" typed twice fails the length check, because 5 is below
     * 6, before equality is tested. The length check counts the untrimmed new password, so spaces
     * count toward the range of 6 to 16 characters.
     */
    private boolean validateInputs(String newPass, String ackPass,
            String token) {
        if (StringUtils.isBlank(newPass)) {
            ToastUtils.showShortToast(context, "请输入新密码!");
            newPassInput.requestFocus();
            return false;
        } else if (StringUtils.isBlank(ackPass)) {
            ToastUtils.showShortToast(context, "请重复新密码!");
            confirmPassInput.requestFocus();
            return false;
        } else if (newPass.length() < 6 || newPass.length() > 16) {
            ToastUtils.showShortToast(context, "密码长度为6-16位!");
            newPassInput.requestFocus();
            return false;
        } else if (!newPass.equals(ackPass)) {
            ToastUtils.showShortToast(context, "两次输入的新密码不同，请重新输入!");
            confirmPassInput.requestFocus();
            return false;
        } else if (StringUtils.isBlank(token)) {
            ToastUtils.showShortToast(context, "请正确输入验证码!");
            codeInput.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initViews();
        initListeners();
    }

    private void initViews() {
        newPassInput = (EditText) findView(R.id.new_pass_one);
        confirmPassInput = (EditText) findView(R.id.new_pass_two);
        codeInput = (EditText) findView(R.id.modify_pass_code);
        sendCodeButton = (Button) findView(R.id.modify_pass_code_btn);
        okButton = (Button) findView(R.id.modify_pass_ok_btn);
        contentLayout = (RelativeLayout) findView(R.id.modify_pass_layout);
        backButton = (ImageView) findView(R.id.iv_back);
        // The timer covers 60000 ms and ticks every 1000 ms, which gives the send button its
        // 60-second lockout.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        keyboardHelper = new KeyboardHeightWatcher(this,
                contentLayout);
        titleText = (TextView) findView(R.id.modify_pass_title_text);
    }

    private void initListeners() {
        okButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        contentLayout.setOnTouchListener(touchListener);
        keyboardHelper.attach((KeyboardHeightWatcher.KeyboardListener) this);
    }

    /**
     * Registered under request id 499. The countdown starts only when a code is reported sent, so
     * a failed request leaves the button clickable. The null check covers a response that arrives
     * after onDestroy has cleared the timer.
     */
    private void requestVerifyCode() {
        VerifyCodeRequest request = new VerifyCodeRequest(this);
        request.registerListener(499,
                new Request.SuccessResponseListner<String>() {

                    @Override
                    public void onSucess(int requestId, String response) {
                        ToastUtils.showLongToast(context, "已发送短信到您的手机");
                        if (countDownTimer != null) {
                            countDownTimer.start();
                        }
                    }
                }, this);
        request.setUserId(userId);
        request.submit();
    }

    @Override
    public void onKeyboardShown() {
        titleText.setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardHidden() {
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.modify_pass_code_btn:
            requestVerifyCode();
            break;
        case R.id.modify_pass_ok_btn:
            // The passwords are taken exactly as typed and only the code is trimmed, so
            // surrounding spaces count as part of the new password.
            String newPass = newPassInput.getText().toString();
            String ackPass = confirmPassInput.getText().toString();
            String code = codeInput.getText().toString().trim();
            if (validateInputs(newPass, ackPass, code)) {
                requestPasswordChange(newPass, code);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Canceling stops onTick and onFinish from touching the button after the activity is gone.
        // Setting the timer to null stops a late verify-code response from starting it again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (keyboardHelper != null) {
            keyboardHelper.detach();
        }
    }

    /**
     * Drives the send-code button: during the countdown the button shows the disabled background
     * and ignores clicks. When the countdown ends, it is enabled again and shows "重新获取".
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setBackgroundResource(R.drawable.shape_login_btn_enable);
            sendCodeButton.setClickable(true);
            sendCodeButton.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setBackgroundResource(R.drawable.shape_login_btn_disable);
            sendCodeButton.setClickable(false);
            // Integer division drops the fraction, so 59500 ms remaining shows as "重发(59s)".
            sendCodeButton.setText("重发(" + millisUntilFinished / 1000
                    + "s)");
        }
    }

}
