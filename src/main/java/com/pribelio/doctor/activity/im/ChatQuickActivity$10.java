/*
 * Drives the hold-to-talk voice button of the quick chat screen. A press starts the audio recorder
 * and shows a centered popup. Sliding out of a zone over and above the button switches to a
 * release-to-cancel state, and sliding back restores it. Lifting or a system cancel finishes the
 * recording with the cancelled flag. Every popup and countdown change goes through setState. The
 * activity's sendLocked flag, set on each press, lets setState start the limit countdown once per
 * press.
 */
package com.pribelio.doctor.activity.im;

import com.pribelio.common.util.DensityUtils;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.utils.TalkCountdown;

class ChatQuickActivity$10 implements View.OnTouchListener {
    /**
     * Created on the first setState call with the popup's icon and text views, so it drives those
     * same views for as long as this listener lives.
     */
    private TalkCountdown countdown;
    /**
     * True when ending the press should discard the recording; package-visible because the timeout
     * listener passes it to finishVoiceRecord.
     */
    boolean cancelled;
    /**
     * Marks that cancelled came from sliding out, so only that case is reversed by sliding back
     * in.
     */
    private boolean movedOut;
    private PopupWindow popupWindow;
    /**
     * Reused rectangle in the button's coordinates; it is recomputed on moves while not cancelled
     * and frozen for the slide-back test.
     */
    private Rect touchArea;
    final ChatQuickActivity this$0;
    
    ChatQuickActivity$10(final ChatQuickActivity this$0) {
        super();
        this.this$0 = this$0;
        this.touchArea = new Rect();
    }
    
    /**
     * 1 shows the animated microphone, 2 the cancel icon, and 3 starts the limit countdown; 0 or
     * any other value hides the popup and cancels the countdown.
     */
    final void setState(final int n) {
        if (this.popupWindow == null) {
            this.popupWindow = new PopupWindow(LayoutInflater.from(this.this$0).inflate(R.layout.talk_state_indicator, null));
            this.popupWindow.setWidth(DensityUtils.dpToPx(175.0f));
            this.popupWindow.setHeight(DensityUtils.dpToPx(175.0f));
        }
        final ImageView imageView = (ImageView) this.popupWindow.getContentView().findViewById(R.id.state_icon);
        final TextView textView = (TextView) this.popupWindow.getContentView().findViewById(R.id.state_txt);
        final View decorView = this.this$0.getWindow().getDecorView();
        if (this.countdown == null) {
            this.countdown = new TalkCountdown(this.this$0, 10000L, 1000L, imageView, textView);
        }
        switch (n) {
            default: {
                this.popupWindow.dismiss();
                this.countdown.cancel();
                break;
            }
            case 1: {
                this.countdown.setTalking(true);
                imageView.setImageResource(R.drawable.microphone);
                ((AnimationDrawable) imageView.getDrawable()).start();
                textView.setText(R.string.flip_up_tip);
                this.popupWindow.getContentView().setBackgroundResource(R.drawable.shape_talking_bg);
                this.popupWindow.showAtLocation(decorView, 17, 0, 0);
                break;
            }
            case 2: {
                this.countdown.setTalking(false);
                textView.setVisibility(0);
                imageView.setImageResource(R.drawable.cancel_talk);
                textView.setText(R.string.release_tip);
                this.popupWindow.getContentView().setBackgroundResource(R.drawable.shape_talking_bg);
                this.popupWindow.showAtLocation(decorView, 17, 0, 0);
                break;
            }
            case 3: {
                // sendLocked is armed on each press and cleared here, so however many moves pass
                // the limit, the countdown starts and gets its listener only once per press.
                if (this.this$0.sendLocked) {
                    this.this$0.sendLocked = false;
                    this.countdown.startCountdown();
                    this.countdown.setCountdownListener(new ChatQuickActivity$10$1(this));
                }
                break;
            }
        }
    }
    
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // 0xFF strips the pointer index from the action: 0 is down, 1 up, 2 move and 3 cancel.
        switch (motionEvent.getAction() & 0xFF) {
            default: {
                return false;
            }
            case 0: {
                this.this$0.sendLocked = true;
                this.this$0.voiceFinished = false;
                LogUtil.info("ChatQuickActivity", "\u5f55\u97f3 ACTION_DOWN");
                this.this$0.messageListView.setTranscriptMode(2);
                this.this$0.addBtn.setEnabled(false);
                this.this$0.emotionBtn.setEnabled(false);
                this.setState(1);
                this.cancelled = false;
                this.this$0.audioRecorder.startRecording();
                this.this$0.talkBtn.setTextColor(ContextCompat.getColor(this.this$0.context, R.color.eh_white));
                // Returning false still lets the button handle the touch itself, so its pressed
                // state stays current for the move branch.
                return false;
            }
            case 1: {
                LogUtil.info("ChatQuickActivity", "\u5f55\u97f3 ACTION_UP");
                this.setState(0);
                this.this$0.finishVoiceRecord(this.cancelled);
                this.this$0.talkBtn.setTextColor(ContextCompat.getColor(this.this$0.context, R.color.eh_dark));
                return false;
            }
            case 3: {
                LogUtil.info("ChatQuickActivity", "\u5f55\u97f3 ACTION_CANCEL");
                this.cancelled = true;
                this.setState(0);
                this.this$0.finishVoiceRecord(this.cancelled);
                this.this$0.talkBtn.setTextColor(ContextCompat.getColor(this.this$0.context, R.color.eh_dark));
                return false;
            }
            case 2: {
                // The zone covers the button's width, from 200 px above its top to the bottom
                // bar's height. With a 300 px button and a 120 px bar, a finger at (150, -250) is
                // outside, so the popup turns to cancel and both flags are set.
                if (!this.cancelled) {
                    this.touchArea.left = 0;
                    this.touchArea.top = -200;
                    this.touchArea.bottom = this.this$0.bottomLine.getHeight();
                    this.touchArea.right = view.getWidth();
                    final int n = (int)motionEvent.getX();
                    final int n2 = (int)motionEvent.getY();
                    if (!this.touchArea.contains(n, n2)) {
                        this.setState(2);
                        this.cancelled = true;
                        this.movedOut = true;
                    }
                }
                else if (this.movedOut) {
                    // Tested only after a slide-out, against the bounds kept from then; returning
                    // inside goes back to talking and clears both flags.
                    final int n3 = (int)motionEvent.getX();
                    final int n4 = (int)motionEvent.getY();
                    if (this.touchArea.contains(n3, n4)) {
                        this.setState(1);
                        this.cancelled = false;
                        this.movedOut = false;
                    }
                }
                LogUtil.info("ChatQuickActivity", "\u5f55\u97f3 ACTION_MOVE,getSampleLength() =" + this.this$0.audioRecorder.getSampleLength());
                // Whole seconds since the start: from 50 s on, every move asks for state 3, and
                // the pressed-state color check below still runs on the same move.
                if (this.this$0.audioRecorder.getSampleLength() > 49) {
                    this.setState(3);
                }
                if (!this.this$0.talkBtn.isPressed()) {
                    this.this$0.talkBtn.setTextColor(ContextCompat.getColor(this.this$0.context, R.color.eh_dark));
                    return false;
                }
                break;
            }
        }
        return false;
    }
}
