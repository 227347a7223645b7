/*
 * Builds the chat panel of media actions and picks one of two button layouts depending on plan
 * mode. The host configures it through setters that only store flags and click listeners.
 * onCreateView reads them once, when it inflates the layout, and attaches only the listeners that
 * are non-null. The setters must therefore be called before the view is first built; changes made
 * afterwards are not applied to a view that is reused.
 */
package com.pribelio.doctor.fragment.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseFragment;

/**
 * 发送照片等信息的视图
 */
public class ChatMediaFragment extends BaseFragment {
    private TextView takePicButton, albumButton, shortcutButton, articleButton,planButton;
    private LinearLayout iconTwoLayout;

    private View.OnClickListener takePicClickListener, albumClickListener, shortcutClickListener, extraClickListener, articleClickListener
            ,planClickListener,donationClickListener,logClickListener;
    /**
     * Read only during view setup: true makes the donation count visible, false leaves whatever
     * visibility the layout gives it.
     */
    private boolean showDonation = false;
    private TextView donationCountView;
    private TextView logButton, emptyButton;
    /**
     * Chooses the plan layout when the view is built.
     */
    private boolean planMode = false;
    /**
     * Matters only in plan mode, where it decides between showing the log button and keeping a
     * relabeled shortcut button.
     */
    private boolean materialMode = false;
    /**
     * Outside plan mode, decides whether the second icon row is shown; plan mode hides that row
     * regardless.
     */
    private boolean showIconTwo = true;

    private int category, unreadCount, replyCount, supportVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When a stored content view is returned, it is reused as is and the whole setup block
        // below is skipped.
        View view = detachContentView();
        if (view == null) {
            view = inflater.inflate(R.layout.chat_media_fragment, container, false);
            takePicButton = (TextView) view.findViewById(R.id.chat_media_takepic_btn);
            albumButton = (TextView) view.findViewById(R.id.chat_media_album_btn);
            shortcutButton = (TextView) view.findViewById(R.id.chat_media_shortcut_btn);
            articleButton = (TextView) view.findViewById(R.id.chat_media_article_btn);
            iconTwoLayout = (LinearLayout) view.findViewById(R.id.icon_two_layout);
            planButton = (TextView) view.findViewById(R.id.chat_media_plan_btn);
            donationCountView = (TextView) view.findViewById(R.id.tv_donation_count);
                if(showDonation){
                    donationCountView.setVisibility(View.VISIBLE);
                }
            logButton = (TextView) view.findViewById(R.id.chat_media_log_btn);
            emptyButton = (TextView) view.findViewById(R.id.chat_media_empty_btn);

            if(donationClickListener != null){
                donationCountView.setOnClickListener(donationClickListener);
            }
            if(logClickListener != null){
                logButton.setOnClickListener(logClickListener);
            }
            // Plan mode: with materialMode off, the log button takes the shortcut button's place;
            // with it on, the shortcut button stays and gets a different label. In both cases the
            // empty button appears and the article button and second icon row are hidden.
            if(planMode){
                if(!materialMode){
                    logButton.setVisibility(View.VISIBLE);
                    shortcutButton.setVisibility(View.GONE);
                }else{
                    shortcutButton.setVisibility(View.VISIBLE);
                    shortcutButton.setText("素材库");
                }
                emptyButton.setVisibility(View.VISIBLE);
                articleButton.setVisibility(View.GONE);
                iconTwoLayout.setVisibility(View.GONE);
            }else {
                // Normal mode shows the shortcut and article buttons and hides the plan-only log
                // and empty buttons.
                shortcutButton.setVisibility(View.VISIBLE);
                articleButton.setVisibility(View.VISIBLE);
                if(showIconTwo){
                    iconTwoLayout.setVisibility(View.VISIBLE);
                }else {
                    iconTwoLayout.setVisibility(View.GONE);
                }
                logButton.setVisibility(View.GONE);
                emptyButton.setVisibility(View.GONE);
            }

            // A listener that is still null leaves its button with no click handler, so each
            // listener setter must run before the view is created.
            if (albumClickListener != null) {
                albumButton.setOnClickListener(albumClickListener);
            }

            if (takePicClickListener != null) {
                takePicButton.setOnClickListener(takePicClickListener);
            }

            if (shortcutClickListener != null) {
                shortcutButton.setOnClickListener(shortcutClickListener);
            }

            if (articleClickListener != null) {
                articleButton.setOnClickListener(articleClickListener);
            }

            if(planClickListener != null){
                planButton.setOnClickListener(planClickListener);
            }
            setContentView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setReplyInfo(int replyCount,int suportVersion){
        // Stores both values and writes them to the log at error level.
        Log.e("ChatMediaFragment","replyCount:" + replyCount + "---------suportVersion:" + suportVersion);
        this.replyCount = replyCount;
        this.supportVersion = suportVersion;
    }

    public void setAlbumClickListener(View.OnClickListener albumClickListener) {
        this.albumClickListener = albumClickListener;
    }

    /**
     * Takes effect only if set before the view is first inflated.
     */
    public void setPlanMode(boolean planMode){
        this.planMode = planMode;
    }

    public void setTakePicClickListener(View.OnClickListener takePicClickListener) {
        this.takePicClickListener = takePicClickListener;
    }

    public void setShortcutClickListener(View.OnClickListener shortcutClickListener) {
        this.shortcutClickListener = shortcutClickListener;
    }

    public void setCategory(int category) {
        this.category = category;
    }
    
    public void setDonationClickListener(View.OnClickListener donationClickListener){
        this.donationClickListener = donationClickListener;
    }

    public void setUnreadCount(int unreadCount){
        this.unreadCount = unreadCount;
    }

    public void setExtraClickListener(View.OnClickListener extraClickListener){
        this.extraClickListener = extraClickListener;
    }

    public void setIconTwoVisible(boolean show){
        this.showIconTwo = show;
    }

    public void setArticleClickListener(View.OnClickListener articleClickListener){
        this.articleClickListener = articleClickListener;
    }

    public void setDonationVisible(boolean show){
        this.showDonation = show;
    }

    public void setLogClickListener(View.OnClickListener logClickListener){
        this.logClickListener = logClickListener;
    }

    public void setPlanClickListener(View.OnClickListener planClickListener){
        this.planClickListener = planClickListener;
    }
}
