/*
 * Serves three paths: Gson fills tagId and tagValue from tag_id and tag_value, OrmLite stores the
 * annotated fields in the TagGrouping table with a generated id, and the Parcelable code copies
 * the object between Android components. The Parcel path writes and reads six fields in one fixed
 * order, so a field added to writeToParcel must be read at the same place in the Parcel
 * constructor. Equality depends on tagValue and tagId only.
 */
package com.pribelio.doctor.protocol.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class TagGrouping implements Parcelable {
    public static final Parcelable.Creator<TagGrouping> CREATOR = new Parcelable.Creator<TagGrouping>() {
        public TagGrouping createFromParcel(Parcel parcel) {
            return new TagGrouping(parcel);
        }

        public TagGrouping[] newArray(int size) {
            return new TagGrouping[size];
        }
    };
    /**
     * Column names for queries; they equal the field names, which OrmLite uses as column names by
     * default.
     */
    public static final String ID = "id";
    public static final String TABLE_NAME = "TagGrouping";
    public static final String TAG_ID = "tagId";
    public static final String TAG_VALUE = "tagValue";
    public static final String USER_ID = "userId";
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * mIsSelected and patientCnt have no DatabaseField annotation, so they are not saved to the
     * table, though they do travel through the Parcel.
     */
    private boolean mIsSelected;
    private int patientCnt;
    @DatabaseField(canBeNull = false)
    @SerializedName("tag_id")
    private int tagId;
    @DatabaseField(canBeNull = false)
    @SerializedName("tag_value")
    private String tagValue;
    @DatabaseField(canBeNull = false)
    private String userId;

    public TagGrouping() {
    }

    protected TagGrouping(Parcel parcel) {
        this.id = parcel.readInt();
        this.tagId = parcel.readInt();
        this.tagValue = parcel.readString();
        this.patientCnt = parcel.readInt();
        this.userId = parcel.readString();
        // The selection flag travels as one byte, 1 for true and 0 for false, matching
        // writeToParcel.
        this.mIsSelected = parcel.readByte() != 0;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Calls equals on the other object's tagValue, so that value must be non-null; groups with the
     * same tagId and tagValue are equal even when id, userId or selection differ.
     */
    public boolean equals(Object o) {
        return ((o instanceof TagGrouping)) && (((TagGrouping) o).tagValue.equals(this.tagValue)) && (((TagGrouping) o).tagId == this.tagId);
    }

    public int getPatientCnt() {
        return this.patientCnt;
    }

    public int getTagId() {
        return this.tagId;
    }

    public String getTagValue() {
        return this.tagValue;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isSelected() {
        return this.mIsSelected;
    }

    public void setPatientCnt(int patientCnt) {
        this.patientCnt = patientCnt;
    }

    public void setSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.id);
        parcel.writeInt(this.tagId);
        parcel.writeString(this.tagValue);
        parcel.writeInt(this.patientCnt);
        parcel.writeString(this.userId);
        parcel.writeByte((byte) (this.mIsSelected ? 1 : 0));
    }
}
