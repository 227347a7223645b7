/*
 * Binds each quick-consultation record to a list row, choosing a preview line from who sent the
 * last message, its message type and content type, and whether it was paid, cancelled, evaluated
 * or failed to send. getItemView reads a font-size preference on every call and picks one of two
 * dimension sets, then fills avatar, name, VIP and first-question marks, the unread badge or red
 * point, the time and the location. isUnanswered drives three things: the no-reply flag in
 * getItemView, which rows may swipe, and the position getScrollPosition returns. The swipeMode
 * field, set from outside, only affects the no-reply flag.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseSwipeListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.utils.ImageLoader;

import java.util.List;

/**
 * 快速问答Adapter
 *
 */
public class ConsultQuickAdapter extends BaseSwipeListAdapter<RecordQuickDbBean> {
    /**
     * Read from preferences at the start of every getItemView call, so a change to the setting
     * shows on rows as they are next bound; 1 picks the first dimension set, any other value the
     * second.
     */
    private int fontSize;
    private Resources resources;
    /**
     * When true, getItemView hides the no-reply flag on every row.
     */
    private boolean swipeMode;
    public ConsultQuickAdapter(Context context, List<RecordQuickDbBean> datas) {
        super(context, datas);
        resources = context.getResources();
    }

    // 未付款转换提示
    private String getPromptText(int paid, int isCancel, int cancelType) {
        // Example: isCancel 0 with paid 1 gives the paid prompt, and any other paid value gives
        // the pending one; once cancelled, only cancelType 0 gives the plain cancel prompt and
        // every other value gives the second cancel text.
        if (isCancel == 0) {
            return (paid == 1) ? resources.getString(R.string.quick_consult_prompt_paid)
                               : resources.getString(R.string.quick_consult_prompt_paiding);
        } else {
            return (cancelType == 0) ? resources.getString(R.string.quick_consult_prompt_cancel)
                                     : resources.getString(R.string.quick_consult_prompt_cancel_paid_false);
        }
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        fontSize =  PrefsHelper.getInt(context, "key_im_font_size");
        // Rows are reused, so each visibility and color below is set on both branches of its check
        // to clear what the record previously bound to this view left behind.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.consult_quick_listview_item, null);
        }
        RecordQuickDbBean info = getDatas().get(position);
        TextView quickCotent = ViewHolderUtils.getView(convertView, R.id.consult_quick_content);
        TextView quickTime = ViewHolderUtils.getView(convertView, R.id.consult_quick_time);
        ImageView quickImg = ViewHolderUtils.getView(convertView, R.id.consult_quick_person_img);
        TextView quickUnReadCount = ViewHolderUtils.getView(convertView, R.id.history_msg_unreadcount);
        ImageView quickRedPoint = ViewHolderUtils.getView(convertView, R.id.history_msg_red_point);
        TextView quickName = ViewHolderUtils.getView(convertView, R.id.consult_quick_person_name);
        ImageView quickFail = ViewHolderUtils.getView(convertView, R.id.consult_quick_send_fail_img);
        LinearLayout quickLaction= ViewHolderUtils.getView(convertView, R.id.consult_quick_location_layout);
        TextView quickLactionText = ViewHolderUtils.getView(convertView, R.id.consult_quick_location_text);
        ImageView notReplyFlagImg = ViewHolderUtils.getView(convertView, R.id.iv_no_reply);
        ImageView vipFlagImg = ViewHolderUtils.getView(convertView, R.id.vip_flag_img);
        ImageView firstQuestionImg = ViewHolderUtils.getView(convertView, R.id.is_first_question_img);

        // Swipe mode hides the flag on all rows; otherwise it shows only when the record is
        // unanswered.
        notReplyFlagImg.setVisibility(isSwipeMode()?View.GONE:(isUnanswered(info)?View.VISIBLE:View.GONE));

