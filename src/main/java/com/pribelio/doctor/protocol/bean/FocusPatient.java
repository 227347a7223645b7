/*
 * Patient record that is stored as an ORMLite table row, passed between Android components as a
 * Parcelable, and sorted by its sortLetters for display. Annotated fields are persisted;
 * focusStatus, sortLetters, type and checked exist only in memory and in the parcel. equals and
 * hashCode identify a patient by patientId and patientType alone. compareTo orders by sortLetters
 * instead, so the sort order and equality use different fields. Two static helpers convert between
 * the stored patientState values and a 1/0 focus status.
 */
package com.pribelio.doctor.protocol.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Patient Focus Bean
 */
@DatabaseTable(tableName = FocusPatient.TABLE_NAME)
public class FocusPatient implements Parcelable, Comparable<FocusPatient> {
    /**
     * Table and column names for query code; each column string equals its Java field name, which
     * ORMLite uses as the column name by default, so renaming a field means updating its constant
     * too (TAG_LIST must stay "mTagListStr").
     */
    public static final String TABLE_NAME = "FocusPatient";
    public static final String ID = "id";
    public static final String USER_ID = "userId";
    public static final String PATIENT_NAME = "patientName";
    public static final String PATIENT_AGE = "patientAge";
    public static final String PATIENT_SEX = "patientSex";
    public static final String PATIENT_HEAD_URL = "patientHeadUrl";
    public static final String PATIENT_ID = "patientId";
    public static final String PATIENT_TYPE = "patientType";
    public static final String CLIENT_ID = "clientId";
    public static final String CLIENT_INFO_SEQ = "clientInfoSeq";
    public static final String PATIENT_STATE = "patientState";
    public static final String IS_VIP = "isVip";  // vip标记
    public static final String TAG_LIST = "mTagListStr";  // 宝宝标签
    public static final String VIP_TYPE = "vipType";  // 判断宝宝所在医院是什么模块
    public static final String IS_SCAN_USER = "isScanUser";  // 判断宝宝所是不是自己的
    public static final String REMARK_NAME = "remarkName";  // 宝宝备注
    public static final String FOCUS_ID = "focusId";

    /**
     * Values stored in patientState; the conversion helpers below map them to and from a 1/0 focus
     * status.
     */
    public static final int STATE_NEW = 0; // 新的
    public static final int STATE_DEL = 1; // 已删除

    /**
     * Assigned by the database on insert, so a new object holds 0 until saved; equals and hashCode
     * ignore it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * canBeNull = false adds a NOT NULL column constraint, which only bites for the String fields
     * userId and mTagListStr; inserting a row with either null fails.
     */
    @DatabaseField(canBeNull = false)
    private String userId;
    @DatabaseField
    private String patientName;
    @DatabaseField
    private String patientAge;
    @DatabaseField
    private String patientSex;
    @DatabaseField
    private String patientHeadUrl; // 头像
    @DatabaseField(canBeNull = false)
    private long patientId;
    @DatabaseField(canBeNull = false)
    private int patientType;
    @DatabaseField(canBeNull = false)
    private long clientId;
    @DatabaseField(canBeNull = false)
    private long clientInfoSeq;
    @DatabaseField(canBeNull = false)
    private int patientState;
    /**
     * A row inserted without this column gets 0, and canBeNull = true here only matters at the
     * column level because the Java int can never be null.
     */
    @DatabaseField(canBeNull = true, defaultValue = "0")
    private int isVip;
    @DatabaseField(canBeNull = false)
    private String mTagListStr;
    @DatabaseField(canBeNull = false)
    private int vipType;
    @DatabaseField(canBeNull = false)
    private int isScanUser;
    @DatabaseField(canBeNull = true)
    private String remarkName;
    @DatabaseField(canBeNull = false)
    private int focusId;

    /**
     * These four fields carry no DatabaseField, so they are never written to or read from the
     * table; they survive a parcel round trip but come back as 0, null or false when loaded from
     * the database.
     */
    private int focusStatus;
    private String sortLetters;
    private int type;   // 0普通 字母 1
    private boolean checked;

    /**
     * ORMLite builds rows through a no-arg constructor, so this must stay.
     */
    public FocusPatient() {
    }

