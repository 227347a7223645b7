/*
 * Shows a paged feed of hotspots that can be filtered by department or switched to the user's own
 * posts. Each row can be liked or unliked, and tapping a row opens its details. Setup in
 * onCreateView builds the list and header, wires the listeners, then requests departments; only
 * when that request succeeds is the first page of hotspots loaded. Every request reports back
 * through registered success listeners or the shared onFailure, which tells the calls apart by ids
 * 58 (list), 59 (praise) and 63 (departments). The fields hotspotType, departmentId and page hold
 * the current filter and paging position.
 */
package com.pribelio.doctor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.HotspotDetailsActivity;
import com.pribelio.doctor.adapter.HotSpotAdapter;
import com.pribelio.doctor.app.BaseFragment;
import com.pribelio.doctor.bean.DepartmentCommon;
import com.pribelio.doctor.protocol.DepartmentListRequest;
import com.pribelio.doctor.protocol.HotspotListRequest;
import com.pribelio.doctor.protocol.HotspotPraiseRequest;
import com.pribelio.doctor.protocol.bean.DepartmentListBean;
import com.pribelio.doctor.protocol.bean.Hotspot;
import com.pribelio.doctor.protocol.bean.HotspotListBean;
import com.pribelio.doctor.protocol.bean.TimedCountBean;
import com.pribelio.doctor.view.ptr.AutoLoadMoreListView;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;
import com.pribelio.doctor.view.window.MenuWindow;

import java.util.ArrayList;
import java.util.List;

public class HotspotFragment extends BaseFragment {
    private HotSpotAdapter adapter;
    /**
     * Request type sent with each list request: 1 for the all-departments and single-department
     * filters, 2 for the last menu entry.
     */
    private int hotspotType = 1;
    /**
     * Department filter sent with each list request; the first and last menu entries both set it
     * to 0.
     */
    private int departmentId = 0;
    /**
     * Zero-based page index. A refresh resets it to 0, a load-more advances it, and onFailure
     * steps it back when a load-more fails.
     */
    private int page = 0;

    private LinearLayout emptyView;
    private PullToRefreshListView listView;
    /**
     * Mirrors what the adapter shows, so praise clicks and onActivityResult can find a hotspot by
     * position or id.
     */
    private List<Hotspot> hotspots;
    /**
     * Filled by requestDepartments and read when the department menu is built. The menu offers
     * only its fixed entries until the request succeeds.
     */
    private List<DepartmentCommon> departments;

    private TextView departmentNameView;
    private ImageView downImage;

