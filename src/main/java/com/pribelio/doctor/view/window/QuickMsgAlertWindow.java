/*
 * Short banner that slides in at the top under a header view, shows an avatar and a message, and
 * hides itself after a delay. A Handler bound to the constructing thread's looper carries the
 * single auto-hide message (what = 1). show posts that message, dismiss cancels it, and a repeated
 * show while the banner is visible pushes it back. Taps on the banner go to the click listener.
 */
package com.pribelio.doctor.view.window;

import com.pribelio.common.util.DensityUtils;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.view.HeaderTitleLayout;

/**
 * 快速信息提醒窗口。
 */
public class QuickMsgAlertWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private ImageView avatarView;// head
    private TextView messageText;// content
    private HeaderTitleLayout headerTitleLayout;
    private AlertClickListener clickListener;
    /**
     * Message 1 hides the window only when the Activity is not finishing and the window is still
     * showing; context is cast to Activity here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (context != null && !((Activity) context).isFinishing()) {
                        if (isShowing()) {
                            hide();
                        }
                    }
                    break;
            }
        }
    };

    public QuickMsgAlertWindow(Context context) {
        super();
        this.context = context;
        initView();
    }

    private void initView() {
        View view = View.inflate(context, R.layout.window_quick_msg_alert, null);
        setContentView(view);
        view.findViewById(R.id.alert_msg_layout).setOnClickListener(this);
        avatarView = (ImageView) view.findViewById(R.id.img_user_head);
        messageText = (TextView) view.findViewById(R.id.text_msg_content);
        initWindowSize();
    }

    private void initWindowSize() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtils.dpToPx(50f));
        setAnimationStyle(R.style.window_slide_in_out);
        // Not focusable, so the screen below keeps key input while the banner is up, and touches
        // outside the banner are allowed.
        setFocusable(false);
        setOutsideTouchable(true);
    }

    @Override
    public void dismiss() {
        // Removing the pending hide stops it from firing after the window has already been
        // dismissed by hand.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        super.dismiss();
    }

    public void hide() {
        dismiss();
    }

    public void setHeaderTitleLayout(HeaderTitleLayout header) {
        headerTitleLayout = header;
    }

    public void setClickListener(AlertClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * @param headUrl  头像地址，
     * @param message  信息内容，
     * @param listener 点击监听，为空时保留原有监听
     */
    public void setContent(String headUrl, String message, AlertClickListener listener) {
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        // The avatar is reloaded on every call, while a null or empty message leaves the previous
        // text on screen.
        ImageLoader.displayImage(avatarView, headUrl);
        if (listener != null) {
            setClickListener(listener);
        }
    }

    public void show() {
        if (!isShowing()) {
            // The banner is placed relative to headerTitleLayout, so setHeaderTitleLayout has to
            // be called before the first show.
            showAtLocation(headerTitleLayout, Gravity.TOP, 0, 0);
            handler.sendEmptyMessageDelayed(1, 3400);
        } else {
            // Example: the banner is shown at t=0 with the hide due at 3400 ms; a second show at
            // t=1000 moves the hide to t=4000. If no hide is pending, nothing is rescheduled.
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onAlertClick();
        }
    }

    public interface AlertClickListener {
        void onAlertClick();
    }
}
