/*
 * Holds one follower entry: vip type, client id, a scan-user flag, head icon, name and that
 * follower's list of Family entries. All values are plain ints, Strings and a list with no
 * validation, and the list is stored and returned as passed in. FansListBean carries a list of
 * these.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;
import java.util.List;

public class FansBean implements Serializable{
    private int vipType;
    private int clientId;
    private int isScanUser;
    private String headIcon;
    private String name;
    private List<Family> mPatientFamilyList;

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Family> getPatientFamilyList() {
        return mPatientFamilyList;
    }

    public void setPatientFamilyList(List<Family> patientFamilyList) {
        mPatientFamilyList = patientFamilyList;
    }

    /**
     * Despite the is prefix this returns the raw int, not a boolean, and its setter is named
     * setScanUser rather than setIsScanUser, so bean tools that pair accessors by name will not
     * match the two.
     */
    public int isScanUser() {
        return isScanUser;
    }

    public void setScanUser(int scanUser) {
        isScanUser = scanUser;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }
}
