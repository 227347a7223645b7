/*
 * Turns each ChatQuickHistoryDbBean row of a quick-chat conversation into a list item view. The
 * layout is picked from the row's message type, its content type and whether this user sent it,
 * and the view is then filled with text, image thumbnails, voice controls, a system notice, a
 * reward view, an article card or an evaluation summary. getItemView inflates a layout through
 * createItemView only when no view is passed in, looks up every possible child, shows a timestamp
 * header when more than two minutes separate the row from the one before it, and then branches on
 * msgType. Long presses on the user's own text or images open popups placed below or above the
 * bubble, depending on whether the row is in the upper or lower half of the visible rows, so
 * setListView must have been called first. A single shared VoicePlayListener remembers which voice
 * icon is animating, so starting a clip first stops the one already playing.
 */
package com.pribelio.doctor.adapter.im;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.NormalWebActivity;
import com.pribelio.doctor.activity.SetLabelActivity;
import com.pribelio.doctor.activity.SetShortCutReplyActivity;
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.activity.im.VoicePlayer;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.bean.QuickChatEvaluateBean;
import com.pribelio.doctor.bean.TagList;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.db.ShortcutReplyDao;
import com.pribelio.doctor.db.bean.ChatQuickHistoryDbBean;
import com.pribelio.doctor.download.FileCacheManager;
import com.pribelio.doctor.protocol.bean.MyArticleBean;
import com.pribelio.doctor.ui.DoubleClickListener;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.HtmlLinkHelper;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.ResendClickListener;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.List;

/**
 * Adapter over ChatQuickHistoryDbBean rows; the constructor casts the given Context to
 * ChatQuickActivity, so it must be created from that activity.
 */
public class MessageChatQuickAdapter extends MessageChatBaseAdapter<ChatQuickHistoryDbBean>{

    /**
     * Same object as context, cast once so requestFriendInfo and DoubleClickListener receive the
     * activity type.
     */
    private ChatQuickActivity chatActivity;
    /**
     * Called when the failure marker of one of the user's own messages is tapped; while it is
     * null, those taps do nothing.
     */
    private ResendListener resendListener;
    /**
     * Receives the click on the appended link in reassignment notices (system content type 6).
     */
    private ReasonClickListener refreshListener;
    /**
     * Receives the URL of an image thumbnail tapped in an image message.
     */
    private ShortcutReplyListener shortcutReplyListener;
    private String friendName;
    private String userName;
    private int recordState;
    /**
     * Rows are placed against this list: the popup methods read its first and last visible
     * positions, so it must be set before any long press.
     */
    private ListView listView4;
    /**
     * Player used by the shared voice listener to start and stop clips.
     */
    private VoicePlayer audioPlayer;
    /**
     * Timestamp of the row currently being bound, written by getItemView and passed to the
     * evaluation binder; it is -1 when the row has no time string.
     */
    private long msgTime;
    /**
     * When true, each popup is still built and shown, then dismissed at once, so long presses show
     * nothing.
     */
    private boolean popupDisabled;
    private int selectedPosition;
    private final String logTag = "MessageChatQuickAdapter";
    /**
     * One 70dp square LayoutParams object, shared by every thumbnail added to image messages.
     */
    private FlowLayout.LayoutParams imageLayoutParams;
    /**
     * Corner radius in pixels for the rounded thumbnails, from 5dp.
     */
    private int cornerRadius;

    @Override
    public void setListView(ListView listView4) {
        this.listView4 = listView4;
    }

    /**
     * Reads the conversation identity from the bundle; the long is read under the key
     * "friendCliendId" spelled exactly that way, and Bundle.getLong returns 0 when the key is
     * absent.
     */
    public MessageChatQuickAdapter(Context ctx, List<ChatQuickHistoryDbBean> list, VoicePlayer audioPlayer, Bundle bundle) {
        super(ctx, list);
        context = ctx;
        // Direct cast: a Context that is not a ChatQuickActivity throws ClassCastException here.
        chatActivity = (ChatQuickActivity) context;
        assets = context.getAssets();
        resources = context.getResources();
        this.audioPlayer = audioPlayer;
        userId = bundle.getString("userId");
        friendClientId = bundle.getLong("friendCliendId");
        userHeadImg = bundle.getString("userHeadImg");
        friendHeadImg = bundle.getString("friendHeadImg");
        friendName = bundle.getString("friendName");
        userName = bundle.getString("userName");
        recordState = bundle.getInt("recordState");
        // Thumbnails are 70dp square, so their pixel size depends on screen density.
        int imageIconSize = DensityUtils.dpToPx(context, 70); //图片的宽高
        cornerRadius = DensityUtils.dpToPx(context, 5); //圆角度
        imageLayoutParams = new FlowLayout.LayoutParams(imageIconSize, imageIconSize);
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle pool per type up to this count; getItemViewType's
        // non-negative results, 0 to 5, stay below it.
        return 9;
    }

    /**
     * Type ids for the six recycled layouts: received and sent text, image and voice. Each must
     * stay below getViewTypeCount.
     */
    private final int viewTypeReceivedText = 0, viewTypeSentText = 1;
    private final int viewTypeReceivedImage = 2, viewTypeSentImage = 3;
    private final int viewTypeReceivedVoice = 4, viewTypeSentVoice = 5;

    @Override
    public boolean isEnabled(int position) {
        // Rows are never selectable as list items; all interaction goes through click listeners on
        // child views.
        return false;
    }

    /**
     * Maps text (1), image (2) and voice (3) messages to a sent or received id; for example
     * msgType 2 with fromSelf 1 gives viewTypeSentImage, which is 3.
     */
    @Override
    public int getItemViewType(int position) {
        ChatQuickHistoryDbBean message = datas.get(position);
        int type = message.getMsgType();
        int isfromself = message.getFromSelf();
        if (type == 1) {
            return isfromself == 1 ? viewTypeSentText : viewTypeReceivedText;
        } else if (type == 2) {
            return isfromself == 1 ? viewTypeSentImage : viewTypeReceivedImage;
        } else if (type == 3) {
            return isfromself == 1 ? viewTypeSentVoice : viewTypeReceivedVoice;
        } else {
            // -1 is the value ListView treats as an ignored view type, so system, reward and
            // article rows are not put back into its recycle pools.
            return -1;
        }
    }

