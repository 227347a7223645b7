/*
 * Shows a list of appeal records, one row per MyEvaluationBean. Each row holds the other party's
 * avatar and name, the creation time, and an icon, label and colour for the appeal status. Rows
 * are produced through the getItemView hook of BaseListAdapter, which reuses the passed-in view
 * when present.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.protocol.bean.MyEvaluationBean;
import com.pribelio.doctor.utils.ImageLoader;

import java.util.List;

public class ComplainRecordAdapter extends BaseListAdapter<MyEvaluationBean> {

    public ComplainRecordAdapter(Context context, List<MyEvaluationBean> data) {
        super(context, data);
    }

    @Override
    public View getItemView(int arg0, View arg1, ViewGroup arg2) {
        View itemView;
        if (arg1 == null) {
            itemView = inflater.inflate(R.layout.complain_record_listview_item, null);
        } else {
            itemView = arg1;
        }
        // arg0 is the row position and arg1 the recyclable view. A null entry leaves every view in
        // the row untouched.
        final MyEvaluationBean data = getDatas().get(arg0);
        TextView timeTV = (TextView) ViewHolderUtils.getView(itemView, R.id.complain_record_time);
        ImageView nameIV = (ImageView) ViewHolderUtils.getView(itemView, R.id.complain_record_person_img);
        TextView personNameTV = (TextView) ViewHolderUtils.getView(itemView, R.id.complain_record_person_name);
        TextView stateTV = (TextView) ViewHolderUtils.getView(itemView, R.id.complain_record_state_text);
        ImageView stateIV = (ImageView) ViewHolderUtils.getView(itemView, R.id.complain_record_state_img);
        if(data!=null){
            ImageLoader.displayImage(nameIV, data.getFriendHeadUrl());
            // The shown name comes from AppHelper.firstNonEmpty, given the friend's name, an empty
            // string and the friend id, in that order.
            personNameTV.setText(AppHelper.firstNonEmpty(data.getFriendName(), "", data.getFriendId()));
            // The creation time goes through Tools.parseTimeOrNow and is then formatted with the
            // two-digit-year pattern yy/MM/dd HH:mm.
            timeTV.setText(Tools.formatTime(Tools.parseTimeOrNow(data.getCreateTime()),"yy/MM/dd HH:mm"));
            // Each known status 0, 1 or 2 sets the icon, text and colour together. Any other value
            // leaves all three as the inflated or recycled view had them.
            switch (data.getAppealStatus()){
                case 0:     //申诉中
                    stateIV.setImageResource(R.mipmap.icon_complain_ing);
                    stateTV.setText("申诉中");
                    stateTV.setTextColor(Color.parseColor("#25A7C7"));
                    break;
                case 1:     //申诉成功
                    stateIV.setImageResource(R.mipmap.icon_complain_success);
                    stateTV.setText("申诉成功");
                    stateTV.setTextColor(Color.parseColor("#72CDB1"));
                    break;
                case 2:     //申诉失败
                    stateIV.setImageResource(R.mipmap.icon_complain_fail);
                    stateTV.setText("申诉被驳回");
                    stateTV.setTextColor(Color.parseColor("#9B9B9B"));
                    break;
                default:
                    break;
            }


        }
        return itemView;
    }
}
