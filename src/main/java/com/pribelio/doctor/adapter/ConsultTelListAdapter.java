package com.pribelio.doctor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.common.util.PrefsHelper;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.chat.SyncState;
import com.pribelio.doctor.db.bean.RecordTelDbBean;
import com.pribelio.doctor.utils.DateUtils;
import com.pribelio.doctor.utils.ImageLoader;

import java.util.List;

/**
 * 电话咨询列表
 *
 */
public class ConsultTelListAdapter extends BaseListAdapter<RecordTelDbBean> {
    /**
     * Font size flag read from preferences; 1 picks the alternate dimension set.
     */
    private int fontSize;
    private Resources resources;

    public ConsultTelListAdapter(Context context, List<RecordTelDbBean> datas) {
        super(context, datas);
        resources = context.getResources();
    }

    /**
     * handleStatus 0 means still active: orderStatus 2 is awaiting service, anything else is in
     * service. detailTextView changes only for handled states 1 and 5.
     */
    private void updateStatusViews(TextView statusText, TextView statusTitleView, TextView detailTextView,
                                   int orderStatus, int handleStatus) {
        if (handleStatus == 0) {
            if (orderStatus == RecordTelDbBean.ORDER_STATUS_PAYED) {
                statusText.setText("待服务");
                statusText.setTextColor(resources.getColor(R.color.eh_blue));
                statusTitleView.setTextColor(resources.getColor(R.color.eh_blue));
            } else {
                statusText.setText("服务中");
                statusText.setTextColor(resources.getColor(R.color.eh_green));
                statusTitleView.setTextColor(resources.getColor(R.color.eh_green));
            }
        } else {
            statusText.setTextColor(resources.getColor(R.color.eh_deep_grey));
            statusTitleView.setTextColor(resources.getColor(R.color.eh_deep_grey));
            switch (handleStatus) {
                case 1:
                    statusText.setText("服务完成");
                    detailTextView.setText("服务完成，请给出病历");
                    detailTextView.setTextColor(resources.getColor(R.color.eh_tips_red));
                    break;
                case 2:
                    statusText.setText("用户申诉中");
                    break;
                case 3:
                    statusText.setText("用户退款中");
                    break;
                case 4:
                    statusText.setText("用户已退款");
                    break;
                case 5:
                    statusText.setText("咨询完成");
                    detailTextView.setText("咨询已结束，请给出病历");
                    detailTextView.setTextColor(resources.getColor(R.color.eh_tips_red));
                    break;
                default:
                    statusText.setText("");
                    break;
            }
        }
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Re-read every bind so a font preference change applies while scrolling.
        fontSize =  PrefsHelper.getInt(context, "key_im_font_size");

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.consult_tel_list_item, null);
        }
        RecordTelDbBean recordTelObj = getItem(position);

        // 实例化view
        TextView txt_status = ViewHolderUtils.getView(convertView, R.id.text_status);
        TextView txt_status_title = ViewHolderUtils.getView(convertView, R.id.tel_status_title);
        //头像
        ImageView userHead = ViewHolderUtils.getView(convertView, R.id.head_img);
        // 名字
        TextView userName = ViewHolderUtils.getView(convertView, R.id.text_name);
        // 时间长短或结束
        TextView telDetail = ViewHolderUtils.getView(convertView, R.id.text_detail);
        // 未读消息数
        TextView unReadMsgCount = ViewHolderUtils.getView(convertView, R.id.history_msg_unreadcount);
        //病历单未读小红点
        ImageView redPoint = ViewHolderUtils.getView(convertView, R.id.history_msg_red_point);

        TextView remainDurationView = ViewHolderUtils.getView(convertView, R.id.remain_duration_text);
        TextView estimatedTimeView = ViewHolderUtils.getView(convertView, R.id.estimated_duration_text);

        ImageView vipFlagImg = ViewHolderUtils.getView(convertView, R.id.vip_flag_img);

        if(fontSize == 1) {
            txt_status.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_s21));
            remainDurationView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
            estimatedTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_s6));
            userName.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_s2));
            telDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_h3));

        }else {
            txt_status.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_s2));
            remainDurationView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_body2));
            estimatedTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_body4));
            userName.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_h1));
            telDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.eh_body2));
        }

        if (recordTelObj.getIsVip() == 1) {
            vipFlagImg.setVisibility(View.VISIBLE);
            userName.setTextColor(resources.getColor(R.color.eh_red));
        } else {
            vipFlagImg.setVisibility(View.GONE);
            userName.setTextColor(resources.getColor(R.color.eh_dark));
        }

        
        // A record order value of 0 takes the regular-order path; any other value is treated as a
        // booked call showing start time and countdown.
        int orderID = recordTelObj.getRecordIsOrder();
        int unReadCount = recordTelObj.getUnReadCount();
        int recordIsSetRedPoint = recordTelObj.getRecordIsSetRedPoint();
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
        //病人名字
        userName.setText(recordTelObj.getCallerNickName());
        // 用户头像网络获取
        ImageLoader.displayImage(userHead, recordTelObj.getCallerHeadUrl(), R.drawable.ic_default_mom_70);
        if (orderID == 0) {
            // A non-numeric creation time is caught and the detail keeps its old text from the
            // recycled view.
            try {
                telDetail.setText(Tools.formatTime(Long.valueOf(recordTelObj.getCallerCreateTime()), null));
                telDetail.setTextColor(this.resources.getColor(R.color.eh_deep_grey));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            remainDurationView.setVisibility(View.GONE);
            estimatedTimeView.setVisibility(View.GONE);
            int status = recordTelObj.getOrderStatus();
            int handleStatus = recordTelObj.getHandleStatus();
            updateStatusViews(txt_status, txt_status_title, telDetail, status, handleStatus);
            // Order status 15 with phone status 6 overrides the detail set by updateStatusViews,
            // so this must run after that call.
            if (status == RecordTelDbBean.ORDER_STATUS_IN_SERVICE && recordTelObj.getPhoneStatus() == RecordTelDbBean.PHONE_STATUS_FINISH) {
                telDetail.setText("电话咨询已结束，请确认是否完成");
                telDetail.setTextColor(this.resources.getColor(R.color.eh_tips_red));
            }
        } else {
            txt_status.setText("待服务");
            //描述信息
            try {
                telDetail.setText("预约时间：" + Tools.formatTimestamp(recordTelObj.getStartTime(),
                        "yyyy-MM-dd HH:mm:ss"));
                telDetail.setTextColor(this.resources.getColor(R.color.eh_deep_grey));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Remaining seconds are measured against the last sync time.
            long remainDuration = AppHelper.remainingSeconds(recordTelObj.getRemainDuration(),
                    SyncState.lastSyncTime, true);
            long estimatedTime = recordTelObj.getEstimatedDuration();
            // Estimated duration is in seconds and shown in whole minutes, e.g. 1500 gives 25; at
            // 0 or less the view keeps its previous visibility.
            if(estimatedTime > 0) {
                estimatedTimeView.setVisibility(View.VISIBLE);
                estimatedTime /= 60;
                estimatedTimeView.setText("预计通话时长" + estimatedTime + "分钟");
            }
            if (remainDuration > 0) {
                // Within 30 minutes (1800 s) of the start, the countdown shows and the status
                // turns red.
                if (remainDuration <= 1800) {
                    remainDurationView.setVisibility(View.VISIBLE);
                    txt_status.setTextColor(this.resources.getColor(R.color.eh_tips_red));
                    txt_status_title.setTextColor(this.resources.getColor(R.color.eh_tips_red));
                    telDetail.setText("电话咨询即将开始，请做好准备");
                    telDetail.setTextColor(this.resources.getColor(R.color.eh_deep_grey));
                    remainDurationView.setText(DateUtils.formatDuration((int)remainDuration));
                } else {
                    remainDurationView.setVisibility(View.GONE);
                    txt_status.setTextColor(this.resources.getColor(R.color.eh_blue));
                    txt_status_title.setTextColor(this.resources.getColor(R.color.eh_blue));
                }
            } else {
                remainDurationView.setVisibility(View.GONE);
            }

        }
        return convertView;
    }
}
