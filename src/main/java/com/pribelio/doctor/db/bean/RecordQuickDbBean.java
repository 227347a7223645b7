/*
 * Holds one row of the ORMLite table quick_record: a condensed consultation-sheet record with the
 * latest message preview, patient and consulter details, evaluation scores, and complaint and
 * appeal state. The RECORD_* constants spell the column names, and because no @DatabaseField sets
 * a columnName, each column is named after its field. ORMLite builds instances through the
 * no-argument constructor and fills the fields when it reads rows. Application code builds a row
 * with one of the two long constructors, adjusts it through the setters, and then hands it to a
 * DAO. Two fields, patientLabel and currentOrderDuration, have no @DatabaseField, so they live
 * only in memory and read back as 0 from a query.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 精简后的Record的bean
 * 
 */
@DatabaseTable(tableName = RecordQuickDbBean.RECORD_TABLE)
public class RecordQuickDbBean implements Serializable {
	public static final String RECORD_TABLE = "quick_record";
	/**
	 * Matches the field _id, which is a generatedId column. The database assigns its value when
	 * the row is created, so both data constructors leave it at 0 until the insert returns.
	 */
	public static final String RECORD_ID = "_id";
	/**
	 * Every constant below must stay equal to the name of its field, because that field name is
	 * the column name. Renaming a field without its constant leaves queries built from the
	 * constant naming a column the table does not have.
	 */
	public static final String RECORD_SHEET_UUID = "sheetUuId";// 问诊单ID
	/**
	 * recordState is an int column declared canBeNull = false, so it always holds a number, 0 when
	 * nothing was assigned.
	 */
	public static final String RECORD_STATE = "recordState";// 当前问诊单状态
	/**
	 * userId is a String declared canBeNull = false, so the column is NOT NULL and inserting a row
	 * whose userId is null is refused by the database.
	 */
	public static final String RECORD_USERID = "userId";// 当前收件人ID
	/**
	 * The spelling here must stay identical to the field friendCliendId; changing only one of the
	 * two breaks lookups through this constant.
	 */
	public static final String RECORD_FRIENDCLIENDID = "friendCliendId";// 当前患者ID
	/**
	 * recordCreateTime is stored as a String and is NOT NULL, so both data constructors need a
	 * non-null value for it before the row is inserted.
	 */
	public static final String RECORD_CREATE_TIME = "recordCreateTime";// Record创建时间
	public static final String RECORD_FRIEND_HEAD_IMG = "friendHeadImg";// 好友头像地址
	public static final String RECORD_FRIEND_NAME = "friendName";// 当前好友名称
	public static final String RECORD_LOCATION = "recordLocation";
	/**
	 * evaluateStar is stored as text, not as a number, so comparisons against this column are
	 * string comparisons.
	 */
	public static final String RECORD_EVALUATE_STAR = "evaluateStar";
	/**
	 * unReadCount is a NOT NULL int that neither data constructor sets, so a newly built row
	 * starts with 0 unread until setUnReadCount is called.
	 */
	public static final String RECORD_UNREADCOUNT = "unReadCount";// 未读
	/**
	 * The message preview columns (msgContent through lastSeconed) are left null or 0 by both data
	 * constructors and are filled only through their setters.
	 */
	public static final String RECORD_MSG_CONTENT = "msgContent";// 消息内容
	public static final String RECORD_MSG_CONTENT_TYPE = "contentType";// 消息内容类型
	public static final String RECORD_MSG_TIME = "msgTime";// 消息时间
	public static final String RECORD_MSG_TYPE = "msgType";// 消息类型
	/**
	 * The isVisiable column carries defaultValue "0", which is also what Java gives an unset int
	 * field, so a row that never had it set reads as 0 either way.
	 */
	public static final String RECORD_MSG_IS_VISIABLE = "isVisiable";// 消息是否显示
	public static final String RECORD_MSG_ISSENDOK = "isSendOk";// 消息发送成功失败
	public static final String RECORD_MSG_FROM = "fromSelf";// 消息是否由自己发送
	/**
	 * lastSeconed is stored as a String, even though most other yes/no style fields in this class
	 * are ints.
	 */
	public static final String RECORD_MSG_IS_LASTSECONED = "lastSeconed";// 是否是最后一个语音节点
	public static final String RECORD_IS_MARKED_REPLY = "isMarkedReply";// 是否撕评
	/**
	 * lastAccessTime is nullable and set by no constructor, so it stays null until
	 * setLastAccessTime is called.
	 */
	public static final String RECORD_LAST_ACCESS_TIME = "lastAccessTime";//问诊单最后访问时间
    public static final String RECORD_CLIENT_ASSESSID = "clientAssessId";//用于记录当前订单的临床评估Id
	public static final String RECORD_IS_EVALUATED = "isEvaluated";//用于记录该问诊单是否已经评价
	/**
	 * The isVip column defaults to "0" in the table, and both data constructors overwrite it with
	 * the caller's value.
	 */
	public static final String RECORD_IS_VIP = "isVip";

