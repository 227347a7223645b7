/*
 * Compares the subsidy-rule version stored locally for a user with the server's, and opens a
 * dialog activity when the server reports a change. checkSubsidyRules is the entry point: it reads
 * the local version and hands it to syncSubsidyRules, which sends it and inspects the response.
 * Nothing is saved to the local store here; the server's version travels to the dialog in the
 * "svrVersion" extra.
 */
package com.pribelio.doctor.chat;

import android.content.Context;
import android.content.Intent;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.activity.UpdateRulesDialogActivity;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.protocol.SubsidyRulesRequest;
import com.pribelio.doctor.protocol.bean.SubsidyRulesEntity;
import com.pribelio.doctor.utils.AppUtils;

public class SubsidyRulesUpdater {

    private static void syncSubsidyRules(final Context context, final String userId, int urlVersion,
                                         final Request.FailResponseListner failListener) {

        SubsidyRulesRequest rulesRequest = new SubsidyRulesRequest(context);
        rulesRequest.registerListener(95, new Request.SuccessResponseListner<SubsidyRulesEntity>() {

                    @Override
                    public void onSucess(int tag, SubsidyRulesEntity subsidyRules) {

                        if (subsidyRules != null) {
                            // 服务器规则版本
                            int svrUrlVersion = subsidyRules.getSvrVersion();
                            // Only an isChange value of 1 counts as a change.
                            if (subsidyRules.getIsChange() == 1) {
                                // 前台提醒更新补贴规则
                                if (AppUtils.isAppOnForeground(context)) {
                                    // When the app is in the background, no dialog is shown and
                                    // nothing is recorded, so a later check raises the same change
                                    // again.
                                    showUpdateRulesDialog(context, userId, svrUrlVersion);
                                }
                            }
                        }
                    }
                }, failListener);

        rulesRequest.setUserId(userId);
        rulesRequest.setUrlVersion(urlVersion);
        rulesRequest.submit(true);
    }

    public static void checkSubsidyRules(Context context, String userId, Request.FailResponseListner failListener) {

        // 获取本地保存的规则版本
        int localUrlVersion = SubsidyRulesDao.getUrlVersion(context, userId);

        syncSubsidyRules(context, userId, localUrlVersion, failListener);
    }

    private static void showUpdateRulesDialog(Context context, String userId, int svrUrlVersion) {

        Intent intent = new Intent(context, UpdateRulesDialogActivity.class);
        // NEW_TASK is required because context may not be an Activity, and Android needs that flag
        // to start an activity from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("userId", userId);
        intent.putExtra("svrVersion", svrUrlVersion);

        context.startActivity(intent);
    }
}
