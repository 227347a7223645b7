package com.pribelio.doctor.adapter.base;

import android.support.v4.e.j;

/**
 * @DESC:多类型ViewHolder管理器
 */
public class ItemViewDelegateManager<T>
{

    j<AdapterDelegate<T>> delegates = new j<>();

    public int getItemViewCount()
    {
        return delegates.b();
    }

    /**
     * Throws when no delegate claims the item, so every item must be matched by at least one
     * delegate.
     */
    public int getItemViewType(T item, int position)
    {
        int delegatesCount = delegates.b();
        // Checks from the highest index down.
        for (int i = delegatesCount - 1; i >= 0; i--) {
            AdapterDelegate<T> delegate = delegates.d(i);
            if (delegate.isForViewType(item, position)) {
                return delegates.c(i);
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    /**
     * Looks up the delegate by the view type that getItemViewType returned.
     */
    public AdapterDelegate<T> getItemViewDelegate(int viewType)
    {
        return delegates.a(viewType);
    }

    /**
     * The key for a new delegate is the current getItemViewCount() value. A null delegate is
     * ignored.
     */
    public ItemViewDelegateManager<T> addItemViewDelegate(AdapterDelegate<T> delegate) {
        int viewType = delegates.b();
        if (delegate != null) {
            delegates.b(viewType, delegate);
            viewType++;
        }
        return this;
    }

    /**
     * Checks from index 0 up. Throws when no delegate matches.
     */
    public void convert(BaseViewHolder holder, T item, int position)
    {
        int delegatesCount = delegates.b();
        for (int i = 0; i < delegatesCount; i++) {
            AdapterDelegate<T> delegate = delegates.d(i);
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }

}
