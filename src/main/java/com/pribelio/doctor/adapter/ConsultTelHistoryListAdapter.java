/*
 * Binds each phone-consultation history record to a list row: avatar, caller name, VIP mark,
 * unread badge or red point, and one status line. The status line is the caller's creation time
 * formatted with Tools.formatTime unless the record has msgType 7, where content type picks a
 * cancelled label, an appreciation line in red, or the user-evaluation label. On every bind the
 * record's message content is parsed as JSON into an evaluation bean to get the star value that
 * this choice uses.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.bean.FreeChatEvaluateBean;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.db.bean.RecordTelDbBean;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.JsonUtils;

import java.util.List;

/**
 * 电话咨询历史列表项Adapter
 */
public class ConsultTelHistoryListAdapter extends BaseListAdapter<RecordTelDbBean> {
    /**
     * Overwritten on every getItemView call; each branch below assigns it before it is read, so
     * nothing carries over between rows.
     */
    private String statusText;
    private Resources resources;

    public ConsultTelHistoryListAdapter(Context context, List<RecordTelDbBean> datas) {
        super(context, datas);
        resources = context.getResources();
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.consult_tel_history_list_item, null);
        }

        RecordTelDbBean recordTelObj = getItem(position);
        FreeChatEvaluateBean evaluateBean = JsonUtils.fromJson(recordTelObj.getMsgContent(), FreeChatEvaluateBean.class);
        float starNo =0;
        if(evaluateBean!=null) {
             // The score is scaled by 1/100 and rounded to one decimal: 437 gives 4.37, times 10
             // is 43.7, which rounds to 44, giving 4.4. With no parsed bean it stays 0.
             starNo = (float)(Math.round(evaluateBean.getScore() / 100.f * 10) / 10.f);
        }
        // 头像
        ImageView imgView = ViewHolderUtils.getView(convertView, R.id.consult_tel_person_img);
        // 用户名称
        TextView name = ViewHolderUtils.getView(convertView, R.id.consult_tel_person_name);
        // 订单状态
        TextView status = ViewHolderUtils.getView(convertView, R.id.consult_tel_content);
        // 未读消息数
        TextView unReadMsgCount = ViewHolderUtils.getView(convertView, R.id.history_msg_unreadcount);
        ImageView redPoint = ViewHolderUtils.getView(convertView, R.id.history_msg_red_point);
        //VIP标识
        ImageView vipFlagImg = ViewHolderUtils.getView(convertView, R.id.vip_flag_img);

        // Both branches set visibility and color because the row view may be reused from another
        // record.
        if (recordTelObj.getIsVip() == 1) {
            vipFlagImg.setVisibility(View.VISIBLE);
            name.setTextColor(resources.getColor(R.color.eh_red));
        } else {
            vipFlagImg.setVisibility(View.GONE);
            name.setTextColor(resources.getColor(R.color.eh_dark));
        }
        //未读数
        int unReadCount = recordTelObj.getUnReadCount();
        int recordIsSetRedPoint = recordTelObj.getRecordIsSetRedPoint();
        // The red point shows only at zero unread with the flag set to 1; otherwise the count
        // badge shows, with the long background from 10 upward.
        if (unReadCount == 0 && recordIsSetRedPoint == 1) {
            redPoint.setVisibility(View.VISIBLE);
            unReadMsgCount.setVisibility(View.GONE);
        } else {
            redPoint.setVisibility(View.GONE);
            unReadMsgCount.setVisibility(View.VISIBLE);
            AppHelper.setBadgeCount(unReadCount, unReadMsgCount);
            if (unReadCount >= 10) {
                unReadMsgCount.setBackgroundResource(R.drawable.new_message_long);
            } else {
                unReadMsgCount.setBackgroundResource(R.drawable.new_message_short);
            }
        }
        //头像
        ImageLoader.displayImage(imgView, recordTelObj.getCallerHeadUrl());
        // 名称
        name.setText(recordTelObj.getCallerNickName());
        // 订单状态
        status.setTextColor(context.getResources().getColor(R.color.eh_deep_grey));
        int msgType = recordTelObj.getMsgType();
        int contentType = recordTelObj.getContentType();
        if (msgType == 7) {
            switch (contentType) {
                case 1:
                    // With isVisiable 0 the evaluation label shows only at 4 stars or more, e.g.
                    // 4.0; below 4, including when nothing was parsed, and whenever isVisiable is
                    // non-zero, the creation time shows.
                    if(0 == recordTelObj.getIsVisiable()) {
                        if (starNo<4) {
                            statusText = Tools.formatTime(Long.valueOf(recordTelObj.getCallerCreateTime()), null);
                        }else {
                            statusText = "[用户评价]";
                        }
                    } else {
                        statusText = Tools.formatTime(Long.valueOf(recordTelObj.getCallerCreateTime()), null);
                    }
                    break;
                case 3:
                    statusText = "[咨询已取消]";
                    break;
                // Only this case turns the status red; the grey set before the switch restores
                // reused rows.
                case 2:
                    statusText = "刚刚赞赏了您";
                    status.setTextColor(context.getResources().getColor(R.color.eh_red));
                    break;
                default:
                    statusText = Tools.formatTime(Long.valueOf(recordTelObj.getCallerCreateTime()), null);
                    break;
            }
        } else {
            statusText = Tools.formatTime(Long.valueOf(recordTelObj.getCallerCreateTime()), null); 
        }
        status.setText(statusText);
        return convertView;
    }

}
