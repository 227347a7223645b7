/*
 * Wraps a pull-to-refresh layout around a ListView of chat messages and binds the list to one
 * conversation. The view constructors only inflate the layout and find its two children. The
 * adapter exists only after init(chatId, chatType, provider), so setItemClickListener, setIsLeft,
 * refresh and refreshToBottom must be called after that. showUserNick is the one setting that may
 * be given earlier: it is stored, and it is applied to the adapter when init creates it.
 */
package com.pribelio.doctor.hxchat.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.doctor.R;
import com.pribelio.doctor.hxchat.adapter.EaseMessageAdapter;
import com.pribelio.doctor.hxchat.chatutil.ChatRoomInitializer;
import com.pribelio.doctor.hxchat.view.chatrow.ChatRowProvider;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * 聊天消息列表：下拉刷新容器加消息ListView。init之后才有adapter
 */
public class EaseChatMessageList extends RelativeLayout {

    /**
     * 消息条目的点击事件
     */
    public interface ItemClickListener {
        void onUrlClick(String url);

        void onTextClick(String text);

        /**
         * 点击发送失败的标识
         */
        void onResendClick(EMMessage message);

        void onMessageClick(EMMessage message);

        boolean onMessageLongClick(EMMessage message);
    }

    protected Context context;
    protected ListView listView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private EaseMessageAdapter messageAdapter;
    private boolean showUserNick;

    public EaseChatMessageList(Context context) {
        super(context);
        init(context);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.ease_chat_message_list, this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
        listView = (ListView) findViewById(R.id.list);
    }

    /**
     * 绑定会话，创建adapter
     * @param chatId   用户名、群id或聊天室id
     * @param chatType 1单聊 2群聊 其他为聊天室
     * @param provider 自定义的消息条目，可为null
     */
    public void init(String chatId, int chatType, ChatRowProvider provider) {
        // The last argument asks the SDK to create the conversation if it does not exist yet, so a
        // chat with no history still gets one. The numeric chatType is mapped to the SDK's
        // conversation type by ChatRoomInitializer.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId,
                ChatRoomInitializer.toConversationType(chatType), true);
        messageAdapter = new EaseMessageAdapter(context, chatId, conversation, listView);
        // The stored flag is copied in here because setShowUserNick may already have run before
        // any adapter existed.
        messageAdapter.setShowUserName(showUserNick);
        messageAdapter.setChatRowProvider(provider);
        listView.setAdapter(messageAdapter);
    }

    public EaseMessageAdapter getMessageAdapter() {
        return messageAdapter;
    }

    public void setItemClickListener(ItemClickListener listener) {
        // messageAdapter is dereferenced without a check, so this needs init(chatId, chatType,
        // provider) to have run first. setIsLeft and refreshToBottom have the same precondition.
        messageAdapter.setItemListener(listener);
    }

    /**
     * 左侧（主讲）聊天显示发送者
     */
    public void setIsLeft(boolean isLeft) {
        messageAdapter.setShowSenderName(isLeft);
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
        // The null check lets this be called before init. In that case only the field is kept, and
        // init applies it later.
        if (messageAdapter != null) {
            messageAdapter.setShowUserName(showUserNick);
        }
    }

    /**
     * 刷新列表，可在任意线程调用
     */
    public void refresh() {
        // Posting to the main thread lets callers on SDK or worker threads trigger a redraw. The
        // adapter field is read when the runnable runs, not when it is posted.
        HandlerDispatcher.postOnMain(new Runnable() {
            @Override
            public void run() {
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 刷新并滚动到最后一条
     */
    public void refreshToBottom() {
        // The adapter is called directly on the caller's thread; nothing is posted here, unlike in
        // refresh.
        messageAdapter.refreshToBottom();
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }
}
