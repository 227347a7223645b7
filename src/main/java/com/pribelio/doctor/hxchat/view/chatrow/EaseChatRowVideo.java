/*
 * Renders a video message as a thumbnail with duration and file size, and opens
 * EaseShowVideoActivity with the message when tapped. Thumbnails come from the shared ImageCache
 * keyed by the local thumbnail path. On a cache miss, the file is decoded in the background,
 * cached, and shown. If nothing can be decoded for a failed message while the network is
 * available, a fresh thumbnail download is requested. Received rows show a placeholder and
 * download progress while the thumbnail is pending or downloading and then stop; sent rows finish
 * with updateSendStatus.
 */
package com.pribelio.doctor.hxchat.view.chatrow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.hxchat.activity.EaseShowVideoActivity;
import com.pribelio.doctor.hxchat.chatutil.ChatRoomInitializer;
import com.pribelio.doctor.hxchat.model.ImageCache;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.util.DateUtils;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.ImageUtils;
import com.hyphenate.util.TextFormater;

import java.io.File;

/**
 * 视频消息
 */
public class EaseChatRowVideo extends EaseChatRowFile{
    private TextView lengthView;
    private TextView sizeView;
    private ImageView thumbView;
    public EaseChatRowVideo(Context context, EMMessage message, int position, BaseAdapter adapter, boolean isSender, String toName) {
        super(context, message, position, adapter,isSender, toName);
    }

    /**
     * A cache hit sets the bitmap at once; a miss leaves the current image until the background
     * decode finishes.
     */
    private void loadThumbnail(final String thumbPath, final ImageView imageView, String url, final EMMessage msg){

        Bitmap bitmap = ImageCache.getInstance().get(thumbPath);
        if (bitmap != null){
            imageView.setImageBitmap(bitmap);
        } else {
            new AsyncTask<Void, Void, Bitmap>(){

                @Override
                protected Bitmap doInBackground(Void... params) {
                    File file = new File(thumbPath);
                    if (file.exists()){
                        // A missing file yields null, which leads to the download check in
                        // onPostExecute.
                        return ImageUtils.decodeScaleImage(thumbPath,160,160);
                    }
                    return null;
                }
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    if (result != null){
                        // The path is cached as the key, so the next load of the same thumbnail is
                        // synchronous.
                        ImageCache.getInstance().put(thumbPath, result);
                        imageView.setImageBitmap(result);
                    } else {
                        // A download is requested only when the message status is FAIL and the
                        // network is available; otherwise the view keeps whatever image it had.
                        if (msg.status() == EMMessage.Status.FAIL && ChatRoomInitializer.isNetworkAvailable(activity)){
                            EMClient.getInstance().chatManager().downloadThumbnail(msg);
                        }
                    }
                }

            }.execute();
        }
    }

    @Override
    protected void inflateLayout() {
        // The layout is picked from the message direction here, not from isSender.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_video : R.layout.ease_row_sent_video, this);
    }

    @Override
    protected void initViews() {
        thumbView = (ImageView) findViewById(R.id.chatting_content_iv);
        sizeView = (TextView) findViewById(R.id.chatting_size_iv);
        lengthView = (TextView) findViewById(R.id.chatting_length_iv);
        ImageView playView = (ImageView) findViewById(R.id.chatting_status_btn);
        // percentageView is the inherited field used to show download progress.
        percentageView = (TextView) findViewById(R.id.percentage);
    }

    @Override
    protected void setupMessage() {


        EMVideoMessageBody videoBody = (EMVideoMessageBody) message.getBody();


        final String thumbPath = videoBody.getLocalThumb();
        // show the thumbnail of video
        if (thumbPath != null) {
            // This first load applies to both directions; received rows may overwrite it below.
            loadThumbnail(thumbPath, thumbView, videoBody.getThumbnailUrl(), message);
        }

        // A duration of 0 or less leaves the length text as the layout provides it.
        if (videoBody.getDuration() > 0){
            String time = DateUtils.toTime(videoBody.getDuration());
            lengthView.setText(time);
        }

        // 除设置方数据大小外，接收方也设置数据长度
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (videoBody.getVideoFileLength() > 0) {
                String size = TextFormater.getDataSize(videoBody.getVideoFileLength());
                sizeView.setText(size);
            }
        } else {
            if (videoBody.getLocalUrl() != null && new File(videoBody.getLocalUrl()).exists()){
                String size = TextFormater.getDataSize(new File(videoBody.getLocalUrl()).length());
                sizeView.setText(size);
            }
        }
        EMLog.d(TAG, "video thumbnailStatus:" + videoBody.thumbnailDownloadStatus());

        // received messages
        if (message.direct() == EMMessage.Direct.RECEIVE){
            // While the thumbnail is pending or downloading, only the placeholder and progress are
            // shown.
            if (videoBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING ||
                    videoBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING){

                thumbView.setImageResource(R.drawable.ease_default_image);
                showDownloadProgress();
            } else {
                // download the thumbnail
                thumbView.setImageResource(R.drawable.ease_default_image);
                if (thumbPath != null){
                    loadThumbnail(thumbPath, thumbView, videoBody.getThumbnailUrl(), message);
                }
            }
            // Received messages stop here and never reach updateSendStatus.
            return;
        }

        // sent messages
        updateSendStatus();
    }


    @Override
    protected void onBubbleClick() {

        EMVideoMessageBody videoBody = (EMVideoMessageBody) message.getBody();
        EMLog.d(TAG, "video view is on click");
        Intent intent = new Intent(context, EaseShowVideoActivity.class);
        intent.putExtra("msg", message);
        // A tap on an unacknowledged received single-chat video sends a read receipt; any failure
        // is printed so that the player still opens.
        if (message != null &&  message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activity.startActivity(intent);
    }
}
