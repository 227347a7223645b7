/*
 * Turns stored plan-chat history rows into list item views, reading each row's JSON message body
 * to choose and fill a layout. A msg_type of 0 marks a regular message whose msg_content.type
 * selects text, image, voice, mixed text-and-picture or article rows; any other msg_type marks a
 * special row chosen by msg_content.content_type. getItemViewType and createItemView apply the
 * same mapping so a recycled view always matches its layout, and getItemView parses the JSON again
 * to fill widgets and attach listeners for resend, copy, image browsing, voice playback and
 * opening plans or records. Per-bind state (lastMsgTime), the single shared voice listener and
 * lastResendPosition carry state across rows, and setListView must be called before any long-press
 * copy popup can be shown.
 */
package com.pribelio.doctor.adapter.im;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.DoctorPlanListActivity;
import com.pribelio.doctor.activity.ImageBrowseActivity;
import com.pribelio.doctor.activity.NormalWebActivity;
import com.pribelio.doctor.activity.im.ChatPlanActivity;
import com.pribelio.doctor.activity.im.VoicePlayer;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.download.FileCacheManager;
import com.pribelio.doctor.db.PlanDao;
import com.pribelio.doctor.db.bean.ChatPlanHistoryDbBean;
import com.pribelio.doctor.ui.DoubleClickListener;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.chat.ChatFreeManager;
import com.pribelio.doctor.chat.ChatQuickManager;
import com.pribelio.doctor.chat.ChatTelManager;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.ResendClickListener;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the failure listener lets this adapter be passed as the error handler when opening
 * consultation records, so failures surface as toasts in onFailure.
 */
public class MessageChatPlanAdapter extends MessageChatBaseAdapter<ChatPlanHistoryDbBean> implements Request.FailResponseListner {
    private final String TAG = "MessageChatPlanAdapter";
    /**
     * Millisecond time of the row currently being bound, or -1 when its time string is empty; it
     * is overwritten at the start of every getItemView call and read by showMsgTime and the record
     * row.
     */
    private long lastMsgTime;
    private ImageClickCallback imageClickCallback;
    private ResendCallback resendCallback;
    /**
     * When true, the copy popup is still created and shown but dismissed straight away.
     */
    private boolean popupDisabled;
    /**
     * Supplies visible positions to showCopyPopup; it stays null until setListView is called, so a
     * long press before that fails.
     */
    private ListView listView;
    private VoicePlayer chatController;
    /**
     * One instance serves every voice bubble, which is how it knows which icon is animating and
     * can stop it when another bubble is tapped.
     */
    private VoicePlayListener voicePlayListener = new VoicePlayListener();
    private ChatPlanActivity chatActivity;
    /**
     * 5 dp in pixels, used as the corner radius of image thumbnails in image messages.
     */
    private int imageSpacing;
    /**
     * A single 70 dp square params object shared by every thumbnail added to image message rows.
     */
    private FlowLayout.LayoutParams imageLayoutParams;

    /**
     * Twelve consecutive view types, 0 through 11; getViewTypeCount returns 12, and ListView
     * requires every returned type to be below that count.
     */
    private final int VIEW_TYPE_RECEIVED_TEXT = 0;
    private final int VIEW_TYPE_SENT_TEXT = VIEW_TYPE_RECEIVED_TEXT + 1;
    private final int VIEW_TYPE_RECEIVED_IMAGE = VIEW_TYPE_SENT_TEXT + 1;
    private final int VIEW_TYPE_SENT_IMAGE = VIEW_TYPE_RECEIVED_IMAGE + 1;
    private final int VIEW_TYPE_RECEIVED_VOICE = VIEW_TYPE_SENT_IMAGE + 1;
    private final int VIEW_TYPE_SENT_VOICE = VIEW_TYPE_RECEIVED_VOICE + 1;
    private final int VIEW_TYPE_MIX = VIEW_TYPE_SENT_VOICE + 1;
    private final int VIEW_TYPE_ARTICLE = VIEW_TYPE_MIX + 1;
    private final int VIEW_TYPE_SYSTEM = VIEW_TYPE_ARTICLE + 1;
    private final int VIEW_TYPE_PLAN_QUESTION = VIEW_TYPE_SYSTEM + 1;
    private final int VIEW_TYPE_PLAN_RECORD = VIEW_TYPE_PLAN_QUESTION + 1;
    private final int VIEW_TYPE_TIMEOUT = VIEW_TYPE_PLAN_RECORD + 1;

