/*
 * Shows the user's articles in a pull-to-refresh list, twenty per page, and returns the tapped
 * article to the calling activity as its result. A refresh empties the list and loads from page 1.
 * appendArticles adds each successful page, decides whether load-more stays on, and advances the
 * page counter that the next onLoadMore uses. Failures arrive through onFailure and go to
 * updateLoadState, which stops the spinners and picks the state view by whether any article is
 * loaded.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.MyArticleAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.protocol.ArticleListRequest;
import com.pribelio.doctor.protocol.bean.MyArticleBean;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyArticleActivity extends BaseActivity implements PullToRefreshListView.OnPullToRefreshListener {
    protected PullToRefreshListView refreshListView;
    protected ListView listView;
    private MyArticleAdapter adapter;

    protected StateLayout stateLayout;

    /**
     * Page numbers start at 1; page holds the index that the next load will request.
     */
    protected final int firstPage = 1;
    protected int page;

    protected List<MyArticleBean> articles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_article);
        initViews();
        bindListeners();
        startInitialRefresh();
    }

    private void updateLoadState(int page, int requestCode) {
        // Only a failed article list request (163) stops the refresh or load-more spinner; a
        // failure on a later page also turns off load-more.
        if (requestCode == 163) {
            if (page == firstPage) {
                // 第一页失败
                refreshListView.onRefreshComplete();
            } else {
                // 第N页失败
                refreshListView.onLoadMoreComplete();
                refreshListView.setLoadMoreEnable(false);
            }
        }
        // State 1 is the one whose reload handler in initViews starts a fresh refresh.
        if (articles.isEmpty()) {
            stateLayout.showState(1);
        } else {
            stateLayout.showState(0);
        }
    }

    /**
     * Stops any pending load-more, returns to page 1 and empties the list that was given to the
     * adapter, then notifies the adapter so no old rows remain.
     */
    private void resetList(BaseAdapter adapter) {
        refreshListView.onLoadMoreComplete();

        page = firstPage;

        articles.clear();
        adapter.notifyDataSetChanged();
    }

    private void appendArticles(ArticleListRequest.ArticleListResult result, BaseAdapter adapter) {
        if (result.getCount() > 0) {
            refreshListView.setLoadMoreFooterViewVisibility(View.VISIBLE);
            stateLayout.showState(0);
            articles.addAll(result.getArticleList());
            adapter.notifyDataSetChanged();
        }
        // When nothing has been loaded across all pages, state 2 is shown instead.
        if (articles.size() == 0) {
            stateLayout.showState(2);
        }
        if (page == firstPage) {
            refreshListView.onRefreshComplete();
        } else {
            refreshListView.onLoadMoreComplete();
        }
        boolean loadMoreEnable = false;
        // Load-more stays on only when this page came back non-empty and with a count that is a
        // multiple of 20; e.g. 20 items enable it and move page from 1 to 2, while 13 items
        // disable it and leave page unchanged.
        if (result.getCount() > 0 && result.getCount() % 20 == 0) {
            loadMoreEnable = true;
        }
        refreshListView.setLoadMoreEnable(loadMoreEnable);
        if (loadMoreEnable) {
            ++page;
        }
    }

    /**
     * Hands the article back to the caller under "myArticleBean" with RESULT_OK, then closes.
     */
    private void returnArticle(MyArticleBean article) {
        Intent data = new Intent();
        data.putExtra("myArticleBean", article);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void loadArticles(int page) {
        ArticleListRequest request = new ArticleListRequest(context);
        // Request code 163 is the code updateLoadState checks to stop the spinners on failure.
        request.registerListener(163, new Request.SuccessResponseListner<ArticleListRequest.ArticleListResult>() {
            @Override
            public void onSucess(int id, ArticleListRequest.ArticleListResult result) {
                // A null result returns early and leaves the refresh or load-more spinner as it
                // was.
                if (result == null) {
                    return;
                }
                // The total goes into the title only when it is positive and the header exists.
                if (result.getTotalCount() > 0 && getTitleLayout() != null) {
                    getTitleLayout().setTitle("我的文章" + " (" + result.getTotalCount() + ")");
                }
                appendArticles(result, adapter);
            }
        }, this);
        request.setUserId(userId);
        request.setPageIndex(page);
        request.setPageCount(20);
        request.submit();
    }

    private void initViews(){
        articles = new ArrayList<>();
        refreshListView = (PullToRefreshListView) findView(R.id.my_article_listview);
        refreshListView.setLoadMoreFooterViewVisibility(View.GONE);
        listView = refreshListView.getListView();
        listView.setSelector(R.color.transparent);
        adapter = new MyArticleAdapter(context, articles);
        refreshListView.setAdapter(adapter);
        stateLayout = (StateLayout) findView(R.id.state_layout);
        // Two state texts are registered, one for having no articles and one for having no
        // network.
        stateLayout.showStates(
                "您还没写过文章", // 空
                "无网络"); // 没网络
        stateLayout.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int state) {
                // Only state 1 triggers a reload: it switches to state 3 and runs a full refresh.
                if (state == 1) {
                    stateLayout.showState(3);
                    onRefresh();
                }
            }
        });
    }

    private void bindListeners(){
        refreshListView.setOnItemClickListener(new ArticleItemClickListener());
        refreshListView.setOnPullToRefreshListener(this);
    }

    private void startInitialRefresh(){
        // Posting runs the auto refresh on a later pass of the UI thread, after onCreate returns;
        // the page field is set to 1 right away, before the posted call runs.
        refreshListView.post(new Runnable() {
            @Override
            public void run() {
                refreshListView.autoRefresh(true, 1100);
            }
        });
        page = firstPage;
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerTitleLayout) {
        super.setTitleBackListener(headerTitleLayout);
        headerTitleLayout.setTitle("我的文章");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
        }
    }

    @Override
    public void onRefresh() {
        // resetList sets page to 1 first, so a refresh always requests the first page.
        resetList(adapter);
        loadArticles(page);
    }

    @Override
    public void onLoadMore() {
        // Requests the page number that appendArticles advanced to after the last full page.
        loadArticles(page);
    }

    @Override
    public void onFailure(int requestCode, int exceptionCode, int localErrorNo, String errorMsg) {
        super.onFailure(requestCode, exceptionCode, localErrorNo, errorMsg);
        // Every failure reaches updateLoadState, but it stops the spinners only for code 163.
        updateLoadState(page, requestCode);
    }

    private class ArticleItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter item at the clicked position is sent back as the result.
            MyArticleBean article = adapter.getItem(position);
            returnArticle(article);
        }
    }
}
