/*
 * Lets the user edit the remark name of the patient passed in the launching intent, and sends it
 * through a remark request only when the trimmed text differs from the stored remark. The header's
 * right button and the popup's save button both call submitName. The header's back button and the
 * back key call showExitConfirm, which closes at once when nothing changed and otherwise hides the
 * keyboard and shows the save popup. After the request succeeds, onSucess hands off to
 * onNameModified, which updates the local record, dispatches a refresh event and closes the
 * screen.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.db.FocusPatientDao;
import com.pribelio.doctor.protocol.FocusRemarkRequest;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.utils.MessageCenter;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.SavePopupWindow;

/**
 * The activity is its own click, text-change and request-success listener, so the handlers below
 * serve the delete icon, the popup buttons and the remark request alike.
 */
public class ModifyPatientNameActivity extends BaseActivity implements TextWatcher,Request.SuccessResponseListner {
    private EditText nameEdit;
    private ImageView deleteImage;
    private SavePopupWindow savePopup;
    private MessageCenter eventDispatcher;
    private InputMethodManager inputMethodManager;

    private FocusPatient patient;

    /**
     * The patient goes into the intent under the key "patient", which loadPatient reads back as a
     * Parcelable.
     */
    public static void start(Activity activity, FocusPatient patient) {
        Intent intent = new Intent(activity, ModifyPatientNameActivity.class);
        intent.putExtra("patient",patient);
        activity.startActivity(intent);
    }

    private void initViews(){
        nameEdit = (EditText) findViewById(R.id.name_edit);
        deleteImage = (ImageView)findViewById(R.id.name_edit_delete_img);
        savePopup = new SavePopupWindow(this);
    }

    private void bindListeners(){
        deleteImage.setOnClickListener(this);
        savePopup.setOnButtonClickListener(this);
        nameEdit.addTextChangedListener(this);
    }

    /**
     * Fills the field with any existing remark and puts the cursor after its last character; when
     * the intent carries no patient the screen finishes.
     */
    private void loadPatient(){
        patient = getIntent().getParcelableExtra("patient");
        if(patient != null) {
            if (!TextUtils.isEmpty(patient.getRemarkName())) {
                nameEdit.setText(patient.getRemarkName());
                nameEdit.setSelection(patient.getRemarkName().length());
            }
        }else {
            finish();
        }
    }

    private void submitName(){
        String textName = nameEdit.getText().toString().trim();
        // Counts as unchanged when the trimmed text equals the current remark, or when the remark
        // is blank and the text is empty; e.g. remark "Li" and input " Li " finish without sending
        // anything.
        if (textName.equals(patient.getRemarkName()) || (StringUtils.isBlank(patient.getRemarkName())&&textName.equals(""))) {
            finish();
            return;
        }
        // The loading dialog stays up until onNameModified dismisses it after the request
        // succeeds.
        loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
        FocusRemarkRequest request = new FocusRemarkRequest(this);
        // The listener is registered under request code 23, and its onSucess call leads to
        // onNameModified.
        request.registerListener(23, this, this);
        request.setFocusId(patient.getFocusId());
        request.setRemarkName(textName);
        request.submit();
    }

    private void postRefreshEvent(){
        eventDispatcher.dispatch(24,27,1073,null);
    }

    private void showExitConfirm(){
        String textName = nameEdit.getText().toString().trim();
        if (textName.equals(patient.getRemarkName()) || (StringUtils.isBlank(patient.getRemarkName())&&textName.equals(""))) {
            finish();
            return;
        }
        // Pan mode with a hidden input state keeps the window from resizing while the popup
        // appears over it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //隐藏软键盘
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        // The edit field serves only as the anchor for the window; the zero offsets place the
        // popup at the window origin.
        savePopup.showAtLocation(nameEdit, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerTitleLayout) {
        super.setTitleBackListener(headerTitleLayout);
        headerTitleLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitConfirm();
            }
        }).setTitle("编辑备注名").setRightText("完成").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitName();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_manager_name);
        eventDispatcher = MessageCenter.getInstance();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
        bindListeners();
        loadPatient();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the confirm prompt alone decides whether the screen
        // closes.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            showExitConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.name_edit_delete_img:
                // Clearing the text also fires afterTextChanged, which would hide the icon as
                // well.
                nameEdit.setText("");
                deleteImage.setVisibility(View.GONE);
                break;
            // Discarding closes the screen and leaves the stored remark as it was.
            case R.id.no_save_btn:
                savePopup.dismiss();
                finish();
                break;
            case R.id.save_btn:
                submitName();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Uses the trimmed length, so a field holding only spaces, such as "   ", still hides the
        // delete icon.
        if(s.toString().trim().length()>0){
            deleteImage.setVisibility(View.VISIBLE);
        }else{
            deleteImage.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the field again and stores its trimmed text in the local patient record before the
     * popup and dialog are closed.
     */
    public void onNameModified(int requestCode, Boolean success){
        String textName = nameEdit.getText().toString().trim();
        FocusPatientDao.updateRemarkName(this,patient,textName);
        savePopup.dismiss();
        loadingDialog.dismiss();
        postRefreshEvent();
        ToastUtils.showShortToast(context, "修改成功");
        finish();
    }

    /**
     * Casts the result to Boolean, so a result of any other type throws here.
     */
    @Override
    public void onSucess(int requestCode, Object result) {
        onNameModified(requestCode,(Boolean)result);
    }
}
