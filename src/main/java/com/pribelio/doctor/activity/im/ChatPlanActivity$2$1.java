package com.pribelio.doctor.activity.im;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.utils.TalkCountdown;

/**
 * Countdown timeout for the talk button. It ends the recording as if the finger were lifted, and a
 * slide-off still cancels it.
 */
class ChatPlanActivity$2$1
  implements TalkCountdown.CountdownListener
{
  final ChatPlanActivity$2 this$1;

  ChatPlanActivity$2$1(ChatPlanActivity$2 outer)
  {
    this$1 = outer;
  }

  @Override
  public void onTimeUp()
  {
    LogUtil.info("ChatPlanActivity", "录音 可录音顶峰强制结束");
    this$1.showRecordState(0);
    ChatPlanActivity.access$4700(this$1.this$0, this$1.moved);
  }
}
