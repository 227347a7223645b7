/*
 * Shows a doctor's homepage in a web view and lets the user share it. On creation it asks an API
 * for the page URL, using the doctor id from the "uin" intent extra, and loads that URL once it
 * arrives. Each page title update puts a share button in the header. Tapping it runs scripts that
 * report the title, summary and image, then opens the share window one second later with the
 * fields gathered so far. The share SDK starts in onCreate and stops in onDestroy.
 */
package com.pribelio.doctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.VolleyWebViewActivity;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.utils.volley.ErrorMessages;
import com.pribelio.doctor.utils.volley.VolleyRequest;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;

import org.json.JSONObject;

public class DoctorHomePageWebActivity extends VolleyWebViewActivity {
    private int doctorId;
    //Share
    private Handler handler;
    private String shareTitle;
    private String shareSummary;
    private String shareImageUrl;
    private String pageUrl;

    private String doctorDetailUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("DoctorHomePageWebActivity","DoctorHomePageWebActivity onCreate");
        setContentViewWithState(R.layout.activity_doctor_homepage_web, true);
        initShareSDK();
        handler = new Handler();
        // Falls back to 0 if the extra is missing, and that value is still sent to the API.
        doctorId = getIntent().getIntExtra("uin", 0);
        initWebViewListeners();
    }

    private void initWebViewListeners() {
        showLoadingState();
        // For a doctorId of 42 this becomes the base URL followed by "?doctor_id=42".
        String url = ApiUrls.doctorDetailUrl + "?" + "doctor_id=" + doctorId;
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If "result" is missing, optJSONObject gives null and the call on it throws.
                    // The catch below then shows a toast and closes the activity.
                    doctorDetailUrl = jsonObject.optJSONObject("result").optString("doctor_detail_url");
                    LogUtil.verbose("devlog", "mUrl-->" + doctorDetailUrl);
                    // An empty URL shows a toast but keeps the activity open, and showContent
                    // below runs in both cases.
                    if (!TextUtils.isEmpty(doctorDetailUrl)) {
                        showDoctorPage();
                    } else {
                        ToastUtils.showShortToast(DoctorHomePageWebActivity.this, "获取医生主页失败");
                    }
                    showContent();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(DoctorHomePageWebActivity.this, "获取医生主页失败");
                    finish();
                }
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
                // A network error only shows a toast mapped from the error code.
                ToastUtils.showShortToast(context, ErrorMessages.getErrorMessage(errorCode));
            }
        });
        addRequest(request);
    }

    private void loadPreviousPage() {
        // Cleared so that fields from an earlier share are not reused if a script reports nothing.
        shareTitle = "";
        shareSummary = "";
        shareImageUrl = "";
        // Each script prefers an element with a dedicated share id. If there is none, it falls
        // back to the document title, the author_summary element or the first author_headimg
        // image.
        webView.loadUrl("javascript:( function () { var resultSrc = document.getElementById(\"pribelio_share_title\"); if(resultSrc == null){window.mobile.getShareTitleInfo(document.title);}else{window.mobile.getShareTitleInfo(resultSrc.innerHTML); } } ) ()");
        webView.loadUrl("javascript:( function () { var resultSrc = document.getElementById(\"pribelio_share_desc\"); if(resultSrc == null){window.mobile.getShareSummaryInfo(document.getElementById(\"author_summary\").innerHTML);}else{window.mobile.getShareSummaryInfo(resultSrc.innerHTML);} } ) ()");
        webView.loadUrl("javascript:( function () { var resultSrc = document.getElementById(\"pribelio_share_headimg\"); if(resultSrc == null){window.mobile.getShareImageInfo(document.getElementsByClassName(\"author_headimg\")[0].getAttribute('src'));}else{window.mobile.getShareImageInfo(resultSrc.getAttribute('src'));} } ) ()");
        // Give the page scripts time to report the share fields before sharing
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removes tabs and newlines from the reported title.
                shareTitle = shareTitle.replaceAll("\t|\n", "");
                showShareWindow(webView, null, shareTitle, shareSummary, shareImageUrl, pageUrl);
            }
        }, 1000);
    }

    @Override
    protected void onPageTitleReceived(WebView view, String title) {
        if (getTitleLayout() != null)
            getTitleLayout().setBackListener(backClickListener).setTitle(title).setRightIcon(R.mipmap.btn_share1).setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPreviousPage();
                }
            });
        // Keeps the current page address as the link to share.
        pageUrl = view.getUrl();
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout layout) {
        super.setTitleBackListener(layout);
        layout.setTitle("医生主页");
    }

    @Override
    protected void onPageUrlChanged(String url) {
        shareTitle = url;
    }

    @Override
    protected void loadHistoryPage(String url, String title) {
        // The given URL becomes the shared link, and the header gets the same share action as in
        // onPageTitleReceived.
        pageUrl = url;
        if (getTitleLayout() != null)
            getTitleLayout().setBackListener(backClickListener).setTitle(title).setRightIcon(R.mipmap.btn_share).setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPreviousPage();
                }
            });
    }

    @Override
    protected void onShareTitleChanged(String shareTitle) {
        shareSummary = shareTitle;
    }

    @Override
    protected void onPageFailed(String url) {
        shareImageUrl = url;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopShareSDK();
    }

    public void showDoctorPage() {
        // The web view and state layout are handed to the base class before loadPage, and only
        // after the API has returned a URL.
        WebView webView = (WebView) findViewById(R.id.doctor_homepage_webview);
        setWebView(webView);
        StateLayout stateLayout = (StateLayout) findView(R.id.state_layout);
        stateLayout.showDefaultStates();
        setStateLayout(stateLayout, "医生主页");
        loadPage(doctorDetailUrl);
    }
}
