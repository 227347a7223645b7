/*
 * Lets the user rate a client for one consultation, identified by sheetUuid, with the name, head
 * image, sheet and client ids taken from the intent. The submit button's enabled state follows the
 * rating bar. On submit, a whole-star count is sent to the server, the local QuickChatDao record
 * is marked, and the screen closes without waiting for the response. The back key does nothing on
 * this screen.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.protocol.EvaluateConsultationRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;

/**
 *@description:评价用户页
 */
public class EvaluationUserActivity extends BaseActivity {

    private Button submitButton;
    private RatingBar ratingBar;
    private ImageView headImage;
    private TextView nameText;
    private String userName;
    private String headImgUrl;
    private String sheetUuid;
    private long clientId;

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerLayout) {
        super.setTitleBackListener(headerLayout);
        headerLayout.setTitle("\u8bc4\u4ef7\u7528\u6237").setLeftIcon(R.mipmap.btn_back);
    }

    /**
     * 通讯：发送评价信息到服务器
     */
    private void submitEvaluation(int starCount) {
        EvaluateConsultationRequest request = new EvaluateConsultationRequest(this);
        request.registerListener(83, new Request.SuccessResponseListner<ResultStatus>() {
            @Override
            public void onSucess(int requestId, ResultStatus response) {
                LogUtil.debug("EvaluationUserActivity", "\u8bc4\u4ef7\u6210\u529f");
            }
        }, this);
        request.setUserId(userId);
        request.setSheetUuid(sheetUuid);
        request.setClientId(clientId);
        request.setEvaluateStar(starCount);
        request.submit();
    }

    private void findViews() {
        submitButton = (Button)findView(R.id.evaluation_user_submit_btn);
        ratingBar = (RatingBar)findView(R.id.evaluation_user_ratingbar);
        headImage = (ImageView)findView(R.id.evaluation_user_head_img);
        nameText = (TextView)findView(R.id.evaluation_user_name);
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(new RatingListener());
    }

    /**
     * Enables submit for any rating above 0, so a half star enables the button even though onClick
     * truncates it to 0 and shows a toast instead of submitting.
     */
    class RatingListener implements RatingBar.OnRatingBarChangeListener {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {
            if(rating > 0){
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    }

    private void fillUserInfo(){
        Intent intent = getIntent();
        userName = intent.getStringExtra("name");
        headImgUrl = intent.getStringExtra("headImg");
        sheetUuid = intent.getStringExtra("sheetUuid");
        // A missing client id defaults to 0.
        clientId = intent.getLongExtra("clientId",0);
        nameText.setText(userName);
        ImageLoader.displayImage(headImage, headImgUrl);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.evaluation_user_submit_btn:
                float rat = ratingBar.getRating();
                // The cast drops any fraction: 3.5 stars are sent as 3 and 0.5 becomes 0.
                int iRat = (int)rat;
                if(iRat != 0){
                    // The dispatch happens before the request is built.
                    dataManager.dispatch(9, 14, 1028, null);
                    submitEvaluation(iRat);
                    // The local record is marked and the screen closes right after submit,
                    // whatever the server later answers.
                    QuickChatDao.markEvaluated(context, clientId, userId, sheetUuid);
                    QuickChatDao.setRecordState(this, clientId, userId, sheetUuid);
                    finish();
                } else {
                    ToastUtils.showShortToast(context, "\u8bf7\u9009\u62e9\u8bc4\u5206");
                    return;
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_user);
        findViews();
        bindListeners();
        fillUserInfo();
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onFailure(int requestId, int errorCode, int errorStatusCode, String errorMsg) {
        // Does not call the base handler; a failed submit only dismisses the loading dialog,
        // because the screen has already been closed.
        loadingDialog.dismiss();
    }
}
