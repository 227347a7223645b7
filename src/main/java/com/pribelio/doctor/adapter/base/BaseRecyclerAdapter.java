/*
 * A RecyclerView adapter that hands row types, layouts and binding to an ItemViewDelegateManager.
 * getItemViewType asks the manager for the first delegate that accepts the item.
 * onCreateViewHolder inflates that delegate's layout into a BaseViewHolder and installs one row
 * click handler. onBindViewHolder then routes the item back through the manager to that delegate's
 * convert.
 */
package com.pribelio.doctor.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * @DESC:RecyclerView 适配器
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    protected List<T> datas;
    protected Context context;
    protected OnItemClickListener onItemClickListener;
    protected ItemViewDelegateManager itemViewDelegateManager;

    public BaseRecyclerAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
        this.itemViewDelegateManager = new ItemViewDelegateManager<T>();
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With no delegates registered, the platform default view type is returned, because asking
        // the manager would throw.
        if (!useItemViewDelegateManager()) {
            return super.getItemViewType(position);
        } else {
            return itemViewDelegateManager.getItemViewType(datas.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public BaseRecyclerAdapter addItemViewDelegate(AdapterDelegate<T> adapterDelegate) {
        itemViewDelegateManager.addItemViewDelegate(adapterDelegate);
        return this;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    protected void bindItemClickListener(final BaseViewHolder holder) {
        // The handler is installed once per holder, when the holder is created. It reads the
        // listener and getAdapterPosition at click time, so a listener set later still fires and
        // the position reflects moves since binding. The position may be RecyclerView.NO_POSITION
        // while an update is pending.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    int pos = holder.getAdapterPosition();
                    onItemClickListener.onItemClick(view, holder, pos);
                }
            }
        });
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, datas.get(position));
    }

    public void convert(BaseViewHolder holder, T item) {
        // The manager picks the delegate again by calling isForViewType, so that test must give
        // the same answer here as in getItemViewType. Otherwise the inflated layout and the
        // binding code would not match.
        itemViewDelegateManager.convert(holder, item, holder.getAdapterPosition());
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        int layoutId = itemViewDelegateManager.getItemViewDelegate(viewType).getItemViewLayoutId();
        BaseViewHolder holder = BaseViewHolder.createViewHolder(context, parent, layoutId);
        bindItemClickListener(holder);
        return holder;
    }

    public List<T> getDatas() {
        return datas;
    }

    protected boolean useItemViewDelegateManager() {
        return itemViewDelegateManager.getItemViewCount() > 0;
    }


    public interface OnItemClickListener{
        void onItemClick(View view,RecyclerView.ViewHolder holder,int position);
    }
}
