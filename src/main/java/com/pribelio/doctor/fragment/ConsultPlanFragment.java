/*
 * Lists the current user's follow-up plan records from the local database, 20 per page, in a
 * pull-to-refresh list with an empty-state panel. Each resume reads the doctor type to show or
 * hide the details text, then reloadPlans replaces the list with page 1; onLoadMore increments
 * page and appendPlans adds the next slice. Message 1074 on the handler registered under 28 also
 * runs reloadPlans. A row tap opens either the plan list or the plan chat and lowers unread
 * counter 4 by the row's unread count.
 */
package com.pribelio.doctor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.DoctorPlanListActivity;
import com.pribelio.doctor.activity.im.ChatPlanActivity;
import com.pribelio.doctor.adapter.ConsultPlanAdapter;
import com.pribelio.doctor.app.BaseFragment;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.cache.UnreadCountHelper;
import com.pribelio.doctor.db.PlanDao;
import com.pribelio.doctor.db.bean.RecordPlanDbBean;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.protocol.bean.PlanMsgContentEntity;
import com.pribelio.doctor.utils.MsgContentParser;
import com.pribelio.doctor.utils.NetworkUtils;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConsultPlanFragment extends BaseFragment implements PullToRefreshListView.OnPullToRefreshListener {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ConsultPlanAdapter adapter;
    private List<RecordPlanDbBean> plans;
    private final int firstPage = 1;
    /**
     * 1-based page, set to firstPage by reloadPlans and incremented by onLoadMore before loading.
     */
    private int page;
    private LinearLayout emptyLayout;
    private TextView titleText;
    private TextView detailsText;
    private ImageView arrowImage;
    /**
     * Application taken from the hosting activity in onCreate; its user id scopes every plan query
     * and it supplies the doctor info.
     */
    public DoctorApplication app3;
    private int doctorType;
    /**
     * Kept in a field so registerHandler reuses one instance and onFailure can post to it; null
     * until onCreateView registers it.
     */
    private PlanHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app3 = (DoctorApplication) getActivity().getApplication();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = detachContentView();
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_consult_plan, container, false);
            setContentView(contentView);
            initStateLayout(contentView);
            setListeners();
            registerHandler();
        }
        return contentView;
    }

    public void initStateLayout(View view) {
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.consult_listview);
        // Load-more starts disabled with its footer hidden; reloadPlans enables it once page 1
        // returns rows.
        refreshListView.setLoadMoreEnable(false);
        refreshListView.setLoadMoreFooterViewVisibility(View.GONE);
        listView = refreshListView.getListView();
        plans = new ArrayList<>();
        adapter = new ConsultPlanAdapter(context, plans);
        listView.setAdapter(adapter);

        arrowImage = (ImageView) view.findViewById(R.id.consult_arrow_img);
        emptyLayout = (LinearLayout) view.findViewById(R.id.consult_none_layout);
        ImageView noneImage = (ImageView) view.findViewById(R.id.consult_none_img);
        titleText = (TextView) view.findViewById(R.id.consult_none_title);
        detailsText = (TextView) view.findViewById(R.id.consult_none_details);

        noneImage.setImageResource(R.drawable.consult_free_none_icon);
        titleText.setText("暂无随访咨询单");
        detailsText.setText("");
    }

    public void setListeners() {
        refreshListView.setOnPullToRefreshListener(this);
        listView.setOnItemClickListener(new ItemClickListener());
    }

    private void registerHandler() {
        if (handler == null) {
            handler = new PlanHandler(this);
        }
        dataManager.register(28, handler);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh does not query the database. It only posts message 1081 for handler 28
        // when the network is available, and then ends the refresh animation.
        if (NetworkUtils.isNetworkAvailable()) {
            dataManager.dispatch(500, 28, 1081, null);
        }
        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onLoadMore() {
        // After a reload page becomes 2 here, so appendPlans, which ignores page 1, processes the
        // slice.
        page++;
        List<RecordPlanDbBean> list = loadPage(page);
        appendPlans(list);
    }

    @Override
    public void onFailure(int reqType, int clientKey, int errorType, String errorMessage) {
        super.onFailure(reqType, clientKey, errorType, errorMessage);
        // Only client keys above -4 post message 1006: -3 does, -4 does not, and nothing is posted
        // while the handler is null.
        if (clientKey > -4 && handler != null) {
            handler.sendEmptyMessage(1006);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDoctorType();
    }

    private void refreshDoctorType() {
        GetDoctorInfoRequest.DoctorInfoEntity entity = app3.getDoctorInfo();
        // Without doctor info the details text keeps its current visibility, but the plans are
        // still reloaded below.
        if (entity != null) {
            doctorType = entity.getDoctorType();
            // Doctor type 1 hides the details line; any other type shows it.
            if (doctorType == 1) {
                detailsText.setVisibility(View.GONE);
            } else {
                detailsText.setVisibility(View.VISIBLE);
            }
        }
        reloadPlans();
    }

    private void reloadPlans() {
        page = firstPage;
        List<RecordPlanDbBean> list = loadPage(page);
        // A non-empty first page replaces the list contents, scrolls to the top and hides the
        // empty panel and arrow; a null or empty result shows the empty panel instead.
        if (list != null && list.size() > 0) {
            refreshListView.setLoadMoreEnable(true);
            plans.clear();
            plans.addAll(list);
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
            emptyLayout.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
        } else {
            showEmpty();
        }
    }

    private void showEmpty() {
        // The adapter is notified only when there were rows to clear; the arrow image and the
        // load-more flag are left as they are.
        if (plans.size() > 0) {
            plans.clear();
            adapter.notifyDataSetChanged();
        }
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void appendPlans(List<RecordPlanDbBean> list) {
        // Page 1 is skipped here because reloadPlans fills it; for later pages the footer is
        // closed, and load-more stays on only while slices keep returning rows.
        if (page != firstPage) {
            refreshListView.onLoadMoreComplete();
            if (list.size() > 0) {
                refreshListView.setLoadMoreEnable(true);
                plans.addAll(list);
                adapter.notifyDataSetChanged();
            } else {
                refreshListView.setLoadMoreEnable(false);
            }
        }
    }

    private List<RecordPlanDbBean> loadPage(int page) {
        // Converts the 1-based page to a row offset in steps of 20: page 3 gives offset 40 and the
        // limit "40,20".
        int offset = (page - 1) * 20;
        String limit = offset + ",20";
        return PlanDao.queryPlanRecords(context, app3.getUserId(), limit);
    }

    private static class PlanHandler extends Handler {

        private final WeakReference<Fragment> fragmentRef;

        public PlanHandler(Fragment fragment) {
            this.fragmentRef = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the fragment be collected while the handler stays
            // registered; a cleared reference or any code other than 1074 is ignored.
            ConsultPlanFragment fragment = (ConsultPlanFragment) fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 1074:
                        fragment.reloadPlans();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RecordPlanDbBean planDbBean = adapter.getItem(position);
            if (planDbBean != null) {
                PlanMsgContentEntity.MsgContentEntity entity = MsgContentParser.parseMsgContent(planDbBean.getMsgContent());
                if (entity != null) {
                    // Content type 2 with unread rows clears the record's red point, stamped with
                    // the current time in milliseconds, and opens the plan list for that client;
                    // any other case, including content that fails to parse, opens the plan chat.
                    if (entity.getContentType() == 2 && planDbBean.getUnReadCount() > 0) {
                        PlanDao.clearPlanRecordRedPoint(context, planDbBean.getClientId(),
                                planDbBean.getUserId(), 0, String.valueOf(System.currentTimeMillis()));
                        DoctorPlanListActivity.start(context, planDbBean.getClientId(), planDbBean.getFriendName());
                    } else {
                        ChatPlanActivity.start(context, planDbBean);
                    }
                } else {
                    ChatPlanActivity.start(context, planDbBean);
                }
                // Counter 4 is lowered by this row's unread count whichever screen was opened,
                // e.g. a total of 7 with 3 on the row leaves 4.
                if (planDbBean.getUnReadCount() > 0) {
                    UnreadCountHelper.setUnreadCount(4,
                            UnreadCountHelper.getUnreadCount(4) - planDbBean.getUnReadCount());
                }
            }
        }
    }
}