	/**
	 * The evaluation group from score through recSpeed is filled only by the longer constructor or
	 * by the setters. The shorter constructor leaves all of these at 0 or null.
	 */
	public static final String RECORD_SCORE = "score";//用于记录问诊单评分
    public static final String RECORD_COMMENT = "comment";//用于记录问诊单评语
    public static final String RECORD_MEDICAL_LEVEL = "medicalLevel";//用于记录问诊单医疗水平评分
    public static final String RECORD_SERVICE_ATTITUDE = "serviceAttitude";//用于记录问诊单服务态度评分
    public static final String RECORD_REC_SPEED = "recSpeed";//用于记录问诊单康复速度评分

	/**
	 * The tag list is held as a single String column; this class does no splitting or joining of
	 * it.
	 */
	public static final String RECORD_DOCTOR_EVALUATE_TAG_LIST = "evaluateTagList";//用于记录医生对某个订单的评价列表

    /**
     * rejectTitle and rejectReason are nullable Strings that only the longer constructor sets.
     */
    public static final String RECORD_COMPLAIN_REJECT_TITLE = "rejectTitle";
    public static final String RECORD_COMPLAIN_REJECT_REASON = "rejectReason";

	/**
	 * The consulter columns appear in both data constructors, in the same relative order:
	 * consulterId, name, avatar, gender, age, date, type, then patientType.
	 */
	public static final String RECORD_PATIENT_TYPE = "patientType";
	public static final String RECORD_CONSULTER_ID = "consulterId";
	public static final String RECORD_CONSULTER_NAME = "consulterName";
	public static final String RECORD_CONSULTER_AVATAR = "consulterAvatar";
	public static final String RECORD_CONSULTER_GENDER = "consulterGender";
	/**
	 * consulterAge is stored as a String, while consulterGender and consulterType are ints.
	 */
	public static final String RECORD_CONSULTER_AGE = "consulterAge";
	public static final String RECORD_CONSULTER_DATE = "consulterDate";
	public static final String RECORD_CONSULTER_TYPE = "consulterType";
	/**
	 * Kept apart from recordCreateTime; neither constructor sets recordLocalCreateTime, so it
	 * stays null until its setter runs.
	 */
	public static final String RECORD_LOCAL_CREATE_TIME = "recordLocalCreateTime";//本地创建时间
	public static final String RECORD_IS_CANCEL="isCancel";
	/**
	 * Unlike most names here, this column name starts with "record", because it must equal the
	 * field recordIsSetRedPoint.
	 */
	public static final String RECORD_IS_SET_RED_POINT="recordIsSetRedPoint";//问诊单是否被设置为未读状态
	/**
	 * recordBeginTime is a long, whereas recordCreateTime and recordLocalCreateTime are Strings,
	 * so the three are not directly comparable without conversion.
	 */
	public static final String RECORD_BEGIN_TIME = "recordBeginTime";
	/**
	 * doctorAppealState is an int column set only by the longer constructor.
	 */
	public static final String RECORD_DOCTOR_APPEAL_STATE = "doctorAppealState";//用于记录医生申诉的状态
	/**
	 * diseasePicList is one nullable String column, even though it may describe several pictures.
	 */
	public static final String RECORD_DISEASE_PIC_LIST = "diseasePicList";//用于记录某个病历的所选到的病情描述图片
	public static final String RECORD_DISEASE_DESP = "diseaseDesp";//用于记录某个病历的病情描述
    public static final String RECORD_CASE_DESC = "caseDesc";
    /**
     * cancelType is set by neither data constructor and changes only through setCancelType.
     */
    public static final String RECORD_CANCEL_TYPE = "cancelType";
	public static final String RECORD_CAN_APPEAL = "canAppeal";
	public static final String RECORD_IS_PRAISE = "isPraise";
	public static final String RECORD_IS_PAID = "isPaid";
	public static final String RECORD_PATIENT_LABEL = "patientLabel";//患者标签
    /**
     * isFirstQuestion defaults to "0" in the table, and only the shorter constructor assigns it;
     * the longer one leaves it at 0.
     */
    public static final String RECORD_IS_FIRST_QUESTION = "isFirstQuestion";
    /**
     * 本地自增ID
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * 问诊单ID
     */
    @DatabaseField(canBeNull = false)
    private String sheetUuId;

