/*
 * Shows the doctors of one department page by page, so that a sheet can be referred either to the
 * department alone or to one chosen doctor. onCreate reads the department and sheet id from the
 * intent, and initViews then triggers the first load. onRefresh and onLoadMore both call
 * loadDoctors, which either fills the adapter or shows the empty view. Row taps set
 * selectedDoctor, and the referral buttons open showReferralConfirm. Confirming calls
 * submitReferral, which on success broadcasts and closes both this screen and
 * SelectDepartmentActivity.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.ReferralAdapter;
import com.pribelio.doctor.app.VolleyActivity;
import com.pribelio.doctor.bean.DepDoctorListBean;
import com.pribelio.doctor.bean.DepartmentCommon;
import com.pribelio.doctor.chat.ActivityStack;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.protocol.SheetDepartmentRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.utils.volley.VolleyRequest;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.dialog.ConfirmDialog;
import com.pribelio.doctor.view.ptr.pribelio.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转诊：把科室或科室内的医生推荐给用户
 */

public class ReferralActivity extends VolleyActivity implements PullToRefreshSwipeMenuListView.PullToRefreshSwipeListener {

    private DepartmentCommon department;
    private ReferralAdapter adapter;
    private PullToRefreshSwipeMenuListView refreshListView;
    private ListView listView;
    private TextView deptReferralView, doctorReferralView, referralSubmitView;
    private FrameLayout guideLayout;
    private FrameLayout emptyLayout;
    private Button referralButton;
    private LinearLayout buttonBar;
    /**
     * True after a second tap on the same row. While true, the doctor referral button is grey and
     * disabled until the row is tapped again or another row is chosen.
     */
    private boolean confirmAgain;
    /**
     * 1-based page number sent to the server. onRefresh resets it to 1, and onLoadMore raises it
     * before requesting.
     */
    private int pageIndex = 1;
    /**
     * Also the paging threshold: a refresh that returns at least this many rows turns load-more
     * on.
     */
    private int pageSize = 20;
    private DepDoctorListBean selectedDoctor; //选中医生

    /**
     * -1 means no row has been tapped yet, so the first tap always counts as a new selection.
     */
    private int lastPosition = -1;
    /**
     * Counts repeat taps on lastPosition so that confirmAgain toggles; see bindListeners.
     */
    private int clickCount = 0;
    private long sheetId;

    private List<DepDoctorListBean> doctorList;

    /**
     * Clears the shared doctors list, refills it with one bean per JSON item and returns that same
     * list, so each call replaces what the previous call returned. Missing keys fall back to the
     * optString/optInt defaults instead of failing; only an element that is not an object throws.
     */
    private List<DepDoctorListBean> parseDoctors(JSONArray list) throws JSONException {
        if (doctors != null) doctors.clear();
        for (int i = 0; i < list.length(); i++) {
            DepDoctorListBean bean = new DepDoctorListBean();
            JSONObject item = list.getJSONObject(i);
            bean.setDoctor_id(item.optString("doctor_id"));
            bean.setUser_name(item.optString("user_name"));
            bean.setDoctor_headimg(item.optString("doctor_headimg"));
            bean.setPlatform_tab(item.optString("platform_tab"));
            bean.setDoctor_order_num(item.optInt("doctor_order_num"));
            bean.setPlatform_title(item.optString("platform_title"));
            bean.setDoctor_title(item.optString("doctor_title"));
            bean.setDoctor_addr(item.optString("doctor_addr"));
            bean.setDoctor_dep(item.optString("doctor_dep"));
            bean.setDoctor_specialty(item.optString("doctor_specialty"));
            bean.setToday_is_full(item.optInt("today_is_full"));
            doctors.add(bean);
        }
        return doctors;
    }

    /**
     * The whole DepartmentCommon travels as a serializable extra under key_dep_id and is read back
     * with getSerializableExtra in onCreate. There the sheet id defaults to 0 if it is absent.
     */
    public static void start(Activity from, DepartmentCommon bean, long sheetId) {
        Intent intent = new Intent(from, ReferralActivity.class);
        intent.putExtra("key_dep_id", bean);
        intent.putExtra("key_sheet_id", sheetId);
        from.startActivity(intent);
    }

    /**
     * loadType 0 is a full refresh that shows the loading dialog and replaces the list; 1 appends
     * the next page. Without a department nothing is requested and a network toast appears
     * instead.
     */
    private void loadDoctors(final int loadType) {
        if (department == null){
            ToastUtils.showShortToast(this, "网络异常");
            return;
        }

        if (loadType == 0) showLoadingDialog();
        // The page parameters come from fields, so callers must set pageIndex before calling.
        String url = ApiUrls.doctorListInDepUrl + "?department_id=" + department.getDepartmentId() + "&page_index=" + pageIndex + "&page_size=" + pageSize;
        VolleyRequest request = new VolleyRequest(1, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);
            }

