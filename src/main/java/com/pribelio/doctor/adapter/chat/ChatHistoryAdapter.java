/*
 * Renders a conversation as a multi-type list: text, image and voice rows in sent and received
 * layouts, and a plain system row for every other message type. The constructor copies the user's
 * id and head image and the friend's id, head image and name from the Bundle into fields of the
 * base adapter. getItemViewType maps each message to one of seven types and createItemView
 * inflates the matching layout. getItemView then binds the shared parts (time, avatar, send
 * progress, resend button) before the type-specific body. The owner calls setFlinging around fast
 * scrolling and may register listeners for image taps and resends; voice taps go to the shared
 * VoicePlayer.
 */
package com.pribelio.doctor.adapter.chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.VoicePlayer;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.adapter.im.MessageChatBaseAdapter;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.db.bean.ChatHistoryDbBean;
import com.pribelio.doctor.download.FileCacheManager;
import com.pribelio.doctor.utils.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 旧版聊天页（ChatActivity）的消息列表：文字、图片、语音，其余按系统消息显示
 */
public class ChatHistoryAdapter extends MessageChatBaseAdapter<ChatHistoryDbBean> {

    private final VoicePlayer voicePlayer;
    private OnMessageItemListener messageItemListener;
    private OnResendListener resendListener;
    /** 列表快速滑动时不加载图片 */
    private boolean flinging = false;

    public ChatHistoryAdapter(Context context, List<ChatHistoryDbBean> datas, VoicePlayer voicePlayer, Bundle args) {
        super(context, datas);
        this.voicePlayer = voicePlayer;
        userId = args.getString("userId");
        // The key is read exactly as spelled here; a Bundle written under any other key yields
        // getLong's default of 0.
        friendClientId = args.getLong("friendCliendId");
        userHeadImg = args.getString("userHeadImg");
        friendHeadImg = args.getString("friendHeadImg");
        friendName = args.getString("friendName");
    }

    public void setFlinging(boolean flinging) {
        this.flinging = flinging;
        // Ending a fling redraws the visible rows, so the avatars and images skipped while
        // flinging get loaded.
        if (!flinging) {
            notifyDataSetChanged();
        }
    }

    public void setOnMessageItemListener(OnMessageItemListener listener) {
        this.messageItemListener = listener;
    }

    public void setOnResendListener(OnResendListener listener) {
        this.resendListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the types 0 to 6 returned by getItemViewType; a type at or above this count
        // breaks ListView's view recycling.
        return 7;
    }

    /**
     * 0系统消息，1-6为文字、图片、语音的发送和接收
     */
    @Override
    public int getItemViewType(int position) {
        ChatHistoryDbBean bean = getItem(position);
        int msgType = bean.getMsgType();
        // Anything outside 1 to 3 (text, image, voice) falls back to the system layout.
        if (msgType < 1 || msgType > 3) {
            return 0;
        }
        // Sent messages get odd types and received ones even; a received image (2) gives (2-1)*2+2
        // = 4, and a sent voice (3) gives (3-1)*2+1 = 5.
        return (msgType - 1) * 2 + (bean.getFromSelf() == 1 ? 1 : 2);
    }

