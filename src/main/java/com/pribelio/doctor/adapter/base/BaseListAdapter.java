/*
 * A ListView adapter over a mutable list. Subclasses build each row in getItemView, and the base
 * class attaches per-view click callbacks after every build. Callers fill viewClickListeners with
 * view-id-to-listener pairs, and a click then reports the row, the clicked view, the position and
 * the item. The mutator methods change the backing list and then notify the list view.
 */
package com.pribelio.doctor.adapter.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @DESC:通用列表适配adapter
 */
@SuppressLint("UseSparseArrays")
public abstract class BaseListAdapter<E> extends BaseAdapter {

	public Context context;
	public List<E> datas;
	public Map<Integer,OnViewClickListener> viewClickListeners;

	public LayoutInflater inflater;
	public BaseListAdapter(Context context, List<E> datas) {
		this.context = context;
		// A null list becomes an empty ArrayList, so the mutators never see null. A non-null list
		// is kept by reference, so outside changes to it show up here.
		this.datas = datas == null ? new ArrayList<E>() : datas;
		inflater = LayoutInflater.from(context);
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent);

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
		bindClickListeners(view, position, getItem(position));
		return view;
	}

	/**
	 * This runs on every getView, so a recycled row gets fresh listeners that hold its current
	 * position and item. Ids that are not in the row are skipped.
	 */
	private void bindClickListeners(final View root,final Integer position,final Object item){
		if(viewClickListeners!=null){
			for(Integer viewId:viewClickListeners.keySet()){
				final View clickView = root.findViewById(viewId);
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

	public void setItem(int position, E element) {
		datas.set(position, element);
		if (datas.size() > 0)
			notifyDataSetChanged();
		else
			notifyDataSetInvalidated();
	}

	public void removeItem(int position) {
		datas.remove(position);
		if (datas.size() > 0)
			notifyDataSetChanged();
		else
			notifyDataSetInvalidated();
	}

	public void addItem(int location, E element) {
		datas.add(location, element);
		if (datas.size() > 0)
			notifyDataSetChanged();
		else
			notifyDataSetInvalidated();
	}

	/**
	 * The notification depends on the size of newDatas, not of the whole list. Adding an empty
	 * list calls notifyDataSetInvalidated even when earlier rows remain, and so does replaceAll
	 * with an empty list.
	 */
	public void addAll(List<E> newDatas) {
		datas.addAll(newDatas);
		if (newDatas.size() > 0)
			notifyDataSetChanged();
		else
			notifyDataSetInvalidated();
	}

	public List<E> getDatas() {
		return datas;
	}

	public void replaceAll(List<E> newDatas){
		this.datas.clear();
		this.addAll(newDatas);
	}

}
