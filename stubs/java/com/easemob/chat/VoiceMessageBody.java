// Stand-in for the Easemob IM SDK 2.x (not served here): a voice body.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {

    private final int length;

    /** @param duration the length in seconds */
    public VoiceMessageBody(File voiceFile, int duration) {
        super(voiceFile);
        this.length = duration;
    }

    public int getLength() {
        return length;
    }
}
