/*
 * Shows a web page in a WebView, opened through startDetail with a URL, title, title-update flag
 * and a numeric flag. loadPreviousPage reads the extras, sets up the web view and state layout,
 * and loads the URL. When the page title arrives and sharing is enabled, the header shows
 * JsBridge.shareTitle if flag is 1 and the passed title otherwise, and a share button is added.
 * Sharing reads JsBridge.shareConfig JSON and falls back to a default title and description. The
 * share SDK is started in onCreate and stopped in onDestroy.
 */
package com.pribelio.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseWebViewActivity;
import com.pribelio.doctor.bean.article.ArticleWrap;
import com.pribelio.doctor.utils.JsBridge;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectDetailActivity extends BaseWebViewActivity {
    private String url;
    private ArticleWrap.Article article;
    private long flag;
    private String title;
    public static void startDetail(Context context, String url, boolean titleAutoUpdate, String title, long flag) {
        Intent intent = new Intent(context, SubjectDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title",title);
        intent.putExtra("isTitleAutoUpdate",titleAutoUpdate);
        intent.putExtra("flag",flag);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_detail);
        initShareSDK();	//初始化分享
        loadPreviousPage();
        initWebViewListeners();
    }

	private JSONObject shareJsonObject;
    private void showShare() {
        try {
			String shareConfig = JsBridge.shareConfig;
			// The share config is parsed on the first share and the same object is reused for
			// later shares.
			if(shareJsonObject == null) {
				shareJsonObject = new JSONObject(shareConfig);
			}
			// optString returns an empty string for a missing key, so an absent title or
			// description falls back to the defaults below.
			String share_title = shareJsonObject.optString("share_title");
			String share_desc = shareJsonObject.optString("share_desc");
			String share_img = shareJsonObject.optString("share_img");
			if (share_title.length() == 0 || share_title == null) {
				share_title = "示例课堂";
			}

			if (share_desc.length() == 0 || share_desc == null) {
				share_desc = "掌握实用问诊技巧，学习最新品牌塑造方法，你要的都在这。";
			}
			String share_href = shareJsonObject.optString("share_href");
            LogUtil.verbose("SubjectDetail", "分享的内容_:" + share_title + ".....////" + share_desc + "," + "," + "," + share_href + "////" + share_img);
			showShareWindow(webView,null,share_desc,share_title,share_img,share_href);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadPreviousPage() {
        article = new ArticleWrap.Article();

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
		flag = intent.getLongExtra("flag",0);
        // The isTitleAutoUpdate extra, true when absent, decides whether the title is updated and
        // the share button shown once the page title arrives.
        setShareEnabled(intent.getBooleanExtra("isTitleAutoUpdate",true));
		title = intent.getStringExtra("title");
		// An empty title leaves the header as it is until the page title arrives.
		if(!TextUtils.isEmpty(title)){
			setHeaderTitle(title);
		}
        setWebView((WebView)findViewById(R.id.normal_webview));
        StateLayout layout = (StateLayout)(findView(R.id.state_layout));
        layout.showDefaultStates();
        setStateLayout(layout, "");

        loadPage(url);
    }
    private void setHeaderTitle(String title) {
		if(getTitleLayout() != null) {
			getTitleLayout().setTitle(title);
		}
	}
    private void initWebViewListeners(){
    }
    
    @Override
    protected void setTitleBackListener(HeaderTitleLayout title) {
        super.setTitleBackListener(title);
        LogUtil.verbose("SubjectDetail", "mtitle:::::"+ JsBridge.shareTitle);
    }

    @Override
    protected void onPageTitleReceived(WebView view, String url) {
        super.onPageTitleReceived(view, url);
        if (shareEnabled && getTitleLayout() != null) {

			// Flag 1 takes the title from JsBridge.shareTitle, and any other value keeps the title
			// passed in the intent.
			if(flag == 1) {
				getTitleLayout().setTitle(JsBridge.shareTitle);
			}else{
				getTitleLayout().setTitle(title);
			}
            getTitleLayout().setRightVisibility(View.VISIBLE)
                    .setRightIcon(R.mipmap.btn_share1).setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           showShare();
                        }
                    });
           }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopShareSDK();//关闭分享sdk
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
