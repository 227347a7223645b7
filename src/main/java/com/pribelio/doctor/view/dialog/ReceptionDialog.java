/*
 * Shows a modal consultation dialog whose panel and behaviour depend on the type passed to
 * setDialogType and the Bundle passed to setExtras. show does nothing while the host Activity is
 * finishing; otherwise it runs setupByDialogType. Type 1 reads patient data, starts a countdown
 * and a looping ring; type 3 shows a cancel notice; types 2, 4 and 5 show a timeout or
 * weak-network panel and release the online state manager. Button taps submit server requests, and
 * their callbacks dispatch events through the shared MessageCenter and dismiss. dismiss stops the
 * timer and ring and removes the sheet id from the shared string set cache.
 */
package com.pribelio.doctor.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.cache.OnlineStateManager;
import com.pribelio.doctor.cache.ReceptionTimer;
import com.pribelio.doctor.cache.StringSetCache;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.protocol.EndSheetRequest;
import com.pribelio.doctor.protocol.SetOfflineTypeRequest;
import com.pribelio.doctor.protocol.SheetRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.MessageCenter;

import java.lang.ref.WeakReference;

/**
 * 即时咨询消息对话框
 *
 */
public class ReceptionDialog extends Dialog implements View.OnClickListener, Request.FailResponseListner {


    /**
     * Latest dialog built by create, so a later create call, or dismissCurrent, can close it while
     * it is still showing.
     */
    private static ReceptionDialog instance = null; // 当前创建的对话框


    private Context context;

    private ImageView icon;

    private TextView title;
    private TextView content;

    private Button button;

    private LinearLayout receptionLayout;
    private LinearLayout errorLayout;
    private LinearLayout overTimeLayout;

    private Button positiveButton;

    private TextView errorMessage;

    private ImageView errorIcon;

    private ImageView overTimeImage;

    private TextView overTimeTitle;
    private TextView overTimeContent;

    private String friendName;
    private String headUrl;
    private long friendId;
    private String sheetUuId;

    // 接诊时间戳
    private long recordBeginTime;

    /**
     * Read from extras only for type 3; 0 selects the user-cancel text with the 确定 label, and any
     * other value selects the dialog_cancel_by_paid_false text with 我知道了.
     */
    private int cancelType;
    /**
     * Set through setDialogType before show; 1 shows the reception panel, 3 the cancel panel, and
     * 2, 4 and 5 the timeout panel, while any other value changes no panel.
     */
    private int type;

    // 倒计时时间
    private int countDownDuration;

    // 消息管理中的一个Handler object
    private static class DialogHandler extends Handler {
        /**
         * Weak so the handler held by the message center does not keep a dismissed dialog
         * reachable; once cleared, handleMessage does nothing.
         */
        private final WeakReference<Dialog> dialogRef;

