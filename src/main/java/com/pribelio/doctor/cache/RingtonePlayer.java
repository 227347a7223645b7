package com.pribelio.doctor.cache;

import android.media.Ringtone;

/**
 * 提示铃声
 */
public class RingtonePlayer {

    private static RingtonePlayer instance;

    private Ringtone ringtone;

    public static synchronized RingtonePlayer getInstance() {
        if (instance == null) {
            instance = new RingtonePlayer();
        }
        return instance;
    }

    public synchronized void stop() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        ringtone = null;
    }
}
