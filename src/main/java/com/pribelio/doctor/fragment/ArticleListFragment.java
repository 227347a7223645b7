/*
 * Shows a pull-to-refresh article feed, with a banner carousel and a category dropdown in the list
 * header. Loading starts with the category list. A local "专题" entry with id -1 is appended to it,
 * and the first category is then selected and refreshed. Category -1 shows only topics. Category 0
 * first fetches topics into pendingArticles and then splices them into the paged results as every
 * fourth row. Other categories load plain pages. The articles list is shared with
 * ArticleListAdapter, and pageIndex and insertOffset carry paging state between a refresh and the
 * load-more calls that follow it.
 */
package com.pribelio.doctor.fragment;

import com.pribelio.common.util.Tools;
import com.pribelio.common.util.DensityUtils;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.ArticleDetailsActivity;
import com.pribelio.doctor.activity.NormalWebActivity;
import com.pribelio.doctor.activity.SubjectDetailActivity;
import com.pribelio.doctor.adapter.ArticleListAdapter;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.app.VolleyFragment;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.bean.article.ArticleBanner;
import com.pribelio.doctor.bean.article.ArticleBanner.Banner;
import com.pribelio.doctor.bean.article.ArticlePraise;
import com.pribelio.doctor.bean.article.ArticleType;
import com.pribelio.doctor.bean.article.ArticleType.Type;
import com.pribelio.doctor.bean.article.ArticleWrap;
import com.pribelio.doctor.bean.article.ArticleWrap.Article;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.ProductClickReporter;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.utils.volley.VolleyRequest;
import com.pribelio.doctor.utils.volley.bean.HttpDataPackage;
import com.pribelio.doctor.utils.volley.ErrorMessages;
import com.pribelio.doctor.view.BannerView;
import com.pribelio.doctor.view.CheckLayout;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.AutoLoadMoreListView;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;
import com.pribelio.doctor.view.window.MenuWindow;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表
 */