            private void parseResponse(String response) {
                try {
                    // The indicator is stopped and the list and button bar are shown before
                    // parsing, so a malformed body still ends the pull animation.
                    refreshListView.refreshComplete();
                    refreshListView.setVisibility(View.VISIBLE);
                    buttonBar.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject(response).optJSONObject("result");
                    int errCode = object.optInt("err_code");
                    // Only err_code 0 counts as success; any other code ends in the empty view.
                    if (errCode == 0) {
                        JSONArray docs = object.optJSONArray("list");
                        if (loadType == 0) { // 全部刷新
                            refreshListView.refreshComplete();
                            dismissLoadingDialog();
                            if (docs.length() > 0) {
                                doctorList.clear();
                                adapter.replaceAll(parseDoctors(docs));
                                // Example: with pageSize 20, a first page of 20 rows enables
                                // load-more, while 19 rows leaves it off because no further page
                                // is expected.
                                if (docs.length() >= pageSize) {
                                    // 刷新后支持上拉加载
                                    refreshListView.setLoadMoreEnable(true);
                                    refreshListView.setLoadMoreFooterViewVisibility(View.VISIBLE);
                                }
                            } else { // 空视图
                                showEmptyView();
                            }
                        } else { // 上拉加载
                            refreshListView.finishLoadMore();
                            if (docs.length() > 0) { // 有数据
                                adapter.addAll(parseDoctors(docs));
                            } else { // 无数据
                                // An empty later page marks the end of the list, so paging stays
                                // off until the next refresh.
                                refreshListView.setLoadMoreEnable(false);
                            }
                        }
                    } else { // 错误 空视图
                        dismissLoadingDialog();
                        showEmptyView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errCode) {
                dismissLoadingDialog();
                // Steps pageIndex back one so a retried load-more asks for the same page; a
                // refresh resets it to 1 anyway.
                pageIndex--;
                refreshListView.finishLoadMore();
                refreshListView.refreshComplete();
            }
        });
        addRequest(request);
    }

    private void submitReferral(final DepartmentCommon department, int selectType) {
        // An empty department id is sent as 0; any other id must be numeric, or parseInt throws.
        int depId = TextUtils.isEmpty(department.getDepartmentId()) ? 0 : Integer.parseInt(department.getDepartmentId());
        SheetDepartmentRequest request = new SheetDepartmentRequest(this);
        // Registered under request code 106. On success this screen and the department picker are
        // both closed, so the user lands behind them.
        request.registerListener(106, new Request.SuccessResponseListner<ResultStatus>() {
            public void handleSubmitResult(int type, ResultStatus res) {
                ToastUtils.showShortToast(context, "转诊成功");
                sendReferralBroadcast();
                //关闭当前页面 关闭转诊科室页面
                finish();
                ActivityStack.getInstance().finishActivityByClass(SelectDepartmentActivity.class);
            }

            @Override
            public void onSucess(int type, ResultStatus response) {
                handleSubmitResult(type, response);
            }
        }, this);
        request.setUserId(userId);
        request.setSheetId(sheetId);
        request.setDepName(department.getDepartmentName());
        request.setDepId(depId);
        // selectType 1 is a department-only referral sent with doctor id 0. Otherwise the selected
        // doctor's id is parsed and sent, which requires selectedDoctor to be set.
        if (selectType == 1) {
            request.setDoctorId(0);
        } else {
            request.setDoctorId(Integer.parseInt(selectedDoctor.getDoctor_id()));
        }
        request.submit();
    }

    private void updateGuide() {
        // The guide overlay shows while this flag is true. Tapping the overlay in onClick stores
        // false, so later visits skip it.
        boolean isFirst = PrefsHelper.getBoolean(this, "key_is_doctor_referral_guide");
        if (isFirst) {
            guideLayout.setVisibility(View.VISIBLE);
        } else {
            guideLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        guideLayout.setOnClickListener(this);
        deptReferralView.setOnClickListener(this);
        referralSubmitView.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tap sequence on one row: the first tap leaves clickCount at 0 with the button
                // enabled. The second sets confirmAgain and clickCount 1, greying and disabling
                // the button. The third brings clickCount to 2, resets both, and enables it again.
                // Tapping a different row always resets and enables. selectedDoctor changes on
                // every tap, even when the button ends up disabled.
                selectedDoctor = adapter.getDatas().get(position);
                if (lastPosition == position) {
                    confirmAgain = true;
                    clickCount++;
                    if (clickCount == 2) {
                        confirmAgain = false;
                        clickCount = 0;
                    }
                } else {
                    clickCount = 0;
                    confirmAgain = false;
                }
                if (confirmAgain) {
                    referralSubmitView.setEnabled(false);
                    referralSubmitView.setBackgroundColor(Color.parseColor("#FFCBCBCB"));
                } else {
                    referralSubmitView.setEnabled(true);
                    referralSubmitView.setBackgroundColor(Color.parseColor("#25A7C7"));
                }
                adapter.setSelectedPosition(position, confirmAgain);
                lastPosition = position;
            }
        });
    }

    private void sendReferralBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.pribelio.referral");
        // The explicit package limits delivery to receivers of this action inside this app
        // package.
        intent.setPackage("com.pribelio.doctor");
        sendBroadcast(intent);
    }

    private void showEmptyView() {
        refreshListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.GONE);
        // The empty view still offers a department referral, so its button gets the click listener
        // when the view is shown.
        referralButton.setOnClickListener(this); // 此科室转诊
    }

    private void initViews() {
        doctorList = new ArrayList<>();
        refreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview_referral);
        // Load-more stays off until a refresh returns a full page.
        refreshListView.setLoadMoreEnable(false);
        refreshListView.setLoadMoreFooterViewVisibility(View.GONE);
        refreshListView.setOnPullToRefreshListener(this);
        listView = refreshListView.getListView();
        referralSubmitView = (TextView) findView(R.id.tv_doctor_referral);
        guideLayout = (FrameLayout) findViewById(R.id.fl_root_guide);
        buttonBar = (LinearLayout) findViewById(R.id.ll_two_btn);
        deptReferralView = (TextView) findViewById(R.id.tv_dep_referral);
        doctorReferralView = (TextView) findViewById(R.id.tv_doctor_referral);
        emptyLayout = (FrameLayout) findViewById(R.id.fl_root_empty);
        referralButton = (Button) findViewById(R.id.btn_dep_referral);
        // The adapter starts without data; rows arrive through replaceAll and addAll in
        // loadDoctors.
        adapter = new ReferralAdapter(this, null);
        listView.setAdapter(adapter);
        doctorList.clear();
        refreshListView.performAutoRefresh();
    }

    List<DepDoctorListBean> doctors = new ArrayList<DepDoctorListBean>();

    /**
     * selectType 1 names only the department in the message. 2 also names selectedDoctor, which
     * onClick checks is set before passing 2.
     */
    public void showReferralConfirm(final DepartmentCommon department, final int selectType) {
        if (isFinishing()) return;
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
        if (selectType == 1) {
            builder.setMessage("确定把 \u201c" + department.getDepartmentName() + "\u201d 推荐给用户？");
        } else {
            builder.setMessage("确定把 \u201c" + department.getDepartmentName() + "\u201d\u201c" + selectedDoctor.getUser_name() + "医生\u201d 推荐给用户？");
        }
        builder.setIconRes(R.drawable.icon_dialog_referral);
        builder.setPositiveText("确定");
        builder.setNegativeText("取消");
        builder.setLeftLayout(false);
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Submission happens only from the positive button, after the dialog is dismissed.
                submitReferral(department, selectType);
                EventReporter.getInstance().reportEventWithTag(SelectDepartmentActivity.class.getSimpleName(),
                        "确认转诊_" + department.getDepartmentName() + "_" + app.getDoctorInfo().getDepName(), "report_3_9_13");
            }
        });
        builder.create();
        // This click event is reported while the dialog is being built, whether or not the user
        // confirms. The confirm event above is reported separately.
        EventReporter.getInstance().reportEventWithTag(SelectDepartmentActivity.class.getSimpleName(), "转诊科室点击_" + department.getDepartmentName(), "report_3_9_13");
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout header) {
        super.setTitleBackListener(header);
        // The title is replaced only when a department arrived in the intent; otherwise the base
        // title stays.
        if (department != null) {
            header.setTitle(department.getDepartmentName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Department and sheet id must be read before initViews, because initViews starts the
        // first load, and that load needs department.
        department = (DepartmentCommon) intent.getSerializableExtra("key_dep_id");
        sheetId = intent.getLongExtra("key_sheet_id", 0);

        setContentView(R.layout.activity_referral);
        initViews();
        updateGuide();
        bindListeners();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadDoctors(0);
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        loadDoctors(1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // The button-bar text and the empty-view button both refer to the department alone.
            case R.id.tv_dep_referral:
            case R.id.btn_dep_referral: // 科室转诊
                showReferralConfirm(department, 1);
                break;
            case R.id.tv_doctor_referral:
                // Nothing happens until a row has been tapped. A doctor whose today_is_full is 1
                // is refused with a toast before any dialog opens.
                if (selectedDoctor != null) {
                    if (selectedDoctor.getToday_is_full() == 1){
                        ToastUtils.showShortToast(this, "该医生今日已满单");
                        return;
                    }
                    showReferralConfirm(department, 2);
                }
                break;
            case R.id.fl_root_guide:
                guideLayout.setVisibility(View.GONE);
                // Storing false keeps the guide hidden on future visits, because updateGuide reads
                // this key.
                PrefsHelper.putBoolean(this, "key_is_doctor_referral_guide", false);
                break;
            default:
                break;
        }
    }
}
