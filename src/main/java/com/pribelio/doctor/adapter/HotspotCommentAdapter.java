/*
 * Lists hotspot comments in two sections, highlighted and normal, each led by its own header row
 * and left out entirely when its list is empty. getItemViewType maps a position to a row type,
 * getComment maps it to an index in the matching list, and getView uses both to choose a header or
 * comment layout. The getters hand out the live lists for callers to fill, and praise taps on
 * every comment go to one shared click listener.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.bean.HotspotComment;
import com.pribelio.doctor.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点评论列表
 */
public class HotspotCommentAdapter extends BaseAdapter {
    private List<HotspotComment> highlightComments = new ArrayList<>();
    private List<HotspotComment> normalComments = new ArrayList<>();
    private View.OnClickListener praiseClickListener;

    private Context context;

    public HotspotCommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * A non-empty section takes one header row plus one row per comment; an empty section takes
     * none.
     */
    private int getHighlightSectionCount() {
        return highlightComments.isEmpty() ? 0 : highlightComments.size() + 1;
    }

    private int getNormalSectionCount() {
        return normalComments.isEmpty() ? 0 : normalComments.size() + 1;
    }

    /**
     * With 2 highlighted and 3 normal comments, position 1 maps to highlighted index 0 and
     * position 5 to normal index 5 - 3 - 1 = 1; header positions return null.
     */
    public HotspotComment getComment(int position) {
        int itemType = getItemViewType(position);
        if (itemType == 3) {
            return highlightComments.get(position - 1);
        } else if (itemType == 1) {
            return normalComments.get(position - getHighlightSectionCount() - 1);
        } else {
            return null;
        }
    }

    /**
     * Returns the backing list itself, so changes made through it show up in the rows.
     */
    public List<HotspotComment> getHighlightComments() {
        return highlightComments;
    }

    public void setOnPraiseClickListener(View.OnClickListener listener) {
        this.praiseClickListener = listener;
    }

    public List<HotspotComment> getNormalComments() {
        return normalComments;
    }

    @Override
    public int getCount() {
        int highlightSectionCount = getHighlightSectionCount();
        int normalSectionCount = getNormalSectionCount();
        return highlightSectionCount + normalSectionCount;
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Types are 2 for the highlighted header, 3 for a highlighted comment, 0 for the normal header
     * and 1 for a normal comment. With 2 highlighted and 3 normal comments the 7 rows are types 2,
     * 3, 3, 0, 1, 1, 1; with no highlighted comments, position 0 is the normal header and every
     * later row is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        int bSectionCount = getHighlightSectionCount();
        boolean region = bSectionCount > 0;
        if (position == 0) {
            if (region) {
                return 2;
            } else {
                return 0;
            }
        }
        if (region) {
            if (position == bSectionCount) {
                return 0;
            }
            if (position < bSectionCount) {
                return 3;
            }
            return 1;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        if (convertView == null) {
            // Both header types share the section layout, and both comment types share the comment
            // layout.
            if (type == 0 || type == 2)
                convertView = View.inflate(context, R.layout.item_hot_discussion_comment_section, null);
            else
                convertView = View.inflate(context, R.layout.item_hot_discussion_comment, null);
        }
        // The normal header keeps the section layout's own text; only the highlighted header sets
        // a name.
        if (type == 0) {
            // normal section
        } else if (type == 2) {
            // boutique section
            TextView textSectionName = (TextView) convertView.findViewById(R.id.text_section_name);
            textSectionName.setText("精彩评论");
        } else {
            HotspotComment comment = getComment(position);
            ImageView imageAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            ImageLoader.displayImage(imageAvatar, comment.doctorAvatar);
            TextView textDoctorName = (TextView) convertView.findViewById(R.id.text_doctor_name);
            textDoctorName.setText(comment.doctorName);
            TextView textDoctorInfo = (TextView) convertView.findViewById(R.id.text_doctor_description);
            textDoctorInfo.setText(comment.doctorHospital + " " + comment.doctorDepartmentName);
            TextView textDate = (TextView) convertView.findViewById(R.id.text_date);
            textDate.setText(Tools.reformatTime(comment.createTime, "yyyy-MM-dd HH:mm"));
            TextView textComment = (TextView) convertView.findViewById(R.id.text_comment);
            textComment.setText(comment.commentText);
            CheckedTextView checkPraise = (CheckedTextView) convertView.findViewById(R.id.check_praise);
            // The comment is stored in the tag so the shared listener can tell which comment's
            // praise box was tapped.
            checkPraise.setTag(comment);
            checkPraise.setText(String.valueOf(comment.praiseCount));
            // An isPraise of 1 checks the box; any other value leaves it unchecked.
            checkPraise.setChecked(comment.isPraise == 1);
            if (praiseClickListener != null)
                checkPraise.setOnClickListener(praiseClickListener);
        }

        return convertView;
    }
}