        public DialogHandler(Dialog dialog) {
            dialogRef = new WeakReference<Dialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast holds because registerEventHandler, the only shown caller of the
            // constructor, passes this dialog.
            ReceptionDialog dialog = (ReceptionDialog) dialogRef.get();
            if (dialog != null) {
                switch (msg.what) {
                    // Goes through the overridden dismiss, so the timer, ring and cache cleanup
                    // run as well; other message codes are ignored.
                    case 1038:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // 事件中心
    private MessageCenter eventCenter;

    // 接诊状态管理器
    private OnlineStateManager receptionManager;

    /**
     * 注册事件监听
     */
    private void registerEventHandler() {
        DialogHandler handler = new DialogHandler(this);
        // Registered under key 300 from onCreate, after eventCenter has been assigned there; a
        // null eventCenter would throw here.
        eventCenter.register(300, handler);
    }

    public ReceptionDialog(Context context) {
        super(context, R.style.no_title_dialog);
        this.context = context;
    }

    /**
     * Closes the previous instance only if it is still showing, then replaces the static
     * reference; the caller must still call setDialogType and setExtras before show.
     */
    public static ReceptionDialog create(Context context) {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
        instance = new ReceptionDialog(context);
        return instance;
    }

    public static void dismissCurrent() {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
    }

    private MediaPlayer ringPlayer;

    /**
     * Must run after setContentView in onCreate; all three buttons share onClick, which tells them
     * apart by view id.
     */
    private void bindViews() {
        icon = (ImageView) findViewById(R.id.dialog_message_icon);
        title = (TextView) findViewById(R.id.dialog_message_title);
        content = (TextView) findViewById(R.id.dialog_message_content);
        button = (Button) findViewById(R.id.dialog_message_btn);
        receptionLayout = (LinearLayout) findViewById(R.id.dialog_reception_layout);
        errorLayout = (LinearLayout) findViewById(R.id.dialog_error_layout);
        overTimeLayout = (LinearLayout) findViewById(R.id.over_time_layout);
        positiveButton = (Button) findViewById(R.id.dialog_positive_button);
        errorMessage = (TextView) findViewById(R.id.dialog_error_message);
        errorIcon = (ImageView) findViewById(R.id.dialog_error_message_icon);
        overTimeImage = (ImageView)findViewById(R.id.over_time_img);
        overTimeTitle = (TextView)findViewById(R.id.over_time_title);
        overTimeContent = (TextView)findViewById(R.id.over_time_content);
        button.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        findViewById(R.id.dialog_positive_button2).setOnClickListener(this);
    }

    /**
     * Called from show after super.show, so onCreate has already bound the views; types 1 and 3
     * need a non-null extras bundle. For types 2, 4 and 5 the logged patient fields keep their
     * defaults of null or 0.
     */
    private void setupByDialogType() {
        if (type == 1){
            friendId = extras.getLong("friendId", 0);
            headUrl = extras.getString("headUrl");
            friendName = extras.getString("friendName");
            sheetUuId = extras.getString("sheetUuId");
            recordBeginTime = extras.getLong("recordBeginTime", 0);
            countDownDuration = extras.getInt("countDownDuration", 0);
            showReceptionView();
            //保存当前的sheetUuId到缓存中
            StringSetCache.getInstance().add(sheetUuId);
            // countDownDuration is in seconds, the same value the countdown below multiplies by
            // 1000.
            ReceptionTimer.getInstance().recordReception(countDownDuration);
        }else if (type == 3){
            friendId = extras.getLong("friendId", 0);
            headUrl = extras.getString("headUrl");
            friendName = extras.getString("friendName");
            sheetUuId = extras.getString("sheetUuId");
            cancelType = extras.getInt("cancelType", 0);
            showCancelView();
        }else if (type == 2){
            showTimeoutView(R.mipmap.dialog_timeout_icon, "您有一次咨询未接诊", getString(R.string.dialog_reception_overtime_text));
            // Released as soon as the panel appears, before the user taps the button that reports
            // the offline reason.
            receptionManager.release();
        }else if (type == 4){
            showTimeoutView(R.mipmap.icon_no_wifi, "您的网络信号不佳",  "即时咨询状态关闭\n用户将重新选择医生咨询");
            receptionManager.release();
        }else if (type == 5){
            showTimeoutView(R.mipmap.icon_no_wifi, "网络信号不佳",  "即时咨询状态已关闭");
            receptionManager.release();
        }

        LogUtil.debug("ReceptionDialog", "弹框了 mDialogType ＝ " + type);
        SubsidyRulesDao.updateRuleTime(DoctorApplication.getInstance2(),"弹框成功了 mDialogType = " + type  +
                ",friendName = " + friendName +",friendId =" +friendId + ",countDownDuration = " +countDownDuration +", 当前页面=" + context);
    }

    /**
     * 显示接诊布局
     */
    private void showReceptionView() {
        errorLayout.setVisibility(View.GONE);
        overTimeLayout.setVisibility(View.GONE);

        receptionLayout.setVisibility(View.VISIBLE);

        title.setText(friendName);

        ImageLoader.displayImage(icon,headUrl);

        // 开启倒计时
        countDownTimer = new ReceptionCountDownTimer(countDownDuration * 1000, 1000);
        // For example, a duration of 25 gives a 25000 ms timer ticking every 1000 ms, and onFinish
        // dismisses the dialog. A duration of 0 still creates and starts a timer.
        countDownTimer.start();
        //取消通知栏中的消息
        AppHelper.cancelNotification(DoctorApplication.getInstance2(), 1000);
        // Stops any ring left from an earlier call before a new MediaPlayer replaces the field.
        stopRingtone();

        //当倒计时为0时，即是不需要显示响铃
        if (countDownDuration > 0) {
            // The looping ring plays until stopRingtone runs, either from dismiss or from
            // onFailure for type 1.
            ringPlayer = MediaPlayer.create(DoctorApplication.getInstance2(), R.raw.emergencyring_25s);
            ringPlayer.setLooping(true);
            ringPlayer.start();
        }
    }

    /**
     * 显示取消布局
     */
    private void showCancelView() {

        overTimeLayout.setVisibility(View.GONE);
        receptionLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        errorIcon.setVisibility(View.GONE);
        if (cancelType == 0) {
            positiveButton.setText("确定");
            errorMessage.setText(String.format(getString(R.string.dialog_cancel_by_user), friendName));
        } else {
            positiveButton.setText("我知道了");
            errorMessage.setText(String.format(getString(R.string.dialog_cancel_by_paid_false), friendName));
        }
    }

    /**
     * 显示定制错误信息布局
     */
    private void showTimeoutView(int id,String title, String message) {
        receptionLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        overTimeLayout.setVisibility(View.VISIBLE);

        overTimeImage.setImageResource(id);
        overTimeTitle.setText(title);
        overTimeContent.setText(message);
    }

    /**
     * Stops and releases the player only while it is playing, then clears the field so a second
     * call does nothing; if stop or release throws, the field is cleared anyway.
     */
    private synchronized void stopRingtone() {
        try {
            if (ringPlayer != null && ringPlayer.isPlaying()) {
                ringPlayer.stop();
                ringPlayer.release();
                ringPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ringPlayer = null;
        }

    }

    /**
     * Ends sheetUuId on the server with request id 93; success dispatches 1019 and dismisses, and
     * failure only dismisses, so the dialog closes on either outcome.
     */
    private void sendCancelRequest() {
        EndSheetRequest request = new EndSheetRequest(DoctorApplication.getInstance2());
        request.registerListener(93, new Request.SuccessResponseListner() {
            public void handleSuccess(int requestId, ResultStatus t) {
                eventCenter.dispatch(500, 300, 1019, null);
                SubsidyRulesDao.updateRuleTime(BasePribeLioApp.getInstance(),"取消通知回执请求成功");
                dismiss();
            }

            @Override
            public void onSucess(int requestId, Object t) {
                handleSuccess(requestId, (ResultStatus) t);
            }
        }, new Request.FailResponseListner() {
            @Override
            public void onFailure(int requestId, int code, int errorCode, String message) {
                dismiss();
            }
        });
        request.setUserId(DoctorApplication.getInstance2().getUserId());
        request.setSheetUuid(sheetUuId);
        request.submit();
    }

    /**
     * 用于标识是否可以点击接诊的标识
     */
    private boolean canClickReception;

    /**
     * Accepts sheetUuId with request id 92; this dialog's onFailure handles errors. Success sets
     * canClickReception back to true, dispatches 1019 and dismisses.
     */
    private void sendReceiveRequest() {
        SheetRequest request = new SheetRequest(DoctorApplication.getInstance2());
        request.registerListener(92, new Request.SuccessResponseListner() {
            public void handleSuccess(int requestId, ResultStatus t) {

                canClickReception = true;
                eventCenter.dispatch(500, 300, 1019, null);
                dismiss();
            }

            @Override
            public void onSucess(int requestId, Object t) {
                handleSuccess(requestId, (ResultStatus) t);
            }
        }, this);

        request.setUserId(DoctorApplication.getInstance2().getUserId());
        request.setSheetUuid(sheetUuId);
        request.submit();
    }

    /**
     * 发送 服务端是否接诊状态
     */
    private void sendReceptionStatus(final int status) {
        // status is 1, 2 or 3, chosen in onClick from types 2, 4 and 5. Success dispatches 1030
        // and 1019, logs, and dismisses; failure only dismisses.
        SetOfflineTypeRequest request = new SetOfflineTypeRequest(DoctorApplication.getInstance2());
        request.registerListener(96, new Request.SuccessResponseListner() {
            public void handleSuccess(int requestId, ResultStatus t) {
                eventCenter.dispatch(8, 300, 1030, null);
                eventCenter.dispatch(500, 300, 1019, null);
                SubsidyRulesDao.updateRuleTime(BasePribeLioApp.getInstance(),"被动下线通知回执请求成功");
                dismiss();
            }

            @Override
            public void onSucess(int requestId, Object t) {
                handleSuccess(requestId, (ResultStatus) t);
            }

        }, new Request.FailResponseListner() {
            @Override
            public void onFailure(int requestId, int code, int errorCode, String message) {
                dismiss();
            }
        });

        request.setUserId(DoctorApplication.getInstance2().getUserId());
        request.setOfflineType(status);
        request.submit();
    }

    /**
     * Must be called before show, since setupByDialogType reads type there.
     */
    public void setDialogType(int mDialogType) {
        this.type = mDialogType;
    }

    private Bundle extras;

    /**
     * Read in setupByDialogType for types 1 and 3 through the keys friendId, headUrl, friendName,
     * sheetUuId, recordBeginTime, countDownDuration and cancelType; missing numeric keys default
     * to 0.
     */
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * 倒计时
     */
    private ReceptionCountDownTimer countDownTimer;

    /**
     * Non-static so its callbacks can update button and call the enclosing dialog's dismiss.
     */
    class ReceptionCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    时间总长度
         * @param countDownInterval 时间间隔
         */
        public ReceptionCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * 时间结束后的操作
         */
        @Override
        public void onFinish() {
            // Reached only if dismiss has not already cancelled the timer, for example when the
            // doctor never tapped accept in time.
            button.setText("接诊 ( 0 s )");
            SubsidyRulesDao.updateRuleTime(BasePribeLioApp.getInstance(),"接诊倒计时走到0了！！");
            dismiss();
        }

        /**
         * 时间变化过程中的操作
         *
         * @param millisUntilFinished 剩余的时间（根据构造方法中时间间隔的变化而变化）
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 24600 ms left shows as 接诊 ( 24 s ).
            button.setText("接诊 ( " + millisUntilFinished / 1000 + " s )");
        }

    }

    /**
     * Resolves text through the application's resources rather than the dialog's context.
     */
    protected String getString(int id) {
        return DoctorApplication.getInstance2().getResources().getString(id);
    }


    @Override
    public void dismiss() {
        SubsidyRulesDao.updateRuleTime(BasePribeLioApp.getInstance(),"接诊Dialog dismiss; ((Activity) mContext).isFinishing() = " + (((Activity) context).isFinishing()) + ",mSheetUuId = " +sheetUuId);
        // The context must be an Activity, or the cast throws ClassCastException. While it is
        // finishing, super.dismiss is skipped, but the timer, ring and cache cleanup below still
        // run.
        if (!((Activity) context).isFinishing()){
            super.dismiss();
            LogUtil.debug("ReceptionDialog","ReceptionDialogdimiss");
        }

        // Cancelling and clearing the timer means a second dismiss, such as one from a request
        // callback after onFinish, leaves the timer alone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        stopRingtone();
        //移除当前缓存中的sheetUuid
        if (sheetUuId != null) {
            // Removes the id that setupByDialogType added for type 1; types that never set
            // sheetUuId skip this.
            StringSetCache.getInstance().remove(sheetUuId);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_message_btn:// 点击接诊按钮
                //防止在接单请求中重复接诊
                SubsidyRulesDao.updateRuleTime(DoctorApplication.getInstance2(),"点击接诊按钮 isCanClickReception = "+canClickReception);
                // canClickReception is true after onCreate and false once tapped. The success
                // callback, or onFailure for request 92, sets it back to true, so taps while the
                // request is in flight do nothing.
                if (canClickReception) {
                    canClickReception = false;
                    eventCenter.dispatch(8, 300, 1030, null);
                    sendReceiveRequest();
                }
                break;
            case R.id.dialog_positive_button: // 向服务端发送取消状态
                // Only the cancel panel reports to the server before closing; any other type using
                // this button just dismisses.
                if (type == 3) {
                    sendCancelRequest();
                    SubsidyRulesDao.updateRuleTime(DoctorApplication.getInstance2(),"点击取消提示");
                } else {
                    dismiss();
                    SubsidyRulesDao.updateRuleTime(DoctorApplication.getInstance2(),"其他情况点未接诊确认");
                }
                break;
            case R.id.dialog_positive_button2: // 向服务端发送被动下线消息
                //如果服务报超时，则通知服务端是 超时未接诊
                if (type == 2){
                    sendReceptionStatus(1);
                    SubsidyRulesDao.updateRuleTime(DoctorApplication.getInstance2(),"点击超时未接诊按钮");
                }else if (type == 4){
                    sendReceptionStatus(2);
                    SubsidyRulesDao.updateRuleTime(DoctorApplication.getInstance2(),"接诊中超时无心跳");
                }else if (type == 5){
                    sendReceptionStatus(3);
                    SubsidyRulesDao.updateRuleTime(DoctorApplication.getInstance2(),"未接诊超时无心跳");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reception);
        eventCenter = MessageCenter.getInstance();
        receptionManager = OnlineStateManager.getInstance();
        registerEventHandler();// 监听事件
        setCanceledOnTouchOutside(false);
        // The back key and outside touches cannot close the dialog; it closes only through
        // dismiss, message 1038, create or dismissCurrent.
        setCancelable(false);

        canClickReception = true;

        bindViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the whole shared string set, not only this dialog's sheetUuId.
        StringSetCache.getInstance().clear();
    }

    /**
     * Receives failures of the accept request (id 92), dispatches 1036 and switches to the error
     * panel, where the positive button later dismisses the dialog for any type other than 3.
     */
    @Override
    public void onFailure(int requestId, int code, int errorCode, String message) {
        eventCenter.dispatch(8, 300, 1036, null);
        receptionLayout.setVisibility(View.GONE);
        overTimeLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorIcon.setVisibility(View.GONE);
        // Only the accept request re-enables its button. For example, code -5 with errorCode 1086
        // shows the timeout icon and text, while code 0 shows a network message whatever the
        // errorCode.
        if (requestId == 92) {
            canClickReception = true;
        }
        //超时的时候，传递过来的errorCode = 1086
        if (code > -4) {
            if (requestId == 92) {
                String text = "\n接诊失败，请检查网络\n";
                errorMessage.setText(text);
            } else {
                errorMessage.setText(getString(R.string.network_exception));
            }
        } else if (errorCode == 1086) {
            errorIcon.setVisibility(View.VISIBLE);
            errorMessage.setText(getString(R.string.dialog_reception_overtime_text));
        } else {
            errorMessage.setText(message);
        }

        //接诊失败，停止响铃
        if (type == 1) {
            // Only the reception panel starts a ring, so only type 1 stops it here; the dialog
            // stays open on the error panel.
            stopRingtone();
        }
    }

    @Override
    public void show() {
        SubsidyRulesDao.updateRuleTime(DoctorApplication.getInstance2(),"准备弹窗 activity = " + (((Activity) context).isFinishing()) + ",mContext =" + context);
        //Activity 正在结束时不弹出
        if (!((Activity) context).isFinishing()){
            // setupByDialogType runs after super.show so that onCreate has inflated and bound the
            // views; on a finishing Activity neither runs, so no timer or ring starts.
            super.show();
            setupByDialogType();
        }
    }



}
