/*
 * Drives hold-to-talk recording for the plan chat. Touch events start and stop the activity's
 * voiceRecorder and update one popup through showRecordState. The activity's talkPressed flag is
 * set on down and consumed once the sample length passes 49, which starts a TalkCountdown; its
 * timeout listener ends the recording the way a finger lift does. The moved flag reports cancel
 * mode to ChatPlanActivity.finishVoiceRecordOf on up, on cancel and on timeout.
 */
package com.pribelio.doctor.activity.im;

import com.pribelio.common.util.DensityUtils;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.utils.TalkCountdown;

/**
 * Hold-to-talk handler. Down starts recording, up sends it, and sliding out of the area above the
 * button switches to cancel mode. Cancel discards the recording.
 */
class ChatPlanTalkTouchListener
  implements View.OnTouchListener
{
  /**
   * Created on the first showRecordState call, with a 10 s total and 1 s ticks, and reused for
   * every press.
   */
  private TalkCountdown countdown;
  /**
   * Created once at 175 dp square and reused for every press.
   */
  private PopupWindow infoWindow;
  /**
   * Where the finger may be, in the button's own coordinates; it is rebuilt on each move while
   * cancel mode is off.
   */
  private Rect moveRect;
  /**
   * True while in cancel mode; the timeout listener also reads it.
   */
  boolean moved;
  /**
   * Set together with moved only when cancel mode comes from sliding, so only that case can be
   * undone by sliding back. A system cancel sets moved without setting this.
   */
  private boolean passTouch;
  final ChatPlanActivity activity;

  ChatPlanTalkTouchListener(ChatPlanActivity activity)
  {
    this.activity = activity;
    moveRect = new Rect();
  }

  /**
   * State 1 is recording, 2 is release-to-cancel, 3 starts the final countdown once per press, and
   * any other value closes the popup.
   */
  final void showRecordState(int state)
  {
    if (this.infoWindow == null)
    {
      View contentView = LayoutInflater.from(this.activity).inflate(R.layout.talk_state_indicator, null);
      this.infoWindow = new PopupWindow(contentView);
      this.infoWindow.setWidth(DensityUtils.dpToPx(175.0F));
      this.infoWindow.setHeight(DensityUtils.dpToPx(175.0F));
    }
    ImageView stateIcon = (ImageView)this.infoWindow.getContentView().findViewById(R.id.state_icon);
    TextView stateText = (TextView)this.infoWindow.getContentView().findViewById(R.id.state_txt);
    View decorView = this.activity.getWindow().getDecorView();
    // The countdown is built with the popup's icon and text views, so it has to come after the
    // popup is created above.
    if (this.countdown == null)
      this.countdown = new TalkCountdown(this.activity, 10000L, 1000L, stateIcon, stateText);
    switch (state)
    {
    case 1:
      this.countdown.setRecording(true);
      stateIcon.setImageResource(R.drawable.microphone);
      ((AnimationDrawable)stateIcon.getDrawable()).start();
      stateText.setText(R.string.flip_up_tip);
      this.infoWindow.getContentView().setBackgroundResource(R.drawable.shape_talking_bg);
      this.infoWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
      break;
    case 2:
      this.countdown.setRecording(false);
      stateText.setVisibility(View.VISIBLE);
      stateIcon.setImageResource(R.drawable.cancel_talk);
      stateText.setText(R.string.release_tip);
      this.infoWindow.getContentView().setBackgroundResource(R.drawable.shape_talking_bg);
      this.infoWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
      break;
    case 3:
      // Clearing talkPressed is what stops later move events past the threshold from restarting
      // the countdown.
      if (this.activity.talkPressed)
      {
        this.activity.talkPressed = false;
        this.countdown.begin();
        this.countdown.setCountdownListener(new ChatPlanTalkTimeoutListener(this));
      }
      break;
    default:
      // Any other state, 0 included, also cancels a running countdown.
      this.infoWindow.dismiss();
      this.countdown.cancel();
      break;
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    // Masking drops the pointer-index bits; secondary-pointer actions fall through to default and
    // are ignored.
    switch (MotionEvent.ACTION_MASK & event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      this.activity.talkPressed = true;
      this.activity.voiceDone = false;
      LogUtil.info("ChatPlanActivity", "录音 ACTION_DOWN");
      this.activity.chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
      this.activity.addButton.setEnabled(false);
      this.activity.emotionButton.setEnabled(false);
      showRecordState(1);
      this.moved = false;
      this.activity.voiceRecorder.startRecording();
      this.activity.talkButton.setTextColor(ContextCompat.getColor(this.activity, R.color.eh_white));
      break;
    case MotionEvent.ACTION_UP:
      LogUtil.info("ChatPlanActivity", "录音 ACTION_UP");
      // The popup closes first, and moved tells the finish step whether the finger was in cancel
      // mode. For example, lifting 300 px above the button passes true, since the area's top is
      // -200.
      showRecordState(0);
      ChatPlanActivity.finishVoiceRecordOf(this.activity, this.moved);
      this.activity.talkButton.setTextColor(ContextCompat.getColor(this.activity, R.color.eh_dark));
      break;
    case MotionEvent.ACTION_MOVE:
      if (!this.moved)
      {
        this.moveRect.left = 0;
        // The allowed area reaches 200 px above the button. Leaving it arms cancel mode, and
        // moving back in returns to recording.
        this.moveRect.top = -200;
        // The bottom edge uses bottomLine's height, not the button's, so the area spans 0 to the
        // width and -200 to that height.
        this.moveRect.bottom = this.activity.bottomLine.getHeight();
        this.moveRect.right = v.getWidth();
        int x = (int)event.getX();
        int y = (int)event.getY();
        // Rect.contains includes left and top but excludes right and bottom; for example, y =
        // -250, x < 0 or x = width all count as outside.
        if (!this.moveRect.contains(x, y))
        {
          showRecordState(2);
          this.moved = true;
          this.passTouch = true;
        }
      }
      else if (this.passTouch)
      {
        int x = (int)event.getX();
        int y = (int)event.getY();
        // Checked against the same rect that was set when cancel mode began, because the rect is
        // only rebuilt while moved is false.
        if (this.moveRect.contains(x, y))
        {
          showRecordState(1);
          this.moved = false;
          this.passTouch = false;
        }
      }
      LogUtil.info("ChatPlanActivity", "录音 ACTION_MOVE,getSampleLength() =" + this.activity.voiceRecorder.getSampleLength());
      // After more than 49 sample units, the countdown to the forced stop begins.
      if (this.activity.voiceRecorder.getSampleLength() > 49)
        showRecordState(3);
      // Restores the dark text once the button no longer reports being pressed.
      if (!this.activity.talkButton.isPressed())
        this.activity.talkButton.setTextColor(ContextCompat.getColor(this.activity, R.color.eh_dark));
      break;
    case MotionEvent.ACTION_CANCEL:
      LogUtil.info("ChatPlanActivity", "录音 ACTION_CANCEL");
      // A system cancel is always treated as a user cancel, so the recording is thrown away.
      this.moved = true;
      showRecordState(0);
      ChatPlanActivity.finishVoiceRecordOf(this.activity, this.moved);
      this.activity.talkButton.setTextColor(ContextCompat.getColor(this.activity, R.color.eh_dark));
      break;
    default:
      break;
    }
    // Returning false lets the button's own touch handling run, which keeps the pressed state read
    // above up to date.
    return false;
  }
}
