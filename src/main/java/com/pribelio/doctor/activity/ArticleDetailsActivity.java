/*
 * Shows an article page in a web view that sits as the header of a comment list, with controls to
 * praise the article, praise single comments, post a comment and share. onCreate takes the article
 * from the launching intent or from saved state and finishes if there is none. It then builds the
 * views and starts fetchComments, whose response chains into loadComments for the first page of
 * normal comments. Each server call is a Volley GET built from an ApiUrls entry plus a formatted
 * query, and a confirmed reply updates the in-memory article or comment before the view is
 * refreshed. Changes to the article are handed back through setResult to the caller that launched
 * with request code 100, and onSaveInstanceState keeps the same copy across recreation.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;

import com.pribelio.common.util.Tools;
import com.android.volley.Request;
import com.android.volley.Response;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.ArticleCommentAdapter;
import com.pribelio.doctor.app.VolleyWebViewActivity;
import com.pribelio.doctor.bean.HttpResult;
import com.pribelio.doctor.bean.article.ArticleCommentWrap;
import com.pribelio.doctor.bean.article.ArticlePraise;
import com.pribelio.doctor.bean.article.ArticleWrap;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.utils.volley.ErrorMessages;
import com.pribelio.doctor.utils.volley.VolleyRequest;
import com.pribelio.doctor.utils.volley.bean.HttpDataPackage;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;
import com.pribelio.doctor.view.window.CommentWindow;
import com.google.gson.reflect.TypeToken;

public class ArticleDetailsActivity extends VolleyWebViewActivity
        implements PullToRefreshListView.OnPullToRefreshListener {
    private PullToRefreshListView commentListView;
    private ArticleCommentAdapter commentAdapter;
    private CheckedTextView praiseCheck;
    private View praiseLayout;
    private CommentWindow commentWindow;

    /**
     * The request and UI methods below read this without null checks. onCreate finishes the
     * activity before initViews whenever it cannot be obtained.
     */
    private ArticleWrap.Article article;

    private void shareArticle() {
        if (article == null)
            return;
        // The web view is the anchor for the share window, which receives the article's summary,
        // title, image and url.
        this.showShareWindow(webView, null, article.summary,
                article.title, article.imageUri, article.url);
    }

    /**
     * Fetches one page of normal comments relative to commentId. act 0 appends and is used for the
     * first page (commentId -1) and for paging from the last comment. act 1 prepends and is used
     * after posting, starting from the newest known comment.
     */
    private void loadComments(long commentId, final int act) {
        String url = ApiUrls.articleCommentListUrl;
        String requestUrl = String.format(url, article.id, userId, commentId, act);
        addRequest(new VolleyRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response",response);
                        // Ends the load-more indicator before parsing, so it stops even when the
                        // reply is unusable.
                        commentListView.onLoadMoreComplete();
                        HttpDataPackage hdp = JsonUtils.fromJson(response, new TypeToken<HttpDataPackage<ArticleCommentWrap>>() {
                        });
                        // An unparsable reply turns off load-more. An error code or an empty page
                        // does the same below, so an empty page marks the end of the comments.
                        if (hdp == null || hdp.getResult() == null) {
                            commentListView.setLoadMoreEnable(false);
                            return;
                        }
                        ArticleCommentWrap wrap = (ArticleCommentWrap) hdp.getResult();
                        if (wrap.errorCode == 0 && wrap.list != null && wrap.list.size() > 0) {
                            commentListView.setLoadMoreEnable(true);
                            if (act == 1) {
                                // Newer comments go to the front of the list, and the list is then
                                // positioned at findFirstSectionIndex() + 1.
                                commentAdapter.getNormalComments().addAll(0, wrap.list);
                                commentAdapter.notifyDataSetChanged();
                                commentListView.getListView().setSelection(commentAdapter.findFirstSectionIndex() + 1);
                            } else {
                                commentAdapter.getNormalComments().addAll(wrap.list);
                                commentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            commentListView.setLoadMoreEnable(false);
                        }
                    }

                }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
                commentListView.onLoadMoreComplete();
                ToastUtils.showShortToast(ArticleDetailsActivity.this.context, ErrorMessages.getErrorMessage(errorCode));
            }
        }));
    }

    /**
     * Launches with request code 100, so the caller receives the updated article that
     * configWebSettings puts into the result intent.
     */
    public static void start(Activity activity, ArticleWrap.Article article) {
        Intent intent = new Intent(activity, ArticleDetailsActivity.class);
        intent.putExtra("article", article);
        activity.startActivityForResult(intent, 100);
    }

    private void togglePraise(final ArticleCommentWrap.Comment comment) {
        String url = ApiUrls.commentPraiseUrl;
        // The new state is the opposite of the current isPraise. It is final so the response
        // callback can store it on success.
        final int newPraiseState;
        if (comment.isPraise == 0) {
            newPraiseState = 1;
        } else {
            newPraiseState = 0;
        }
        // The session bytes are hex-encoded into the query next to the comment id and the
        // requested state.
        url = String.format(url, comment.commentId, newPraiseState, Tools.bytesToHex(app.getSessionBytes()));
        addRequest(new VolleyRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response",response);
                        HttpDataPackage hdp = JsonUtils.fromJson(response, new TypeToken<HttpDataPackage<ArticlePraise>>() {
                        });
                        if (hdp == null || hdp.getResult() == null) {
                            return;
                        }

                        ArticlePraise praiseObj = (ArticlePraise) hdp.getResult();
                        if (praiseObj.errorCode == 0) {
                            // Local state changes only after the server confirms, and praiseCount
                            // is taken from the reply rather than counted locally.
                            comment.isPraise = newPraiseState;
                            comment.praiseCount = praiseObj.praiseCount;
                            commentAdapter.notifyDataSetChanged();

                        } else {
                            Log.e("requestArticlePraise", praiseObj.errorMessage);
                        }

                    }

                }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
                ToastUtils.showShortToast(ArticleDetailsActivity.this.context, ErrorMessages.getErrorMessage(errorCode));
            }
        }));
    }

    /**
     * praiseValue is the desired state: onClick passes 0 when the article is already praised
     * (isPraise 1) and 1 otherwise.
     */
    private void praiseArticle(final int praiseValue) {
        String url = ApiUrls.articlePraiseUrl;
        url += String.format("?session_key=%s&article_id=%s&praise_value=%s"
                , Tools.bytesToHex(app.getSessionBytes()), article.id, praiseValue);
        addRequest(new VolleyRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response",response);
                        HttpDataPackage hdp = JsonUtils.fromJson(response, new TypeToken<HttpDataPackage<ArticlePraise>>() {});
                        if (hdp != null && hdp.getResult() != null) {
                            ArticlePraise praiseObj = (ArticlePraise) hdp.getResult();
                            if (praiseObj.errorCode == 0) {
                                // Both fields come from the server's reply. The praise control is
                                // then redrawn and the updated article is written into the
                                // activity result.
                                article.isPraise = praiseObj.isPraise;
                                article.praiseCount = praiseObj.praiseCount;
                                requestPayToken();
                                configWebSettings();
                            } else {
                                Log.e("requestArticlePraise", praiseObj.errorMessage);
                            }
                        }
                        // Re-enabled on any parsed or unparsed response, and on errors. onClick
                        // disables it to stop double submissions.
                        praiseLayout.setEnabled(true);
                    }
                }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
                praiseLayout.setEnabled(true);
                ToastUtils.showShortToast(ArticleDetailsActivity.this.context, ErrorMessages.getErrorMessage(errorCode));
            }
        }));
    }

    /**
     * Posts commentText as a new comment. Only the text goes through Uri.encode, so spaces,
     * ampersands and other reserved characters in it are percent-encoded inside the query.
     */
    private void toHttpsUrl(String commentText) {

        String url = ApiUrls.setArticleCommentUrl;
        url += String.format("?session_key=%s&article_id=%s&comment_text=%s"
                , Tools.bytesToHex(app.getSessionBytes()), article.id, Uri.encode(commentText));
        addRequest(new VolleyRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.e("response",response);
                        HttpDataPackage hdp = JsonUtils.fromJson(response, new TypeToken<HttpDataPackage<HttpResult>>() {
                        });
                        if (hdp == null || hdp.getResult() == null) {
                            return;
                        }

                        HttpResult httpResult = (HttpResult) hdp.getResult();
                        if (httpResult.errorCode == 0) {
                            ToastUtils.showLongToast(ArticleDetailsActivity.this.context, "评论成功");
                            // After a successful post, the newest known comment id is used with
                            // act 1 so the reply is prepended. That id is the first normal
                            // comment's id, or -1 when the list is empty.
                            long id = -1;
                            if (commentAdapter.getNormalComments().size() > 0) {
                                id = commentAdapter.getNormalComments().get(0).commentId;
                            }
                            loadComments(id, 1);
                            // The count is bumped locally rather than read again, and the article
                            // is then written into the result.
                            article.commentCount += 1;
                            configWebSettings();
                        }
                    }
                }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
                ToastUtils.showShortToast(ArticleDetailsActivity.this.context, ErrorMessages.getErrorMessage(errorCode));
            }
        }));
    }

    private void initWebViewListeners() {
        // Comment loading starts here. Normal comments follow only after the request for the first
        // list (stored as hot comments) has answered.
        fetchComments();
    }

    private View loadPreviousPage() {
        // The inflated web view becomes the list header, so the article page scrolls with the
        // comments below it.
        View content = View.inflate(this, R.layout.webview, null);
        setWebView((WebView) content.findViewById(R.id.webview));
        loadPage(article.url);
        return content;
    }

    private void requestPayToken() {
        // Copies article.isPraise (1 means checked) and praiseCount onto the praise control. It
        // runs at setup and after each confirmed article praise.
        praiseCheck.setChecked(article.isPraise == 1);
        praiseCheck.setText("" + article.praiseCount);
    }

    private void configWebSettings() {
        // The intent carries the whole current article. Each call replaces the earlier result, so
        // the last change is what the caller receives.
        Intent intent = new Intent();
        intent.putExtra("article", article);
        this.setResult(RESULT_OK, intent);
    }

    private void showCommentWindow() {
        // Created on first use and reused afterwards. Its submit callback posts the text through
        // toHttpsUrl.
        if (commentWindow == null) {
            commentWindow = new CommentWindow(this, new CommentWindow.CommentSubmitListener() {
                @Override
                public void onSubmit(String content) {
                    toHttpsUrl(content);
                }
            });
        }
        commentWindow.showAtLocation(webView, Gravity.NO_GRAVITY, 0, 0);
    }

    private void fetchComments() {
        String url = ApiUrls.wonderfulCommentListUrl;
        url += String.format("?article_id=%s&user_id=%s", article.id, userId);
        addRequest(new VolleyRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.e("response",response);
                        HttpDataPackage hdp = JsonUtils.fromJson(response, new TypeToken<HttpDataPackage<ArticleCommentWrap>>() {
                        });
                        if (!(hdp == null || hdp.getResult() == null)) {
                            ArticleCommentWrap commentList = (ArticleCommentWrap) hdp.getResult();
                            if (commentList.errorCode == 0 && commentList.list != null && commentList.list.size() > 0) {
                                commentAdapter.getHotComments().addAll(commentList.list);
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                        // Runs whether or not the first list parsed, so normal comments still
                        // load. A network error skips this step and only shows a toast.
                        loadComments(-1, 0);
                    }
                }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
                ToastUtils.showShortToast(ArticleDetailsActivity.this.context, ErrorMessages.getErrorMessage(errorCode));
            }
        }));
    }

    @Override
    protected void onPageTitleReceived(WebView view, String title) {
        super.onPageTitleReceived(view, title);
        if (getTitleLayout() != null) {
            getTitleLayout().setTitle("文章详情").setRightIcon(R.mipmap.btn_share1).setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareArticle();
                }
            });
        }
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout h) {
        super.setTitleBackListener(h);
        h.setTitle("文章详情");
    }

    /**
     * Pull-to-refresh is turned off in initViews, so this has nothing to do.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Pages on from the oldest loaded comment. With 20 comments loaded, the id at index 19 is
        // sent with act 0; an empty list falls back to -1, like the first page.
        long commentId = -1;
        int size = commentAdapter.getNormalComments().size();
        if (size == 0) {
            commentId = -1;
        } else {
            commentId = commentAdapter.getNormalComments().get(size - 1).commentId;
        }
        loadComments(commentId, 0);
    }

    public void initViews() {
        StateLayout stateLayout = (StateLayout) findView(R.id.state_layout);
        stateLayout.showDefaultStates();
        setStateLayout(stateLayout, "文章详情");

        commentListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list_view);
        commentListView.addHeaderView(loadPreviousPage());
        commentListView.setOnPullToRefreshListener(this);
        commentListView.setRefreshEnable(false);
        commentListView.setSelector(R.color.transparent);
        commentListView.setLoadMoreFooterViewVisibility(View.GONE);
        commentListView.getListView().setBackgroundColor(Color.WHITE);
        commentAdapter = new ArticleCommentAdapter(this);
        commentAdapter.setPraiseClickListener(this);
        commentListView.setAdapter(commentAdapter);

        praiseCheck = (CheckedTextView) findViewById(R.id.check_praise);
        // Draws the initial praise state from the article that was passed in, before any request
        // is made.
        requestPayToken();
        praiseLayout = findViewById(R.id.layout_praise);
        praiseLayout.setOnClickListener(this);
        findViewById(R.id.layout_send_comment).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_send_comment:
                showCommentWindow();
                break;
            case R.id.layout_praise:
                praiseLayout.setEnabled(false);
                // Sends the opposite of the current state: isPraise 1 sends 0, and anything else
                // sends 1.
                praiseArticle(article.isPraise == 1 ? 0 : 1);
                break;
            case R.id.check_praise:
                // The comment is read from the clicked view's tag, so that view must carry the
                // ArticleCommentWrap.Comment it belongs to.
                ArticleCommentWrap.Comment comment = (ArticleCommentWrap.Comment) v.getTag();
                togglePraise(comment);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_details);
        initShareSDK();
        // A recreated activity restores the article saved in onSaveInstanceState, which keeps the
        // local count changes made before recreation.
        if (savedInstanceState == null) {
            article = (ArticleWrap.Article) getIntent().getSerializableExtra("article");
        } else {
            article = (ArticleWrap.Article) savedInstanceState.getSerializable("article");
        }
        if (article == null) {
            finish();
            return;
        }
        initViews();
        initWebViewListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with initShareSDK in onCreate.
        stopShareSDK();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("article", article);
        super.onSaveInstanceState(outState);
    }
}
