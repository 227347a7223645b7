/*
 * Binds each follow-up consultation record to a list row: the avatar and name, an unread badge or
 * a red dot, the last reply time, a one-line message summary with a send-failure icon, and the
 * location. getItemView reuses the recycled row when one is given. It sets every view's visibility
 * in both branches, so nothing from a previous record survives recycling. The summary comes from
 * the pending outgoing text when there is one, otherwise from parsing the stored message content,
 * and summaryOf turns image and voice messages into fixed labels.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.db.bean.RecordPlanDbBean;
import com.pribelio.doctor.protocol.bean.PlanMsgContentEntity;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.MsgContentParser;

import java.util.List;

/**
 * 随访咨询列表
 *
 */
public class ConsultPlanAdapter extends BaseListAdapter<RecordPlanDbBean> {

    public ConsultPlanAdapter(Context context, List<RecordPlanDbBean> datas) {
        super(context, datas);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.consult_plan_listview_item, null);
        }
        RecordPlanDbBean plan = getItem(position);

        ImageView headImg = ViewHolderUtils.getView(convertView, R.id.consult_plan_person_img);
        TextView nameText = ViewHolderUtils.getView(convertView, R.id.consult_plan_person_name);
        TextView timeText = ViewHolderUtils.getView(convertView, R.id.consult_plan_time);
        TextView contentText = ViewHolderUtils.getView(convertView, R.id.consult_plan_content);
        TextView locationText = ViewHolderUtils.getView(convertView, R.id.consult_plan_location_text);
        ImageView sendFailImg = ViewHolderUtils.getView(convertView, R.id.consult_plan_send_fail_img);
        TextView unReadCountText = ViewHolderUtils.getView(convertView, R.id.history_msg_unreadcount);
        ImageView redPoint = ViewHolderUtils.getView(convertView, R.id.history_msg_red_point);

        // 头像、名字
        ImageLoader.displayImage(headImg, plan.getFriendHeadImg(), R.drawable.ic_default_mom_70);
        nameText.setText(plan.getFriendName());

        // 未读数，没有未读但设置了小红点时显示小红点
        int unReadCount = plan.getUnReadCount();
        // The badge path is taken whenever there is any unread count or the flag is not 1. Count 0
        // with flag 1 shows only the dot, while count 0 with flag 0 still shows the badge and
        // passes 0 to setBadgeCount.
        if (unReadCount == 0 && plan.getRecordIsSetRedPoint() == 1) {
            redPoint.setVisibility(View.VISIBLE);
            unReadCountText.setVisibility(View.GONE);
        } else {
            redPoint.setVisibility(View.GONE);
            unReadCountText.setVisibility(View.VISIBLE);
            AppHelper.setBadgeCount(unReadCount, unReadCountText);
            // Two digits or more get the wider background; for example 9 uses the short one and 10
            // the long one.
            if (unReadCount >= 10) {
                unReadCountText.setBackgroundResource(R.drawable.new_message_long);
            } else {
                unReadCountText.setBackgroundResource(R.drawable.new_message_short);
            }
        }

        // 最后回复时间（毫秒），没有时不显示
        long lastRspTime = plan.getRecordLastRspTime();
        // A zero or negative time clears the text, so a recycled row never shows the previous
        // record's time.
        timeText.setText(lastRspTime > 0 ? Tools.formatTime(lastRspTime, "MM月dd日 HH:mm") : "");

        // 消息摘要：正在发送的消息存在 msgStr 中，否则取 msgContent（草稿标记也在其中，是 html）
        String msgStr = plan.getMsgStr();
        String summary;
        if (!TextUtils.isEmpty(msgStr)) {
            summary = summaryOf(plan.getMsgType(), msgStr);
            // The failure icon appears only on the pending-text path and only when getIsSendOk()
            // is 0; the other branch always hides it.
            sendFailImg.setVisibility(plan.getIsSendOk() == 0 ? View.VISIBLE : View.GONE);
        } else {
            PlanMsgContentEntity.MsgContentEntity content = MsgContentParser.parseMsgContent(plan.getMsgContent());
            // A null parse result gives an empty summary instead of a NullPointerException.
            summary = content == null ? "" : summaryOf(content.getType(), content.getText());
            sendFailImg.setVisibility(View.GONE);
        }
        // The summary is rendered as HTML, so markup in it is applied and angle brackets in plain
        // text are read as tags.
        contentText.setText(Html.fromHtml(summary));

        // 位置
        String location = plan.getFriendLocation();
        if (!TextUtils.isEmpty(location)) {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(location);
        } else {
            locationText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * type 2 图片，3 语音，其余为文字
     */
    private static String summaryOf(int type, String text) {
        switch (type) {
            case 2:
                return "[图片]";
            case 3:
                return "[语音]";
            default:
                return text == null ? "" : text;
        }
    }
}
