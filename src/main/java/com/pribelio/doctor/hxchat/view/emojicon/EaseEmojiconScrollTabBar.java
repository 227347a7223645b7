/*
 * Emoji group tab bar built as a RelativeLayout. It inflates its own layout and keeps references
 * to the horizontal scroll view and to the linear container that holds the tab icons. It also
 * holds a list of tab ImageViews and a slot for a click listener.
 */
package com.pribelio.doctor.hxchat.view.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribelio.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class EaseEmojiconScrollTabBar extends RelativeLayout{
    private HorizontalScrollView scrollView;
    private LinearLayout tabContainer;
    private List<ImageView> tabImages = new ArrayList<ImageView>();
    private TabBarItemClickListener tabBarItemClickListener;
    private Context context;
    
    public EaseEmojiconScrollTabBar(Context context) {
        this(context, null);
    }

    public EaseEmojiconScrollTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
    
    /**
     * Delegates with attrs but drops defStyle.
     */
    public EaseEmojiconScrollTabBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }
    
    
    private void initView(Context context, AttributeSet attrs){
        this.context = context;
        // Inflating into this view before the lookups lets findViewById find the scroll view and
        // the container inside the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.ease_widget_emojicon_tab_bar, this);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        tabContainer = (LinearLayout) findViewById(R.id.tab_container);
    }
    
    /**
     * Stores the listener, replacing any earlier one.
     */
    public void setTabBarItemClickListener(TabBarItemClickListener listener){
        tabBarItemClickListener = listener;
    }
    
    public static interface TabBarItemClickListener{
    }

    
    
}
