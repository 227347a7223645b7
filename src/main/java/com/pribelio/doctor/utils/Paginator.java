/*
 * Turns a 1-based page number and a page size into a row offset, clamped to the total once a
 * positive total is known.
 */
package com.pribelio.doctor.utils;

/**
 * 分页：页码从1开始，换算成查询的行偏移
 */
public class Paginator {

    private final int pageSize;
    private int total;
    private int page;

    public Paginator(int pageSize, int total, int page) {
        this.pageSize = pageSize;
        this.total = total;
        this.page = page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * 当前页第一行的偏移，如每页20条时第3页为40；不超过总数
     */
    public int getOffset() {
        // Page 0 or below gives 0 rather than a negative offset: page 0 with size 20 gives max(0,
        // -20) = 0.
        int offset = Math.max(0, (page - 1) * pageSize);
        // With total 45 and size 20, page 4 gives min(60, 45) = 45. A total of 0 or less leaves
        // the offset unclamped.
        return total > 0 ? Math.min(offset, total) : offset;
    }
}
