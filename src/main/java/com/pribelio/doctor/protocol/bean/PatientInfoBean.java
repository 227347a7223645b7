/*
 * Describes one patient: identity and avatar, age, sex, address and pregnancy text, allergy
 * details, VIP and focus state, a tag string, and a list of family members as PatientFamily
 * objects. The TYPE_ constants classify a family member's patientType. All state is plain fields
 * with getters and setters; nothing is computed or validated.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;
import java.util.List;

/** 病患信息
 */
public class PatientInfoBean implements Serializable {

    /**
     * TYPE_BABY and TYPE_MOM match the codes 1 and 2 noted on PatientFamily.patientType; TYPE_NONE
     * is 0, which is also the int default, so a family member whose type was never set compares
     * equal to TYPE_NONE.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_BABY = 1;
    public static final int TYPE_MOM = 2;

    private String allergy;
    private int allergyState;
    private String patientHeadUrl;
    private String patientName;
    private String patientPregnancy;
    /**
     * The sex code is held as a String, so compare it against "1" or "2" rather than against ints;
     * a newly created object holds null here.
     */
    private String patientSex;// 0未知,1男,2女
    private String patientAge;
    private String patientAddress;
    private int isVip;
    private int focusStatus;
    private int mFocusId;
    private int mIsScanUser;// 是否是扫描得到的用户
    /**
     * The tags are kept as one string; this class does not split it and defines no separator.
     */
    private String mTagListStr;// 标签
    private List<PatientFamily> mPatientFamilies;
    private int mVipType;

    public String getAllergy() {
        return allergy;
    }

    public int getAllergyState() {
        return allergyState;
    }

    /**
     * Accessors drop the m prefix of their fields, e.g. getFocusId reads mFocusId and
     * getIsScanUser reads mIsScanUser.
     */
    public int getFocusId() {
        return mFocusId;
    }

    public int getFocusStatus() {
        return focusStatus;
    }

    public int getIsScanUser() {
        return mIsScanUser;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getPatientAddress() {
        return patientAddress;
    }

    public String getPatientAge() {
        return patientAge;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<PatientFamily> getPatientFamilies() {
        return mPatientFamilies;
    }

    public String getPatientHeadUrl() {
        return patientHeadUrl;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientPregnancy() {
        return patientPregnancy;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public String getTagListStr() {
        return mTagListStr;
    }

    public int getVipType() {
        return mVipType;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    public void setAllergyState(int allergyState) {
        this.allergyState = allergyState;
    }

    public void setFocusId(int mFocusId) {
        this.mFocusId = mFocusId;
    }

    public void setFocusStatus(int focusStatus) {
        this.focusStatus = focusStatus;
    }

    public void setIsScanUser(int mIsScanUser) {
        this.mIsScanUser = mIsScanUser;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setPatientAddress(String patientAddress) {
        this.patientAddress = patientAddress;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public void setPatientFamilies(List<PatientFamily> mPatientFamilies) {
        this.mPatientFamilies = mPatientFamilies;
    }

    public void setPatientHeadUrl(String patientHeadUrl) {
        this.patientHeadUrl = patientHeadUrl;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPatientPregnancy(String patientPregnancy) {
        this.patientPregnancy = patientPregnancy;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    public void setTagListStr(String mTagListStr) {
        this.mTagListStr = mTagListStr;
    }

    public void setVipType(int mVipType) {
        this.mVipType = mVipType;
    }

    /**
     * PatientFamily is a non-static inner class, so each instance carries a hidden reference to a
     * PatientInfoBean and must be created as outer.new PatientFamily(). Java serialization of a
     * family member also writes that enclosing patient.
     */
    public class PatientFamily implements Serializable {
        private String allergy;
        private int allergyState;
        private String familyHeadUrl;
        private String familyName;
        private long patientId;
        private int patientType;// 1宝宝,2孕妈

        public String getAllergy() {
            return allergy;
        }

        public int getAllergyState() {
            return allergyState;
        }

        public String getFamilyHeadUrl() {
            return familyHeadUrl;
        }

        public String getFamilyName() {
            return familyName;
        }

        public long getPatientId() {
            return patientId;
        }

        public int getPatientType() {
            return patientType;
        }

        public void setAllergy(String allergy) {
            this.allergy = allergy;
        }

        public void setAllergyState(int allergyState) {
            this.allergyState = allergyState;
        }

        public void setFamilyHeadUrl(String familyHeadUrl) {
            this.familyHeadUrl = familyHeadUrl;
        }

        public void setFamilyName(String familyName) {
            this.familyName = familyName;
        }

        public void setPatientId(long patientId) {
            this.patientId = patientId;
        }

        public void setPatientType(int patientType) {
            this.patientType = patientType;
        }
    }

}
