/*
 * DialogFragment that shows a caller-supplied adapter in a borderless list 200dp wide and reports
 * the tapped item. The adapter and listener must be set before the view is created: onCreateView
 * inflates the layout and attaches them, then onActivityCreated sizes the window and makes its
 * background transparent. A tap reports the position and the adapter's item, then dismisses.
 */
package com.pribelio.doctor.view.dialog;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.R;

public class ListDialog extends DialogFragment{
	private BaseAdapter adapter;
	private ItemSelectListener itemSelectListener;
	
	private void initListView(View parent) {
		ListView listView = (ListView) parent.findViewById(R.id.dialog_list_view);
		// With no adapter, the list is shown empty.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				if (itemSelectListener != null) {
					// The item comes from adapter.getItem, so it is whatever the adapter exposes
					// at that position.
					itemSelectListener.onItemSelected(position,adapter.getItem(position));
				}
				dismiss();// 点击条目后弹窗消失
			}
		});
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// adapter must be non-null, because it is used right away.
		this.adapter.notifyDataSetChanged();
	}
	
	public void setItemSelectListener(ItemSelectListener itemSelectListener) {
		this.itemSelectListener = itemSelectListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getDialog().getWindow() != null) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
			// Width is 200dp converted to pixels for the screen density; height follows the
			// content.
			getDialog().getWindow().setLayout(DensityUtils.dpToPx(getActivity(), 200.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature is removed before the layout is inflated, because window features must
		// be requested before content is added.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View parent = inflater.inflate(R.layout.dialog_list, container, false);
		initListView(parent);
		return parent;
	}

	public interface ItemSelectListener{
		public void onItemSelected(int position,Object item);
	}
}
