/*
 * Backs the doctor's own profile page: it fills the header from the application's cached doctor
 * info, shows or hides entries by doctor flags and a stored preference, and routes each tapped
 * entry to its screen. onActivityCreated has to run initViews, initListeners and bindDoctorInfo in
 * that order. bindDoctorInfo also allocates the flag array that every onResume refills from a
 * status request to drive the evaluation red dot. The chat entry runs a chain of two HTTP
 * requests, chat SDK setup, chat login and entry to the course chat room, sharing one progress
 * dialog that the request and login failure branches dismiss.
 */
package com.pribelio.doctor.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.AccountDetailsWebActivity;
import com.pribelio.doctor.activity.DoctorFixPriceActivity;
import com.pribelio.doctor.activity.DoctorHomePageWebActivity;
import com.pribelio.doctor.activity.FeedbackWebActivity;
import com.pribelio.doctor.activity.MyEvaluationActivity;
import com.pribelio.doctor.activity.NormalWebActivity;
import com.pribelio.doctor.activity.QrCodeActivity;
import com.pribelio.doctor.activity.SettingsActivity;
import com.pribelio.doctor.activity.ShortCutReplyManagerActivity;
import com.pribelio.doctor.activity.TakeStockWebActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.app.VolleyFragment;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.bean.CourseBean;
import com.pribelio.doctor.hxchat.activity.EaseChatRoomActivity;
import com.pribelio.doctor.hxchat.HxChatHelper;
import com.pribelio.doctor.hxchat.chatutil.ChatDataCache;
import com.pribelio.doctor.hxchat.chatutil.ChatRoomInitializer;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.protocol.StatusValueRequest;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.utils.volley.ErrorMessages;
import com.pribelio.doctor.utils.volley.VolleyRequest;
import com.pribelio.doctor.utils.volley.bean.HttpDataPackage;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 我的页面
 */
public class OwnFragment extends VolleyFragment {

    private ImageView doctorHeadView;
    private TextView doctorNameView;
    private TextView doctorIdView;

    private ViewGroup qrCodeLayout;
    private ViewGroup fixPriceLayout;
    private ViewGroup settingLayout;
    private ViewGroup shortcutReplyLayout;
    private ViewGroup accountLayout;
    private ViewGroup evaluationLayout;
    private ViewGroup takeStockLayout;
    private RelativeLayout rootLayout;
    private ImageView evaluationRedPoint;

    private GetDoctorInfoRequest.DoctorInfoEntity doctorInfo;
    private int doctorUin;
    /**
     * Static, and overwritten with the chat account name each time the first chat request returns
     * both a name and a password.
     */
    public static String doctorName;
    private ProgressDialog progressDialog;

    /**
     * One slot per bit of the status value; allocated with 32 entries in bindDoctorInfo and
     * refilled by loadFeatureFlags.
     */
    private int[] bitFlags;

    private View yearStockLayout;

    /**
     * Asks for status type 0 of the current user under request code 104, spreads the returned
     * integer into bitFlags, then refreshes the red dot. bitFlags is allocated in bindDoctorInfo,
     * which onActivityCreated calls before the first onResume reaches here.
     */
    private void loadFeatureFlags() {
        StatusValueRequest request = new StatusValueRequest(context);
        request.registerListener(104, new Request.SuccessResponseListner() {
            public void onStatusValue(int requestCode, Integer result) {
                // Clearing first keeps flags from an earlier, longer value from lingering.
                Arrays.fill(bitFlags,0);
                // The loop count is the number of binary digits: a value of 5 is "101", so indices
                // 0 to 2 are filled and the rest stay 0; a negative value has 32 digits, which
                // matches the array size.
                int length = Integer.toBinaryString(result).getBytes().length;
                for(int i=0 ; i<length;i++){
                    int bit = ClickUtil.getBit(result, i);
                    bitFlags[i] = bit;
                }
                updateEvaluationRedPoint();
            }

            @Override
            public void onSucess(int requestCode, Object result) {
                onStatusValue(requestCode, (Integer) result);
            }
        }, this);
        request.setUserId(app.getUserId());
        request.setStatusType(0);
        request.submit();
    }

