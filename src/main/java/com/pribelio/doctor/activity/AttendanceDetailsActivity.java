/*
 * Shows a month calendar of attendance sign-ins, a sign-in button and an attendance count. The
 * starting year, month, sign state and count come from the launching intent, and that month is
 * also the latest one the user can navigate to. loadSignList submits a SignDateListRequest
 * (protocol 79) for the month held in year and month, then hands the string reply to the calendar;
 * a failure for that protocol clears the calendar's marks. Signing in submits a UserIdRequest
 * (protocol 78). On success it raises the count, locks the button and reloads the displayed month.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.protocol.SignDateListRequest;
import com.pribelio.doctor.protocol.UserIdRequest;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.PribelioCalendarView;
import com.pribelio.doctor.view.HeaderTitleLayout;

public class AttendanceDetailsActivity extends BaseActivity {

    private PribelioCalendarView calendarView;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView calendarMonthText;
    private Button signButton;
    private TextView attendanceMonthText;
    private TextView attendanceCountText;

    /**
     * A value of 1 shows the signed state, and only 0 lets the button send a sign-in request.
     */
    private int signState;
    /**
     * year and month track the month shown by calendarView and must move in step with it. maxYear
     * and maxMonth fix the starting month as the upper navigation limit.
     */
    private int year, month, maxYear, maxMonth;
    private int attendanceCount;

    private void loadSignList(String year, String month) {
        LogUtil.debug("AttendanceDetailsActivity", "getSignListRequest year = " + year + ",month = " + month);
        loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
        SignDateListRequest request = new SignDateListRequest(this);
        request.registerListener(79, new Request.SuccessResponseListner() {
            @Override
            public void onSucess(int t, Object r) {
                loadingDialog.dismiss();
                LogUtil.debug("AttendanceDetailsActivity", "getSignListRequest response = " + r);
                // The reply string goes to the calendar unchanged as its selects text, and the
                // calendar then redraws.
                calendarView.setSelectsText((String) r);
                calendarView.refresh();
            }
        }, this);
        request.setUserId(userId);
        request.setCurrentYear(year);
        request.setCurrentMonth(month);
        request.submit();
    }

    private void showSignedState() {
        signButton.setBackgroundResource(R.drawable.shape_label_bg_blue_stroke);
        // A non-clickable button no longer fires clicks, which stops repeat sign-ins.
        signButton.setClickable(false);
        signButton.setText("已签到");
    }

    private void showUnsignedState() {
        signButton.setBackgroundResource(R.drawable.shape_label_bg_blue);
        signButton.setClickable(true);
        signButton.setText("签到");
    }

    @Override
    public void onFailure(int protocol, int type, int error, String msg) {
        super.onFailure(protocol, type, error, msg);
        if (protocol == 79) {
            // Only the sign-list protocol clears the calendar; other failures get only the base
            // handling.
            calendarView.setSelectsText("");
            calendarView.refresh();
        }
    }

    private void requestSignIn() {
        loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
        UserIdRequest request = new UserIdRequest(this);
        request.registerListener(78, new Request.SuccessResponseListner() {
            @Override
            public void onSucess(int t, Object r) {
                loadingDialog.dismiss();
                ToastUtils.showLongToast(context, "签到成功");
                // On success the count, label and button change locally. The displayed month is
                // then fetched again, and that month is not necessarily the starting one.
                attendanceCount++;
                attendanceCountText.setText(attendanceCount + "天");
                showSignedState();
                loadSignList(String.valueOf(year), String.valueOf(month));
            }
        }, this);
        request.setUserId(userId);
        request.submit();
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout h) {
        super.setTitleBackListener(h);
        h.setTitle(getStringRes(R.string.attendance_details_title));
    }

    public void initViews() {
        calendarView = (PribelioCalendarView) findView(R.id.calendar);
        leftButton = (ImageButton) findView(R.id.calendar_left_btn);
        rightButton = (ImageButton) findView(R.id.calendar_right_btn);
        calendarMonthText = (TextView) findView(R.id.calendar_month);
        signButton = (Button) findView(R.id.attendance_sign_btn);
        attendanceMonthText = (TextView) findView(R.id.attendance_month);
        attendanceCountText = (TextView) findView(R.id.attendance_num);
    }

    public void bindListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        signButton.setOnClickListener(this);
    }

    public void readIntentData() {
        Intent intent = getIntent();
        // Missing extras default to 0.
        year = intent.getIntExtra("year", 0);
        month = intent.getIntExtra("month", 0);
        // The launch month becomes the navigation ceiling. Launched with month 5, the right arrow
        // stops at month 5 of that year.
        maxYear = year;
        maxMonth = month;

        signState = intent.getIntExtra("isSign", 0);
        attendanceCount = intent.getIntExtra("attendance_count", 0);

        if (signState == 1) {
            showSignedState();
        } else {
            showUnsignedState();
        }

        attendanceMonthText.setText(String.valueOf(month));
        attendanceCountText.setText(attendanceCount + "天");
        // The month label comes from calendarView itself while the request uses the intent's year
        // and month, so both must describe the same month.
        calendarMonthText.setText(calendarView.getYearAndmonth());
        loadSignList(String.valueOf(year), String.valueOf(month));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_details);
        initViews();
        bindListeners();
        readIntentData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.calendar_left_btn:
                calendarView.showPreviousMonth();
                calendarMonthText.setText(calendarView.getYearAndmonth());
                // Stepping back wraps across years: month 1 becomes month 12 of the previous year.
                // Going back has no lower limit.
                if (month == 1) {
                    month = 12;
                    year--;
                } else {
                    month--;
                }
                loadSignList(String.valueOf(year), String.valueOf(month));
                break;
            case R.id.calendar_right_btn:
                // Forward moves are allowed only while the shown month is before the ceiling. With
                // ceiling month 5 of year Y, month 4 moves to 5, and at month 5 a toast appears
                // instead. Month 12 wraps to month 1 of the next year.
                if (year < maxYear || (year == maxYear && month < maxMonth)) {
                    calendarView.showNextMonth();
                    calendarMonthText.setText(calendarView.getYearAndmonth());
                    if (month == 12) {
                        month = 1;
                        year++;
                    } else {
                        month++;
                    }
                    loadSignList(String.valueOf(year), String.valueOf(month));
                } else {
                    ToastUtils.showShortToast(context, "已超当前最大月份");
                }
                break;
            case R.id.attendance_sign_btn:
                // Only a signState of 0 from the intent sends the request. After success the
                // button is made non-clickable.
                if (signState == 0) {
                    requestSignIn();
                }
                break;
        }
    }
}
