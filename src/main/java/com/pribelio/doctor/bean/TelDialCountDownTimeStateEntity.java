/*
 * Serializable snapshot of a countdown's state: a status code whose values are listed on its
 * field, the time left at the last countdown, and a last-entry timestamp. The class does no
 * arithmetic itself; it only stores and returns these three values.
 */
package com.pribelio.doctor.bean;

import java.io.Serializable;

/**
 * 电话呼叫重试，记录上一次时间的状态实体类
 */
public class TelDialCountDownTimeStateEntity implements Serializable
{
    private int  isLastOpenCountDown;// 上一次是否进行了倒计时 1：成功打开倒计时 0：倒计时未打开 -1:倒计时启动失败
    private long surplusCountDownTime;// 上一次倒计时时的剩余时间
    private long lastBackTime;// 上一次进入程序的时间

    public int getIsLastOpenCountDown() {
        return isLastOpenCountDown;
    }

    public long getLastBackTime() {
        return lastBackTime;
    }

    public long getSurplusCountDownTime() {
        return surplusCountDownTime;
    }

    public void setIsLastOpenCountDown(int isLastOpenCountDown) {
        this.isLastOpenCountDown = isLastOpenCountDown;
    }

    public void setLastBackTime(long lastBackTime) {
        this.lastBackTime = lastBackTime;
    }

    public void setSurplusCountDownTime(long surplusCountDownTime) {
        this.surplusCountDownTime = surplusCountDownTime;
    }
}
