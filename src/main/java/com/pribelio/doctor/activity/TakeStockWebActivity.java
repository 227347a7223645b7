/*
 * Shows a statistics web page in a WebView, with the title bar following the loaded page's title.
 * onCreate sets the layout, then initWebViewListeners hands the WebView and state layout to the
 * base class before loading homeUrl.
 */
package com.pribelio.doctor.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseWebViewActivity;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.view.StateLayout;

public class TakeStockWebActivity extends BaseWebViewActivity {

    private String homeUrl = ApiUrls.doctorStatisticUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_homepage_web);

        initWebViewListeners();
    }

    @Override
    protected void onDestroy() {
        try {
            // The WebView is destroyed before super.onDestroy. Any exception is only logged, so
            // teardown continues.
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPageTitleReceived(WebView view, String title) {
        if (getTitleLayout() != null) {
            getTitleLayout().setTitle(title);
        }
    }

    public void initWebViewListeners() {
        // The WebView and state layout must both be set before loadPage runs.
        setWebView((WebView) findViewById(R.id.doctor_homepage_webview));
        StateLayout stateLayout = (StateLayout) findView(R.id.state_layout);
        stateLayout.showDefaultStates();

        setStateLayout(stateLayout, "每日盘点");
        loadPage(homeUrl);
    }
}
