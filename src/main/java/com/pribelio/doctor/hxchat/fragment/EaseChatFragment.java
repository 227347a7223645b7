/*
 * A chat screen on the Hyphenate SDK (EMClient): it shows one conversation's messages, sends text,
 * voice, image, location, expression and wall messages, pages in history, and reacts to SDK
 * message, group and chat-room events. onCreate fixes chatType, chatId, isLeft and courseState;
 * onCreateView inflates once, binds views in initViews and then wires the chat in initChat, where
 * a chat room is joined before its first history page loads. courseState decides the paging
 * direction: 0 pulls older pages by swipe-refresh, anything else pulls by load-more at the list
 * foot. Outgoing messages all go through sendMessage, and a sent message reaches the adapter only
 * in the SDK's success callback. SDK listeners added on creation are removed in onDestroyView and
 * onDestroy.
 */
package com.pribelio.doctor.hxchat.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.app.VolleyFragment;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.hxchat.activity.AddPrePictureActivity;
import com.pribelio.doctor.hxchat.activity.EaseChatRoomActivity;
import com.pribelio.doctor.hxchat.adapter.EaseMessageAdapter;
import com.pribelio.doctor.hxchat.chatutil.ChatRoomInitializer;
import com.pribelio.doctor.hxchat.entity.WallEntity;
import com.pribelio.doctor.hxchat.listener.ChatRoomEventAdapter;
import com.pribelio.doctor.hxchat.listener.GroupEventAdapter;
import com.pribelio.doctor.hxchat.manager.ChatSdkManager;
import com.pribelio.doctor.hxchat.messaging.ChatFileTracker;
import com.pribelio.doctor.hxchat.messaging.ChatHistoryLoader;
import com.pribelio.doctor.hxchat.messaging.ChatMessageSender;
import com.pribelio.doctor.hxchat.model.ExpressionManager;
import com.pribelio.doctor.hxchat.view.EaseAlertDialog;
import com.pribelio.doctor.hxchat.view.EaseBottomView;
import com.pribelio.doctor.hxchat.view.EaseChatMessageList;
import com.pribelio.doctor.hxchat.view.EaseVoiceRecorderView;
import com.pribelio.doctor.utils.BitmapUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.dialog.ConfirmDialog;
import com.pribelio.doctor.view.ptr.AutoLoadMoreListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.EMLog;

import java.io.File;
import java.util.List;

public class EaseChatFragment extends VolleyFragment implements EMMessageListener
{
   
    /**
     * 1 is a single chat and the default when arguments omit it; 2 is a group chat; initChat
     * treats any other value as a chat room, but sendMessage marks messages as ChatRoom only for
     * 3.
     */
    protected int chatType;
    /**
     * Conversation id read from the "userId" key; it is the recipient of every outgoing message
     * and also serves as the group id or room id.
     */
    protected String chatId;
    /**
     * When false, this is a read-only side: the input bar is hidden, the root is not clickable,
     * revoke commands are applied and received messages are broadcast to the host. When true, the
     * bottom view is bound to chatId and list touches reset it.
     */
    protected boolean isLeft;
    protected ChatRoomListener chatRoomListener;
    protected GroupListener groupListener;
    private EaseMessageAdapter messageAdapter;
 
    protected EaseChatMessageList messageList;
    protected EaseVoiceRecorderView voiceRecorder;
    protected InputMethodManager inputMethodManager;
    protected ClipboardManager clipboardManager;

    /**
     * Checked by the refresh runnable before loading, and reset to false when a course-open
     * history page comes back.
     */
    protected boolean loading;
    /**
     * Starts true and turns false when a course-open history request returns nothing, which stops
     * further swipe-refresh loads.
     */
    protected boolean hasMore = true;
    protected int pageSize = 20;
    protected Bundle arguments;
   
    protected AutoLoadMoreListView listView;
    /**
     * Sent as an image when request code 2 returns RESULT_OK and the file exists.
     */
    protected File cameraFile;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Set at the end of initMessageList; SDK callbacks and sendMessage check it because they can
     * fire before messageList has been initialised.
     */
    private boolean listReady;
    // 0 表示课程进行中
    private int courseState;
    
