/*
 * Logs a doctor in, checking the phone-number user name and the password both while the user types
 * and when the user taps the button. A successful login runs a chain of steps. The server session
 * is stored on the application object, the message service is started, and the doctor profile is
 * requested. When that profile arrives, the loading dialog closes and the home page opens.
 * Alongside this, free-record states are synced into the local chat records and the stored focused
 * patients are cleared. Each time the screen is created, the stored login info is reset and the
 * last entered user name is restored.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.db.FocusPatientDao;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.protocol.FreeRecordStateRequest;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.protocol.LoginRequest;
import com.pribelio.doctor.protocol.bean.FileAttachment;
import com.pribelio.doctor.protocol.bean.FreeRecordStateEntity;
import com.pribelio.doctor.service.NewMsgNotifyReceiverService;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.utils.KeyboardHeightWatcher;
import com.pribelio.doctor.utils.PhoneUtil;
import com.pribelio.doctor.utils.ToastUtils;

import java.util.List;

public class LoginActivity extends BaseActivity implements KeyboardHeightWatcher.KeyboardListener {
    private Button loginButton;
    private EditText usernameInput;
    private EditText passwordInput;
    private TextView forgetPassLink;

    private TextView versionText;
    public DoctorApplication app;
    private ImageView clearUsernameButton, clearPasswordButton;

    private KeyboardHeightWatcher keyboardHelper;
    private RelativeLayout parentLayout;
    private ScrollView scrollView;

    /**
     * Tapping the scroll area hides the keyboard. The listener returns false, so the touch still
     * reaches the ScrollView and scrolling keeps working.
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
     * Only changes the login button background and the visibility of the clear icon. It never
     * blocks a click, and onLoginClicked validates again with toasts. This watcher uses the
     * username text untrimmed but trims the password, so a password of only spaces shows the
     * disabled background here.
     */
    private class UsernameTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            if (validateInput(s.toString(),
                    passwordInput.getText().toString().trim(), false)) {
                setLoginButtonEnabled();
            } else {
                setLoginButtonDisabled();
            }

            clearUsernameButton.setVisibility(s.length() > 0 ? View.VISIBLE
                    : View.INVISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

    }

    /**
     * Mirrors UsernameTextWatcher with the roles swapped: the username is trimmed and the password
     * is taken as typed.
     */
    private class PasswordTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            if (validateInput(usernameInput.getText().toString().trim(),
                    s.toString(), false)) {
                setLoginButtonEnabled();
            } else {
                setLoginButtonDisabled();
            }

            clearPasswordButton.setVisibility(s.length() > 0 ? View.VISIBLE
                    : View.INVISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

    }

    /**
     * Only swaps the background drawable. The button stays clickable in both states.
     */
    private void setLoginButtonEnabled() {
        loginButton.setBackgroundResource(R.drawable.shape_login_btn_enable);
    }

    private void setLoginButtonDisabled() {
        loginButton.setBackgroundResource(R.drawable.shape_login_btn_disable);
    }

    private void startMsgService() {
        final Intent service = new Intent(this, NewMsgNotifyReceiverService.class);
        service.setAction("com.pribelio.doctor.service.LOGIN_SUCCESS");
        startService(service);
    }

    /**
     * Final step of a successful login. Only when the profile arrives does the loading dialog
     * close, HomePageActivity open and this screen finish. If the request never succeeds, the
     * dialog opened in onLoginClicked stays up.
     */
    private void requestDoctorInfo(final String userName) {
        GetDoctorInfoRequest request = new GetDoctorInfoRequest(this);
        request.registerListener(33, new Request.SuccessResponseListner<GetDoctorInfoRequest.DoctorInfoEntity>() {

            @Override
            public void onSucess(int requestId, GetDoctorInfoRequest.DoctorInfoEntity response) {
                app.setDoctorInfo(response);
                loadingDialog.dismiss();
                LoginActivity.this.startActivityClass(HomePageActivity.class);
                finish();
            }
        }, this);
        request.setUserId(userName);
        request.submit();
    }

    /**
     * 登录逻辑
     *
     * @param userName
     * @param password
     */
    private void login(final String userName, final String password) {
        // Registered under request id 1. The success callback runs the rest of the login.
        LoginRequest loginRequest = new LoginRequest(context);
        loginRequest.registerListener(1, new Request.SuccessResponseListner<FileAttachment>() {
            @Override
            public void onSucess(int requestId, FileAttachment response) {
                LogUtil.debug("LoginActivity", "login onSucess requestId = " + requestId + ", response = " + response.getUserName());
                startMsgService();
                byte[] sessionBytes = response.getSessionKey();
                final int uin = response.getUin();
                final String nickName = response.getUserName();
                // The stored user id comes from the input field, not from the response. The
                // response supplies only the session key, the uin and the nickname.
                String userName = usernameInput.getText().toString().trim();
                app.setSessionBytes(sessionBytes);
                app.setUin(uin);
                app.setLoggedIn(true);
                app.setUserId(userName);
                // The session is written to preferences after the session bytes, uin, logged-in
                // flag and user id have been set on app, so all four values are saved. userId is
                // then copied into the activity's field from app.
                app.getUserSession().saveToPreferences(LoginActivity.this);
                userId = app.getUserId();
                requestDoctorInfo(userName);

                // Uses the sheet ids of the local chat records for this user, joined into one
                // string, as the query for the free-record state request.
                String sheetIds = RecordChatDao.getSheetIdsJoined(LoginActivity.this, app.getUserId());
                loadFreeRecords(sheetIds);
                FocusPatientDao.deletePatientsByUser(LoginActivity.this, app.getUserId());
                DoctorPrefs.setDoctorNickname(context, nickName);
            }
        }, this);
        loginRequest.setUserId(userName);
        loginRequest.setPassword(password);
        loginRequest.setDeviceToken(Tools.getDeviceId(this));
        loginRequest.setGetuiClientId(DoctorPrefs.getGtClientid(this));
        loginRequest.submit();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty username, then username not
     * a phone number, then empty password. toast is false for the per-keystroke checks and true
     * only on the login tap, so error toasts appear only when the user submits.
     */
    private boolean validateInput(String username, String password, boolean toast) {
        if (TextUtils.isEmpty(username)) {
            if (toast) {
                ToastUtils.showLongToast(context, getStringRes(R.string.empty_user_name));
            }

            return false;
        } else if (!PhoneUtil.isPhoneNumber(username)) {
            if (toast) {
                ToastUtils.showLongToast(context, getStringRes(R.string.no_phonenum_hint));
            }

            return false;
        } else if (TextUtils.isEmpty(password)) {
            if (toast) {
                ToastUtils.showLongToast(context, getStringRes(R.string.empty_password));
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Registered under request id 44. A null or empty response changes nothing, and only entries
     * whose state is 1 are written. For example, a response holding sheet A with state 1 and sheet
     * B with state 0 updates only A, setting it to 1.
     */
    private void loadFreeRecords(String sheetIds) {
        FreeRecordStateRequest request = new FreeRecordStateRequest(this);
        request.registerListener(44, new Request.SuccessResponseListner<List<FreeRecordStateEntity>>() {

            @Override
            public void onSucess(int requestId, List<FreeRecordStateEntity> response) {
                if (response != null && response.size() > 0) {
                    for (FreeRecordStateEntity entity : response) {
                        if (entity.getRecordState() == 1) {
                            RecordChatDao.updateRecordState(LoginActivity.this, app.getUserId(), entity.getSheetId(), 1);
                        }
                    }
                }
            }
        }, this);
        request.setUserId(app.getUserId());
        request.setSheetUuids(sheetIds);
        request.submit();
    }

    /**
     * reset login info and state
     */
    private void resetLoginState() {
        PrefsHelper.clearLoginInfo(context);
        app.deleteDoctorInfoFile();
        PrefsHelper.putBoolean(context, "first_login", true);
        DoctorPrefs.setDoctorQtcode(context, "");
    }

    /**
     * The username is trimmed but the password is sent exactly as typed. The user name is saved
     * before the request is sent, so initData restores it on the next create even if this login
     * fails.
     */
    private void onLoginClicked() {
        String userName = usernameInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();

        if (validateInput(userName, password, true)) {
            loadingDialog.setMessage("正在登录"); loadingDialog.showSafely();
            PrefsHelper.putString(this, "key_is_sava_user_name", userName);
            login(userName, password);
        }
    }

    /**
     * Scrolls by the view height plus the keyboard height; for example, 800 plus 600 gives 1400
     * pixels. ScrollView clamps the scroll to its content, so this brings the bottom of the form,
     * with the login button, into view.
     */
    @Override
    public void onKeyboardShown() {
        int height = keyboardHelper.getKeyboardHeight();
        scrollView.smoothScrollBy(0, scrollView.getHeight() + height);
    }

    @Override
    public void onKeyboardHidden() {
        LogUtil.debug("LoginActivity", "onKeyboardHide");
    }

    public void initViews() {
        loginButton = (Button) findView(R.id.login_btn);
        usernameInput = (EditText) findView(R.id.username);
        passwordInput = (EditText) findView(R.id.password);
        forgetPassLink = (TextView) findView(R.id.forget_pass);
        versionText = (TextView) findView(R.id.text_version);
        scrollView = (ScrollView) findView(R.id.login_layout);
        clearUsernameButton = (ImageView) findView(R.id.iv_username_delete);
        clearPasswordButton = (ImageView) findView(R.id.iv_password_delete);

        parentLayout = (RelativeLayout) findView(R.id.parent_layout);
        // The watcher measures the keyboard against parentLayout. It is attached here and detached
        // in onDestroy.
        keyboardHelper = new KeyboardHeightWatcher(this,
                parentLayout);

        clearUsernameButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);

        keyboardHelper.attach((KeyboardHeightWatcher.KeyboardListener) this);

        // Builds the label from three integer meta-data values. For example, VERSION_A 2,
        // VERSION_B 3 and VERSION_C 1 give "V2.3.1".
        final String version = "V"
                + Tools.getMetaDataInt(this, "VERSION_A")
                + "."
                + Tools.getMetaDataInt(this, "VERSION_B")
                + "."
                + Tools.getMetaDataInt(this, "VERSION_C");
        versionText.setText(version);
    }

    public void initListeners() {
        loginButton.setOnClickListener(this);
        forgetPassLink.setOnClickListener(this);
        scrollView.setOnTouchListener(touchListener);

        passwordInput.addTextChangedListener(new PasswordTextWatcher());
        usernameInput.addTextChangedListener(new UsernameTextWatcher());
    }

    /**
     * Must run after initViews and initListeners. Setting the restored name fires
     * UsernameTextWatcher, which needs the views and updates the button background and clear icon.
     * setSelection puts the cursor after the last character.
     */
    public void initData() {
        app = (DoctorApplication) getApplication();
        final String username = PrefsHelper.getString(this, "key_is_sava_user_name");
        if (!TextUtils.isEmpty(username)) {
            usernameInput.setText(username);
            usernameInput.setSelection(username.length());
        }

        resetLoginState();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        case R.id.iv_username_delete:
            // Clearing the text also fires the text watcher, which hides the icon as well. The
            // explicit setVisibility hides it directly either way.
            usernameInput.setText("");
            v.setVisibility(View.INVISIBLE);
            break;
        case R.id.iv_password_delete:
            passwordInput.setText("");
            v.setVisibility(View.INVISIBLE);
            break;
        case R.id.login_btn:
            onLoginClicked();
            break;
        case R.id.forget_pass:
            startActivityClass(FindPassActivity.class);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();
        initListeners();
        initData();
    }

    /**
     * Detaching stops keyboard callbacks from reaching this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (keyboardHelper != null) {
            keyboardHelper.detach();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftInput();
    }

}
