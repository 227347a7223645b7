/*
 * Shows one photo full screen from a web address or a local file, and returns its path with
 * RESULT_OK when send is pressed. start opens it for a result with request code 1001. onCreate
 * binds the views, wires the buttons, then loads the image. The steps run in that order because
 * each later step uses the fields bound first.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseCommonActivity;
import uk.co.senab.photoview.PhotoView;

import java.io.File;

public class PhotoViewActivity extends BaseCommonActivity {

    private ImageView backImage;
    private Button sendButton;
    private PhotoView photoView;
    private String photoPath;

    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, PhotoViewActivity.class);
        intent.putExtra("key_path", path);
        activity.startActivityForResult(intent, 1001);
    }

    private void subscribeRefresh() {
        photoPath = getIntent().getStringExtra("key_path");
        Uri path;
        // Any path starting with "http", including https, is parsed as a URI; anything else is
        // treated as a file path.
        if (photoPath.startsWith("http")) {
            path = Uri.parse(photoPath);
        } else {
            path = Uri.fromFile(new File(photoPath));
        }
        // thumbnail(0.1f) shows a tenth-size version first, and override limits the decoded size
        // to 800 by 800 pixels. The placeholder is shown until the image is ready.
        Glide.with(this).load(path).thumbnail(0.1f).dontAnimate().dontTransform().override(800, 800).placeholder(R.mipmap.icon_defult_img).into(photoView);
    }


    private void initStateLayout() {
        backImage.setOnClickListener(this);
        // The send button only gets its listener 200 ms after creation, so a tap before then does
        // nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendButton.setOnClickListener(PhotoViewActivity.this);
            }

        }, 200);
    }

    /**
     * Only binds the three views; initStateLayout and subscribeRefresh both depend on these fields
     * being set first.
     */
    private void applyStatusBarHeight() {
        backImage = (ImageView) findViewById(R.id.back_image);
        sendButton = (Button) findViewById(R.id.send_btn);
        photoView = (PhotoView) findViewById(R.id.touch_photo);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.send_btn:
                // The path goes back under the same "key_path" key on the launching intent, and
                // PhotoPickerActivity reads it from there.
                Intent intent = getIntent();
                intent.putExtra("key_path", photoPath);
                setResult(Activity.RESULT_OK, intent);
                this.finish();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        applyStatusBarHeight();
        initStateLayout();
        subscribeRefresh();
    }
}