    private View createItemView(int viewType) {
        switch (viewType) {
            case 1:
                return inflater.inflate(R.layout.item_free_chat_sent_message, null);
            case 2:
                return inflater.inflate(R.layout.item_free_chat_received_message, null);
            case 3:
                return inflater.inflate(R.layout.item_free_chat_sent_image, null);
            case 4:
                return inflater.inflate(R.layout.item_free_chat_received_image, null);
            case 5:
                return inflater.inflate(R.layout.item_free_chat_sent_voice, null);
            case 6:
                return inflater.inflate(R.layout.item_free_chat_received_voice, null);
            default:
                return inflater.inflate(R.layout.item_free_msg_system, null);
        }
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        final ChatHistoryDbBean bean = getItem(position);
        int viewType = getItemViewType(position);
        // A non-null convertView already has the right layout, because the list only hands back
        // rows of the same view type.
        if (convertView == null) {
            convertView = createItemView(viewType);
        }
        final int msgType = bean.getMsgType();
        final String msgStr = bean.getMsgStr();
        TextView textView = ViewHolderUtils.getView(convertView, R.id.msg_text_tv);
        // System rows have only the text view, so binding ends here.
        if (viewType == 0) {
            textView.setText(msgStr);
            return convertView;
        }

        TextView timeView = ViewHolderUtils.getView(convertView, R.id.msg_time_tv);
        ImageView headView = ViewHolderUtils.getView(convertView, R.id.msg_head);
        ProgressBar progressBar = ViewHolderUtils.getView(convertView, R.id.msg_progress);
        ImageView sendFailView = ViewHolderUtils.getView(convertView, R.id.msg_sendFail_tv);
        final long timeStamp = Long.valueOf(bean.getMsgTime());
        timeView.setText(Tools.formatTime(timeStamp, "MM月dd日 HH:mm"));
        // While flinging no avatar load is started, so a recycled row keeps the image it last
        // showed until setFlinging(false) redraws.
        if (!flinging) {
            ImageLoader.displayImage(headView, bean.getFromSelf() == 1 ? userHeadImg : friendHeadImg);
        }
        // 发送状态：0正在发送，1成功，2失败（点击重发）
        progressBar.setVisibility(bean.getFromSelf() == 1 && bean.getIsSendOk() == 0 ? View.VISIBLE : View.GONE);
        if (bean.getFromSelf() == 1 && bean.getIsSendOk() == 2) {
            sendFailView.setVisibility(View.VISIBLE);
            // The listener is set again on every bind because rows are recycled; it captures this
            // position and message so the resend callback gets the right one.
            sendFailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resendListener != null) {
                        resendListener.onSendFailure(position, msgType, msgStr, timeStamp);
                    }
                }
            });
        } else {
            sendFailView.setVisibility(View.GONE);
        }

        // Only types 1, 2 and 3 reach this point, so the final branch handles voice.
        if (msgType == 1) {
            textView.setText(AppHelper.buildEmojiText(context, assets, msgStr));
        } else if (msgType == 2) {
            ImageView imageView = ViewHolderUtils.getView(convertView, R.id.msg_img_iv);
            if (!flinging) {
                if (bean.getFromSelf() == 1) {
                    ImageLoader.displayImage(imageView, msgStr, R.drawable.pic_send, R.drawable.pic_send_fail);
                } else {
                    ImageLoader.displayImage(imageView, msgStr, R.drawable.pic_received, R.drawable.pic_received_fail);
                }
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messageItemListener != null) {
                        messageItemListener.onImageClicked(msgStr);
                    }
                }
            });
        } else {
            TextView durationView = ViewHolderUtils.getView(convertView, R.id.msg_voiceDuration_tv);
            durationView.setText(AppHelper.formatDuration(bean.getVoiceDuration()));
            ImageView unreadView = ViewHolderUtils.getView(convertView, R.id.msg_voice_unread_flag);
            // The unread dot appears only on received voice messages that have not yet been marked
            // read.
            unreadView.setVisibility(bean.getFromSelf() == 0 && bean.getIsRead() == 0 ? View.VISIBLE : View.GONE);
            View voiceLayout = ViewHolderUtils.getView(convertView, R.id.msg_voice_rl);
            voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice(msgStr);
                }
            });
        }
        return convertView;
    }

    /**
     * 语音内容是本地路径或已上传的地址；再次点击正在播放的语音则停止
     */
    private void playVoice(String msgStr) {
        // A voice tap while any clip plays only stops that clip, whichever row started it, so
        // playing needs another tap.
        if (voicePlayer.isPlaying()) {
            voicePlayer.stopPlayback();
            return;
        }
        String path = FileCacheManager.getExistingFilePath(msgStr, 3);
        if (TextUtils.isEmpty(path) && new File(msgStr).exists()) {
            path = msgStr;
        }
        // The cache lookup wins; msgStr itself is used only when the lookup gives nothing and
        // msgStr names an existing file. With neither, the tap does nothing.
        if (!TextUtils.isEmpty(path)) {
            voicePlayer.startPlayback(path, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    notifyDataSetChanged();
                }
            });
        }
    }
}
