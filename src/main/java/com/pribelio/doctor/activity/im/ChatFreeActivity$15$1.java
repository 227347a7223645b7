/*
 * When the talk countdown started near the recording limit reports a timeout, ends the recording
 * as a finger lift would: it hides the indicator and finishes with the current cancelled flag.
 */
package com.pribelio.doctor.activity.im;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.utils.TalkCountdown;

class ChatFreeActivity$15$1 implements TalkCountdown.CountdownListener {
    final ChatFreeActivity$15 this$1;

    ChatFreeActivity$15$1(final ChatFreeActivity$15 this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void onTimeout() {
        LogUtil.info("ChatActivity", "\u5f55\u97f3 \u53ef\u5f55\u97f3\u9876\u5cf0\u5f3a\u5236\u7ed3\u675f");
        this.this$1.setState(0);
        this.this$1.this$0.finishVoiceRecord(this.this$1.cancelled);
    }
}
