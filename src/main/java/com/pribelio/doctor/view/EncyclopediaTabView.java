/*
 * A horizontal strip of equal-width tabs, each an icon plus a title, built from three parallel
 * arrays. setEncyclopediaTab rebuilds the children and stores the icon arrays that setSelectedView
 * later uses to swap icons and text colors. A click first marks its tab selected and then calls
 * the listener. Index 0 maps to the article callback, and every other index maps to the hotspot
 * callback.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.doctor.R;

/**
 * 百科页的两个标签：文章（0）和热点（1）
 */
public class EncyclopediaTabView extends LinearLayout {

	public interface OnTabClickListener {
		void onArticleTabClick();

		void onHotspotTabClick();
	}

	/**
	 * Empty until setEncyclopediaTab runs, so calling setSelectedView before then does nothing
	 * instead of failing.
	 */
	private ImageView[] tabImages = new ImageView[0];
	private TextView[] tabTexts = new TextView[0];
	private int[] selectedIcons;
	private int[] normalIcons;
	private OnTabClickListener tabClickListener;

	public EncyclopediaTabView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public EncyclopediaTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * 按标题、选中图标和普通图标建立标签，三个数组一一对应
	 */
	public void setEncyclopediaTab(String[] titles, int[] selectedIcons, int[] normalIcons) {
		// Both icon arrays must be at least as long as titles, or the loop throws
		// ArrayIndexOutOfBoundsException.
		this.selectedIcons = selectedIcons;
		this.normalIcons = normalIcons;
		// Clears the old tabs, so calling again replaces them rather than appending.
		removeAllViews();
		tabImages = new ImageView[titles.length];
		tabTexts = new TextView[titles.length];
		for (int i = 0; i < titles.length; i++) {
			LinearLayout tab = new LinearLayout(getContext());
			tab.setOrientation(HORIZONTAL);
			tab.setGravity(Gravity.CENTER);
			tabImages[i] = new ImageView(getContext());
			// Every tab starts unselected. The caller picks the initial tab with setSelectedView.
			tabImages[i].setImageResource(normalIcons[i]);
			tabTexts[i] = new TextView(getContext());
			tabTexts[i].setText(titles[i]);
			tabTexts[i].setTextColor(getResources().getColor(R.color.eh_deep_grey));
			tab.addView(tabImages[i]);
			tab.addView(tabTexts[i]);
			// Copied into a final local so each click listener keeps its own index.
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedView(index);
					if (tabClickListener == null) {
						return;
					}
					if (index == 0) {
						tabClickListener.onArticleTabClick();
					} else {
						tabClickListener.onHotspotTabClick();
					}
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setSelectedView(int index) {
		for (int i = 0; i < tabTexts.length; i++) {
			// An index outside the range leaves every tab unselected.
			boolean selected = i == index;
			tabImages[i].setImageResource(selected ? selectedIcons[i] : normalIcons[i]);
			tabTexts[i].setTextColor(getResources().getColor(selected ? R.color.eh_blue : R.color.eh_deep_grey));
		}
	}

	public void setItemViewOnClickListener(OnTabClickListener listener) {
		this.tabClickListener = listener;
	}
}
