/*
 * Downloads the attachment of a file message passed in the launching intent and opens it once the
 * download ends. A status callback is registered on the message before the download starts. Each
 * callback hops to the UI thread: progress moves the bar, success opens the local file and closes
 * the screen, and failure deletes the partial file, shows a toast and closes.
 */
package com.pribelio.doctor.hxchat.activity;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.FileUtils;

import java.io.File;

/**
 * download and show normal file
 *
 */
public class EaseShowNormalFileActivity extends BaseActivity {
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_show_file);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The message arrives as the parcelable extra "msg"; only file bodies carry a local path
        // to download into.
        EMMessage message = getIntent().getParcelableExtra("msg");
        // Other body types end the screen before any callback is set or any download is started.
        if (!(message.getBody() instanceof EMFileMessageBody)) {
            Toast.makeText(this, "Unsupported message body", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        EMFileMessageBody fileBody = (EMFileMessageBody) message.getBody();
        final File file = new File(fileBody.getLocalUrl());
        // The callback goes on before downloadAttachment so that the first progress and completion
        // events already reach this screen.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.openFile(file, EaseShowNormalFileActivity.this);
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(final int progress, String status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Whatever was written at the local path is removed before the failure is
                        // reported.
                        if(file != null && file.exists() && file.isFile()){
                            file.delete();
                        }
                        String st = getResources().getString(R.string.Failed_to_download_file);
                        Toast.makeText(EaseShowNormalFileActivity.this, st + message, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
        // Starts the download; all further work happens in the callback above.
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }

}
