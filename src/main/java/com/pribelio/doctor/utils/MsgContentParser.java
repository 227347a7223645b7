/*
 * Converts follow-up message JSON to and from PlanMsgContentEntity. Parsing goes through
 * JsonUtils, so bad input yields null. Building always produces a normal-type message whose inner
 * content holds either text or a media address.
 */
package com.pribelio.doctor.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pribelio.doctor.protocol.bean.MyArticleBean;
import com.pribelio.doctor.protocol.bean.PlanMsgContentEntity;

/**
 * 随访消息内容（JSON）的解析与生成。消息内容是整个 PlanMsgContentEntity，
 * 其中 type 为 1 文字、2 图片、3 语音；图片和语音的地址都放在 voice_url 中。
 */
public class MsgContentParser {

    /**
     * 解析整条随访消息内容；不是合法JSON时返回 null
     */
    public static PlanMsgContentEntity parsePlanMsg(String json) {
        // Null or empty text returns null before Gson is reached.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtils.fromJson(json, PlanMsgContentEntity.class);
    }

    /**
     * 只取消息内容部分
     */
    public static PlanMsgContentEntity.MsgContentEntity parseMsgContent(String json) {
        PlanMsgContentEntity entity = parsePlanMsg(json);
        return entity == null ? null : entity.getMsgContent();
    }

    /**
     * 生成医生发出的一条普通消息的内容
     *
     * @param msgType       1 文字，2 图片，3 语音
     * @param content       文字内容，或图片/语音的地址（本地路径或上传后的网址）
     * @param voiceDuration 语音时长，其他类型传 0
     * @param article       分享的文章，没有时传 null
     */
    public static String buildMsgContent(Gson gson, int msgType, String content, long voiceDuration,
                                         MyArticleBean article) {
        PlanMsgContentEntity entity = new PlanMsgContentEntity();
        entity.setMsgType(PlanMsgContentEntity.MSG_TYPE_NORMAL);
        // MsgContentEntity is a non-static inner class, so it must be created through an outer
        // instance.
        PlanMsgContentEntity.MsgContentEntity msgContent = entity.new MsgContentEntity();
        msgContent.setType(msgType);
        // Every type other than 1, unknown values included, stores the content in the voice URL
        // field.
        if (msgType == 1) {
            msgContent.setText(content);
        } else {
            msgContent.setVoiceUrl(content);
        }
        // The duration is written for every type, so callers of non-voice types must pass 0
        // themselves.
        msgContent.setVoiceDurarion(voiceDuration);
        msgContent.setMyArticleBean(article);
        entity.setMsgContent(msgContent);
        // The caller's Gson decides the serialization settings, such as how null fields are
        // handled.
        return gson.toJson(entity);
    }
}
