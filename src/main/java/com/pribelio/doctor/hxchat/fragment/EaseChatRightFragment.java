/*
 * Shows one chat conversation in an EaseRightChatMessageList, chosen by userId and chatType from
 * the arguments or the saved state. onCreateView builds the view once and runs setUp. setUp loads
 * the conversation, marks it read, tops it up from the database, binds the list and installs
 * pull-to-refresh paging of older messages. Once the fragment is resumed it listens for messages.
 * Messages for this conversation refresh the list and are marked read, while others are passed to
 * the session message handler to be saved. messagesReady holds back list refreshes until the list
 * has been bound.
 */
package com.pribelio.doctor.hxchat.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseFragment;
import com.pribelio.doctor.hxchat.chatutil.ChatRoomInitializer;
import com.pribelio.doctor.hxchat.manager.ChatSdkManager;
import com.pribelio.doctor.hxchat.session.AppSession;
import com.pribelio.doctor.hxchat.view.EaseRightChatMessageList;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public class EaseChatRightFragment extends BaseFragment implements EMMessageListener {
    protected Bundle arguments;
    /**
     * Number of older messages fetched per pull, and also the count the first load fills up to.
     */
    protected int pageSize = 20;
    protected int chatType;
    protected String userId;
    private EaseRightChatMessageList messageList;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Cleared once a pull returns fewer than pageSize messages. After that, every pull only shows
     * a toast.
     */
    protected boolean hasMoreMessages = true;
    protected boolean loadingMore;
    protected EMConversation conversation;
    /**
     * Set by setMessageListConversation, and checked by the listener callbacks and onResume before
     * calling refresh.
     */
    private boolean messagesReady;

    /*
    初始化view
     */
    private void initStateLayout(View rootView) {
        messageList = (EaseRightChatMessageList) rootView.findViewById(R.id.message_list);
        listView = messageList.getListView();
        refreshLayout = messageList.getSwipeRefreshLayout();
        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
    }

    //初始化参数，刷新，加载数据...
    private void setUp() {
        // The order matters: the conversation must be loaded and topped up before the list binds
        // to it, and the refresh listener reads conversation.
        loadConversation();
        setMessageListConversation();
        setupRefresh();
    }

    /*
    重新设置聊天EaseRightChatMessageList的参数
     */
    protected void setMessageListConversation() {
        messageList.setConversation(userId, chatType);
        messagesReady = true;
    }

    /*
    设置刷新监听
     */
    protected void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging runs 600 ms after the pull, on a Handler created in the refresh callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only pages when the first row is visible, no load is running and more
                        // messages may exist.
                        if (listView.getFirstVisiblePosition() == 0 && !loadingMore && hasMoreMessages) {
                            List<EMMessage> messages;
                            try {
                                // Loads pageSize messages older than the first shown message. If
                                // the list is empty, getItem(0) throws, and the catch below just
                                // stops the spinner.
                                if (chatType == 1)
                                    messages = conversation.loadMoreMsgFromDB(messageList.getItem(0).getMsgId(), pageSize);
                                else
                                    messages = conversation.loadMoreMsgFromDB(messageList.getItem(0).getMsgId(), pageSize);
                            } catch (Exception e1) {
                                refreshLayout.setRefreshing(false);
                                return;
                            }
                            if (messages.size() > 0) {
                                // The list scrolls to the last newly loaded message, which sits
                                // just above the message that was on top before. For example, with
                                // pageSize 20, a result of 20 keeps paging on, while a result of 7
                                // scrolls to position 6 and clears hasMoreMessages.
                                messageList.scrollToPosition(messages.size() - 1);
                                if (messages.size() != pageSize) {
                                    hasMoreMessages = false;
                                }
                            } else {
                                hasMoreMessages = false;
                            }
                            loadingMore = false;
                        } else {
                            // Reached when not scrolled to the top, already loading, or out of
                            // messages.
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_more_messages), Toast.LENGTH_SHORT).show();
                        }
                        refreshLayout.setRefreshing(false);
                    }
                }, 600);
            }
        });
    }

    /*
    加载DB中的消息
     */
    protected void loadConversation() {
        //获取此会话，在SDK中会话相当于一个和某个用户或者群组的所有消息的集合
        conversation = EMClient.getInstance().chatManager().getConversation(userId, ChatRoomInitializer.toConversationType(chatType), true);

        //把此会话的未读数置为0
        conversation.markAllMessagesAsRead();
        //已加载的数目如果比用户期望进入会话界面时显示的个数少，就多加载一些
        final List<EMMessage> msgs = conversation.getAllMessages();
        // For example, with 5 messages in memory, 100 in total and pageSize 20, it loads 15
        // messages older than the first one in memory. With none in memory, msgId stays null.
        int msgCount = msgs != null ? msgs.size() : 0;
        if (msgCount < conversation.getAllMsgCount() && msgCount < pageSize) {
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                msgId = msgs.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, pageSize - msgCount);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view returned here is reused without running setUp again, so the conversation is not
        // reloaded.
        View rootView = detachContentView();
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.ease_fragment_chat_right, null);
            setContentView(rootView);
            initStateLayout(rootView);
            setUp();
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored values take precedence over the arguments. In the arguments, chatType
            // defaults to 1 when absent.
            chatType = savedInstanceState.getInt("chatType");
            userId = savedInstanceState.getString("userId");
        } else {
            arguments = getArguments();
            chatType = arguments.getInt("chatType", 1);
            userId = arguments.getString("userId");
        }
        LogUtil.verbose("devuser", "rightUsername-->" + userId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener added in each onResume is removed only here, so callbacks keep arriving
        // while the fragment is paused.
        EMClient.getInstance().chatManager().removeMessageListener(this);
        ChatSdkManager.getInstance().init(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("chatType", chatType);
        outState.putString("userId", userId);
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {

    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        if (messagesReady)
            messageList.refresh();
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
        if (messagesReady)
            messageList.refresh();
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        if (messagesReady)
            messageList.refresh();
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        LogUtil.verbose("devuser", "onMessageReceived-->" + messages.size());
        for (EMMessage message : messages) {
            String username = null;
            // 群组消息
            if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                username = message.getTo();
            } else {
                // 单聊消息
                username = message.getFrom();
            }
            // 如果是当前会话的消息，刷新聊天页面
            if (username.equals(userId) || message.getTo().equals(userId)) {
                messageList.resume();
                AppSession.getInstance().getMessageHandler().notifyMessage(message);
                conversation.markMessageAsRead(message.getMsgId());
            } else {
                //存储消息
                AppSession.getInstance().getMessageHandler().saveMessage(message);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on return shows messages that changed while the fragment was in the
        // background.
        if (messagesReady)
            messageList.refresh();
        // Paired with ChatSdkManager.init in onDestroy.
        ChatSdkManager.getInstance().release(getActivity());
        EMClient.getInstance().chatManager().addMessageListener(this);
    }
}
