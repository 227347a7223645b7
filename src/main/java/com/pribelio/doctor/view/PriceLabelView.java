package com.pribelio.doctor.view;

import android.content.Context;

/**
 * 价格标签：0 未选中，1 选中（编辑时），2 当前设置的价格（查看时）
 */
public class PriceLabelView extends LabelView {

	public PriceLabelView(Context context, String price) {
		super(context, price, -1, 1);
	}

	/**
	 * 0 白底黑字，1 蓝底白字，2 白底蓝字
	 */
	@Override
	public void setLabelStyle(int style) {
		super.setLabelStyle(style + 1);
	}
}
