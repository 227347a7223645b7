/*
 * Binds evaluations into list rows showing an avatar, a name, the creation time and a two-level
 * satisfaction label. The label is derived from the numeric score.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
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

public class MyEvaluationAdapter extends BaseListAdapter<MyEvaluationBean> {

	public MyEvaluationAdapter(Context context, List<MyEvaluationBean> list) {
		super(context, list);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.my_evaluation_listview_item, null);
		}
		MyEvaluationBean bean = getDatas().get(position);
		TextView tvCurTime = ViewHolderUtils.getView(convertView, R.id.my_evaluation_time);
		ImageView imgHead = ViewHolderUtils.getView(convertView, R.id.my_evaluation_person_img);
		TextView tvNamae = ViewHolderUtils.getView(convertView, R.id.my_evaluation_person_name);
		TextView tvSeverResult = ViewHolderUtils.getView(convertView, R.id.my_evaluation_score_text);
		ImageView imgGood = ViewHolderUtils.getView(convertView, R.id.my_evaluation_good);
		
		// A null entry returns the row before anything is bound to it.
		if(bean == null) return convertView;
		
		ImageLoader.displayImage(imgHead, bean.getFriendHeadUrl(), R.drawable.chat_pic_user);
		tvNamae.setText(AppHelper.firstNonEmpty(bean.getFriendName(), "", bean.getFriendId()));
		
		tvCurTime.setText(Tools.formatTime(Tools.parseTimeOrNow(bean.getCreateTime()), "yy/MM/dd HH:mm"));
		
		// The score is divided by 100 and rounded to one decimal. 500 gives 5.0 and "非常满意", while
		// 480 gives 4.8 and "满意", so only scores that round to 5.0 or more get the top label.
		float f = bean.getScore() / 100f;
		f = Math.round(f * 10) / 10f;
		if (f >= 5) {
			tvSeverResult.setText("非常满意");
		} else {
			tvSeverResult.setText("满意");
		}
		
		// The good icon is shown on every bound row, whatever the score.
		imgGood.setVisibility(View.VISIBLE);
		
		return convertView;
	}
}
