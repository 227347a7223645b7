/*
 * Shows the live-room courses handed over by the caller and opens a chat room for the one tapped.
 * The list, user name and password arrive as Intent extras written by start and are read back by
 * loadCourses. onCreate must run initViews before loadCourses, because loadCourses fills the
 * ListView that initViews looks up. A tap runs loginChat: a successful chat login goes on to
 * enterChatRoom, and a failed one shows a toast and records the error text.
 */
package com.pribelio.doctor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.LiveRoomAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.bean.LiveRoomBean;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.hxchat.HxChatHelper;
import com.pribelio.doctor.hxchat.activity.EaseChatRoomActivity;
import com.pribelio.doctor.hxchat.chatutil.ChatRoomInitializer;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;

public class LiveRoomActivity extends BaseActivity {

    private StateLayout stateLayout;
    private DoctorApplication app;
    private ListView liveRoomList;
    private ProgressDialog progressDialog;
    private ArrayList<LiveRoomBean.ResultBean.CourseListBean> courseList;
    final ArrayList<LiveRoomBean.ResultBean.CourseListBean> courseItems
            = new ArrayList<LiveRoomBean.ResultBean.CourseListBean>();
    private String userName;
    private String userPassword;

    /**
     * Packs everything the screen needs into the Intent, so the screen holds no other state. The
     * extra keys "key_list_live_room", "userName" and "userPassword" must match the keys read in
     * loadCourses, or that method will read null.
     */
    public static void start(Context context, String userName, String userPassword, ArrayList<LiveRoomBean.ResultBean.CourseListBean> data) {
        Intent intent = new Intent(context, LiveRoomActivity.class);
        intent.putParcelableArrayListExtra("key_list_live_room", data);
        intent.putExtra("userName", userName);
        intent.putExtra("userPassword", userPassword);
        context.startActivity(intent);
    }

    /**
     * Called from the login success callback. It registers the user with HxChatHelper and loads
     * all groups and conversations from the EMClient before opening EaseChatRoomActivity for the
     * chosen course. Any exception is printed and swallowed, so a failure here leaves the user on
     * this list with no message.
     */
    private void enterChatRoom(String userName, final LiveRoomBean.ResultBean.CourseListBean course) {
        try {
            HxChatHelper.getInstance().setCurrentUser(userName);
            EMClient.getInstance().groupManager().loadAllGroups();
            EMClient.getInstance().chatManager().loadAllConversations();
            Intent intent = new Intent(this, EaseChatRoomActivity.class);
            intent.putExtra("userId", userName);
            intent.putExtra("chatType", 3);
            // The cast picks the Parcelable overload of putExtra, so the course bean is passed as
            // a parcel under "key_course".
            intent.putExtra("key_course", (Parcelable) course);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initItemClick() {
        liveRoomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes courseList directly. This works because the same list was given
                // to the adapter in loadCourses, so the row order matches.
                final LiveRoomBean.ResultBean.CourseListBean bean_data = courseList.get(position);
                LogUtil.verbose("xu", "bean_data:" + bean_data);
                ChatRoomInitializer.initChatSdk(getApplicationContext());
                loginChat(userName, userPassword, bean_data);
            }
        });
    }

    /**
     * Rereads the Intent extras on every call and sets a fresh adapter, so a reload rebuilds the
     * list from the original Intent data.
     */
    private void loadCourses() {
        Intent intent = getIntent();
        userName = intent.getStringExtra("userName");
        userPassword = intent.getStringExtra("userPassword");
        courseList = intent.getParcelableArrayListExtra("key_list_live_room");
        LiveRoomAdapter liveRoomAdapter = new LiveRoomAdapter(this, courseList);
        liveRoomList.setAdapter(liveRoomAdapter);
    }

    private void initViews() {
        stateLayout = (StateLayout) findViewById(R.id.state_layout);
        app = (DoctorApplication) getApplication();
        liveRoomList = (ListView) findViewById(R.id.list_live_room);
        stateLayout.showDefaultStates();

        // The StateLayout reload listener reloads for any request id. The activity-level onReload
        // further down only reloads for id 1.
        stateLayout.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int requestId) {
                loadCourses();
            }
        });
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerTitleLayout) {
        super.setTitleBackListener(headerTitleLayout);
        headerTitleLayout.setTitle("我的直播间");
    }

    public void loginChat(final String userName, final String password, final LiveRoomBean.ResultBean.CourseListBean course) {
        // The login is asynchronous, and nothing happens to the screen until onSuccess or onError
        // runs. userName and password are the values captured from the Intent in loadCourses.
        EMClient.getInstance().login(userName, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                try {
                    LogUtil.verbose("xu", "login success");
                    enterChatRoom(userName, course);
                } catch (Exception e) {
                    e.printStackTrace();
                    enterChatRoom(userName, course);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
                // Both the toast and the stored record use the code and message joined by an
                // underscore. For example, code 1 and message "err" give "登录聊天服务器失败！1_err".
                final String desc = "登录聊天服务器失败！" + code + "_" + message;
                // The toast is posted through HandlerDispatcher.postOnMain so it appears on the
                // main thread, whichever thread the SDK uses to deliver the error.
                HandlerDispatcher.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(LiveRoomActivity.this, desc);
                    }
                });
                SubsidyRulesDao.updateRuleTimeAsync(BasePribeLioApp.getInstance(), desc);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onReload(int n) {
        super.onReload(n);
        // Only reload request id 1 rebuilds the course list. Other ids are left to the base class.
        if (n == 1) {
            loadCourses();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveroom);
        initViews();
        loadCourses();
        initItemClick();
    }
}
