/*
 * A ListView adapter with the same row building and per-view click wiring as the general list
 * adapter, plus a per-position swipe switch. Subclasses build rows in getItemView. After each
 * build, getView looks up every id in viewClickListeners inside the row and attaches a handler
 * that reports the row, the view, the position and the item.
 */
package com.pribelio.doctor.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通用列表Adapter
 * 
 */
public abstract class BaseSwipeListAdapter<E> extends BaseAdapter {

	public Context context;
	public List<E> datas;
	public Map<Integer,OnViewClickListener> viewClickListeners;

	public LayoutInflater inflater;

	public BaseSwipeListAdapter(Context context, List<E> datas) {
		this.context = context;
		// A null list is replaced by an empty ArrayList, so getItem and getView can index it
		// without a null check.
		this.datas = datas == null ? new ArrayList<E>() : datas;
		inflater = LayoutInflater.from(context);
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent);
	
	/**
	 * Returns true for every position; subclasses override it to lock swiping on chosen rows.
	 */
	public boolean isSwipeEnabled(int position) {
		return true;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public E getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getItemView(position, convertView, parent);
		bindClickListeners(view, position, datas.get(position));
		return view;
	}

	public List<E> getDatas() {
		return datas;
	}

	private void bindClickListeners(final View root,final Integer position,final Object item){
		if(viewClickListeners!=null){
			for(Integer viewId:viewClickListeners.keySet()){
				View clickView = root.findViewById(viewId);
				final OnViewClickListener listener = viewClickListeners.get(viewId);
				if(clickView!=null&&listener!=null){
					clickView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							listener.onViewClick(root,view,position,item);
						}
					});
				}
			}
		}
	}

	public interface OnViewClickListener{
		void onViewClick(View parent,View view,Integer position,Object item);
	}
}
