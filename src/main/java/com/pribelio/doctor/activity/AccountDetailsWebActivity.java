/*
 * Shows the user's bill page inside a WebView. onCreate sets the layout and then calls
 * initWebView, which hands the WebView and its state layout to the base class before loading the
 * bill URL.
 */
package com.pribelio.doctor.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseWebViewActivity;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;

/**
 * 账单详情，通过webview
 */
public class AccountDetailsWebActivity extends BaseWebViewActivity {
	private String webUrl = ApiUrls.billUrl;
    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerLayout) {
        super.setTitleBackListener(headerLayout);
        headerLayout.setTitle("我的账单");
    }

    /**
     * 初始化webview
     */
    public void initWebView() {
        setWebView((WebView) findViewById(R.id.account_details_webview));
        StateLayout stateLayout = (StateLayout) findView(R.id.state_layout);
        // The default states are set up before the layout is registered with the base class,
        // together with its "账单" label.
        stateLayout.showDefaultStates();
        setStateLayout(stateLayout, "账单");
        // webUrl is the field set from ApiUrls.billUrl when the activity is built, so every launch
        // loads the same page.
        loadPage(webUrl);// 加载
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("AccountDetailsWebActivity", "AccountDetailsWebActivity onCreate");
        setContentView(R.layout.activity_account_details_web);
        initWebView();
    }
}
