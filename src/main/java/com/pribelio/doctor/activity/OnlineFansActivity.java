/*
 * Shows the doctor's online fans as an expandable list: each group is a fan, and its children are
 * that fan's families, fetched only when requested. On open, any cached fan list is shown at once
 * and page 1 is still requested through onRefresh. loadFans either replaces the list and re-caches
 * it (request code 0) or appends a further page (code 1), and pageIndex tracks the last page asked
 * for. Group taps are consumed; the adapter's family-click callback drives loadFamilies, which
 * hands the result to showFamilies to store and expand. Tapping a family opens PatientActivity and
 * records its group so that onResume fetches that group's families again.
 */
package com.pribelio.doctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.FansExpandableAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.protocol.FamilyListRequest;
import com.pribelio.doctor.protocol.FansListRequest;
import com.pribelio.doctor.protocol.bean.Family;
import com.pribelio.doctor.protocol.bean.FamilyBean;
import com.pribelio.doctor.protocol.bean.FansBean;
import com.pribelio.doctor.protocol.bean.FansListBean;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.utils.ObjectCache;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.ptr.PtrExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the doctor's online fans.
 *
 * <p>Presents an {@link ExpandableListView} where each group represents a fan and
 * each child is a family member of that fan. Supports pull-to-refresh and
 * load-more pagination via {@link PtrExpandableListView}.</p>
 */
