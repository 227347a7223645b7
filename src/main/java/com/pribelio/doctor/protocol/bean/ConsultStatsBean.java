/*
 * Each accessor pair only copies one field in or out, and the class does no parsing, range checks
 * or cross-field checks. So nothing here keeps setCount between confMinCount and confMaxCount or
 * keeps setPrice among the entries of confPriceList. The switches are ints, not booleans, so any
 * int value is stored as given.
 */
package com.pribelio.doctor.protocol.bean;

/**
 * Free-consult settings (cmd 111): the switches, counts, price list and tip.
 */
public class ConsultStatsBean {
    /**
     * confMinCount and confMaxCount are separate fields from maxCount and configurableMaxCount,
     * and this class does not relate the four in any way.
     */
    private int confMinCount;
    private int setCount;
    /**
     * confPriceList is kept as text: the comma-separated price options.
     */
    private String confPriceList;
    private int maxCount;
    private int confMaxCount;
    /**
     * setPrice is an int, while the options it may be picked from sit as text in confPriceList;
     * splitting that text is left to the caller.
     */
    private int setPrice;
    private String tip;
    private int imgtxtSwitch;
    private int todaySwitch;
    private int configurableMaxCount;
    private int imgtxtNum;

    public int getConfMinCount() {
        return confMinCount;
    }

    public int getSetCount() {
        return setCount;
    }

    public String getConfPriceList() {
        return confPriceList;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getSetPrice() {
        return this.setPrice;
    }

    public String getTip() {
        return this.tip;
    }

    public int getImgtxtSwitch() {
        return this.imgtxtSwitch;
    }

    public int getTodaySwitch() {
        return todaySwitch;
    }

    public int getConfigurableMaxCount() {
        return configurableMaxCount;
    }

    public int getImgtxtNum() {
        return imgtxtNum;
    }

    public void setConfMinCount(int confMinCount) {
        this.confMinCount = confMinCount;
    }

    public void setSetCount(int setCount) {
        this.setCount = setCount;
    }

    public void setConfPriceList(String confPriceList) {
        this.confPriceList = confPriceList;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getConfMaxCount() {
        return confMaxCount;
    }

    public void setConfMaxCount(int confMaxCount) {
        this.confMaxCount = confMaxCount;
    }

    public void setSetPrice(int setPrice) {
        this.setPrice = setPrice;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setImgtxtSwitch(int imgtxtSwitch) {
        this.imgtxtSwitch = imgtxtSwitch;
    }

    public void setTodaySwitch(int todaySwitch) {
        this.todaySwitch = todaySwitch;
    }

    public void setConfigurableMaxCount(int configurableMaxCount) {
        this.configurableMaxCount = configurableMaxCount;
    }

    public void setImgtxtNum(int imgtxtNum) {
        this.imgtxtNum = imgtxtNum;
    }
}
