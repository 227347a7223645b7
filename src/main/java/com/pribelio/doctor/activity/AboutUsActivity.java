/*
 * Shows the about-us screen: after base setup it sets the layout and title, then loads a bundled
 * protocol HTML page from the app assets into a WebView.
 */
package com.pribelio.doctor.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseFragmentActivity;

/**
 * 关于我们
 * 
 */

public class AboutUsActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setTitleText(getStringRes(R.string.title_about_us));

		loadProtocolPage();
	}
	
	private void loadProtocolPage() {
		WebView protocolWebView = (WebView) this.findViewById(R.id.protocal_webview);
		
		protocolWebView.loadUrl("file:///android_asset/about/protocol.html");
		protocolWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView web, String url) {
				// Returning true cancels every link navigation, so the WebView stays on the
				// protocol page.
				return true;
			}
		});
	}
			
}
