/*
 * ViewPager that lays emoji groups out as consecutive pages and can jump to the first page of a
 * given group. Each group's page count comes from its emoji count and the per-page capacity.
 * setGroupPostion adds up those counts for all earlier groups to find the start page.
 */
package com.pribelio.doctor.hxchat.view.emojicon;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.pribelio.doctor.hxchat.entity.EaseEmojicon;
import com.pribelio.doctor.hxchat.entity.EmojiconGroup;

import java.util.List;

public class EaseEmojiconPagerView extends ViewPager{

    private List<EmojiconGroup> emojiconGroups;
    private Context context;
    private int rows = 3;
    private int columns = 7;
    private int bigExpressionColumns = 4;
    private int bigExpressionRows = 2;
    private PagerViewListener pagerViewListener;
    
    public EaseEmojiconPagerView(Context context) {
        this(context, null);
    }

    public EaseEmojiconPagerView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
    }
    
    /**
     * Worked example with the defaults. A normal page holds 3*7-1 = 20 emoji, so 45 emoji give
     * 45/20 = 2 with remainder 5, which makes 3 pages. A big-expression page holds 4*2 = 8, so 16
     * emoji give exactly 2 pages. An empty group gives 0 pages.
     */
    private int getGroupPageSize(EmojiconGroup group){
        List<EaseEmojicon> emojicons = group.getEmojicons();
        // one slot per page is kept for the delete key on normal pages
        int itemSize = columns * rows - 1;
        int count = emojicons.size();
        if(group.getEmojiType() == EaseEmojicon.Type.BIG_EXPRESSION){
            itemSize =  bigExpressionColumns * bigExpressionRows;
        }
        // Ceiling division using integers only: one extra page is added whenever there is a
        // remainder.
        return count % itemSize == 0 ? count / itemSize : count / itemSize + 1;
    }
    
    public void setGroupPostion(int position){
        // Returns without moving when no adapter is set or the position is outside the group list.
        // emojiconGroups must be non-null for the size check to run.
        if(getAdapter() == null || position < 0 || position >= emojiconGroups.size()){
            return;
        }
        int index = 0;
        // A group's start page is the total page count of all groups before it, so position 0
        // gives page 0.
        for (int k = 0; k < position; k++) {
            index += getGroupPageSize(emojiconGroups.get(k));
        }
        setCurrentItem(index);
    }
    
    public void setPagerViewListener(PagerViewListener pagerViewListener) {
        this.pagerViewListener = pagerViewListener;
    }
    
    public static interface PagerViewListener{
    }

}
