/*
 * Shared paging and state handling for evaluation lists, used by fragments that own their own
 * request and adapter. Subclasses fill in evaluations, refreshListView, listView and stateLayout3
 * before any of these methods run. showEvaluations applies a successful page, and onFailure routes
 * failures to handleLoadError, which undoes a failed load-more. pageIndex is 1-based and starts at
 * startPage, so a page equal to startPage means a refresh.
 */
package com.pribelio.doctor.fragment;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pribelio.doctor.app.BaseFragment;
import com.pribelio.doctor.protocol.bean.MyEvaluationBean;
import com.pribelio.doctor.protocol.bean.MyEvaluationListResult;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.util.List;

public class MyEvaluationBaseFragment extends BaseFragment {

    protected StateLayout stateLayout3;
    /**
     * Subclasses give this list to their adapter; showEvaluations changes it in place and notifies
     * the adapter.
     */
    protected List<MyEvaluationBean> evaluations;
    protected PullToRefreshListView refreshListView;
    protected ListView listView;
    protected int pageIndex;

    protected final int startPage = 1;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }


    /**
     * Called before a refresh request so showEvaluations sees startPage and replaces the list
     * instead of appending.
     */
    protected void resetLoadState(BaseAdapter adapter) {
        refreshListView.onLoadMoreComplete();
        refreshListView.setLoadMoreEnable(false);
        pageIndex = startPage;
    }

    protected void showEvaluations(MyEvaluationListResult bean,
                                   BaseAdapter adapter) {
        // The first page clears and refills the list. Later pages only append, and a zero count
        // ends load-more.
        if (pageIndex == startPage) {
            refreshListView.onRefreshComplete();
            evaluations.clear();
            // Uses the reported evaluation count, not the list size, to choose between data (state
            // 0) and no-data (state 2).
            if (bean.getEvaluateCnt() > 0) {
                refreshListView.setLoadMoreEnable(true);
                stateLayout3.showState(0);
            } else {
                stateLayout3.showState(2/* 没有数据 */);
            }
            evaluations.addAll(bean.getEvaluateList());
            adapter.notifyDataSetChanged();
        } else {
            refreshListView.onLoadMoreComplete();
            if (bean.getEvaluateCnt() > 0) {
                refreshListView.setLoadMoreEnable(true);
                evaluations.addAll(bean.getEvaluateList());
                adapter.notifyDataSetChanged();
            } else {
                refreshListView.setLoadMoreEnable(false);
            }
        }
    }

    @Override
    public void onFailure(int what, int type, int statusCode, String content) {
        super.onFailure(what, type, statusCode, content);
        handleLoadError(pageIndex, what);
    }

    /**
     * Rolls back only for list request ids 150 and 151. The page parameter is the one that failed,
     * while this.pageIndex is the field decremented.
     */
    protected void handleLoadError(int pageIndex, int where) {
        // 列表请求出错
        if (where == 150
                || where == 151) {
            if (pageIndex == startPage) {
                refreshListView.onRefreshComplete();
            } else {
                this.pageIndex--;
                refreshListView.onLoadMoreComplete();
                refreshListView.setLoadMoreEnable(false);
            }
        }
        // Runs for every failure id, including detail lookups: an empty list shows the load-failed
        // state, otherwise the existing data stays visible.
        if (evaluations.isEmpty()) {
            stateLayout3.showState(1/* 加载失败 */);
        } else {
            stateLayout3.showState(0); /* 显示数据 */
        }
    }

}
