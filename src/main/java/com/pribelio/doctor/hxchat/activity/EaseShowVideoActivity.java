/*
 * Plays the video of the message passed in the msg extra. If the body's local file already exists,
 * it plays at once. Otherwise it sets a status callback on the message and asks the SDK to
 * download the attachment. On success it plays the same local path; on failure it shows an error
 * and closes. Both outcomes go through runOnUiThread before touching the view or finishing.
 */
package com.pribelio.doctor.hxchat.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;

import java.io.File;

/**
 * 播放视频消息，本地没有视频文件时先下载
 */
public class EaseShowVideoActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_show_video);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        EMMessage message = getIntent().getParcelableExtra("msg");
        final String localPath = ((EMVideoMessageBody) message.getBody()).getLocalUrl();
        if (new File(localPath).exists()) {
            play(localPath);
            return;
        }
        // The callback is attached before the download starts, so both success and failure reach
        // this screen.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        play(localPath);
                    }
                });
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The SDK's error text is appended to the localized failure message.
                        Toast.makeText(EaseShowVideoActivity.this, getString(R.string.Failed_to_download_file) + error, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }

    private void play(String path) {
        videoView.setVideoPath(path);
        videoView.start();
    }
}