    /**
     * Any message stops a running refresh spinner; onRefresh sends an empty message 6000 ms after
     * each load attempt as a timeout, so the spinner cannot spin forever.
     */
    final Handler refreshHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (refreshLayout.isRefreshing())
            {
                refreshLayout.setRefreshing(false);
            }
        }
    };
    
    /**
     * Input bar holding text, voice recording and tab buttons; its clicks are routed through the
     * listener set in initViews.
     */
    private EaseBottomView bottomView;
   
    /**
     * Picks an anchor id and direction from courseState. When the course is open it sends the
     * oldest shown message's id with direction 1; otherwise it sends the newest one's id with
     * direction 2; with an empty adapter the anchor is "0". For example, with three shown messages
     * and courseState 0, the id at index 0 is sent. The callback then updates the adapter and
     * whichever paging control (swipe-refresh or load-more) owns that direction.
     */
    private void loadHistory()
    {
        List<EMMessage> mes = messageAdapter.getMessages();
        final boolean courseOpen = courseState == 0;
        String messageId = "0";
        if(mes != null && mes.size() != 0)
        {
            if(courseOpen)
            {
                //获取第一个
                messageId = mes.get(0).getMsgId();
            }
            else
            {
                messageId = mes.get(mes.size()-1).getMsgId();
            }
        }
        LogUtil.verbose("luwei","msgId-->"+messageId);
        ChatHistoryLoader.loadChatHistory(isLeft, chatId, messageId, !courseOpen ? 2 : 1, new ChatHistoryLoader.HistoryCallback()
        {
            @Override
            public void onHistoryLoaded(List<EMMessage> msgs)
            {
                if(msgs != null && msgs.size() > 0)
                {
                    if(courseOpen)
                    {
                        messageAdapter.addMessages(msgs);
                        // Inside this branch the list is non-empty, so this always leaves hasMore
                        // true.
                        hasMore = msgs.size() == 0 ? false : true;
                    }
                    else
                    {
                        // With the course not open, pages are appended without scrolling, and
                        // load-more stays enabled so the next page can be requested.
                        messageAdapter.appendMessages(msgs,false);
                        listView.setLoadMoreEnable(true);
                    }
                 
                }
                else
                {
                    // An empty page ends paging in that direction: swipe-refresh is disabled for
                    // an open course, and load-more plus its footer are turned off otherwise.
                    if(courseOpen)
                    {
                        hasMore = false;
                        refreshLayout.setEnabled(false);
                        // The "all loaded" toast appears only when something is already shown, so
                        // an empty conversation stays silent.
                        if(messageAdapter.getCount() > 0)
                        {
                            ToastUtils.showShortToast(getActivity(),"已加载全部消息");
                        }
                    }
                    else
                    {
                        listView.setLoadMoreEnable(false);
                        listView.setFooterViewVisibility(View.GONE);
                    }
                   
                   
                }
                // Clears the in-flight state of whichever control triggered the load, so the next
                // swipe or load-more can fire.
                if(courseOpen)
                {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }
                else
                {
                    listView.finishLoadMore();
                }
               
            }
        });
    }

    /**
     * Asks before discarding a voice recording. Confirming resets the input bar, tells the host
     * activity -1 to restore its layout and sends input status (1, true) for chatId; the negative
     * button sets no listener here.
     */
    private void showCancelRecordDialog()
    {
        ConfirmDialog.ConfirmDialogBuilder cdb = new ConfirmDialog.ConfirmDialogBuilder(getActivity());
        cdb.setMessage((CharSequence) "您确定要取消当前语音录制吗?");
        cdb.setIconRes(R.drawable.icon_off_line);
        cdb.setPositiveText("确定");
        cdb.setNegativeText("取消");
        cdb.setLeftLayout(false);
        cdb.setPositiveListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                bottomView.reset();
                notifyChatRoomActivity(-1);
                ChatMessageSender.getInstance().sendInputStatus(chatId, 1, true);
             
            }
        });
        cdb.create();
    }

    /**
     * The bundle is read in onCreate ("chatType", "userId", "isLeft", "courseState") and in
     * initChat (optional "forward_msg_id").
     */
    public static EaseChatFragment newInstance(Bundle b)
    {
        EaseChatFragment fragment = new EaseChatFragment();
        fragment.setArguments(b);
        return fragment;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments, so a recreated fragment keeps the values saved in
        // onSaveInstanceState. The arguments field is filled only on the first creation, and a
        // missing courseState reads as 0, which means course-open behaviour.
        if (savedInstanceState != null)
        {
            chatType = savedInstanceState.getInt("chatType");
            chatId = savedInstanceState.getString("userId");
            isLeft = savedInstanceState.getBoolean("isLeft");
            courseState = savedInstanceState.getInt("courseState");
        }
        else
        {
            arguments = getArguments();
            chatType = arguments.getInt("chatType", 1);
            chatId =  arguments.getString("userId");
            isLeft = arguments.getBoolean("isLeft");
            courseState = arguments.getInt("courseState");
        }
        LogUtil.verbose("luwei","leftToChatUsername-->"+chatId);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A view that already exists is returned as is, so the layout, the SDK message listener
        // and any chat-room join happen once per view; onDestroyView removes the listener.
        View root = getView();
        if(root == null)
        {
            // Order matters here. initViews must fill the view fields before
            // initChat uses messageList, refreshLayout and bottomView.
            root = View.inflate(getActivity(), R.layout.ease_fragment_chat, null);
            setContentView(root);
            initViews(root);
            initChat();
            // On the read-only side, neither the root nor the refresh layout takes clicks.
            if(!isLeft)
            {
                root.setClickable(false);
                refreshLayout.setClickable(false);
            }
            EMClient.getInstance().chatManager().addMessageListener(this);
        }
       return root;
    }
    
    /**
     * Only chat rooms are joined here, and their first history page loads from onRoomJoined after
     * the join succeeds; for types 1 and 2 this method starts no history load.
     */
    protected void initChat()
    {
        if (chatType != 1)
        {
            if (chatType == 2)
            {
                groupListener = new GroupListener();
                EMClient.getInstance().groupManager().addGroupChangeListener(groupListener);
            }
            else
            {
                chatRoomListener = new ChatRoomListener();
                EMClient.getInstance().chatroomManager().addChatRoomChangeListener(chatRoomListener);
                joinChatRoom();
            }
        }
        initMessageList();
        initRefreshListener();
        // A message id to forward is consumed once: it is removed from the arguments before
        // resendById, so another initChat on the same arguments does not send it again.
        String resend = getArguments().getString("forward_msg_id");
        if(resend != null){
            getArguments().remove("forward_msg_id");
            resendById(resend);
        }
        if(!isLeft)
            bottomView.setVisibility(View.GONE);
    }
   
    /**
     * Called on the UI thread once the joined room matches chatId; it loads the first history
     * page.
     */
    protected void onRoomJoined()
    {
        loadHistory();
    }

    /**
     * 设置消息listview的动作监听
     */
    protected void initItemClickListener()
    {
        // Only the resend action does anything, after the user confirms it; the other item events
        // are no-ops, and a long click returns false so it is not consumed.
        messageList.setItemClickListener(new EaseChatMessageList.ItemClickListener()
        {

            @Override
            public void onUrlClick(String url)
            {
            }

            @Override
            public void onTextClick(String text)
            {
            }

            @Override
            public void onResendClick(final EMMessage message)
            {
                new EaseAlertDialog(getActivity(), R.string.resend, R.string.confirm_resend, null, new EaseAlertDialog.DialogCallback()
                {

                    @Override
                    public void onResult(boolean confirmed, Bundle bundle)
                    {
                        if (confirmed)
                        {
                            resendMessage(message);
                        }
                    }
                }, true).show();
            }

            @Override
            public void onMessageClick(EMMessage message)
            {

            }

            @Override
            public boolean onMessageLongClick(EMMessage message)
            {
                return false;
            }
        });
    }

    /**
     * 设置消息listview的属性
     */
    protected void initMessageList()
    {
        // Must run before anything that uses messageAdapter (loadHistory, sendMessage,
        // getMessages), since the adapter comes from the initialised list.
        messageList.init(chatId, chatType, null);
        messageAdapter = messageList.getMessageAdapter();
        messageList.setIsLeft(isLeft);
        initItemClickListener();
        messageList.getListView().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A touch-down on the list hides the keyboard. On the input side it also either
                // asks to cancel a running recording or collapses the input bar and restores the
                // host layout.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    hideSoftKeyboard();
                    if(isLeft)
                    {
                        if(bottomView.isRecording())
                        {
                            showCancelRecordDialog();
                        }
                        else
                        {
                            bottomView.reset();
                            notifyChatRoomActivity(-1);
                        }
                        
                    }
                }
                // Returning false lets the list keep handling scrolling and item clicks.
                return false;
            }
        });
        listReady = true;
    }

    /**
     * 设置刷新监听
     */
    protected void initRefreshListener()
    {
        // Debounces the swipe: pending runnables and timeout messages are cleared, and the load
        // runs 600 ms later only if the list is at its top, nothing is loading and more history
        // remains.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Passing null clears every queued runnable and message, including the 6000 ms
                // timeout left by an earlier swipe.
                refreshHandler.removeCallbacksAndMessages(null);
                refreshHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (listView.getFirstVisiblePosition() == 0 && !loading && hasMore)
                        {
                            loadHistory();
                        }
                        refreshHandler.sendEmptyMessageDelayed(0, 6000);
                    }
                }, 600);
            }
        });
    }

    public void closeChat()
    {
        getActivity().finish();
    }

    /**
     * 返回键：正在录音时先确认是否取消录音，否则关闭聊天
     */
    public void handleBackPressed()
    {
        // A running recording is confirmed through the cancel dialog instead of closing the screen
        // at once.
        if (bottomView.isRecording())
        {
            showCancelRecordDialog();
        }
        else
        {
            closeChat();
        }
    }

    // 加入聊天室
    protected void joinChatRoom()
    {
       // The user can cancel the progress dialog, but the join request keeps running.
       final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "加入房间中...");
        dialog.setCancelable(true);
        EMClient.getInstance().chatroomManager().joinChatRoom(chatId, new EMValueCallBack<EMChatRoom>()
        {
            @Override
            public void onSuccess(EMChatRoom value)
            {
                joinSucceeded(value);
            }

            // 加入成功
            public void joinSucceeded(final EMChatRoom room)
            {
                // The join callback is moved to the UI thread. The dialog is dismissed and history
                // loaded only when the activity is not finishing and the returned room is chatId;
                // otherwise the dialog stays up.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!getActivity().isFinishing() && chatId.equals(room.getId()))
                        {
                            dialog.dismiss();
                            EMChatRoom chatRoom = EMClient.getInstance().chatroomManager().getChatRoom(chatId);
                            if (chatRoom != null)
                            {
                                EMLog.d("EaseChatFragment", "join room success : " + chatRoom.getName());
                                SubsidyRulesDao.updateRuleTimeAsync(BasePribeLioApp.getInstance(),"加入房间成功："+chatRoom.getName());
                            }
                            onRoomJoined();
                        }
                    }
                });
            }

            // Any join failure shows a network-error toast on the main thread, records the event
            // through SubsidyRulesDao, dismisses the dialog and finishes the host activity.
            @Override
            public void onError(final int error, String errorMsg)
            {
             
              
                EMLog.d("EaseChatFragment", "join room failure : 网络异常");
                HandlerDispatcher.postOnMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtils.showShortToast(getActivity(),"网络异常");
                    }
                });
                SubsidyRulesDao.updateRuleTimeAsync(BasePribeLioApp.getInstance(), "网络异常");
                getActivity().runOnUiThread(new Runnable()
                {@Override
                public void run()
                {
                    dialog.dismiss();
                }
                });
                getActivity().finish(); 
            }
        });
    }

    /**
     * 选取图片
     */
    protected void pickImage()
    {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 3);  
    }

    /**
     * 发送图片消息
     * @param selectedImage
     */
    protected void sendImageFromUri(Uri selectedImage)
    {
        // The picked URI is resolved to a file path through the MediaStore DATA column. A null
        // path or the literal text "null" shows a centred toast and sends nothing.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            cursor = null;
            if (picturePath == null || picturePath.equals("null"))
            {
                Toast toast = Toast.makeText(getActivity(), R.string.cant_find_pictures, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                return;
            }
            sendImageMessage(picturePath);
        }
        else
        {
            // When the resolver returns no cursor, the URI's path is used directly as a file path,
            // as for a file URI. A missing file shows the same toast.
            File file = new File(selectedImage.getPath());
            if (!file.exists())
            {
                Toast toast = Toast.makeText(getActivity(), R.string.cant_find_pictures, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;

            }
            sendImageMessage(file.getAbsolutePath());
        }

    }

    /**
     * 发送语音消息
     * @param filePath
     * @param length
     */
    protected void sendVoiceMessage(String filePath, int length)
    {
        LogUtil.verbose("luwei","voice file path-->"+filePath);
        EMMessage message = EMMessage.createVoiceSendMessage(filePath,length, chatId);
        LogUtil.verbose("luwei","create message id-->"+message.getMsgId());
        // The recording's path is registered with ChatFileTracker before the message is handed to
        // sendMessage.
        ChatFileTracker.getInstance().track(filePath);
        sendMessage(message);
    }

    /**
     * 发送文字消息
     * @param content
     */
    protected void sendTextMessage(String content)
    {
        // Text that ExpressionManager reports as containing an @-mention takes the group path.
        // Outside group chats that path only logs an error, so the text is not sent.
        if (ExpressionManager.getInstance().containsAt(content))
        {
            sendGroupTextMessage(content);
        }
        else
        {
            sendMessage(EMMessage.createTxtSendMessage(content, chatId));
        }
    }

    /**
     * 根据content发送消息
     * @param content
     */
    private void sendGroupTextMessage(String content)
    {
        // Only chatType 2 is accepted. The mention list is "ALL" when the current user owns the
        // group and the text holds an @all; otherwise it is the mentioned names parsed from the
        // text and joined by ExpressionManager.
        if (chatType != 2)
        {
            EMLog.e("EaseChatFragment", "only support group chat message");
        }
        else
        {
            EMMessage message = EMMessage.createTxtSendMessage(content, chatId);
            EMGroup group = EMClient.getInstance().groupManager().getGroup(chatId);
            if (EMClient.getInstance().getCurrentUser().equals(group.getOwner()) && ExpressionManager.getInstance().hasAtAll(content))
            {
                message.setAttribute("em_at_list", "ALL");
            }
            else
            {

                message.setAttribute("em_at_list", ExpressionManager.getInstance().joinAtList(ExpressionManager.getInstance().parseAtNames(content)));
            }
            sendMessage(message);
        }
    }

    /**
     * Send an image by the specified path.
     * @param imagePath
     */
    public void sendImageMessage(String imagePath)
    {
        LogUtil.verbose("luwei","original length-->"+ new File(imagePath).length());
        // The compressed copy, not the original picture, is what gets sent and tracked. It is
        // written under pribelio_doctor/compress/ on external storage and named with the current
        // time in milliseconds.
        String mPath = BitmapUtils.compress(imagePath, Environment.getExternalStorageDirectory()
                + "/pribelio_doctor/compress/", System.currentTimeMillis() + ".jpg",90);
        LogUtil.verbose("luwei","compress length-->"+ new File(mPath).length());
        // A new message is built from the compressed file, so resending an image through here
        // always compresses and sends a fresh copy.
        EMMessage message = EMMessage.createImageSendMessage(mPath, true, chatId);
        LogUtil.verbose("luwei","imagePath-->"+mPath);
        ChatFileTracker.getInstance().track(mPath);
        sendMessage(message);
    }

    /**
     * 发送位置信息
     * @param latitude
     * @param longitude
     * @param locationAddress
     */
    protected void sendLocationMessage(double latitude, double longitude, String locationAddress)
    {
        EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, chatId);
        sendMessage(message);
    }


    /**
     * 发送表情
     */
    protected void sendExpressionMessage(String imagePath, String expressionId)
    {
        sendMessage(ChatRoomInitializer.createExpressionMessage(chatId, imagePath, expressionId));
    }

    /**
     * 通知Activity调整聊天界面布局
     * @param state
     */
    private void notifyChatRoomActivity(int state)
    {
        // Only an EaseChatRoomActivity host is told; -1 is passed when the input bar resets, and
        // the selected tab mode is passed otherwise.
        if(getActivity() instanceof EaseChatRoomActivity)
        {
            ((EaseChatRoomActivity)getActivity()).setBottomMargin(state);
        }
    }

    /**
     * 隐藏键盘
     */
    protected void hideSoftKeyboard()
    {
        // Nothing is done when the window's soft-input mode is exactly SOFT_INPUT_STATE_HIDDEN, or
        // when no view has focus to supply a window token.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }
    
    /**
     * 发送自定义消息体
     * @param message
     */
    protected void sendMessage(EMMessage message)
    {
        // A null message is ignored. Otherwise the order is: callback, chat type, attributes,
        // send, then an optional scroll.
        if (message == null)
            return;

        // The status callback is attached before sending, so it covers this send. On success the
        // message goes to ChatRoomInitializer.sendLiveMessage and only then joins the adapter; on
        // error it is only recorded through SubsidyRulesDao and never shown.
        message.setMessageStatusCallback(new EMCallBack()
        {

            @Override
            public void onSuccess()
            {
                ChatRoomInitializer.sendLiveMessage(message, chatId);
                messageAdapter.addMessage(message);
                LogUtil.verbose("luwei","消息回调成功:"+message.getMsgId()+";"+message.getType());
                SubsidyRulesDao.updateRuleTimeAsync(BasePribeLioApp.getInstance(), "消息回调成功:" + message.getMsgId() + ";" + message.getType());
             
            }

            @Override
            public void onError(int code, String error)
            {
                SubsidyRulesDao.updateRuleTimeAsync(BasePribeLioApp.getInstance(), "发送消息失败[" + code + "]" + error);
            }

            @Override
            public void onProgress(int progress, String desc)
            {
            }
        });

        // Types other than 2 and 3 keep the single-chat type the message was created with.
        if (chatType == 2)
        {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        else if (chatType == 3)
        {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }

        // Every outgoing message carries the send time and the doctor's avatar URL and name from
        // DoctorApplication, plus whatever ChatRoomInitializer.markLinkAttribute adds.
        message.setAttribute("timestamp",System.currentTimeMillis());
        message.setAttribute("userImg", DoctorApplication.getInstance2().getDoctorInfo().getHeadUrl());
        message.setAttribute("userName", DoctorApplication.getInstance2().getDoctorInfo().getUserName());
        ChatRoomInitializer.markLinkAttribute(getActivity(), message);
        //每次发送消息的时候都设置属性
        // send message
        EMClient.getInstance().chatManager().sendMessage(message);
        // The list scrolls to the bottom only after initMessageList has run and only while the
        // course is open.
        if(listReady)
        {
          if(courseState == 0)
          {
              messageList.refreshToBottom();
          }
        }
        LogUtil.verbose("luwei","开始发送消息:"+message.getMsgId()+";"+message.getType());
        SubsidyRulesDao.updateRuleTimeAsync(BasePribeLioApp.getInstance(), "开始发送消息:" + message.getMsgId() + ";" + message.getType());
    }

    /**
     * The existing message object is sent again after its status is reset to CREATE and its
     * timestamp is replaced; its callback and other attributes are not set again here.
     */
    public void resendMessage(EMMessage message)
    {
        message.setStatus(EMMessage.Status.CREATE);
        message.setAttribute("timestamp",System.currentTimeMillis());
        EMClient.getInstance().chatManager().sendMessage(message);
        messageList.refresh();
    }

    /**
     * 根据messageid重发消息
     * @param mid
     */
    protected void resendById(String mid)
    {
        // The stored message is looked up by id and sent again as a new message of the same kind;
        // types other than IMAGE and TXT are ignored.
        EMMessage mes = EMClient.getInstance().chatManager().getMessage(mid);
        EMMessage.Type mType = mes.getType();
        switch (mType)
        {
            case IMAGE:
                EMImageMessageBody messageBody = (EMImageMessageBody)mes.getBody();
                String sendPath = messageBody.getLocalUrl();
                // With no local URL nothing is sent. When the local file has gone, the thumbnail's
                // path is used instead.
                if(sendPath != null)
                {
                    File file = new File(sendPath);
                    if(!file.exists())
                        sendPath = messageBody.thumbnailLocalPath();
                    sendImageMessage(sendPath);
                }
                break;
            case TXT:
                // Text messages flagged em_is_big_expression are rebuilt as expressions, with the
                // body text passed as the image path and em_expression_id as the id.
                if(mes.getBooleanAttribute("em_is_big_expression", false)){
                    sendExpressionMessage(((EMTextMessageBody)mes.getBody()).getMessage(),
                            mes.getStringAttribute("em_expression_id", null));
                }else{
                    sendTextMessage(((EMTextMessageBody)mes.getBody()).getMessage());
                }
                break;
            default:
                break;
        }
    }

    protected void initViews(View root)
    {
        voiceRecorder = (EaseVoiceRecorderView)root.findViewById(R.id.voice_recorder);
        messageList = (EaseChatMessageList) root.findViewById(R.id.message_list);
        // Nicknames are shown for any chat type other than single chat.
        if (chatType != 1)
            messageList.setShowUserNick(true);
        listView = (AutoLoadMoreListView) messageList.getListView();
        refreshLayout = messageList.getSwipeRefreshLayout();
        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,R.color.holo_orange_light, R.color.holo_red_light);
        
        bottomView = (EaseBottomView)root.findViewById(R.id.chat_bottom_layout);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
       // The keyboard stays hidden when the screen opens, until the user focuses the input.
       getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The input bar's events are turned into sends and input-status calls: (0, false) while
        // typing or focused, (0, true) on blur or after sending text, and (1, true) after a voice
        // send or a cancelled recording.
        bottomView.setOnBottomClickListener(new EaseBottomView.BottomClickListener()
        {
            @Override
            public void onTextInput()
            {
                ChatMessageSender.getInstance().sendInputStatus(chatId, 0, false);
            }

            @Override
            public void onRecordCanceled()
            {
                ChatMessageSender.getInstance().sendInputStatus(chatId, 1, true);
                notifyChatRoomActivity(-1);
            }

            @Override
            public void onEditFocusChanged(boolean hasFocus)
            {
                if(hasFocus)
                {
                    ChatMessageSender.getInstance().sendInputStatus(chatId, 0, false);
                }
                else
                {
                    ChatMessageSender.getInstance().sendInputStatus(chatId, 0, true);
                }
            }

            @Override
            public void onSendText(String text)
            {
                sendTextMessage(text);//发送你的内容
                ChatMessageSender.getInstance().sendInputStatus(chatId, 0, true);
            }

            @Override
            public void onVoiceRecorded(File file, int length)
            {
                sendVoiceMessage(file.getPath(), length);
                ChatMessageSender.getInstance().sendInputStatus(chatId, 1, true);
            }

            @Override
            public void onTabSelected(int mode)
            {
             // Tab mode 3 opens AddPrePictureActivity. Every tab change also reports its mode to
             // the host activity and hides the keyboard.
             if(mode == 3)
             {
                 startActivity(new Intent(getActivity(), AddPrePictureActivity.class));
             }
                notifyChatRoomActivity(mode);
                hideSoftKeyboard();
            }

            @Override
            public void onPictureClick()
            {
                pickImage();
            }

        });
        if(isLeft)
        {
            bottomView.setToChatUsername(chatId);
        }
        // Load-more starts disabled with its footer hidden, and swipe-refresh is enabled only for
        // an open course. A closed course's load-more turns on after its first non-empty history
        // page.
        final boolean courseOpen = courseState == 0;
        LogUtil.verbose("luwei","isCourseOpening-->"+courseOpen);
        listView.setLoadMoreEnable(false);
        listView.setFooterViewVisibility(View.GONE);
        refreshLayout.setEnabled(courseOpen);
        listView.setOnLoadMoreListener(new AutoLoadMoreListView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                loadHistory();
            }
        });
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ChatSdkManager.getInstance().init(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled: code 2 sends cameraFile, code 3 sends the picked
        // image URI, and code 1 sends a location.
        if (resultCode == getActivity().RESULT_OK)
        {
            switch (requestCode)
            {
                // send the image
                case 2:// 发送照片
                    if (cameraFile != null && cameraFile.exists())
                        sendImageMessage(cameraFile.getAbsolutePath());
                    break;
                case 3:// 发送本地图片
                    if (data != null)
                    {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null)
                        {
                            sendImageFromUri(selectedImage);
                        }
                    }
                    break;
                case 1:// 地图
                    // Missing coordinates default to 0; an empty or missing address shows a toast
                    // instead of sending.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String locationAddress = data.getStringExtra("address");
                    if (locationAddress != null && !locationAddress.equals(""))
                    {
                        sendLocationMessage(latitude, longitude, locationAddress);
                    }
                    else
                    {
                        Toast.makeText(getActivity(), R.string.unable_to_get_loaction, 0).show();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the adapter's list, so it cannot be used before initMessageList has set
     * messageAdapter.
     */
    public List<EMMessage> getMessages()
    {
        return messageAdapter.getMessages();
    }
    
    /**
     * Registered only for chat-room conversations. It leaves the screen when chatId's room is
     * destroyed or the user is removed from it; member join and exit events are ignored.
     */
    class ChatRoomListener extends ChatRoomEventAdapter
    {
        @Override
        public void onChatRoomDestroyed(String roomId, String roomName)
        {
            // SDK events arrive off the UI thread, so the toast and the finish run on the UI
            // thread, and only for the room matching chatId.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (roomId.equals(chatId))
                    {
                        Toast.makeText(getActivity(), R.string.the_current_chat_room_destroyed, 1).show();
                        Activity a = getActivity();
                        if (a != null && !a.isFinishing())
                        {
                            a.finish();
                        }
                    }
                }
            });
        }

        @Override
        public void onMemberJoined(String roomId, String participant)
        {
        }

        @Override
        public void onMemberExited(String roomId, String roomName, String participant)
        {
        }

        @Override
        public void onRemovedFromChatRoom(String roomId, String roomName, String participant)
        {
            getActivity().runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    if (roomId.equals(chatId))
                    {
                        Toast.makeText(getActivity(), R.string.quiting_the_chat_room, 1).show();
                        Activity a = getActivity();
                        if (a != null && !a.isFinishing())
                        {
                            a.finish();
                        }
                    }
                }
            });
        }

    }

    /**
     * Registered only when chatType is 2. It finishes the host activity when the group chatId is
     * destroyed or the user is removed from it.
     */
    class GroupListener extends GroupEventAdapter
    {
        @Override
        public void onGroupDestroyed(String groupId, String groupName)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // prompt group is be destroyed
                    if (chatId.equals(groupId))
                    {
                        Toast.makeText(getActivity(), R.string.the_current_group_destroyed, 1).show();
                        Activity a = getActivity();
                        if (a != null && !a.isFinishing())
                        {
                            a.finish();
                        }
                    }
                }
            });
        }

        @Override
        public void onUserRemoved(String groupId, String groupName)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (chatId.equals(groupId))
                    {
                        Toast.makeText(getActivity(), R.string.you_are_group, 1).show();
                        Activity a = getActivity();
                        if (a != null && !a.isFinishing())
                        {
                            a.finish();
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Text content wins over a voice file; with neither present nothing is sent. The wall fields
     * are copied into message attributes before sendMessage adds the sender attributes.
     */
    public void sendWallMessage(WallEntity entity)
    {
        EMMessage message = null;
        if(!TextUtils.isEmpty(entity.sendMessageContent))
        {
            message = EMMessage.createTxtSendMessage(entity.sendMessageContent, chatId);
        }
        else if(!TextUtils.isEmpty(entity.sendVoiceFilePath))
        {
            message = EMMessage.createVoiceSendMessage(entity.sendVoiceFilePath, entity.duration, chatId);
            ChatFileTracker.getInstance().track(entity.sendVoiceFilePath);
        }
        if(message != null)
        {
            message.setAttribute("wallUsername", entity.username);
            message.setAttribute("wallContent", entity.content);
            message.setAttribute("wallAvatar", entity.avatar);
            message.setAttribute("wallIsAsk", entity.isAsk);
            message.setAttribute("wallUserId", entity.userId);
            sendMessage(message);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Same keys that onCreate reads back from savedInstanceState.
        outState.putInt("chatType", chatType);
        outState.putString("userId", chatId);
        outState.putBoolean("isLeft", isLeft);
        outState.putInt("courseState",courseState);
    }


    @Override
    public void onCmdMessageReceived(List<EMMessage> list)
    {
        LogUtil.verbose("luwei", "onCmdMessageReceived...");
        // Only the read-only side handles commands. For each CMD message whose action is "revoke",
        // the adapter drops the entry whose id equals the command message's own id.
        if (!isLeft && list != null && list.size() > 0)
        {
            for (int i = 0; i < list.size(); i++)
            {
                final EMMessage message = list.get(i);
                LogUtil.verbose("luwei", "message.getType() == EMMessage.Type.CMD" + (message.getType() == EMMessage.Type.CMD) );
                if (message.getType() == EMMessage.Type.CMD)
                {
                    LogUtil.verbose("luwei", "message.getBody() instanceof EMCmdMessageBody" + (message.getBody() instanceof EMCmdMessageBody));
                    if (message.getBody() instanceof EMCmdMessageBody)
                    {
                        EMCmdMessageBody body = (EMCmdMessageBody) message.getBody();
                        LogUtil.verbose("luwei", "revoke.equals(body.action())" + "revoke".equals(body.action()));
                        if ("revoke".equals(body.action()))
                        {
                            LogUtil.verbose("luwei", "removeMessage-->" + message.getMsgId());
                            messageAdapter.removeMessageById(message.getMsgId());
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void onMessageChanged(EMMessage message, Object change)
    {
        LogUtil.verbose("luwei", "onMessageChanged");
        // Delivery, read and change events only redraw the list, and only after it is initialised.
        if(listReady)
            messageList.refresh();
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages)
    {
        LogUtil.verbose("luwei", "onMessageDelivered");
        if(listReady)
            messageList.refresh();
        
    }

    @Override
    public void onMessageRead(List<EMMessage> messages)
    {
        LogUtil.verbose("luwei", "onMessageRead");
        if(listReady)
            messageList.refresh();
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages)
    {
        // Incoming messages are shown only while the course is open.
        EMLog.d("luwei", "left onMessageReceived-->" + messages.size());
        boolean isOpenCourse = courseState == 0;
        if(isOpenCourse)
        {
            for (EMMessage message : messages)
            {
                String username = null;
                // group message
                if (message.getChatType() == EMMessage.ChatType.GroupChat
                        || message.getChatType() == EMMessage.ChatType.ChatRoom)
                {
                    // For group and chat-room messages the target id identifies the conversation;
                    // for single chats the sender does. A message is shown when either that id or
                    // its recipient equals chatId.
                    username = message.getTo();
                } else
                {
                    // single chat message
                    username = message.getFrom();
                }
                SubsidyRulesDao.updateRuleTimeAsync(BasePribeLioApp.getInstance(), "聊天室消息-->" + username+"_"+ message.getMsgId()+"_"+message.getType()+"_"+chatId+"_"+message.getTo());
                LogUtil.verbose("luwei","receive -->"+username+"_"+ message.getMsgId()+"_"+message.getType()+"_"+chatId+"_"+message.getTo());
                // if the message is for current conversation
                if (username.equals(this.chatId) || message.getTo().equals(this.chatId))
                {
                    LogUtil.verbose("luwei","thread-->"+Thread.currentThread().getName());
                    messageAdapter.addMessage(message);
                }
                
                // On the read-only side, the whole adapter list is handed to
                // EaseChatRoomActivity.discussMessages and a broadcast is sent for each received
                // message, including ones that were not added.
                if(!isLeft)
                {
                  
                    EaseChatRoomActivity.discussMessages = messageAdapter.getMessages();
                    getActivity().sendBroadcast(new Intent("action_discuss_message_receive"));
                }
            }
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Tells ChatSdkManager the chat is in front again (onStop() told it the chat had left). The group cache is cleared only
        // for group chats.
        ChatSdkManager.getInstance().release(getActivity());
        // The group cache in ExpressionManager is cleared for group chats each time the fragment
        // resumes.
        if(chatType == 2)
        {
            ExpressionManager.getInstance().clearGroupCache(chatId);
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Each listener is non-null only if initChat created it for this chat type, so only the
        // one that was registered is removed.
        if (groupListener != null)
        {
            EMClient.getInstance().groupManager().removeGroupChangeListener(groupListener);
        }

        if (chatRoomListener != null)
        {
            EMClient.getInstance().chatroomManager().removeChatRoomListener(chatRoomListener);
        }
    }
    
}
