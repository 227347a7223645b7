/*
 * Shows a dialog-style screen for a consultation reception, with the case picked by the integer
 * "type" intent extra. Type 1 shows the requester's name and avatar, starts a per-second countdown
 * on the accept button that closes the screen at zero, and may loop a ringtone; pressing accept
 * sends a SheetRequest once, and a failure swaps in the error panel. Types 2 to 5 show only the
 * error panel, whose button sends an offline-type report or ends the sheet. Back and outside
 * touches are ignored, so the screen closes through its buttons and listeners, the countdown, or a
 * 1038 message reaching FinishHandler. onDestroy cancels the timer and stops the ringtone.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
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

import com.pribelio.common.UserSession;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.protocol.EndSheetRequest;
import com.pribelio.doctor.protocol.SetOfflineTypeRequest;
import com.pribelio.doctor.protocol.SheetRequest;
import com.pribelio.doctor.utils.ImageOptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Implementing the fail listener lets requestAccept pass this, so a failed accept request arrives
 * in onFailure with request code 92.
 */
public class ReceptionDialogActivity extends BaseActivity implements Request.FailResponseListner{

    // 接诊弹框的类型：1 接诊请求，2 超时未接诊，3 取消，4、5 网络异常
    private int dialogType;
    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;
    private ImageView messageIcon;

    private LinearLayout receptionLayout;
    private LinearLayout errorLayout;
    private Button positiveButton;
    private TextView errorMessageView;
    private ImageView errorMessageIcon;

    private ReceptionCountDownTimer countDownTimer;
    /**
     * Cleared on the first accept tap and not set back anywhere here, so at most one accept
     * request goes out per dialog.
     */
    private boolean confirmEnabled = true;

    private long friendId;
    private String friendName;
    private String headUrl;
    // 0 表示患者/医生主动取消，其他值表示支付失败取消
    private int cancelType;
    private String sheetUuId;

