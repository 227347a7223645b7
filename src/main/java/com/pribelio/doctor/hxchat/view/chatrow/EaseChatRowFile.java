/*
 * Row for file messages, and the base for rows that carry an attachment. The layout is chosen by
 * message direction. setupMessage shows the file name and the size of the local copy; received
 * rows then show whether the file was downloaded, and sent rows get send-status markers.
 * showDownloadProgress registers a status callback whose events may arrive on any thread, so each
 * one is moved to the UI thread, and a finished transfer refreshes the whole list.
 */
package com.pribelio.doctor.hxchat.view.chatrow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.hxchat.activity.EaseShowNormalFileActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.FileUtils;
import com.hyphenate.util.TextFormater;

import java.io.File;

/**
 * 文件消息；也是语音、视频、图片消息的基类（发送状态和下载进度）
 */
public class EaseChatRowFile extends EaseChatRow {

    private TextView fileNameView;
    private TextView fileSizeView;
    private TextView fileStateView;

    public EaseChatRowFile(Context context, EMMessage message, int position, BaseAdapter adapter, boolean isSender, String toName) {
        super(context, message, position, adapter, isSender, toName);
    }

    @Override
    protected void inflateLayout() {
        // The layout is chosen once, at construction. setUpView does not re-inflate, so the row
        // keeps the direction it was built with.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_file : R.layout.ease_row_sent_file, this);
    }

    @Override
    protected void initViews() {
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        fileSizeView = (TextView) findViewById(R.id.tv_file_size);
        fileStateView = (TextView) findViewById(R.id.tv_file_state);
        percentageView = (TextView) findViewById(R.id.percentage);
    }

    @Override
    protected void setupMessage() {
        EMFileMessageBody fileBody = (EMFileMessageBody) message.getBody();
        File file = new File(fileBody.getLocalUrl());
        fileNameView.setText(fileBody.getFileName());
        // The size is blank while no local copy exists, for example a received file that has not
        // been downloaded. Otherwise the length in bytes is formatted by TextFormater.
        fileSizeView.setText(file.exists() ? TextFormater.getDataSize(file.length()) : "");
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            fileStateView.setText(file.exists() ? R.string.have_downloaded : R.string.did_not_download);
            return;
        }
        updateSendStatus();
    }

    /**
     * 发送中显示进度，失败显示重发标识
     */
    protected void updateSendStatus() {
        // Resetting first clears markers left over from the message this reused row showed before.
        // Then at most one marker is shown: INPROGRESS shows progress, CREATE and FAIL show the
        // resend marker, and any other status leaves all of them hidden.
        resetStatusViews();
        switch (message.status()) {
            case INPROGRESS:
                // progressView and statusView are used here without a null check, so any layout
                // that reaches this path must contain progress_bar and msg_status.
                progressView.setVisibility(View.VISIBLE);
                if (percentageView != null) {
                    percentageView.setVisibility(View.VISIBLE);
                }
                break;
            case CREATE:
            case FAIL:
                statusView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 附件下载中：显示进度，下载结束后刷新
     */
    protected void showDownloadProgress() {
        progressView.setVisibility(View.VISIBLE);
        if (percentageView != null) {
            percentageView.setVisibility(View.VISIBLE);
            // The text starts at 0% so that a reused row does not show an older percentage before
            // the first progress event.
            percentageView.setText("0%");
        }
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                // Success and error are handled the same way: the list is redrawn, and the row
                // then renders from the message's new status.
                refreshOnUiThread();
            }

            @Override
            public void onError(int code, String error) {
                refreshOnUiThread();
            }

            @Override
            public void onProgress(final int progress, String status) {
                if (percentageView != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            percentageView.setText(progress + "%");
                        }
                    });
                }
            }
        });
    }

    private void refreshOnUiThread() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
    }

    @Override
    protected void refreshView() {
        // The whole adapter is notified rather than this row being redrawn, because the row may
        // already be bound to another position by the time the callback fires.
        adapter.notifyDataSetChanged();
    }

    /**
     * 本地已有文件时打开它，否则先下载
     */
    @Override
    protected void onBubbleClick() {
        EMFileMessageBody fileBody = (EMFileMessageBody) message.getBody();
        File file = new File(fileBody.getLocalUrl());
        // An existing local file is opened for both directions. If there is none, only received
        // messages go to the download screen, with the message passed as the "msg" extra. A sent
        // message with no local file does nothing.
        if (file.exists()) {
            FileUtils.openFile(file, activity);
        } else if (message.direct() == EMMessage.Direct.RECEIVE) {
            Intent intent = new Intent(context, EaseShowNormalFileActivity.class);
            intent.putExtra("msg", message);
            activity.startActivity(intent);
        }
    }
}
