/*
 * Shows the current user's contacts from the local database in a list whose header carries an
 * online fans count and a scanned-user count. onActivityCreated builds the list, header and
 * adapter, which must exist before onResume calls initData, because reloadFriends and
 * showFansCount read friendAdapter. Each resume reloads friends from ContactDao, then submits a
 * friend action request whose failures come back to onFailure. A failure shows a toast, may queue
 * message 1007 so ContactHandler reloads the list, refreshes the scanned-user label and falls back
 * to the fans count that cacheFansCount stored under "fans_count".
 */
package com.pribelio.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.FriendInfosActivity;
import com.pribelio.doctor.activity.OnlineFansActivity;
import com.pribelio.doctor.adapter.ContactAdapter;
import com.pribelio.doctor.app.BaseFragment;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.db.ContactDao;
import com.pribelio.doctor.db.bean.ContactFriendDbBean;
import com.pribelio.doctor.protocol.FriendActionRequest;
import com.pribelio.doctor.protocol.GetFansCountRequest;
import com.pribelio.doctor.utils.ObjectCache;
import com.pribelio.doctor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Request.FailResponseListner {
    /**
     * 好友
     */
    private List<ContactFriendDbBean> friends = new ArrayList<ContactFriendDbBean>();

    /**
     * 好友列表
     */
    private ListView friendListView;

    /**
     * 在线粉丝数量
     */
    private TextView fansCountView;

    /**
     * 扫码加的好友
     */
    TextView scanFansCountView;

    /**
     * 列表数据适配器
     */
    ContactAdapter friendAdapter;

    /**
     * Created once by registerMessageHandler; onFailure posts message 1007 here, so the list
     * reload runs later as a queued message rather than inside the failure callback.
     */
    private ContactHandler handler;

    public DoctorApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.info("ContactFragment", "ContactFragment = onCreate");
        LogUtil.info("ContactFragment", "ContactFragment = onCreate通过网络接口查,检查数据更新");
        // Cached once here because loadFansCounts, requestFansCount and the cache read all read
        // the user id through it.
        application = (DoctorApplication) getActivity().getApplication();
        // Registers under key 4, the sender id showFansCount passes when it sends the combined
        // total.
        registerMessageHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.info("ContactFragment", "ContactFragment = onCreateView");
        // When detachContentView returns a view, that view is handed back as is, and inflation and
        // setContentView are skipped.
        View fragmentLayout = detachContentView();
        if (fragmentLayout == null) {
            fragmentLayout = inflater.inflate(R.layout.fragment_contact, container, false);
            setContentView(fragmentLayout);
        }
        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.info("ContactFragment", "ContactFragment = onActivityCreated");
        // Runs before onResume, so friendAdapter, fansCountView and scanFansCountView exist by the
        // time initData and onFailure use them.
        initListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info("ContactFragment", "ContactFragment = onResume");
        initData();
    }

    private void registerMessageHandler() {
        if (handler == null) {
            handler = new ContactHandler();
        }
        dataManager.register(4, handler);
    }

    /**
     * 从网络查询好友数据的更新
     */
    private void loadFansCounts() {
        // Sends a friend action request rather than a fans count request: the user id is passed as
        // the token, and the client id is looked up in ContactDao for that user.
        requestFriendAction(application.getUserId(),
                ContactDao.queryClientId(context, application.getUserId()));
    }

    public void initData() {
        LogUtil.info("ContactFragment", "ContactFragment = initData");
        reloadFriends();// 更新之前的好友列表，再从网络去查询最新
        loadFansCounts();// 去服务器查询数据并更新
    }

    /**
     * 查询在线粉丝数
     */
    final void requestFansCount() {
        GetFansCountRequest request = new GetFansCountRequest(getActivity(), application.getUserId());
        // Listener id 0 with FansCountListener; null is passed where requestFriendAction passes
        // this, so onFailure is not registered for this request.
        request.registerListener(0, new FansCountListener(this), null);
        request.submit();
    }

    /**
     * 展示在线粉丝数
     */
    void showFansCount(GetFansCountRequest.Result result) {
        if (result != null) {
            // The total adds the friends in the adapter to the online fans: 5 online fans and 3
            // friends dispatch 8, while 0 and 0 dispatch nothing. The header label below shows
            // only the online count.
            int total = result.onlineFansCount + friendAdapter.getCount();
            if (total > 0) {
                dataManager.dispatch(3, 4, 1042, total);
            }

            fansCountView.setText(result.onlineFansCount + "");
        }
    }

    /**
     * 展示缓存中的在线粉丝数
     */
    private void showCachedFansCount() {
        // Same "fans_count" key that cacheFansCount writes, though read through the application
        // context; a null result is ignored by showFansCount.
        GetFansCountRequest.Result cached = (GetFansCountRequest.Result) ObjectCache.getInstance(
                application).getObject("fans_count");
        showFansCount(cached);
    }

    /**
     * 缓存在线粉丝数
     */
    void cacheFansCount(GetFansCountRequest.Result result) {
        // Skips caching when the fragment is no longer attached to an activity, since the cache is
        // opened from it.
        if (getActivity() == null) {
            return;
        }
        ObjectCache cache = ObjectCache.getInstance(getActivity());
        if (cache != null) {
            cache.put("fans_count", result);
        }
    }

    /**
     * 请求检查更新
     */
    private void requestFriendAction(String token, long clientId) {
        FriendActionRequest request = new FriendActionRequest(getActivity());
        request.registerListener(13, new FriendActionListener(this),
                this);
        request.setToken(token);
        request.setClientId(clientId);
        request.setType(1);
        request.submit(true);
    }

    /**
     * 重新加载好友列表
     */
    final void reloadFriends() {
        // Needs friendAdapter from initListView; both callers, initData and ContactHandler, run
        // after it in the normal lifecycle.
        List<ContactFriendDbBean> newFriends = ContactDao.queryFriends(context, application.getUserId());
        friendAdapter.setData(newFriends);
    }

    @Override
    public void onFailure(int requestType, int errorType, int errorCode, String errorMessage) {
        // Compared with -4: an errorType of -3 or above gives the generic network toast and a list
        // reload, while -4 or below shows the server's errorMessage.
        if (errorType > -4) {
            ToastUtils.showShortToast(context, getString(R.string.network_exception));
            if (handler != null) {
                handler.sendEmptyMessage(1007);
            }
        } else {
            ToastUtils.showShortToast(context, errorMessage);
        }
        // Uses the adapter count as it is now, because the 1007 reload has only been queued: 2
        // friends shows "扫码用户 (2)", and 0 hides the label.
        if (friendAdapter.getCount() > 0) {
            scanFansCountView.setVisibility(View.VISIBLE);
            scanFansCountView.setText("扫码用户 (" + friendAdapter.getCount() + ")");
        } else {
            scanFansCountView.setVisibility(View.GONE);
        }
        showCachedFansCount();// 请求失败了从本地缓存寻找上一次的值
    }

    private void initListView() {
        friendListView = (ListView) findViewInRoot(R.id.list_friends);
        // Only adds the header when none exists, so reinitializing a list view that already has
        // one does not add a second.
        if (friendListView.getHeaderViewsCount() == 0) {// 未设置头部
            addFansHeader();
        }
        // The adapter starts on the friends field; later reloads pass a new list to setData
        // instead of filling that field.
        friendAdapter = new ContactAdapter(context, friends);
        friendListView.setAdapter(friendAdapter);
        friendListView.setOnItemClickListener(this);
        friendListView.setOnItemLongClickListener(this);
        friendListView.setOnTouchListener(new ListTouchListener(this));
    }

    private void addFansHeader() {
        // Added as a list header, so it takes position 0 and shifts every friend row down by one
        // in onItemClick.
        View fansHeader = View.inflate(getActivity(), R.layout.header_friend_list, null);
        fansCountView = (TextView) fansHeader.findViewById(R.id.text_fans_count);
        scanFansCountView = (TextView) fansHeader.findViewById(R.id.text_scan_fans_count);
        friendListView.addHeaderView(fansHeader);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts header rows: with one header, position 0 gives -1 and opens the fans screen,
        // while position 3 gives friend index 2.
        int realPosition = position - friendListView.getHeaderViewsCount();
        if (realPosition >= 0) {
            ContactFriendDbBean friend = (ContactFriendDbBean) friendAdapter.getItem(realPosition);
            FriendInfosActivity.start(context, friend.getFriendNickName(), (int) friend.getClientId());
        } else {
            Intent intent = new Intent(context, OnlineFansActivity.class);
            intent.putExtra("online_fans_count", fansCountView.getText().toString());
            context.startActivity(intent);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * 联系人消息事件handler
     */
    private class ContactHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // 1003 is only logged; 1007, posted by onFailure, reloads friends from the database;
            // other codes are ignored.
            switch (msg.what) {
                case 1003: // 联系人列表变化
                    LogUtil.info("ContactFragment", "ContactFragment = 更新联系人列表");
                    break;
                case 1007:
                    reloadFriends();
                    break;
                default:
                    break;
            }
        }
    };
}
