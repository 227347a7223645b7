/*
 * Lists saved shortcut replies, each one either text or an image, with comma-separated labels and
 * the last-used time. Type 2 items use the image layout and open ImageBrowseActivity on tap. Other
 * types use the text layout, with matches of the current keyword drawn in blue. Labels are rebuilt
 * on every bind and drawn in the chosen style when they match the tag of any view in the list
 * given to setTagViews. setKeyword and setTagViews only store their value, so rows already shown
 * change on their next bind.
 */
package com.pribelio.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.ImageBrowseActivity;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.TextHighlighter;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.LabelView;

import java.util.List;

public class ShortcutReplyAdapter extends BaseListAdapter<ShortcutReplyDbBean> {

	private Context context;

	private List<TextView> tagViews;
	private FlowLayout.LayoutParams labelParams;
	private Resources resources;

	private String keyword;

	/**
	 * Three density-independent pixels converted to pixels for the current screen.
	 */
	private int margin;

	public ShortcutReplyAdapter(Context context, List<ShortcutReplyDbBean> items) {
		super(context, items);
		this.context = context;
		resources = this.context.getResources();
		margin = DensityUtils.dpToPx(this.context, 3.0F);
		labelParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
				FlowLayout.LayoutParams.WRAP_CONTENT);
		labelParams.setMargins(margin, 0, margin, margin);
	}

	/**
	 * Unknown types fall back to the text layout, the same as type 1.
	 */
	private View createView(ShortcutReplyDbBean data) {
		int type = data.getType();
		if (type == 1) {
			return inflater.inflate(R.layout.shortcut_reply_listview_text_item, null);
		} else if (type == 2) {
			return inflater.inflate(R.layout.shortcut_reply_listview_img_item, null);
		} else {
			return inflater.inflate(R.layout.shortcut_reply_listview_text_item, null);
		}
	}

	private TextView createLabel(boolean isOnChoosed, String name){
		LabelView labelView = new LabelView(context, name, 0L, 0);
		labelView.setSingleLine();
		if (isOnChoosed) {
			// Style 2 is used for labels found among the tag views, style 0 for the rest.
			labelView.setLabelStyle(2);
		} else {
			labelView.setLabelStyle(0);
		}
		labelView.setLabelSingleLine();
		return  labelView;
	}

	@Override
	public View getItemView(int index, View convertView, ViewGroup parent) {
		final ShortcutReplyDbBean data = getDatas().get(index);
		if (convertView == null) {
			convertView = createView(data);
		}

		TextView contentText = (TextView) ViewHolderUtils.getView(convertView, R.id.shortcut_reply_item_content);
		ImageView contentImg = (ImageView) ViewHolderUtils.getView(convertView, R.id.shortcut_reply_item_img);
		FlowLayout labelLayout = (FlowLayout) ViewHolderUtils.getView(convertView,
				R.id.shortcut_reply_item_label_flowlayout);
		TextView timeText = (TextView) ViewHolderUtils.getView(convertView, R.id.shortcut_reply_item_time);

		int type = data.getType();
		final String content = data.getContent();
		if (type == 2) {
			ImageLoader.displayImage(contentImg, content);
			contentImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The context is cast to Activity, so this adapter must be built with an
					// Activity for image taps to work.
					ImageBrowseActivity.launchWithUrl((Activity) context, content);
				}
			});
		} else {
			if (!TextUtils.isEmpty(keyword)) {
				CharSequence result = TextHighlighter.highlightMatches(content, keyword,
						resources.getColor(R.color.eh_blue));
				contentText.setText(result);
			} else {
				contentText.setText(content);
			}
		}

		// Views from a recycled row still hold the previous item's labels, so they are cleared
		// before this item's labels are added.
		labelLayout.removeAllViews();
		String labelStr = data.getLabelStrings();
		if (!TextUtils.isEmpty(labelStr)) {
			boolean isOnChoosed = false;
			String[] labels = labelStr.split(",");
			// For each label, the inner loop stops on the first tag view whose tag under
			// label_textview_labelContent equals it. For example, labels "a,b" with one tag "b"
			// draw "a" plain and "b" chosen. With no tag views, every label is plain.
			for (String label : labels) {
				if (tagViews != null && tagViews.size() > 0) {
					for (View tagView : tagViews) {
						String tagStr = String.valueOf(tagView.getTag(R.id.label_textview_labelContent));
						if (label.equals(tagStr)) {
							isOnChoosed = true;
						} else {
							isOnChoosed = false;
						}
						if (isOnChoosed) {
							break;
						}
					}
				}
				TextView label_view = createLabel(isOnChoosed, label);
				labelLayout.addView(label_view);
			}
		}

		// The stored time is a string parsed with Long.valueOf before formatting, so it must hold
		// a plain number.
		timeText.setText(Tools.formatTime(Long.valueOf(data.getRecentUserTime()), "yyyy/MM/dd HH:mm"));

		return convertView;
	}

	/**
	 * 设置高亮关键字
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setTagViews(List<TextView> tagViews) {
		this.tagViews = tagViews;
	}

	@Override
	public int getItemViewType(int position) {
		ShortcutReplyDbBean replyInfo = datas.get(position);
		if (replyInfo.getType() == 1) {
			return 1;
		} else if (replyInfo.getType() == 2) {
			return 2;
		} else {
			return -1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
}
