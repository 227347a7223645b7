/*
 * Manages one contact passed in as a serialized `ContactFriendDbBean` under "infos": it shows the
 * contact's display name, opens the rename screen, and deletes the relationship after
 * confirmation. Deletion runs from a click on the delete row, through a `ConfirmDialog2`, to a
 * `DeleteFriendRequest`. The success listener shows a toast and finishes the screen, while
 * `onFailure` dismisses the loading dialog and shows an error toast.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.db.bean.ContactFriendDbBean;
import com.pribelio.doctor.protocol.DeleteFriendRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.dialog.ConfirmDialog2;

/**
 * 粉丝管理界面
 *
 */
public class FansManagerActivity extends BaseActivity implements
        Request.FailResponseListner {
    /**
     * Copied from the bean in `loadFriendInfo`; these stay null and 0 when no bean was passed.
     */
    String friendUserId;
    long friendClientId;
    private RelativeLayout modifyNameLayout;
    private RelativeLayout deleteFansLayout;
    private TextView modifyNameText;
    /**
     * Null when the "infos" extra is absent, in which case the name is left blank and deletion is
     * not offered.
     */
    private ContactFriendDbBean friend;
    private String friendName;
    ConfirmDialog2 deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_manager);
        setTitleText(getStringRes(R.string.fans_manager_title_text));
        bindViews();
        bindClicks();
        loadFriendInfo();
    }

    /**
     * bind Views
     */
    private void bindViews() {
        modifyNameLayout = (RelativeLayout) findView(R.id.fans_manager_modify_name_layout);
        deleteFansLayout = (RelativeLayout) findView(R.id.fans_manager_delete_fans_layout);
        modifyNameText = (TextView) findView(R.id.fans_manager_modify_name);
    }

    /**
     * bindClick
     */
    private void bindClicks() {
        modifyNameLayout.setOnClickListener(this);
        deleteFansLayout.setOnClickListener(this);
    }

    /**
     * get intent data
     */

    private void loadFriendInfo() {
        friend = (ContactFriendDbBean) getIntent().getSerializableExtra(
                "infos");
        if (friend != null) {
            // The display name is the first non-empty of the remark name, the nickname and the
            // client id, so a contact with neither name shows its id.
            friendName = AppHelper.firstNonEmpty(friend.getFriendName(),
                    friend.getFriendNickName(), friend.getClientId());
            modifyNameText.setText(friendName);
            friendUserId = friend.getUserId();
            friendClientId = friend.getClientId();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fans_manager_modify_name_layout:
                // 修改备注
                Intent modifyName = new Intent(context, FansManagerNameActivity.class);
                // Sends the bean and the name shown here, so the rename screen can prefill the
                // field and detect unchanged text.
                modifyName.putExtra("infos", friend);
                modifyName.putExtra("remarkName", friendName);
                startIntent(modifyName);
                break;
            case R.id.fans_manager_delete_fans_layout:
                // 删除患者
                if (friend != null) {
                    showDeleteConfirm();
                }
                break;
        }
    }

    private void showDeleteConfirm() {
        deleteDialog = new ConfirmDialog2(this);
        deleteDialog.addItem("执行后将与用户解除粉丝关系", null, false);
        deleteDialog.addItem(
                this.getString(R.string.menu_dialog_btn_ok_text),
                new DeleteFriendClickListener(this), true);
        deleteDialog.show();
    }


    /**
     * 从服务器删除好友
     */
    private void deleteFriend(String userId, long clientId) {
        // The loading dialog stays up until either the success listener or `onFailure` dismisses
        // it.
        loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
        DeleteFriendRequest request = new DeleteFriendRequest(this);
        // The success listener keeps the ids it was given, and this activity receives failures.
        request.registerListener(80,
                new DeleteFriendSuccessListener(this, clientId, userId), this);
        request.setUserId(userId);
        request.setClientId(clientId);
        request.submit();
    }

    @Override
    public void onFailure(int requestId, int statusCode, int httpCode,
                          String msg) {
        loadingDialog.dismissSafely();
        // Status codes above -4 show the generic network-exception text; -4 and below show the
        // message the request supplied.
        if (statusCode > -4) {
            ToastUtils.showLongToast(context, getStringRes(R.string.network_exception));
        } else {
            ToastUtils.showLongToast(context, msg);
        }
    }

    private static class DeleteFriendClickListener implements View.OnClickListener {
        private final FansManagerActivity activity;

        DeleteFriendClickListener(FansManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Closed before the request starts, so the confirm dialog does not remain behind the
            // loading dialog.
            activity.deleteDialog.dismiss();
            activity.deleteFriend(activity.userId, activity.friendClientId);
        }
    }

    private static class DeleteFriendSuccessListener implements Request.SuccessResponseListner<ResultStatus> {
        private final FansManagerActivity activity;
        private final long clientId;
        private final String userId;

        DeleteFriendSuccessListener(FansManagerActivity activity, long clientId, String userId) {
            this.activity = activity;
            this.clientId = clientId;
            this.userId = userId;
        }

        @Override
        public void onSucess(int requestId, ResultStatus result) {
            activity.loadingDialog.dismissSafely();
            ToastUtils.showShortToast(activity, "删除成功");
            // Leaving the screen after a successful delete keeps the user off a contact that no
            // longer exists.
            activity.finish();
        }
    }
}
