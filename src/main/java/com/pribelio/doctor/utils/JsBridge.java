/*
 * Receives calls from page script on a WebView thread and forwards each one, except
 * setShareConfig, to the Callback through post. post runs the step on the main thread, but only if
 * a callback is set and the activity is not finishing at that moment. setShareConfig and
 * setShareTitle also keep their argument in static fields, shared by every instance, so the last
 * page to set them wins. The callback must be set before script calls arrive, or those calls are
 * silently dropped.
 */
package com.pribelio.doctor.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * 网页中 window.mobile 的实现：网页调用这里的方法，在主线程转给页面的 Callback。
 * 分享配置和当前地址、标题保存在静态字段中，供分享和返回时使用。
 */
public class JsBridge {

    // 分享标题
    public static String shareTitle;
    // 分享配置（JSON：share_title、share_desc、share_img、share_href）
    public static String shareConfig;
    public static String currentUrl;
    public static String currentTitle;

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read only when a posted step runs, so setting or clearing it later still affects calls
     * already queued.
     */
    private Callback callback;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Runs the step on the main thread unless the page has gone.
     */
    private void post(final Runnable step) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both checks happen when the step runs, not when the script calls, because the
                // page may close in between.
                if (callback != null && !activity.isFinishing()) {
                    step.run();
                }
            }
        });
    }

    @JavascriptInterface
    public void requestPayToken() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.requestPayToken();
            }
        });
    }

    @JavascriptInterface
    public void setShareConfig(String config) {
        // The config is only stored: no callback is made and there is no thread switch; readers
        // take it from the static field.
        shareConfig = config;
    }

    @JavascriptInterface
    public void setShareTitle(final String title) {
        // The field is written at once on the script's thread, while the callback runs later on
        // the main thread.
        shareTitle = title;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onShareTitleChanged(title);
            }
        });
    }

    @JavascriptInterface
    public void showErrorState() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.showErrorState();
            }
        });
    }

    @JavascriptInterface
    public void onPageUrlChanged(final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onPageUrlChanged(url);
            }
        });
    }

    @JavascriptInterface
    public void openChat() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.openChat();
            }
        });
    }

    @JavascriptInterface
    public void onPageFailed(final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onPageFailed(url);
            }
        });
    }

    @JavascriptInterface
    public void closePage() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.closePage();
            }
        });
    }

    @JavascriptInterface
    public void setCurrentUrl(final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.setCurrentUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void openPatientList() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.openPatientList();
            }
        });
    }

    @JavascriptInterface
    public void resetTitle(final String title) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.resetTitle(title);
            }
        });
    }

    /**
     * 网页请求的动作，由页面实现
     */
    public interface Callback {
        /**
         * Every method here is called on the main thread.
         */
        void requestPayToken();

        void onShareTitleChanged(String title);

        void showErrorState();

        void onPageUrlChanged(String url);

        void openChat();

        void onPageFailed(String url);

        void closePage();

        void setCurrentUrl(String url);

        void openPatientList();

        void resetTitle(String title);
    }
}