    /**
     * Sets only type and sortLetters; every patient field keeps its default, so patientId and
     * patientType are 0 and equals treats all such objects with type 0 patients alike.
     */
    public FocusPatient(int type, String sortLetters) {
        this.type = type;
        this.sortLetters = sortLetters;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getIsScanUser() {
        return isScanUser;
    }

    public void setIsScanUser(int isScanUser) {
        this.isScanUser = isScanUser;
    }

    public int getFocusStatus() {
        return focusStatus;
    }

    public void setFocusStatus(int focusStatus) {
        this.focusStatus = focusStatus;
    }

    /**
     * Returns 1 for STATE_NEW and 0 for every other input, since both ternary branches give 0: 0
     * gives 1, 1 gives 0, 7 gives 0.
     */
    public static int statusPatient2Focus(int status) {
        if (status == FocusPatient.STATE_NEW)
            return 1;
        return status == FocusPatient.STATE_DEL ? 0 : 0;
    }

    /**
     * Inverse mapping where only 1 gives STATE_NEW (0) and any other value gives STATE_DEL (1); a
     * round trip keeps 0 and 1, but patientState 7 becomes 0 and then STATE_DEL.
     */
    public static int statusFocus2Patient(int status) {
        return status == 1 ? FocusPatient.STATE_NEW : FocusPatient.STATE_DEL;
    }

    public long getClientInfoSeq() {
        return clientInfoSeq;
    }

    public void setClientInfoSeq(long clientInfoSeq) {
        this.clientInfoSeq = clientInfoSeq;
    }

    public int getPatientState() {
        return patientState;
    }

    public void setPatientState(int patientState) {
        this.patientState = patientState;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTagListStr() {
        return mTagListStr;
    }

    public void setTagListStr(String tagListStr) {
        mTagListStr = tagListStr;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getPatientHeadUrl() {
        return patientHeadUrl;
    }

    public void setPatientHeadUrl(String patientHeadUrl) {
        this.patientHeadUrl = patientHeadUrl;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public int getPatientType() {
        return patientType;
    }

    public void setPatientType(int patientType) {
        this.patientType = patientType;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getFocusId() {
        return focusId;
    }

    public void setFocusId(int focusId) {
        this.focusId = focusId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is the required value.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly, since a
        // parcel has no field names; adding or moving a field means changing both places the same
        // way.
        dest.writeInt(this.id);
        dest.writeString(this.userId);
        dest.writeString(this.patientHeadUrl);
        dest.writeString(this.patientName);
        dest.writeString(this.patientAge);
        dest.writeString(this.patientSex);
        dest.writeLong(this.patientId);
        dest.writeInt(this.patientType);
        dest.writeLong(this.clientId);
        dest.writeLong(this.clientInfoSeq);
        dest.writeInt(this.patientState);
        dest.writeString(this.sortLetters);
        dest.writeInt(this.type);
        dest.writeInt(this.focusStatus);
        dest.writeString(this.mTagListStr);
        dest.writeInt(this.vipType);
        dest.writeInt(this.isScanUser);
        // Parcel has no boolean writer used here, so checked travels as one byte, 1 or 0, and
        // reads back as true for any nonzero byte.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.focusId);
        dest.writeString(this.remarkName);
        dest.writeInt(this.isVip);
    }

    /**
     * Called only through CREATOR; it reads fields in the same sequence writeToParcel wrote them.
     */
    protected FocusPatient(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readString();
        this.patientHeadUrl = in.readString();
        this.patientName = in.readString();
        this.patientAge = in.readString();
        this.patientSex = in.readString();
        this.patientId = in.readLong();
        this.patientType = in.readInt();
        this.clientId = in.readLong();
        this.clientInfoSeq = in.readLong();
        this.patientState = in.readInt();
        this.sortLetters = in.readString();
        this.type = in.readInt();
        this.focusStatus = in.readInt();
        this.mTagListStr = in.readString();
        this.vipType = in.readInt();
        this.isScanUser = in.readInt();
        this.checked = in.readByte() != 0;
        this.focusId = in.readInt();
        this.remarkName = in.readString();
        this.isVip = in.readInt();
    }

    /**
     * Two patients are equal when patientId and patientType match. id, userId and the other fields
     * are ignored, so a stored row and a freshly parsed one can be equal. hashCode uses the same
     * two fields, so hash-based collections treat such objects as duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FocusPatient) {
            return ((FocusPatient) o).getPatientId() == this.getPatientId()
                    && ((FocusPatient) o).getPatientType() == this.patientType;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the long as Long.hashCode does, then mixes in patientType: patientId 5 and type 2
        // give 31 * 5 + 2 = 157, matching equals on the same two fields.
        return 31 * (int) (patientId ^ (patientId >>> 32)) + patientType;
    }

    /**
     * Android looks up this static field by name to rebuild objects from a parcel and to allocate
     * typed arrays.
     */
    public static final Creator<FocusPatient> CREATOR = new Creator<FocusPatient>() {
        @Override
        public FocusPatient createFromParcel(Parcel source) {
            return new FocusPatient(source);
        }

        @Override
        public FocusPatient[] newArray(int size) {
            return new FocusPatient[size];
        }
    };

    /**
     * Orders items by sortLetters, with "#" after every other value. Throws a NullPointerException
     * if either sortLetters is null. When both items are "#", it returns 0.
     */
    @Override
    public int compareTo(@NonNull FocusPatient another) {
        // The other item is checked first, so for two "#" items this branch wins and returns 0.
        if (another.getSortLetters().equals("#")) {
            return getSortLetters().equals("#") ? 0 : -1;
        } else if (getSortLetters().equals("#")) {
            return 1;
        } else {
            // Plain String comparison orders by UTF-16 code unit and is case sensitive, so "B"
            // sorts before "a". Two patients with equal sortLetters compare as 0 even when equals
            // is false, so a sorted set or map using this order keeps only one of them.
            return sortLetters.compareTo(another.sortLetters);
        }
    }


}
