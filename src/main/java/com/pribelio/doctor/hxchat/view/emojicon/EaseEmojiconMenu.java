/*
 * Emoji menu widget that inflates its own layout and then looks up the pager, page indicator and
 * tab bar child views inside it. The grid size per page comes from the EaseEmojiconMenu styleable.
 * It defaults to 7 columns and 4 rows when an attribute is absent or attrs is null. Callers can
 * hide or show the tab bar.
 */
package com.pribelio.doctor.hxchat.view.emojicon;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.pribelio.doctor.R;
import com.pribelio.doctor.hxchat.entity.EmojiconGroup;

import java.util.ArrayList;
import java.util.List;

public class EaseEmojiconMenu extends EaseEmojiconMenuBase{

    private EaseEmojiconPagerView pagerView;
    private EaseEmojiconIndicatorView indicatorView;
    private EaseEmojiconScrollTabBar tabBar;
    private List<EmojiconGroup> emojiconGroups = new ArrayList<EmojiconGroup>();
    private int emojiconColumns;
    private int emojiconRows;
    
    public EaseEmojiconMenu(Context context) {
        super(context);
        initView(context, null);
    }

    public EaseEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
    

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public EaseEmojiconMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }
    
    private void initView(Context context, AttributeSet attrs){
        // Inflation must come before the findViewById calls below, which look for children inside
        // the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.ease_widget_emojicon, this);
        
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EaseEmojiconMenu);
        // Attributes are read by styleable index: index 1 gives the columns (default 7) and index
        // 0 gives the rows (default 4).
        emojiconColumns = ta.getInt(1, 7);
        emojiconRows = ta.getInt(0, 4);
        // The TypedArray is recycled only after both values have been copied out of it.
        ta.recycle();
        
        pagerView = (EaseEmojiconPagerView) findViewById(R.id.pager_view);
        indicatorView = (EaseEmojiconIndicatorView) findViewById(R.id.indicator_view);
        tabBar = (EaseEmojiconScrollTabBar) findViewById(R.id.tab_bar);
        
    }
    
    
    
    public void setTabBarVisibility(boolean visible){
        // Passing false sets GONE, so the hidden bar takes no layout space, unlike INVISIBLE.
        if(!visible){
            tabBar.setVisibility(View.GONE);
        }else{
            tabBar.setVisibility(View.VISIBLE);
        }
    }
    
    

}
