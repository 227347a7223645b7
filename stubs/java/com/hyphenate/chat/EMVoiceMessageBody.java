// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): a voice body.
package com.hyphenate.chat;

import java.io.File;

public class EMVoiceMessageBody extends EMFileMessageBody {

    private final int length;

    /** @param duration the length in seconds */
    public EMVoiceMessageBody(File voiceFile, int duration) {
        super(voiceFile);
        this.length = duration;
    }

    public int getLength() {
        return length;
    }
}
