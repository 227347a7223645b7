package com.pribelio.doctor.hxchat.view.chatrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.ImageBrowseActivity;
import com.pribelio.doctor.hxchat.model.ImageCache;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.ImageUtils;

import java.io.File;

/**
 * 图片消息：本地有图片时显示缩略图，否则加载网络图片；点击查看大图
 */
public class EaseChatRowImage extends EaseChatRowFile {

    private ImageView imageView;

    public EaseChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter, boolean isSender, String toName) {
        super(context, message, position, adapter, isSender, toName);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_picture : R.layout.ease_row_sent_picture, this);
    }

    @Override
    protected void initViews() {
        // Only the image and percentage views are looked up. The file-name views of the parent
        // stay null, and the parent's setupMessage, which would use them, is overridden.
        imageView = (ImageView) findViewById(R.id.image);
        percentageView = (TextView) findViewById(R.id.percentage);
    }

    @Override
    protected void setupMessage() {
        EMImageMessageBody imageBody = (EMImageMessageBody) message.getBody();
        String localPath = imageBody.thumbnailLocalPath();
        // For example, if the thumbnail file exists it is shown even when a remote URL is set. If
        // there is no file and the URL is empty, the default image is shown.
        if (localPath != null && new File(localPath).exists()) {
            showThumbnail(localPath);
        } else if (!TextUtils.isEmpty(imageBody.getRemoteUrl())) {
            Glide.with(context).load(imageBody.getRemoteUrl()).placeholder(R.drawable.ease_default_image).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.ease_default_image);
        }
        // Received rows skip the status update, so their markers stay as the layout defines them.
        if (message.direct() == EMMessage.Direct.SEND) {
            updateSendStatus();
        }
    }

    /**
     * 缓存中没有时在后台解码，解码后缓存
     */
    private void showThumbnail(final String path) {
        Bitmap bitmap = ImageCache.getInstance().get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // The placeholder is shown while decoding, so a reused row does not keep displaying the
        // previous picture.
        imageView.setImageResource(R.drawable.ease_default_image);
        final ImageView targetView = imageView;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // The file is decoded scaled to a 160 by 160 target, off the UI thread.
                // onPostExecute then runs on the UI thread, where the view can be updated.
                return ImageUtils.decodeScaleImage(path, 160, 160);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // A failed decode caches nothing and leaves the placeholder, so the next bind
                // tries again.
                if (result != null) {
                    ImageCache.getInstance().put(path, result);
                    targetView.setImageBitmap(result);
                }
            }
        }.execute();
    }

    @Override
    protected void onBubbleClick() {
        EMImageMessageBody imageBody = (EMImageMessageBody) message.getBody();
        // The full image's local path is used here, not the thumbnail path used for display.
        String localPath = imageBody.getLocalUrl();
        if (localPath != null && new File(localPath).exists()) {
            ImageBrowseActivity.launchWithUrl(activity, "file://" + localPath);
        } else if (!TextUtils.isEmpty(imageBody.getRemoteUrl())) {
            ImageBrowseActivity.launchWithUrl(activity, imageBody.getRemoteUrl());
        }
    }
}