    private long recordBeginTime;
    /**
     * In seconds: showIncomingState multiplies it by 1000, so 25 becomes a 25000 ms countdown.
     */
    private int countDownDuration;
    /**
     * Non-null only while a ringtone created in showIncomingState has not been stopped;
     * stopRingtone sets it back to null.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_reception);

        bindViews();
        setListeners();
        handleIntent();

        registerFinishHandler();

        // Together with the empty onBackPressed, this keeps the dialog open until a button, the
        // countdown or FinishHandler closes it.
        setFinishOnTouchOutside(false);

    }

    private void bindViews(){
        messageIcon = (ImageView) findView(R.id.dialog_message_icon);
        titleView = (TextView) findView(R.id.dialog_message_title);
        contentView = (TextView) findView(R.id.dialog_message_content);
        confirmButton = (Button) findView(R.id.dialog_message_btn);

        receptionLayout = (LinearLayout) findView(R.id.dialog_reception_layout);
        errorLayout = (LinearLayout) findView(R.id.dialog_error_layout);
        positiveButton = (Button) findView(R.id.dialog_positivebutton);
        errorMessageView = (TextView) findView(R.id.dialog_error_message);
        errorMessageIcon = (ImageView) findView(R.id.dialog_error_message_icon);

    }

    private void setListeners(){
        confirmButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    private void handleIntent(){
        Intent intent = getIntent();

        // A missing extra falls back to 1; a value outside 1 to 5 sets no fields and leaves the
        // inflated layout unchanged.
        dialogType = intent.getIntExtra("type", 1);

        if (dialogType == 1){
            friendId = intent.getLongExtra("friendId", 0);
            headUrl = intent.getStringExtra("headUrl");
            friendName = intent.getStringExtra("friendName");
            sheetUuId = intent.getStringExtra("sheetUuId");
            recordBeginTime = intent.getLongExtra("recordBeginTime", 0);

            // A missing or zero duration gives a zero-length timer that finishes at once and
            // closes the dialog, and it also skips the ringtone.
            countDownDuration = intent.getIntExtra("countDownDuration", 0);
            showIncomingState();
        }else if (dialogType == 2){
            showErrorMessage(true, getStringRes(R.string.dialog_reception_overtime_text));
        }else if (dialogType == 3){
            friendId = intent.getLongExtra("friendId", 0);
            headUrl = intent.getStringExtra("headUrl");
            friendName = intent.getStringExtra("friendName");
            sheetUuId = intent.getStringExtra("sheetUuId");
            cancelType = intent.getIntExtra("cancelType", 0);
            showCancelMessage();
        }else if (dialogType == 4){
            showErrorMessage(false, getStringRes(R.string.dialog_reception_network_error_accpet_text));
        }else if (dialogType == 5){
            showErrorMessage(false, getStringRes(R.string.dialog_reception_network_error_unaccpet_text));
        }

        LogUtil.debug("ReceptionDialogActivity", "弹框了 mDialogType ＝ " + dialogType);
    }

    private void registerFinishHandler(){
        // Key 16 is the same first key used by the dispatch calls below; only messages with what
        // 1038 have an effect on this handler.
        dataManager.register(16, new FinishHandler());
    }

    private void showIncomingState(){
        titleView.setText(friendName);

        if (headUrl == null || headUrl.equals("")){
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.chat_pic_user, messageIcon, ImageOptionsUtil.getHeadOptions());
        }else {
            ImageLoader.getInstance().displayImage(headUrl, messageIcon, ImageOptionsUtil.getHeadOptions());
        }

        // Seconds are converted to milliseconds, with one tick per second to refresh the button
        // label.
        countDownTimer = new ReceptionCountDownTimer(countDownDuration * 1000, 1000);
        countDownTimer.start();

        AppHelper.remind(this, 1000);

        // Releases any player that is still playing before a new one is created, so two rings
        // never overlap.
        stopRingtone();

        if (countDownDuration > 0) { //倒计时小于等于0，不响铃
            mediaPlayer = MediaPlayer.create(this, R.raw.emergencyring_25s);//设置要播放的音频
            mediaPlayer.setLooping(true);//设置循环播放
            mediaPlayer.start();//开始播放
        }
    }

    /**
     * Only type 2 (timeout) passes true; the network error types 4 and 5 hide the icon.
     */
    private void showErrorMessage(boolean showIcon, String error){
        receptionLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        if (showIcon){
            errorMessageIcon.setVisibility(View.VISIBLE);
        }else {
            errorMessageIcon.setVisibility(View.GONE);
        }

        errorMessageView.setText(error);
    }


    private void showCancelMessage(){
        receptionLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        errorMessageIcon.setVisibility(View.GONE);

        // The chosen format string gets friendName substituted in, for example "%s" becomes the
        // patient's name.
        if (cancelType == 0) {
            positiveButton.setText("确定");
            errorMessageView.setText(String.format(getStringRes(R.string.dialog_cancel_by_user), friendName));
        } else {
            positiveButton.setText("我知道了");
            errorMessageView.setText(String.format(getStringRes(R.string.dialog_cancel_by_paid_false), friendName));
        }

    }

    @Override
    public void onClick(View v){
        super.onClick(v);

        LogUtil.debug("ReceptionDialogActivity", "onClick");

        switch (v.getId()){
            case R.id.dialog_message_btn:
                if (confirmEnabled){
                    confirmEnabled = false;

                    // The 1030 notification is sent before the request is submitted, so it goes
                    // out even if the request later fails.
                    dataManager.dispatch(8, 16, 1030, null);
                    requestAccept();
                }

                break;
            case R.id.dialog_positivebutton:
                // Maps dialog types to offline-type codes: 2 to 1, 4 to 2 and 5 to 3; type 3 ends
                // the sheet instead. Type 1 reaches this button only after onFailure has shown the
                // error panel, and then it simply closes.
                if (dialogType == 2){
                    submitResult(1);
                }else if (dialogType == 3){
                    acknowledgeCancel();
                }else if (dialogType == 4){
                    submitResult(2);
                }else if (dialogType == 5){
                    submitResult(3);
                }else {
                    finish();
                }
                break;
        }
    }

