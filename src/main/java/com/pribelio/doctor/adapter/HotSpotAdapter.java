/*
 * Binds hotspot rows, each showing a question with up to three thumbnails, the answering doctor's
 * details, the answer, and praise, comment and read counts. Each row reuses a HotspotViewHolder
 * kept in the view's tag. Rows are bound only when getItemViewType reports a non-empty data list,
 * and taps on a row's praise icon go to the OnHotspotClickListener along with the row position.
 */
package com.pribelio.doctor.adapter;

import com.pribelio.common.util.DensityUtils;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.protocol.bean.Hotspot;
import com.pribelio.doctor.utils.AppUtils;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.view.EllipsizingTextView;
import com.pribelio.doctor.view.FlowLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class HotSpotAdapter extends BaseListAdapter<Hotspot> {

    private OnHotspotClickListener itemClickListener;

    public HotSpotAdapter(Context context, List<Hotspot> items) {
        super(context, items);
    }

    /**
     * Fills one holder from one hotspot. The picture row is emptied first, so a recycled row never
     * keeps earlier thumbnails.
     */
    private void bindData(HotspotViewHolder holder, Hotspot hotspot) {
        holder.questionText.setText(hotspot.getHotspotQuestion());
        ImageLoader.displayImage(holder.headIcon, hotspot.getDocHeadUrl());
        holder.docNameText.setText(hotspot.getDocName());
        // Hospital and department are separated by two spaces.
        holder.docInfoText.setText(hotspot.getDocHospital() + "  " + hotspot.getDocDepartmentName());
        holder.answerText.setText(hotspot.getHotspotAnswer());
        holder.picsLayout.removeAllViews();
        List<Hotspot.HotspotPic> pic = hotspot.getHotspotPic();
        if (pic != null) {
            // At most three pictures are shown: 5 pictures give 3 thumbnails, 2 give 2, and a null
            // list shows none.
            int loop = 3 > pic.size() ? pic.size(): 3;
            for (int i = 0; i < loop; i++) {
                View v = View.inflate(context, R.layout.view_hotspot_image, null);
                FlowLayout.LayoutParams lParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.picsLayout.addView(v, lParams);
                // A size of 60 dp, converted to pixels, is appended to the thumbnail URL, and the
                // default image shows until the picture loads.
                ImageLoader.displayImage((RoundedImageView) v.findViewById(R.id.image), AppUtils.appendImageSize(pic.get(i).getThumbnail(), DensityUtils.dpToPx(60.0F)), R.mipmap.bg_pic_defult);
            }
        }
        holder.praiseCountText.setText(String.valueOf(hotspot.getPraiseCount()));
        holder.commentCountText.setText(String.valueOf(hotspot.getCommentCount()));
        holder.seeCountText.setText(String.valueOf(hotspot.getReadCount()));
        // A value of 1 shows the pressed icon with dark count text and 0 the grey icon with grey
        // text; any other value leaves both untouched.
        if (hotspot.getTypeIsPraise() == 1) {
            holder.praiseCountText.setTextColor(ContextCompat.getColor(context, R.color.eh_dark));
            holder.praiseIcon.setImageResource(R.mipmap.icon_good_press);
        } else if (hotspot.getTypeIsPraise() == 0){
            holder.praiseCountText.setTextColor(ContextCompat.getColor(context, R.color.eh_deep_grey));
            holder.praiseIcon.setImageResource(R.mipmap.icon_good_gray);
        }
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        HotspotViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_hotspot, parent, false);
            holder = new HotspotViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HotspotViewHolder) convertView.getTag();
        }
        // Type 1 means the data list is non-empty, so the bean at this position can be read; a
        // type 0 row is returned without binding.
        if (getItemViewType(position) == 1) {
            // The handler is replaced on every bind, so it captures this call's position rather
            // than the one the recycled view was first built for.
            holder.praiseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            bindData(holder, (Hotspot) getDatas().get(position));
        }
        return convertView;
    }

    /**
     * Sets on hotspot click listener.
     *
     * @param listener the listener
     */
    public void setOnHotspotClickListener(OnHotspotClickListener listener) {
        this.itemClickListener = listener;
    }

    private static class HotspotViewHolder {
        private TextView questionText;
        private FlowLayout picsLayout;
        private ImageView headIcon;
        private TextView docNameText;
        private TextView docInfoText;
        private EllipsizingTextView answerText;
        private TextView praiseCountText;
        private ImageView praiseIcon;
        private TextView commentCountText;
        private TextView seeCountText;

        HotspotViewHolder (View v) {
            questionText = (TextView) v.findViewById(R.id.question_text);
            picsLayout = (FlowLayout) v.findViewById(R.id.question_pic);
            headIcon = (ImageView) v.findViewById(R.id.doc_head_icon);
            docNameText = (TextView) v.findViewById(R.id.doc_name);
            docInfoText = (TextView) v.findViewById(R.id.doc_info);
            answerText = (EllipsizingTextView) v.findViewById(R.id.text_answer);
            praiseCountText = (TextView) v.findViewById(R.id.praise_count);
            praiseIcon = (ImageView) v.findViewById(R.id.praise_image);
            commentCountText = (TextView) v.findViewById(R.id.comment_count);
            seeCountText = (TextView) v.findViewById(R.id.see_count);
            // Sets the answer view's own ellipsizing mode once for each inflated row.
            answerText.setHotsoptEllipsize();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the whole list is empty, not on the position, so every
        // row is type 1 when there is data.
        return datas.size() == 0 ? 0 : 1;
    }

    public interface OnHotspotClickListener {
        /**
         * 点击热点列表某一项的点赞图标
         * @param v 被点击的View
         * @param position 列表项的position
         */
        public void onItemClick(View v, int position);
    }
}