    /**
     * The context is cast to ChatPlanActivity, so constructing this adapter from any other context
     * throws ClassCastException; the activity is later used to open friend info, records and
     * double-click handling.
     */
    public MessageChatPlanAdapter(Context context, List<ChatPlanHistoryDbBean> dataList, VoicePlayer player, Bundle params) {
        super(context, dataList);
        this.context = context;
        this.chatActivity = (ChatPlanActivity) this.context;
        this.assets = context.getAssets();
        this.resources = context.getResources();
        this.chatController = player;
        // Bundle.getString returns null and getLong returns 0 for a missing key, so callers must
        // use the keys exactly as written here.
        this.userId = params.getString("userId");
        this.friendClientId = params.getLong("friendCliendId");
        this.userHeadImg = params.getString("userHeadImg");
        this.friendHeadImg = params.getString("friendHeadImg");
        this.friendName = params.getString("friendName");

        // Pixel sizes are computed once here so every bind reuses the same thumbnail params
        // instead of converting dp per row.
        int imageSize = DensityUtils.dpToPx(this.context, 70.0F);
        this.imageSpacing = DensityUtils.dpToPx(this.context, 5.0F);
        this.imageLayoutParams = new FlowLayout.LayoutParams(imageSize, imageSize);
    }



    /**
     * Inflates a fresh layout only when there is no view to recycle, so its choice must match
     * getItemViewType for the same row or a recycled view of one type would be bound as another; a
     * null item, unparsable JSON or a missing msg_content object falls back to the system-message
     * layout.
     */
    private View createItemView(ChatPlanHistoryDbBean item) {
        View view = null;
        if (item == null) {
            view = inflater.inflate(R.layout.item_plan_msg_system, null);
            return view;
        }
        int msgType = 0;
        int contentType = 0;
        int content_type = 0;
        try {
            JSONObject info = new JSONObject(item.getMsgContent());
            if (info == null) {
                view = inflater.inflate(R.layout.item_plan_msg_system, null);
                return view;
            }
            msgType = info.optInt("msg_type");
            JSONObject content = info.optJSONObject("msg_content");
            if (content == null) {
                view = inflater.inflate(R.layout.item_plan_msg_system, null);
                return view;
            }
            // Two different keys are read: "type" selects the regular layout and "content_type"
            // the special one. Example: {"msg_type":0,"msg_content":{"type":2}} with direct 1
            // inflates the sent-image layout.
            if (content.has("type")) {
                content_type = content.optInt("type");
            }
            if (content.has("content_type")) {
                contentType = content.optInt("content_type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            view = inflater.inflate(R.layout.item_plan_msg_system, null);
            return view;
        }
        // Direction 1 is treated as the sending side throughout this adapter (own avatar, send
        // status); every other value gets the received layout.
        int direct = item.getMsgDirect();
        if (msgType == 0) {
            switch (content_type) {
                case 1:
                    if (direct == 1) {
                        view = inflater.inflate(R.layout.item_plan_chat_sent_message, null);
                    } else {
                        view = inflater.inflate(R.layout.item_plan_chat_received_message, null);
                    }
                    break;
                case 2:
                    if (direct == 1) {
                        view = inflater.inflate(R.layout.item_plan_chat_sent_image, null);
                    } else {
                        view = inflater.inflate(R.layout.item_plan_chat_received_image, null);
                    }
                    break;
                case 3:
                    if (direct == 1) {
                        view = inflater.inflate(R.layout.item_plan_chat_sent_voice, null);
                    } else {
                        view = inflater.inflate(R.layout.item_plan_chat_received_voice, null);
                    }
                    break;
                case 4:
                    view = inflater.inflate(R.layout.item_plan_mix_text_and_pic_message, null);
                    break;
                case 101:
                    view = inflater.inflate(R.layout.item_plan_chat_doctor_article, null);
                    break;
                default:
                    view = inflater.inflate(R.layout.item_plan_msg_system, null);
                    break;
            }
        } else {//特殊消息
            // Special rows: content_type 0 and 2 use the system layout, 1 the add-plan card, 3 the
            // record card, 4 the timeout notice, anything else the system layout.
            switch (contentType) {
                case 0:
                case 2:
                    view = inflater.inflate(R.layout.item_plan_msg_system, null);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.item_plan_chat_add_plan_message, null);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.item_plan_chat_record_info, null);
                    break;
                case 4:
                    view = inflater.inflate(R.layout.item_plan_time_out_close, null);
                    break;
                default:
                    view = inflater.inflate(R.layout.item_plan_msg_system, null);
                    break;
            }
        }
        return view;
    }


    /**
     * Shows the current row's time only when it is more than 120000 ms later than the compared
     * time. Example: previous row at 1,000,000 and current at 1,150,000 gives 150000, so the label
     * shows; for the first row both values are equal, the gap is 0 and the label is hidden. A
     * current time of -1 always hides it.
     */
    private void showMsgTime(long nextMsgTime, TextView time) {
        long time2 = nextMsgTime;
        if (lastMsgTime - time2 > 2 * 60 * 1000) {// 消息时间相差大于2分钟就显示时间
            time.setText(Tools.formatTime(lastMsgTime, "MM月dd日 HH:mm"));
            time.setVisibility(View.VISIBLE);
        } else {
            // 两条消息时间离得如果稍近，就不显示时间
            time.setVisibility(View.GONE);
        }
    }

