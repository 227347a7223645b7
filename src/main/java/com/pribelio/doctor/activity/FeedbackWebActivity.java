/*
 * Loads a help and feedback page from the app's configured base URL into a WebView and ties a
 * StateLayout to it through BaseWebViewActivity.
 */
package com.pribelio.doctor.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseWebViewActivity;
import com.pribelio.doctor.utils.AppConfig;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;

/**
 * @description: 帮助与反馈
 */
public class FeedbackWebActivity extends BaseWebViewActivity {


    private void initWebViewListeners() {
        // Sets the inherited webView field before loadPage, so the page loads into this layout's
        // view; it must run after setContentView.
        webView = (WebView) findViewById(R.id.feedback_webview);
        String url = AppConfig.getBaseUrl() + "/p/webapp/app_doctor/help_and_feedback.html";
        loadPage(url);
        StateLayout stateLayout = (StateLayout)findView(R.id.state_layout);
        stateLayout.showDefaultStates();
        // Passes the state layout to the base class together with the same title text the header
        // uses.
        setStateLayout(stateLayout,"\u5e2e\u52a9\u4e0e\u53cd\u9988");
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerLayout) {
        super.setTitleBackListener(headerLayout);
        headerLayout.setTitle("\u5e2e\u52a9\u4e0e\u53cd\u9988");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_web);
        initWebViewListeners();
    }

}
