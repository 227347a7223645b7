/*
 * An abstract BaseAdapter base that stores the context and derives an inflater and resources from
 * it once, for subclasses that build rows.
 */
package com.pribelio.doctor.adapter.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class SuperBaseAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected Resources resources;
	
	public SuperBaseAdapter(Context context) {
		this.context = context;
		inflater=LayoutInflater.from(context);
		resources=context.getResources();
	}

}
