/*
 * Models a JSON response that Gson can fill: a result wrapper holding a list of course entries.
 * Each entry can be passed between Android components as a Parcelable, or Java-serialized along
 * with the outer beans. Parceling is symmetric: writeToParcel writes the ten fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order,
 * so the two must always be changed together. Every field is a string except the attendance count,
 * which is an int.
 */
package com.pribelio.doctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 支持视频直播时返回的信息
 */
public class LiveRoomBean implements Serializable {
    /**
     * Stays null when the JSON has no result object, so callers must check it before reaching the
     * course list.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Wrapper whose only content is the course list; the list field has no SerializedName, so Gson
     * matches the JSON key course_list by the field name itself.
     */
    public static class ResultBean implements Serializable {

        private List<CourseListBean> course_list;

        public List<CourseListBean> getCourse_list() {
            return course_list;
        }

        public void setCourse_list(List<CourseListBean> course_list) {
            this.course_list = course_list;
        }

        /**
         * One course entry, implementing both Parcelable and Serializable so it can be put into an
         * Intent either way; each SerializedName repeats its field name, so the JSON keys are the
         * same snake_case names.
         */
        public static class CourseListBean implements Parcelable, Serializable {
            @SerializedName("admin_room_id")
            private String admin_room_id;
            /**
             * The only numeric field: Gson accepts a number or a numeric string for it, fails the
             * whole parse on any other text, and leaves 0 when the key is absent.
             */
            @SerializedName("attendance_count")
            private int attendance_count;
            @SerializedName("begin_time")
            private String begin_time;
            /**
             * Kept as text although it holds a count, so any arithmetic on it needs parsing first.
             */
            @SerializedName("communication_count")
            private String communication_count;
            @SerializedName("course_id")
            private String course_id;
            @SerializedName("course_img")
            private String course_img;
            @SerializedName("course_title")
            private String course_title;
            @SerializedName("f_play_status")
            private String f_play_status;
            @SerializedName("remaining_time")
            private String remaining_time;
            @SerializedName("user_room_id")
            private String user_room_id;

            /**
             * No-arg constructor, which Gson uses to create an entry before setting its fields
             * reflectively.
             */
            public CourseListBean() {
            }

            /**
             * Reads fields in exactly the order writeToParcel writes them: one string, then an
             * int, then eight strings. Reading out of order would shift every later value into the
             * wrong field or misread the int.
             */
            public CourseListBean(Parcel in) {
                admin_room_id = in.readString();
                attendance_count = in.readInt();
                begin_time = in.readString();
                communication_count = in.readString();
                course_id = in.readString();
                course_img = in.readString();
                course_title = in.readString();
                f_play_status = in.readString();
                remaining_time = in.readString();
                user_room_id = in.readString();
            }

            /**
             * Factory Android uses to unparcel entries and to size arrays of them; Parcelable only
             * finds it if it is public, static and named CREATOR.
             */
            public static final Creator<CourseListBean> CREATOR = new Creator<CourseListBean>() {
                @Override
                public CourseListBean createFromParcel(Parcel in) {
                    return new CourseListBean(in);
                }

                @Override
                public CourseListBean[] newArray(int size) {
                    return new CourseListBean[size];
                }
            };

            public String getAdmin_room_id() {
                return admin_room_id;
            }

            public void setAdmin_room_id(String admin_room_id) {
                this.admin_room_id = admin_room_id;
            }

            public int getAttendance_count() {
                return attendance_count;
            }

            public void setAttendance_count(int attendance_count) {
                this.attendance_count = attendance_count;
            }

            public String getBegin_time() {
                return begin_time;
            }

            public void setBegin_time(String begin_time) {
                this.begin_time = begin_time;
            }

            public String getCommunication_count() {
                return communication_count;
            }

            public void setCommunication_count(String communication_count) {
                this.communication_count = communication_count;
            }

            public String getCourse_id() {
                return course_id;
            }

            public void setCourse_id(String course_id) {
                this.course_id = course_id;
            }

            public String getCourse_img() {
                return course_img;
            }

            public void setCourse_img(String course_img) {
                this.course_img = course_img;
            }

            public String getCourse_title() {
                return course_title;
            }

            public void setCourse_title(String course_title) {
                this.course_title = course_title;
            }

            public String getF_play_status() {
                return f_play_status;
            }

            public void setF_play_status(String f_play_status) {
                this.f_play_status = f_play_status;
            }

            public String getRemaining_time() {
                return remaining_time;
            }

            public void setRemaining_time(String remaining_time) {
                this.remaining_time = remaining_time;
            }

            public String getUser_room_id() {
                return user_room_id;
            }

            public void setUser_room_id(String user_room_id) {
                this.user_room_id = user_room_id;
            }

            /**
             * Debug text listing every field; strings are wrapped in single quotes, and null
             * fields print as null.
             */
            @Override
            public String toString() {
                return "CourseListBean{" +
                        "admin_room_id='" + admin_room_id + '\'' +
                        ", attendance_count=" + attendance_count +
                        ", begin_time='" + begin_time + '\'' +
                        ", communication_count='" + communication_count + '\'' +
                        ", course_id='" + course_id + '\'' +
                        ", course_img='" + course_img + '\'' +
                        ", course_title='" + course_title + '\'' +
                        ", f_play_status='" + f_play_status + '\'' +
                        ", remaining_time='" + remaining_time + '\'' +
                        ", user_room_id='" + user_room_id + '\'' +
                        '}';
            }

            /**
             * Returns 0 because no field holds a file descriptor.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes the fields in the order the Parcel constructor reads them, ignoring flags.
             * writeString accepts null and readString then returns null, so unset strings survive
             * the round trip.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(admin_room_id);
                dest.writeInt(attendance_count);
                dest.writeString(begin_time);
                dest.writeString(communication_count);
                dest.writeString(course_id);
                dest.writeString(course_img);
                dest.writeString(course_title);
                dest.writeString(f_play_status);
                dest.writeString(remaining_time);
                dest.writeString(user_room_id);
            }
        }
    }
}