    /**
     * Shows the red dot when either of the first two flags is non-zero, e.g. flags 0 and 1 sum to
     * 1 and make it visible, while both zero hide it. With no array allocated yet, nothing
     * changes.
     */
    private void updateEvaluationRedPoint(){
        if(bitFlags!=null){
            if(bitFlags.length>0){
                int consultEvaluationFlag = bitFlags[0];
                int telEvaluationFlag = bitFlags[1];
                if(consultEvaluationFlag+telEvaluationFlag>0){
                    evaluationRedPoint.setVisibility(View.VISIBLE);
                }else{
                    evaluationRedPoint.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The first request fetches the chat account name and password. Only when both are non-empty
     * does it store the name and request the course, and only a course with both an admin room id
     * and a course id leads to SDK setup and login. A missing value at either step shows the same
     * no-course toast and closes the dialog.
     */
    private void loadCourseAndLogin() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("请稍后...");
        progressDialog.show();

        String url = ApiUrls.checkDoctorUrl + "?user_id=" + DoctorApplication.getInstance2().getUserId();
        addRequest(new VolleyRequest(0, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.verbose("OwnFragment", "account response received");
                try {
                    // The raw response is passed to SubsidyRulesDao.updateRuleTimeAsync before
                    // parsing, here and in the nested request.
                    SubsidyRulesDao.updateRuleTimeAsync(BasePribeLioApp.getInstance(), response);
                    JSONObject jsonObject = new JSONObject(response);
                    // optJSONObject returns null when "result" is absent, so the optString call
                    // then throws and the catch below dismisses the dialog.
                    String name = jsonObject.optJSONObject("result").optString("name");
                    String passwd = jsonObject.optJSONObject("result").optString("passwd");
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(passwd)) {
                        ToastUtils.showShortToast(getActivity(), "您暂无直播课程");
                        progressDialog.dismiss();
                        return;
                    }
                    doctorName = name;
                    String url1 = ApiUrls.doctorCourseUrl + "?user_id=" + DoctorApplication.getInstance2().getUserId();
                    // The course request is queued from inside the first response, so the course
                    // is fetched only after the account check succeeded.
                    addRequest(new VolleyRequest(0, url1, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogUtil.verbose("OwnFragment", "response-->" + response);
                            try {
                                SubsidyRulesDao.updateRuleTimeAsync(BasePribeLioApp.getInstance(), response);
                                HttpDataPackage<CourseBean> bean = JsonUtils.fromJson(response, new TypeToken<HttpDataPackage<CourseBean>>() {
                                });
                                CourseBean courseBean = bean.getResult();
                                if (TextUtils.isEmpty(courseBean.adminRoomId) || TextUtils.isEmpty(courseBean.courseId)) {
                                    ToastUtils.showShortToast(getActivity(), "您暂无直播课程");
                                    progressDialog.dismiss();
                                    return;
                                }
                                // The chat SDK is initialised with the application context just
                                // before login, so it is set up only for a doctor who has a
                                // course.
                                ChatRoomInitializer.initChatSdk(getActivity().getApplicationContext());
                                loginChatServer(name, passwd, courseBean);
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }
                    }, new VolleyRequest.ErrorListener() {
                        @Override
                        public void onErrorCode(int type) {
                            progressDialog.dismiss();
                            ToastUtils.showShortToast(context, ErrorMessages.getErrorMessage(type));
                            // On failure the error text, prefixed with a note that the course
                            // fetch failed, is passed to SubsidyRulesDao.updateRuleTimeAsync.
                            SubsidyRulesDao.updateRuleTimeAsync(BasePribeLioApp.getInstance(), "获取课程信息失败" + ErrorMessages.getErrorMessage(type));
                        }
                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int type) {
                LogUtil.verbose("OwnFragment", "type-->" + type);
                ToastUtils.showShortToast(context, ErrorMessages.getErrorMessage(type));
                SubsidyRulesDao.updateRuleTimeAsync(BasePribeLioApp.getInstance(), "获取环信登录账号失败" + ErrorMessages.getErrorMessage(type));
                progressDialog.dismiss();
            }
        }));
    }


    /**
     * Makes the logged-in account the helper's current user, loads groups and conversations into
     * memory, then opens the chat room with chat type 3 and the course. The course is both put
     * into the intent as a Parcelable and saved in ChatDataCache under a fixed key before the
     * activity starts.
     */
    private void enterChatRoom(String userId, CourseBean courseBean) {
        try {
            HxChatHelper.getInstance().setCurrentUser(userId);
            //获取加入的群信息
            EMClient.getInstance().groupManager().loadAllGroups();
            //加载最近会话的会话记录到内存中
            EMClient.getInstance().chatManager().loadAllConversations();
            Intent intent = new Intent(getActivity(), EaseChatRoomActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("chatType", 3);
            intent.putExtra("key_course", (Parcelable) courseBean);
            progressDialog.dismiss();
            ChatDataCache.save("key_ease_course_bean", courseBean);
            startActivityIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view this fragment uses; the year stock entry is visible only when the stored
     * preference equals 1, and any other value hides it.
     */
    public void initViews() {
        doctorHeadView = (ImageView) findViewInRoot(R.id.own_doctor_head);
        doctorNameView = (TextView) findViewInRoot(R.id.own_doctor_name);
        doctorIdView = (TextView) findViewInRoot(R.id.own_doctor_id);
        doctorIdView.setAlpha(0.5f);
        qrCodeLayout = (ViewGroup) findViewInRoot(R.id.own_qrcode_layout);
        fixPriceLayout = (ViewGroup) findViewInRoot(R.id.own_fix_price_layout);
        settingLayout = (ViewGroup) findViewInRoot(R.id.own_setting_layout);
        shortcutReplyLayout = (ViewGroup) findViewInRoot(R.id.own_shortcut_reply_layout);
        accountLayout = (ViewGroup) findViewInRoot(R.id.own_account_layout);
        evaluationLayout = (ViewGroup) findViewInRoot(R.id.own_evaluation_layout);
        rootLayout = ((RelativeLayout) findViewInRoot(R.id.own_layout));
        evaluationRedPoint = (ImageView) findViewInRoot(R.id.own_evaluation_red_point);

        takeStockLayout= (ViewGroup) findViewInRoot(R.id.own_take_stock_layout);
        yearStockLayout=findViewInRoot(R.id.own_year_stock_layout);
        int canShow=DoctorPrefs.getYearStockIsCanShow(getActivity());


        if(canShow==1){
            yearStockLayout.setVisibility(View.VISIBLE);
        }else{
            yearStockLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every entry uses this fragment as its click listener, so onClick tells them apart by view
     * id; this depends on initViews having found the views first.
     */
    public void initListeners() {
        qrCodeLayout.setOnClickListener(this);
        fixPriceLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        shortcutReplyLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        evaluationLayout.setOnClickListener(this);
        findViewInRoot(R.id.own_info_layout).setOnClickListener(this);
        takeStockLayout.setOnClickListener(this);

        findViewInRoot(R.id.own_feedback_layout).setOnClickListener(this);
        yearStockLayout.setOnClickListener(this);
        findViewInRoot(R.id.own_chat_layout).setOnClickListener(this);
    }

    /**
     * Allocates bitFlags and fills the header from the application's doctor info: doctor type 1
     * hides the take-stock entry, and the fix-price entry shows only when its flag is 1. With no
     * doctor info only a log line is written, and doctorUin stays 0, so the profile entry later
     * shows a toast instead of opening.
     */
    public void bindDoctorInfo() {
        bitFlags = new int[32];
        doctorInfo = app.getDoctorInfo();
        if (doctorInfo != null) {
            String headUrl = doctorInfo.getHeadUrl();
            ImageLoader.displayImage(doctorHeadView, headUrl);
            if(doctorInfo.getDoctorType()==1){
                takeStockLayout.setVisibility(View.GONE);
            }
            doctorNameView.setText(doctorInfo.getUserName());

            doctorUin = doctorInfo.getUserUin();
            // For a uin of 1234 the label reads "NO.1234".
            String uin = "NO." + doctorUin;
            doctorIdView.setText(uin);

            if (doctorInfo.getIsCanFixPrice() == 1) {
                fixPriceLayout.setVisibility(View.VISIBLE);
            } else {
                fixPriceLayout.setVisibility(View.GONE);
            }
        } else {
            LogUtil.info("OwnFragment", "Own info ==============mDoctorInfo = :  " + doctorInfo);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view kept from an earlier creation is returned as is; view lookup and binding happen
        // in onActivityCreated rather than here.
        View contentView = detachContentView();
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_own, container, false);
            setContentViewWithState(contentView, true);
        }
        return contentView;
    }

    /**
     * Logs in to the chat service with the account from the first request. On success it enters
     * the chat room, and calls enterChatRoom a second time if the first call throws. On error it
     * posts a toast to the main thread through HandlerDispatcher, passes the message to
     * SubsidyRulesDao.updateRuleTimeAsync and dismisses the dialog.
     */
    public void loginChatServer(final String doctorName, final String doctorPwd, final CourseBean courseBean) {
        EMClient.getInstance().login(doctorName, doctorPwd, new EMCallBack() {

            @Override
            public void onSuccess() {
                try {
                    LogUtil.verbose("jsmith", "login success");
                    enterChatRoom(doctorName, courseBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    enterChatRoom(doctorName, courseBean);
                }
            }

            @Override
            public void onError(final int code, final String message) {
                // The text joins a fixed prefix, the error code and the SDK message with an
                // underscore, e.g. code 202 and message "bad" end in "202_bad".
                final String msg = "登录聊天服务器失败！" + code+"_"+message;
                LogUtil.verbose("OwnFragment",msg);
                HandlerDispatcher.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(getActivity(),msg);
                    }
                });
                SubsidyRulesDao.updateRuleTimeAsync(BasePribeLioApp.getInstance(), msg);
                progressDialog.dismiss();
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the listeners need the views found by initViews, and bindDoctorInfo both
        // writes to those views and allocates bitFlags before onResume reads it.
        initViews();
        initListeners();
        bindDoctorInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs before the fast-click check, so only this method's navigation is
        // skipped on a rapid second tap.
        if(ClickUtil.isFastClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.own_info_layout: {
                // doctorUin is 0 when no doctor info was bound, and then a retry toast is shown
                // instead.
                if (doctorUin != 0) {
                    Intent intent = new Intent(context, DoctorHomePageWebActivity.class);
                    intent.putExtra("uin", doctorUin);
                    startActivityIntent(intent);
                }else{
                    ToastUtils.showShortToast(context,"获取医生uin失败，请稍候再试");
                }
                break;
            }
            case R.id.own_qrcode_layout: {
                startActivityClass(QrCodeActivity.class);
                break;
            }
            case R.id.own_shortcut_reply_layout: {
                startActivityClass(ShortCutReplyManagerActivity.class);
                break;
            }
            case R.id.own_fix_price_layout: {
                startActivityClass(DoctorFixPriceActivity.class);
                break;
            }
            case R.id.own_account_layout: {
                startActivityClass(AccountDetailsWebActivity.class);
                break;
            }

            case R.id.own_evaluation_layout: {
                startActivityClass(MyEvaluationActivity.class);
                break;
            }

            case R.id.own_setting_layout: {
                startActivityClass(SettingsActivity.class);
                break;
            }
            case R.id.own_take_stock_layout:
                startActivityIntent(new Intent(getActivity(), TakeStockWebActivity.class));//我要盘点
                break;


            case R.id.own_feedback_layout:
                startActivityIntent(new Intent(getActivity(), FeedbackWebActivity.class));
                break;

            case R.id.own_year_stock_layout://年底盘点
                // The URL comes from DoctorPrefs and goes to NormalWebActivity under the key
                // "url"; this case starts the activity through context directly.
                String yearStockUrl = DoctorPrefs.getYearStockUrl(getActivity());
                Intent intent = new Intent(context, NormalWebActivity.class);
                intent.putExtra("url", yearStockUrl);
                context.startActivity(intent);
                break;
            case R.id.own_chat_layout: {
                // Starts the account check, course fetch and chat login chain; this is the last
                // case, so it needs no break.
                loadCourseAndLogin();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshing the flags on every resume keeps the red dot in step with the server each time
        // the page is shown again.
        loadFeatureFlags();
    }


}
