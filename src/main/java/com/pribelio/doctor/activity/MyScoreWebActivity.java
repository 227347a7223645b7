/*
 * Shows the points page at a fixed ApiUrls address in a web view and adds a header button that
 * opens MyMarkWebActivity on the points orders URL. onCreate sets the layout, attaches the web
 * view and state layout, and loads the page; the header title and button are set in
 * onPageTitleReceived.
 */
package com.pribelio.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseWebViewActivity;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.view.StateLayout;

public class MyScoreWebActivity extends BaseWebViewActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, MyScoreWebActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mark_web);
        initWebViewListeners();
    }

    public void initWebViewListeners() {
        setWebView((WebView) findViewById(R.id.normal_webview));
        StateLayout stateLayout = (StateLayout) findView(R.id.state_layout);
        stateLayout.showDefaultStates();
        setStateLayout(stateLayout, "我的积分");
        loadPage(ApiUrls.scanPointsUrl);
    }

    @Override
    protected void onPageTitleReceived(WebView view, String url) {
        // Runs on each received title, so the right text and its listener are set again every
        // time; the listener goes on whatever object setRightText returns.
        if (getTitleLayout() != null) {
            getTitleLayout().setTitle(url);
            getTitleLayout().setRightText("积分兑换").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the orders URL in a new MyMarkWebActivity, which loads it from its
                    // intent.
                    MyMarkWebActivity.start(MyScoreWebActivity.this, ApiUrls.scanPointsOrdersUrl);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from destroying the web view is printed, so super.onDestroy still
            // runs.
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