    /**
     * Chooses the layout from msgType and, for system (7) and reward (8) messages, from
     * contentType as well; position is not read. Inflating with a null parent means the layout
     * root's own layout params are not resolved against the list.
     */
    private View createItemView(ChatQuickHistoryDbBean dbBean, int position) {
        int msgType = dbBean.getMsgType();
        int isFromself = dbBean.getFromSelf();
        int contentType = dbBean.getContentType();
        View view = null;
        if (msgType == 1) { //文本消息
            view = isFromself == 1 ? inflater.inflate(R.layout.item_quick_chat_sent_message, null) : inflater.inflate(R.layout.item_quick_chat_received_message, null);
        } else if (msgType == 2) { //图片消息
            view = isFromself == 1 ? inflater.inflate(R.layout.item_quick_chat_sent_image, null) : inflater.inflate(R.layout.item_quick_chat_received_image, null);
        } else if (msgType == 3) { //语音消息
            view = isFromself == 1 ? inflater.inflate(R.layout.item_quick_chat_sent_voice, null) : inflater.inflate(R.layout.item_quick_chat_received_voice, null);
        } else if(msgType == 7){ //系统消息
            switch (contentType) {
                case 3:
                    // System content type 3 reuses the received text bubble, which is why
                    // getItemView also gives it an avatar and a timestamp header.
                    view = inflater.inflate(R.layout.item_quick_chat_received_message, null);
                    break;
                case 8: //特殊处理下
                    // Content type 8 gets its own layout, and getItemView binds nothing into it.
                    view = inflater.inflate(R.layout.item_msg_system_hide, null);
                    break;
                case 10:
                    view = inflater.inflate(R.layout.item_quick_msg_evaluate_new, null);
                    break;
                default:
                    view = inflater.inflate(R.layout.item_quick_msg_system, null);
                    break;
            }
        }else if(msgType == 8){
            switch (contentType) {
                case 9:
                    // Content type 9 under msgType 8 is the reward layout.
                    view = inflater.inflate(R.layout.item_chat_received_reward, null);
                    break;
            }
        }else if(msgType == 101){//医生文章
            view = inflater.inflate(R.layout.item_quick_chat_doctor_article, null);
        } else {
            // Any other msgType falls back to the generic system layout.
            view = inflater.inflate(R.layout.item_quick_msg_system, null);
        }
        return view;
    }

