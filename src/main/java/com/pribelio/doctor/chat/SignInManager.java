/*
 * Asks the server for the user's sign-in status and, when it is 0, offers a dialog whose button
 * submits the sign-in. Call initUser first, since both requests use its user id and failure
 * listener. The signedIn flag is set when the dialog is requested and cleared when its button is
 * pressed, so repeated status checks do not open a second dialog while one is waiting.
 */
package com.pribelio.doctor.chat;

import android.app.Activity;
import android.content.DialogInterface;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.protocol.SignStatusRequest;
import com.pribelio.doctor.protocol.UserIdRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.dialog.ConfirmDialog;

public class SignInManager extends ContextHolder {

    private String userId;
    private Request.FailResponseListner failListener;

    // 可重置签到
    private boolean signedIn = false;

    /**
     * Any successful response shows the success toast; the returned status is not examined.
     */
    private void submitSignIn() {

        UserIdRequest signInRequest = new UserIdRequest(mContext);
        signInRequest.registerListener(78, new Request.SuccessResponseListner<ResultStatus>() {

            @Override
            public void onSucess(int tag, ResultStatus result) {

                ToastUtils.showLongToast(mContext, "签到成功");
            }
        }, failListener);

        signInRequest.setUserId(userId);
        signInRequest.submit(true);
    }

    // 检查是否签到过
    public void checkSignedIn() {

        SignStatusRequest statusRequest = new SignStatusRequest(mContext);
        statusRequest.registerListener(77, new Request.SuccessResponseListner<Integer>() {

            @Override
            public void onSucess(int tag, Integer status) {

                // 未签到,未显示过Dialog
                if (status == 0 && !signedIn) {
                    // The flag is set before the dialog opens, so a second status response
                    // arriving meanwhile is ignored.
                    signedIn = true;
                    showSignInDialog();
                }
            }
        }, failListener);

        statusRequest.setUserId(userId);
        statusRequest.submit();
    }

    public void initUser(String userId, Request.FailResponseListner failListner) {

        this.userId = userId;
        this.failListener = failListner;
    }

    /**
     * mContext must be an Activity; no dialog is built while it is finishing.
     */
    public void showSignInDialog() {

        // Activity未结束时才显示
        if (!((Activity) mContext).isFinishing()) {

            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(mContext);
            builder.setMessage(mContext.getString(R.string.sign_dialog_promp_text));
            builder.setPositiveText("签到");
            builder.setPositiveListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // 重置
                    signedIn = false;
                    dialog.dismiss();

                    // The sign-in request is sent only after the user presses the button, never
                    // straight from checkSignedIn.
                    submitSignIn();
                }
            });
            builder.create();
        }
    }
}