    //显示复制气泡
    private void showCopyPopup(final TextView anchor, int position) {
        // Picks the popup direction from where the row sits among visible rows. Example: first
        // visible 10, last 20 gives viewCount 10 and viewCenter 6, so rows 10 to 15 get the popup
        // below the text and rows 16 onward get it above.
        final int firstVisablePosition = listView.getFirstVisiblePosition();
        final int viewCount = listView.getLastVisiblePosition() - firstVisablePosition;
        int viewCenter = viewCount / 2 + 1;
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popunwindwow = mLayoutInflater.inflate(R.layout.item_copy_only_popupwindow, null);
        LinearLayout linear = (LinearLayout) popunwindwow.findViewById(R.id.ll_popupwindow);
        TextView tex = (TextView) popunwindwow.findViewById(R.id.popup_shortcut_copy);
        final PopupWindow popupWindow = new PopupWindow(popunwindwow, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // 我这里设置为了一个透明的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Measuring with unspecified specs gives the popup's height before it is shown, which the
        // upward offset needs.
        popunwindwow.measure(0, 0);
        int height = popunwindwow.getMeasuredHeight();
        // Only the downward case swaps in the up-pointing background; the upward case keeps the
        // layout's own background.
        if (position < (firstVisablePosition + viewCenter)) {//向下展示
            linear.setBackgroundResource(R.drawable.pop_copy_up);
            popupWindow.showAsDropDown(anchor, 0, 0);
        } else {//向上展示
            // A negative y offset of the anchor height plus the popup height places the popup
            // right above the anchor instead of under it.
            popupWindow.showAsDropDown(anchor, 0, -anchor.getHeight() - height);
        }

        if (popupDisabled) {
            popupWindow.dismiss();
        }
        // The copied text is read from the anchor at tap time, so it is whatever the TextView
        // shows then, emoji spans included.
        tex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                copyToClipboard(anchor, popupWindow);
            }
        });
    }

    /**
     * Copies the TextView's current text as a plain-text clip labelled "selectData", replacing the
     * clipboard's primary clip.
     */
    private void copyToClipboard(TextView textContent, PopupWindow pp) {// 复制文字到粘贴板
        ClipboardManager copy = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("selectData", textContent.getText());
        copy.setPrimaryClip(data);
    }

    // 绑定图文混排消息
    private void bindMixMessage(String textContent, JSONArray picJsonArray, FlowLayout layout, TextView text) {
        layout.removeAllViews();
        text.setText(AppHelper.buildEmojiText(context, assets, textContent));
        // allPics is filled only after the loop ends, but the click listeners hold the same list
        // object, so by the time a thumbnail is tapped it contains every URL in order.
        final ArrayList<String> allPics = new ArrayList<>();
        final ArrayList<String> picList = new ArrayList<>();//用于存放所有的图片

        final int spacing = DensityUtils.dpToPx(context, 5.0F);
        if (picJsonArray != null && picJsonArray.length() > 0) {
            layout.setVisibility(View.VISIBLE);
            int size = DensityUtils.dpToPx(context, 50.0F);
            FlowLayout.LayoutParams iconLayoutParams = new FlowLayout.LayoutParams(size,
                    size);
            // Each 50 dp thumbnail gets a 5 dp right and top margin, and the same value is used as
            // its corner radius.
            iconLayoutParams.rightMargin = spacing;
            iconLayoutParams.topMargin = spacing;

            if (picJsonArray.length() == 0) {
                layout.setVisibility(View.GONE);
            }

            String urlPic = "";
            for (int j = 0; j < picJsonArray.length(); j++) {
                // If reading an element throws JSONException, urlPic keeps the previous element's
                // URL (an empty string for the first), so that URL is added again.
                try {
                    urlPic = (String) picJsonArray.get(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                picList.add(urlPic);
                RoundedImageView imageView = new RoundedImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setCornerRadius(spacing);
                final String imgUrl = urlPic;
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking opens the browser at the index of this URL; with duplicate URLs
                        // indexOf finds the first, so the browser opens at the first copy.
                        browseImage(allPics, imgUrl);
                    }
                });
                imageView.setLayoutParams(iconLayoutParams);
                layout.addView(imageView);
                ImageLoader.displayImage(imageView, urlPic);
            }
            allPics.addAll(picList);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the full-screen browser at the tapped image; a URL not present in the list opens
     * nothing.
     */
    private void browseImage(ArrayList<String> allImage, String currentImage) {
        int currentImagePosition = allImage.indexOf(currentImage);
        if (-1 != currentImagePosition) {
            ImageBrowseActivity.launch(context, allImage, currentImagePosition);
        }
    }

    @Override
    public View getItemView(final int position, View view, ViewGroup parent) {
        final ChatPlanHistoryDbBean chatItem = (ChatPlanHistoryDbBean) getDatas().get(position);
        if (view == null) {
            view = createItemView(chatItem);
        }

        // Every widget is looked up whatever the row type; each branch below uses only the views
        // that belong to its type.
        View state = ViewHolderUtils.getView(view, R.id.msg_state_layout);
        ProgressBar pb = (ProgressBar) ViewHolderUtils.getView(view, R.id.msg_progress);
        View sendFailTV = ViewHolderUtils.getView(view, R.id.msg_sendFail_tv);
        ImageView headIv = (ImageView) ViewHolderUtils.getView(view, R.id.msg_head);
        TextView time = (TextView) ViewHolderUtils.getView(view, R.id.msg_time_tv);
        TextView msgTV = (TextView) ViewHolderUtils.getView(view, R.id.msg_text_tv);
        FlowLayout picLayout = (FlowLayout) ViewHolderUtils.getView(view, R.id.msg_img_layout);
        TextView voiceDurationTV = (TextView) ViewHolderUtils.getView(view, R.id.msg_voiceDuration_tv);
        RelativeLayout voiceLayout = (RelativeLayout) ViewHolderUtils.getView(view, R.id.msg_voice_rl);
        ImageView unreadFlagIV = (ImageView) ViewHolderUtils.getView(view, R.id.msg_voice_unread_flag);
        ImageView voiceFailIv = (ImageView) ViewHolderUtils.getView(view, R.id.msg_voice_iv_fail);
        ImageView voiceIconIv = (ImageView) ViewHolderUtils.getView(view, R.id.msg_voice_iv);
        ImageView voiceReceiveAgain = (ImageView) ViewHolderUtils.getView(view, R.id.msg_voice_receive_again);
        ImageView planIv = (ImageView) ViewHolderUtils.getView(view, R.id.icon_plan_question);
        LinearLayout planJson = (LinearLayout) ViewHolderUtils.getView(view, R.id.plan_question_info_layout);
        LinearLayout doctorArticleLayout = (LinearLayout) ViewHolderUtils.getView(view, R.id.msg_doctor_article_layout);
        TextView titleTextView = (TextView) ViewHolderUtils.getView(view, R.id.msg_title_tv);
        LinearLayout addPlanLayout = (LinearLayout) ViewHolderUtils.getView(view, R.id.new_add_plan_layout);
        FlowLayout mixLayout = (FlowLayout) ViewHolderUtils.getView(view, R.id.msg_pics_layout);
        // Send status for outgoing rows: 1 sent, 0 still sending (spinner shown), any other value
        // failed (tap to resend).
        int isOk = chatItem.getIsSendOk();
        // Long.valueOf throws NumberFormatException on a non-numeric time, which propagates out of
        // this method.
        if (!TextUtils.isEmpty(chatItem.getMsgTime())) {
            lastMsgTime = Long.valueOf(chatItem.getMsgTime());
        } else {
            lastMsgTime = -1;
        }

        long nextMsgTime = 0;
        // 与上一条消息的时间比较，第一条消息与自身比较
        if (position > 0) {
            String prevMsgTime = ((ChatPlanHistoryDbBean) getDatas().get(position - 1)).getMsgTime();
            nextMsgTime = TextUtils.isEmpty(prevMsgTime) ? -1 : Long.valueOf(prevMsgTime);
        } else {
            nextMsgTime = lastMsgTime;
        }

        long voiceDuration = 0;
        String messageContent = chatItem.getMsgContent();
        // Rows that return early here or on a JSON error keep whatever a recycled view last
        // showed.
        if (messageContent == null) {
            return view;
        }

        String text = "";
        int msgType = 0;
        int type = 0;
        String voicePath = "";
        JSONArray picJsonArray = null;
        JSONObject articleJson = null;
        int status = 0;
        JSONObject fromContentJSON = null;//计划来源相关消息
        try {
            JSONObject info = new JSONObject(messageContent);
            if (info == null) {
                return view;
            }
            msgType = info.optInt("msg_type");
            JSONObject content = info.optJSONObject("msg_content");
            if (content == null) {
                return view;
            }
            if (content.has("type")) {
                type = content.optInt("type");
            }
            if (content.has("text")) {
                text = content.optString("text");
            }
            if (content.has("voice_duration")) {
                voiceDuration = content.optLong("voice_duration");
            }
            if (content.has("voice_url")) {
                voicePath = content.optString("voice_url");
            }
            // The special-row selector is stored under the name status; regular rows ignore it.
            if (content.has("content_type")) {
                status = content.optInt("content_type");
            }

            if (content.has("pics")) {
                picJsonArray = content.optJSONArray("pics");
            }

            if (content.has("article_json")) {
                articleJson = content.optJSONObject("article_json");
            }
            if (content.has("from_content_json")) {
                // Unlike the opt calls above, getJSONObject throws if the value is not an object,
                // ending the bind through the catch below.
                fromContentJSON = content.getJSONObject("from_content_json");
            }


        } catch (JSONException e) {
            e.printStackTrace();
            return view;
        }
        final int direct = chatItem.getMsgDirect();
        // Only regular message types get the time label, avatar and send status; special rows set
        // these themselves or not at all.
        if (type == 1 ||
                type == 2 ||
                type == 3 ||
                type == 4 ||
                type == 101) {

            showMsgTime(nextMsgTime, time);
            if (direct == 1) {
                // The status widgets are touched only when all four are present in the inflated
                // layout.
                if (headIv != null && pb != null && sendFailTV != null && state != null) {
                    ImageLoader.displayImage(headIv, userHeadImg);
                    if (isOk == 1) {
                        pb.setVisibility(View.GONE);
                        sendFailTV.setVisibility(View.GONE);
                        state.setVisibility(View.GONE);
                    } else {
                        if (isOk == 0) {
                            pb.setVisibility(View.VISIBLE);
                            sendFailTV.setVisibility(View.GONE);
                            state.setVisibility(View.VISIBLE);
                        } else {
                            pb.setVisibility(View.GONE);
                            sendFailTV.setVisibility(View.VISIBLE);
                            state.setVisibility(View.VISIBLE);
                            sendFailTV.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (resendCallback != null) {
                                        // A tap on the same row as the previous resend goes
                                        // through only when ClickUtil.isFastClick(5000L) returns
                                        // false; a tap on a different row resends at once and
                                        // becomes the new last position.
                                        if(position == lastResendPosition){
                                            if(!ClickUtil.isFastClick(5000L)){
                                                resendCallback.onResend(chatItem);
                                            }
                                        }else{
                                            resendCallback.onResend(chatItem);
                                        }
                                        lastResendPosition = position;
                                    }
                                }
                            });
                        }
                    }
                }

            } else {
                // The friend's avatar falls back to the default user picture when loading fails.
                Glide.with(context)
                        .load(friendHeadImg)
                        .error(R.drawable.chat_pic_user)
                        .into(headIv);
            }
            headIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only rows with direction 2 react to an avatar tap; the own avatar on sent
                    // rows does nothing.
                    if (2 == chatItem.getMsgDirect()) {
                        requestFriendInfo(chatActivity, 3);
                    }
                }
            });
        }

        if (msgType == 0) {
            switch (type) {
                case 1:
                    msgTV.setText(AppHelper.buildEmojiText(context, assets, text));
                    // Long press offers copy only for sent rows, because TextLongClickListener
                    // checks direction 1 before showing the popup.
                    msgTV.setOnLongClickListener(new TextLongClickListener(msgTV, position, 1, direct));
                    msgTV.setOnClickListener(new DoubleClickListener(chatActivity, msgTV.getText().toString()));
                    break;
                case 2:
                    // Thumbnails are cleared and re-added on each bind; sent and received rows use
                    // different placeholder and failure drawables, and each tap reports its URL
                    // through imageClickCallback.
                    if (picJsonArray != null && picJsonArray.length() > 0) {
                        picLayout.removeAllViews();
                        String urlPic = "";
                        for (int j = 0; j < picJsonArray.length(); j++) {
                            try {
                                urlPic = (String) picJsonArray.get(j);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RoundedImageView imageView = new RoundedImageView(context);
                            imageView.setOnClickListener(new ImageClickListener(urlPic));
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setCornerRadius(imageSpacing);
                            picLayout.addView(imageView, imageLayoutParams);
                            if (direct == 1) {
                                ImageLoader.displayImage(imageView,urlPic,R.drawable.pic_send,R.drawable.pic_send_fail);

                            } else {
                                ImageLoader.displayImage(imageView,urlPic,R.drawable.pic_received,R.drawable.pic_received_fail);
                            }
                        }
                    }
                    break;
                case 3:
                    // Sent voice shows its duration only once sent; received voice always shows
                    // it, with an unread dot while isRead is 0.
                    final int isRead = chatItem.getIsRead();//消息是否被读
                    if (direct == 1) {
                        if (isOk == 1) {
                            voiceDurationTV.setVisibility(View.VISIBLE);
                        } else {
                            voiceDurationTV.setVisibility(View.GONE);
                        }
                        unreadFlagIV.setVisibility(View.GONE);
                    } else {
                        voiceDurationTV.setVisibility(View.VISIBLE);
                        if (isRead == 0) {
                            unreadFlagIV.setVisibility(View.VISIBLE);
                        } else {
                            unreadFlagIV.setVisibility(View.GONE);
                        }
                    }

                    // The bubble carries everything VoicePlayListener needs: the unread dot and
                    // the item under their id keys, and the voice URL as the plain tag set last.
                    voiceLayout.setTag(R.id.UNREAD_VOICE_IMG, unreadFlagIV);
                    voiceLayout.setTag(R.id.CLICK_ITEM, chatItem);
                    voiceLayout.setOnClickListener(voicePlayListener);
                    voiceLayout.setTag(voicePath);
                    voiceDurationTV.setText(AppHelper.formatDuration(voiceDuration));
                    // needDownload stays true unless a cached path exists and names a non-empty
                    // file. Example: an empty path or a zero-length file both count as not
                    // downloaded.
                    String path = FileCacheManager.getExistingFilePath(voicePath, 3);
                    boolean needDownload = true;
                    //判断文件是否存在
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        needDownload = !file.exists();
                        if (!needDownload) {
                            needDownload = file.length() <= 0;
                        }
                    }
                    // For a received voice that is not cached, both the retry button and the
                    // bubble itself get a ResendClickListener, replacing the play listener; its
                    // callback only refreshes the list, and the rebind restores the play listener
                    // once the file is cached.
                    if (chatItem.getMsgDirect() == 2) {//接受的消息
                        if (!needDownload) {//下载完成
                            voiceFailIv.setVisibility(View.GONE);
                            voiceReceiveAgain.setVisibility(View.GONE);
                            voiceIconIv.setVisibility(View.VISIBLE);
                        } else {
                            voiceFailIv.setVisibility(View.VISIBLE);
                            voiceReceiveAgain.setVisibility(View.VISIBLE);
                            voiceIconIv.setVisibility(View.GONE);
                            //获取文件
                            voiceReceiveAgain.setOnClickListener(new ResendClickListener(voicePath, 3, new ResendClickListener.ResendCallback() {
                                @Override
                                public void onResend(String url, String toClientId, int msgType) {

                                    notifyDataSetChanged();
                                }
                            }));
                            voiceLayout.setOnClickListener(new ResendClickListener(voicePath, 3, new ResendClickListener.ResendCallback() {
                                @Override
                                public void onResend(String url, String toClientId, int msgType) {

                                    notifyDataSetChanged();
                                }
                            }));
                        }
                    } else {//发送的消息，成功的看是否下载完成
                        // Sent voice that was delivered but has no local copy shows the failure
                        // views and lets both the fail label and the bubble fetch the file again;
                        // unsent voice changes none of these views here.
                        if (isOk == 1) {

                            if (!needDownload) {//下载成功的
                                voiceIconIv.setVisibility(View.VISIBLE);
                                voiceFailIv.setVisibility(View.GONE);
                                sendFailTV.setVisibility(View.GONE);
                            } else {
                                //重新获取文件
                                voiceIconIv.setVisibility(View.GONE);
                                voiceFailIv.setVisibility(View.VISIBLE);
                                sendFailTV.setVisibility(View.VISIBLE);
                                sendFailTV.setOnClickListener(new ResendClickListener(voicePath, 3, new ResendClickListener.ResendCallback() {
                                    @Override
                                    public void onResend(String url, String toClientId, int msgType) {
                                        notifyDataSetChanged();
                                    }
                                }));
                                voiceLayout.setOnClickListener(new ResendClickListener(voicePath, 3, new ResendClickListener.ResendCallback() {
                                    @Override
                                    public void onResend(String url, String toClientId, int msgType) {
                                        notifyDataSetChanged();
                                    }
                                }));
                            }
                        }
                    }
                    break;
                case 4:
                    bindMixMessage(text, picJsonArray, mixLayout, msgTV);
                    break;
                case 101:
                    // A fontSize of 1 uses the larger dimension pair for body and title; any other
                    // value uses the smaller pair.
                    if (fontSize == 1) {
                        msgTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h2));
                        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h1));

                    } else {
                        msgTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_body1));
                        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
                    }
                    // With no article_json object the title and intro keep a recycled view's old
                    // text and no click handler is set.
                    if (articleJson != null) {
                        final String title = articleJson.optString("article_title");
                        final String textStr = articleJson.optString("article_introduction");
                        final String articleUrl = articleJson.optString("article_url");
                        msgTV.setText(textStr);
                        titleTextView.setText(title);
                        doctorArticleLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty article_url shows a toast instead of opening the web
                                // page.
                                if (!TextUtils.isEmpty(articleUrl)) {
                                    Intent intent = new Intent(context, NormalWebActivity.class);
                                    intent.putExtra("url", articleUrl);
                                    context.startActivity(intent);
                                } else {
                                    ToastUtils.showShortToast(context, "医生文章地址不存在");
                                }
                            }
                        });
                    }
                    break;
                default:
                    msgTV.setText(resources.getString(R.string.chat_msg_type_error));
                    break;
            }
        } else {
            // Special rows: content_type 0, 2 and 4 just show the text field, 1 opens the doctor's
            // plan list for this friend, 3 shows the record card, anything else an error string.
            switch (status) {
                case 0:
                case 2:
                case 4:
                    msgTV.setText(text);
                    break;
                // 新增计划
                case 1:
                    addPlanLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DoctorPlanListActivity.start(context, friendClientId, friendName);
                        }
                    });
                    break;
                case 3:
                    // Record cards always show their own time, whatever the gap to the previous
                    // row, because showMsgTime is not called for special rows.
                    ImageLoader.displayImage(headIv, userHeadImg);
                    time.setText(Tools.formatTime(lastMsgTime, "MM月dd日 HH:mm"));
                    time.setVisibility(View.VISIBLE);
                    if (fromContentJSON != null) {
                        final int fromType = fromContentJSON.optInt("from_type");
                        String title = fromContentJSON.optString("title");
                        final String sheetId = fromContentJSON.optString("sheet_id");
                        String sheetDesc = fromContentJSON.optString("sheet_desc");

                        titleTextView.setText(title);
                        msgTV.setVisibility(View.VISIBLE);
                        planIv.setVisibility(View.VISIBLE);
                        // sheet_desc wins when present; otherwise from_type 1, 2 and 3 get fixed
                        // labels, and any other from_type hides both the text and the plan icon.
                        if (!TextUtils.isEmpty(sheetDesc)) {
                            msgTV.setText(sheetDesc);
                        } else {
                            if(fromType == 1){
                                msgTV.setText("留言问诊");
                            }else if(fromType == 2){
                                msgTV.setText("极速问诊（图文）");
                            }else if(fromType == 3){
                                msgTV.setText("极速问诊（电话）");
                            }else{
                                msgTV.setVisibility(View.GONE);
                                planIv.setVisibility(View.GONE);
                            }
                        }
                        // The record opens through the manager matching from_type; types 1 and 3
                        // parse sheet_id with Long.valueOf, which throws NumberFormatException for
                        // an empty or non-numeric id, while type 2 passes the string as is.
                        // Failures come back to onFailure here.
                        planJson.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(fromType == 1){
                                    ChatFreeManager.getInstance().openChatRecord(chatActivity, friendClientId, userId, Long.valueOf(sheetId), MessageChatPlanAdapter.this);
                                }else if(fromType==2){
                                    ChatQuickManager.getInstance().openQuickChat(chatActivity, friendClientId, userId, sheetId, MessageChatPlanAdapter.this);
                                }else if(fromType==3){
                                    ChatTelManager.getInstance().openChatTel(chatActivity,Long.valueOf(sheetId), userId, MessageChatPlanAdapter.this);
                                }
                            }
                        });
                    }
                    break;
                default:
                    msgTV.setText(resources.getString(R.string.chat_msg_type_error));
                    break;
            }
        }
        return view;
    }

    @Override
    public void setListView(ListView listView) {
        this.listView = listView;
    }


    public void setImageClickCallback(ImageClickCallback callback) {
        this.imageClickCallback = callback;
    }

    public void setResendCallback(ResendCallback resendCallback) {
        this.resendCallback = resendCallback;
    }

    /**
     * Affects only popups created after the call.
     */
    public void setPopupDisabled(boolean popupDisabled) {
        this.popupDisabled = popupDisabled;
    }

    /**
     * Position of the row whose resend was last tapped; -1 until the first tap.
     */
    int lastResendPosition = -1;

    /**
     * Receives the URL of a thumbnail tapped in an image message row.
     */
    public interface ImageClickCallback {
        public void onImageClick(String imageUrl);
    }

    /**
     * Receives the whole failed item when its resend label is tapped.
     */
    public interface ResendCallback {
        public void onResend(ChatPlanHistoryDbBean item);
    }

    /**
     * The callback field is read at click time, so a callback set after binding still applies;
     * with none set, taps do nothing.
     */
    private class ImageClickListener implements OnClickListener {
        private String imageUrl;

        public ImageClickListener(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onClick(View v) {
            if (imageClickCallback != null) {
                imageClickCallback.onImageClick(imageUrl);
            }
        }
    }

    /**
     * 长按TextView(复制)
     */
    public class TextLongClickListener implements OnLongClickListener {
        private int clickType;
        private TextView targetText;
        private int position;
        private int direct;

        public TextLongClickListener(TextView textView, int position, int clickType, int msgDirect) {
            this.position = position;
            this.clickType = clickType;
            this.targetText = textView;
            this.direct = msgDirect;
        }

        @Override
        public boolean onLongClick(View v) {
            // Only clickType 1 (text) is handled; returning true in every case consumes the long
            // press so the click listener does not also fire.
            switch (this.clickType) {
                case 1:
                    if (direct == 1) {
                        showCopyPopup(targetText, position);
                    }
                    break;

                default:
                    break;
            }

            return true;
        }
    }

    /**
     * 播放语音的监听
     */
    private class VoicePlayListener implements OnCompletionListener, OnClickListener {

        /**
         * Icon of the bubble currently playing, or null when nothing plays; it is how a second tap
         * on the same bubble is recognised as stop.
         */
        private ImageView playingIcon;
        private long lastClickTime = 0;


        /**
         * The icon's tag must be non-null: "sent" selects the right-facing drawables and any other
         * tag the left-facing ones; animating swaps in an AnimationDrawable and starts it,
         * stopping swaps in a static frame.
         */
        private void animateVoice(ImageView iconImageView, boolean shouldAnimate) {
            boolean sentMessage = iconImageView.getTag().equals("sent");

            if (shouldAnimate) {
                if (sentMessage) {
                    iconImageView.setImageResource(R.drawable.right_quick_speaker);
                } else {
                    iconImageView.setImageResource(R.drawable.left_quick_speaker);
                }
                ((AnimationDrawable) iconImageView.getDrawable()).start();
            } else {
                if (sentMessage) {
                    iconImageView.setImageResource(R.drawable.ic_quick_voice_right_3);
                } else {
                    iconImageView.setImageResource(R.drawable.ic_quick_voice_left_3);
                }
            }
        }

        @Override
        public void onClick(View v) {

            long currentClickTime = System.currentTimeMillis();
            // Taps on any voice bubble within 800 ms of the last accepted tap are ignored, because
            // all bubbles share this listener. Example: accepted taps at 1000 and 1900 ms, but one
            // at 1500 ms is dropped and does not reset the timer.
            if ((currentClickTime - lastClickTime) < 800) return;
            lastClickTime = currentClickTime;

            ImageView iconImageView = (ImageView) v.findViewById(R.id.msg_voice_iv);
            ChatPlanHistoryDbBean currentItem = (ChatPlanHistoryDbBean) v.getTag(R.id.CLICK_ITEM);
            // Playing an unread received voice hides its dot, stores the read state keyed by user,
            // friend and message time, and updates the bean so later binds keep the dot hidden.
            if (currentItem.getMsgDirect() == 2 &&
                    currentItem.getIsRead() == 0) {
                String msgTime = currentItem.getMsgTime();
                ImageView unReadImgFlag = (ImageView) v.getTag(R.id.UNREAD_VOICE_IMG);
                if (unReadImgFlag != null) {
                    unReadImgFlag.setVisibility(View.GONE);
                    //更新
                    PlanDao.markChatPlanHistoryRead(context, userId, friendClientId, msgTime);
                    currentItem.setIsRead(1);
                }
            }

            // Whatever is playing is stopped first, which makes a tap on the playing bubble act as
            // stop.
            if (playingIcon != null) {
                animateVoice(playingIcon, false);
                chatController.stopPlayback();
            }

            // For a different bubble the cached file is preferred, then the tag itself as a local
            // path if that file exists; playback starts only if one is found, but the icon is
            // animated and recorded as playing in either case.
            if (playingIcon != iconImageView) {
                String downPath = v.getTag().toString();//录音地址
                String cacheVoicePath = FileCacheManager.getExistingFilePath(downPath, 3);
                //判断文件是否存在
                if (cacheVoicePath == null) {
                    File file = new File(downPath);
                    if (file.exists()) {
                        cacheVoicePath = downPath;
                    }
                }
                if (cacheVoicePath != null) {
                    chatController.startPlayback(cacheVoicePath, this);
                }
                animateVoice(iconImageView, true);
                playingIcon = iconImageView;
            } else {
                playingIcon = null;
            }

        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            animateVoice(playingIcon, false);
            playingIcon = null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        ChatPlanHistoryDbBean item = datas.get(position);
        if (item == null) {
            return VIEW_TYPE_SYSTEM;
        }
        int msgType = 0;
        int contentType = 0;
        int content_type = 0;
        try {
            JSONObject info = new JSONObject(item.getMsgContent());
            if (info == null) {
                return VIEW_TYPE_SYSTEM;
            }
            msgType = info.optInt("msg_type");
            JSONObject content = info.optJSONObject("msg_content");
            if (content == null) {
                return VIEW_TYPE_SYSTEM;
            }
            if (content.has("type")) {
                content_type = content.optInt("type");
            }
            if (content.has("content_type")) {
                contentType = content.optInt("content_type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return VIEW_TYPE_SYSTEM;
        }
        int direct = item.getMsgDirect();
        if (msgType == 0) {
            switch (content_type) {
                case 1:
                    return (direct == 1) ? VIEW_TYPE_SENT_TEXT : VIEW_TYPE_RECEIVED_TEXT;
                case 2:
                    return (direct == 1) ? VIEW_TYPE_SENT_IMAGE : VIEW_TYPE_RECEIVED_IMAGE;
                case 3:
                    return (direct == 1 ? VIEW_TYPE_SENT_VOICE : VIEW_TYPE_RECEIVED_VOICE);
                case 4:
                    return VIEW_TYPE_MIX;
                case 101:
                    return VIEW_TYPE_ARTICLE;
                default:
                    return VIEW_TYPE_SYSTEM;
            }
        } else {//特殊消息
            switch (contentType) {
                case 0:
                    return VIEW_TYPE_SYSTEM;
                case 2:
                    return VIEW_TYPE_SYSTEM;
                case 1:
                    return VIEW_TYPE_PLAN_QUESTION;
                case 3:
                    return VIEW_TYPE_PLAN_RECORD;
                case 4:
                    return VIEW_TYPE_TIMEOUT;
                default:
                    return VIEW_TYPE_SYSTEM;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 12;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void onFailure(int type, int errorNo, int arg1, String errorMessage) {
        if (errorNo > -4) {//network exception
            ToastUtils.showLongToast(BasePribeLioApp.getInstance(), BasePribeLioApp.getInstance().getResources().getString(R.string.network_exception));
        } else {//request exception
            if (type == 45
                    || type == 84
                    || type == 120) {
                ToastUtils.showLongToast(BasePribeLioApp.getInstance(), "该问诊单不存在，如有问题请联系客服");
            } else {
                ToastUtils.showLongToast(BasePribeLioApp.getInstance(), errorMessage);
            }
        }
    }
}
