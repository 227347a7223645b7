/*
 * Registered by the touch listener when the final countdown starts. On timeout it closes the popup
 * and finishes the recording with the current moved flag, so a press that is still in cancel mode
 * is discarded.
 */
package com.pribelio.doctor.activity.im;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.utils.TalkCountdown;

/**
 * Countdown timeout for the talk button. It ends the recording as if the finger were lifted, and a
 * slide-off still cancels it.
 */
class ChatPlanTalkTimeoutListener
  implements TalkCountdown.CountdownListener
{
  final ChatPlanTalkTouchListener touchListener;

  ChatPlanTalkTimeoutListener(ChatPlanTalkTouchListener outer)
  {
    touchListener = outer;
  }

  @Override
  public void onTimeUp()
  {
    LogUtil.info("ChatPlanActivity", "录音 可录音顶峰强制结束");
    touchListener.showRecordState(0);
    ChatPlanActivity.finishVoiceRecordOf(touchListener.activity, touchListener.moved);
  }
}
