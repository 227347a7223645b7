/*
 * Opens a web page whose URL comes from the launching intent, with a state layout for load states
 * and a header title taken from the page. start stores the URL under "url"; onCreate sets the
 * layout, after which initWebViewListeners reads the URL back, attaches the web view and state
 * layout, and loads it.
 */
package com.pribelio.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseWebViewActivity;
import com.pribelio.doctor.view.StateLayout;

public class MyMarkWebActivity extends BaseWebViewActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, MyMarkWebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mark_web);
        initWebViewListeners();
    }

    public void initWebViewListeners() {
        String url = getIntent().getStringExtra("url");
        setWebView((WebView) findViewById(R.id.normal_webview));
        StateLayout stateLayout = (StateLayout) findView(R.id.state_layout);
        stateLayout.showDefaultStates();
        setStateLayout(stateLayout, "我的线上咨询成绩单");
        loadPage(url);
    }

    @Override
    protected void onPageTitleReceived(WebView view, String url) {
        // Puts the received string into the header whenever the base class reports a page title,
        // if the header exists.
        if (getTitleLayout() != null)
            getTitleLayout().setTitle(url);
    }

    @Override
    protected void onDestroy() {
        // Any exception from destroying the web view is printed, so super.onDestroy still runs.
        try {
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
