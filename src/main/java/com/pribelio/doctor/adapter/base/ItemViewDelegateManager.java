/*
 * A registry of row delegates keyed by view type, where a delegate's type is its registration
 * index. getItemViewType and convert both scan the delegates in key order and use the first whose
 * isForViewType accepts the item. Type lookup and binding therefore agree as long as that test is
 * stable.
 */
package com.pribelio.doctor.adapter.base;

import android.support.v4.util.SparseArrayCompat;

/**
 * @DESC:多类型ViewHolder管理器
 */
public class ItemViewDelegateManager<T>
{

    SparseArrayCompat<AdapterDelegate<T>> delegates = new SparseArrayCompat<>();

    public int getItemViewCount()
    {
        return delegates.size();
    }

    public int getItemViewType(T item, int position)
    {
        int delegatesCount = delegates.size();
        // Checks from index 0 up, in the same order as convert.
        for (int i = 0; i < delegatesCount; i++) {
            AdapterDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public AdapterDelegate<T> getItemViewDelegate(int viewType)
    {
        return delegates.get(viewType);
    }

    public ItemViewDelegateManager<T> addItemViewDelegate(AdapterDelegate<T> delegate) {
        // The key is the current count, so delegates get 0, 1, 2 in the order they are added. A
        // null delegate is ignored and takes no key.
        int viewType = delegates.size();
        if (delegate != null) {
            delegates.put(viewType, delegate);
            viewType++;
        }
        return this;
    }

    public void convert(BaseViewHolder holder, T item, int position)
    {
        int delegatesCount = delegates.size();
        for (int i = 0; i < delegatesCount; i++) {
            AdapterDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        // Reached only when no delegate accepts the item, including when none are registered.
        throw new IllegalArgumentException(
                "No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }

}