    @Override
    public View getItemView(final int position, View contentView, ViewGroup parent) {
        final ChatQuickHistoryDbBean dbBean = this.getDatas().get(position);
        // Only a missing view is inflated; a view passed in is bound as it is, so it must already
        // have the layout that this row's type needs.
        if (contentView == null) {
            contentView = createItemView(dbBean, position);
        }

        //用防护判断一下，防止数组越界的问题
        long preMsgTime = position > 0 ? Long.valueOf( this.getDatas().get(position - 1).getMsgTime()) : Long.valueOf(dbBean.getMsgTime());
        // Every id is looked up whatever the layout; each branch below touches only the views its
        // layout has, and msgTextTV and msgTimeTV are null-checked before font sizing.
        final View msgStateLayout = ViewHolderUtils.getView(contentView, R.id.msg_state_layout);
        final ProgressBar progressBar = (ProgressBar) ViewHolderUtils.getView(contentView, R.id.msg_progress);
        final View msgSendFailTV = ViewHolderUtils.getView(contentView, R.id.msg_sendFail_tv);
        ImageView msgHead = (ImageView) ViewHolderUtils.getView(contentView, R.id.msg_head);
        TextView msgTimeTV = (TextView) ViewHolderUtils.getView(contentView, R.id.msg_time_tv);
        TextView msgTextTV = (TextView) ViewHolderUtils.getView(contentView, R.id.msg_text_tv);
        FlowLayout msgImgLayout = (FlowLayout) ViewHolderUtils.getView(contentView, R.id.msg_img_layout);
        TextView msgVoiceDurationTV = (TextView) ViewHolderUtils.getView(contentView, R.id.msg_voiceDuration_tv);
        RelativeLayout msgVoiceRL = (RelativeLayout) ViewHolderUtils.getView(contentView, R.id.msg_voice_rl);
        ImageView msgVoiceUnreadImgIV = (ImageView) ViewHolderUtils.getView(contentView, R.id.msg_voice_unread_flag);
        ImageView msgVoiceFailIV = (ImageView) ViewHolderUtils.getView(contentView, R.id.msg_voice_iv_fail);
        ImageView msgVoiceIV = (ImageView) ViewHolderUtils.getView(contentView, R.id.msg_voice_iv);
        ImageView msgVoiceReceiveAgainImgIV = (ImageView) ViewHolderUtils.getView(contentView, R.id.msg_voice_receive_again);
        //打赏
        ImageView imgReward = (ImageView) ViewHolderUtils.getView(contentView, R.id.img_reward);

        // Views of the evaluation layout (system content type 10), handed on to
        // bindEvaluateMessage.
        ImageView msg_evaluate_help_img = (ImageView) ViewHolderUtils.getView(contentView, R.id.msg_evaluate_help_img);
        final TextView msg_evaluate_score_text = (TextView) ViewHolderUtils.getView(contentView, R.id.msg_evaluate_score_text);
        final TextView msg_evaluate_score_unit = (TextView) ViewHolderUtils.getView(contentView, R.id.msg_evaluate_score_unit);
        final FlowLayout msg_evaluate_flowlayout = (FlowLayout) ViewHolderUtils.getView(contentView, R.id.msg_evaluate_flowlayout);
        final LinearLayout msg_chat_layout = (LinearLayout) ViewHolderUtils.getView(contentView, R.id.msg_chat_layout); //黑色对话框的layout
        final TextView msg_evaluate_time_tv = (TextView) ViewHolderUtils.getView(contentView, R.id.msg_evaluate_time_tv); //评价时间
        final TextView msg_evaluate_desc = (TextView) ViewHolderUtils.getView(contentView, R.id.msg_evaluate_desc); //回复速度
        final TextView msg_evaluate_level = (TextView) ViewHolderUtils.getView(contentView, R.id.msg_evaluate_level); //医术水平
        final TextView msg_evaluate_attitude = (TextView) ViewHolderUtils.getView(contentView, R.id.msg_evaluate_attitude); //服务态度
        //分割线
       final View evaluate_line = ViewHolderUtils.getView(contentView, R.id.evaluate_line);
        /*最新评价 其框整体*/
        final LinearLayout rootLayout = (LinearLayout) ViewHolderUtils.getView(contentView, R.id.ll_root);

        LinearLayout msg_evaluate_layout = (LinearLayout) ViewHolderUtils.getView(contentView, R.id.msg_evaluate_layout); //最终整个评价的框
        //医生文章
        TextView msgTitleTV = (TextView) ViewHolderUtils.getView(contentView, R.id.msg_title_tv);
        // Views of the article card for msgType 101; the whole card layout is the click target.
        LinearLayout articleLayout = (LinearLayout) ViewHolderUtils.getView(contentView, R.id.msg_doctor_article_layout);


        // Send state: 1 means sent, 0 means still sending, and any other value is treated as
        // failed by the header logic below.
        int isSendOk = dbBean.getIsSendOk();
        String timeStr1 = dbBean.getMsgTime();
        // A missing time gives -1, which is never more than two minutes after a non-negative
        // previous time, so the row shows no timestamp header.
        if (!TextUtils.isEmpty(timeStr1)) {
            msgTime = Long.valueOf(dbBean.getMsgTime());
        } else {
            msgTime = -1;
        }
        // The payload depends on the type: plain text, comma-separated image URLs, a voice file
        // path, or JSON for articles and evaluations.
        String msgStr = dbBean.getMsgStr(); //数据库存的字符串
        final int msgType = dbBean.getMsgType();
        int isfromself = dbBean.getFromSelf();
        int contentType = dbBean.getContentType();
        // Rows that get the chat header: text, image, voice and article messages, plus system or
        // reward rows whose contentType is 3 or 9.
        if (msgType == 1
                || msgType == 2
                || msgType == 3
                || msgType == 101
                || contentType == 3
                || contentType == 9) {
            // Shown only when more than 120000 ms have passed since the previous row; for example
            // rows at 10:00:00 and 10:02:01 show it, and rows at 10:00:00 and 10:01:59 do not. Row
            // 0 is compared with itself, so its difference is 0 and it never shows a time.
            if ((msgTime - preMsgTime) > 1000 * 60 * 2) {
                msgTimeTV.setText(Tools.formatTime(msgTime, "MM月dd日 HH:mm"));
                msgTimeTV.setVisibility(View.VISIBLE);
            } else {
                msgTimeTV.setVisibility(View.GONE);
            }
            if (isfromself == 1) { //我发送的消息，头像
                ImageLoader.displayImage(msgHead, userHeadImg);
                // The status layout is hidden once sent, shows the spinner while sending, and
                // shows the failure marker in every other state.
                if (isSendOk == 1) {
                    progressBar.setVisibility(View.GONE);
                    msgSendFailTV.setVisibility(View.GONE);
                    msgStateLayout.setVisibility(View.GONE);
                } else if (isSendOk == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    msgSendFailTV.setVisibility(View.GONE);
                    msgStateLayout.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    msgSendFailTV.setVisibility(View.VISIBLE);
                    msgStateLayout.setVisibility(View.VISIBLE);
                    // A tap on the same row as the last resend is passed on only if
                    // ClickUtil.isFastClick(5000) returns false, while a tap on a different row
                    // always goes through.
                    msgSendFailTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (resendListener != null) {
                                if (position == lastResendPosition) {
                                    if (!ClickUtil.isFastClick(5000)) {
                                        resendListener.onResendRequested(dbBean);
                                    }
                                } else {
                                    resendListener.onResendRequested(dbBean);
                                }
                                // lastResendPosition is shared by the whole adapter, so it records
                                // the most recent row whose failure marker was tapped.
                                lastResendPosition = position;
                            }
                        }
                    });
                }
            } else {
                //加载好友头像
                Glide.with(context).load(friendHeadImg).error(R.drawable.chat_pic_user).into(msgHead);
            }
            // Avatar taps act only on received messages, asking the activity for the friend's
            // info; taps on the user's own avatar do nothing.
            msgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dbBean.getFromSelf() == 0) { //不是自己的头像
                        requestFriendInfo(chatActivity, 1);
                    }
                }
            });
        }
        // fontSize 1 selects one pair of dimension resources for body and time text, and any other
        // value selects the other pair.
        if (msgTextTV != null) {
            if (fontSize == 1) {
                msgTextTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_s21));
            } else {
                msgTextTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h1));
            }
        }
        if (msgTimeTV != null) {
            if (fontSize == 1) {
                msgTimeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body1));
            } else {
                msgTimeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body4));
            }
        }
        switch (msgType) {
            case 1: //文本消息
                // Text is passed through AppHelper.buildEmojiText. A long press opens the copy and
                // shortcut popups, and clicks go to a DoubleClickListener built with the text as
                // it was shown at bind time.
                msgTextTV.setText(AppHelper.buildEmojiText(context, assets, msgStr));// 设置内容
                msgTextTV.setOnLongClickListener(new MessageLongClickListener(msgTextTV, position, 1, 1, isfromself));
                msgTextTV.setOnClickListener(new DoubleClickListener(chatActivity, msgTextTV.getText().toString()));
                break;
            case 3: //语音消息
                // For voice rows isRead also controls the unread dot: 0 shows the red dot on
                // received clips.
                int msgVoiceStatus = dbBean.getIsRead(); //得到语音状态
                if (isfromself == 1) { //自己
                    // The duration of the user's own clip appears only after a successful send.
                    if (isSendOk == 1) {
                        msgVoiceDurationTV.setVisibility(View.VISIBLE);
                    } else {
                        msgVoiceDurationTV.setVisibility(View.GONE);
                    }
                    msgVoiceUnreadImgIV.setVisibility(View.GONE);
                } else {
                    msgVoiceDurationTV.setVisibility(View.VISIBLE);
                    if (msgVoiceStatus == 0) { //红点显示与不显示
                        msgVoiceUnreadImgIV.setVisibility(View.VISIBLE);
                    } else {
                        msgVoiceUnreadImgIV.setVisibility(View.GONE);
                    }
                }
                // One listener instance serves every voice row, so it reads the unread dot, the
                // bean and the file path back from these tags on each tap.
                msgVoiceRL.setTag(R.id.UNREAD_VOICE_IMG, msgVoiceUnreadImgIV);
                msgVoiceRL.setTag(R.id.CLICK_ITEM, dbBean);
                // The shared listener set here is replaced below by a ResendClickListener when the
                // clip file is not found locally.
                msgVoiceRL.setOnClickListener(voiceClickListener);
                msgVoiceRL.setTag(msgStr);
                msgVoiceDurationTV.setText(AppHelper.formatDuration(dbBean.getVoiceDuration()));

                //检查本地文件状态
                String localPath = FileCacheManager.getExistingFilePath(msgStr, 3);
                // A clip counts as present only if the cache returns a path whose file exists and
                // is longer than zero bytes.
                boolean localExist = false;

                if (!TextUtils.isEmpty(localPath)) {
                    java.io.File file = new java.io.File(localPath);
                    localExist = file.exists() && file.length() > 0;
                }

                // Received clip with no local file: the speaker icon is hidden, the failure and
                // retry icons are shown, and both the retry icon and the whole bubble go to a
                // ResendClickListener for msgStr that refreshes the list in its callback.
                if (dbBean.getFromSelf() == 0) { //收到的语音
                    if (localExist) {
                        msgVoiceFailIV.setVisibility(View.GONE);
                        msgVoiceReceiveAgainImgIV.setVisibility(View.GONE);
                        msgVoiceIV.setVisibility(View.VISIBLE);
                    } else {
                        msgVoiceFailIV.setVisibility(View.VISIBLE);
                        msgVoiceReceiveAgainImgIV.setVisibility(View.VISIBLE);
                        msgVoiceIV.setVisibility(View.GONE);

                        msgVoiceReceiveAgainImgIV.setOnClickListener(new ResendClickListener(msgStr, 1, new ResendClickListener.ResendCallback() {
                            @Override
                            public void onResend(String filePath, String fileType, int type) {
                                notifyDataSetChanged();
                            }
                        }));
                        //失败的时候，点击整个语音也重发
                        msgVoiceRL.setOnClickListener(new ResendClickListener(msgStr, 1, new ResendClickListener.ResendCallback() {
                            @Override
                            public void onResend(String filePath, String fileType, int type) {
                                notifyDataSetChanged();
                            }
                        }));
                    }
                } else {
                    // For the user's own clip, only a sent clip checks the file. When the file is
                    // missing, the send-failure marker becomes a retry button. Unsent own clips
                    // keep the state set in the header pass.
                    if (isSendOk == 1) { //发送成功, 如果语音文件不存在，显示重发按钮
                        if (localExist) {
                            msgVoiceIV.setVisibility(View.VISIBLE);
                            msgVoiceFailIV.setVisibility(View.GONE);
                            msgSendFailTV.setVisibility(View.GONE);
                        } else {
                            msgVoiceIV.setVisibility(View.GONE);
                            msgVoiceFailIV.setVisibility(View.VISIBLE);
                            msgSendFailTV.setVisibility(View.VISIBLE);
                            msgSendFailTV.setOnClickListener(new ResendClickListener(msgStr, 1, new ResendClickListener.ResendCallback() {
                                @Override
                                public void onResend(String filePath, String fileType, int type) {
                                    notifyDataSetChanged();
                                }
                            }));
                            //失败的时候，点击整个语音也重发
                            msgVoiceRL.setOnClickListener(new ResendClickListener(msgStr, 1, new ResendClickListener.ResendCallback() {
                                @Override
                                public void onResend(String filePath, String fileType, int type) {
                                    notifyDataSetChanged();
                                }
                            }));
                        }
                    }
                }
                break;
            case 2: //图片消息
                // The image payload is split on commas and each URL becomes a rounded thumbnail.
                // Old thumbnails are removed first because a reused layout still holds the
                // previous row's images.
                if (!TextUtils.isEmpty(msgStr)) {
                    String[] imgUrls = msgStr.split(",");
                    msgImgLayout.removeAllViews();
                    for (String imgUrl : imgUrls) {
                        //动态添加图片
                        RoundedImageView roundedImageView = new RoundedImageView(context);
                        // Tapping a thumbnail hands its URL to shortcutReplyListener; a long press
                        // offers it as a shortcut reply with kind 3 and the row's send state.
                        roundedImageView.setOnClickListener(new ImageClickListener(imgUrl));
                        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        roundedImageView.setCornerRadius(cornerRadius);
                        roundedImageView.setOnLongClickListener(new MessageLongClickListener(roundedImageView, imgUrl, position, 3, 2, isSendOk, isfromself));
                        msgImgLayout.addView(roundedImageView, imageLayoutParams);
                        // Sent and received images use different placeholder and error drawables.
                        if (isfromself == 1) {
                            ImageLoader.displayImage(roundedImageView, imgUrl, R.drawable.pic_send, R.drawable.pic_send_fail);
                        } else {
                            ImageLoader.displayImage(roundedImageView, imgUrl, R.drawable.pic_received, R.drawable.pic_received_fail);
                        }
                    }
                }
                break;
            case 7:// 用于处理其他拓展的类型（评价，提示等）
                // System rows replace the body font size set above with the smaller body
                // dimensions.
                if (msgTextTV != null) {
                    if (fontSize == 1) {
                        msgTextTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body1));
                    } else {
                        msgTextTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body4));
                    }
                }
                switch (contentType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                        // Plain notice types show msgStr as it is.
                        msgTextTV.setText(msgStr);
                        break;
                    // Content type 8 binds nothing into its layout.
                    case 8:
                        break;
                    case 6: {
                        //重新指派原因
                        StringBuffer sb = new StringBuffer(msgStr).append("，").append("<a href=\"/\">查看原因</a>");
                        HtmlLinkHelper.setHtmlWithLinks(context, msgTextTV, sb.toString(), new HtmlLinkHelper.OnLinkClickListener() {
                            @Override
                            public void onLinkClick() {
                                if (refreshListener != null) {
                                    refreshListener.onReasonClick();
                                }
                            }
                        });
                        break;
                    }
                    case 10: //评价
                        // getPreviousMsgStr returns the payload of the row before only when this
                        // is the last row; bindEvaluateMessage stores it when it hides the
                        // evaluation.
                        bindEvaluateMessage(dbBean, getPreviousMsgStr(position), dbBean.getIs_visiable(), msgStr, msg_evaluate_score_text, msg_evaluate_score_unit, msgTextTV,
                                msg_chat_layout, msg_evaluate_flowlayout, msg_evaluate_help_img, msg_evaluate_time_tv, msgTime,
                                msg_evaluate_desc, msg_evaluate_level, msg_evaluate_attitude, evaluate_line, rootLayout, msg_evaluate_layout);
                        break;
                    default:
                        // Unknown system content types show the type error string.
                        msgTextTV.setText(resources.getString(R.string.chat_msg_type_error));
                        break;
                }
                break;
            case 8:
                switch (contentType) {
                    case 9://是打赏后的消息
                        // Reward rows are bound by bindRewardView, using the payload, the reward
                        // image and the text view.
                        bindRewardView(msgStr, imgReward, msgTextTV);
                        break;
                }
                break;
            case 101://平台推送医生文章
                // Article title and intro each have two sizes chosen by fontSize, set after the
                // generic sizing above so these sizes win.
                if (fontSize == 1) {
                    msgTextTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h2));
                    msgTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h1));
                } else {
                    msgTextTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_body1));
                    msgTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
                }
                String articleJsonStr = msgStr;
                // The article payload is JSON; when fromJson returns null, the card's text is not
                // set and it gets no click handler.
                final  MyArticleBean article = JsonUtils.fromJson(articleJsonStr, MyArticleBean.class);
                if(article != null){
                    msgTextTV.setText(article.getArticleIntroduction()); //简介
                    msgTitleTV.setText(article.getArticleTtile()); //标题
                    articleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final String str = article.getArticleUrl();
                            // A missing article URL shows a toast instead of opening the web page.
                            if (!TextUtils.isEmpty(str)) { //有地址，跳我的网页
                                Intent intent = new Intent(context, NormalWebActivity.class);
                                intent.putExtra("url", str);
                                context.startActivity(intent);
                            } else {
                                ToastUtils.showShortToast(context, "医生文章地址不存在");
                            }
                        }
                    });
                }
                break;
            default:
                // Any msgType not handled above shows the type error text in msgTextTV.
                msgTextTV.setText(resources.getString(R.string.chat_msg_type_error));
                break;
        }
        // The last row gets a 20dp bottom padding and every other row gets 0; both are set on
        // every bind because views are reused.
        int positions = getCount() -1;
        if(position == positions){
            contentView.setPadding(contentView.getPaddingLeft(),contentView.getPaddingTop(),contentView.getPaddingRight(), DensityUtils.dpToPx(context,20));
        }else {
            contentView.setPadding(contentView.getPaddingLeft(),contentView.getPaddingTop(),contentView.getPaddingRight(), 0);
        }
        return contentView;
    }

    //显示设为快捷回复的弹框
    private void showSetShortcutPopup(ImageView targetImage, String imgPath, int position,
                                      final int msgType, final int msgStatus) {
        //测量点击位置
        int startFrom = listView4.getFirstVisiblePosition();
        // Upper or lower half test: mid is half the visible span plus one. For example, with first
        // visible 10 and last visible 20, mid is 6, so positions below 16 get the popup under the
        // image and the rest get it above.
        int endFrom = listView4.getLastVisiblePosition();
        final int mid = (endFrom - startFrom) / 2 + 1;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Single-action popup offering to save the image as a shortcut reply.
        View showView = layoutInflater.inflate(R.layout.item_add_single_popupwindow, null);
        final LinearLayout linearLayout = (LinearLayout) showView.findViewById(R.id.ll_popupwindow);
        final TextView addTextView = (TextView) showView.findViewById(R.id.popup_single_text);
        addTextView.setText("设为快捷回复");
        final PopupWindow popupWindow = new PopupWindow(showView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // The transparent background drawable lets the PopupWindow react to outside touches and
        // close.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //得到图片布局的高度和宽度
        int parentDrawWidth = targetImage.getWidth();
        // Image size in pixels; both branches shift the popup left by half the smaller side, for
        // example -105 for a 210 by 300 image.
        int parentDrawHeight = targetImage.getHeight();
        //得到popupwindow的高度
        showView.measure(0, 0);
        // measure(0, 0) measures with UNSPECIFIED specs, so the popup's natural height is known
        // before it is shown and can be used to lift it above the image.
        int showViewHeight = showView.getMeasuredHeight();

        LogUtil.debug(logTag, "测量出来的控件的高度--------:popupHeight = " + showViewHeight + ",parentHeight = " + parentDrawHeight + ",parentWidth= " + parentDrawWidth);
        //根据不同位置进行相应偏移
        if (position < (startFrom + mid)) {
            linearLayout.setBackgroundResource(R.drawable.pop_copy_up);
            if (parentDrawHeight > parentDrawWidth) {//框住的是图片，竖向即高度大于宽度 ,此时是转角显示的则x-一半宽度
                popupWindow.showAsDropDown(targetImage, -parentDrawWidth / 2, 0);
            } else {
                popupWindow.showAsDropDown(targetImage, -parentDrawHeight / 2, 0);
            }
        } else {
            // Lower half: the y offset moves the popup up, by the image height for tall images and
            // by the image height plus the popup height for the others.
            if (parentDrawHeight > parentDrawWidth) {//框住的是图片，竖向即高度大于宽度
                popupWindow.showAsDropDown(targetImage, -parentDrawWidth / 2, -parentDrawHeight);//此时是转角显示的则x-一半宽度
            } else {
                popupWindow.showAsDropDown(targetImage, -parentDrawHeight / 2, -parentDrawHeight - showViewHeight);
            }
        }
        // A disabled popup is still created and shown, then closed straight away.
        if (popupDisabled) {
            popupWindow.dismiss();
        }
        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss(); //关闭好了
                // Only sent images (status 1) open SetLabelActivity; any other status shows a
                // toast asking for a successful resend first.
                if (msgStatus == 1) {
                    SetLabelActivity.startForRecord(context, imgPath, msgType, "from_quick_chat", "", null);
                } else {
                    ToastUtils.showShortToast(context, "消息发送失败，请点击感叹号重发，重发成功后再加入快捷回复");
                }
            }
        });
    }

    //显示弹出框，复制或者快捷回复
    private void showCopyShortcutPopup(TextView contentTV, int position) {
        //测量点击位置
        int startFrom = listView4.getFirstVisiblePosition();
        // Same half-of-visible-rows rule as the image popup: upper rows get the popup below the
        // text, lower rows get it above, offset by the text height plus the popup's measured
        // height.
        int endFrom = listView4.getLastVisiblePosition();
        final int mid = (endFrom - startFrom) / 2 + 1;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Popup with two actions, copy and add as a shortcut reply.
        View showView = layoutInflater.inflate(R.layout.item_copy_quick_popupwindow, null);
        final LinearLayout linearLayout = (LinearLayout) showView.findViewById(R.id.ll_popupwindow);
        TextView copyTextView = (TextView) showView.findViewById(R.id.popup_shortcut_copy);
        TextView addTextView = (TextView) showView.findViewById(R.id.popup_shortcut_s_reply);
        final PopupWindow popupWindow = new PopupWindow(showView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //popupWindow的尺寸
        showView.measure(0, 0);
        int height = showView.getMeasuredHeight();

        //最后进行显示
        if (position < (startFrom + mid)) {
            linearLayout.setBackgroundResource(R.drawable.pop_copy_up);
            popupWindow.showAsDropDown(contentTV, 0, 0);
        } else {
            popupWindow.showAsDropDown(contentTV, 0, -contentTV.getHeight() - height);
        }
        if (popupDisabled) {
            popupWindow.dismiss();
        }
        copyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Both actions dismiss the popup first; the add action passes the text view's
                // current display string to SetShortCutReplyActivity.
                copyText(contentTV, popupWindow);
            }
        });
        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss(); //关闭好了
                SetShortCutReplyActivity.start(context, contentTV.getText().toString(), "from_quick_chat", "", null);
            }
        });
    }

    //复制功能
    private void copyText(TextView contentTV, PopupWindow popupWindow) {
        // Replaces the system clipboard's primary clip with the text view's current text, labelled
        // "selectData".
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("selectData", contentTV.getText()));
    }

    /**
     * 显示弹出框，仅有复制功能
     */
    private void showCopyOnlyPopup(TextView view, int position) {
        //测量点击位置
        int startFrom = listView4.getFirstVisiblePosition();
        int endFrom = listView4.getLastVisiblePosition();
        // Used when the shortcut store is full: the same placement as showCopyShortcutPopup, but
        // only the copy action.
        final int mid = (endFrom - startFrom) / 2 + 1;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View showView = layoutInflater.inflate(R.layout.item_copy_only_popupwindow, null);
        final LinearLayout linearLayout = (LinearLayout) showView.findViewById(R.id.ll_popupwindow);
        TextView copyTextView = (TextView) showView.findViewById(R.id.popup_shortcut_copy);
        final PopupWindow popupWindow = new PopupWindow(showView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //popupWindow的尺寸
        showView.measure(0, 0);
        int height = showView.getMeasuredHeight();

        //最后进行显示
        if (position < (startFrom + mid)) {
            linearLayout.setBackgroundResource(R.drawable.pop_copy_up);
            popupWindow.showAsDropDown(view, 0, 0);
        } else {
            popupWindow.showAsDropDown(view, 0, -view.getHeight() - height);
        }
        if (popupDisabled) {
            popupWindow.dismiss();
        }
        copyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                copyText(view, popupWindow);
            }
        });
    }

    /**
     * Holds one image URL per thumbnail and forwards it to shortcutReplyListener on tap; nothing
     * happens while no listener is set.
     */
    private class ImageClickListener implements View.OnClickListener {
        private String tempUri;

        public ImageClickListener(String uri) {
            tempUri = uri;
        }

        @Override
        public void onClick(View v) {
            if (shortcutReplyListener != null) {
                shortcutReplyListener.onReplyTextSelected(tempUri);
            }
        }
    }

    //为长按信息提供条件操作类
    public class MessageLongClickListener implements View.OnLongClickListener {
        /**
         * Image URL, set only by the image constructor.
         */
        private String imgPath;
        /**
         * Exactly one of imageView and textView is set, depending on which constructor built the
         * listener.
         */
        private ImageView imageView;
        private TextView textView;
        private int position; //位置，用于计算图标后面的展示
        private int kind;  //长按的类别，文字是1，图片是3
        private int msgType; //信息类别，文字是1，图片是2
        private int sendStatus; //该信息发送类别，未发送0，成功1，失败2
        private int fromSelf;

        //针对的是图片控件的
        public MessageLongClickListener(ImageView imageView, String imgPath, int position, int kind, int msgType, int sendStatus, int fromSelf) {
            this.position = position;
            this.kind = kind;
            this.msgType = msgType;
            this.sendStatus = sendStatus;
            this.imageView = imageView;
            this.fromSelf = fromSelf;
            this.imgPath = imgPath;
        }

        //针对的是文本控件的
        public MessageLongClickListener(TextView textView, int position, int kind, int msgType, int fromSelf) {
            // Text variant: imgPath and sendStatus keep their default values, which the text
            // branch never reads.
            this.position = position;
            this.kind = kind;
            this.msgType = msgType;
            this.textView = textView;
            this.fromSelf = fromSelf;
        }

        @Override
        public boolean onLongClick(View v) {
            // Only the user's own messages react; received ones still return true, so the long
            // press is consumed and no click follows.
            switch (kind) {
                case 1: //文本的代码
                    if (fromSelf == 1) {
                        // The reply count is read from the database on every long press; at 150 or
                        // more the text popup drops the shortcut action, so 149 saved replies
                        // still show it and 150 do not.
                        int count = ShortcutReplyDao.countReplies(context, userId);
                        if (count < 150) { //大于数据库限制的情况下，只能复制
                            showCopyShortcutPopup(textView, position);
                        } else {
                            showCopyOnlyPopup(textView, position);
                        }
                    }
                    break;
                case 3: //图片添加快捷回复
                    if (fromSelf == 1) {
                        // Images have no copy-only fallback, so a full store shows a toast instead
                        // of a popup.
                        int count = ShortcutReplyDao.countReplies(context, userId);
                        if (count < 150) {//未超过边界
                            showSetShortcutPopup(imageView, imgPath, position, msgType, sendStatus);
                        } else {
                            ToastUtils.showShortToast(context, resources.getString(R.string.shortcut_reply_max_size));
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes the long press for every kind, including the default.
            return true;
        }

    }

    public void setShortcutReplyListener(ShortcutReplyListener l) {
        shortcutReplyListener = l;
    }

    /**
     * listener is the evaluation callback that bindEvaluateMessage uses for the complaint prompt.
     */
    public void setListeners(ReasonClickListener l1, EvaluateListener l2) {
        refreshListener = l1;
        listener = l2;
    }

    /**
     * Starts at -1, so the first resend tap on any row is never checked against the 5000 ms
     * window.
     */
    int lastResendPosition = -1;
    public void setResendListener(ResendListener l) {
        resendListener = l;
    }

    public interface ReasonClickListener {
        /**
         * Fired by the link appended to reassignment notices.
         */
        void onReasonClick();
    }

    public interface ShortcutReplyListener {
        /**
         * Receives an image URL when a thumbnail is tapped.
         */
        void onReplyTextSelected(String text);
    }

    public interface ResendListener {
        /**
         * Receives the bean of a failed own message whose failure marker was tapped.
         */
        void onResendRequested(ChatQuickHistoryDbBean message);
    }

    /**
     * One instance serves every voice bubble. voiceIcon is the icon currently animating, so a new
     * clip first stops the current one, and a second tap on the playing bubble just stops it.
     */
    private class VoicePlayListener implements MediaPlayer.OnCompletionListener, View.OnClickListener {
        private ImageView voiceIcon;
        private long lastClickTime = 0;

        @Override
        public void onClick(View view) {
            long curTime = System.currentTimeMillis();
            // Taps less than 800 ms after the last accepted tap are ignored; for example, taps at
            // 0 ms and 500 ms play once.
            if (curTime - lastClickTime < 800) {
                return;
            }
            lastClickTime = curTime;
            ImageView imageView = (ImageView) view.findViewById(R.id.msg_voice_iv);
            ChatQuickHistoryDbBean chatHistoryDbBean =
                    (ChatQuickHistoryDbBean) view.getTag(R.id.CLICK_ITEM);
            // The first play of an unheard received clip hides the red dot, marks it read in the
            // database keyed by its message time, and updates the bean so a rebind keeps the dot
            // hidden.
            if (chatHistoryDbBean.getFromSelf() == 0
                    && chatHistoryDbBean.getIsRead() == 0) {
                // 未听语音
                String messageId = chatHistoryDbBean.getMsgTime();
                ImageView readIndicatorVisible = (ImageView) view.getTag(R.id.UNREAD_VOICE_IMG);
                if (readIndicatorVisible != null) {
                    readIndicatorVisible.setVisibility(View.GONE);
                    QuickChatDao.markChatRead(context, userId, friendClientId, messageId);
                    chatHistoryDbBean.setIsRead(1);
                }
            }
            // Any clip already playing is stopped and its icon reset before deciding what to do
            // next.
            if (voiceIcon != null) {
                updateVoiceIcon(voiceIcon, false);
                audioPlayer.stopPlayback();
            }
            // The same icon again means the playing clip was tapped, so playback just stops.
            if (voiceIcon == imageView) { // 再次点击停止播放
                voiceIcon = null;
            } else {
                // The path comes from the untagged setTag(msgStr) in getItemView.
                String filePath = view.getTag().toString();
                // 尝试使用本地缓存文件
                String localPath = FileCacheManager.getExistingFilePath(filePath, 3);
                // A cached path wins when there is one. With no cached path, the original is kept
                // only if that file exists; otherwise filePath becomes null and nothing is played.
                if (localPath != null || !new File(filePath).exists()) {
                    filePath = localPath;
                }
                if (filePath != null) {
                    // This listener is passed as the completion callback, so the icon resets when
                    // the clip ends.
                    audioPlayer.startPlayback(filePath, this);
                }
                updateVoiceIcon(imageView, true);
                voiceIcon = imageView;
            }
        }

        private void updateVoiceIcon(ImageView imageView, boolean playing) {
            // The side is read from the icon's own tag: "sent" picks the right-hand drawables and
            // any other tag the left-hand ones, so the layouts must tag msg_voice_iv.
            boolean sent = imageView.getTag().equals("sent");
            if (playing) {
                if (sent) {
                    imageView.setImageResource(R.drawable.right_quick_speaker);
                } else {
                    imageView.setImageResource(R.drawable.left_quick_speaker);
                }
                // The playing drawables are cast to AnimationDrawable and started, so they must be
                // animation-list resources.
                AnimationDrawable ad = (AnimationDrawable) imageView.getDrawable();
                ad.start();
            } else {
                if (sent) {
                    imageView.setImageResource(R.drawable.ic_quick_voice_right_3);
                } else {
                    imageView.setImageResource(R.drawable.ic_quick_voice_left_3);
                }
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // On completion the current icon goes back to its still frame and voiceIcon is
            // cleared, so the next tap starts playback afresh.
            updateVoiceIcon(voiceIcon, false);
            voiceIcon = null;
        }
    }

    //语音监听
    private VoicePlayListener voiceClickListener = new VoicePlayListener();

    public void setPopupDisabled(boolean b) {
        popupDisabled = b;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * 获取上条消息数据
     */
    private String getPreviousMsgStr(int position) {
        // 只有当前消息是最后一条且至少有两条消息时才取前一条消息，
        // 否则previousMsgStr为空
        String previousMsgStr = "";
        // The first and third tests together mean this is the last row and there are at least two
        // rows; for example, with five rows, position 4 returns row 3's payload and position 3
        // returns an empty string.
        if (datas.size() >= 1 && position == (datas.size() - 1)
                && datas.size() >= 2) {
            // 当前消息不是第一条消息
            ChatQuickHistoryDbBean tempBean = datas.get(datas.size() - 1 - 1);
            previousMsgStr = tempBean.getMsgStr();
        }
        return previousMsgStr;
    }

    /**
     * 绑定评价消息
     *
     * @param visiable 0表示显示评价 1表示隐藏评价
     */
    private void bindEvaluateMessage(final ChatQuickHistoryDbBean dbBean, String previousMsgStr, int visiable, String content, TextView msg_evaluate_score_text,
                                     TextView msg_evaluate_score_unit, TextView msgTextTV, LinearLayout msg_chat_layout,
                                     FlowLayout msg_evaluate_flowlayout, ImageView msg_evaluate_help_img, TextView msg_evaluate_time_tv, long msgTime,
                                     TextView msg_evaluate_desc, TextView msg_evaluate_level, TextView msg_evaluate_attitude,
                                     View evaluate_line, LinearLayout rootLayout, LinearLayout msg_evaluate_layout)
    {
        // In the evaluation layout msgTextTV serves as the complaint prompt.
        TextView evaluateAndComplaint =  msgTextTV;
        // The payload is JSON; when it does not parse, only the help link and the time are bound
        // below.
        QuickChatEvaluateBean evaluateMsgBean = JsonUtils.fromJson(content, QuickChatEvaluateBean.class);

        if (evaluateMsgBean != null) {//解析的bean
            // The score arrives multiplied by 100 and is rounded to one decimal place: 437 becomes
            // 4.37, then 43.7, rounds to 44, and gives 4.4, which counts as satisfied.
            float score = Math.round(evaluateMsgBean.getScore() / 100f * 10) / 10f; //保留一位小数
            List<TagList> tagList = evaluateMsgBean.getTagList();
            // 5dp in pixels, reused as the tag margin and padding.
            int imgWH = DensityUtils.dpToPx(context, 5);
            FlowLayout.LayoutParams param = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, imgWH, imgWH, 0);
            // Smile icon for positive tags; its bounds must be set for setCompoundDrawables to
            // draw it.
            Drawable imgGood = resources.getDrawable(R.mipmap.btn_evaluate_smail);
            imgGood.setBounds(0, 0, imgGood.getMinimumWidth(), imgGood.getMinimumHeight());
            LogUtil.verbose("xu", "evaluateMsg---score:" + score);

            // visiable 0 shows the evaluation; any other value hides it and records that in the
            // database.
            if (visiable == 0) { //显示评价
                msg_evaluate_layout.setVisibility(View.VISIBLE);
                // From 4.0 up the breakdown is hidden, the score text is replaced by the good
                // icon, and the label depends on whether the score reaches 5.0; a single thank-you
                // tag is added.
                if (score >= 4) { //满意 统计内容全隐藏
                    rootLayout.setVisibility(View.GONE);
                    evaluate_line.setVisibility(View.GONE);
                    msg_evaluate_score_text.setText("");
                    msg_evaluate_score_text.setGravity(Gravity.CENTER);
                    // setWidth and setHeight take pixels, so this area is 36 by 34 pixels at any
                    // density.
                    msg_evaluate_score_text.setWidth(36);
                    msg_evaluate_score_text.setHeight(34);
                    msg_evaluate_score_text.setBackgroundResource(R.drawable.icon_good);
                    msg_evaluate_score_unit.setGravity(Gravity.CENTER);
                    if (score >= 5) {
                        msg_evaluate_score_unit.setText("非常满意");
                    } else if (score >= 4) {
                        msg_evaluate_score_unit.setText("满意");
                    }

                    TextView textView = new TextView(context);
                    textView.setGravity(Gravity.CENTER);
                    textView.setLayoutParams(param);
                    textView.setTextSize(12);
                    textView.setPadding(imgWH, imgWH, imgWH, imgWH);
                    textView.setTextColor(Color.parseColor("#4A4A4A"));
                    textView.setText("感谢您的回复，辛苦啦!");
                    msg_evaluate_flowlayout.addView(textView);
                } else { //不满意
                    // From 3.0 up to 4.0 the score, unit, line and breakdown are shown; below 3.0
                    // the score and unit are hidden while the breakdown keeps its layout
                    // visibility.
                    if (score >= 3 && score < 4) { //一般不满意，展示统计
                        msg_evaluate_score_text.setVisibility(View.VISIBLE);
                        msg_evaluate_score_unit.setVisibility(View.VISIBLE);
                        evaluate_line.setVisibility(View.VISIBLE);
                        rootLayout.setVisibility(View.VISIBLE);
                    } else if (score < 3) {
                        msg_evaluate_score_text.setVisibility(View.GONE);
                        msg_evaluate_score_unit.setVisibility(View.GONE);
                    }
                    msg_evaluate_score_text.setText(String.valueOf(score));
                    //得到回复的情况字符串
                    msg_evaluate_desc.setText(AppHelper.getEvaluateStarText(context, evaluateMsgBean.getRecSpeed().getStar()));
                    msg_evaluate_level.setText(AppHelper.getEvaluateStarText(context, evaluateMsgBean.getMedicalLevel().getStar()));
                    msg_evaluate_attitude.setText(AppHelper.getEvaluateStarText(context, evaluateMsgBean.getServiceAttitude().getStar()));
                    //得到相应标签
                    if (tagList != null && tagList.size() > 0) {
                        //要根据数据生成很多textview了
                        for (int index = 0; index < tagList.size(); index++) {
                            TagList m = tagList.get(index);
                            String str = m.getTagContent();
                            int type = m.getTagType(); //类型
                            TextView textView = new TextView(context);
                            textView.setGravity(Gravity.CENTER);
                            textView.setLayoutParams(param);
                            textView.setPadding(imgWH * 2, imgWH, imgWH * 2, imgWH);
                            //textview的字体颜色等
                            textView.setTextColor(Color.parseColor("#4A4A4A"));
                            textView.setText(str);
                            textView.setTextSize(12);
                            textView.setBackgroundResource(R.drawable.shape_msg_evaluate_tag_bg);

                            if (type == 1) {
                                textView.setCompoundDrawables(imgGood, null, null, null);
                                textView.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 8));
                            }
                            msg_evaluate_flowlayout.addView(textView);
                        }
                    } else {
                        // With no tags, a single encouragement line is added, its wording chosen
                        // by whether the score is in the 3.0 to 4.0 band.
                        TextView textView = new TextView(context);
                        textView.setGravity(Gravity.CENTER);
                        textView.setLayoutParams(param);
                        textView.setTextSize(12);
                        textView.setPadding(imgWH, imgWH, imgWH, imgWH);
                        textView.setTextColor(Color.parseColor("#4A4A4A"));
                        if (score >= 3 && score < 4) {
                            textView.setText("感谢您的回复，再接再厉。");
                        } else {
                            textView.setText("请继续加油。");
                        }
                        msg_evaluate_flowlayout.addView(textView);
                    }
                }
                // The complaint prompt is written into the text view only when the visible
                // evaluation scores below 4.
                if (score < 4) {
                    // The whole text view is the click target and forwards to
                    // listener.onComplainClick when a listener is set.
                    evaluateAndComplaint.setText(Html.fromHtml("您的评分较低，如对用户评价有意见可以<font color=\"#25A7C7\">申诉"));
                    evaluateAndComplaint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //申诉
                            if (listener != null) {
                                listener.onComplainClick();
                            }
                        }
                    });
                } else {
                    // Clearing both the text and the click handler leaves no complaint link on a
                    // view that is bound again.
                    evaluateAndComplaint.setText("");
                    evaluateAndComplaint.setOnClickListener(null);
                }
            } else {
                LogUtil.verbose("xu", "1的情况下隐藏评价");
                // The hidden case saves visibility 1 for this record, along with the payload of
                // the row before from getPreviousMsgStr.
                msg_evaluate_layout.setVisibility(View.GONE);
                //隐藏信息
                QuickChatDao.updateRecordMsgVisible(context, dbBean.getSheetUuId(), dbBean.getClientId(), dbBean.getUserId(), dbBean.getIsSendOk(),
                        dbBean.getMsgStr(), dbBean.getMsgType(), dbBean.getContentType(), 1, previousMsgStr);
            }
            // The generic chat bubble is hidden whenever the payload parses, whether the
            // evaluation is shown or not.
            msg_chat_layout.setVisibility(View.GONE);
        }

        //打开评价帮助界面
        msg_evaluate_help_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NormalWebActivity.class);
                intent.putExtra("url", ApiUrls.assessDetailsUrl);
                context.startActivity(intent);
            }
        });
        //时间处理
        msg_evaluate_time_tv.setText(Tools.formatTime(msgTime, "MM月dd日 HH:mm")); //得到是时间
    }
}