    /**
     * 当前问诊单状态
     */
    @DatabaseField(canBeNull = false)
    private int recordState;

    /**
     * 当前收件人ID
     */
    @DatabaseField(canBeNull = false)
    private String userId;
    /**
     * 当前好友ID
     */
    @DatabaseField(canBeNull = false)
    private long friendCliendId;
    /**
     * Record创建时间
     */
    @DatabaseField(canBeNull = false)
    private String recordCreateTime;

    /**
     * 问诊单最后访问时间
     */
    @DatabaseField(canBeNull = true)
    private String lastAccessTime;
    /**
     * 好友头像
     */
    @DatabaseField(canBeNull = true)
    private String friendHeadImg;
    /**
     * 好友名称
     */
    @DatabaseField(canBeNull = true)
    private String friendName;

    /**
     * record上的位置
     */
    @DatabaseField(canBeNull = true)
    private String recordLocation;

    /**
     * 当前好友评分
     */
    @DatabaseField(canBeNull = true)
    private String evaluateStar;

    /**
     * 未读
     */
    @DatabaseField(canBeNull = false)
    private int unReadCount;

    /**
     * 消息时间
     */
    @DatabaseField(canBeNull = true)
    private String msgTime;

    /**
     * 消息内容
     */
    @DatabaseField(canBeNull = true)
    private String msgContent;
    /**
     * 消息内容类型
     */
    @DatabaseField(canBeNull = true)
    private int contentType;

    /**
     * 消息类型
     */
    @DatabaseField(canBeNull = true)
    private int msgType;
    /**
     * 消息是否显示
     */
    @DatabaseField(canBeNull = true, defaultValue = "0")
    private int isVisiable;
    /**
     * 消息发送成功失败
     */
    @DatabaseField(canBeNull = true)
    private int isSendOk;
    /**
     * 消息是否由自己发送
     */
    @DatabaseField(canBeNull = true)
    private int fromSelf;
    /**
     * 是否是最后一个语音节点
     */
    @DatabaseField(canBeNull = true)
    String lastSeconed;
    /**
     * 是否是撕评
     */
    @DatabaseField(canBeNull = true)
    private int isMarkedReply;

    /**
     * 当前问诊单的临床评估ID
     */
    @DatabaseField(canBeNull = true)
    private int clientAssessId;

    /**
     * 当前问诊单是否已经评价
     */
    @DatabaseField(canBeNull = true)
    private int isEvaluated;

