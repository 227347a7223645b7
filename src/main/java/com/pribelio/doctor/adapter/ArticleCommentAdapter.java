/*
 * Backs a sectioned comment list. Hot comments sit under a header titled 精彩评论, and normal comments
 * follow under a second header, with flat list positions mapped onto the two lists.
 * getItemViewType classifies each position, and getComment, getCount and getView derive their
 * answers from that classification and the section sizes. Callers fill the lists through the
 * getters. The optional praise listener is attached to each comment row's praise toggle, whose tag
 * carries the comment it belongs to.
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
import com.pribelio.doctor.bean.article.ArticleCommentWrap;
import com.pribelio.doctor.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ArticleCommentAdapter extends BaseAdapter {

    private Context context;

    public ArticleCommentAdapter(Context context) {
        this.context = context;
    }

    private List<ArticleCommentWrap.Comment> hotComments = new ArrayList<>();
    private List<ArticleCommentWrap.Comment> normalComments = new ArrayList<>();

    /**
     * A section counts its header row plus its items, or nothing when its list is empty, so an
     * empty section adds no header.
     */
    private int getHotSectionSize() {
        return hotComments.isEmpty() ? 0 : hotComments.size() + 1;
    }

    private int getNormalSectionSize() {
        return normalComments.isEmpty() ? 0 : normalComments.size() + 1;
    }

    /**
     * When the hot section is present, its header is at position 0, so hot item i sits at position
     * i+1. Normal items come after the whole hot section and the normal header. For example, with
     * 2 hot and 3 normal comments, position 5 maps to normal index 5-3-1=1. Header positions
     * return null.
     */
    public ArticleCommentWrap.Comment getComment(int position) {
        int type = getItemViewType(position);
        if (type == 3) {
            return hotComments.get(position - 1);
        } else if (type == 1) {
            return normalComments.get(position - getHotSectionSize() - 1);
        }
        return null;
    }

    /**
     * These getters return the backing lists themselves, so changing them changes what getCount
     * and getComment see.
     */
    public List<ArticleCommentWrap.Comment> getHotComments() {
        return hotComments;
    }

    private View.OnClickListener praiseClickListener;

    public void setPraiseClickListener(View.OnClickListener praiseClickListener) {
        this.praiseClickListener = praiseClickListener;
    }

    public List<ArticleCommentWrap.Comment> getNormalComments() {
        return normalComments;
    }

    // 找到某个section的第一个项的index
    public int findFirstSectionIndex() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            int type = getItemViewType(i);
            if (type == 0) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return getHotSectionSize() + getNormalSectionSize();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The types are 2 for the hot header, 3 for a hot item, 0 for the normal header and 1 for a
     * normal item. With 2 hot comments, hotSize is 3, so positions 1 and 2 are type 3 and position
     * 3 is type 0. Without hot comments, position 0 is the normal header.
     */
    @Override
    public int getItemViewType(int position) {
        int hotSize = getHotSectionSize();
        boolean hasHotContainer = hotSize > 0;
        if (position == 0) {
            return hasHotContainer ? 2 : 0;
        } else if (hasHotContainer) {
            if (position == hotSize) {
                return 0;
            }
            return position < hotSize ? 3 : 1;
        } else {
            return 1;
        }
    }

    /**
     * Four recycle pools match the four values from getItemViewType, so a convertView handed back
     * always comes from a row of the same type and therefore the matching layout.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View v;
        if (convertView == null) {
            if (viewType == 0 || viewType == 2) {
                v = View.inflate(context, R.layout.item_hot_discussion_comment_section, null);
            } else {
                v = View.inflate(context, R.layout.item_hot_discussion_comment, null);
            }
        } else {
            v = convertView;
        }
        if (viewType == 2) {
            TextView tv = (TextView) v.findViewById(R.id.text_section_name);
            tv.setText("精彩评论");
        } else if (viewType != 0) {
            ArticleCommentWrap.Comment c = getComment(position);
            ImageLoader.displayImage((ImageView) v.findViewById(R.id.img_avatar), c.doctorHeadImg);
            ((TextView) v.findViewById(R.id.text_doctor_name)).setText(c.userName);
            ((TextView) v.findViewById(R.id.text_doctor_description)).setText(c.doctorAddr + " " + c.doctorDep);
            ((TextView) v.findViewById(R.id.text_date)).setText(Tools.reformatTime(c.createTime, "yyyy-MM-dd HH:mm"));
            ((TextView) v.findViewById(R.id.text_comment)).setText(c.commentText);

            CheckedTextView praise = (CheckedTextView) v.findViewById(R.id.check_praise);
            praise.setTag(c);
            praise.setText(c.praiseCount + "");
            praise.setChecked(c.isPraise == 1);
            if (praiseClickListener != null) {
                praise.setOnClickListener(praiseClickListener);
            }
        }
        return v;
    }
}
