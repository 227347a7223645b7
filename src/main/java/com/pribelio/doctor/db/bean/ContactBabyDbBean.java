/*
 * Holds a baby count plus a list of per-baby records, with getters and setters only. It has no
 * ORMLite annotations, so it is not mapped to a table. babyCnt and the list are set separately,
 * and nothing here keeps babyCnt equal to the list size.
 */
package com.pribelio.doctor.db.bean;

import java.io.Serializable;
import java.util.List;

public class ContactBabyDbBean implements Serializable {

    private int babyCnt;
    /**
     * Null until setBabyList is called, so code that iterates it needs a null check.
     */
    private List<BabyListData> babyList;

    public int getBabyCnt() {
        return babyCnt;
    }

    public List<BabyListData> getBabyList() {
        return babyList;
    }

    public void setBabyCnt(int babyCnt) {
        this.babyCnt = babyCnt;
    }

    public void setBabyList(List<BabyListData> babyList) {
        this.babyList = babyList;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing ContactBabyDbBean and
     * must be created as outer.new BabyListData(). Serializing one also serializes that enclosing
     * object, which works because the outer class is Serializable too.
     */
    public class BabyListData implements Serializable {
        private String babyAge;
        private String babyBirth;
        private int babyGender;
        private String babyHeadImgUrl;
        private int babyId;
        private String babyName;
        private int isDefault;

        public String getBabyAge() {
            return babyAge;
        }

        public String getBabyBirth() {
            return babyBirth;
        }

        public int getBabyGender() {
            return babyGender;
        }

        public String getBabyHeadImgUrl() {
            return babyHeadImgUrl;
        }

        public int getBabyId() {
            return babyId;
        }

        public String getBabyName() {
            return babyName;
        }

        public int getIsDefault() {
            return isDefault;
        }

        public void setBabyAge(String babyAge) {
            this.babyAge = babyAge;
        }

        public void setBabyBirth(String babyBirth) {
            this.babyBirth = babyBirth;
        }

        public void setBabyGender(int babyGender) {
            this.babyGender = babyGender;
        }

        public void setBabyHeadImgUrl(String babyHeadImgUrl) {
            this.babyHeadImgUrl = babyHeadImgUrl;
        }

        public void setBabyId(int babyId) {
            this.babyId = babyId;
        }

        public void setBabyName(String babyName) {
            this.babyName = babyName;
        }

        public void setIsDefault(int isDefault) {
            this.isDefault = isDefault;
        }
    }
}
