/*
 * Models one follow-up message: an outer msgType code and a nested MsgContentEntity holding the
 * payload, with Gson @SerializedName keys mapping the snake_case JSON names. The payload object
 * has slots for text, picture paths, a voice url and duration, an article (MyArticleBean) and a
 * form (FromContentEntity). contentType says which of these a message uses.
 */
package com.pribelio.doctor.protocol.bean;

import com.pribelio.doctor.bean.DoctorPlanRecordInfoEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 随访消息内容
 */
public class PlanMsgContentEntity implements Serializable {
    /**
     * These are the values msgType holds, but the setter does not restrict it to these two.
     */
    public static final int MSG_TYPE_NORMAL = 0;
    public static final int MSG_TYPE_SYSTEM = 1;

    @SerializedName("msg_type")
    private int msgType;//0普通消息,1系统消息

    @SerializedName("msg_content")
    private MsgContentEntity msgContent;

    public MsgContentEntity getMsgContent() {
        return msgContent;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgContent(MsgContentEntity msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * This is a non-static inner class, so every instance needs an enclosing PlanMsgContentEntity,
     * and FromContentEntity in turn nests inside it. Nothing here clears or checks the fields that
     * do not match contentType, so read contentType before using a payload field.
     */
    public class MsgContentEntity implements Serializable {

        @SerializedName("content_type")
        private int contentType;//1,文字，2,语音，3,图片,"article_json"-文章，"from_content_json"-表单

        @SerializedName("article_json")
        private MyArticleBean myArticleBean;

        @SerializedName("from_content_json")
        private FromContentEntity fromContent;

        private List<String> pics; //图片的路径
        private String text;
        private int type;//1医生,2患者
        /**
         * The field and its accessors keep the voiceDurarion spelling while the key is
         * voice_duration; this class does not fix the unit of the value.
         */
        @SerializedName("voice_duration")
        private long voiceDurarion;

        @SerializedName("voice_url")
        private String voiceUrl;//语音路径

        public int getContentType() {
            return contentType;
        }

        public FromContentEntity getFromContent() {
            return fromContent;
        }

        public MyArticleBean getMyArticleBean() {
            return myArticleBean;
        }

        public List<String> getPics() {
            return pics;
        }

        public String getText() {
            return text;
        }

        public int getType() {
            return type;
        }

        public long getVoiceDurarion() {
            return voiceDurarion;
        }

        public String getVoiceUrl() {
            return voiceUrl;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public void setFromContent(FromContentEntity fromContent) {
            this.fromContent = fromContent;
        }

        public void setMyArticleBean(MyArticleBean myArticleBean) {
            this.myArticleBean = myArticleBean;
        }

        public void setPics(List<String> pics) {
            this.pics = pics;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setVoiceDurarion(long voiceDurarion) {
            this.voiceDurarion = voiceDurarion;
        }

        public void setVoiceUrl(String voiceUrl) {
            this.voiceUrl = voiceUrl;
        }

        /**
         * 随访消息表单内容
         */
        public class FromContentEntity extends DoctorPlanRecordInfoEntity {
            /**
             * Adds only a title to the fields inherited from DoctorPlanRecordInfoEntity.
             */
            private String title;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
