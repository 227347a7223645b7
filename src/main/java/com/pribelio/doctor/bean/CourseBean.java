/*
 * Live course record that Gson parses through the SerializedName keys, and that Android components
 * pass between them as a Parcelable. writeToParcel and the Parcel constructor carry the five
 * fields declared in this class, always in the same order.
 */
package com.pribelio.doctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pribelio.doctor.utils.volley.bean.HttpCommonEntity;
import com.google.gson.annotations.SerializedName;

public class CourseBean extends HttpCommonEntity implements Parcelable {
    /**
     * Compare playState with this constant rather than a literal. A new CourseBean() also has
     * playState 0, so it reads as in progress until playState is set.
     */
    public static final int STATE_ING = 0;//直播状态，进行中

    @SerializedName("course_id")
    public String courseId;
    @SerializedName("course_title")
    public String courseTitle;
    @SerializedName("admin_room_id")
    public String adminRoomId;//医生直播的roomId
    @SerializedName("user_room_id")
    public String userRoomId;//用户直播的roomId

    @SerializedName("play_state")
    public int playState;//直播状态，0：进行中

    @Override
    public String toString() {
        // Prints the four string fields; a null field shows up as the text 'null' inside the
        // quotes.
        return "CourseBean{" +
                "courseId='" + courseId + '\'' +
                ", courseTitle='" + courseTitle + '\'' +
                ", adminRoomId='" + adminRoomId + '\'' +
                ", userRoomId='" + userRoomId + '\'' +
                '}';
    }

    public static final Creator<CourseBean> CREATOR = new Creator<CourseBean>() {
        @Override
        public CourseBean createFromParcel(Parcel in) {
            return new CourseBean(in);
        }

        @Override
        public CourseBean[] newArray(int size) {
            return new CourseBean[size];
        }
    };

    public CourseBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must mirror the Parcel constructor exactly: four strings, then one int.
        dest.writeString(courseId);
        dest.writeString(courseTitle);
        dest.writeString(adminRoomId);
        dest.writeString(userRoomId);
        dest.writeInt(playState);
    }

    /**
     * The reads follow the write order above; reading playState before the strings would put wrong
     * values in every field.
     */
    protected CourseBean(Parcel in) {
        this.courseId = in.readString();
        this.courseTitle = in.readString();
        this.adminRoomId = in.readString();
        this.userRoomId = in.readString();
        this.playState = in.readInt();
    }
}
