/*
 * Builds the doctor's studio screen: a profile header, a grid of feature entries, badges and an
 * article banner, with each entry opening another screen when tapped. onCreateView inflates the
 * layout once, looks up the views, sends every entry's taps to onClick and binds the doctor info
 * held by the app object. Binding greys out entries the doctor has no permission for and starts
 * the banner request and the config request behind the ranking and points entries. onResume then
 * refreshes the consult-history badge from local records and asks the server for the unread system
 * message count and the status bits behind the evaluation red point. Replies to requests queued
 * with addRequest update the views and set bannerList, pandianUrl and courseFlags, which the click
 * handlers and badge logic read later; the live entry chains an account request and a course-list
 * request before it opens the live room.
 */
package com.pribelio.doctor.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.AccountDetailsWebActivity;
import com.pribelio.doctor.activity.AppointSettingActivity;
import com.pribelio.doctor.activity.ConsultFeeAndFreeSettingActivity;
import com.pribelio.doctor.activity.ConsultHistoryActivity;
import com.pribelio.doctor.activity.DoctorFixPriceActivity;
import com.pribelio.doctor.activity.DoctorHomePageWebActivity;
import com.pribelio.doctor.activity.FeedbackWebActivity;
import com.pribelio.doctor.activity.FreeNumberSettingActivity;
import com.pribelio.doctor.activity.LiveRoomActivity;
import com.pribelio.doctor.activity.MyEvaluationActivity;
import com.pribelio.doctor.activity.MyMarkWebActivity;
import com.pribelio.doctor.activity.MyScoreWebActivity;
import com.pribelio.doctor.activity.NormalWebActivity;
import com.pribelio.doctor.activity.OnlineSettingsActivity;
import com.pribelio.doctor.activity.PatientListActivity;
import com.pribelio.doctor.activity.QrCodeActivity;
import com.pribelio.doctor.activity.SettingsActivity;
import com.pribelio.doctor.activity.ShortCutReplyManagerActivity;
import com.pribelio.doctor.activity.SubjectDetailActivity;
import com.pribelio.doctor.activity.SystemMsgActivity;
import com.pribelio.doctor.activity.TakeStockWebActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.app.VolleyFragment;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.bean.ConfigBean;
import com.pribelio.doctor.bean.ImageTitleBean;
import com.pribelio.doctor.bean.LiveRoomBean;
import com.pribelio.doctor.bean.SystemMsgUnReadCountEntity;
import com.pribelio.doctor.bean.UniversityBannerBean;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.db.TelRecordDao;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.hx.activity.HXFeedbackActivity;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.protocol.StatusValueRequest;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.DateUtils;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.TextViewDrawableUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.utils.UrlUtils;
import com.pribelio.doctor.utils.volley.VolleyRequest;
import com.pribelio.doctor.utils.volley.bean.HttpDataPackage;
import com.pribelio.doctor.utils.volley.ErrorMessages;
import com.pribelio.doctor.view.ImageSlideshow;
import com.pribelio.doctor.view.dialog.ConfirmDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every registered view through setOnClickListener(this), which
 * compiles only because the parent type is a View.OnClickListener, and also as the banner's item
 * listener.
 */
public class DoctorStudioFragment extends VolleyFragment implements ImageSlideshow.ItemClickListener {

    /**
     * Tag used by the live-room log lines in openLiveRoom.
     */
    private static final String logTag = DoctorStudioFragment.class.getSimpleName();
    private ImageView ivSystemMessage;
    private ImageView ivSystemRedPoint;
    private ImageView ivSetting;
    private ImageView ivDocHead;
    private TextView tvDocName;
    private TextView tvDocMainPage;
    private ImageView ivDocRank;

    private TextView tvMoreService;
    private TextView tvMyPatient;
    private TextView tvFreeSetting;
    private TextView tvFast;
    private TextView tvQr;
    private TextView tvReply;
    private TextView tvHelp;
    private TextView tvFree;
    private TextView tvPho;
    private TextView tvHistory;

    /**
     * Two badges on the consult-history entry; refreshConsultHistoryBadge makes exactly one of
     * them visible and sets the other to GONE.
     */
    private ImageView consultHistoryRedPoint;
    private TextView consultHistoryUnreadCount;

