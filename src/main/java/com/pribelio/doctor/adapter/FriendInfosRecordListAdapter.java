/*
 * Drives a pinned-section list of a friend's records in which each bean carries its own row type:
 * 0 for a consultation record, 1 for the tab bar, which stays pinned, and 2 for a
 * quick-consultation comment row. Tapping the tab bar flips the adapter's quickMode flag, tells
 * the OnModeChangeListener and calls notifyDataSetChanged; getCurrentType and isRecordTab expose
 * that flag. getItemView inflates or reuses a holder for the row type through the view tag and
 * then binds the bean for that type.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.PinnedSectionListView;

import java.util.List;

public class FriendInfosRecordListAdapter extends BaseListAdapter<RecordDbBean> implements PinnedSectionListView.PinnedSectionListener {
	private Context itemContext;
	private FlowLayout.LayoutParams symptomLayoutParams;
	private Resources resources;
	/**
	 * Five dp in pixels, used both as the symptom tags' inner padding and as their top and right
	 * margin.
	 */
	private int padding;
	private OnModeChangeListener modeChangeListener;
	private boolean quickMode;

	public FriendInfosRecordListAdapter(Context context, List<RecordDbBean> records) {
		super(context, records);
		itemContext = context;
		resources = context.getResources();
		// 症状标签：5dp 内边距，右上 5dp 间距
		padding = DensityUtils.dpToPx(context, 5f);
		// One LayoutParams instance is shared by every symptom tag this adapter creates.
		symptomLayoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
				FlowLayout.LayoutParams.WRAP_CONTENT);
		symptomLayoutParams.setMargins(0, padding, padding, 0);
	}

	public interface OnModeChangeListener {
		public void onModeChanged(boolean quickMode);
	}

	/**
	 * The listener fires only on an actual switch of tabs, never on a tap of the tab that is
	 * already selected.
	 */
	public void setListener(OnModeChangeListener listener) {
		this.modeChangeListener = listener;
	}

	/**
	 * The current tab as a row type: 2 for the quick-consultation tab, 0 for free records.
	 */
	public int getCurrentType() {
		return quickMode ? 2 : 0;
	}

	public boolean isRecordTab() {
		return quickMode;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only the tab row (type 1) is pinned.
		return viewType == 1;
	}

	/**
	 * Holders are kept in the row view's tag, so findViewById runs once per inflated row.
	 */
	class RecordViewHolder {
		TextView questionText;
		TextView timeText;
		FlowLayout symptomFlowLayout;
		ImageView unresolvedFlagImage;
		LinearLayout symptomLayout;

		public RecordViewHolder(View v) {
			questionText = (TextView) v.findViewById(R.id.infos_record_question);
			timeText = (TextView) v.findViewById(R.id.infos_record_time);
			symptomFlowLayout = (FlowLayout) v.findViewById(R.id.infos_record_symptom_flowlayout);
			unresolvedFlagImage = (ImageView) v.findViewById(R.id.infos_record_unresolve_flag_img);
			symptomLayout = (LinearLayout) v.findViewById(R.id.infos_record_symptom_layout);
		}
	}

	class CommentViewHolder {
		TextView lastCommentText;
		TextView timeText;
		ImageView avatarImage;
		TextView nameText;

		public CommentViewHolder(View v) {
			lastCommentText = (TextView) v.findViewById(R.id.tv_last_comment);
			timeText = (TextView) v.findViewById(R.id.tv_time);
			avatarImage = (ImageView) v.findViewById(R.id.img_avatar);
			nameText = (TextView) v.findViewById(R.id.text_name);
		}
	}

	class TabViewHolder {
		View quickDivider;
		View freeDivider;
		TextView freeText;
		TextView quickText;

		public TabViewHolder(View v) {
			freeText = (TextView) v.findViewById(R.id.tv_free);
			quickText = (TextView) v.findViewById(R.id.tv_quick);
			freeDivider = v.findViewById(R.id.divider_free);
			quickDivider = v.findViewById(R.id.divider_quick);
			// Each tab handler acts only when the other tab is active. The listener runs before
			// notifyDataSetChanged, so it sees the new mode before the rows are redrawn.
			freeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (quickMode) {
						quickMode = false;
						if (null != modeChangeListener) {
							modeChangeListener.onModeChanged(quickMode);
						}
						notifyDataSetChanged();
					}
				}
			});
			quickText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!quickMode) {
						quickMode = true;
						if (null != modeChangeListener) {
							modeChangeListener.onModeChanged(quickMode);
						}
						notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Index 0 of each array is the selected style and index 1 the unselected one; whichever tab
	 * matches quickMode gets index 0 for both its text and its divider.
	 */
	private void updateTabColors(TabViewHolder tabViewHolder) {
		String[] selectedColors = new String[]{"#25a7c7", "#878787"};
		String[] dividerColors = new String[]{"#25a7c7", "#f2f2f2"};
		if (quickMode) {
			tabViewHolder.quickText.setTextColor(Color.parseColor(selectedColors[0]));
			tabViewHolder.quickDivider.setBackgroundColor(Color.parseColor(dividerColors[0]));
			tabViewHolder.freeText.setTextColor(Color.parseColor(selectedColors[1]));
			tabViewHolder.freeDivider.setBackgroundColor(Color.parseColor(dividerColors[1]));
		} else {
			tabViewHolder.quickText.setTextColor(Color.parseColor(selectedColors[1]));
			tabViewHolder.quickDivider.setBackgroundColor(Color.parseColor(dividerColors[1]));
			tabViewHolder.freeText.setTextColor(Color.parseColor(selectedColors[0]));
			tabViewHolder.freeDivider.setBackgroundColor(Color.parseColor(dividerColors[0]));
		}
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		RecordViewHolder holder = null;
		CommentViewHolder commentHolder = null;
		TabViewHolder tabHolder = null;
		// The type comes from the bean, and it decides both which layout is inflated and which
		// holder the tag is cast to.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = inflater.inflate(R.layout.friend_info_record_listview_item, parent, false);
				holder = new RecordViewHolder(convertView);
				convertView.setTag(holder);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.tab_friend_info, parent, false);
				tabHolder = new TabViewHolder(convertView);
				convertView.setTag(tabHolder);
				// Inflating against the parent without attaching gives the view layout params,
				// which is what lets the tab row be forced to 37 dp high here.
				convertView.getLayoutParams().height = DensityUtils.dpToPx(itemContext, 37.0F);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.item_friend_quick, parent, false);
				commentHolder = new CommentViewHolder(convertView);
				convertView.setTag(commentHolder);
				break;
			default:
				break;
			}
		} else {
			// ListView only hands back views built for the same type, as getViewTypeCount
			// declares, so each tag cast matches the holder created above.
			switch (type) {
			case 0:
				holder = (RecordViewHolder) convertView.getTag();
				break;
			case 1:
				tabHolder = (TabViewHolder) convertView.getTag();
				break;
			case 2:
				commentHolder = (CommentViewHolder) convertView.getTag();
				break;
			}
		}
		RecordDbBean recordDbBean = (RecordDbBean) getDatas().get(position);
		switch (type) {
		case 0:
			String question = "问：" + recordDbBean.getRecordContent();
			holder.questionText.setText(question);
			long time = Tools.parseTimeOrNow(recordDbBean.getRecordCreateTime());
			// The pattern gives year/month/day followed by 24-hour time.
			holder.timeText.setText(Tools.formatTime(time, "yyyy/MM/dd HH:mm"));
			int state = recordDbBean.getRecordState();
			// Only state 0 shows the unresolved flag; INVISIBLE keeps its space, so the row layout
			// does not shift.
			if (state == 0) {
				holder.unresolvedFlagImage.setVisibility(View.VISIBLE);
			} else {
				holder.unresolvedFlagImage.setVisibility(View.INVISIBLE);
			}
			// Tags left over from a recycled row are cleared before the current symptoms are
			// added.
			holder.symptomFlowLayout.removeAllViews();
			String symptoms = recordDbBean.getRecordSympList();
			if (!TextUtils.isEmpty(symptoms)) {
				// Symptoms arrive as one comma-separated string with one tag per piece, so "a,b"
				// yields two tags.
				String[] s = symptoms.split(",");
				for (String symp : s) {
					TextView symptomTv = new TextView(itemContext);
					symptomTv.setGravity(Gravity.CENTER);
					symptomTv.setLayoutParams(symptomLayoutParams);
					symptomTv.setText(symp);
					symptomTv.setPadding(padding, padding, padding, padding);
					symptomTv.setTextColor(resources.getColor(R.color.base_color_text_gray));
					symptomTv.setBackgroundResource(R.drawable.shape_symptom_bg);
					holder.symptomFlowLayout.addView(symptomTv);
				}
			}
			// hide the symptom area for resolved records without symptoms
			if (state != 0 && TextUtils.isEmpty(symptoms)) {
				// For example, state 1 with no symptoms lands here, while state 0 with no symptoms
				// still keeps the area visible.
				holder.symptomLayout.setVisibility(View.GONE);
			} else {
				holder.symptomLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			updateTabColors(tabHolder);
			break;
		case 2:
			String lastComment = recordDbBean.getLastComment();
			// A comment that parses as JSON shows a fixed system-message label instead of its raw
			// text.
			if (StringUtils.isJson(lastComment)){
				commentHolder.lastCommentText.setText("[系统消息]");
			} else {
				commentHolder.lastCommentText.setText(lastComment);
			}
			// The comment row's time is taken from the record's creation time.
			long updateTime = Tools.parseTimeOrNow(recordDbBean.getRecordCreateTime());
			commentHolder.timeText.setText(Tools.formatTime(updateTime, "yyyy/MM/dd HH:mm"));
			commentHolder.nameText.setText(recordDbBean.getFriendName());
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		RecordDbBean recordDbBean = getItem(position);
		return recordDbBean.getItemType();
	}

	@Override
	public int getViewTypeCount() {
		// Must match the item types 0, 1 and 2 that the beans return, because ListView recycles
		// views by type.
		return 3;
	}
}
