/*
 * A RecyclerView adapter with a single layout, built on the delegate mechanism. The constructor
 * registers one delegate that accepts every item and hands binding to the subclass's convert, so
 * every row uses layoutId.
 */
package com.pribelio.doctor.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * @DESC:RecyclerView 适配器
 */
public abstract class BaseLayoutAdapter<T> extends BaseRecyclerAdapter<T> {

    protected List<T> datas2;
    protected LayoutInflater inflater;
    protected Context context2;
    protected int layoutId;

    public BaseLayoutAdapter(Context context, List<T> datas, final int layoutId) {
        super(context, datas);
        this.context2 = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.datas2 = datas;
        // This delegate is registered first, so it gets view type 0. Its isForViewType always
        // returns true, so any delegate added later is never chosen.
        addItemViewDelegate(new AdapterDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public void convert(BaseViewHolder holder, T t, int position) {
                BaseLayoutAdapter.this.convert(holder, t, position);
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }
        });
    }

    protected abstract void convert(BaseViewHolder holder, T t, int position);

}
