/*
 * Click handler that fetches a message's file again. It drops rapid repeat clicks and asks
 * FileCacheManager to load the resource for messageId with type 3. It then hands the resulting
 * path and URL, with the stored session type, to the callback.
 */
package com.pribelio.doctor.utils;

import android.view.View;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.download.FileCacheManager;

public class ResendClickListener implements View.OnClickListener {

    private String messageId;
    private ResendCallback callback;
    private int sessionType;

    public ResendClickListener(String messageId, int sessionType, ResendCallback callback) {
        this.messageId = messageId;
        this.callback = callback;
        this.sessionType = sessionType;
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtil.isFastClick(1000) flags are ignored.
        if (ClickUtil.isFastClick(1000)) {
            return;
        }
        FileCacheManager.getInstance(DoctorApplication.getInstance2()).loadResource(messageId, 3, new FileCacheManager.CacheCallback() {
            @Override
            public void onResult(String filePath, String url, boolean isSuccess) {

                // This log line is written for every result, successful or not; only a success
                // reaches the callback.
                SubsidyRulesDao.updateRuleTime(BasePribeLioApp.getInstance(), "义诊重新接收按钮");

                if (callback != null && isSuccess) {
                    callback.onResend(filePath, url, sessionType);
                }
            }
        });

    }

    public interface ResendCallback {
        void onResend(String filePath, String url, int sessionType);
    }
}
