/*
 * Mutable setting in which the current count is a String while its bounds are ints; nothing here
 * checks that number lies between minCount and maxCount.
 */
package com.pribelio.doctor.bean;

/**
 * 义诊单数设置：当前单数与允许的范围
 */
public class FreeNumberBean {
    private String number;
    private int maxCount;
    private int minCount;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }
}
