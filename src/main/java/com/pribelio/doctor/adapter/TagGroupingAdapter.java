/*
 * Lists tag groups with their patient counts and switches between a view mode and an edit mode.
 * Three delegates split the rows: tags with a positive id, the id-0 row labelled as having no tag,
 * and, in edit mode, an add row at position 0. In edit mode tag rows hide their counts and show a
 * delete button, an edit icon and a drag handle that reports ACTION_DOWN to OnTagTouchListener.
 * All other row actions go to OnTagEventListener. setMode rebinds every row so these choices are
 * applied again.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.AdapterDelegate;
import com.pribelio.doctor.adapter.base.BaseRecyclerAdapter;
import com.pribelio.doctor.adapter.base.BaseViewHolder;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.utils.ToastUtils;

import java.util.List;

public class TagGroupingAdapter extends BaseRecyclerAdapter<TagGrouping> {
    private OnTagTouchListener touchListener;
    private OnTagEventListener listener;

    /**
     * 标签管理模式，默认为MODE_VIEW
     */
    private int mode = MODE_VIEW;

    public void setTouchListener(OnTagTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setListener(OnTagEventListener listener) {
        this.listener = listener;
    }

    /**
     * 非编辑模式
     */
    public static final int MODE_VIEW = 0;
    /**
     * 编辑模式
     */
    public static final int MODE_EDIT = 1;

    public TagGroupingAdapter(Context context, List<TagGrouping> objects) {
        super(context, objects);
        addItemViewDelegate(new TagDelegate());
        addItemViewDelegate(new NoTagDelegate());
        addItemViewDelegate(new AddTagDelegate());
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Marks every row as changed, so each is rebound and its delegate is chosen again for the
        // new mode.
        notifyItemRangeChanged(0, datas.size());
    }

    public interface OnTagTouchListener{
        void onDragStart(RecyclerView.ViewHolder viewHolder);
    }

    public interface OnTagEventListener{
        void onAddClicked();
        void onTagClicked(int position, TagGrouping tag);
        void onDeleteClicked(TagGrouping tag);
    }

    public class TagDelegate implements AdapterDelegate<TagGrouping>{

        @Override
        public int getItemViewLayoutId() {
            return R.layout.adapter_tag_layout;
        }

        @Override
        public void convert(final BaseViewHolder holder, final TagGrouping tag, final int position) {
            holder.setText(R.id.tag_name, tag.getTagValue());
            holder.setText(R.id.patient_cnt,  tag.getPatientCnt()+"");
            // Position 0 has no divider. In edit mode that position belongs to the add row, so tag
            // rows always show the divider there.
            if (position == 0) {
                holder.setVisible(R.id.gray_line, false);
            } else {
                holder.setVisible(R.id.gray_line, true);
            }
            // Shared with NoTagDelegate: counts are shown and rows are clickable only in view
            // mode.
            updateCountView(holder);
            ImageView deleteBtn = (ImageView) holder.getView(R.id.btn_delete);
            // View mode hides the edit controls and shows the plain arrow. Edit mode swaps the
            // arrow for the move icon and wires it as the drag handle.
            if (mode == MODE_VIEW) {
                holder.setVisible(R.id.btn_delete, false);
                holder.setImageResource(R.id.icon_arrow, R.mipmap.card_arrow);
                holder.setVisible(R.id.patient_tag_modify_layout, false);
            } else if (mode == MODE_EDIT) {
                holder.setVisible(R.id.btn_delete, true)
                        .setImageResource(R.id.icon_arrow, R.mipmap.icon_move)
                        .setOnClickListener(R.id.btn_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onDeleteClicked(tag);
                                }
                            }
                        })
                .setOnTouchListener(R.id.icon_arrow, new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {
                        // Dragging starts as soon as the finger goes down on the handle, without
                        // waiting for a long press.
                        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                            if (touchListener != null) {
                                touchListener.onDragStart(holder);
                            }
                        }

                        // Returning false leaves the event unconsumed, so the view's normal touch
                        // handling still runs.
                        return false;
                    }
                });
                holder.setVisible(R.id.patient_tag_modify_layout, true);
                holder.setOnClickListener(R.id.patient_tag_modify_img, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the tag together with the position this row was bound at.
                        if (listener != null)
                            listener.onTagClicked(position, tag);
                    }
                });
            }
        }

        @Override
        public boolean isForViewType(TagGrouping item, int position) {
            // Claims only positive tag ids; in edit mode position 0 is left to AddTagDelegate.
            if (mode == TagGroupingAdapter.MODE_EDIT) {
                return item.getTagId() > 0
                        && position != 0;
            }
            return item.getTagId()>0;
        }
    }

    public class NoTagDelegate implements AdapterDelegate<TagGrouping> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.adapter_tag_layout;
        }

        @Override
        public void convert(BaseViewHolder holder, final TagGrouping value, int position) {
            updateCountView(holder);
            holder.setText(R.id.tag_name, "无标签");
            holder.setText(R.id.patient_cnt, value.getPatientCnt()+"");
            holder.setVisible(R.id.gray_line, false);
            //设置无标签的margin-top
            RelativeLayout parentLayout = (RelativeLayout) holder.getView(R.id.parent_layout);
            // The cast to RecyclerView.LayoutParams works because parent_layout is the row's root
            // view, whose parent is the RecyclerView. The top margin is converted from 16dp.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) parentLayout.getLayoutParams();
            layoutParams.setMargins(0, DensityUtils.dpToPx(context, 16), 0, 0);
            parentLayout.setLayoutParams(layoutParams);
        }

        @Override
        public boolean isForViewType(TagGrouping item, int position) {
            // Claims the id-0 row, except at position 0 in edit mode.
            if (mode == TagGroupingAdapter.MODE_EDIT) {
                return item.getTagId()==0
                        && position != 0;
            }
            return item.getTagId()==0;
        }
    }

    public class AddTagDelegate implements AdapterDelegate<TagGrouping> {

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
                        // Adding is allowed only while the list holds fewer than 52 items: with 51
                        // the click calls onAddClicked, with 52 it shows the toast instead.
                        // Neither happens while no listener is set.
                        if(datas.size()<52) {
                            listener.onAddClicked();
                        }else{
                            ToastUtils.showShortToast(context,"标签最多只能添加50个");
                        }
                    }
                }
            });
            // The same 52-item limit greys out the icon and text at bind time, so the look matches
            // what a click will do; it is refreshed only when this row is rebound.
            if(datas.size()<52){
                holder.setImageResource(R.id.icon_add_tag,R.mipmap.btn_add);
                holder.setTextColor(R.id.add_btn_text,R.color.eh_blue);
            }else{
                holder.setImageResource(R.id.icon_add_tag,R.mipmap.btn_add_gray);
                holder.setTextColor(R.id.add_btn_text,R.color.eh_deep_grey);
            }
        }

        @Override
        public boolean isForViewType(TagGrouping item, int position) {
            return position == 0 && mode == MODE_EDIT;
        }
    }

    /**
     * Does nothing for modes other than MODE_VIEW and MODE_EDIT.
     */
    private void updateCountView(BaseViewHolder holder) {
        if (mode == MODE_VIEW) {
            holder.setVisible(R.id.patient_cnt, true);
            holder.getConvertView().setClickable(true);
        } else if (mode == MODE_EDIT) {
            holder.setVisible(R.id.patient_cnt, false);
            holder.getConvertView().setClickable(false);
        }
    }
}