    private TextView tvLive;
    private TextView tvReview;
    private TextView tvSelfPrice;
    private TextView tvSchedule;
    private TextView tvMessageAll;
    private TextView tvMyMark; //我的排名
    private TextView tvEvaluation;
    private ImageView ivEvaluationRedPoint; //待评价消息红点
    private TextView tvBill;
    private TextView tvData;
    private TextView tvJifen;
    /**
     * Container shown together with tvJifen only when the config lists the doctor's city and the
     * points start time has passed.
     */
    private LinearLayout llRootMyMark;
    private ImageSlideshow ehBanner;
    /**
     * Set only by a successful banner reply; onItemClick indexes it by slide position, so it has
     * to be the same list that was handed to ehBanner.
     */
    private List<ImageTitleBean> bannerList;
    private View layoutUniversityBanner;

    /**
     * Rank badges indexed by getRank() / 10 - 1, so a rank of 10 picks mark1 and a rank of 40
     * picks mark4.
     */
    private int[] markIcons = new int[]{R.mipmap.mark1, R.mipmap.mark2, R.mipmap.mark3, R.mipmap.mark4};
    /**
     * One entry per bit of the status value that loadCourseFlags receives, sized to Integer.SIZE
     * (32) in bindDoctorInfo; only entries 0 and 1 affect the evaluation red point.
     */
    private int[] courseFlags;
    /**
     * Reference taken from the app when the view is first bound; the click handlers and the
     * unread-message request read it, while the badge refresh and the city check ask the app again
     * each time.
     */
    private GetDoctorInfoRequest.DoctorInfoEntity doctorInfo;
    /**
     * Static, so one value is shared by every instance and outlives this fragment; openLiveRoom
     * sets it once the account reply holds both a name and a password.
     */
    public static String liveUserName;
    /**
     * Replaced on each live-room tap and dismissed from whichever callback ends that request
     * chain.
     */
    private ProgressDialog progressDialog;
    /**
     * Page opened by the ranking entry; it stays null until the config reply arrives, and onClick
     * ignores taps while it is empty.
     */
    private String pandianUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view returned by detachContentView is reused as it is, so view lookup, listener setup
        // and doctor binding happen only when a fresh layout is inflated.
        View contentView = detachContentView();
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_doctor_studio, container, false);
            setContentView(contentView);
            // Must come first, because the next two calls use the view fields it assigns.
            initStateLayout(contentView);
            setClickListeners();
            // Runs after setClickListeners because setOnClickListener makes a view clickable
            // again; the setClickable(false) calls inside bindDoctorInfo only stick when they come
            // last.
            bindDoctorInfo();
        }
        return contentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Requests a status value whose bits become courseFlags, then refreshes the evaluation red
     * point; it runs on every onResume and depends on bindDoctorInfo having allocated courseFlags.
     */
    private void loadCourseFlags() {
        StatusValueRequest request = new StatusValueRequest(context);
        request.registerListener(104, new Request.SuccessResponseListner<Integer>() {
            @Override
            public void onSucess(int status, Integer value) {
                // Clearing first stops bits from an earlier, wider value from surviving after a
                // later, narrower one arrives.
                Arrays.fill(courseFlags, 0);
                // len is the number of binary digits, one byte each. Example: value 5 gives "101"
                // and len 3, so entries 0 to 2 come from ClickUtil.getBit and the rest stay 0; a
                // negative value gives 32 digits, which still fits the 32-entry array.
                int len = Integer.toBinaryString(value).getBytes().length;
                for (int i = 0; i < len; i++) {
                    courseFlags[i] = ClickUtil.getBit(value, i);
                }
                // Called here so the red point reflects the new flags as soon as they arrive.
                refreshEvaluationRedPoint();
            }

        }, this);
        request.setUserId(app.getUserId());
        request.setStatusType(0);
        request.submit();
    }

    /**
     * Fetches the article topic list for the banner; the whole banner block shows only for a reply
     * with errCode 0 and at least one item, and is hidden after any other reply or a network
     * error.
     */
    private void loadBannerConfig() {
        String url = ApiUrls.universityArticleTopicListUrl;
        addRequest(new VolleyRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String
                                  s) {
                try {
                    HttpDataPackage<UniversityBannerBean> dps = JsonUtils.fromJson(s, new TypeToken<HttpDataPackage<UniversityBannerBean>>() {
                    });
                    if (dps != null && dps.getResult() != null
                            && dps.getResult().getErrCode() == 0 && dps.getResult().getBeanList().size() > 0) {
                        layoutUniversityBanner.setVisibility(View.VISIBLE);
                        // bannerList is assigned before loadBanner, so taps on the new slides
                        // index the same list.
                        bannerList = dps.getResult().getBeanList();
                        ehBanner.setImageTitleBeanList(bannerList);
                        ehBanner.loadBanner();
                    } else {
                        layoutUniversityBanner.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A parsing failure is only printed, and the banner block keeps whatever
                    // visibility it had before.
                    e.printStackTrace();
                }
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int type) {
                // ErrorMessages turns the error type into a message for the toast before the block
                // is hidden.
                ToastUtils.showShortToast(context, ErrorMessages.getErrorMessage(type));
                layoutUniversityBanner.setVisibility(View.GONE);
            }
        }
        ));
    }

    /**
     * Reads the app config for the ranking entry (title, target URL and on/off switch) and for the
     * points entry, which appears only for doctors in a listed city once a start time has passed.
     */
    private void loadPandianConfig() {
        final String url = ApiUrls.configUrl;
        addRequest(new VolleyRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    HttpDataPackage<ConfigBean> dps = JsonUtils.fromJson(s, new TypeToken<HttpDataPackage<ConfigBean>>() {
                    });
                    if (dps != null && dps.getResult() != null && dps.getResult().getErrCode() == 0) {
                        // Only a switch value of 1 shows the ranking entry; any other value makes
                        // it INVISIBLE, which, unlike GONE, keeps its space in the layout.
                        int isPandian = dps.getResult().getPandian_swith();
                        // The start time is compared below with System.currentTimeMillis(), so the
                        // config has to give it in milliseconds.
                        long JifenStart = dps.getResult().getJifen_start();
                        // Cities arrive as one comma-separated string, and each piece is compared
                        // as text with the doctor's city number, so a space around a number stops
                        // it from matching.
                        String[] split = dps.getResult().getJifen_citys().split(",");
                        tvMyMark.setText(dps.getResult().getPandian_title());
                        pandianUrl = dps.getResult().getPandian_url();
                        if (isPandian == 1) {
                            tvMyMark.setVisibility(View.VISIBLE);
                        } else {
                            tvMyMark.setVisibility(View.INVISIBLE);
                        }
                        int cityNo = app.getDoctorInfo().getCityNo();
                        LogUtil.verbose("xu", "cityNo:" + cityNo);
                        // A non-matching piece hides both views, and a matching piece whose start
                        // time has passed shows them and returns. Example: cities "10,20", city
                        // number 20 and a past start time: piece "10" hides both views, then piece
                        // "20" shows them and stops the loop.
                        for (int i = 0; i < split.length; i++) {
                            if (String.valueOf(cityNo) != null && String.valueOf(cityNo).equals(split[i])) {
                                if (System.currentTimeMillis() >= JifenStart) {
                                    tvJifen.setVisibility(View.VISIBLE);
                                    llRootMyMark.setVisibility(View.VISIBLE);
                                    return;
                                } else {
                                    // A match before the start time hides both views; later pieces
                                    // cannot show them again, since every pass compares with the
                                    // same start time.
                                    tvJifen.setVisibility(View.GONE);
                                    llRootMyMark.setVisibility(View.GONE);
                                }
                            } else {
                                llRootMyMark.setVisibility(View.GONE);
                                tvJifen.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A missing reply or a non-zero errCode hides both points views and the
                        // ranking entry, the same result as the network error below.
                        llRootMyMark.setVisibility(View.GONE);
                        tvJifen.setVisibility(View.GONE);
                        tvMyMark.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    // Any exception here, such as a missing field, is printed and stops the
                    // update; views already changed keep their new state.
                    e.printStackTrace();
                }
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int type) {
                llRootMyMark.setVisibility(View.GONE);
                tvJifen.setVisibility(View.GONE);
                tvMyMark.setVisibility(View.INVISIBLE);
                ToastUtils.showShortToast(context, ErrorMessages.getErrorMessage(type));
            }
        }));
    }

    @Override
    public void onItemClick(View view, int position) {
        // position is used directly as an index into bannerList, the list given to the slideshow
        // in loadBannerConfig.
        LogUtil.verbose("xu", "title:" + bannerList.get(position).getImageUrl());
        // Opens the tapped slide's article URL; the other arguments are constants.
        SubjectDetailActivity.startDetail(getActivity(), bannerList.get(position).getUrl(), true, "", 1L);
    }

    // greys out and shrinks the text from the fifth character on
    public void styleGreyText(TextView textView) {
        String text = textView.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        // Both spans cover index 4 to the end of the text. Example: for a two-line label whose
        // first line is four characters, such as the free-consult label set in bindDoctorInfo, the
        // newline and the whole status line turn grey #9B9B9B at 8dp while the title keeps its
        // style.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#9B9B9B")), 4, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(8, true), 4, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Builds a one-button ConfirmDialog whose button only dismisses it; it does nothing when the
     * fragment has no activity or the activity is finishing.
     */
    public void showAlertDialog(String message, String confirmButtonText) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            final ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(getActivity());
            builder.setMessage((CharSequence) message);
            builder.setPositiveText(confirmButtonText);
            builder.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create();
        }
    }


    /**
     * Fills the header and greys out feature entries using the doctor info held by the app, then
     * starts the banner and config requests; with no doctor info only courseFlags is allocated and
     * no request is made.
     */
    private void bindDoctorInfo() {
        // Allocated here, before the first onResume, so loadCourseFlags has a 32-entry array to
        // fill.
        courseFlags = new int[Integer.SIZE];
        doctorInfo = app.getDoctorInfo();
        if (doctorInfo != null) {
            ImageLoader.displayImage(ivDocHead, doctorInfo.getHeadUrl());
            tvDocName.setText(doctorInfo.getUserName());
            // Ranks come in steps of ten: rank 10 gives index 0 and the first icon, and rank 30
            // gives index 2 and the third.
            final int rank = doctorInfo.getRank() / 10 - 1;
            ivDocRank.setImageResource(markIcons[rank]);

            // Only a value of 1 enables own pricing; otherwise the label keeps its layout text, is
            // greyed from the fifth character and made unclickable.
            if (doctorInfo.getIsCanFixPrice() == 1) {
                tvSelfPrice.setText("自主定价");
                TextViewDrawableUtils.setCompoundDrawableAt(getActivity(), tvSelfPrice, R.mipmap.icon_price, 0);
            } else {
                styleGreyText(tvSelfPrice);
                tvSelfPrice.setClickable(false);
            }

            // Fast online is disabled only when both phone and emergency permission are missing;
            // with either one the entry keeps its layout text and stays clickable.
            if (!doctorInfo.hasTelPermission && !doctorInfo.hasEmergencyPermission) {
                tvFast.setText("极速上线\n未开启");
                TextViewDrawableUtils.setCompoundDrawableAt(getActivity(), tvFast, R.mipmap.icon_online_grey, 0);
                styleGreyText(tvFast);
                tvFast.setClickable(false);
            }

            // Phone appointment depends on the phone permission alone.
            if (doctorInfo.hasTelPermission) {
                tvPho.setText("电话预约");
                TextViewDrawableUtils.setCompoundDrawableAt(getActivity(), tvPho, R.mipmap.icon_studio_phone, 0);
            } else {
                styleGreyText(tvPho);
                tvPho.setClickable(false);
            }

            // Free consults are disabled in two cases, each with its own status line: no free
            // permission at all, or the permission held while getIsCanConfigFree() returns 0.
            if (!doctorInfo.hasFreePermission) {
                tvFreeSetting.setText("义诊设置\n未开启");
                TextViewDrawableUtils.setCompoundDrawableAt(getActivity(), tvFreeSetting, R.mipmap.icon_free_grey, 0);
                styleGreyText(tvFreeSetting);
                tvFreeSetting.setClickable(false);
            } else {
                if (doctorInfo.getIsCanConfigFree() == 0) {
                    tvFreeSetting.setText("义诊设置\n仅限SA级");
                    TextViewDrawableUtils.setCompoundDrawableAt(getActivity(), tvFreeSetting, R.mipmap.icon_free_grey, 0);
                    styleGreyText(tvFreeSetting);
                    tvFreeSetting.setClickable(false);
                }
            }

            // Whenever doctor info is present the schedule entry is greyed; it also gets no click
            // listener, so tapping it does nothing.
            styleGreyText(tvSchedule);

            // Both requests run only on a fresh bind, not on resume, so the banner and ranking
            // state refresh only when the layout is inflated again.
            loadBannerConfig();
            loadPandianConfig();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen refreshes three badges: consult history from local records,
        // and system messages and evaluation from the server.
        refreshConsultHistoryBadge();
        loadUnreadSystemMsg();
        loadCourseFlags();
    }

    /**
     * Asks the server for the doctor's unread system message count and shows the red point when
     * the count is above zero.
     */
    private void loadUnreadSystemMsg() {
        Map<String, String> params = new HashMap<>();
        // Without doctor info the request still goes out, just without a doctor_id parameter.
        if (doctorInfo != null) {
            params.put("doctor_id", String.valueOf(doctorInfo.getUserUin()));
        }
        String _url = ApiUrls.checkDoctorSystemMsgUrl + "?" + UrlUtils.buildParams(params);
        addRequest(new VolleyRequest(com.android.volley.Request.Method.GET, _url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                HttpDataPackage<SystemMsgUnReadCountEntity> dps = JsonUtils.fromJson(s, new TypeToken<HttpDataPackage<SystemMsgUnReadCountEntity>>() {
                });
                if (dps != null && dps.getResult() != null && dps.getResult().getErrCode() == 0) {
                    // A count that isn't numeric leaves the red point as it is.
                    int count;
                    try {
                        count = Integer.parseInt(dps.getResult().getUnreadMsgCount());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // A count of 0 or less hides the point with GONE.
                    ivSystemRedPoint.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                }
            }
        }, new VolleyRequest.ErrorListener() {
            // Network errors are ignored, so the red point keeps its last state.
            @Override
            public void onErrorCode(int type) {

            }
        }));
    }

    /**
     * Shows the evaluation red point when either of the first two course flags is non-zero.
     * Example: flags 1 and 0 sum to 1, so the point shows, while flags 0 and 0 hide it.
     */
    private void refreshEvaluationRedPoint() {
        if (courseFlags != null && courseFlags.length > 0) {
            if (courseFlags[0] + courseFlags[1] > 0) {
                ivEvaluationRedPoint.setVisibility(View.VISIBLE);
            } else {
                ivEvaluationRedPoint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses between a plain red point and a numeric badge on the consult-history entry, using
     * the remaining count from AppHelper and a permission check that also takes red-point results
     * from the three local record stores.
     */
    private void refreshConsultHistoryBadge() {
        int computedRemainingCount = AppHelper.computeRemainingCount(getActivity(), app.getUserId(), app.getDoctorInfo());
        boolean isTelRecordDaoChatRedPoint = RecordChatDao.hasRedPointRecord(context, app.getUserId());
        boolean isQuickChatDaoChatRedPoint = QuickChatDao.hasRedPoint(context, app.getUserId());
        boolean isTelRecordDaoRedPoint = TelRecordDao.hasPendingRedPoint(context, app.getUserId());
        boolean isHasPermission = AppHelper.hasAnyPermission(app.getDoctorInfo(), isTelRecordDaoChatRedPoint, isQuickChatDaoChatRedPoint, isTelRecordDaoRedPoint, false);
        if (computedRemainingCount == 0 && isHasPermission) {
            //如果有开通权限，并且剩余条数为0，显示红色小圆点，
            consultHistoryRedPoint.setVisibility(View.VISIBLE);
            consultHistoryUnreadCount.setVisibility(View.GONE);
        } else {
            // Every other case, including a count of 0 without permission, shows the numeric badge
            // with the count set by AppHelper.setBadgeCount.
            consultHistoryRedPoint.setVisibility(View.GONE);
            consultHistoryUnreadCount.setVisibility(View.VISIBLE);
            AppHelper.setBadgeCount(computedRemainingCount, consultHistoryUnreadCount);
            // Counts of two or more digits get the wider background: 12 picks new_message_long,
            // while 9 picks new_message_short.
            if (computedRemainingCount >= 10) {
                consultHistoryUnreadCount.setBackgroundResource(R.drawable.new_message_long);
            } else {
                consultHistoryUnreadCount.setBackgroundResource(R.drawable.new_message_short);
            }
        }

    }

    /**
     * Assigns every view field from the inflated root; it has to run before setClickListeners and
     * bindDoctorInfo, which call methods on these fields, and any id absent from the layout leaves
     * its field null.
     */
    public void initStateLayout(View root) {
        ivSystemMessage = (ImageView) root.findViewById(R.id.iv_system_message);
        ivSystemRedPoint = (ImageView) root.findViewById(R.id.iv_system_red_point);
        ivSetting = (ImageView) root.findViewById(R.id.iv_setting);
        ivDocHead = (ImageView) root.findViewById(R.id.iv_doc_head);
        tvDocName = (TextView) root.findViewById(R.id.tv_doc_name);
        tvDocMainPage = (TextView) root.findViewById(R.id.tv_doc_main_page);
        ivDocRank = (ImageView) root.findViewById(R.id.iv_doc_rank);
        tvMoreService = (TextView) root.findViewById(R.id.tv_more_service);
        tvMyPatient = (TextView) root.findViewById(R.id.tv_my_patient);
        tvFreeSetting = (TextView) root.findViewById(R.id.tv_free_setting);
        tvFree = (TextView) root.findViewById(R.id.tv_free);
        tvFast = (TextView) root.findViewById(R.id.tv_fast_online);
        tvPho = (TextView) root.findViewById(R.id.tv_phone_appoint);
        tvHistory = (TextView) root.findViewById(R.id.tv_history);

        consultHistoryRedPoint = (ImageView) root.findViewById(R.id.consult_history_msg_red_point);
        consultHistoryUnreadCount = (TextView) root.findViewById(R.id.consult_history_unread_count_text);

        tvLive = (TextView) root.findViewById(R.id.tv_live);
        tvReview = (TextView) root.findViewById(R.id.tv_review);
        tvSelfPrice = (TextView) root.findViewById(R.id.tv_self_price);
        tvSchedule = (TextView) root.findViewById(R.id.tv_schedule);
        tvQr = (TextView) root.findViewById(R.id.tv_qr);
        tvReply = (TextView) root.findViewById(R.id.tv_reply);
        tvHelp = (TextView) root.findViewById(R.id.tv_help);
        tvMessageAll = (TextView) root.findViewById(R.id.tv_message_all);
        tvMyMark = (TextView) root.findViewById(R.id.tv_my_mark);
        tvEvaluation = (TextView) root.findViewById(R.id.tv_evaluation);
        ivEvaluationRedPoint = (ImageView) root.findViewById(R.id.iv_evaluation_red_point);
        tvBill = (TextView) root.findViewById(R.id.tv_bill);
        tvData = (TextView) root.findViewById(R.id.tv_data);
        tvJifen = (TextView) root.findViewById(R.id.tv_jifen);
        llRootMyMark = (LinearLayout) root.findViewById(R.id.ll_root_my_mark);
        layoutUniversityBanner = root.findViewById(R.id.layout_university_banner);
        ehBanner = (ImageSlideshow) root.findViewById(R.id.eh_banner);

    }

    /**
     * Sends taps on every listed entry to onClick, which switches on the view id, and slide taps
     * to onItemClick; tvSchedule, the red points and the badges get no listener.
     */
    public void setClickListeners() {
        ivSystemMessage.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        tvDocMainPage.setOnClickListener(this);
        tvMoreService.setOnClickListener(this);
        tvMyPatient.setOnClickListener(this);
        tvFreeSetting.setOnClickListener(this);
        tvFree.setOnClickListener(this);
        tvFast.setOnClickListener(this);
        tvPho.setOnClickListener(this);
        tvHistory.setOnClickListener(this);
        tvLive.setOnClickListener(this);
        tvReview.setOnClickListener(this);
        tvSelfPrice.setOnClickListener(this);
        tvQr.setOnClickListener(this);
        tvReply.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        tvEvaluation.setOnClickListener(this);
        tvBill.setOnClickListener(this);
        tvData.setOnClickListener(this);
        ehBanner.setOnItemClickListener(this);
        ivDocRank.setOnClickListener(this);
        tvMessageAll.setOnClickListener(this);
        tvMyMark.setOnClickListener(this);
        tvJifen.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The parent's handler runs first for every tap, before the dispatch by id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_system_message://消息
                startActivityClass(SystemMsgActivity.class);
                break;
            case R.id.iv_setting://设置
                startActivityClass(SettingsActivity.class);
                break;
            case R.id.tv_doc_main_page://主页信息
                // A uin of 0 is treated like missing doctor info and only shows a toast.
                if (doctorInfo != null && doctorInfo.getUserUin() != 0) {
                    Intent data = new Intent(context, DoctorHomePageWebActivity.class);
                    data.putExtra("uin", doctorInfo.getUserUin());
                    startActivityIntent(data);
                } else {
                    ToastUtils.showShortToast(context, "获取医生uin失败，请稍候再试");
                }
                break;
            case R.id.iv_doc_rank://等级标识
                // The rank is appended to the base URL as is; nothing opens until doctor info is
                // available.
                if (doctorInfo != null) {
                    NormalWebActivity.start(getActivity(), ApiUrls.serviceIntroduceUrl + doctorInfo.getRank());
                }
                break;
            case R.id.tv_more_service://更多服务等级

                // Opens the same rank-keyed introduction page as the rank badge above.
                if (doctorInfo != null) {
                    NormalWebActivity.start(getActivity(), ApiUrls.serviceIntroduceUrl + doctorInfo.getRank());
                }
                break;
            case R.id.tv_my_patient://我的患者
                startActivityClass(PatientListActivity.class);
                break;
            case R.id.tv_free_setting://义诊设置
                startActivityClass(ConsultFeeAndFreeSettingActivity.class);
                break;
            case R.id.tv_free:
                startActivityClass(FreeNumberSettingActivity.class);
                break;
            case R.id.tv_fast_online://极速上线
                onFastOnlineClick();
                break;
            case R.id.tv_phone_appoint://电话预约
                startActivityClass(AppointSettingActivity.class);
                break;
            case R.id.tv_history://咨询记录
                startActivityClass(ConsultHistoryActivity.class);
                break;
            case R.id.tv_live://直播
                openLiveRoom();
                break;
            case R.id.tv_my_mark://我的排名
                // Taps are ignored until the config reply has set a non-empty pandianUrl.
                if (!TextUtils.isEmpty(pandianUrl)) {
                    MyMarkWebActivity.start(getActivity(), pandianUrl);
                }
                break;
            case R.id.tv_jifen://我的积分
                MyScoreWebActivity.start(getActivity());
                break;
            case R.id.tv_review://点评管理
                NormalWebActivity.start(getActivity(), ApiUrls.reviewUrl);
                break;
            case R.id.tv_self_price://自主定价
                startActivityClass(DoctorFixPriceActivity.class);
                break;
            case R.id.tv_qr://二维码
                startActivityClass(QrCodeActivity.class);
                break;
            case R.id.tv_reply://快捷回复
                startActivityClass(ShortCutReplyManagerActivity.class);
                break;
            case R.id.tv_help://使用帮助
                startActivityIntent(new Intent(getActivity(), FeedbackWebActivity.class));
                break;
            case R.id.tv_evaluation://我的评价
                startActivityClass(MyEvaluationActivity.class);
                break;
            case R.id.tv_bill://账户明细
                startActivityClass(AccountDetailsWebActivity.class);
                break;
            case R.id.tv_data://数据统计
                startActivityIntent(new Intent(getActivity(), TakeStockWebActivity.class));
                break;
            case R.id.tv_message_all://医生反馈
                HXFeedbackActivity.start(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Opens online settings and reports the event only when the stored emergency-online switch is
     * on; otherwise it builds the maintenance notice dialog.
     */
    private void onFastOnlineClick() {
        if (DoctorPrefs.isEmergencyOnlineSwitch(context)) {
            OnlineSettingsActivity.start(getActivity());
            EventReporter.getInstance().reportEventWithTag(getClass().getSimpleName(), "咨询设置", "report_3_9_13");
        } else {
            showAlertDialog("急诊维护中", "确定");
        }
    }

    /**
     * Shows a progress dialog, fetches the doctor's live account and, when it has both a name and
     * a password, fetches the course list and opens the live room with it. A missing account gives
     * a toast, a non-zero err_code opens the live introduction page for the doctor's rank, and the
     * error paths only close the dialog.
     */
    private void openLiveRoom() {
        // Filled by the inner reply and handed to LiveRoomActivity; each tap makes a new list.
        final ArrayList<LiveRoomBean.ResultBean.CourseListBean> courseList = new ArrayList<>();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("请稍后...");
        progressDialog.show();

        // The user id here comes from the DoctorApplication singleton, not from the app field.
        String url = ApiUrls.checkDoctorUrl + "?user_id=" + DoctorApplication.getInstance().getUserId();
        addRequest(new VolleyRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String
                                          s) {
                        // the response carries the account password, so only its length is logged
                        LogUtil.verbose(logTag, "xu-->" + s.length());
                        try {
                            // The raw reply text goes to SubsidyRulesDao before parsing; on a
                            // network error the handler below passes an error message instead.
                            SubsidyRulesDao.updateRuleTimeAsync(BasePribeLioApp.getInstance(), s);
                            JSONObject object = new JSONObject(s);

                            // optJSONObject returns null when result is absent, and the call on
                            // that null then throws, which the outer catch turns into a dismissed
                            // dialog.
                            final String userName = object.optJSONObject("result").optString("name");
                            final String passwd = object.optJSONObject("result").optString("passwd");
                            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passwd)) {
                                // Stored before the course request starts, so it stays set even if
                                // that request fails.
                                liveUserName = userName;
                                String courserUrl = ApiUrls.doctorCourseListUrl + DoctorApplication.getInstance().getUserId();
                                addRequest(new VolleyRequest(com.android.volley.Request.Method.GET, courserUrl, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String s) {
                                        LogUtil.verbose("xu", "response:" + s);
                                        try {
                                            JSONObject resultObject = new JSONObject(s);
                                            JSONObject result = resultObject.getJSONObject("result");
                                            String err_code = result.optString("err_code");
                                            LogUtil.verbose("xu", "err_code:" + err_code);
                                            // err_code is read as text, so only the string "0"
                                            // counts as success; any other value, or a missing
                                            // err_code, sends the doctor to the live introduction
                                            // page instead.
                                            if (!"0".equals(err_code)) {
                                                if (doctorInfo != null) {
                                                    NormalWebActivity.start(getActivity(), ApiUrls.liveUrl + doctorInfo.getRank());
                                                }
                                                LogUtil.verbose("xu", "没有直播资格");
                                                progressDialog.dismiss();
                                            } else {
                                                JSONArray course = result.getJSONArray("course_list");
                                                // An empty course list still opens the live room,
                                                // with no courses. A missing course_list array
                                                // throws JSONException, which is caught below.
                                                for (int i = 0; i < course.length(); i++) {
                                                    JSONObject object1 = course.optJSONObject(i);
                                                    LiveRoomBean.ResultBean.CourseListBean bean = new LiveRoomBean.ResultBean.CourseListBean();
                                                    bean.setAdmin_room_id(object1.optString("admin_room_id"));
                                                    bean.setAttendance_count(object1.optInt("attendance_count"));
                                                    // begin_time is read with getString, so a course
                                                    // without it throws JSONException and aborts the
                                                    // whole list: no live room opens and the dialog is
                                                    // dismissed.
                                                    bean.setBegin_time(DateUtils.formatUnixTimestamp(object1.getString("begin_time"), "yyyy年MM月dd日 HH:mm"));
                                                    bean.setCommunication_count(object1.optString("communication_count"));
                                                    bean.setCourse_id(object1.optString("course_id"));
                                                    bean.setCourse_img(object1.optString("course_img"));
                                                    bean.setCourse_title(object1.optString("course_title"));
                                                    bean.setF_play_status(object1.optString("f_play_status"));
                                                    bean.setRemaining_time(object1.optString("remaining_time"));
                                                    bean.setUser_room_id(object1.optString("user_room_id"));
                                                    bean.setRemaining_time(object1.optString("remaining_time"));
                                                    courseList.add(bean);
                                                    LogUtil.verbose("xu", "有直播");
                                                }
                                                // userName and passwd are the account values from
                                                // the first reply, captured by this inner callback.
                                                LiveRoomActivity.start(getActivity(), userName, passwd, courseList);
                                                progressDialog.dismiss();
                                            }
                                        } catch (JSONException e) {
                                            progressDialog.dismiss();
                                            LogUtil.verbose("xu", "JSONException");
                                            e.printStackTrace();
                                        }
                                    }
                                }, new VolleyRequest.ErrorListener() {
                                    @Override
                                    public void onErrorCode(int type) {
                                        // A failed course request only dismisses the dialog and
                                        // shows no message.
                                        progressDialog.dismiss();
                                    }
                                }));

                            } else {
                                // Reached when either the name or the password is empty.
                                ToastUtils.showShortToast(getActivity(), "您暂无直播课程");
                                progressDialog.dismiss();
                            }

                        } catch (Exception e) {
                            // Any exception while handling the account reply, including a
                            // malformed body, is printed and the dialog is dismissed.
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }

                    }
                }
                ,

                new VolleyRequest.ErrorListener() {
                    @Override
                    public void onErrorCode(int type) {
                        LogUtil.verbose(logTag, "type-->" + type);
                        ToastUtils.showShortToast(context, ErrorMessages.getErrorMessage(type));
                        // SubsidyRulesDao receives a fixed prefix followed by the same error
                        // message that the toast shows.
                        SubsidyRulesDao.updateRuleTimeAsync(BasePribeLioApp.getInstance(), "获取环信登录账号失败" + ErrorMessages.getErrorMessage(type));
                        progressDialog.dismiss();
                    }
                }

        ));
    }
}
