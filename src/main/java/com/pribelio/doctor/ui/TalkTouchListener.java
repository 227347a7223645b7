/*
 * Drives press-to-talk voice recording from a button's touch events: pressing starts the recorder
 * and shows a centered popup, dragging outside the button switches to a cancel hint, and lifting
 * either discards the recording or hands the file to the TalkListener. The cancelled and
 * inCancelZone flags carry the drag state between events. Every event is first reported to
 * onStateChanged, and onTouch returns false so the view's own press and click handling still run.
 */
package com.pribelio.doctor.ui;

import com.pribelio.common.util.DensityUtils;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.VoiceRecorder;
import com.pribelio.doctor.utils.ToastUtils;

import java.io.File;

public class TalkTouchListener implements View.OnTouchListener {
    private PopupWindow popup;

    /**
     * Reused rectangle in the view's own coordinates, refilled with 0,0 to width,height before
     * each test.
     */
    private Rect bounds = new Rect();
    private VoiceRecorder recorder;
    /**
     * True while the finger is outside the button; on release it selects discard instead of send.
     */
    private boolean cancelled;
    private boolean inCancelZone;
    private Activity activity;
    private TalkListener listener;

    public TalkTouchListener(Activity activity, TalkListener listener, VoiceRecorder recorder) {
        this.activity = activity;
        this.recorder = new VoiceRecorder(activity);
        this.listener = listener;
        this.recorder = recorder;
    }

    // state: 1 录音中, 2 松开取消, 其他隐藏
    private void showIndicator(int state) {
        // The popup and its 175 dp square size are created once and reused for later states.
        if (popup == null) {
            View stateView = View.inflate(activity, R.layout.talk_state_indicator, null);
            popup = new PopupWindow(stateView);
            popup.setWidth(DensityUtils.dpToPx(175.0F));
            popup.setHeight(DensityUtils.dpToPx(175.0F));
        }
        ImageView stateIcon = (ImageView) popup.getContentView().findViewById(R.id.state_icon);
        TextView stateTxt = (TextView) popup.getContentView().findViewById(R.id.state_txt);
        View tempView = activity.getWindow().getDecorView();
        switch (state) {
            case 1:
                stateIcon.setImageResource(R.drawable.microphone);
                // The microphone drawable is cast to AnimationDrawable and started so it animates
                // while recording.
                AnimationDrawable drawable = (AnimationDrawable) stateIcon.getDrawable();
                drawable.start();
                stateTxt.setText(R.string.flip_up_tip);
                popup.showAtLocation(tempView, Gravity.CENTER, 0, 0);
                break;
            case 2:
                stateIcon.setImageResource(R.drawable.cancel_talk);
                stateTxt.setText(R.string.release_tip);
                popup.showAtLocation(tempView, Gravity.CENTER, 0, 0);
                break;
            default:
                popup.dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer index bits so multi-touch actions compare as their base
        // action.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        listener.onStateChanged(action);
        final Button button = (Button) v;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                showIndicator(0);
                final int tickCount = recorder.getSampleLength(); //1秒一次
                // Sending needs at least one tick; with zero ticks and no cancel the recording is
                // discarded with a too-short toast.
                if (!cancelled && tickCount >= 1) {
                    long recordId = recorder.stop();
                    File recordFile = recorder.getRecordFile(recordId);
                    // A missing or empty file shows only a toast, and this break also skips the
                    // text colour reset below.
                    if (recordFile == null || recordFile.length() == 0) {
                        ToastUtils.showShortToast(BasePribeLioApp.getInstance(), "请先允许录制音频权限！");
                        break;
                    }
                    String strDuration = Tools.getVoiceDurationLabel(recordFile.getAbsolutePath());
                    // Only labels under four characters are sent; the duration passed on is
                    // tickCount times 1000, so 5 ticks give 5000 ms.
                    if (strDuration != null && strDuration.length() < 4) {
                        listener.onRecordingFinished(recordFile.getAbsolutePath(), recordId, tickCount * 1000);
                    } else {
                        ToastUtils.showShortToast(BasePribeLioApp.getInstance(), "请先允许录制音频权限！");
                    }
                } else if (cancelled) {
                    recorder.stopRecording(true);
                    ToastUtils.showShortToast(activity, "已取消发送");
                } else {
                    recorder.stopRecording(true);
                    ToastUtils.showShortToast(BasePribeLioApp.getInstance(), "长按时间小于"+1+"秒");
                }
                button.setTextColor(ContextCompat.getColor(activity, R.color.eh_dark));
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the bounds switches to the cancel hint; for example on a 200 by 80
                // button a y of -10 is outside.
                if (!cancelled) {
                    bounds.left = 0;
                    bounds.top = 0;
                    bounds.bottom = v.getHeight();
                    bounds.right = v.getWidth();
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (!bounds.contains(x, y)) {
                        showIndicator(2);
                        cancelled = true;
                        inCancelZone = true;
                    }
                } else if (inCancelZone) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (bounds.contains(x, y)) {
                        showIndicator(1);
                        cancelled = false;
                        inCancelZone = false;
                    }
                }
                if (!button.isPressed()) {
                    button.setTextColor(ContextCompat.getColor(activity, R.color.eh_dark));
                }
                break;
            case MotionEvent.ACTION_DOWN:
                showIndicator(1);
                // Clears a cancel left over from a previous gesture before recording starts.
                cancelled = false;
                recorder.startRecording();
                button.setTextColor(ContextCompat.getColor(activity, R.color.eh_white));
                break;
            default:
                break;
        }
        return false;
    }


    public interface TalkListener {
        /**
         * 按钮状态改变回调
         *
         * @param state {@link android.view.MotionEvent#ACTION_DOWN}
         */
        void onStateChanged(int state);

        /**
         * Receives the record file path, the id returned by recorder.stop and the duration in
         * milliseconds computed from ticks.
         */
        void onRecordingFinished(String path, long timestamp, long inSamplSize);
    }
}
