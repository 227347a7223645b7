/*
 * Lets the doctor choose a duration and which of two services to offer, then go online or offline;
 * all online state lives in the shared OnlineStateManager. refreshState reads the manager and
 * switches the screen between an offline layout (duration list and confirm button) and an online
 * layout (circular countdown and offline button). The listener from registerStatusListener
 * re-syncs a toggle or reruns refreshState whenever the manager reports a successful change. While
 * online, startCountdown writes the remaining seconds back into the manager on each tick and
 * clears all online state when time runs out. Every click goes through onClick, which calls the
 * manager and finishes the activity once a go-online or go-offline request is accepted.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pribelio.common.util.AnalyticsReporter;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.OnlineSettingsAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.bean.OnlineEntity;
import com.pribelio.doctor.cache.OnlineStateManager;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.CountdownTimer;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.RoundProgressBar;
import com.pribelio.doctor.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Online settings activity where the doctor configures and toggles their online status.
 *
 * <p>Allows the doctor to independently enable/disable two services (电话问诊 and
 * 即时问诊), select a service duration, and start or stop the online session.
 * A countdown timer shows the remaining online time.</p>
 */
public class OnlineSettingsActivity extends BaseActivity {
    /**
     * Prefixes for the strings the toggle handlers pass to SubsidyRulesDao, followed by both
     * current states, e.g. "点击急诊toggle--true--false".
     */
    private final static String TEL_RULE = "点击电话问诊toggle--";
    private final static String QUICK_RULE = "点击急诊toggle--";
    /**
     * Selectable durations in minutes. Each index matches a row of the duration list and is reused
     * in onClick to build the event label.
     */
    private final static long[] DURATION_MINUTES = {30, 45, 60, 90, 120};

    private ToggleButton telToggle;
    private ToggleButton quickToggle;
    private Button onlineButton;
    private ListView durationList;
    private TextView statusText;
    private RelativeLayout progressLayout;
    private RoundProgressBar progressBar;
    private TextView progressText;

    private OnlineStateManager onlineManager;
    private OnlineStateManager.OnlineStateListener statusListener;
    private OnlineSettingsAdapter durationAdapter;
    /**
     * Filled once by initDurations before the adapter is created over it.
     */
    private List<OnlineEntity> durationEntities = new ArrayList<OnlineEntity>();
    private CountdownTimer countdown;
    /**
     * Total period in seconds, set from startCountdown's argument on each tick and reset to 0 when
     * the countdown ends.
     */
    private long selectedDuration;
    /**
     * Remaining seconds, updated on every tick and mirrored into the manager via setLastTime.
     */
    private long remainingSeconds;

    /**
     * Copied from the doctor info in refreshState and read only to pick which toast the toggle
     * handlers show; both start false.
     */
    private boolean hasTelPermission;
    private boolean hasQuickPermission;