public class OnlineFansActivity extends BaseActivity implements
        PtrExpandableListView.PullToRefreshListener {

    /**
     * ObjectCache key holding the last refreshed fan list; restoreCachedFans reads it and
     * cacheFans writes it.
     */
    private static final String KEY_ONLINE_FANS = "fans_list";

    private StateLayout stateLayout;
    private PtrExpandableListView ptrListView;
    private ExpandableListView expandableListView;
    private FansExpandableAdapter fansAdapter;
    /**
     * The same list instance is handed to the adapter in initViews; the code only mutates it in
     * place (clear, addAll, setting family lists) and then calls notifyDataSetChanged.
     */
    private List<FansBean> fansBeans;
    /**
     * 1-based number of the last page requested: onRefresh resets it to 1, onLoadMore increments
     * it, and a failed load-more steps it back.
     */
    private int pageIndex;
    /** Fans list requires fetching families asynchronously; store the group index here
     * and load patient data in onResume. */
    private int pendingGroupIndex = -1;

    // ---- Lifecycle ----

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because initData uses stateLayout and the adapter
        // created there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_fans);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from PatientActivity, reload the families of the group that triggered the navigation.
        if (pendingGroupIndex > -1 && pendingGroupIndex < fansAdapter.getGroupCount()) {
            // The bound check keeps the index valid if a refresh has since shortened the list. On
            // first start the index is still -1, so nothing loads. The loading dialog shown here
            // is dismissed by loadFamilies' success callback.
            loadingDialog.showSafely();
            loadFamilies(pendingGroupIndex);
        }
    }

    // ---- Init ----

    @Override
    protected void setTitleBackListener(HeaderTitleLayout titleLayout) {
        super.setTitleBackListener(titleLayout);
        // Initial title only; a successful refresh replaces it with one that carries the total fan
        // count.
        titleLayout.setTitle("线上粉丝");
    }

    private void initViews() {
        ptrListView = (PtrExpandableListView) findView(R.id.ptr_online_fans);
        ptrListView.setPullToRefreshListener(this);
        fansBeans = new ArrayList<>();
        fansAdapter = new FansExpandableAdapter(this, fansBeans);
        expandableListView = ptrListView.getExpandableListView();
        expandableListView.setAdapter(fansAdapter);

        // Returning true consumes group taps, so the list never expands or collapses on its own;
        // expansion happens only through the family-click listener below.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        fansAdapter.setOnFamilyClickListener(new FansExpandableAdapter.OnFamilyClickListener() {
            @Override
            public void onFamilyClick(int groupPosition) {
                // A collapsed group always refetches its families before expanding, even if they
                // were loaded earlier; an expanded group is just collapsed.
                if (!expandableListView.isGroupExpanded(groupPosition)) {
                    loadFamilies(groupPosition);
                } else {
                    expandableListView.collapseGroup(groupPosition);
                }
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Children exist only for expanded groups, and showFamilies fills the family list
                // before expanding, so the list is populated for this position.
                Family family = (Family) fansBeans.get(groupPosition).getPatientFamilyList().get(childPosition);
                PatientActivity.launch(
                        OnlineFansActivity.this,
                        family.getPatientType(),
                        family.getPatientId(),
                        family.getFamilyName(),
                        family.getClientId());
                EventReporter.getInstance().reportDefaultEvent(
                        OnlineFansActivity.class.getSimpleName(), "OnlineFansItemClick");
                // Remember the group so onResume reloads its families.
                pendingGroupIndex = groupPosition;
                // Returning false leaves the list's default child-click handling in place.
                return false;
            }
        });

        stateLayout = (StateLayout) findView(R.id.state_layout);
        stateLayout.showDefaultStates();
        stateLayout.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int reloadFrm) {
                // Only reload source 1 is handled: it switches to state 3, the same state initData
                // shows before the first load, and refetches page 1.
                if (reloadFrm == 1) {
                    stateLayout.showState(3);
                    onRefresh();
                }
            }
        });
    }

    private void initData() {
        stateLayout.showState(3);
        restoreCachedFans();
    }

    // ---- Business logic ----

    /**
     * Fetches a page of fans from the server.
     *
     * @param requestCode 0 for a refresh, 1 for load-more
     * @param loadFrm     1-based page index to request
     */
    private void loadFans(final int requestCode, final int loadFrm) {
        FansListRequest request = new FansListRequest(this, userId, 20, loadFrm);
        // The registered code comes back in onSucess, so one callback serves both refresh (0) and
        // load-more (1). The activity, passed as the last argument, receives failures in its
        // onFailure, which branches on the same codes.
        request.registerListener(requestCode, new Request.SuccessResponseListner<FansListBean>() {
            @Override
            public void onSucess(int requestCode, FansListBean result) {
                if (requestCode == 0) {
                    // Refresh: the first page replaces the list
                    ptrListView.completeRefresh();
                    // Only refresh results are cached, so the cache never holds more than the
                    // first page.
                    cacheFans(result.getFansBeanList());

                    if (result.getFansBeanList().isEmpty()) {
                        ptrListView.setLoadMoreEnable(false);
                        stateLayout.showState(2);
                    } else {
                        ptrListView.setLoadMoreEnable(true);
                        stateLayout.showState(0);
                    }

                    // Code 0 is sent only by onRefresh with page 1, so this clear discards cached
                    // or stale entries before the fresh page goes in.
                    if (loadFrm == 1) {
                        fansBeans.clear();
                    }
                    fansBeans.addAll(result.getFansBeanList());
                    fansAdapter.notifyDataSetChanged();
                    // After the list is replaced, expanded groups could be showing fans whose
                    // families were never loaded, so every group is collapsed.
                    collapseGroups();

                    // Update the title to reflect the server-side total fan count.
                    if (getTitleLayout() != null) {
                        getTitleLayout().setTitle("线上粉丝（" + result.getFansAllCnt() + "）");
                    }
                } else {
                    // Load-more: append to the current list
                    ptrListView.finishLoadMore();
                    // An empty page disables the load-more footer but leaves pageIndex advanced.
                    // For example, if page 3 comes back empty, pageIndex stays 3 until the next
                    // onRefresh resets it to 1.
                    if (result.getFansBeanList().isEmpty()) {
                        ptrListView.setLoadMoreEnable(false);
                    } else {
                        ptrListView.setLoadMoreEnable(true);
                        fansBeans.addAll(result.getFansBeanList());
                        fansAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, this);
        request.submit();
    }

    /**
     * Fetches the patient families for the fan at {@code groupPosition} and expands the group on success.
     */
    private void loadFamilies(final int groupPosition) {
        // groupPosition must index fansBeans; onResume bounds-checks it, and the click listener
        // passes adapter positions.
        FansBean fansBean = fansBeans.get(groupPosition);
        FamilyListRequest request = new FamilyListRequest(this);
        request.setClientId(fansBean.getClientId());
        request.setUserId(userId);
        request.registerListener(119, new Request.SuccessResponseListner<FamilyBean>() {
            @Override
            public void onSucess(int requestCode, FamilyBean result) {
                // A null result leaves the group as it was, but the loading dialog is dismissed
                // either way.
                if (result != null) {
                    showFamilies(result, groupPosition);
                }
                loadingDialog.dismiss();
            }
        }, this);
        request.submit();
    }

    /** Populates the given group with the fetched families and expands it. */
    private void showFamilies(FamilyBean bean, int groupPosition) {
        // Overwrites any family list fetched earlier for this fan, so the expanded children always
        // reflect the latest response.
        fansBeans.get(groupPosition).setPatientFamilyList(bean.getFamilyList());
        fansAdapter.notifyDataSetChanged();
        expandableListView.expandGroup(groupPosition, true);
    }

    // ---- Cache ----

    private void restoreCachedFans() {
        // The cast relies on cacheFans having stored an ArrayList of FansBean under this key.
        List<FansBean> cachedFans = (List<FansBean>) ObjectCache.getInstance(this)
                .getObject(KEY_ONLINE_FANS);
        // With no cached entries the state set by initData is left in place until the refresh
        // answers.
        if (cachedFans != null && cachedFans.size() > 0) {
            fansBeans.clear();
            fansBeans.addAll(cachedFans);
            fansAdapter.notifyDataSetChanged();
            /* Show the cache immediately, but still refresh from the server */
            stateLayout.showState(0);
        }
        // Runs whether or not the cache hit, so the cached list is always followed by a server
        // refresh.
        onRefresh();
    }

    private void cacheFans(List<FansBean> fansBeans) {
        // The value is stored as an ArrayList, so the list passed in must be one.
        ObjectCache.getInstance(this).put(KEY_ONLINE_FANS, (ArrayList<FansBean>) fansBeans);
    }

    // ---- Expand / collapse ----

    /** Collapses every group that is currently expanded. */
    private void collapseGroups() {
        // getGroupCount is re-read on each pass, so the loop covers the adapter's current size.
        for (int index = 0; index < fansAdapter.getGroupCount(); index++) {
            if (expandableListView.isGroupExpanded(index))
                expandableListView.collapseGroup(index);
        }
    }

    // ---- Pull-to-refresh / load-more ----

    @Override
    public void onRefresh() {
        // For example, with pageIndex at 4 after several load-mores, a refresh resets it to 1 and
        // requests only the first page.
        pageIndex = 1;
        loadFans(0, pageIndex);
    }

    @Override
    public void onLoadMore() {
        // Pages run 1, 2, 3… after a refresh; if page 3 fails, onFailure steps the index back to
        // 2, so the next load-more asks for 3 again.
        pageIndex++;
        loadFans(1, pageIndex);
    }

    // ---- Error handling ----

    @Override
    public void onFailure(int request, int errorType, int errorCode, String errorMessage) {
        super.onFailure(request, errorType, errorCode, errorMessage);
        // Request code 0 stops the refresh indicator; any other code takes the load-more path,
        // which stops the footer, disables further loading and steps pageIndex back by one.
        if (request == 0) {
            ptrListView.completeRefresh();
        } else {
            ptrListView.finishLoadMore();
            ptrListView.setLoadMoreEnable(false);
            pageIndex--;
        }

        // When fans are already listed (from the cache or an earlier page), a failure keeps state
        // 0 and the list stays visible; only an empty adapter switches to state 1.
        if (fansAdapter != null && !fansAdapter.isEmpty()) {
            stateLayout.showState(0);
        } else {
            stateLayout.showState(1);
        }
    }
}
