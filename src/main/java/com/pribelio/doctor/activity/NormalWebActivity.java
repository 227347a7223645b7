/*
 * Loads a URL from the launching intent into a web view, with an optional fixed title and a flag
 * that is passed on to setShareEnabled. The header shows a placeholder title while loading, and an
 * intent title, when one is given, replaces it.
 */
package com.pribelio.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseWebViewActivity;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;

public class NormalWebActivity extends BaseWebViewActivity {
    private String title;

    public static void start(Context context, String url) {
        // The short form passes true and an empty title, so the header keeps its placeholder.
        NormalWebActivity.start(context, url, true, "");
    }

    public static void start(Context context, String url, boolean isTitleAutoUpdate, String title) {
        Intent intent = new Intent(context, NormalWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isTitleAutoUpdate", isTitleAutoUpdate);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_web);
        initWebViewListeners();
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerTitleLayout) {
        super.setTitleBackListener(headerTitleLayout);
        // Placeholder title shown until a non-empty intent title replaces it.
        headerTitleLayout.setTitle("加载中...");
    }

    private void toHttpsUrl(String title) {
        if (getTitleLayout() != null) {
            getTitleLayout().setTitle(title);
        }
    }

    private void initWebViewListeners() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // The isTitleAutoUpdate extra defaults to true when absent, and here it is the value that
        // switches sharing on or off.
        setShareEnabled(intent.getBooleanExtra("isTitleAutoUpdate", true));
        title = intent.getStringExtra("title");
        // An empty or missing title leaves the header as it was.
        if (!TextUtils.isEmpty(title)) {
            toHttpsUrl(title);
        }

        setWebView((WebView) findViewById(R.id.normal_webview));
        StateLayout stateLayout = (StateLayout) findView(R.id.state_layout);
        stateLayout.showDefaultStates();
        // An empty string is passed as the state layout title.
        setStateLayout(stateLayout, "");
        loadPage(url);
    }

}
