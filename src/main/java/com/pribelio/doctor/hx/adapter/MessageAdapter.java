/*
 * Backs the ListView of an HX chat with the messages of an EMChatManager conversation and rebuilds
 * each row in getView by direction and message type. Images show a cached thumbnail, voice shows a
 * tappable length, and text shows its body. A sent message still in CREATE state is sent the first
 * time its row is drawn, and the send callback marks failures and refreshes the list on the UI
 * thread. A single MediaPlayer field plays one voice clip at a time.
 */
package com.pribelio.doctor.hx.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;

import java.io.IOException;
import java.util.List;

/**
 * 客服聊天的消息列表。新加入会话的消息（状态CREATE）在显示时发送
 */
public class MessageAdapter extends BaseAdapter {

    /**
     * Target width in pixels: decoding halves the image for as long as another halving stays at or
     * above this width.
     */
    private static final int THUMBNAIL_SIZE = 240;

    private final Activity activity;
    private final EMConversation conversation;
    private final ListView listView;
    private final String avatarUrl;
    /**
     * refresh replaces this with the conversation's current list; getCount and getView read it.
     */
    private List<EMMessage> messages;
    /**
     * Non-null only while a clip is loaded or playing; playVoice uses it as its play/stop toggle.
     */
    private MediaPlayer voicePlayer;

    public MessageAdapter(Activity activity, String username, ListView listView, String avatarUrl) {
        this.activity = activity;
        this.conversation = EMChatManager.getInstance().getConversation(username);
        this.listView = listView;
        this.avatarUrl = avatarUrl;
        // The list is taken once here, so messages added later appear only after refresh.
        this.messages = conversation.getAllMessages();
    }

    /**
     * 从会话重新读取消息并刷新列表
     */
    public void refresh() {
        messages = conversation.getAllMessages();
        notifyDataSetChanged();
    }

    /**
     * 刷新并滚动到最后一条
     */
    public void refreshSelectLast() {
        refresh();
        // After refresh, the count includes the new messages, so count - 1 selects the newest row.
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * 刷新并滚动到指定位置
     */
    public void refreshSeekTo(int position) {
        refresh();
        listView.setSelection(position);
    }

    public EMMessage getMessageAt(int position) {
        return messages.get(position);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessageAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not stay with its message across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view state below is set again for each message; a reused row
        // still holds the previous message's settings.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_hx_message, null);
        }
        final EMMessage message = getMessageAt(position);
        boolean isSend = message.direct == EMMessage.Direct.SEND;

        ((LinearLayout) convertView.findViewById(R.id.hx_row)).setGravity(isSend ? Gravity.END : Gravity.START);
        ImageView leftAvatar = (ImageView) convertView.findViewById(R.id.hx_avatar_left);
        ImageView rightAvatar = (ImageView) convertView.findViewById(R.id.hx_avatar_right);
        leftAvatar.setVisibility(isSend ? View.GONE : View.VISIBLE);
        rightAvatar.setVisibility(isSend ? View.VISIBLE : View.GONE);
        // Only the own avatar is loaded; the left avatar keeps whatever image the layout gives it.
        if (isSend) {
            Glide.with(activity).load(avatarUrl).placeholder(R.drawable.hx_default_avatar).into(rightAvatar);
        }

        TextView contentView = (TextView) convertView.findViewById(R.id.hx_content);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.hx_image);
        // Clearing the listener first stops a recycled row from keeping a voice row's click
        // handler.
        contentView.setOnClickListener(null);
        switch (message.getType()) {
            case IMAGE:
                contentView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // Decoded from the local file; a file that cannot be decoded yields a null bitmap
                // and an empty image.
                imageView.setImageBitmap(loadThumbnail(((ImageMessageBody) message.getBody()).getLocalUrl()));
                break;
            case VOICE:
                final VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
                imageView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                // The length is followed by two single quotes, so 5 is shown as 5''.
                contentView.setText(voiceBody.getLength() + "''");
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVoice(voiceBody.getLocalUrl());
                    }
                });
                break;
            case TXT:
                imageView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(((TextMessageBody) message.getBody()).getMessage());
                break;
            // Other message types show neither text nor image.
            default:
                imageView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                break;
        }

        // Drawing the row is what triggers the send, so a new outgoing message goes out once its
        // row is displayed.
        if (isSend && message.status == EMMessage.Status.CREATE) {
            send(message);
        }
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.hx_progress);
        ImageView statusView = (ImageView) convertView.findViewById(R.id.hx_status);
        // The spinner shows only while sending, the failure icon only after FAIL, and received
        // messages show neither.
        progressBar.setVisibility(isSend && message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
        statusView.setVisibility(isSend && message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private void send(final EMMessage message) {
        // The callbacks refresh through updateOnUiThread, because the adapter must only be
        // notified on the main thread.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                updateOnUiThread();
            }

            @Override
            public void onError(int code, String error) {
                LogUtil.error("MessageAdapter", "send failed: " + code + " " + error);
                // Setting FAIL lets the redraw show the failure icon, and because the status is no
                // longer CREATE, getView does not send the message again.
                message.status = EMMessage.Status.FAIL;
                updateOnUiThread();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private void updateOnUiThread() {
        // notifyDataSetChanged redraws the ListView, so it is posted to the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    private Bitmap loadThumbnail(String path) {
        // The cache is checked first, keyed by file path.
        Bitmap bitmap = AdapterCache.get(path);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            // The first decode reads only the size; then sampleSize doubles while the image width
            // divided by the next sample size stays at least 240. For width 1000: 500 ≥ 240 gives
            // 2, 250 ≥ 240 gives 4, and 125 stops, so the image is decoded at a quarter, about 250
            // wide.
            while (options.outWidth / (sampleSize * 2) >= THUMBNAIL_SIZE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(path, options);
            // Failed decodes are not cached, so the next draw tries the file again.
            if (bitmap != null) {
                AdapterCache.put(path, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * 播放语音；正在播放时再次点击则停止
     */
    private void playVoice(String path) {
        // A tap on any voice row while a clip is loaded releases that clip and returns, so a tap
        // during playback only stops it.
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
            return;
        }
        voicePlayer = new MediaPlayer();
        try {
            voicePlayer.setDataSource(path);
            voicePlayer.prepare();
            // On completion the player releases itself and clears the field, so the next tap
            // starts playback again.
            voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    voicePlayer = null;
                }
            });
            voicePlayer.start();
        } catch (IOException e) {
            LogUtil.error("MessageAdapter", "play voice failed: " + e.getMessage());
            voicePlayer.release();
            voicePlayer = null;
        }
    }
}
