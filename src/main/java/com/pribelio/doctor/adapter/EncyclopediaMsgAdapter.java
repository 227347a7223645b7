/*
 * Shows encyclopedia messages in a RecyclerView with one footer row after the last message, whose
 * "more" text is shown or hidden by the showMore flag. Message rows bind the doctor's details and
 * pick an icon and title from the message type. Taps on a message row go to the item listener with
 * its adapter position, and taps on the footer text go to the more listener. Callers set showMore
 * through setShowMore, the footer clears it after forwarding a click, and the flag takes effect
 * only when the footer is next bound.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.protocol.bean.EMsgBean;
import com.pribelio.doctor.utils.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class EncyclopediaMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types are the enum ordinals, so NORMAL is 0 and BOTTOM is 1.
     */
    private enum TYPE {NORMAL, BOTTOM}
    private List<EMsgBean> messages;
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private OnMoreClickListener moreClickListener;
    private boolean showMore = false;

    public EncyclopediaMsgAdapter(Context context, List<EMsgBean> messages) {
        this.context = context;
        this.messages = messages;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        // One more than the message count: with 3 messages, positions 0 to 2 are messages and
        // position 3 is the footer; an empty list leaves only the footer.
        return messages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to the list size, one past the last message, is the footer.
        if (position ==  messages.size()) {
            return TYPE.BOTTOM.ordinal();
        }
        else
            return TYPE.NORMAL.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE.NORMAL.ordinal()) {
            return new MsgViewHolder(inflater.inflate(R.layout.adapter_encycloedia_msg, parent, false));
        } else {
            return new MoreViewHolder(inflater.inflate(R.layout.adapter_more_msg, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MsgViewHolder) {
            // A MsgViewHolder is only created for positions below messages.size(), so this index
            // is in range.
            EMsgBean msg = messages.get(position);
            ImageLoader.displayImage(((MsgViewHolder) holder).avatarImage, msg.getDocHeadUrl());
            ((MsgViewHolder) holder).doctorNameText.setText(msg.getDocName());
            ((MsgViewHolder) holder).doctorInfoText.setText(msg.getDocHospital() + " " + msg.getDocDepartment());
            ((MsgViewHolder) holder).timeText.setText(msg.getCreateTime());
            ((MsgViewHolder) holder).contentText.setText(msg.getMsgContent());
            // Types 2 and 3 use the praise icon and types 1 and 4 the comment icon, each with its
            // own title; any other type sets neither.
            if (msg.getMsgType() == 2) {
                ((MsgViewHolder) holder).iconImage.setImageResource(R.mipmap.good_icon);
                ((MsgViewHolder) holder).titleText.setText(R.string.msg_praise_answer);
            } else if (msg.getMsgType() == 3){
                ((MsgViewHolder) holder).iconImage.setImageResource(R.mipmap.good_icon);
                ((MsgViewHolder) holder).titleText.setText(R.string.msg_comment_hotspot);
            } else if (msg.getMsgType() == 1){
                ((MsgViewHolder) holder).iconImage.setImageResource(R.mipmap.comment_icon_white);
                ((MsgViewHolder) holder).titleText.setText(R.string.msg_hotspot_comment);
            } else if (msg.getMsgType() == 4) {
                ((MsgViewHolder) holder).titleText.setText(R.string.msg_answer_hotspot);
                ((MsgViewHolder) holder).iconImage.setImageResource(R.mipmap.comment_icon_white);
            }
        } else if (holder instanceof MoreViewHolder){
            // GONE rather than INVISIBLE, so a hidden footer takes up no space.
            if (showMore) {
                ((MoreViewHolder) holder).moreText.setVisibility(View.VISIBLE);
            } else {
                ((MoreViewHolder) holder).moreText.setVisibility(View.GONE);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreClickListener = listener;
    }

    /**
     * Only stores the flag; the footer reflects it the next time it is bound.
     */
    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    public interface OnMoreClickListener {
        public void onMoreClick(View v);
    }

    private class MsgViewHolder extends RecyclerView.ViewHolder{
        private CircleImageView avatarImage;
        private TextView doctorInfoText;
        private TextView doctorNameText;
        private TextView timeText;
        private TextView contentText;
        private TextView titleText;
        private ImageView iconImage;
        private LinearLayout itemLayout;
        public MsgViewHolder(View v) {
            super(v);
            avatarImage = (CircleImageView) v.findViewById(R.id.doctor_icon);
            doctorInfoText = (TextView) v.findViewById(R.id.doctor_info);
            doctorNameText = (TextView) v.findViewById(R.id.doctor_name);
            timeText = (TextView) v.findViewById(R.id.time);
            contentText = (TextView) v.findViewById(R.id.msg_content);
            titleText = (TextView) v.findViewById(R.id.msg_title);
            iconImage = (ImageView) v.findViewById(R.id.icon);
            itemLayout = (LinearLayout) v.findViewById(R.id.item_layout);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 (NO_POSITION) while the holder has no current
                    // position, so those taps are dropped. Because the footer comes last, any
                    // other position indexes messages directly.
                    if (itemClickListener != null && getAdapterPosition() != -1) {
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });

        }
    }

    private class MoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView moreText;

        public MoreViewHolder(View v) {
            super(v);
            moreText = (TextView) v.findViewById(R.id.more_msg);
            moreText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The flag is cleared only when a listener took the click; with no listener set,
            // showMore stays as it was.
            if (moreClickListener != null) {
                moreClickListener.onMoreClick(v);
                showMore = false;
            }
        }
    }
}
