/*
 * Contract for one row type: its layout, its binding, and which items it handles.
 */
package com.pribelio.doctor.adapter.base;

/**
 * @DESC:RecyclerView Adapter代理接口
 */
public interface AdapterDelegate<T>
{

    int getItemViewLayoutId();

    void convert(BaseViewHolder holder, T item, int position);
    boolean isForViewType(T item, int position);

}
