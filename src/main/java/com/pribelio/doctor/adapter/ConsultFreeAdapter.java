/*
 * Binds RecordDbBean rows for the free-consult list, reusing the quick-consult row layout, and
 * decides which rows can be swiped. Each bind reads the font-size preference, then sets the flags,
 * counts, time, content and location. Every view state is set on both branches, so a recycled row
 * carries nothing over. noReplyMode turns off both the awaiting-reply mark and swiping, which
 * share isAwaitingReply.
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

import com.pribelio.common.util.PrefsHelper;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseSwipeListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.utils.ImageLoader;

import java.util.List;

/**
 * 图文咨询（义诊）问题单列表Adapter
 *
 */
public class ConsultFreeAdapter extends BaseSwipeListAdapter<RecordDbBean> {
    /**
     * Font size flag read from preferences on every row bind; 1 selects the alternate dimension
     * set, any other value the default set.
     */
    private int fontSize;
    /**
     * Taken in the constructor from the given context.
     */
    private Resources resources;
    /**
     * 历史（已关闭）问题单：不显示未回复标记，也不能左滑标记已回复
     */
    private boolean noReplyMode;

    public ConsultFreeAdapter(Context context, List<RecordDbBean> datas) {
        super(context, datas);
        resources = context.getResources();
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Read on every bind, so a font change applies the next time rows are drawn, without a new
        // adapter.
        fontSize = PrefsHelper.getInt(context, "key_im_font_size");
        if (null == convertView) {
            // Inflated without a parent; child views are then fetched through ViewHolderUtils for
            // both new and recycled rows.
            convertView = inflater.inflate(R.layout.consult_quick_listview_item, null);
        }
        RecordDbBean info = getDatas().get(position);
        TextView contentText = ViewHolderUtils.getView(convertView, R.id.consult_quick_content);
        TextView timeText = ViewHolderUtils.getView(convertView, R.id.consult_quick_time);
        ImageView headImg = ViewHolderUtils.getView(convertView, R.id.consult_quick_person_img);
        TextView unReadCountText = ViewHolderUtils.getView(convertView, R.id.history_msg_unreadcount);
        ImageView redPoint = ViewHolderUtils.getView(convertView, R.id.history_msg_red_point);
        TextView nameText = ViewHolderUtils.getView(convertView, R.id.consult_quick_person_name);
        ImageView sendFailImg = ViewHolderUtils.getView(convertView, R.id.consult_quick_send_fail_img);
        LinearLayout locationLayout = ViewHolderUtils.getView(convertView, R.id.consult_quick_location_layout);
        TextView locationText = ViewHolderUtils.getView(convertView, R.id.consult_quick_location_text);
        ImageView notReplyFlagImg = ViewHolderUtils.getView(convertView, R.id.iv_no_reply);
        ImageView vipFlagImg = ViewHolderUtils.getView(convertView, R.id.vip_flag_img);
        ImageView firstQuestionImg = ViewHolderUtils.getView(convertView, R.id.is_first_question_img);

        // Hidden in no-reply mode even for a record that isAwaitingReply would accept.
        notReplyFlagImg.setVisibility(!noReplyMode && isAwaitingReply(info) ? View.VISIBLE : View.GONE);

        // Only isVip 1 counts; any other value gives the plain gray name.
        if (info.getIsVip() == 1) {
            vipFlagImg.setVisibility(View.VISIBLE);
            nameText.setTextColor(resources.getColor(R.color.eh_red));
        } else {
            vipFlagImg.setVisibility(View.GONE);
            nameText.setTextColor(Color.parseColor("#757575"));
        }
        firstQuestionImg.setVisibility(info.getIsFirstQuestion() == 1 ? View.VISIBLE : View.GONE);

        // Both branches set all four sizes, in pixels, from dimension resources.
        if (fontSize == 1) {
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_s2));
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body1));
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_h3));
            locationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body1));
        } else {
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_h1));
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body4));
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body2));
            locationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body4));
        }
        // 头像
        ImageLoader.displayImage(headImg, info.getFriendHeadImg(), R.drawable.ic_default_mom_70);
        // 用户名称
        nameText.setText(info.getFriendName());

        // 未读数，没有未读但设置了小红点时显示小红点
        int unReadCount = info.getUnReadCount();
        // The manual red point replaces the count only when nothing is unread. For example, 0
        // unread with the flag set shows the dot, while 3 unread shows the count even if the flag
        // is set.
        if (unReadCount == 0 && info.getRecordIsSetRedPoint() == 1) {
            redPoint.setVisibility(View.VISIBLE);
            unReadCountText.setVisibility(View.GONE);
        } else {
            redPoint.setVisibility(View.GONE);
            unReadCountText.setVisibility(View.VISIBLE);
            // With 0 unread and no flag, the count view is still made visible, and what it shows
            // is left to AppHelper.setBadgeCount.
            AppHelper.setBadgeCount(unReadCount, unReadCountText);
            // Two or more digits get the wider background; for example, 10 takes the long one and
            // 9 the short one.
            if (unReadCount >= 10) {
                unReadCountText.setBackgroundResource(R.drawable.new_message_long);
            } else {
                unReadCountText.setBackgroundResource(R.drawable.new_message_short);
            }
        }

        // 消息时间，msgTime 为毫秒字符串；没有时不显示
        try {
            // Long.valueOf throws NumberFormatException for a null or non-numeric msgTime, and the
            // catch turns that into an empty time.
            timeText.setText(Tools.formatTime(Long.valueOf(info.getMsgTime()), "MM月dd日 HH:mm"));
        } catch (NumberFormatException e) {
            timeText.setText("");
        }

        // 消息内容：图片、语音、文章显示占位文字，其余显示原文（撤回的消息原文即撤回提示）
        String msgContent;
        // Types 2, 3 and 101 get fixed labels; every other type shows msgContent, with null shown
        // as empty.
        switch (info.getMsgType()) {
            case 2:
                msgContent = "[图片]";
                break;
            case 3:
                msgContent = "[语音]";
                break;
            case 101:
                msgContent = "[文章]";
                break;
            default:
                msgContent = info.getMsgContent() == null ? "" : info.getMsgContent();
                break;
        }
        // 发送失败的消息标红并显示感叹号
        if (info.getIsSendOk() == 0 && info.getMsgContent() != null && !TextUtils.isEmpty(msgContent)) {
            sendFailImg.setVisibility(View.VISIBLE);
            contentText.setText(Html.fromHtml("<font color=\"#FF0000\">" + TextUtils.htmlEncode(msgContent) + "</font>"));
        } else {
            sendFailImg.setVisibility(View.GONE);
            contentText.setText(msgContent);
        }

        // 坐标
        String location = info.getRecordLocation();
        // A null or empty location hides the whole location row.
        if (!TextUtils.isEmpty(location)) {
            locationLayout.setVisibility(View.VISIBLE);
            locationText.setText(location);
        } else {
            locationLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setNoReplyMode(boolean noReplyMode) {
        this.noReplyMode = noReplyMode;
    }

    public List<RecordDbBean> getItems() {
        return getDatas();
    }

    @Override
    public boolean isSwipeEnabled(int position) {
        // 只有等待回复的问题单可以左滑“标记已回复”
        return !noReplyMode && isAwaitingReply(getItem(position));
    }

    /**
     * 等待回复：未标记已回复，且最后一条消息来自患者
     */
    public boolean isAwaitingReply(RecordDbBean record) {
        // Both values must be exactly 0; a record with fromSelf 1 is never awaiting reply, even if
        // it is unmarked.
        return record.getIsMarkedReply() == 0 && record.getFromSelf() == 0;
    }
}
