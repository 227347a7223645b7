/*
 * Shows a selectable list of tags with an add row at position 0. Each other row shows the tag name
 * and a checkbox set from the tag's selected flag, and reports clicks with the tag and its
 * bind-time position to OnTagManagerListener. The add row calls onAddClicked while the list is
 * below its size limit, and otherwise shows a toast.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.AdapterDelegate;
import com.pribelio.doctor.adapter.base.BaseRecyclerAdapter;
import com.pribelio.doctor.adapter.base.BaseViewHolder;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.utils.ToastUtils;

import java.util.List;

public class TagManagerAdapter extends BaseRecyclerAdapter<TagGrouping> {

    public void setListener(OnTagManagerListener listener) {
        this.listener = listener;
    }

    private OnTagManagerListener listener;

    public TagManagerAdapter(Context context, List<TagGrouping> objects) {
        super(context, objects);
        addItemViewDelegate(new AddTagManagerDelegate());
        // Each position is claimed by exactly one delegate: position 0 by the add row, whatever
        // item sits there, and every other position by a tag row.
        addItemViewDelegate(new TagManagerDelegate());
    }

    public class TagManagerDelegate implements AdapterDelegate<TagGrouping>{

        @Override
        public int getItemViewLayoutId() {
            return R.layout.adapter_tag_manager;
        }

        @Override
        public void convert(BaseViewHolder holder, final TagGrouping tag, final int position) {
            holder.setText(R.id.tag_name, tag.getTagValue());
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagClicked(tag, position);
                    }
                }
            });
            CheckBox checkBox = (CheckBox) holder.getView(R.id.select_check_box);
            // The checkbox is set from isSelected on each bind, so rebinding shows the tag's
            // current flag; this class never changes the flag itself.
            checkBox.setChecked(tag.isSelected());
        }

        @Override
        public boolean isForViewType(TagGrouping item, int position) {
            return position!= 0;
        }
    }

    public class AddTagManagerDelegate implements AdapterDelegate<TagGrouping> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.adapter_new_tag;
        }

        @Override
        public void convert(BaseViewHolder holder, TagGrouping value, int position) {
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Adding is allowed only below 51 items, counting the item at position 0:
                        // with 50 items the click reaches onAddClicked, with 51 the toast is
                        // shown. Without a listener nothing happens.
                        if(datas.size()<51) {
                            listener.onAddClicked();
                        }else{
                            ToastUtils.showShortToast(context,"标签最多只能添加50个");
                        }
                    }
                }
            });
            // Greys the add row at the same 51-item threshold; this is refreshed only when the row
            // is rebound.
            if(datas.size()<51){
                holder.setImageResource(R.id.icon_add_tag,R.mipmap.btn_add);
                holder.setTextColor(R.id.add_btn_text,R.color.eh_blue);
            }else{
                holder.setImageResource(R.id.icon_add_tag,R.mipmap.btn_add_gray);
                holder.setTextColor(R.id.add_btn_text,R.color.eh_deep_grey);
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
            // The top margin is converted from 15dp, while the bottom margin of 2 is in raw
            // pixels, because setMargins takes pixels.
            layoutParams.setMargins(0,DensityUtils.dpToPx(context,15),0,2);
            holder.getConvertView().setLayoutParams(layoutParams);
        }

        @Override
        public boolean isForViewType(TagGrouping item, int position) {
            return position == 0;
        }
    }

    public interface OnTagManagerListener{
        void onAddClicked();
        void onTagClicked(TagGrouping tag, int position);
    }
}