    /**
     * 当前问诊单评分
     */
    @DatabaseField(canBeNull = true)
    private int score;

    /**
     * 当前问诊单评语
     */
    @DatabaseField(canBeNull = true)
    private String comment;

    /**
     * 当前问诊单医疗水平评分
     */
    @DatabaseField(canBeNull = true)
    private int medicalLevel;

    /**
     * 当前问诊单服务态度评分
     */
    @DatabaseField(canBeNull = true)
    private int serviceAttitude;

    /**
     * 当前问诊单康复速度评分
     */
    @DatabaseField(canBeNull = true)
    private int recSpeed;

    /**
     * 当前问诊单医生对该订单的评价列表
     */
    @DatabaseField(canBeNull = true)
    private String evaluateTagList;

    /**
     * 当前问诊单的投诉驳回标题
     */
    @DatabaseField(canBeNull = true)
    private String rejectTitle;

    /**
     * 当前问诊单的投诉驳回的详细原因
     */
    @DatabaseField(canBeNull = true)
    private String rejectReason;

    /**
     * 医生申诉的状态
     */
    @DatabaseField(canBeNull = true)
    private int doctorAppealState;
    /**
     * 当前问诊单是否取消
     */
    @DatabaseField(canBeNull = true)
    private int isCancel;
    /**
     * 当前问诊单是否被设置为未读
     */
    @DatabaseField(canBeNull = true)
    private int recordIsSetRedPoint;

    /**
     * 当前问诊单开始时间
     */
    @DatabaseField(canBeNull = true)
    private long recordBeginTime;
    /**
     * 当前记录本地创建时间
     */
    @DatabaseField(canBeNull = true)
    private String recordLocalCreateTime;

    /**
     * 添加人病人类型
     */
    @DatabaseField(canBeNull = true)
    private int patientType;
    /**
     * 添加人ID
     */
    @DatabaseField(canBeNull = true)
    private int consulterId;
    /**
     * 添加人姓名
     */
    @DatabaseField(canBeNull = true)
    private String consulterName;
    /**
     * 添加人头像
     */
    @DatabaseField(canBeNull = true)
    private String consulterAvatar;
    /**
     * 添加人性别
     */
    @DatabaseField(canBeNull = true)
    private int consulterGender;
    /**
     * 添加人年龄
     */
    @DatabaseField(canBeNull = true)
    private String consulterAge;
    /**
     * 添加人出生日期
     */
    @DatabaseField(canBeNull = true)
    private String consulterDate;

    /**
     * 添加人标签类型
     */
    @DatabaseField(canBeNull = true)
    private int consulterType;

    /**
     * 取消类型
     */
    @DatabaseField(canBeNull = true)
    private int cancelType;

    /**
     * 是否是会员订单
     */
    @DatabaseField(canBeNull = true,defaultValue = "0")
    private int isVip;

    /**
     * 病情描述图片
     */
    @DatabaseField(canBeNull = true)
    private String diseasePicList;
    /**
     * 病情描述
     */
    @DatabaseField(canBeNull = true)
    private String diseaseDesp;

    /**
     * 患者病例描述
     */
    @DatabaseField(canBeNull = true)
    private String caseDesc;

    /**
     * 过敏史
     */

    @DatabaseField(canBeNull = true,defaultValue = "0")
    private int allergyState;

    /**
     * allergy and allergyState have no RECORD_ constant, so a query that filters on them has to
     * spell the field names "allergy" and "allergyState" directly.
     */
    @DatabaseField(canBeNull = true)
    private String allergy;

    /**
     * 患者标签
     */
    private int patientLabel;

    /**
     * 判断是否是第一条
     */
    @DatabaseField(canBeNull = true,defaultValue = "0")
    private int isFirstQuestion;

    /**
     * 当前问诊单剩余的可显示时长
     */
    private long currentOrderDuration;
    /**
     * 当前问诊单是否可以申诉
     */
    @DatabaseField(canBeNull = true)
    private int canAppeal;

