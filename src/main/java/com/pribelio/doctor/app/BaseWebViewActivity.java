/*
 * Hosts a page in a WebView and keeps the title bar, back navigation and a JavaScript bridge in
 * step with it. Subclasses must hand over the WebView through setWebView before calling loadPage,
 * and may add a StateLayout through setStateLayout. loadPage builds the shared state (history
 * list, title map, Gson, bridge), applies the settings and loads the HTTPS form of the URL, and
 * only then installs the listeners. Each reported page title is appended to urlHistory and mapped
 * in urlTitles, and back navigation pops that list to restore the previous title. The empty hook
 * methods let subclasses react to bridge events such as URL changes, share titles and failures.
 */
package com.pribelio.doctor.app;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.ShareSDK;

import com.pribelio.common.util.AnalyticsReporter;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.PatientListActivity;
import com.pribelio.doctor.bean.BillCallBackInfo;
import com.pribelio.doctor.bean.article.ArticleWrap;
import com.pribelio.doctor.hx.activity.HXFeedbackActivity;
import com.pribelio.doctor.protocol.TokenRequest;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.JsBridge;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.window.ShareWindow;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseWebViewActivity extends BaseActivity implements Request.FailResponseListner{
    /**
     * Set from outside through setWebView; loadPage does nothing while it is null, and onDestroy
     * destroys and clears it.
     */
    protected WebView webView;
    /**
     * One entry per received title, in order, so a page that reports its title twice appears
     * twice; created in loadPage and nulled in onDestroy.
     */
    private List<String> urlHistory;
    /**
     * Holds only the latest title for each URL, so a URL that is visited again keeps just its
     * newest title.
     */
    private Map<String,String> urlTitles;
    /**
     * When false, neither a new page title nor a history step touches the title layout or its back
     * listener.
     */
    protected boolean shareEnabled = true;
    /**
     * Created on the first showShareWindow call and reused afterwards, so the listener passed on
     * any later call is ignored.
     */
    private ShareWindow sharePopup;
    protected Gson gson;
    /**
     * Created in loadPage only if a subclass has not already supplied one, and exposed to page
     * scripts under the name mobile.
     */
    protected JsBridge mobileInterface;
    protected StateLayout stateLayout;
    /**
     * Back handler for the title layout, with the same logic as onBackPressed.
     */
    protected View.OnClickListener backClickListener;
    /**
     * Shown instead of the page's own title while the state layout is in the error state.
     */
    private String defaultTitle;
    ArticleWrap.Article article;


    private String toHttpsUrl(String url) {
        if (url.startsWith("http") || url.startsWith("https")) {
            if (!url.startsWith("https")) {
                return url.replaceFirst("http", "https");
            }
        }
        return url;
    }

    /**
     * Needs mobileInterface and the collections to exist already, which loadPage guarantees by
     * calling this last.
     */
    private void initWebViewListeners() {
        backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    // History is popped after goBack, so the title bar shows the entry that is now
                    // on top of urlHistory.
                    loadPreviousPage();
                } else {
                    finish();
                }
            }
        };
        mobileInterface.setCallback(new JsBridge.Callback() {
            @Override
            public void requestPayToken() {
                BaseWebViewActivity.this.requestPayToken();
            }

            @Override
            public void onShareTitleChanged(String title) {
                BaseWebViewActivity.this.onShareTitleChanged(title);
            }

            @Override
            public void showErrorState() {
                if (stateLayout != null)
                    // 1: error state
                    stateLayout.showState(1);
            }

            @Override
            public void onPageUrlChanged(String url) {
                BaseWebViewActivity.this.onPageUrlChanged(url);
            }

            @Override
            public void openChat() {
                HXFeedbackActivity.start(BaseWebViewActivity.this);
            }

            @Override
            public void onPageFailed(String url) {
                BaseWebViewActivity.this.onPageFailed(url);
            }

            @Override
            public void closePage() {
                finish();
            }

            @Override
            public void setCurrentUrl(String url) {
                // A static field on JsBridge, so the value is shared by every page that uses the
                // bridge.
                JsBridge.currentUrl = url;
            }

            @Override
            public void openPatientList() {
               startActivityClass(PatientListActivity.class);
            }

            @Override
            public void resetTitle(String title) {
                JsBridge.currentTitle = title;
                LogUtil.verbose("alex","resetTitle :"+title);

            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (stateLayout != null) {
                    // error state shows the default title
                    if(stateLayout.getCurrentState() == 1) {
                        title = defaultTitle;
                    }
                }
                // The URL is recorded against the title after the title layout is updated; in the
                // error state the recorded title is defaultTitle, not the page's own.
                onPageTitleReceived(view,title);
                urlHistory.add(view.getUrl());
                urlTitles.put(view.getUrl(), title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.debug("BaseWebViewActivity","onPageFinished");


            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.debug("BaseWebViewActivity","onPageStarted");

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.debug("BaseWebViewActivity","onReceivedError");
                // Stopping and blanking the view keeps a partial page or the built-in error page
                // from showing under the error state layout.
                view.stopLoading();
                view.clearView();
                if(stateLayout != null){
                  stateLayout.showState(1);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load; it never proceeds.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.debug("BaseWebViewActivity","shouldOverrideUrlLoading url" + "-->" + url);
                // Every navigation is loaded inside this same WebView instead of being handed to
                // another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Drops the newest history entry (the page just left) and shows the title of the entry below
     * it. For example, [A, B] becomes [A] and loadHistoryPage receives A with its stored title.
     * With one entry or none, the method only removes what is there and leaves the title
     * unchanged.
     */
    private void loadPreviousPage() {
        int k = urlHistory.size();
        if (k > 0) {
            urlHistory.remove(k - 1);
        }
        int i = urlHistory.size();
        if (i > 0) {
            String currentUrl = urlHistory.get(i - 1);
            String title = urlTitles.get(currentUrl);
            loadHistoryPage(currentUrl, title);
        }
    }

    /**
     * Fetches a pay token and passes it to the page by calling its callBackTokenInformation
     * function with the token serialised as JSON. A null token sends nothing, and failures go to
     * onFailure.
     */
    private void requestPayToken() {
        TokenRequest tokenRequest = new TokenRequest(this);
        tokenRequest.registerListener(451, new Request.SuccessResponseListner<String>() {
            @Override
            public void onSucess(int tag, String tokenId) {

                if (tokenId != null) {
                    BillCallBackInfo callBackInfo = new BillCallBackInfo();
                    callBackInfo.setToken(tokenId);
                    String info = gson.toJson(callBackInfo);
                    // WebView calls must run on the UI thread, so the script call is posted there;
                    // webView is checked again because onDestroy may have nulled it by then.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null && info != null) {
                                webView.loadUrl("javascript:callBackTokenInformation(" + info + ")");
                            }
                        }
                    });
                }
            }
        }, this);
        tokenRequest.submit();
    }


    /**
     * Runs on the first load and again on every reload from the error state.
     */
    private void configWebSettings() {
        WebSettings setting = webView.getSettings();
        setting.setLoadWithOverviewMode(true);  //如果页面过大，适应webview的大小
        setting.setDefaultTextEncodingName("utf-8");//设置网页字符编码
        setting.setJavaScriptEnabled(true);// 设置js可用
        String userAgent = setting.getUserAgentString();
        setting.setUseWideViewPort(true);//扩大比例缩放
        // Pages are always fetched from the network, never from the WebView cache.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Appends the app version and the literal text netType to the WebView's default user agent
        // string.
        setting.setUserAgentString(userAgent + ";doctormedexa/" + Tools.getVersionName(context) + " " + "netType");
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later an HTTPS page may not load HTTP sub-resources; older versions
            // keep the WebView default.
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * Without a network only a toast is shown; otherwise the shared popup is filled with the given
     * text, title, resource key and URL, then shown at the bottom of view.
     */
    protected void showShareWindow(View view, ShareWindow.ShareListener shareListener,String destTitle,String title,String resourceKey,String url){
        LogUtil.verbose("alex","showShareWindow");
        if(!AnalyticsReporter.isNetworkAvailable(context)){
            ToastUtils.showShortToast(context,"请检查您的网络");
        }else {
            if (sharePopup == null) {
                sharePopup = new ShareWindow(this,shareListener);
            }
            LogUtil.verbose("alex","showShareWindow----"+destTitle+",,,"+resourceKey);
            sharePopup.setText(destTitle);
            sharePopup.setTitle(title);
            sharePopup.setResourceKey(resourceKey);
            sharePopup.setUrl(url);
            sharePopup.showAtLocation(view,
                    Gravity.BOTTOM, 0, 0);
        }
    }
    public void setWebView(WebView v) {
        webView = v;
    }

    protected void onPageTitleReceived(WebView webView, String title) {
        if (shareEnabled && getTitleLayout() != null) {
            getTitleLayout().setTitle(title)
                    .setBackListener(backClickListener);
        }
    }

    /**
     * Must be called before loadPage for the error state and the default title to take effect.
     */
    public void setStateLayout(StateLayout layout,String defaultTitle) {
        stateLayout = layout;
        stateLayout.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int oldState) {
                // reload from the error state (1), showing state 0 meanwhile
                if (oldState == 1) {
                    stateLayout.showState(0);
                    // Settings are applied again before the failed page reloads.
                    configWebSettings();
                    webView.reload();
                }
            }
        });
        this.defaultTitle = defaultTitle;

    }
    protected void onPageUrlChanged(String url){

    }

    /**
     * Called when stepping back through history with the stored title, which is null if no title
     * was recorded for that URL.
     */
    protected void loadHistoryPage(String url, String title) {
        if (shareEnabled && getTitleLayout() != null) {
            getTitleLayout().setTitle(title)
                    .setBackListener(backClickListener);
        }
    }


    protected void onShareTitleChanged(String mTitle) {

    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    protected void onPageFailed(String url) {

    }

    /**
     * Each call resets the history, titles and article holder, so history never spans two loadPage
     * calls.
     */
    protected void loadPage(String url) {
        if (webView == null || url == null) {
            return;
        }
        urlTitles = new HashMap<>();
        urlHistory = new ArrayList<>();
        article = new ArticleWrap.Article();
        gson = new Gson();
        configWebSettings();
        if (mobileInterface == null) {
            mobileInterface = new JsBridge(this);
        }
        // The bridge is registered before the first load so that page scripts can reach it from
        // the start.
        webView.addJavascriptInterface(mobileInterface, "mobile");
        LogUtil.verbose("alex", "父类:url:" + toHttpsUrl(url));
        webView.loadUrl(toHttpsUrl(url));
        initWebViewListeners();
    }

    protected void initShareSDK() {
        ShareSDK.initSDK(this);
    }

    protected void stopShareSDK() {
        ShareSDK.stopSDK(this);
    }

    /**
     * Falls back to the default back behaviour when there is no WebView or no earlier page.
     */
    @Override
    public void onBackPressed() {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                loadPreviousPage();
            } else {
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed after the parent's teardown; if destroy throws, the exception
        // is printed and webView stays set.
        super.onDestroy();
        if (webView != null) {
            try {
                webView.destroy();
                webView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(urlHistory != null){
            urlHistory = null;
        }
        if(mobileInterface != null){
            mobileInterface = null;
        }
    }

    /**
     * Failure handler for the token request. A status above -4 shows the generic network-error
     * text; otherwise the message passed in is shown, so -5, for example, shows errorMessage.
     */
    @Override
    public void onFailure(int stateCode, int httpStatusCode, int errorCode, String errorMessage) {
        if (httpStatusCode > -4)
            ToastUtils.showLongToast(context, getStringRes(R.string.network_exception));
        else
            ToastUtils.showLongToast(context, errorMessage);
    }
}
