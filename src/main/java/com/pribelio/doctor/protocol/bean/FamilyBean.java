/*
 * Serializable wrapper around one list of Family entries; the setter stores the given list itself,
 * not a copy, and the getter returns null until it is set.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;
import java.util.List;

public class FamilyBean implements Serializable {
    private List<Family> mFamilyList;

    public List<Family> getFamilyList() {
        return mFamilyList;
    }

    public void setFamilyList(List<Family> familyList) {
        mFamilyList = familyList;
    }
}