    private void submitResult(int type){
        SetOfflineTypeRequest request = new SetOfflineTypeRequest(this);
        request.registerListener(96, new SubmitResultSuccessListener(this), new SubmitResultFailListener(this));

        request.setUserId(UserSession.getInstance().getUserId());
        request.setOfflineType(type);
        request.submit();
    }


    /**
     * 确认已取消的问诊单
     */
    private void acknowledgeCancel(){
        EndSheetRequest request = new EndSheetRequest(this);

        request.registerListener(93, new AckCancelSuccessListener(this), new AckCancelFailListener(this));

        request.setUserId(UserSession.getInstance().getUserId());
        request.setSheetUuid(sheetUuId);

        request.submit();
    }

    /**
     * 发送接诊请求，失败时显示报错信息
     */
    private void requestAccept(){

        SheetRequest request = new SheetRequest(this);
        request.registerListener(92, new AcceptSuccessListener(this), this);

        request.setUserId(UserSession.getInstance().getUserId());
        request.setSheetUuid(sheetUuId);
        request.submit();
    }

    @Override
    public void onFailure(int requestCode, int statusCode, int responseCode, String errorMessage) {

        // Code 1036 is dispatched for every failure, before the error text is chosen.
        dataManager.dispatch(8, 16, 1036, null);

        receptionLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        errorMessageIcon.setVisibility(View.GONE);

        // A status code of -4 or lower uses the server's response code; for example, status -5
        // with response 1086 shows the timeout text with its icon. Higher status codes fall back
        // to a network message, and the accept request (code 92) gets its own wording.
        if (statusCode <= -4) {
            if (responseCode == 1086) {
                errorMessageIcon.setVisibility(View.VISIBLE);
                errorMessageView.setText(getStringRes(R.string.dialog_reception_overtime_text));
            } else {
                errorMessageView.setText(errorMessage);
            }
        } else {
            if (requestCode == 92){
                errorMessageView.setText("\n接诊失败，请检查网络\n");
            }else {
                errorMessageView.setText(getStringRes(R.string.network_exception));
            }
        }

        // Only type 1 can have a ringtone playing, so other types skip stopping it.
        if (dialogType == 1){
            stopRingtone();
        }
    }


    @Override
    public void onBackPressed() {
    }


    @Override
    protected void onDestroy(){

        super.onDestroy();

        LogUtil.debug("ReceptionDialogActivity", "ReceptionDialogActivity onDestory");

        // Cancelling stops onFinish from calling finish and updating views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        stopRingtone();
    }


    /**
     * 接诊倒计时
     */
    class ReceptionCountDownTimer extends CountDownTimer {

        public ReceptionCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // onTick is not called with zero remaining, so the final label is set here.
            confirmButton.setText("接诊 ( 0 s )");

            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 24600 ms remaining shows as "24 s".
            confirmButton.setText("接诊 ( " + millisUntilFinished /1000 + " s )");
        }
    }

    /**
     * Synchronized so that concurrent callers cannot release the same player twice. The player is
     * stopped and released only if it is playing. If stopping throws, the reference is still
     * cleared so that a later call does not touch it.
     */
    private synchronized void stopRingtone(){
        try {
            if (mediaPlayer != null){
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                    mediaPlayer.release();

                    mediaPlayer = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            mediaPlayer = null;
        }
    }


    /**
     * Runs on the main thread, where it was created, so finish is called on the UI thread.
     */
    private class FinishHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1038:
                    ReceptionDialogActivity.this.finish();
                    break;
            }
        }
    }
}
