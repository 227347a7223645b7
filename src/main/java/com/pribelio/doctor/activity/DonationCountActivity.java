/*
 * Lets the user pick one of three counts and submit it for a sheet id taken from the launch
 * intent, returning RESULT_OK to the caller when the server answers 0. The three count views act
 * as a single-choice group: tapping one stores its count and swaps the backgrounds so only that
 * view shows the chosen drawable. The submit button does nothing until a count is chosen and
 * ignores rapid repeated taps. A missing or negative sheet id shows a toast and closes the screen
 * before any view is bound.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.VolleyActivity;
import com.pribelio.doctor.protocol.AddReplyCountRequest;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;

/**
 * 赠送追问
 */
public class DonationCountActivity extends VolleyActivity {
    private Button donationButton;
    private long sheetId;
    /**
     * 0 means nothing is chosen yet; otherwise it holds 1, 2 or 3 to match the tapped view.
     */
    private int selectedCount = 0;
    private TextView tvCount1,tvCount2,tvCount3;

    /**
     * Started for result with request code 1300, so the caller sees RESULT_OK in onActivityResult
     * only after a successful submit.
     */
    public static void start(Activity context,long sheetId){
        Intent intent = new Intent(context, DonationCountActivity.class);
        intent.putExtra("key_sheet_id",sheetId);
        context.startActivityForResult(intent, 1300);
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerLayout) {
        super.setTitleBackListener(headerLayout);
        headerLayout.setTitle("\u8d60\u9001\u8ffd\u95ee");
    }

    /**
     * 绑定点击事件
     */
    private void bindClicks() {
        tvCount1.setOnClickListener(this);
        tvCount2.setOnClickListener(this);
        tvCount3.setOnClickListener(this);
        donationButton.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        tvCount1 = (TextView) findViewById(R.id.tv_count_1);
        tvCount2 = (TextView) findViewById(R.id.tv_count_2);
        tvCount3 = (TextView) findViewById(R.id.tv_count_3);
        donationButton = (Button) findViewById(R.id.btn_donation);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_count_1:
                tvCount1.setBackgroundResource(R.drawable.choose_pr);
                tvCount2.setBackgroundResource(R.drawable.bg_quick_chat_edit);
                tvCount3.setBackgroundResource(R.drawable.bg_quick_chat_edit);
                this.selectedCount = 1;
                break;
            case R.id.tv_count_2:
                this.selectedCount = 2;
                tvCount2.setBackgroundResource(R.drawable.choose_pr);
                tvCount1.setBackgroundResource(R.drawable.bg_quick_chat_edit);
                tvCount3.setBackgroundResource(R.drawable.bg_quick_chat_edit);
                break;
            case R.id.tv_count_3:
                this.selectedCount = 3;
                tvCount3.setBackgroundResource(R.drawable.choose_pr);
                tvCount1.setBackgroundResource(R.drawable.bg_quick_chat_edit);
                tvCount2.setBackgroundResource(R.drawable.bg_quick_chat_edit);
                break;
            case R.id.btn_donation:
                // Both a chosen count and ClickUtil's fast-click check must pass before a request
                // is sent.
                if (selectedCount > 0 && !ClickUtil.isFastClick()) {
                    submitDonation();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation_count);
        // The default of -1 makes a missing extra fail the negative check below, and the return
        // skips findViews and bindClicks.
        sheetId = getIntent().getLongExtra("key_sheet_id", -1l);
        if(sheetId<0){
            ToastUtils.showShortToast(this,"\u6570\u636e\u5f02\u5e38,\u8bf7\u7a0d\u5019\u518d\u8bd5");
            finish();
            return;
        }
        findViews();
        bindClicks();
    }

    /**
     * 提交赠送请求
     */
    private void submitDonation() {
        AddReplyCountRequest request = new AddReplyCountRequest(this);
        // Request id 179. Only a response of 0 sets the result and closes the screen; any other
        // value leaves the screen open with no message.
        request.registerListener(179, new Request.SuccessResponseListner<Integer>() {
            @Override
            public void onSucess(int requestId, Integer response) {
                if (response == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new Request.FailResponseListner() {
            @Override
            public void onFailure(int i, int errorCode, int statusCode, String errorMsg) {
                // Error codes above -4, for example -1, show the generic network string resource,
                // while -4 and below show the server's errorMsg.
                if (errorCode > -4) {
                    ToastUtils.showLongToast(context, getStringRes(R.string.network_exception));
                } else {
                    ToastUtils.showLongToast(context, errorMsg);
                }
            }
        });
        request.setSheetId(sheetId);
        // Sends the chosen count of 1 to 3 as the amount to add for this sheet.
        request.setAddReplyCount(selectedCount);
        request.submit();
    }

}
