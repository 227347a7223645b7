/*
 * Base LinearLayout for emoji menus. It holds one listener reference, set through
 * setEmojiconMenuListener, which subclasses read through the protected field.
 */
package com.pribelio.doctor.hxchat.view.emojicon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EaseEmojiconMenuBase extends LinearLayout{

    protected EmojiconMenuListener emojiconMenuListener;
    
    public EaseEmojiconMenuBase(Context context) {
        super(context);
    }

    public EaseEmojiconMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @SuppressLint("NewApi")
    public EaseEmojiconMenuBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Replaces any earlier listener; a null argument is stored as given.
     */
    public void setEmojiconMenuListener(EmojiconMenuListener listener){
        this.emojiconMenuListener = listener;
    }
    
    public static interface EmojiconMenuListener{
    }

}
