/*
 * Lists the signed-in doctor's un-evaluated quick-consult records, read from the local database
 * and rebuilt whenever the fragment resumes, the network comes back, or handler message 1015
 * arrives. reloadData first shows the list, then loadLocalRecords either fills it or switches to
 * the empty state. The empty state shows a loading animation when isTelOnline is true and an empty
 * message with an arrow otherwise. Tapping a record opens the chat or shows a dialog; the dialog
 * for a cancelled record ends the sheet on the server, deletes it locally and reloads. The single
 * swipe action marks a record as replied.
 */
package com.pribelio.doctor.fragment;

import com.pribelio.common.util.DensityUtils;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.adapter.ConsultQuickAdapter;
import com.pribelio.doctor.app.BaseFragment;
import com.pribelio.doctor.cache.OnlineStateManager;
import com.pribelio.doctor.cache.UnreadCountHelper;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.protocol.EndSheetRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.swipemenulistview.SwipeMenu;
import com.pribelio.doctor.swipemenulistview.SwipeMenuCreator;
import com.pribelio.doctor.swipemenulistview.SwipeMenuItem;
import com.pribelio.doctor.swipemenulistview.SwipeMenuListView;
import com.pribelio.doctor.utils.ListScrollHelper;
import com.pribelio.doctor.utils.NetworkUtils;
import com.pribelio.doctor.view.dialog.ConfirmDialog;
import com.pribelio.doctor.view.ptr.pribelio.PullToRefreshSwipeMenuListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConsultQuickFragment extends BaseFragment implements Request.FailResponseListner,
        PullToRefreshSwipeMenuListView.PullToRefreshSwipeListener {
    /**
     * Created once and registered with dataManager under key 8, the same key onRefresh dispatches
     * to; it holds this fragment only weakly.
     */
    private FragmentHandler updateHandler;
    private LinearLayout noneLayout;
    private ImageView loadingImage;
    private ImageView arrowImage;
    private TextView noneTitle;
    private TextView noneDetails;
    private FrameLayout loadingLayout;
    private PullToRefreshSwipeMenuListView pullRefreshList;
    private SwipeMenuListView listView;
    private ConsultQuickAdapter consultAdapter;
    private List<RecordQuickDbBean> records;
    private AnimationDrawable loadingAnimation;
    /**
     * Set true only by the online branch of showNoRecordsState. showListState, showNoRecordsState
     * and onDestroy stop the animation only when it is set, and clear it afterwards.
     */
    private boolean isLoading = false;
    private OnlineStateManager networkMonitor = OnlineStateManager.getInstance();

    /**
     * Kept in a field so that onDestroy removes the same instance bindListeners added.
     */
    private OnlineStateManager.OnlineStateListener networkListener;
    private ListScrollHelper scrollHelper;
    private static final String TAG = "ConsultQuickQuickFragment";

    /**
     * Reuses an existing handler, so a second call registers the same object again instead of a
     * new one.
     */
    private void registerHandler() {
        if (updateHandler == null) {
            updateHandler = new FragmentHandler(this);
        }
        dataManager.register(8, updateHandler);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new ItemClickListener());
        pullRefreshList.setOnPullToRefreshListener(this);
        // Re-reads local records whenever the network comes back. The listener is removed in onDestroy(),
        // so it must be the same instance that was added here.
        networkListener = new OnlineStateManager.OnlineStateListener() {
            @Override
            public void onStateChanged(int state, boolean networkEnabled) {
                if (networkEnabled) {
                    reloadData();
                }
            }
        };
        networkMonitor.addListener(networkListener);
    }

    /**
     * The adapter was built on this same list, so the rows are replaced in place and then
     * announced; assigning a new list would leave the adapter showing the old rows.
     */
    private void loadLocalRecords() {
        LogUtil.info(TAG, "显示本地数据");
        List<RecordQuickDbBean> localRecords = QuickChatDao.queryUnEvaluatedRecords(context, app.getUserId());
        // An empty query result does not clear the list here; showNoRecordsState clears any rows
        // still shown.
        if (localRecords.size() > 0) {
            records.clear();
            records.addAll(localRecords);
            consultAdapter.notifyDataSetChanged();
        }
        else {
            showNoRecordsState();
        }
    }

    /**
     * Empties the list first so no stale rows remain behind the empty layouts. When online, for
     * example, it shows the loading frame, hides the empty text and arrow, and starts the
     * animation; when offline it shows the empty text and arrow and stops a running animation. In
     * both cases the list views end up hidden.
     */
    private void showNoRecordsState() {
        if (records.size() > 0) {
            records.clear();
            consultAdapter.notifyDataSetChanged();
        }
        if (networkMonitor.isTelOnline()) {
            loadingLayout.setVisibility(View.VISIBLE);
            noneLayout.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
            isLoading = true;
            loadingAnimation.start();
        }
        else {
            noneLayout.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            if (isLoading) {
                loadingAnimation.stop();
                isLoading = false;
            }
        }
        pullRefreshList.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Runs first in reloadData so the list is visible if rows are found; if none are found,
     * showNoRecordsState hides it again right after.
     */
    private void showListState() {
        pullRefreshList.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        noneLayout.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (isLoading) {
            loadingAnimation.stop();
            isLoading = false;
        }
    }

    /**
     * Acts only when the database has no records; when it does have records, the rows on screen
     * are left as they are and are not reloaded.
     */
    private void refreshEmptyState() {
        List<RecordQuickDbBean> localRecords = QuickChatDao.queryUnEvaluatedRecords(context, app.getUserId());
        if (localRecords.size() == 0) {
            showNoRecordsState();
        }
    }

    /**
     * Listener id 93 handles success: the local record for this user, friend and sheet is deleted
     * and the list is rebuilt from the database. Failures go to this fragment's onFailure.
     */
    private void cancelConsult(final String sheetUuid, final long friendId) {
        EndSheetRequest cancelRequest = new EndSheetRequest(context);
        cancelRequest.registerListener(93, new Request.SuccessResponseListner<ResultStatus>() {
            @Override
            public void onSucess(int requestId, ResultStatus object) {
                QuickChatDao.deleteRecord(context, app.getUserId(), friendId, sheetUuid);
                reloadData();
            }
        }, this);
        cancelRequest.setUserId(app.getUserId());
        cancelRequest.setSheetUuid(sheetUuid);
        cancelRequest.submit();

    }

    /**
     * The order matters: loadLocalRecords may hide the list again through showNoRecordsState, so
     * showing the list has to come first.
     */
    private void reloadData() {
        showListState();
        loadLocalRecords();
    }

    /**
     * Builds the dialog only while the activity exists and is not finishing. The positive button
     * dismisses it and then starts cancelConsult with the captured sheet and friend ids.
     */
    private void showCancelDialog(String msg, String buttonMsg, final String sheetUuid, final long friendId) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ConfirmDialog.ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getActivity());
            confirmDialogBuilder.setMessage(msg);
            confirmDialogBuilder.setPositiveText(buttonMsg);
            confirmDialogBuilder.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    cancelConsult(sheetUuid, friendId);
                }
            });
            confirmDialogBuilder.create();
        }
    }

    /**
     * Must run before bindListeners and registerHandler, because both use the views, the list and
     * the adapter created here.
     */
    private void initStateLayout(View view) {
        loadingLayout = (FrameLayout) view.findViewById(R.id.cunsult_quick_open_none_layout);
        loadingImage = (ImageView) view.findViewById(R.id.cunsult_quick_open_none_img);
        pullRefreshList = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.consult_quick_listview);
        pullRefreshList.setLoadMoreEnable(false);
        pullRefreshList.setLoadMoreFooterViewVisibility(View.GONE);
        listView = pullRefreshList.getListView();
        // This is the single list the adapter reads from for the whole life of the view.
        records = new ArrayList<>();
        consultAdapter = new ConsultQuickAdapter(context, records);
        listView.setAdapter(consultAdapter);

        // The image's drawable must be an AnimationDrawable or this cast throws. The animation
        // starts here without setting isLoading.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem markItem = new SwipeMenuItem(
                        context);
                // set item background
                markItem.setBackground(new ColorDrawable(Color.rgb(0xCF, 0xCF,
                        0xCF)));
                // set item width
                markItem.setWidth(DensityUtils.dpToPx(100.0F));
                // set item title
                markItem.setTitle("标记已回复");
                markItem.setTitleSize(15);
                // set item title font color
                markItem.setTitleColor(Color.parseColor("#FFFFFF"));
                // add to menu
                menu.addMenuItem(markItem);

            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // Index 0 is the only menu item. The database and the in-memory record are updated only
        // when the adapter reports the record as unanswered, so a second swipe on a marked record
        // writes nothing.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                RecordQuickDbBean record = consultAdapter.getItem(position);
                switch (index) {
                    case 0:
                        if (consultAdapter.isUnanswered(record)) {
                            QuickChatDao.updateMarkedReply(context, record.getSheetUuId(), 1);
                            record.setIsMarkedReply(1);
                            consultAdapter.notifyDataSetChanged();
                        }
                        break;
                }
                return false;
            }
        });

        // Used by handler message 1055 to scroll the list.
        scrollHelper = new ListScrollHelper(listView);
        arrowImage = (ImageView) view.findViewById(R.id.consult_arrow_img);
        noneLayout = (LinearLayout) view.findViewById(R.id.consult_none_layout);
        ImageView noneImage = (ImageView) view.findViewById(R.id.consult_none_img);
        noneTitle = (TextView) view.findViewById(R.id.consult_none_title);
        noneDetails = (TextView) view.findViewById(R.id.consult_none_details);
        noneImage.setImageResource(R.drawable.consult_quick_none_icon);
        noneTitle.setText("您还没有上线");
        noneDetails.setText("点击右下角 “咨询设置” \n立即 “上线” 接受即时咨询");
    }

    private void showNoticeDialog(String msg, String buttonMsg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ConfirmDialog.ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getActivity());
            confirmDialogBuilder.setMessage(msg);
            confirmDialogBuilder.setPositiveText(buttonMsg);
            confirmDialogBuilder.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirmDialogBuilder.create();
        }
    }

    /**
     * detachContentView returns a view built earlier when one exists. In that case the layout
     * setup, the listeners and the handler registration are skipped, so each of them runs once per
     * built view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = detachContentView();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_consult_quick, container, false);
            setContentView(view);
            initStateLayout(view);
            bindListeners();
            registerHandler();
        }

        return view;
    }

    /**
     * Only request id 94 with an errorCode above -4 (for example -3 or 0) gets this dialog;
     * errorCode -4 or lower, or any other request, goes to BaseFragment.
     */
    @Override
    public void onFailure(int requestId, int errorCode, int e, String errMsg) {
        if (errorCode>-4 && requestId == 94){
            showMessageDialog("您的网络不佳，请稍后手动延长服务时间", "确定");
        }else {
            super.onFailure(requestId, errorCode, e, errMsg);
        }
    }

    /**
     * Same guard and single dismiss button as showNoticeDialog, but it is public.
     */
    public void showMessageDialog(String msg, String buttonMsg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ConfirmDialog.ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getActivity());
            confirmDialogBuilder.setMessage(msg);
            confirmDialogBuilder.setPositiveText(buttonMsg);
            confirmDialogBuilder.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirmDialogBuilder.create();
        }
    }

    /**
     * Left empty because initStateLayout disables load-more on this list.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Pull-to-refresh does not fetch anything. With a network it only posts message 1019 to
     * handler key 8, and it always closes the refresh indicator at once.
     */
    @Override
    public void onRefresh() {
        if(NetworkUtils.isNetworkAvailable()){
            dataManager.dispatch(500, 8, 1019, null);
        }
        if (pullRefreshList!=null){
            pullRefreshList.refreshComplete();
        }

    }

    /**
     * The network listener is removed with the instance stored in networkListener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isLoading) {
            loadingAnimation.stop();
            isLoading = false;
        }
        if (networkMonitor != null) {
            networkMonitor.removeListener(networkListener);
        }
    }

    /**
     * Rebuilds the list from the database every time onResume() runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadData();
    }

    /**
     * Chooses the action from three flags. A record that is not cancelled and has state 0 opens
     * the chat only when paid, and otherwise shows the unpaid notice. A non-zero state opens the
     * chat regardless of payment. A cancelled record shows a cancel dialog whose text depends on
     * whether cancelType is 0, and both variants lead to cancelConsult.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RecordQuickDbBean record = consultAdapter.getItem(position);
            int isPaid = record.getIsPaid();
            int recordState = record.getRecordState();
            int isCancel = record.getIsCancel();
            String sheetUuid = record.getSheetUuId();
            long friendId = record.getFriendCliendId();
            if (isCancel == 0) {
                if (recordState == 0) {
                    if (isPaid == 1) {
                        ChatQuickActivity.start(context, true, record);
                    } else {
                        showNoticeDialog(getStringRes(R.string.dialog_is_paid_false), "确定");
                    }
                } else {
                    ChatQuickActivity.start(context, true, record);
                }
            } else {
                int cancelType = record.getCancelType();
                String friendName = record.getFriendName();
                if (cancelType == 0) {
                    showCancelDialog(String.format(getStringRes(R.string.dialog_cancel_by_user), friendName), "确定", sheetUuid,friendId);
                } else {
                    showCancelDialog(String.format(getStringRes(R.string.dialog_cancel_by_paid_false), friendName), "我知道了", sheetUuid,friendId);
                }
            }

            // Subtracts this record's unread count from the global counter for type 1, whatever
            // branch ran above, and clears it in the record and the database, so a tap that only
            // shows a dialog is not subtracted again on the next tap. Example: a total of 5 and a
            // record with 2 unread leave 3.
            int unreadCount =  record.getUnReadCount();
            if (unreadCount > 0) {
                int totalCount = UnreadCountHelper.getUnreadCount(1);
                UnreadCountHelper.setUnreadCount(1, totalCount - unreadCount);
                record.setUnReadCount(0);
                QuickChatDao.updateUnReadCount(context, sheetUuid, friendId, app.getUserId(), 0);
            }
        }
    }

    /**
     * Holds the fragment through a WeakReference so the registered handler does not keep it alive,
     * and drops messages once it is collected. The cast assumes the referent is a
     * ConsultQuickFragment.
     */
    private static class FragmentHandler extends Handler {
        private final WeakReference<Fragment> fragmentRef;

        public FragmentHandler(Fragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ConsultQuickFragment fragment = (ConsultQuickFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1015:
                    fragment.reloadData();
                    break;
                case 1017:
                    fragment.refreshEmptyState();
                    break;
                case 1020:
                    // Expects a Long in msg.obj; a null obj throws on unboxing and any other type
                    // throws ClassCastException. The value is only logged.
                    long minimumTime = (Long) msg.obj;
                    LogUtil.debug(TAG, "MSG_UPDATE_QUICK_CONSULT_FRAGMENT_OPEN_TIMER minimumTime = " + minimumTime);
                    break;
                case 1055:
                    // Scrolls to the position the adapter reports.
                    fragment.scrollHelper.scrollToPosition(fragment.consultAdapter.getScrollPosition());
                    break;
            }
        }
    }
}
