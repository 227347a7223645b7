/*
 * Bottom sheet that shares a title, text, link and optional image to WeChat, WeChat Moments, QQ or
 * Sina Weibo through ShareSDK. A button click first starts the animated dismissal. It then shares
 * at once or, when a resource key is set, loads that resource through FileCacheManager and uses
 * the returned path as the image. The window is also ShareSDK's action listener for each platform
 * it shares to: it turns the outcome into toasts and, on success, posts a listener call to the
 * main thread. Each share reads the fields when the click happens, so the setters must run before
 * that.
 */
package com.pribelio.doctor.view.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseCommonActivity;
import com.pribelio.doctor.download.FileCacheManager;
import com.pribelio.doctor.utils.ToastUtils;

import java.util.HashMap;

public class ShareWindow extends PopupWindow implements View.OnClickListener, PlatformActionListener {
    private Context context;
    private View coverView;
    private View contentView;
    private Animation showAnimation;
    private Animation hideAnimation;
    private ShareListener listener;
    private String title;
    private String text;
    private String url;
    private String imageUrl;
    /**
     * When non-empty, a share button fetches this resource first and replaces imageUrl with its
     * local path.
     */
    private String resourceKey;

    public ShareWindow(Activity context, ShareListener listener){
        super(context);
        this.context = context;
        this.listener = listener;
        View view = View.inflate(context,R.layout.window_share, null);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_share_qq).setOnClickListener(this);
        view.findViewById(R.id.btn_share_we_chat).setOnClickListener(this);
        view.findViewById(R.id.btn_share_we_chat_moments).setOnClickListener(this);
        view.findViewById(R.id.btn_share_sina).setOnClickListener(this);

        coverView = view.findViewById(R.id.cover);
        // A tap on the dimmed cover closes the sheet like the cancel button and shares nothing.
        coverView.setOnClickListener(this);
        contentView = view.findViewById(R.id.content);