    // ---- Lifecycle ----

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_settings);
        // The manager must be set before refreshState and registerStatusListener, which both read
        // it. refreshState runs first so the screen reflects the manager's current flags while the
        // state queries are in flight.
        onlineManager = OnlineStateManager.getInstance();
        initViews();
        refreshState();
        registerStatusListener();
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops the manager from calling back into this destroyed activity.
        // Cancelling the countdown stops its callbacks from writing to the manager or finishing
        // the screen afterwards.
        super.onDestroy();
        if (onlineManager != null) {
            onlineManager.removeListener(statusListener);
        }
        cancelCountdown();
    }

    // ---- Init ----

    @Override
    protected void setTitleBackListener(HeaderTitleLayout titleLayout) {
        super.setTitleBackListener(titleLayout);
        titleLayout.setTitle("上线设置");
    }

    private void initViews() {
        telToggle = (ToggleButton) findView(R.id.toggle_button_tel);
        quickToggle = (ToggleButton) findView(R.id.toggle_button_quick);

        durationList = (ListView) findView(R.id.listView);
        statusText = (TextView) findView(R.id.text_desc);
        progressLayout = (RelativeLayout) findView(R.id.layout_progress);
        progressBar = (RoundProgressBar) findView(R.id.progress);
        progressText = (TextView) findView(R.id.text_progress);

        initDurations();
        durationAdapter = new OnlineSettingsAdapter(this, durationEntities, 1);
        durationList.setAdapter(durationAdapter);
        onlineButton = (Button) findView(R.id.btn_online);

        // The activity handles clicks for the button and both toggles; onClick dispatches on the
        // view id.
        onlineButton.setOnClickListener(this);
        durationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected row changes nothing and skips the redraw.
                if (position != durationAdapter.getSelectedIndex()) {
                    durationAdapter.setSelectedIndex(position);
                    durationAdapter.notifyDataSetChanged();
                }
            }
        });
        telToggle.setOnClickListener(this);
        quickToggle.setOnClickListener(this);
    }

    private void initDurations() {
        for (int i = 0; i < DURATION_MINUTES.length; i++) {
            OnlineEntity entity = new OnlineEntity();
            entity.setText(DURATION_MINUTES[i] + "分钟");
            // Stored in seconds: 45 minutes becomes 2700 with the label "45分钟".
            entity.setTime(DURATION_MINUTES[i] * 60);
            durationEntities.add(entity);
        }
    }

    // ---- Status refresh ----

    /**
     * Registers the online state listener once and queries both services' current status.
     */
    private void registerStatusListener() {
        // The null check keeps a single listener registered with the manager, while the two state
        // queries below still run on every call.
        if (statusListener == null) {
            statusListener = new OnlineStateManager.OnlineStateListener() {
                @Override
                public void onStateChanged(int flag, boolean success) {
                    dismissLoadingDialog();
                    if (success) {
                        // Whatever the flag, a successful change that leaves both services offline
                        // stops the countdown.
                        if (!onlineManager.isTelOnline() && !onlineManager.isEmergencyOnline()) {
                            cancelCountdown();
                        }
                        // Some flags set a single toggle directly; the others rerun refreshState
                        // to rebuild the whole screen from the manager.
                        if (flag == 157) {
                            telToggle.setChecked(false);
                        } else if (flag == 156) {
                            telToggle.setChecked(true);
                        } else if (flag == 74) {
                            quickToggle.setChecked(false);
                        } else if (flag == 72) {
                            quickToggle.setChecked(true);
                        } else if (flag == -10009) {
                            refreshState();
                        } else if (flag == 73) {
                            refreshState();
                        } else if (flag == 101) {
                            refreshState();
                        }
                    }
                }
            };
            onlineManager.addListener(statusListener);
        }
        // The results of both queries arrive through statusListener rather than being returned
        // here.
        onlineManager.queryEmergencyState(getApplicationContext());
        onlineManager.queryTelState(getApplicationContext());
    }

    /**
     * Updates the UI to reflect the current online state of both services.
     *
     * <p>If either service is online, the duration picker is replaced by a countdown
     * timer and the button becomes the "下线" (go offline) button. The doctor's
     * permission flags are also applied here.</p>
     */
    private synchronized void refreshState() {
        boolean emergencyOnline = onlineManager.isEmergencyOnline();
        boolean telOnline = onlineManager.isTelOnline();

        // Either service being online is enough to switch to the countdown layout and turn the
        // button into the go-offline button.
        if (emergencyOnline || telOnline) {
            statusText.setText("剩余在线时长");
            durationList.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            onlineButton.setBackgroundResource(R.drawable.shape_offline_settings_btn);
            onlineButton.setText("下 线");

            // Both values are seconds, as onTick writes them. For example, lastTime 1500 and
            // totalTime 2700 start a 25-minute countdown on a 45-minute scale.
            long lastTime = onlineManager.getLastTime();
            long totalTime = onlineManager.getTotalTime();
            startCountdown(lastTime, totalTime);
            telToggle.setChecked(emergencyOnline);
            quickToggle.setChecked(telOnline);
        } else {
            statusText.setText("选择服务时间");
            durationList.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            onlineButton.setBackgroundResource(R.drawable.shape_online_settings_btn);
            onlineButton.setText("确认上线");
            // Offline, both toggles default to checked, so going online offers both services
            // unless the doctor unchecks one or a missing permission hides it below.
            telToggle.setChecked(true);
            quickToggle.setChecked(true);
            cancelCountdown();
        }

        /* Apply doctor-specific service permissions if available. */
        GetDoctorInfoRequest.DoctorInfoEntity info = app.getDoctorInfo();
        // Without doctor info, the permission flags keep their previous values and both toggle
        // rows stay visible.
        if (info != null) {
            hasTelPermission = info.hasTelPermission;
            hasQuickPermission = info.hasEmergencyPermission;

            /* Hide the emergency toggle if this doctor does not have emergency-service permission. */
            if (!info.hasEmergencyPermission) {
                quickToggle.setChecked(false);
                findView(R.id.layout_quick).setVisibility(View.GONE);
            }
            /* Hide the tel toggle if this doctor does not have tel-consult permission. */
            if (!info.hasTelPermission) {
                telToggle.setChecked(false);
                findView(R.id.layout_tel).setVisibility(View.GONE);
            }
        }
    }

    // ---- Countdown ----

    /**
     * Starts the countdown timer and maps progress updates onto the circular progress bar.
     *
     * @param remainingSeconds  seconds remaining at the time the countdown starts
     * @param totalPeriodInSeconds total service period in seconds, used to calculate progress
     */
    private void startCountdown(long remainingSeconds, long totalPeriodInSeconds) {
        // CountdownTimer and updateProgress work in milliseconds, while the manager stores
        // seconds.
        long remainingMillis = remainingSeconds * 1000;
        /* Total time used to calculate the timer percentage. */
        final long totalMillis = totalPeriodInSeconds * 1000;
        // Any running timer is cancelled first, so only one countdown updates the manager at a
        // time.
        cancelCountdown();
        countdown = new CountdownTimer(remainingMillis, 30000L);
        // Draws the progress immediately instead of waiting for the first tick.
        updateProgress(remainingMillis, totalMillis);
        countdown.setTimerListener(new CountdownTimer.TimerListener() {
            @Override
            public void onFinish() {
                // When time runs out, the manager is reset to both services offline with zero
                // times, and then the screen closes.
                OnlineSettingsActivity.this.remainingSeconds = 0;
                selectedDuration = 0;

                onlineManager.setLastTime(0);
                onlineManager.setTotalTime(0);
                onlineManager.setEmergencyOnline(false);
                onlineManager.setTelOnline(false);

                finish();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                OnlineSettingsActivity.this.remainingSeconds = millisUntilFinished / 1000;
                updateProgress(millisUntilFinished, totalMillis);

                // selectedDuration always ends up equal to the period passed in; it never changes
                // while the countdown runs.
                long currentPeriod = totalPeriodInSeconds;
                selectedDuration = currentPeriod;

                // Writing back on each tick lets the next refreshState resume the countdown from
                // the current remaining time.
                onlineManager.setLastTime(OnlineSettingsActivity.this.remainingSeconds);
                onlineManager.setTotalTime(selectedDuration);
            }
        });
        countdown.start();
    }

    /**
     * Updates the circular progress UI.
     *
     * @param currentMillis remaining time in milliseconds
     * @param totalMillis   total service time in milliseconds
     */
    private void updateProgress(long currentMillis, long totalMillis) {
        // With 1,500,000 ms left, i = 1,500,000 / 60,000 = 25, shown as 26 because of the +1
        // below, so the display rounds partial minutes up.
        int i = (int) currentMillis / (1000 * 60);
        progressBar.setTimeNum(String.valueOf(i + 1));

        // Percentage of the total still remaining, plus one. For example, 1,500,000 of 2,700,000
        // ms gives 55.5, truncated to 55, so the bar shows 56.
        int progress = 1 + (int)((float)currentMillis / (float)totalMillis * 100);
        if (progress < 0)
            progress = 0;

        progressBar.setProgress(progress);
        progressText.setText(String.valueOf(i + 1));
    }

    /**
     * Can be called repeatedly; clearing the reference makes later calls no-ops until a new
     * countdown starts.
     */
    private void cancelCountdown() {
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    // ---- Toggle logic ----

    /**
     * Handles clicks on the emergency service toggle.
     */
    private void onQuickToggle() {
        // A ToggleButton has already flipped its checked state before onClick runs. When neither
        // service is online no branch below runs, so the new state is kept and later read by the
        // go-online click.
        boolean emergencyOnline = onlineManager.isEmergencyOnline();
        boolean telOnline = onlineManager.isTelOnline();
        SubsidyRulesDao.updateRuleTime(this, QUICK_RULE + emergencyOnline + "--" + telOnline);
        if (emergencyOnline || telOnline) {
            // Only the emergency service is online here; its remaining time goes to openEmergency,
            // and the toggle is shown unchecked.
            if (!telOnline) {
                onlineManager.openEmergency(getApplicationContext(),
                        onlineManager.getLastTime(), false, null);
                quickToggle.setChecked(false);
            } else {
                if (emergencyOnline)
                    showCloseOnlineDialog();
                else if (hasTelPermission) {
                    ToastUtils.showLongToast(this, "您必须至少开启一项服务");
                } else {
                    ToastUtils.showLongToast(this, "如果不想提供服务，请点击下线");
                }
                // Whenever tel is online the toggle is forced back to checked, so emergency is
                // turned off only through the confirm dialog and the listener's later update.
                quickToggle.setChecked(true);
            }
        }
    }

    /**
     * Handles clicks on the tel-consult toggle.
     */
    private void onTelToggle() {
        boolean emergencyOnline = onlineManager.isEmergencyOnline();
        boolean telOnline = onlineManager.isTelOnline();
        // Logs the click together with both current states before any change is requested.
        SubsidyRulesDao.updateRuleTime(this, TEL_RULE + emergencyOnline + "--" + telOnline);
        if (emergencyOnline || telOnline) {
            // Mirror of onQuickToggle: only the tel service is online here, its remaining time
            // goes to openTelConsult, and the toggle is shown unchecked.
            if (!emergencyOnline) {
                onlineManager.openTelConsult(getApplicationContext(), onlineManager.getLastTime(), null);
                telToggle.setChecked(false);
            } else {
                if (telOnline)
                    showCloseTelDialog();
                else if (hasQuickPermission) {
                    ToastUtils.showLongToast(this, "您必须至少开启一项服务");
                } else {
                    ToastUtils.showLongToast(this, "如果不想提供服务，请点击下线");
                }
                // Whenever emergency is online the tel toggle snaps back to checked; the actual
                // close happens only through showCloseTelDialog.
                telToggle.setChecked(true);
            }
        }
    }

    /**
     * Handles the online/offline button click.
     *
     * <p>If currently offline, opens the enabled services. If currently online, prompts
     * the user for confirmation before going offline.</p>
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.toggle_button_tel:
                onTelToggle();
                break;
            case R.id.toggle_button_quick:
                onQuickToggle();
                break;
            case R.id.btn_online:
                // Repeated quick taps on the button are ignored.
                if (!ClickUtil.isFastClick()) {
                    boolean telOnline = onlineManager.isTelOnline();
                    boolean emergencyOnline = onlineManager.isEmergencyOnline();
                    if (emergencyOnline || telOnline) {
                        showOfflineDialog();
                        EventReporter.getInstance().reportEventWithTag(getClass().getSimpleName(), "点击下线", "report_3_9_13");
                    } else {
                        // Going online sends both toggle states and the adapter's selected time. A
                        // false return leaves the screen open with nothing else done.
                        if (onlineManager.updateOnlineState(getApplicationContext(),
                                telToggle.isChecked(), quickToggle.isChecked(),
                                durationAdapter.getSelectedTime(), true, false)) {
                            // The network is checked only after the manager has accepted the
                            // request; without a connection a toast is shown and the screen stays
                            // open.
                            if (!AnalyticsReporter.isNetworkAvailable(this)) {
                                ToastUtils.showLongToast(this, getString(R.string.network_exception));
                            } else {
                                // For example, selecting the third row produces the label
                                // "开启时长选择_60分钟".
                                EventReporter.getInstance().reportEventWithTag(getClass().getSimpleName(), "开启时长选择_" + DURATION_MINUTES[durationAdapter.getSelectedIndex()] + "分钟", "report_3_9_13");
                                showLoadingDialog();
                                // The activity closes right after the loading dialog appears; the
                                // outcome is reported to the manager's listeners, not to this
                                // screen.
                                finish();
                            }
                        }
                    }
                }
                break;
        }
    }

    // ---- Dialogs ----

    /** Shows a dialog for taking both services offline. */
    private void showOfflineDialog() {
        // No dialog is built once the activity is finishing.
        if (!isFinishing()) {
            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
            builder.setTitle("确认下线");
            builder.setItems(new String[] {
                    "你需要完成已接诊和排队中问题",
                    "系统不再分配新的问题"
            });
            builder.setIconRes(R.drawable.icon_off_line);
            builder.setPositiveText("确认下线");
            builder.setNegativeText("取消");
            builder.setCancelable(true);
            builder.setLeftLayout(true);
            builder.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The network is checked before the manager is asked; if the manager returns
                    // false, the screen stays open.
                    if (AnalyticsReporter.isNetworkAvailable(OnlineSettingsActivity.this)) {
                        if (onlineManager.updateOnlineState(getApplicationContext(),
                                telToggle.isChecked(), quickToggle.isChecked(), -1L,
                                false, false)) {
                            showLoadingDialog();
                            finish();
                        }
                    } else {
                        ToastUtils.showLongToast(OnlineSettingsActivity.this, getString(R.string.network_exception));
                    }
                }
            });
            builder.create();
        }

    }

    /** Shows a dialog for turning off the emergency service. */
    private void showCloseOnlineDialog() {
        // Confirming calls closeEmergency; the quick toggle is updated later, when statusListener
        // receives the manager's result.
        if (!isFinishing()) {
            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
            builder.setTitle("关闭即时咨询");
            builder.setItems(new String[] {
                    "你需要完成已接诊和排队中问题",
                    "系统不再分配新的问题"
            });
            builder.setIconRes(R.drawable.end_quick_dia);
            builder.setPositiveText("关闭");
            builder.setNegativeText("暂不关闭");
            builder.setCancelable(true);
            builder.setLeftLayout(true);
            builder.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // A null callback is passed, so the outcome reaches this screen only through
                    // statusListener.
                    onlineManager.closeEmergency(getApplicationContext(), null);
                }
            });
            builder.create();
        }

    }

    /** Shows a dialog for turning off the tel-consult service. */
    private void showCloseTelDialog() {
        // Confirming calls closeTelConsult; the tel toggle is updated later, when statusListener
        // receives the manager's result.
        if (!isFinishing()) {
            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
            builder.setTitle("关闭电话咨询");
            builder.setItems(new String[] {
                    "你需要完成已接诊和排队中问题",
                    "系统不再分配新的问题"
            });
            builder.setIconRes(R.drawable.end_tel_dia);
            builder.setPositiveText("关闭");
            builder.setNegativeText("暂不关闭");
            builder.setCancelable(true);
            builder.setLeftLayout(true);
            builder.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onlineManager.closeTelConsult(getApplicationContext(), null);
                }
            });
            builder.create();
        }

    }

    // ---- Navigation ----

    public static void start(Activity activity) {
        // Opens this screen from any activity with no extras; all state is read from
        // OnlineStateManager in onCreate.
        activity.startActivity(new Intent(activity, OnlineSettingsActivity.class));
    }
}