    /**
     * Reads listView and adapter, so it must run after initStateLayout.
     */
    private void initListeners() {
        listView.setOnPullToRefreshListener(new PullToRefreshListView.OnPullToRefreshListener() {
            @Override
            public void onRefresh() {
                reloadHotspots();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // A praise click on a row's control toggles the like. Opening details is handled
        // separately by the list's item listener.
        adapter.setOnHotspotClickListener(new HotSpotAdapter.OnHotspotClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Guards against a position past the list.
                if (hotspots.isEmpty() || position >= hotspots.size())
                    return;

                Hotspot hotspot = hotspots.get(position);
                togglePraise(hotspot);
            }
        });
    }

    private void loadMore() {
        requestHotspots(true);
    }

    private void reloadHotspots() {
        requestHotspots(false);
    }

    /**
     * Uses request id 63, so a failure here falls through to the empty state in onFailure. On
     * success the first hotspot page is requested, which keeps the two loads in order.
     */
    private void requestDepartments() {
        showNetworkError();
        DepartmentListRequest request = new DepartmentListRequest(getContext());
        request.setUserId(app.getUserId());
        request.registerListener(63, new Request.SuccessResponseListner<DepartmentListBean>() {
            @Override
            public void onSucess(int requestId, DepartmentListBean response) {
                departments = response.getDepartments();
                reloadHotspots();
            }
        }, this);
        request.submit();
    }

    @SuppressLint("InflateParams")
    private View createHeaderView() {
        View headerView = View.inflate(getContext(), R.layout.adapter_headview_hotspot, null);
        headerView.findViewById(R.id.department_select).setOnClickListener(this);
        departmentNameView = (TextView) headerView.findViewById(R.id.department_name);
        downImage = (ImageView) headerView.findViewById(R.id.down_image);
        emptyView = (LinearLayout) headerView.findViewById(R.id.empty_view);
        // Posted so the list's height is read after layout. For example, a 1000px list at density
        // 2 gives 1000 − 60 = 940px for the empty view.
        emptyView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = emptyView.getLayoutParams();
                params.height = listView.getHeight() - DensityUtils.dpToPx(getActivity(), 30.0F);
                emptyView.setLayoutParams(params);
            }
        });
        return headerView;
    }

    /**
     * Sends the opposite of the current state: typeIsPraise 0 sends 1, and any other value sends
     * 0. The row then takes the server's praise flag and count instead of guessing them locally.
     */
    private void togglePraise(final Hotspot hotspot) {
        HotspotPraiseRequest request = new HotspotPraiseRequest(getActivity());
        request.setUserId(app.getUserId());
        request.setHotspotId(hotspot.getHotspotId());
        request.setPraiseValue(hotspot.getTypeIsPraise() == 0 ? 1 : 0);
        request.registerListener(59, new Request.SuccessResponseListner<TimedCountBean>() {
            @Override
            public void onSucess(int requestId, TimedCountBean response) {
                hotspot.setTypeIsPraise(response.getIsPraise());
                hotspot.setPraiseCount(response.getCount());
                adapter.notifyDataSetChanged();
            }
        }, this);
        request.submit();
    }

    /**
     * Shared by refresh (isLoadMore false) and load-more (true). The filter fields are read when
     * the request is built, so a filter chosen later applies only to the next request.
     */
    private void requestHotspots(final boolean isLoadMore) {
        HotspotListRequest request = new HotspotListRequest(getActivity());
        request.setUserId(app.getUserId());
        if (isLoadMore) {
           // The page is advanced before the request and rolled back in onFailure, so a failed
           // load-more retries that page on the next try.
           page ++;
        } else {
            page = 0;
        }
        // Twenty items per page. A refresh sends page 0, and the next two load-mores send 1 and 2.
        request.setPageIndex(page);
        request.setPageCount(20);
        request.setDepartmentId(departmentId);
        request.setRequestType(hotspotType);
        // Id 58 is what onFailure checks to roll back a failed load-more.
        request.registerListener(58, new Request.SuccessResponseListner<HotspotListBean>() {
            @Override
            public void onSucess(int requestId, HotspotListBean response) {
                // A load-more adds its page to the list, so position lookups and onActivityResult
                // see every page the adapter shows.
                List<Hotspot> page = response.getHotspots();
                if (!isLoadMore) {
                    hotspots = page;
                }

                showContent();
                if (isLoadMore) {
                    listView.onLoadMoreComplete();
                    // An empty load-more page means there is nothing more, so the footer stops
                    // triggering further loads.
                    if (!page.isEmpty()) {
                        hotspots.addAll(page);
                        adapter.addAll(page);
                    } else {
                        listView.setLoadMoreEnable(false);
                    }
                } else {
                    // The adapter gets the new refresh list, which replaces whatever pages were
                    // shown before.
                    adapter.replaceAll(hotspots);
                    if (hotspots.isEmpty()) {
                        // On an empty refresh, the footer is hidden and the empty view shown.
                        listView.onRefreshComplete();
                        listView.setLoadMoreFooterViewVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                        listView.setLoadMoreEnable(true);
                        listView.setLoadMoreFooterViewVisibility(View.VISIBLE);
                    }
                }
            }
        }, this);
        request.submit();
    }

    /**
     * 初始化列表和头部视图
     */
    private void initStateLayout(View view) {
        // The adapter is built on this list instance, but requestHotspots later points the field
        // at the list of each refresh instead.
        hotspots = new ArrayList<>();
        departments = new ArrayList<>();
        listView = (PullToRefreshListView) view.findViewById(R.id.hotspot_list_view);
        listView.setLoadMoreFooterViewVisibility(View.GONE);
        // The inner list view; headers and the adapter are attached here rather than on the
        // wrapper.
        final AutoLoadMoreListView listView1 = listView.getListView();
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent's adapter accounts for the header row, so position maps to the right
                // hotspot without manual offsetting.
                Hotspot hotspot = (Hotspot) parent.getAdapter().getItem(position);
                HotspotDetailsActivity.launchWithHotspot(getActivity(), hotspot);
            }
        });
        // Adds the header only once, so the department selector and empty view are not duplicated.
        if (listView1.getHeaderViewsCount() == 0) {
            listView1.addHeaderView(createHeaderView(), null, false);
        }
        adapter = new HotSpotAdapter(getActivity(), hotspots);
        listView1.setAdapter(adapter);
        if (listView1.getHeaderViewsCount() == 0) {
            listView1.addHeaderView(createHeaderView(), null, false);
        }
        adapter = new HotSpotAdapter(getActivity(), hotspots);
        listView1.setAdapter(adapter);
    }

    /**
     * Menu indices follow the department list. With 3 departments: index 0 is the first fixed
     * entry, 1–3 map to departments 0–2, and 4 is the last fixed entry (hotspotType 2).
     */
    private void showDepartmentMenu(View view) {
        // Avoids showing a popup on an activity that is going away.
        if (getActivity().isFinishing()) return;
        // The arrow flips up while the menu is open; the dismiss listener flips it back.
        downImage.setImageResource(R.mipmap.btn_up);
        final MenuWindow menu = new MenuWindow(getActivity());
        menu.addItem(0, "全部");
        for (int i = 0; i < departments.size(); i++) {
            menu.addItem(i + 1, departments.get(i).getDepartmentName());
        }
        menu.addItem(departments.size() + 1, "我的热论");
        menu.setItemListener(new MenuWindow.MenuItemListener() {
            @Override
            public void onItemSelected(int itemIndex) {
                if (itemIndex == 0) {
                    departmentNameView.setText("全部");
                    hotspotType = 1;
                    departmentId = 0;
                    reloadHotspots();
                } else if (itemIndex < departments.size() + 1) {
                    departmentNameView.setText(departments.get(itemIndex - 1).getDepartmentName());
                    // Department ids arrive as strings and are parsed here. A non-numeric id would
                    // throw NumberFormatException.
                    departmentId = Integer.valueOf(departments.get(itemIndex - 1).getDepartmentId());
                    hotspotType = 1;
                    reloadHotspots();
                } else { // 我的热论
                    departmentNameView.setText("我的热论");
                    hotspotType = 2;
                    departmentId = 0;
                    reloadHotspots();
                }
                menu.dismiss();
            }
        });
        menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                downImage.setImageResource(R.mipmap.btn_down);
            }
        });
        menu.showAsDropDown(view, 0, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the content view is reused, setup and the initial department request are skipped,
        // so the loaded feed survives view recreation.
        View view = detachContentView();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_hotspot, container, false);
            setContentViewWithState(view, true);
            initStateLayout(view);
            initListeners();
            requestDepartments(); // 请求科室，完成后请求第一页热点
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1000 is handled. The returned hotspot replaces
        // the entry with the same id. For example, an edited item with id 42 overwrites whichever
        // row holds id 42, and the adapter is refreshed.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            final Hotspot hotspot = (Hotspot) data.getSerializableExtra("hotspot");
            if (hotspot != null) {
                int count = hotspots.size();
                for (int i = 0; i < count; i ++) {
                    Hotspot src = hotspots.get(i);
                    if (src.getHotspotId() == hotspot.getHotspotId()) {
                        hotspots.set(i, hotspot);
                        adapter.replaceAll(hotspots);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onReload(int status) {
        super.onReload(status);
        // Status 1 restarts the whole chain from departments, which then reloads the hotspots.
        if (status == 1) {
            requestDepartments();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The department selector in the header is the only view routed here.
        switch (v.getId()) {
            case R.id.department_select:
                showDepartmentMenu(v);
                break;
        }
    }

    @Override
    public void onFailure(int what, int type, int statusCode, String content) {
        super.onFailure(what, type, statusCode, content);
        // A failed load-more rolls back its page and completes the footer; a failed praise leaves
        // the feed as is; other failures switch to the empty state.
        if (what == 58 && page > 0) {
            page --;
            listView.onLoadMoreComplete();
            return;
        }
        if (what == 59) {
            return;
        }
        // Reached by refresh failures (page is 0 after a refresh starts) and by department
        // failures. Both hide the feed behind the empty state.
        showEmptyState();
        listView.onRefreshComplete();
    }
}
