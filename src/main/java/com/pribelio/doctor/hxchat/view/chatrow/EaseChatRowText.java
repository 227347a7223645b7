/*
 * Renders a text chat message, either as a plain emoji-aware text bubble or as a wall block that
 * quotes another user's question above this message's answer. The layout is chosen by isSender,
 * and setupMessage uses the views that initViews looks up from it. The wall block is used only
 * when isSender is true and the message carries a non-empty wallContent attribute; otherwise the
 * plain bubble is used. Every setup then ends in updateSendStatus. It shows progress or status for
 * outgoing messages, or sends a read receipt for unacknowledged incoming single-chat messages.
 */
package com.pribelio.doctor.hxchat.view.chatrow;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.hxchat.chatutil.ChatRoomInitializer;
import com.pribelio.doctor.hxchat.chatutil.EmojiconParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 文字消息
 */
public class EaseChatRowText extends EaseChatRow{

    /**
     * Plain text bubble; it is hidden whenever the wall block is shown.
     */
    private TextView contentView;
    private TextView wallAskView;
    private TextView wallAnswerView;
    /**
     * Container for the quoted question and answer pair.
     */
    private LinearLayout wallLayout;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter, boolean isSender, String toName) {
        super(context, message, position, adapter, isSender, toName);
    }

    @Override
    protected void inflateLayout() {
        // When isSender is true the received-message layout is inflated, otherwise the right-side
        // item layout; the rest of the class follows the same flag.
        if(isSender)
            inflater.inflate(R.layout.ease_row_received_message, this);
        else
            inflater.inflate(R.layout.ease_item_chat_right, this);
    }

    @Override
    protected void initViews() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
        wallLayout = (LinearLayout) findViewById(R.id.layout_wall);
        wallAskView = (TextView) findViewById(R.id.text_wall_ask);
        wallAnswerView = (TextView) findViewById(R.id.text_wall_answer);
    }

    @Override
    protected void refreshView() {
        // Redraws the whole list through the adapter rather than only this row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setupMessage() {
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        // Span is built once up front but is only used by the plain-bubble branches.
        Spannable span = EmojiconParser.buildEmojiSpannable(context, txtBody.getMessage());
        // Read for every message, but only the wall branch checks it; a value of 1 adds the
        // question icon.
        int isWall = ChatRoomInitializer.getIntAttribute(message, "wallIsAsk");
        if(isSender){
            String wallContent = ChatRoomInitializer.getStringAttribute(message, "wallContent");
            String wallUsername = ChatRoomInitializer.getStringAttribute(message, "wallUsername");
            // A null or empty wallContent falls through to the plain bubble; each branch sets the
            // visibility of both wallLayout and contentView explicitly.
            if(!TextUtils.isEmpty(wallContent)){
                bubbleLayout.setBackgroundResource(R.drawable.shape_bg_ease_wall_chat);
                wallLayout.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                if (isWall == 1) {
                    // For example, wallUsername "lee" and wallContent "hi" yield the parts "lee: "
                    // and " hi" rendered after the question icon.
                    ChatRoomInitializer.setHtmlWithEmoji(context, wallAskView, wallUsername + ": ", " " + wallContent, R.drawable.icon_live_question);
                } else {
                    wallAskView.setText(wallUsername + ":" + wallContent);
                }
                if (wallContent.contains("http://") || wallContent.contains("https://")){
                    ChatRoomInitializer.enableUrlClicks(context, wallAskView);
                }
                // Trimming means a whitespace-only answer hides the answer line instead of showing
                // just an icon.
                if(TextUtils.isEmpty(txtBody.getMessage().trim())){
                    wallAnswerView.setVisibility(View.GONE);
                }else{
                    wallAnswerView.setVisibility(View.VISIBLE);
                    ChatRoomInitializer.setHtmlWithEmoji(context, wallAnswerView, "", " " + txtBody.getMessage(), R.drawable.icon_live_answer);
                    if (txtBody.getMessage().contains("http://") || txtBody.getMessage().contains("https://")) {
                        ChatRoomInitializer.enableUrlClicks(context, wallAnswerView);
                    }
                }
            }else{
                bubbleLayout.setBackgroundResource(R.drawable.shape_bg_ease_left_chat);
                wallLayout.setVisibility(View.GONE);
                contentView.setText(span, TextView.BufferType.SPANNABLE);
                contentView.setVisibility(View.VISIBLE);
            }
        }else{
            // An isAsk value of 1 prefixes the body with the gray ask icon; any other value shows
            // the plain span.
            int isAsk = ChatRoomInitializer.getIntAttribute(message, "isAsk");
            if (isAsk == 1) {
                ChatRoomInitializer.setHtmlWithEmoji(context, contentView, "", " " + txtBody.getMessage(), R.drawable.icon_ask_gray);
            } else {
                contentView.setText(span, TextView.BufferType.SPANNABLE);
            }
        }
        // This runs for every message and targets contentView even when the wall branch has hidden
        // it.
        if (txtBody.getMessage().contains("http://") || txtBody.getMessage().contains("https://")) {
            ChatRoomInitializer.enableUrlClicks(context, contentView);
        }
        updateSendStatus();
    }

    @Override
    protected void onBubbleClick() {

    }

    /**
     * Only outgoing messages get status views: CREATE and FAIL show the status view, INPROGRESS
     * shows only the progress view, SUCCESS shows neither, and other states change nothing after
     * the reset.
     */
    protected void updateSendStatus() {
        if (message.direct() == EMMessage.Direct.SEND) {
            try {
                resetStatusViews();
                switch (message.status()) {
                    case CREATE:
                        progressView.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        break;
                    case SUCCESS:
                        progressView.setVisibility(View.GONE);
                        statusView.setVisibility(View.GONE);
                        break;
                    case FAIL:
                        progressView.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        break;
                    case INPROGRESS:
                        progressView.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Incoming messages send a read receipt when set up, but only for single chats that
            // are not yet acknowledged; group messages are skipped and a failed receipt is only
            // printed.
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
