/*
 * A RecyclerView view holder that caches child views by id and offers chainable setters that each
 * return the holder. createViewHolder inflates a layout into a holder, and every setter goes
 * through getView, which finds each id in the row once and reuses the result after that.
 */
package com.pribelio.doctor.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @DESC:ViewHolder 通用ViewHolder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;
    private View convertView;
    private Context context;


    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.convertView = itemView;
        this.views = new SparseArray<>();
    }

    public static BaseViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Inflating against parent with attachToRoot set to false gives the row the parent's
        // layout params but leaves attaching it to RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        BaseViewHolder holder = new BaseViewHolder(context, itemView);
        return holder;
    }

    /**
     * 为ImageView设置图片
     */
    public BaseViewHolder setImageResource(int viewId, int drawableId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(drawableId);
        return this;
    }

    /**
     * 为viewId设置颜色
     */
    public BaseViewHolder setTextColor(int viewId, int textColor) {

        TextView textView = getView(viewId);
        // textColor is read as a color resource id and resolved through ContextCompat, so pass
        // something like R.color.x, not a packed ARGB value.
        textView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, textColor));
        return this;
    }

    /**
     * 为viewId设置text
     */
    public BaseViewHolder setText(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * 绑定点击事件
     */
    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * 绑定触摸事件
     */
    public BaseViewHolder setOnTouchListener(int viewId, View.OnTouchListener listener) {
        getView(viewId).setOnTouchListener(listener);
        return this;
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        // Hidden views use GONE, so they take no space. Use setVisibility for INVISIBLE.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 为控件设置Visibility属性
     */
    public BaseViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    /**
     * 获取指定id的view
     */
    public <T extends View> T getView(int viewId) {
        // On a cache miss it falls back to findViewById and stores the result. A null result is
        // stored too, and it is looked up again on the next call.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // This cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment, not here.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }


}
