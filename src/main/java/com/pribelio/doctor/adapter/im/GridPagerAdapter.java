/*
 * Supplies a ViewPager with a fixed count of five pages, each a GridFragment created for its page
 * index and given the same item click listener that was passed to this adapter's constructor.
 */
package com.pribelio.doctor.adapter.im;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.AdapterView;

import com.pribelio.doctor.fragment.im.GridFragment;

public class GridPagerAdapter extends FragmentPagerAdapter {
	private AdapterView.OnItemClickListener itemClickListener;

	public GridPagerAdapter(FragmentManager fm, AdapterView.OnItemClickListener itemClickListener) {
		super(fm);
		this.itemClickListener = itemClickListener;
	}

	@Override
	public Fragment getItem(int position) {
		GridFragment fragment = GridFragment.newInstance(position);
		fragment.setItemClickListener(itemClickListener);
		return fragment;
	}

	@Override
	public int getCount() {
		return 5;
	}

}