        // These two animations drive the sheet's entry and exit; the show overrides and dismiss
        // apply them to the content view.
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.abc_slide_in_bottom);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.abc_slide_out_bottom);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(0);//不设置动画，自定义
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    private void shareToWeChat(){
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);//设置分享的内容形式为网页
        sp.setTitle(title);
        sp.setText(text);
        // An empty imageUrl leaves the image unset, so the share goes out without a picture.
        if(!TextUtils.isEmpty(imageUrl)){
            sp.setImageUrl(imageUrl);
        }
        sp.setUrl(url);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(this);
        wechat.share(sp);
    }

    private void shareToMoments(){
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);//设置分享的内容形式为网页
        sp.setTitle(title);
        sp.setText(text);
        if(!TextUtils.isEmpty(imageUrl)){
            sp.setImageUrl(imageUrl);
        }
        sp.setUrl(url);
        Platform wxMid = ShareSDK.getPlatform(WechatMoments.NAME);
        wxMid.setPlatformActionListener(this);
        wxMid.share(sp);
    }

    private void shareToQq(){
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(text);
        if(!TextUtils.isEmpty(imageUrl)){
            sp.setImageUrl(imageUrl);
        }
        // QQ takes the link through setTitleUrl and gets no share type, unlike the two WeChat
        // targets.
        sp.setTitleUrl(url);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(this);
        qq.share(sp);
    }

    private void shareToWeibo(){
        // Shortens text to its first 40 characters plus "...", so 50 characters become 43. The
        // field itself is overwritten, so any later share from this window sends the shortened
        // text.
        if(!TextUtils.isEmpty(text) && (text.length() > 40)){
            text = text.substring(0,40) + "...";
        }
        // Weibo receives only setText, so title, a full-width colon, the text, the app mention and
        // the url are joined into that one string.
        String weiboString = String.format("%s (@示例应用 app)%s", title+" ："+text, url);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(weiboString);
        if(!TextUtils.isEmpty(imageUrl)){
            sp.setImageUrl(imageUrl);
        }
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(this);
        weibo.share(sp);
    }

    // 分享类型：1 微信，2 朋友圈，3 新浪微博，4 QQ
    private void dispatchShare(View v){
        // Stays -1 for the cancel button and the cover, so those clicks share nothing and never
        // reach the listener.
        int type = -1;
        switch (v.getId()) {
            case R.id.btn_share_we_chat:
                type = 1;
                shareToWeChat();
                break;
            case R.id.btn_share_we_chat_moments:
                type = 2;
                shareToMoments();
                break;
            case R.id.btn_share_qq:
                type = 4;
                shareToQq();
                break;
            case R.id.btn_share_sina:
                type = 3;
                shareToWeibo();
                break;
        }
        if(listener != null && type != -1){
            listener.onItemSelected(type);
        }
    }

    private void fetchAndShare(final View v){
        // The loading dialog appears only when the window was built on a BaseCommonActivity; other
        // contexts wait with no feedback.
        showLoading();
        // The path from the result replaces imageUrl before dispatchShare runs, so the fetched
        // file becomes the shared image.
        FileCacheManager.getInstance(context).loadResource(resourceKey, 2, new FileCacheManager.CacheCallback() {
            @Override
            public void onResult(String key, String path, boolean unChecked) {
                hideLoading();
                imageUrl = path;
                dispatchShare(v);
            }
        });
    }

    private void showLoading(){
        if(context instanceof BaseCommonActivity){
            ((BaseCommonActivity)context).showLoadingDialog();
        }
    }

    private void hideLoading(){
        if(context instanceof BaseCommonActivity){
            ((BaseCommonActivity)context).dismissLoadingDialog();
        }
    }

    private void showToast(final String message){
        // Toasts are posted to the main thread so they can be raised from whichever thread
        // ShareSDK calls back on.
        HandlerDispatcher.postOnMain(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(context, message);
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setResourceKey(String key) {
        resourceKey = key;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void dismiss() {
        // Plays the slide-out and fades the cover to transparent over the same duration, then runs
        // the real dismiss once that time has passed; exceptions from that delayed dismiss are
        // caught and printed.
        contentView.startAnimation(hideAnimation);
        coverView.animate().alpha(0).setDuration(hideAnimation.getDuration()).start();
        coverView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ShareWindow.super.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, hideAnimation.getDuration());
    }

    @Override
    public void onCancel(Platform platform, int i) {
        showToast("您取消了分享");
    }

    @Override
    public void onClick(View v) {
        // The close animation starts before sharing, and the window is truly removed only after
        // hideAnimation's duration, so the share or resource fetch begins while it is still
        // closing.
        dismiss();
        // Cancel and cover skip the fetch even when a resource key is set.
        if(TextUtils.isEmpty(resourceKey) || v.getId() == R.id.btn_cancel || v == coverView){
            dispatchShare(v);
        }else{
            fetchAndShare(v);
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        showToast("分享成功");
        // onSuccess is also posted to the main thread, separately from the toast.
        if(listener != null){
            HandlerDispatcher.postOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Every stack frame of the failure is logged at debug level before the message is chosen.
        StackTraceElement[] ex = throwable.getStackTrace();
        for (StackTraceElement st: ex) {
            LogUtil.debug("ShareWindow", st.toString());
        }
        // A missing WeChat client gets its own message only on the WeChat and Moments platforms;
        // every other failure shows the generic one.
        if((platform.getName().equals(Wechat.NAME) || platform.getName().equals(WechatMoments.NAME))
                && (throwable instanceof WechatClientNotExistException)){
            showToast("您没有安装微信");
        }else{
            showToast("分享失败");
        }
    }

    @Override
    public void showAsDropDown(@NonNull View anchor, int xoff, int yoff) {
        // Both show paths start the slide-in on the content and fade the cover to 50% opacity over
        // 200 ms once the window is placed.
        super.showAsDropDown(anchor, xoff, yoff);
        contentView.startAnimation(showAnimation);
        coverView.animate().alpha(0.5f).setDuration(200).start();
    }

    @Override
    public void showAtLocation(@NonNull View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        contentView.startAnimation(showAnimation);
        coverView.animate().alpha(0.5f).setDuration(200).start();
    }

    public interface ShareListener {
        void onSuccess();
        void onItemSelected(int shareType);
    }
}
