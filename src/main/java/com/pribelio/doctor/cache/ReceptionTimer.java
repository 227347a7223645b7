package com.pribelio.doctor.cache;

import com.pribelio.doctor.utils.MessageCenter;

/**
 * 记录接诊倒计时的截止时间；App回到前台时若已超时，就关闭接诊对话框（通道300，消息1038）
 */
public class ReceptionTimer {

    private static ReceptionTimer instance;

    // 0 means no reception countdown is running
    private long deadline;

    public static synchronized ReceptionTimer getInstance() {
        if (instance == null) {
            instance = new ReceptionTimer();
        }
        return instance;
    }

    /**
     * @param countDownDuration 接诊倒计时，单位秒
     */
    public synchronized void recordReception(int countDownDuration) {
        deadline = countDownDuration > 0 ? System.currentTimeMillis() + countDownDuration * 1000L : 0;
    }

    public synchronized void reportBackgroundTime() {
        if (deadline != 0 && System.currentTimeMillis() >= deadline) {
            deadline = 0;
            MessageCenter.getInstance().dispatch(300, 500, 1038, null);
        }
    }
}
