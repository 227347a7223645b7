package com.pribelio.doctor.protocol.bean;

/**
 * Consultation counters and summary text.
 */
public class ConsultStatsBean {
    private int answeredCount;
    private int closedCount;
    /**
     * lastDate is kept as text, not as a timestamp.
     */
    private String lastDate;
    private int monthCount;
    private int pendingCount;
    /**
     * Counts default to 0 when never set.
     */
    private int replyCount;
    private String summaryText;
    private int todayCount;
    private int totalCount;
    private int unreadCount;
    private int weekCount;

    public int getAnsweredCount() {
        return answeredCount;
    }

    public int getClosedCount() {
        return closedCount;
    }

    public String getLastDate() {
        return lastDate;
    }

    public int getMonthCount() {
        return monthCount;
    }

    public int getReplyCount() {
        return this.replyCount;
    }

    public String getSummaryText() {
        return this.summaryText;
    }

    public int getTodayCount() {
        return this.todayCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getWeekCount() {
        return weekCount;
    }

    public void setAnsweredCount(int answeredCount) {
        this.answeredCount = answeredCount;
    }

    public void setClosedCount(int closedCount) {
        this.closedCount = closedCount;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public void setMonthCount(int monthCount) {
        this.monthCount = monthCount;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setTodayCount(int todayCount) {
        this.todayCount = todayCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setWeekCount(int weekCount) {
        this.weekCount = weekCount;
    }
}
