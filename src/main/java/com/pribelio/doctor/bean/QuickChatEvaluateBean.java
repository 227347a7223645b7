/*
 * Read-only; Gson fills every field, and a missing key leaves its field at 0 or null, so each Star
 * getter can return null.
 */
package com.pribelio.doctor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 快速问诊的评价消息内容（JSON）：总分、标签和三项星级
 */
public class QuickChatEvaluateBean {
    private float score;
    @SerializedName("tag_list")
    private List<TagList> tagList;
    // 响应速度
    @SerializedName("rec_speed")
    private Star recSpeed;
    // 专业水平
    @SerializedName("medical_level")
    private Star medicalLevel;
    // 服务态度
    @SerializedName("service_attitude")
    private Star serviceAttitude;

    public float getScore() {
        return score;
    }

    public List<TagList> getTagList() {
        return tagList;
    }

    public Star getRecSpeed() {
        return recSpeed;
    }

    public Star getMedicalLevel() {
        return medicalLevel;
    }

    public Star getServiceAttitude() {
        return serviceAttitude;
    }

    /**
     * 一项评分的星级
     */
    public static class Star {
        /**
         * Each rating arrives as a nested object that holds this one number rather than as a bare
         * value, for example "rec_speed": {"star": 4.5}.
         */
        private float star;

        public float getStar() {
            return star;
        }
    }
}
