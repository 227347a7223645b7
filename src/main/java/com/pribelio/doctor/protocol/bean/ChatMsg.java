/*
 * Holds one chat message as plain fields, with integer constants for message kinds and for the two
 * directions between doctor and patient. Three value constructors fill different subsets: one
 * keyed by sheetId with analysis, advice and record fields, one keyed by a call ID, and one keyed
 * by a sheet UUID. Each leaves the fields it does not take at 0 or null, and clientId is filled
 * only through its setter.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;

public class ChatMsg implements Serializable {
    /**
     * 文本
     */
    public static final int TYPE_TEXT = 1;
    /**
     * 图片
     */
    public static final int TYPE_PIC = 2;
    /**
     * 语音
     */
    public static final int TYPE_VOICE = 3;
    /**
     * 图文混排（语音+文字+图片）
     */
    public static final int TYPE_MIX_TEXT_PIC = 4;
    /**医生美文*/
    public static final int TYPE_DOCTOR_ARTICLE = 101;
    /**留言*/
    public static final int TYPE_LEAVE_MESSAGE = 102;
    /*系统消息*/
    public static final int TYPE_SYSTEM = 7;
    /** 客户端服务端双方的系统消息 */
    public static final int TYPE_SYSTEM_OTHER = 8;

    /**
     * 从医生到病人
     */
    public static final int DIRECT_DOC_TO_PATIENT = 1;
    /**
     * 从病人到医生
     */
    public static final int DIRECT_PATIENT_TO_DOC = 2;

    /**
     * Set by all three value constructors. The no-argument constructor leaves it 0, as it leaves
     * every field at 0 or null.
     */
    private long msgId;
    /** 电话webcall会话的callId */
    private long callId;

    /**
     * sheetUuid and sheetId are separate. Only the third constructor fills sheetUuid and only the
     * first fills sheetId, so a message built one way has the other field at null or 0.
     */
    private String sheetUuid;
    private long sheetId;
    /**
     * Only the first constructor sets recordType and recordLastRspTime; the first and third set
     * recordState.
     */
    private int recordType;
    /**
     * The TYPE_ constants are 1 to 4, 7, 8, 101 and 102. None is 0, so a default msgType equals
     * none of them. The class itself never compares any field against these constants.
     */
    private int msgType;
    private String msgContent;
    /**
     * Symptom and picture lists are each kept as a single string; no splitting or parsing happens
     * here.
     */
    private String sympList;
    private String picList;
    /**
     * startTime and duration are text, separate from the numeric voiceDuration; only the first
     * constructor sets them.
     */
    private String startTime;
    private String duration;
    private String doctorAnalysis;
    private String doctorAdvice;
    /**
     * Every value constructor sets this field. An object made by the empty constructor holds 0,
     * which is neither DIRECT_ constant (1 or 2).
     */
    private int msgDirect;
    private String createTime;
    private long fromId;
    private long toId;
    private int recordState;
    private int contentType;
    private long recordLastRspTime;
    private long voiceDuration;
    private String feedbackResource;
    /**
     * Both flags are ints stored as passed, with no check on their values. The second and third
     * constructors set isVisiable but leave isWithDraw at 0.
     */
    private int isVisiable;
    private int isWithDraw;
    /**
     * No constructor takes clientId; only setClientId fills it.
     */
    private long clientId;

    /**
     * Leaves every field at its default, so setters must fill in whatever the caller needs.
     */
    public ChatMsg() {
    }

    /**
     * Sheet-based form that sets 22 of the 25 fields. It leaves callId at 0, sheetUuid at null and
     * clientId at 0.
     */
    public ChatMsg(long msgId, long sheetId, int recordType, int msgType, String msgContent, String sympList, String picList, String startTime, String duration, String doctorAnalysis, String doctorAdvice, int msgDirect, String createTime, long fromId, long toId, int recordState, int contentType, long recordLastRspTime, long voiceDuration, String feedbackResource, int isVisiable, int isWithDraw) {
        this.msgId = msgId;
        this.sheetId = sheetId;
        this.recordType = recordType;
        this.msgType = msgType;
        this.msgContent = msgContent;
        this.sympList = sympList;
        this.picList = picList;
        this.startTime = startTime;
        this.duration = duration;
        this.doctorAnalysis = doctorAnalysis;
        this.doctorAdvice = doctorAdvice;
        this.msgDirect = msgDirect;
        this.createTime = createTime;
        this.fromId = fromId;
        this.toId = toId;
        this.recordState = recordState;
        this.contentType = contentType;
        this.recordLastRspTime = recordLastRspTime;
        this.voiceDuration = voiceDuration;
        this.feedbackResource = feedbackResource;
        this.isVisiable = isVisiable;
        this.isWithDraw = isWithDraw;
    }

    /**
     * Call-based form that sets 11 fields, including callId. Its voiceDuration parameter is an int
     * widened into the long field, so durations above 2147483647 cannot pass through this
     * constructor. sheetId, sheetUuid, recordState and the doctor text fields stay 0 or null.
     */
    public ChatMsg(long msgId, long callId, int msgType, String msgContent, int msgDirect, String createTime, long fromId, long toId, int contentType, int voiceDuration, int isVisiable) {
        this.msgId = msgId;
        this.callId = callId;
        this.msgType = msgType;
        this.msgContent = msgContent;
        this.msgDirect = msgDirect;
        this.createTime = createTime;
        this.fromId = fromId;
        this.toId = toId;
        this.contentType = contentType;
        this.voiceDuration = voiceDuration;
        this.isVisiable = isVisiable;
    }

    /**
     * Like the call form, but sheetUuid takes the place of callId and recordState is added, for 12
     * fields. Here voiceDuration is already a long, and the extra argument keeps the two overloads
     * apart by count.
     */
    public ChatMsg(long msgId, String sheetUuid, int msgType, String msgContent, int msgDirect, String createTime, long fromId, long toId, int recordState, int contentType, long voiceDuration, int isVisiable) {
        this.msgId = msgId;
        this.sheetUuid = sheetUuid;
        this.msgType = msgType;
        this.msgContent = msgContent;
        this.msgDirect = msgDirect;
        this.createTime = createTime;
        this.fromId = fromId;
        this.toId = toId;
        this.recordState = recordState;
        this.contentType = contentType;
        this.voiceDuration = voiceDuration;
        this.isVisiable = isVisiable;
    }

    public long getCallId() {
        return callId;
    }

    public long getClientId() {
        return clientId;
    }

    public int getContentType() {
        return contentType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDoctorAdvice() {
        return doctorAdvice;
    }

    public String getDoctorAnalysis() {
        return doctorAnalysis;
    }

    public String getDuration() {
        return duration;
    }

    public String getFeedbackResource() {
        return feedbackResource;
    }

    public long getFromId() {
        return fromId;
    }

    public int getIsVisiable() {
        return isVisiable;
    }

    public int getIsWithDraw() {
        return isWithDraw;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public int getMsgDirect() {
        return msgDirect;
    }

    public long getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getPicList() {
        return picList;
    }

    public long getRecordLastRspTime() {
        return recordLastRspTime;
    }

    public int getRecordState() {
        return recordState;
    }

    public int getRecordType() {
        return recordType;
    }

    public long getSheetId() {
        return sheetId;
    }

    public String getSheetUuid() {
        return sheetUuid;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getSympList() {
        return sympList;
    }

    public long getToId() {
        return toId;
    }

    public long getVoiceDuration() {
        return voiceDuration;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDoctorAdvice(String doctorAdvice) {
        this.doctorAdvice = doctorAdvice;
    }

    public void setDoctorAnalysis(String doctorAnalysis) {
        this.doctorAnalysis = doctorAnalysis;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFeedbackResource(String feedbackResource) {
        this.feedbackResource = feedbackResource;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public void setIsVisiable(int isVisiable) {
        this.isVisiable = isVisiable;
    }

    public void setIsWithDraw(int isWithDraw) {
        this.isWithDraw = isWithDraw;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgDirect(int msgDirect) {
        this.msgDirect = msgDirect;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setPicList(String picList) {
        this.picList = picList;
    }

    public void setRecordLastRspTime(long recordLastRspTime) {
        this.recordLastRspTime = recordLastRspTime;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    public void setSheetUuid(String sheetUuid) {
        this.sheetUuid = sheetUuid;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSympList(String sympList) {
        this.sympList = sympList;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    /**
     * Takes a long, so it can store durations that the int parameter of the call-based constructor
     * cannot.
     */
    public void setVoiceDuration(long voiceDuration) {
        this.voiceDuration = voiceDuration;
    }
}
