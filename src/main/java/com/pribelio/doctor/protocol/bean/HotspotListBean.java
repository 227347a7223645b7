/*
 * Holds a Hotspot list and a total; total can only be set, and its value is not checked against
 * the list's size.
 */
package com.pribelio.doctor.protocol.bean;

import java.util.List;

/*
 * 热点列表
 */
public class HotspotListBean {
    private List<Hotspot> hotspots;
    private int total;

    public List<Hotspot> getHotspots() {
        return this.hotspots;
    }

    public void setHotspots(List<Hotspot> hotspots) {
        this.hotspots = hotspots;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
