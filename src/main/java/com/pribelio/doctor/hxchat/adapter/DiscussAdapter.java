/*
 * Renders discussion messages as rows with sender name, time, text and avatar, all read from
 * message attributes. Only text bodies fill a row; for other bodies the inflated or recycled view
 * is returned untouched. The mute and wall buttons carry the row's message as a tag. A click on
 * either records that message as selected, and a wall click also hands it to the MessageListener
 * given at construction.
 */
package com.pribelio.doctor.hxchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.hxchat.chatutil.ChatRoomInitializer;
import com.pribelio.doctor.hxchat.chatutil.ChatUserHelper;
import com.pribelio.doctor.utils.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DiscussAdapter extends BaseListAdapter<EMMessage> implements View.OnClickListener{
    private EMMessage selectedMessage;
    /**
     * Formats as month-day hours:minutes:seconds with no year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
    private MessageListener wallListener;

    /**
     * Receives the message whose wall button was pressed.
     */
    public interface MessageListener{
        public void onWallClick(EMMessage message);
    }

    public DiscussAdapter(Context context, List<EMMessage> listData, MessageListener wallListener) {
        super(context, listData);
        this.wallListener = wallListener;
    }

    @Override
    public View getItemView(int position, View contentView, ViewGroup parent) {
        DiscussViewHolder viewHolder;
        if(contentView == null){
            contentView = View.inflate(context, R.layout.item_ease_discuss, null);
            viewHolder = new DiscussViewHolder(contentView);
            contentView.setTag(viewHolder);
        }else{
            viewHolder = (DiscussViewHolder) contentView.getTag();
        }
        EMMessage message = getItem(position);
        // Non-text messages skip all binding, so their buttons keep whatever tag a recycled row
        // held, or none at all.
        if(message.getBody() instanceof EMTextMessageBody){
            EMTextMessageBody body = (EMTextMessageBody) message.getBody();
            String userName = ChatRoomInitializer.getStringAttribute(message, "userName");
            ChatUserHelper.setDisplayName(userName, viewHolder.nameText);
            // The "timestamp" attribute is used as milliseconds since the epoch, which is what
            // Date(long) expects.
            long time = ChatRoomInitializer.getLongAttribute(message, "timestamp");
            viewHolder.timeText.setText(dateFormat.format(new Date(time)));

            // A value of 1 marks a question; its text gets a leading space and is shown after the
            // question icon. Other values show the plain text.
            int isQuestion = ChatRoomInitializer.getIntAttribute(message, "isAsk");
            if(isQuestion == 1){
                ChatRoomInitializer.setHtmlWithEmoji(context, viewHolder.questionText, "", " "+body.getMessage(), R.drawable.icon_live_question);
            }else{
                viewHolder.questionText.setText(body.getMessage());
            }

            String avatarUrl = ChatRoomInitializer.getStringAttribute(message, "userImg");
            ImageLoader.displayImage(viewHolder.avatar, avatarUrl, R.drawable.ease_default_avatar);
            // The message is stored on both buttons so onClick can recover it without a position.
            viewHolder.wallButton.setTag(message);
            viewHolder.muteButton.setTag(message);
            if(body.getMessage().contains("http://") || body.getMessage().contains("https://")) {
                ChatRoomInitializer.enableUrlClicks(context, viewHolder.questionText);
            }
        }
        return contentView;
    }

    /**
     * Returns the message from the most recent mute or wall click, or null before any click.
     */
    public EMMessage getSelectedMessage() {
        return selectedMessage;
    }

    @Override
    public void onClick(View v) {
        // A button with no message tag is ignored and the selection is kept.
        EMMessage message = (EMMessage) v.getTag();
        if(message != null){
            selectedMessage = message;
            switch (v.getId()){
                // Mute only records the selection; callers read it through getSelectedMessage.
                case R.id.btn_mute:
                    break;
                case R.id.btn_wall:
                    if(wallListener != null){
                        wallListener.onWallClick(message);
                    }
                    break;
            }
        }
    }

    class DiscussViewHolder{
        RoundedImageView avatar;
        TextView nameText;
        TextView timeText;
        TextView questionText;
        Button muteButton;
        Button wallButton;

        public DiscussViewHolder(View contentView) {
            avatar = (RoundedImageView) contentView.findViewById(R.id.img);
            nameText = (TextView) contentView.findViewById(R.id.text_name);
            timeText = (TextView) contentView.findViewById(R.id.text_time);
            questionText = (TextView) contentView.findViewById(R.id.text_question);
            muteButton = (Button) contentView.findViewById(R.id.btn_mute);
            wallButton = (Button) contentView.findViewById(R.id.btn_wall);
            muteButton.setOnClickListener(DiscussAdapter.this);
            wallButton.setOnClickListener(DiscussAdapter.this);
        }
    }
}
