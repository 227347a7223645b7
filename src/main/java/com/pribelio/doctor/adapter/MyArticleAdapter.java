/*
 * Shows articles as list rows with a title and an introduction. A row is inflated only when the
 * list view has none to recycle, and both texts are read from the item at that position.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.protocol.bean.MyArticleBean;

import java.util.List;

public class MyArticleAdapter extends BaseListAdapter<MyArticleBean> {

	@SuppressWarnings("deprecation")
	public MyArticleAdapter(Context context, List<MyArticleBean> list) {
		super(context, list);
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// The row is inflated with no parent, so the list view supplies default layout
			// parameters instead of those on the layout's root.
			convertView = inflater.inflate(R.layout.item_my_article_listview, null);
		}
		MyArticleBean bean = getDatas().get(position);
		TextView titleText = ViewHolderUtils.getView(convertView, R.id.my_article_title_text);
		TextView articlewContent = ViewHolderUtils.getView(convertView, R.id.my_article_content_text);
		titleText.setText(bean.getArticleTtile());
		articlewContent.setText(bean.getArticleIntroduction());
		return convertView;
	}

}
