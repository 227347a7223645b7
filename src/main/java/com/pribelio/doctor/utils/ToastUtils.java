/*
 * Shows toasts. show reuses one shared Toast, so a new message replaces the text of the current
 * one, and it switches to the main thread when called from another thread. showShortToast and
 * showLongToast build a new Toast on each call and skip null or empty messages.
 */
package com.pribelio.doctor.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.doctor.app.DoctorApplication;

public class ToastUtils {
    /**
     * Created with the application context on the first show and reused after that.
     */
    private static Toast toast;

    public static void show(String content){
        showToast(content);
    }

    /**
     * 非主线程调用时切换到主线程显示
     * @param content
     */
    private static void showToast(final String content) {
        if (!AppUtils.isMainThread()){
            // Posts the same call to the main thread and returns, so the code below runs only on
            // the main thread.
            HandlerDispatcher.postOnMain(new Runnable() {
                @Override
                public void run() {
                    showToast(content);
                }
            });
            return;
        }
        if (toast == null){
            // Toast.makeText, setText and show() all run on the main thread.
            toast = Toast.makeText(
                    DoctorApplication.getInstance2(),content,Toast.LENGTH_SHORT);
        }else {
            toast.setText(content);
        }

        if (AppUtils.isMainThread()){
            toast.show();
        }else {
            HandlerDispatcher.postOnMain(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                }
            });
        }

    }

    public static void showShortToast(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

}
