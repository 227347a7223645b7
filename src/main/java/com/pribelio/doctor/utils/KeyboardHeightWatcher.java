/*
 * Detects the soft keyboard by listening to global layout passes of a root view and comparing the
 * root view height with the window's visible frame. A difference above the status bar height
 * counts as shown, and callbacks fire only when that state changes. attach must come before any
 * callback, since it sets the listener and registers the layout listener; detach unregisters it.
 */
package com.pribelio.doctor.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.reflect.Field;

/**
 * 键盘输入框监视器
 */
public class KeyboardHeightWatcher {
    private Context context;
    /**
     * 首次弹出的键盘高度
     */
    private int keyboardHeight;
    private ViewGroup rootView;
    private KeyboardListener listener;
    /**
     * 状态栏高度
     */
    private int statusBarHeight;
    /**
     * 键盘是否显示
     */
    private boolean keyboardShown;


    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            // Example: a root height of 1920 with a visible frame from top 72 to bottom 1100 gives
            // 1920 - 1028 = 892, which is keyboard plus status bar. With a 72 px status bar the
            // keyboard height becomes 820.
            int displayHeight = rootView.getRootView().getHeight() - (r.bottom - r.top);   //键盘高度+状态栏高度

            // Set only once, from the first layout in which the keyboard is up; later size changes
            // do not update it.
            if (keyboardHeight == 0) {
                if (displayHeight > statusBarHeight) {
                    keyboardHeight = displayHeight - statusBarHeight;
                }
            }
            // Repeated layouts with the keyboard up do not call onKeyboardShown again.
            if (keyboardShown) {    //键盘已显示
                if (displayHeight <= statusBarHeight){  //说明键盘已经消失
                    keyboardShown = false;
                    listener.onKeyboardHidden();
                }
            } else {        //键盘未显示
                if (displayHeight > statusBarHeight) {  //说明键盘已经显示
                    keyboardShown = true;
                    listener.onKeyboardShown();
                }
            }

        }
    };

    public KeyboardHeightWatcher(Context context, ViewGroup rootView) {
        this.context = context;
        this.rootView = rootView;
        statusBarHeight = getStatusBarHeight(context);
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c;
        Object obj;
        Field field;
        int x, sbar = 0;
        try {
            // Reads the platform's internal status bar dimension id by reflection and converts it
            // to pixels. Any failure leaves the result at 0, and then any positive height
            // difference counts as keyboard shown.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbar;
    }

    public void detach() {
        // removeOnGlobalLayoutListener exists only from API 16, so older devices use the earlier
        // method name.
        if (Build.VERSION.SDK_INT < 16) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        } else {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public void attach(KeyboardListener listener) {
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public interface KeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