    /**
     * isPraise is assigned only by the longer constructor; rows built with the shorter one hold 0
     * until setIsPraise is called.
     */
    @DatabaseField(canBeNull = true)
    private int isPraise;

    /**
     * isPaid is assigned by both data constructors, at the same position right after isEvaluated.
     */
    @DatabaseField(canBeNull = true)
    private int isPaid;



    /**
     * ORMLite needs this no-argument constructor to create an object for each row it reads;
     * removing it breaks every query that returns this type.
     */
    public RecordQuickDbBean(){

    }

    /**
     * Takes 27 arguments and sets only those fields. The message, evaluation, appeal and complaint
     * fields stay 0 or null, and _id stays 0 until the DAO inserts the row. Several neighbouring
     * parameters share a type, such as friendHeadImg, friendName, recordLocation and evaluateStar,
     * or consulterAge and consulterDate, so swapped arguments still compile and silently land in
     * the wrong columns.
     */
    public RecordQuickDbBean(String sheetUuId, int recordState, String userId,
                             long friendCliendId, String recordCreateTime, String friendHeadImg,
                             String friendName, String recordLocation, String evaluateStar,
                             long currentOrderDuration, int isEvaluated, int isPaid,
                             int consulterId, String consulterName, String consulterAvatar,
                             int consulterGender, String consulterAge, String consulterDate,
                             int consulterType, int patientType, int isVip,
                             String diseasePicList, String diseaseDesp, int isFirstQuestion,
                             String caseDesc,int allergyState,String allergy) {
        super();
        this.sheetUuId = sheetUuId;
        this.recordState = recordState;
        this.userId = userId;
        this.friendCliendId = friendCliendId;
        this.recordCreateTime = recordCreateTime;
        this.friendHeadImg = friendHeadImg;
        this.friendName = friendName;
        this.recordLocation = recordLocation;
        this.evaluateStar = evaluateStar;
        // currentOrderDuration is kept only in memory, because it has no @DatabaseField; it is
        // lost when this object is stored and read back.
        this.currentOrderDuration = currentOrderDuration;
        this.isEvaluated = isEvaluated;
        this.isPaid = isPaid;
        this.consulterId = consulterId;
        this.consulterName = consulterName;
        this.consulterAvatar = consulterAvatar;
        this.consulterGender = consulterGender;
        this.consulterAge = consulterAge;
        this.consulterDate = consulterDate;
        this.consulterType = consulterType;
        this.patientType = patientType;
        this.isVip = isVip;
        this.diseasePicList = diseasePicList;
        this.diseaseDesp = diseaseDesp;
        // Only this constructor sets isFirstQuestion; the longer one leaves it at 0.
        this.isFirstQuestion = isFirstQuestion;
        this.caseDesc = caseDesc;
        // allergyState and allergy sit at the end of both data constructors, just before
        // patientLabel in the longer one.
        this.allergyState = allergyState;
        this.allergy = allergy;
    }