public class ArticleListFragment extends VolleyFragment implements OnItemClickListener,
        PullToRefreshListView.OnPullToRefreshListener {
    private BannerView bannerView;
    private CheckLayout checkLayout;
    private View emptyView;
    /**
     * The last successful banner response; onBannerClick indexes into its list, so it must be the
     * same list whose image URIs were given to bannerView.
     */
    private ArticleBanner articleBanner;
    /**
     * Server categories plus the appended topic entry with id -1, read by onTypesLoaded and by the
     * dropdown.
     */
    private ArticleType articleType;
    private PullToRefreshListView pullToRefreshListView;
    private ArticleListAdapter articleAdapter;
    /**
     * This is the adapter's backing list, so it is cleared and refilled in place and never
     * replaced; the adapter keeps this reference.
     */
    private List<ArticleWrap.Article> articles; // 文章列表
    /**
     * Topics (item type 1) fetched for category 0; they are cleared on every refresh and spliced
     * into articles by insertPendingArticles.
     */
    private List<Article> pendingArticles; // 等待插入的文章列表
    /**
     * Index in pendingArticles of the next topic to splice; it is reset to 0 on refresh and is
     * left on the first topic that did not fit yet.
     */
    private int insertOffset; // 当前已经插入到的位置
    /**
     * The selected category; its id chooses the loading path in onRefresh and is sent as type_id.
     */
    private Type currentType;
    /**
     * One-based; onLoadMore increments it before requesting.
     */
    private int pageIndex; // 当前页码
    private StateLayout stateLayout2;
    private MenuWindow typePopup; // 文章分类下拉框
    /**
     * Set by onActivityResult and consumed in onResume, which notifies the adapter once.
     */
    private boolean needsRefresh; // 是否需要刷新

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view kept from an earlier creation is returned as is, so setup, loading and the click
        // report run only on first creation.
        View view = detachContentView();
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_article_list, null);
            setContentView(view);
            initStateLayout(view);// 初始化数据层
            startLoading();
            ProductClickReporter.getInstance().reportProductClickOnce(ArticleListFragment.class.getSimpleName(), "文章列表", true);
        }

        return view;
    }

    /**
     * 加载文章列表
     */
    private void startLoading() {
        // State 3 is shown before the first request; the loading chain later moves the layout to
        // state 0, or to state 1 on failure.
        stateLayout2.showState(3);
        loadArticleTypes();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code, or not RESULT_OK, leave the list untouched.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Article Article = (Article) data.getSerializableExtra("article");
            // Only an item with the same id is replaced by the returned copy. The adapter is
            // notified later in onResume() through needsRefresh.
            int size = articles.size();
            for (int j = 0; j < size; ++j) {
                if (articles.get(j).id == Article.id) {
                    articles.set(j, Article);
                    needsRefresh = true;
                    break;
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Auto-scroll is toggled only while the banner sits in a parent, so hiding before the
        // header is attached has no effect.
        if (bannerView != null && bannerView.getParent() != null) {
            if (hidden) {
                bannerView.stopAutoScroll();
            } else {
                bannerView.startAutoScroll();
            }
        }
    }

    /**
     * 加载轮播的banner
     */
    private void loadBanners() {
        String url = ApiUrls.articleBannerUrl;
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                HttpDataPackage<ArticleBanner> dataPackage = JsonUtils.fromJson(response,
                        new TypeToken<HttpDataPackage<ArticleBanner>>() {
                        });
                // Unparsable responses or responses without a result are ignored, and the error
                // listener is empty, so a failed banner load leaves the previous banners shown.
                if (dataPackage != null && dataPackage.getResult() != null) {
                    ArticleBanner result = dataPackage.getResult();
                    // The last-seen id is updated before errorCode is checked, so error responses
                    // update it too.
                    AppHelper.updateLastSeenId(getActivity(), result.getMaxTime());
                    if (result.errorCode == 0) {
                        // Stored before showing, so the click index maps into the same list that
                        // built the image URIs.
                        articleBanner = result;
                        //加载banner
                        showBanners(articleBanner.list);
                    } else {
                        ToastUtils.showShortToast(context, "错误码 =" + result.errorMessage);
                    }
                }
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
            }
        });
        addRequest(request);
    }

    /**
     * 加载分类列表
     */
    private void loadArticleTypes() {
        String url = ApiUrls.articleClassifyUrl;
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    HttpDataPackage<ArticleType> hhnDataPackage = JsonUtils.fromJson(response,
                            new TypeToken<HttpDataPackage<ArticleType>>() {
                            });

                    // A response without a payload does nothing here, and the layout stays in the
                    // loading state.
                    if (hhnDataPackage != null && hhnDataPackage.getResult() != null) {
                        articleType = hhnDataPackage.getResult();
                        //添加专题数据
                        Type topic = new ArticleType().new Type();
                        topic.setId(-1);
                        topic.setText("专题");
                        articleType.getList().add(topic);
                        if (articleType.errorCode == 0) {
                            onTypesLoaded();
                        } else {
                            ToastUtils.showShortToast(context, "错误码 =" + articleBanner.errorMessage);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, a null category list for example, ends in state 1, whose
                    // reload calls startLoading again.
                    e.printStackTrace();
                    stateLayout2.showState(1);
                }
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
                ToastUtils.showShortToast(context, ErrorMessages.getErrorMessage(errorCode));
                // Network errors also end in state 1, the state the reload listener retries from.
                stateLayout2.showState(1);
            }
        });
        addRequest(request);
    }

    /**
     * 分类加载完毕，选中第一个分类并刷新列表
     */
    private void onTypesLoaded() {
        // This is a server category unless the server sent none; in that case it is the appended
        // topic entry with id -1.
        currentType = articleType.getList().get(0);
        checkLayout.setText(currentType.text);
        // Starts the first data load directly, without the pull animation.
        onRefresh();
    }

    /**
     * Splices topics into articles at indices 3, 7, 11 and so on ((i+1)*4-1), so each topic
     * follows three rows; positions count topics already spliced. Example: with 5 articles and 3
     * topics, topic 0 goes to index 3 (size 6), then position 7 exceeds 6, so the loop stops with
     * insertOffset 1. After 4 more articles (size 10), topic 1 goes to 7 (size 11) and topic 2 is
     * appended at 11, because a position equal to the size is allowed.
     */
    private void insertPendingArticles() {
        if (pendingArticles != null && pendingArticles.size() > 0) {
            int size = pendingArticles.size();
            for (int i = insertOffset; i < size; ++i) {
                insertOffset = i;
                int position = (i + 1) * 4 - 1;
                if (articles.size() < position) {
                    break;
                }
                //插入数据
                articles.add(position, pendingArticles.get(i));
                // Without this, insertOffset would stay on the last index and a later call would
                // insert that topic a second time.
                if (insertOffset == size - 1) {
                    insertOffset = size;
                }
            }
        }
    }

    /**
     * 显示分类下拉框
     */
    private void showTypePopup() {
        // Built on first opening and reused afterwards; its items are the categories present at
        // that time.
        if (typePopup == null) {
            typePopup = new MenuWindow(getContext());
            typePopup.setItemListener(new MenuWindow.MenuItemListener() {
                @Override
                public void onItemSelected(int id) {
                    // The popup reports an id; the type with that id becomes current, and
                    // autoRefresh reloads the list for it.
                    for (Type type : articleType.getList()) {
                        if (type.getId() == id) {
                            checkLayout.setText(type.getText());
                            currentType = type;
                            pullToRefreshListView.autoRefresh();
                            ProductClickReporter.getInstance().reportProductClickOnce(ArticleListFragment.class.getSimpleName(), "文章筛选_" + type.text, true);
                            break;
                        }
                    }
                }
            });
            typePopup.setDismissListener(new MenuWindow.MenuDismissListener() {
                @Override
                public void onDismiss() {
                    // Unchecking on dismiss lets the next tap check the layout again and reopen
                    // the popup.
                    checkLayout.setChecked(false);
                }
            });

            for (Type type : articleType.getList()) {
                typePopup.addItem(type.getId(), type.getText());
            }
        }
        // Given the current type's id, the same value used as the item id in addItem.
        typePopup.setSelectedIndex(currentType.getId());
        // Anchored under checkLayout and shifted 60dp to the left.
        typePopup.showAsDropDown(checkLayout, -DensityUtils.dpToPx(60.0F), 0);
    }

    /**
     * Action 1 replaces the list (refresh) and any other value appends (load more); a null
     * articleList means the page request failed.
     */
    private void onArticlesLoaded(int action, List<Article> articleList) {
        if (action == 1) { // 下拉刷新
            articles.clear();
            // Topics are spliced again from the first one, since the refreshed list starts empty.
            insertOffset = 0;
            if (articleList != null && articleList.size() > 0) {
                //加载数据
                for (Article article : articleList) {
                    article.setItemType(0);
                    articles.add(article);
                }
                insertPendingArticles();
                pullToRefreshListView.setLoadMoreEnable(true);
                pullToRefreshListView.setLoadMoreFooterViewVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                // An empty or failed refresh hides the load-more footer and shows the header's
                // empty view instead of rows.
                pullToRefreshListView.setLoadMoreFooterViewVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            articleAdapter.notifyDataSetChanged(); //通知adapter更新数据
            pullToRefreshListView.onRefreshComplete();
            // State 0 is shown after every refresh here, even when the list is empty or the
            // request failed.
            stateLayout2.showState(0);
        } else { // 上拉加载更多
            pullToRefreshListView.onLoadMoreComplete();
            // A null list (failed request) disables further load-more; an empty list appends
            // nothing and leaves load-more enabled.
            if (null != articleList) {
                for (Article article : articleList) {
                    article.setItemType(0);
                    articles.add(article);
                }
                insertPendingArticles();
                articleAdapter.notifyDataSetChanged();
            } else {
                pullToRefreshListView.setLoadMoreEnable(false);
            }
        }
    }

    /**
     * 初始化布局
     */
    private void initStateLayout(View view) {
        // Both lists exist before the adapter is built, and the adapter holds the articles
        // reference from then on.
        articles = new ArrayList<>();
        pendingArticles = new ArrayList<>();
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_list_view);
        pullToRefreshListView.setOnPullToRefreshListener(this);
        pullToRefreshListView.setOnItemClickListener(this);
        AutoLoadMoreListView listView = pullToRefreshListView.getListView();
        listView.setSelector(R.drawable.list_selector_bg);
        listView.setBackgroundColor(Color.WHITE);
        listView.setHeaderDividersEnabled(false);
        // The header is built before stateLayout2 is assigned; its posted sizing code reads
        // stateLayout2 only later.
        View headerView = createHeaderView();
        pullToRefreshListView.addHeaderView(headerView);
        articleAdapter = new ArticleListAdapter(getContext(), articles);
        articleAdapter.setPraiseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each praise button carries its Article as the view tag; the click is reported
                // even when the tag is missing.
                Article article = (Article) v.getTag();
                if (article != null) {
                    praiseArticle(article);
                }
                ProductClickReporter.getInstance().reportProductClick(ArticleListFragment.class.getSimpleName(), "文章列表点赞");
            }
        });
        pullToRefreshListView.setAdapter(articleAdapter);
        stateLayout2 = (StateLayout) view.findViewById(R.id.state_layout);
        stateLayout2.showDefaultStates();
        stateLayout2.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int state) {
                // Only state 1 reloads, and it restarts from the category request.
                if (state == 1) {
                    startLoading(); //加载数据
                    stateLayout2.showState(3);
                }
            }
        });
    }

    /**
     * 创建头bannerview
     */
    private View createHeaderView() {
        View headerView = View.inflate(getContext(), R.layout.item_article_list_header, null);
        emptyView = headerView.findViewById(R.id.empty);
        //设置全屏
        emptyView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
                lp.height = stateLayout2.getHeight() - DensityUtils.dpToPx(172.0F);
                emptyView.setLayoutParams(lp);
            }
        });
        bannerView = (BannerView) headerView.findViewById(R.id.banner);
        bannerView.setBannerIndicatorRes(R.color.eh_blue, R.color.eh_white);
        bannerView.setOnBannerClickListener(new BannerView.OnBannerClickListener() {
            @Override
            public void onBannerClick(int i, String url) {
                //html5页面查看详情
                Intent intent = new Intent(getActivity(), NormalWebActivity.class);
                // Position i indexes articleBanner.list, the list whose image URIs were passed to
                // bannerView.
                Banner banner = articleBanner.list.get(i);
                intent.putExtra("url", banner.url);
                ArticleListFragment.this.startActivity(intent);
            }
        });
        checkLayout = (CheckLayout) headerView.findViewById(R.id.check_article_type);
        checkLayout.setOnCheckedChangeListener(new CheckLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckLayout layout, boolean checked) {
                // Only checking opens the popup; unchecking comes from the popup's dismiss
                // listener.
                if (checked) { //显示文章分类
                    showTypePopup();
                    ProductClickReporter.getInstance().reportProductClickOnce(ArticleListFragment.class.getSimpleName(), "文章筛选", true);
                }
            }
        });
        return headerView;
    }

    /**
     * 请求点赞
     */
    private void praiseArticle(final Article article) {
        String url = ApiUrls.articlePraiseUrl;
        // praise_value is the opposite of the current state (0 when isPraise is 1, otherwise 1),
        // and the session key is sent hex-encoded.
        url = url + String.format("?session_key=%s&article_id=%s&praise_value=%s",
                Tools.bytesToHex(DoctorApplication.getInstance().getSessionBytes()), article.id, ((article.isPraise == 1) ? 0 : 1));
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                HttpDataPackage<ArticlePraise> dataPackage = JsonUtils.fromJson(response,
                        new TypeToken<HttpDataPackage<ArticlePraise>>() {
                        });
                if (dataPackage != null && dataPackage.getResult() != null) {
                    ArticlePraise articlePraise = dataPackage.getResult();
                    if (articlePraise.errorCode == 0) {
                        //数据变更
                        article.isPraise = articlePraise.isPraise;
                        article.praiseCount = articlePraise.praiseCount;
                        articleAdapter.notifyDataSetChanged();
                    } else {
                        // Server errors are only logged, while network errors show a toast.
                        Log.e("requestArticlePraise", articlePraise.errorMessage);
                    }
                }
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
                ToastUtils.showShortToast(context, ErrorMessages.getErrorMessage(errorCode));
            }
        });
        addRequest(request);
    }

    /**
     * 显示banner
     */
    private void showBanners(List<Banner> banners) {
        // A null or empty list hides the carousel.
        if (banners != null && !banners.isEmpty()) {
            bannerView.setVisibility(View.VISIBLE);
            List<String> imageList = new ArrayList<>(banners.size());
            for (Banner banner : banners) {
                imageList.add(banner.imageUri);
            }
            bannerView.setImageList(imageList);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * 请求专题
     */
    private void requestArticles(final boolean isRefresh) {
        // With isRefresh true (category -1), topics replace articles and load-more is turned off.
        // With false (category 0), topics go to pendingArticles and page 1 of the category is then
        // requested so they can be spliced in.
        String url = ApiUrls.articleTopicListUrl;
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                HttpDataPackage<ArticleWrap> dataPackage = JsonUtils.fromJson(response,
                        new TypeToken<HttpDataPackage<ArticleWrap>>() {
                        });
                if (dataPackage != null && dataPackage.getResult() != null) {
                    ArticleWrap articleWrap = dataPackage.getResult();
                    AppHelper.updateLastSeenId(getActivity(), articleWrap.getMaxTime());
                    if (isRefresh) {
                        pullToRefreshListView.setLoadMoreEnable(false);
                        pullToRefreshListView.setLoadMoreFooterViewVisibility(View.GONE);
                        // Cleared only after a parsed response, so the old rows stay on screen
                        // until then.
                        articles.clear();
                        if (articleWrap.errorCode == 0) {
                            List<Article> articleList = articleWrap.getList();
                            if (null != articleList && articleList.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                stateLayout2.showState(0);
                                // 标记为专题
                                for (Article article : articleList) {
                                    // Item type 1 sends taps to SubjectDetailActivity in
                                    // onItemClick.
                                    article.setItemType(1);
                                    articles.add(article);
                                }
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On a server error the state becomes 1, and the notify below shows
                            // the now empty list.
                            stateLayout2.showState(1);
                            ToastUtils.showShortToast(context, "错误码 =" + articleWrap.errorMessage);
                        }
                        articleAdapter.notifyDataSetChanged();
                    } else {
                        pendingArticles.clear();
                        if (articleWrap.errorCode == 0) {
                            List<Article> articleList = articleWrap.getList();
                            if (null != articleList && articleList.size() > 0) {
                                // 标记为专题
                                for (Article article : articleList) {
                                    article.setItemType(1);
                                    pendingArticles.add(article);
                                }
                                // Every parsed outcome of the category-0 path requests page 1,
                                // with or without topics to splice.
                                requestArticlePage(1); //加载分页数据
                            } else {
                                requestArticlePage(1); //加载分页数据
                            }
                        } else {
                            requestArticlePage(1); //加载分页数据
                        }
                    }
                }
                // Called on both paths; on the category-0 path onArticlesLoaded also ends the
                // refresh when page 1 arrives.
                pullToRefreshListView.onRefreshComplete();
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
                // On a refresh, a network error empties the list and shows the empty view.
                if (isRefresh) {
                    ToastUtils.showShortToast(context, ErrorMessages.getErrorMessage(errorCode));
                    pullToRefreshListView.onRefreshComplete();
                    articles.clear();
                    articleAdapter.notifyDataSetChanged();
                    pullToRefreshListView.setLoadMoreEnable(false);
                    pullToRefreshListView.setLoadMoreFooterViewVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // In the category-0 path the page is still loaded after a failure, just
                    // without topics.
                    requestArticlePage(1);
                }
            }
        });
        addRequest(request);
    }

    /**
     * 请求列表
     *
     * @param action (1刷新，2加载更多)
     */
    private void requestArticlePage(final int action) {
        String url = ApiUrls.articleListUrl;
        // pageIndex is read here when the URL is built. A refresh fetches page 1 even when
        // load-more moved pageIndex while the topics of type 0 were loading.
        if (action == 1) {
            pageIndex = 1;
        }
        // user_id, type_id and page_index are each formatted with %s.
        Object[] params = {app.getUserId(), currentType.getId(), pageIndex};
        url = url + String.format("?user_id=%s&type_id=%s&page_index=%s", params);
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                HttpDataPackage<ArticleWrap> dataPackage = JsonUtils.fromJson(response,
                        new TypeToken<HttpDataPackage<ArticleWrap>>() {
                        });
                if (dataPackage != null && dataPackage.getResult() != null) {
                    ArticleWrap articleWrap = dataPackage.getResult();
                    AppHelper.updateLastSeenId(getActivity(), articleWrap.getMaxTime());
                    if (articleWrap.errorCode == 0) {
                        onArticlesLoaded(action, articleWrap.getList());
                    } else {
                        // A server error code shows state 1 and leaves the list unchanged, without
                        // calling onArticlesLoaded.
                        stateLayout2.showState(1);
                        ToastUtils.showShortToast(context, "错误码 =" + articleWrap.errorMessage);
                    }
                }
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
                ToastUtils.showShortToast(context, ErrorMessages.getErrorMessage(errorCode));
                // A network failure is passed on as a null list: a refresh shows the empty view,
                // and a load-more stops further paging.
                onArticlesLoaded(action, null);
            }
        });
        addRequest(request);
    }

    @Override
    public void onRefresh() {
        // Banners are reloaded on every refresh, along with the articles.
        loadBanners();
        // Old topics are dropped so they are not spliced into the new list.
        pendingArticles.clear();
        // Category -1 shows topics only, category 0 shows paged articles with topics spliced in,
        // and other categories show paged articles alone.
        if (currentType.getId() == -1) { //专题
            requestArticles(true);
        } else {
            pageIndex = 1;
            if (currentType.getId() == 0) {
                requestArticles(false);
            } else {
                requestArticlePage(1);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, which reads pageIndex when it builds its URL.
        ++pageIndex;
        requestArticlePage(2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        // Looked up through the parent's adapter so that i is in the list view's own numbering; a
        // position with no item is ignored.
        Object item = parent.getAdapter().getItem(i);
        if (item != null) {
            Article article = (Article) item;
            int itemType = article.getItemType();
            LogUtil.verbose("dev", "i:" + i + ",,,,itemType:" + itemType);
            // Topics (type 1) open by URL and title; all other rows open the article details.
            if (itemType == 1) {
                SubjectDetailActivity.startDetail(getActivity(), article.getUrl(), true, article.title, 0L);
            } else {
                ArticleDetailsActivity.start(getActivity(), article);
                ProductClickReporter.getInstance().reportProductClickOnce(ArticleListFragment.class.getSimpleName(), "文章详情", true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Publishes an article replaced in onActivityResult once, then clears the flag.
        if (needsRefresh && articleAdapter != null) {
            needsRefresh = false;
            articleAdapter.notifyDataSetChanged();
        }
    }
}