        if (info.getIsVip() == 1) {
            vipFlagImg.setVisibility(View.VISIBLE);
            quickName.setTextColor(resources.getColor(R.color.eh_red));
        } else {
            vipFlagImg.setVisibility(View.GONE);
            quickName.setTextColor(Color.parseColor("#757575"));
        }
        if(info.getIsFirstQuestion() == 1 ) {
            firstQuestionImg.setVisibility(View.VISIBLE);
        } else {
            firstQuestionImg.setVisibility(View.GONE);
        }

        if(fontSize == 1) {
            quickCotent.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_s2));
            quickTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_body1));
            quickName.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
            quickLactionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_body1));
        }else {
            quickCotent.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_h1));
            quickTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_body4));
            quickName.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_body2));
            quickLactionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_body4));
        }
        // 头像
        ImageLoader.displayImage(quickImg, info.getFriendHeadImg());
        // 用户名称
        quickName.setText(info.getFriendName());
        // 消息内容
        String msgContent = "";
        int unReadCount = info.getUnReadCount();
        int recordIsSetRedPoint = info.getRecordIsSetRedPoint();
        // The red point replaces the number only when there are no unread messages and the
        // red-point flag is 1; in every other case the count badge is shown, even for a count of
        // 0, and AppHelper.setBadgeCount sets its text. Counts of 10 or more, e.g. 12, get the
        // new_message_long background, 0 to 9 the short one.
        if (unReadCount == 0 && recordIsSetRedPoint == 1) {
            quickRedPoint.setVisibility(View.VISIBLE);
            quickUnReadCount.setVisibility(View.GONE);
        } else {
            quickRedPoint.setVisibility(View.GONE);
            quickUnReadCount.setVisibility(View.VISIBLE);
            AppHelper.setBadgeCount(unReadCount, quickUnReadCount);
            if (unReadCount >= 10) {
                quickUnReadCount.setBackgroundResource(R.drawable.new_message_long);
            } else {
                quickUnReadCount.setBackgroundResource(R.drawable.new_message_short);
            }
        }
        // 消息时间
        long times = Long.valueOf(info.getMsgTime());
        // The pattern gives month and day with the 月 and 日 characters and a 24-hour time, e.g.
        // 03月05日 14:07.
        quickTime.setText(Tools.formatTime(times, "MM月dd日 HH:mm"));

        int fromSelf = info.getFromSelf();
        int msgType = info.getMsgType();
        int contentType = info.getContentType();
        int isEvaluated = info.getIsEvaluated();
        LogUtil.verbose("xu","consultquickadater-----isvisiable---" + info.getIsVisiable());

        // Records sent by this user take their preview from msgType alone; any type not listed,
        // including 0, leaves msgContent empty.
        if (fromSelf == 1) {
            switch (msgType) {
                case 1:
                case 7:
                    msgContent = info.getMsgContent();
                    // A sent message containing this greeting is replaced by the payment or cancel
                    // prompt; null content is shown as empty.
                    if (msgContent == null) {
                        msgContent = "";
                    } else if (msgContent.contains("很高兴能为您服务")) {
                        msgContent = getPromptText(info.getIsPaid(),info.getIsCancel(),info.getCancelType());
                    }
                    break;
                case 2:
                    // Media messages show a bracketed label ([图片] image, [语音] voice, [文章] article)
                    // in place of their content.
                    msgContent = "[图片]";
                    break;
                case 3:
                    msgContent = "[语音]";
                    break;
                case 101:
                    msgContent = "[文章]";
                    break;

            }
        } else {
            // For received records, type 0 falls back to the payment or cancel prompt when content
            // is null, while type 1 falls back to an empty string; types other than 0, 1, 2, 3, 7
            // and 8 keep the empty preview.
            switch (msgType) {
                case 0:
                    msgContent = info.getMsgContent();
                    if (msgContent == null) {
                        msgContent = getPromptText(info.getIsPaid(), info.getIsCancel(), info.getCancelType());
                    }
                    break;
                case 1:
                    msgContent = info.getMsgContent();
                    if (msgContent == null) {
                        msgContent = "";
                    }
                    break;
                case 2:
                    msgContent = "[图片]";
                    break;
                case 3:
                    msgContent = "[语音]";
                    break;
                case 7:
                    switch (contentType) {
                        case 1:
                        case 2:
                        case 8:
                        case 10:
                            // Until evaluated, these content types show the awaiting-evaluation
                            // label; afterwards type 10 shows getLastSeconed when isVisiable is 1
                            // and the user-evaluation label otherwise, while types 1, 2 and 8 show
                            // the message content.
                            if (0 == isEvaluated) {
                                msgContent = "[咨询结束，待评价]";
                            } else {
                                if (contentType == 10) {
                                    if (info.getIsVisiable() == 1) {
                                        msgContent = info.getLastSeconed();
                                    } else {
                                        msgContent = "[用户评价]";
                                    }
                                } else {
                                    msgContent = info.getMsgContent();
                                }
                            }
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            msgContent = info.getMsgContent();
                            break;
                        // Unknown content types under message type 7 or 8 show the type-error
                        // string rather than an empty preview.
                        default:
                            msgContent = resources.getString(R.string.chat_msg_type_error);
                            break;
                    }
                    break;
                case 8:
                    switch (contentType) {
                        case 9:
                            // Content type 9 shows a fixed appreciation line.
                            msgContent = "刚刚赞赏了您";
                            break;
                        default:
                            msgContent = resources.getString(R.string.chat_msg_type_error);
                            break;
                    }
                    break;
            }
        }


        // Red styling is only considered when the record's raw content is non-null; otherwise the
        // chosen preview is set plain and quickFail is left as it was.
        if (null != info.getMsgContent()) {
            // A failed send (isSendOk 0) with a non-empty preview shows the fail icon and gets a
            // red font prefix; every preview goes through Html.fromHtml, so markup inside message
            // text is rendered, not shown literally.
            if (info.getIsSendOk() == 0 && !TextUtils.isEmpty(msgContent)) {
                quickFail.setVisibility(View.VISIBLE);
                msgContent = "<font color=\"#FF0000\">" + msgContent;
                quickCotent.setText(Html.fromHtml(msgContent));
            } else {
                quickFail.setVisibility(View.GONE);
                // Content types 1, 2, 8 and 10 turn red while not yet evaluated, judged on
                // contentType alone whatever msgType the record has.
                if(contentType == 2 || contentType == 1
                    ||contentType == 8 || contentType == 10) {
                    if(isEvaluated == 0) {
                        quickCotent.setText(Html.fromHtml("<font color=\"#FF0000\">" + msgContent));
                    }
                    else {
                        quickCotent.setText(Html.fromHtml(msgContent));
                    }
                }else {
                    quickCotent.setText(Html.fromHtml(msgContent));
                }
            }
        } else {
            quickCotent.setText(Html.fromHtml(msgContent));
        }
        // 坐标
        String location = info.getRecordLocation();
        // The location row appears only for non-empty text; null or empty hides the whole layout.
        if (!TextUtils.isEmpty(location)) {
            quickLaction.setVisibility(View.VISIBLE);
            quickLactionText .setText(location);
        } else {
            quickLaction.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Only stores the flag; rows already on screen change when the list next binds them.
     */
    public void setSwipeMode(boolean swipeMode) {
        this.swipeMode = swipeMode;
    }

    public boolean isSwipeMode() {
        return swipeMode;
    }

    @Override
    public boolean isSwipeEnabled(int position) {
        // Only unanswered rows can be swiped, the same test that shows the no-reply flag.
        return isUnanswered(getItem(position));
    }

    /**
     * 第一条未回复的问诊单的位置，没有时为 0
     */
    public int getScrollPosition() {
        // Example: rows [sent by self, unanswered, unanswered] give 1; an empty list or one with
        // no unanswered row gives 0, the same result as when row 0 is unanswered.
        for (int i = 0; i < getCount(); i++) {
            if (isUnanswered(getItem(i))) {
                return i;
            }
        }
        return 0;
    }

    public boolean isUnanswered(RecordQuickDbBean quickObj){
        // Both fields must be 0, so a record sent by this user never counts as unanswered even
        // when not marked replied.
        return quickObj.getIsMarkedReply() == 0 && quickObj.getFromSelf() == 0;
    }
}