    /**
     * Takes 39 arguments, adding the evaluation, appeal and complaint fields and patientLabel, but
     * leaves out isFirstQuestion. As with the shorter constructor, runs of int and String
     * parameters in a row mean an argument out of place still compiles.
     */
    public RecordQuickDbBean(String sheetUuId, int recordState, String userId,
                             long friendCliendId, String recordCreateTime, String friendHeadImg,
                             String friendName, String recordLocation, String evaluateStar,
                             long currentOrderDuration, int isEvaluated, int isPaid, int canAppeal,
                             String comment, int isPraise, int recSpeed, int medicalLevel,
                             int serviceAttitude, int clientAssessId, int score,
                             int doctorAppealState, String evaluateTagList, String rejectTitle,
                             String rejectReason, int consulterId, String consulterName,
                             String consulterAvatar, int consulterGender, String consulterAge,
                             String consulterDate, int consulterType, int patientType, int isVip,
                             String diseasePicList, String diseaseDesp, String caseDesc,
                             int allergyState, String allergy, int patientLabel) {

        this.sheetUuId = sheetUuId;
        this.recordState = recordState;
        this.userId = userId;
        this.friendCliendId = friendCliendId;
        this.recordCreateTime = recordCreateTime;
        this.friendHeadImg = friendHeadImg;
        this.friendName = friendName;
        this.recordLocation = recordLocation;
        this.evaluateStar = evaluateStar;
        this.currentOrderDuration = currentOrderDuration;
        this.isEvaluated = isEvaluated;
        this.isPaid = isPaid;
        // canAppeal, comment and isPraise are set only here; the shorter constructor does not take
        // them.
        this.canAppeal = canAppeal;
        this.comment = comment;
        this.isPraise = isPraise;
        this.recSpeed = recSpeed;
        this.medicalLevel = medicalLevel;
        this.serviceAttitude = serviceAttitude;
        // clientAssessId is an int, so a missing assessment id reads as 0 rather than null.
        this.clientAssessId = clientAssessId;
        this.score = score;
        this.doctorAppealState = doctorAppealState;
        this.evaluateTagList = evaluateTagList;
        this.rejectTitle = rejectTitle;
        this.rejectReason = rejectReason;
        this.consulterId = consulterId;
        this.consulterName = consulterName;
        this.consulterAvatar = consulterAvatar;
        this.consulterGender = consulterGender;
        this.consulterAge = consulterAge;
        this.consulterDate = consulterDate;
        this.consulterType = consulterType;
        this.patientType = patientType;
        this.isVip = isVip;
        this.diseasePicList = diseasePicList;
        this.diseaseDesp = diseaseDesp;
        this.caseDesc = caseDesc;
        this.allergyState = allergyState;
        this.allergy = allergy;
        // patientLabel is assigned here only, and it stays in memory because the field is not
        // persisted.
        this.patientLabel = patientLabel;

    }

    public String getSheetUuId() {
        return sheetUuId;
    }

    public void setSheetUuId(String sheetUuId) {
        this.sheetUuId = sheetUuId;
    }

