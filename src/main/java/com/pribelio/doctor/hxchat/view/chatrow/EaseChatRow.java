/*
 * Base view for one chat message row. Construction runs in a fixed order: store the arguments, let
 * the subclass inflate its layout, look up the shared views (any of them may be null if that
 * layout lacks them), then let the subclass find its own views. Rows are reused. setUpView rebinds
 * the message, position and listener, then fills in the sender header, the subclass content and
 * the click handlers. The handlers read the fields when clicked, so they always act on the message
 * bound most recently.
 */
package com.pribelio.doctor.hxchat.view.chatrow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pribelio.doctor.R;
import com.pribelio.doctor.hxchat.adapter.EaseMessageAdapter;
import com.pribelio.doctor.hxchat.chatutil.ChatRoomInitializer;
import com.pribelio.doctor.hxchat.chatutil.ChatUserHelper;
import com.pribelio.doctor.hxchat.view.EaseChatMessageList;
import com.hyphenate.chat.EMMessage;

/**
 * 聊天消息条目的基类：子类加载布局、找到控件并显示消息。
 * 布局中的公共控件：bubble（气泡）、progress_bar、msg_status（发送失败，点击重发），
 * 可选的tv_userid（发送者）和iv_userhead（头像）
 */
public abstract class EaseChatRow extends LinearLayout {

    protected static final String TAG = EaseChatRow.class.getSimpleName();

    protected Context context;
    protected Activity activity;
    protected LayoutInflater inflater;
    protected BaseAdapter adapter;
    protected EMMessage message;
    protected int position;
    /** 左侧（主讲）聊天的条目 */
    protected boolean isSender;
    /** 会话id */
    protected String toName;

    protected View bubbleLayout;
    protected View progressView;
    protected View statusView;
    protected TextView percentageView;
    private TextView userNameView;
    private ImageView avatarView;

    protected EaseChatMessageList.ItemClickListener itemClickListener;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter, boolean isSender, String toName) {
        super(context);
        this.context = context;
        // The cast requires the row to be created with an Activity context. Any other Context
        // throws ClassCastException here.
        this.activity = (Activity) context;
        this.inflater = LayoutInflater.from(context);
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        this.isSender = isSender;
        this.toName = toName;
        // inflateLayout runs inside this constructor, after inflater and message are set, because
        // subclasses read both. Fields that subclasses assign in initViews must not have field
        // initializers: those run after this constructor returns and would overwrite the values.
        inflateLayout();
        bubbleLayout = findViewById(R.id.bubble);
        progressView = findViewById(R.id.progress_bar);
        statusView = findViewById(R.id.msg_status);
        userNameView = (TextView) findViewById(R.id.tv_userid);
        avatarView = (ImageView) findViewById(R.id.iv_userhead);
        initViews();
    }

    /**
     * 绑定消息（条目会被复用）
     */
    public void setUpView(EMMessage message, int position, EaseChatMessageList.ItemClickListener itemClickListener) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        setUpSender();
        setupMessage();
        setClickListeners();
    }

    private void setUpSender() {
        if (userNameView != null) {
            // The name is hidden only when the adapter is an EaseMessageAdapter whose showUserName
            // flag is false. Any other adapter type always shows it.
            boolean showName = !(adapter instanceof EaseMessageAdapter) || ((EaseMessageAdapter) adapter).isShowUserName();
            userNameView.setVisibility(showName ? View.VISIBLE : View.GONE);
            // The text is filled even when the view is hidden, so it is already correct if the
            // visibility changes.
            ChatUserHelper.setDisplayName(message.getFrom(), userNameView);
        }
        if (avatarView != null) {
            // The avatar URL comes from the message's "userImg" attribute. The default image is
            // set explicitly because the row is reused, and it would otherwise keep the previous
            // message's avatar.
            String avatar = ChatRoomInitializer.getStringAttribute(message, "userImg");
            if (TextUtils.isEmpty(avatar)) {
                avatarView.setImageResource(R.drawable.ease_default_avatar);
            } else {
                Glide.with(context).load(avatar).placeholder(R.drawable.ease_default_avatar).into(avatarView);
            }
        }
    }

    private void setClickListeners() {
        if (bubbleLayout != null) {
            bubbleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first. onBubbleClick runs whether or not a listener is
                    // set.
                    if (itemClickListener != null) {
                        itemClickListener.onMessageClick(message);
                    }
                    onBubbleClick();
                }
            });
            bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press counts as consumed only when a listener exists and returns
                    // true. Otherwise false lets the system handle it.
                    return itemClickListener != null && itemClickListener.onMessageLongClick(message);
                }
            });
        }
        if (statusView != null) {
            statusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The row does not resend anything itself; retrying is left to the
                        // listener.
                        itemClickListener.onResendClick(message);
                    }
                }
            });
        }
    }

    /**
     * 隐藏发送中和发送失败的标识
     */
    protected void resetStatusViews() {
        // Each view is null-checked because a layout may lack it. percentageView is only ever set
        // by a subclass.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (percentageView != null) {
            percentageView.setVisibility(View.GONE);
        }
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载条目布局到this
     */
    protected abstract void inflateLayout();

    /**
     * 找到子类自己的控件
     */
    protected abstract void initViews();

    /**
     * 消息状态变化后刷新
     */
    protected abstract void refreshView();

    /**
     * 显示消息内容
     */
    protected abstract void setupMessage();

    /**
     * 点击气泡
     */
    protected abstract void onBubbleClick();
}