    public int getRecordState() {
        return recordState;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getFriendCliendId() {
        return friendCliendId;
    }

    public void setFriendCliendId(long friendCliendId) {
        this.friendCliendId = friendCliendId;
    }

    public String getRecordCreateTime() {
        return recordCreateTime;
    }

    public void setRecordCreateTime(String recordCreateTime) {
        this.recordCreateTime = recordCreateTime;
    }

    public String getFriendHeadImg() {
        return friendHeadImg;
    }

    public void setFriendHeadImg(String friendHeadImg) {
        this.friendHeadImg = friendHeadImg;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getRecordLocation() {
        return recordLocation;
    }

    public void setRecordLocation(String recordLocation) {
        this.recordLocation = recordLocation;
    }

    /**
     * Returns 0 for a row that never had its unread count set, since neither data constructor
     * assigns it.
     */
    public int getUnReadCount() {
        return unReadCount;
    }

    /**
     * The parameter name differs only in letter case from the field, so the assignment goes
     * through this.
     */
    public void setUnReadCount(int unreadCount) {
        this.unReadCount = unreadCount;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns 0 until setRecordBeginTime runs, because no constructor sets this field.
     */
    public long getRecordBeginTime() {
        return recordBeginTime;
    }

    public void setRecordBeginTime(long recordBeginTime) {
        this.recordBeginTime = recordBeginTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * Returns 0 before the row is inserted; after ORMLite creates the row, the field holds the
     * database-generated id.
     */
    public int get_id() {
        return _id;
    }

    /**
     * ORMLite uses this id to choose the row that an update or delete targets, so changing it
     * makes those calls act on a different row.
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    public String getEvaluateStar() {
        return evaluateStar;
    }

    /**
     * Accepts any text; no numeric check is made before it is stored in the evaluateStar column.
     */
    public void setEvaluateStar(String evaluateStar) {
        this.evaluateStar = evaluateStar;
    }

    public int getIsVisiable() {
        return isVisiable;
    }

    public void setIsVisiable(int isVisiable) {
        this.isVisiable = isVisiable;
    }

    public int getIsSendOk() {
        return isSendOk;
    }

    public void setIsSendOk(int isSendOk) {
        this.isSendOk = isSendOk;
    }

    /**
     * These static getters return the same column-name constants declared above, and only a few of
     * the columns have one.
     */
    public static String getRecordUserid() {
        return RECORD_USERID;
    }

    public static String getRecordFriendcliendid() {
        return RECORD_FRIENDCLIENDID;
    }

    public static String getRecordFriendHeadImg() {
        return RECORD_FRIEND_HEAD_IMG;
    }

    public static String getRecordFriendName() {
        return RECORD_FRIEND_NAME;
    }

    public static String getRecordUnreadcount() {
        return RECORD_UNREADCOUNT;
    }

    public static String getRecordMsgTime() {
        return RECORD_MSG_TIME;
    }

    public int getFromSelf() {
        return fromSelf;
    }

    public void setFromSelf(int fromSelf) {
        this.fromSelf = fromSelf;
    }

    /**
     * Returns the stored String as-is, or null when it was never set.
     */
    public String getLastSeconed() {
        return lastSeconed;
    }

    public void setLastSeconed(String lastSeconed) {
        this.lastSeconed = lastSeconed;
    }

    public int getIsMarkedReply() {
        return isMarkedReply;
    }

    public void setIsMarkedReply(int isMarkedReply) {
        this.isMarkedReply = isMarkedReply;
    }

    public String getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(String lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    /**
     * Returns 0 both when no clinical assessment id was given and when 0 was stored.
     */
    public int getClientAssessId() {
        return clientAssessId;
    }

    public void setClientAssessId(int clientAssessId) {
        this.clientAssessId = clientAssessId;
    }

    public int getIsEvaluated() {
        return isEvaluated;
    }

    public void setIsEvaluated(int isEvaluated) {
        this.isEvaluated = isEvaluated;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getMedicalLevel() {
        return medicalLevel;
    }

    public void setMedicalLevel(int medicalLevel) {
        this.medicalLevel = medicalLevel;
    }

    public int getServiceAttitude() {
        return serviceAttitude;
    }

    public void setServiceAttitude(int serviceAttitude) {
        this.serviceAttitude = serviceAttitude;
    }

    public int getRecSpeed() {
        return recSpeed;
    }

    public void setRecSpeed(int recSpeed) {
        this.recSpeed = recSpeed;
    }

    public String getEvaluateTagList() {
        return evaluateTagList;
    }

    /**
     * Stores the text exactly as given; any list structure is left to the caller.
     */
    public void setEvaluateTagList(String evaluateTagList) {
        this.evaluateTagList = evaluateTagList;
    }

    public String getRejectTitle() {
        return rejectTitle;
    }

    public void setRejectTitle(String rejectTitle) {
        this.rejectTitle = rejectTitle;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public int getPatientType() {
        return patientType;
    }

    public void setPatientType(int patientType) {
        this.patientType = patientType;
    }

    public int getConsulterId() {
        return consulterId;
    }

    public void setConsulterId(int consulterId) {
        this.consulterId = consulterId;
    }

    public String getConsulterName() {
        return consulterName;
    }

    public void setConsulterName(String consulterName) {
        this.consulterName = consulterName;
    }

    public String getConsulterAvatar() {
        return consulterAvatar;
    }

    public void setConsulterAvatar(String consulterAvatar) {
        this.consulterAvatar = consulterAvatar;
    }

    public int getConsulterGender() {
        return consulterGender;
    }

    public void setConsulterGender(int consulterGender) {
        this.consulterGender = consulterGender;
    }

    public String getConsulterAge() {
        return consulterAge;
    }

    public void setConsulterAge(String consulterAge) {
        this.consulterAge = consulterAge;
    }

    public String getConsulterDate() {
        return consulterDate;
    }

    public void setConsulterDate(String consulterDate) {
        this.consulterDate = consulterDate;
    }

    public int getConsulterType() {
        return consulterType;
    }

    public void setConsulterType(int consulterType) {
        this.consulterType = consulterType;
    }

    public int getCancelType() {
        return cancelType;
    }

    public void setCancelType(int cancelType) {
        this.cancelType = cancelType;
    }

    public int getIsCancel() {
        return isCancel;
    }

    public void setIsCancel(int isCancel) {
        this.isCancel = isCancel;
    }

    /**
     * Returns null until setRecordLocalCreateTime is called, since no constructor fills this
     * field.
     */
    public String getRecordLocalCreateTime() {
        return recordLocalCreateTime;
    }

    public void setRecordLocalCreateTime(String recordLocalCreateTime) {
        this.recordLocalCreateTime = recordLocalCreateTime;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getDoctorAppealState() {
        return doctorAppealState;
    }

    public void setDoctorAppealState(int doctorAppealState) {
        this.doctorAppealState = doctorAppealState;
    }

    public String getDiseasePicList() {
        return diseasePicList;
    }

    public void setDiseasePicList(String diseasePicList) {
        this.diseasePicList = diseasePicList;
    }

    public String getDiseaseDesp() {
        return diseaseDesp;
    }

    public void setDiseaseDesp(String diseaseDesp) {
        this.diseaseDesp = diseaseDesp;
    }

    public int getRecordIsSetRedPoint() {
        return recordIsSetRedPoint;
    }

    public void setRecordIsSetRedPoint(int recordIsSetRedPoint) {
        this.recordIsSetRedPoint = recordIsSetRedPoint;
    }

    /**
     * Returns 0 for rows built with the longer constructor, which does not take this value, and
     * for older rows that rely on the column default "0".
     */
    public int getIsFirstQuestion() {
        return isFirstQuestion;
    }

    public void setIsFirstQuestion(int isFirstQuestion) {
        this.isFirstQuestion = isFirstQuestion;
    }

    public String getCaseDesc() {
        return caseDesc;
    }

    public void setCaseDesc(String caseDesc) {
        this.caseDesc = caseDesc;
    }

    /**
     * Reflects the allergyState column, whose default is "0" for rows inserted without it.
     */
    public int getAllergyState() {
        return allergyState;
    }

    public void setAllergyState(int allergyState) {
        this.allergyState = allergyState;
    }

    public String getAllergy() {
        return allergy;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    /**
     * Returns 0 on any object read from the database, because patientLabel has no column and
     * ORMLite never fills it.
     */
    public int getPatientLabel() {
        return patientLabel;
    }

    public void setPatientLabel(int patientLabel) {
        this.patientLabel = patientLabel;
    }

    /**
     * Like patientLabel, this value is not stored, so it is 0 on objects that come from a query.
     */
    public long getCurrentOrderDuration() {
        return currentOrderDuration;
    }

    /**
     * Setting this affects only the current object; a later DAO update does not write it.
     */
    public void setCurrentOrderDuration(long currentOrderDuration) {
        this.currentOrderDuration = currentOrderDuration;
    }

    /**
     * Returns 0 for rows built with the shorter constructor, which does not take canAppeal.
     */
    public int getCanAppeal() {
        return canAppeal;
    }

    public void setCanAppeal(int canAppeal) {
        this.canAppeal = canAppeal;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    /**
     * Both data constructors set isPaid, so it is 0 only when the caller passed 0 or the object
     * came from the no-argument constructor without a stored value.
     */
    public int getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(int isPaid) {
        this.isPaid = isPaid;
    }
}
