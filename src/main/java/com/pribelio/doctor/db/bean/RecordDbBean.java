/*
 * Describes one row of the ORMLite table "record" and carries some extra values that are never
 * stored. Each public String constant other than RECORD_TABLE holds the exact name of one
 * persisted field. ORMLite uses the field name as the column name when none is given, so these
 * constants can be used as column names in queries and updates. ORMLite builds objects through the
 * no-arg constructor and reads and writes the annotated fields directly. Fields without
 * @DatabaseField stay in memory and go only through Java serialization. The long constructor fills
 * most stored fields in one call and logs two of them.
 */
package com.pribelio.doctor.db.bean;

import com.pribelio.common.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 聊天记录bean类,用于存储数据库的实体bean
 */
@DatabaseTable(tableName = RecordDbBean.RECORD_TABLE)
public class RecordDbBean implements Serializable {
    /**
     * Same name as the generatedId field _id, so a lookup or delete by id can use this constant as
     * its column name.
     */
    public static final String RECORD_ID = "_id";
    public static final String RECORD_TABLE = "record";
    // 用户id
    public static final String RECORD_USERID = "userId";
    // 服务单id
    public static final String RECORD_SHEET_ID = "sheetId";
    // 未读数
    public static final String RECORD_UNREADCOUNT = "unReadCount";
    // 最近消息时间
    public static final String RECORD_LAST_ACCESS_TIME = "lastAccessTime";
    // 记录状态
    public static final String RECORD_STATE = "recordState";
    // 最近回复时间
    public static final String RECORD_LASTRSPTIME = "recordLastRspTime";
    // 点对点的朋友id
    public static final String RECORD_FRIENDCLIENDID = "friendCliendId";
    // 聊天内容
    public static final String RECORD_CONTENT = "recordContent";
    // 症状列表
    public static final String RECORD_SYMPLIST = "recordSympList";
    // 聊天图片列表
    public static final String RECORD_PICLIST = "recordPicList";
    // 开始时间
    public static final String RECORD_STARTTIME = "recordStartTime";
    // 聊天消息持续时间
    public static final String RECORD_DURATION = "recordDuration";
    // 聊天消息创建时间
    public static final String RECORD_CREATE_TIME = "recordCreateTime";
    // 我的好友头像
    public static final String RECORD_FRIEND_HEAD_IMG = "friendHeadImg";
    // 我的好友姓名
    public static final String RECORD_FRIEND_NAME = "friendName";
    //是否设置小红点
    public static final String RECORD_IS_SET_RED_POINT = "recordIsSetRedPoint";
    // 病情分析
    public static final String RECORD_DOCTOR_ANALYSIS = "doctorAnalysis";
    // 治疗建议
    public static final String RECORD_DOCTOR_ADVICE = "doctorAdvice";
    // 反馈进度
    public static final String RECORD_DOCTOR_FEEDBACK_RESOURCE = "feedbackResource";
    // 反馈进度草稿
    public static final String RECORD_DOCTOR_FEEDBACK_RESOURCE_DRAFT = "feedbackResourceDraft";
    /**
     * Column name of the package-private field lastSeconed; the value must stay equal to that
     * field's name because the field sets no columnName.
     */
    public static final String RECORD_MSG_IS_LASTSECONED = "lastSeconed";
    // 消息类型
     public static final String RECORD_MSG_TYPE = "msgType";
    // 消息时间字符
    public static final String RECORD_MSG_TIME = "msgTime";
    // 消息是否可见
    public static final String RECORD_MSG_IS_VISIABLE = "isVisiable";
    // 是否发送成功
    public static final String RECORD_MSG_ISSENDOK = "isSendOk";
    // 内容类型
    public static final String RECORD_MSG_CONTENT_TYPE = "contentType";
    // 是否撤回
    public static final String RECORD_MSG_IS_WITH_DRAW = "isWithDraw";
    // 是否已读
    public static final String RECORD_ISREAD = "recordIsRead";
    // 是否标记未读
    public static final String RECORD_MARK_UNREAD = "isMarkUnread";
    // 是否标记回复
    public static final String RECORD_IS_MARKED_REPLY = "isMarkedReply";
    // 本地创建的时间
    public static final String RECORD_LOCAL_CREATE_TIME = "recordLocalCreateTime";
    //消息内容
    public static final String RECORD_MSG_CONTENT = "msgContent";
    //评价标签列表
    public static final String RECORD_DOCTOR_EVALUATE_TAG_LIST = "evaluateTagList";

    /**
     * Static, so it returns the column name "msgTime", not the msgTime value of any record;
     * getMsgTime gives the value.
     */
    public static String getRecordMsgTime() {
        return RECORD_MSG_TIME;
    }

    //位置
    public static final String RECORD_LOCATION = "recordLocation";
    /**
     * Column name of recSpeed, which is one of the stored int rating fields near medicalLevel and
     * serviceAttitude.
     */
    public static final String RECORD_REC_SPEED = "recSpeed";
    /**
     * 宝宝性别
     */
    public static final String RECORD_BABY_GENDER = "recordBabyGender";
    /**
     * 宝妈年龄
     */
    public static final String RECORD_BABY_MOTHER_AGE = "recordbabyMotherAge";
    /**
     * 宝宝年龄
     */
    public static final String RECORD_BABY_AGE = "recordBabyAge";
    /**
     * 病人标签
     */
    public static final String RECORD_PATIENT_TYPE = "recordPatientType";
    /**
     * 是否允许申诉
     */
    public static final String RECORD_CAN_APPEAL = "canAppeal";
    /**
     * 评论
     */
    public static final String RECORD_COMMENT = "comment";
    /**
     * 是否点赞
     */
    public static final String RECORD_IS_PRAISE = "isPraise";
    /**
     * 是否自己发送
     */
    public static final String RECORD_MSG_FROM = "fromSelf";
    /**
     * 服务态度
     */
    public static final String RECORD_SERVICE_ATTITUDE = "serviceAttitude";
    /**
     * 解答专业性
     */
    public static final String RECORD_MEDICAL_LEVEL = "medicalLevel";
    /**
     * 评价ID
     */
    public static final String RECORD_CLIENT_ASSESSID = "clientAssessId";
    // 是否首次提问
    public static final String RECORD_IS_FIRST_QUESTION = "isFirstQuestion";
    // 评分
    public static final String RECORD_SCORE = "score";
    // 医生申诉状态
    public static final String RECORD_DOCTOR_APPEAL_STATE = "doctorAppealState";
    // 转诊信息
    public static final String RECORD_REFERRAL_INFO = "referralInfo";
    // 是否去过医院
    public static final String RECORD_BEEN_HOSPITAL = "beenHospital";
    // 是否可语音
    public static final String RECORD_CAN_VOICE = "canVoice";
    // 症状描述
    public static final String RECORD_SYMPTOMS = "symptoms";
    // 疾病描述
    public static final String RECORD_PROBLEM = "problem";
    // 投诉拒绝标题
    public static final String RECORD_COMPLAIN_REJECT_TITLE = "rejectTitle";
    // 投诉拒绝原因
    public static final String RECORD_COMPLAIN_REJECT_REASON = "rejectReason";
    // 联系人头像
    public static final String RECORD_CONSULTER_AVATAR = "consulterAvatar";
    // 联系人姓名
    public static final String RECORD_CONSULTER_NAME = "consulterName";
    // 联系人id
    public static final String RECORD_CONSULTER_ID = "consulterId";
    // 联系人类型
    public static final String RECORD_CONSULTER_TYPE = "consulterType";
    // 是否VIP
    public static final String RECORD_IS_VIP = "isVip";
    //过敏状态
    public static final String RECORD_ALLERGY_STATE = "allergyState";
    //过敏原
    public static final String RECORD_ALLERGY = "allergy";

    /**
     * The database assigns this key on insert and ORMLite writes it back into the object after
     * create; until then it reads 0.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    // 服务单id
    @DatabaseField(canBeNull = false)
    private long sheetId;

    /**
     * NOT NULL in a schema built from these annotations; as a primitive int it always has a value,
     * 0 unless set.
     */
    @DatabaseField(canBeNull = false)
    private int recordState;

    // 最近回复时间
    @DatabaseField(canBeNull = false)
    private long recordLastRspTime;

    // 服务单对应的用户id
    @DatabaseField(canBeNull = false)
    private String userId;

    /**
     * NOT NULL like sheetId; the long constructor always fills it from its friendCliendId
     * argument.
     */
    @DatabaseField(canBeNull = false)
    private long friendCliendId;

    // 内容
    @DatabaseField(canBeNull = true)
    private String recordContent;

    // 症状列表
    @DatabaseField(canBeNull = true)
    private String recordSympList;

    // 图片列表
    @DatabaseField(canBeNull = true)
    private String recordPicList;

    // 开始时间
    @DatabaseField(canBeNull = true)
    private String recordStartTime;

    // 持续时间
    @DatabaseField(canBeNull = true)
    private String recordDuration;

    // 创建时间
    @DatabaseField(canBeNull = false)
    private String recordCreateTime;

    // 好友头像
    @DatabaseField(canBeNull = true)
    private String friendHeadImg;

    // 好友姓名
    @DatabaseField(canBeNull = true)
    private String friendName;

    /**
     * Nullable text column; the long constructor fills it, and a null argument is stored as NULL.
     */
    @DatabaseField(canBeNull = true)
    private String doctorAnalysis;

    /**
     * Nullable text column filled by the long constructor beside doctorAnalysis.
     */
    @DatabaseField(canBeNull = true)
    private String doctorAdvice;

    /**
     * Set by the long constructor; its draft below is a separate column, so writing one never
     * changes the other.
     */
    @DatabaseField(canBeNull = true)
    private String feedbackResource;//反馈进度

    /**
     * The long constructor takes no draft argument, so this stays null until
     * setFeedbackResourceDraft is called.
     */
    @DatabaseField(canBeNull = true)
    private String feedbackResourceDraft;//反馈进度草稿

    /**
     * Stored as an int flag; the constructor copies its recordIsRead argument here.
     */
    @DatabaseField(canBeNull = true)
    private int recordIsRead;

    /**
     * Free-form location text; the constructor copies it unchanged.
     */
    @DatabaseField(canBeNull = true)
    private String recordLocation; //位置

    /**
     * defaultValue sets the column default in a schema ORMLite creates; a new Java object also
     * starts at 0, so an unset value is stored as 0 either way.
     */
    @DatabaseField(canBeNull = true, defaultValue = "0")
    private int canVoice;

    /**
     * Accessors are spread among the field declarations; ORMLite reads the fields directly, so
     * where they sit has no effect on mapping.
     */
    public int getCanVoice() {
        return canVoice;
    }

    public void setCanVoice(int canVoice) {
        this.canVoice = canVoice;
    }

    /**
     * Stored as an int, while baby age below is a String; the two need different handling when
     * read or compared.
     */
    @DatabaseField(canBeNull = true)
    private int recordBabyGender; //宝宝性别

    /**
     * An int age, copied from the constructor and included in its verbose log line.
     */
    @DatabaseField(canBeNull = true)
    private int recordbabyMotherAge; //宝妈年龄

    /**
     * Kept as a String, unlike the int mother age above; whatever text is passed is stored as is.
     */
    @DatabaseField(canBeNull = true)
    private String recordBabyAge; //宝宝年龄

    /**
     * Filled from the constructor parameter named patientType and read through
     * getRecordPatientType; patientLabel below is a separate field that is not stored.
     */
    @DatabaseField(canBeNull = true)
    private int recordPatientType; // 用户标签

    /**
     * Returns the stored isMarkUnread flag, which is declared further down near unReadCount.
     */
    public int getIsMarkUnread() {
        return isMarkUnread;
    }

    public void setIsMarkUnread(int isMarkUnread) {
        this.isMarkUnread = isMarkUnread;
    }

    /**
     * int flag stored as is; 0 unless given.
     */
    @DatabaseField(canBeNull = true)
    private int canAppeal; //是否允许申诉

    /**
     * Nullable text column; the separate lastComment field is not stored.
     */
    @DatabaseField(canBeNull = true)
    private String comment;

    /**
     * int flag copied from the constructor.
     */
    @DatabaseField(canBeNull = true)
    private int isPraise; // 是否点赞

    /**
     * One of several int rating values the long constructor takes in a row, next to medicalLevel
     * and serviceAttitude.
     */
    @DatabaseField(canBeNull = true)
    private int recSpeed;

    /**
     * int rating; it sits between other int parameters in the constructor, so a swapped argument
     * compiles without error.
     */
    @DatabaseField(canBeNull = true)
    private int medicalLevel;

    /**
     * int rating; the constructor takes it just before clientAssessId.
     */
    @DatabaseField(canBeNull = true)
    private int serviceAttitude;

    /**
     * Stored as an int, not a long like sheetId or friendCliendId.
     */
    @DatabaseField(canBeNull = true)
    private int clientAssessId; //Client_Assess_ID

    /**
     * int column; 0 when never set.
     */
    @DatabaseField(canBeNull = true)
    private int score;

    /**
     * int state copied from the constructor.
     */
    @DatabaseField(canBeNull = true)
    private int doctorAppealState;

    /**
     * Reads the stored isFirstQuestion flag declared just below.
     */
    public int getIsFirstQuestion() {
        return isFirstQuestion;
    }

    /**
     * The parameter is named firstQuestionSign but goes into isFirstQuestion.
     */
    public void setIsFirstQuestion(int firstQuestionSign) {
        this.isFirstQuestion = firstQuestionSign;
    }

    /**
     * Column default 0 matches the Java default, so an object that never set it stores 0.
     */
    @DatabaseField(canBeNull = true, defaultValue = "0")
    private int isFirstQuestion; // 是否首次提问

    private int itemType;

    /**
     * Nullable text column filled by the long constructor.
     */
    @DatabaseField(canBeNull = true)
    private String referralInfo;

    /**
     * Reads the stored recordIsSetRedPoint field declared below.
     */
    public int getRecordIsSetRedPoint() {
        return recordIsSetRedPoint;
    }

    /**
     * The only way to set this flag, since the long constructor leaves it at 0.
     */
    public void setRecordIsSetRedPoint(int recordIsSetRedPoint) {
        this.recordIsSetRedPoint = recordIsSetRedPoint;
    }

    /**
     * Stored int flag; the long constructor leaves it at 0.
     */
    @DatabaseField(canBeNull = true)
    private int recordIsSetRedPoint;

    /**
     * Column default 0, the same as the Java default.
     */
    @DatabaseField(canBeNull = true, defaultValue = "0")
    private int beenHospital;

    /**
     * Nullable text; the constructor fills it together with rejectReason.
     */
    @DatabaseField(canBeNull = true)
    private String rejectTitle;// 投诉拒绝标题

    /**
     * Nullable text filled in the constructor right after rejectTitle.
     */
    @DatabaseField(canBeNull = true)
    private String rejectReason;// 投诉拒绝原因

    /**
     * Nullable text column copied from the constructor.
     */
    @DatabaseField(canBeNull = true)
    private String symptoms;

    /**
     * Nullable text column copied from the constructor next to symptoms.
     */
    @DatabaseField(canBeNull = true)
    private String problem;

    /**
     * Not annotated, so not stored; the constructor sets it, but the same row read back gives 0.
     */
    private int patientLabel;  // 用户标签
    /**
     * Nullable text column copied from the constructor.
     */
    @DatabaseField(canBeNull = true)
    private String consulterName;// 联系人姓名
    /**
     * Nullable text column copied from the constructor.
     */
    @DatabaseField(canBeNull = true)
    private String consulterAvatar;// 联系人头像
    /**
     * Stored as an int; 0 when not given.
     */
    @DatabaseField(canBeNull = true)
    private int consulterId;// 联系人ID
    /**
     * Column default 0 in a schema built from this annotation.
     */
    @DatabaseField(canBeNull = true,defaultValue = "0")
    private int consulterType; // 联系人类型

    // 最近一次的评论
    private String lastComment;

    /**
     * Reads the stored contentType field declared below; the long constructor never sets it.
     */
    public int getContentType() {
        return contentType;
    }

    /**
     * The only way to set contentType, which the long constructor leaves at 0.
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * Stored int; toString prints it first.
     */
    @DatabaseField(canBeNull = true)
    private int contentType;//聊天内容类型

    /**
     * No access modifier, so code in this package can read and write it without the accessors.
     */
    @DatabaseField(canBeNull = true)
    String lastSeconed;
    // 消息类型
    @DatabaseField(canBeNull = true)
    private int msgType;
    // 消息时间
    @DatabaseField(canBeNull = true)
    private String msgTime;
    /**
     * Column default 0; the long constructor leaves it at 0.
     */
    @DatabaseField(canBeNull = true, defaultValue = "0")
    private int isVisiable;//是否是可见消息
    /**
     * Stored int flag; the long constructor leaves it at 0.
     */
    @DatabaseField(canBeNull = true)
    private int isSendOk;//是否成功发送
    /**
     * Stored int; the long constructor leaves it at 0.
     */
    @DatabaseField(canBeNull = true)
    private int fromSelf;
    /**
     * Column default 0; only setIsWithDraw changes it.
     */
    @DatabaseField(canBeNull = true, defaultValue = "0")
    private int isWithDraw;//是否撤回了消息
    /**
     * Stored int flag; only setIsMarkedReply changes it.
     */
    @DatabaseField(canBeNull = true)
    private int isMarkedReply;//是否标记了回复
    /**
     * Stored as text; the long constructor leaves it null.
     */
    @DatabaseField(canBeNull = true)
    private String recordLocalCreateTime;//本地创建时间

    /**
     * Column default 0; the constructor copies its isVip argument.
     */
    @DatabaseField(canBeNull = true,defaultValue = "0")
    private int isVip;

    /**
     * Returns 0 for an object that has not yet been inserted, then the generated key.
     */
    public int get_id() {
        return _id;
    }

    /**
     * ORMLite updates and deletes by this id, so changing it makes those calls act on a different
     * row.
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Reads a value that is never stored and lives only in this object.
     */
    public int getItemType() {
        return itemType;
    }

    /**
     * Sets only the in-memory value; saving the record does not store it.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * lastComment is not a column, so a record loaded from the table returns null here.
     */
    public String getLastComment() {
        return lastComment;
    }

    /**
     * Sets only the in-memory value; it is separate from the stored comment.
     */
    public void setLastComment(String lastComment) {
        this.lastComment = lastComment;
    }

    /**
     * Reads the stored flag that has column default 0.
     */
    public int getIsWithDraw() {
        return isWithDraw;
    }

    /**
     * The change reaches the table only after the object is saved through ORMLite.
     */
    public void setIsWithDraw(int isWithDraw) {
        this.isWithDraw = isWithDraw;

    }

    /**
     * Reads the stored isMarkedReply flag.
     */
    public int getIsMarkedReply() {
        return isMarkedReply;
    }

    /**
     * The change reaches the table only after the object is saved.
     */
    public void setIsMarkedReply(int isMarkedReply) {
        this.isMarkedReply = isMarkedReply;
    }

    /**
     * Reads the stored text; null unless set, since the constructor skips it.
     */
    public String getRecordLocalCreateTime() {
        return recordLocalCreateTime;
    }

    /**
     * Reads the stored consulterType, which has column default 0.
     */
    public int getConsulterType() {
        return consulterType;
    }

    /**
     * Sets the stored consulterType value.
     */
    public void setConsulterType(int consulterType) {
        this.consulterType = consulterType;
    }

    /**
     * Sets the stored text; the constructor never fills it.
     */
    public void setRecordLocalCreateTime(String recordLocalCreateTime) {
        this.recordLocalCreateTime = recordLocalCreateTime;
    }

    /**
     * Stored text column; the long constructor leaves it null.
     */
    @DatabaseField(canBeNull = true)
    private String msgContent; //聊天内容

    /**
     * sheetUUID is not a column, so the value lives only in memory.
     */
    public void setSheetUUID(String sheetUUID) {
        this.sheetUUID = sheetUUID;
    }

    /**
     * Returns null for any record loaded from the table until set again.
     */
    public String getSheetUUID() {
        return sheetUUID;
    }

    /**
     * Not annotated, so the table keeps only the numeric sheetId.
     */
    private String sheetUUID;


    /**
     * Returns the int mother age that the constructor copies and logs.
     */
    public int getRecordbabyMotherAge() {
        return recordbabyMotherAge;
    }

    /**
     * Sets the stored int mother age.
     */
    public void setRecordbabyMotherAge(int recordbabyMotherAge) {
        this.recordbabyMotherAge = recordbabyMotherAge;
    }

    /**
     * Returns the baby age as the stored String.
     */
    public String getRecordBabyAge() {
        return recordBabyAge;
    }

    /**
     * Sets the stored String baby age.
     */
    public void setRecordBabyAge(String recordBabyAge) {
        this.recordBabyAge = recordBabyAge;
    }

    /**
     * Reads the stored referral text.
     */
    public String getReferralInfo() {
        return referralInfo;
    }

    /**
     * Sets the stored referral text.
     */
    public void setReferralInfo(String referralInfo) {
        this.referralInfo = referralInfo;
    }

    /**
     * Stored int flag read by getIsMarkUnread above.
     */
    @DatabaseField(canBeNull = true)
    private int isMarkUnread;//是否标记过未读


    /**
     * NOT NULL int; the long constructor never sets it, so it stays 0 until setUnReadCount.
     */
    @DatabaseField(canBeNull = false)
    private int unReadCount;
    // 最近消息时间
    @DatabaseField(canBeNull = true)
    private String lastAccessTime;

    /**
     * Reads the stored int rating.
     */
    public int getMedicalLevel() {
        return medicalLevel;
    }

    /**
     * Sets the stored int rating.
     */
    public void setMedicalLevel(int medicalLevel) {
        this.medicalLevel = medicalLevel;
    }

    /**
     * Reads the stored int rating.
     */
    public int getServiceAttitude() {
        return serviceAttitude;
    }

    /**
     * Sets the stored int rating.
     */
    public void setServiceAttitude(int serviceAttitude) {
        this.serviceAttitude = serviceAttitude;
    }

    /**
     * Reads the stored int assessment id.
     */
    public int getClientAssessId() {
        return clientAssessId;
    }

    /**
     * Sets the stored int assessment id.
     */
    public void setClientAssessId(int clientAssessId) {
        this.clientAssessId = clientAssessId;
    }

    /**
     * Reads the stored recSpeed rating.
     */
    public int getRecSpeed() {
        return recSpeed;
    }

    /**
     * Sets the stored recSpeed rating.
     */
    public void setRecSpeed(int recSpeed) {
        this.recSpeed = recSpeed;
    }

    /**
     * ORMLite needs a no-arg constructor to build objects from query rows; without it, loading
     * records fails.
     */
    public RecordDbBean() {
    }

    /**
     * Arguments are positional and many adjacent ones are int, so a swapped pair compiles
     * silently. Unread count, last access time, the feedback draft, the red-point flag, the msg*
     * and isSendOk, fromSelf, isWithDraw and mark flags, contentType, lastSeconed and the unstored
     * extras are not parameters and keep 0 or null.
     */
    public RecordDbBean(long sheetId, int recordState, long recordLastRspTime,
                        String userId, long friendCliendId, String recordContent,
                        String recordSympList, String recordPicList,
                        String recordStartTime, String recordDuration,
                        String recordCreateTime, String friendHeadImg,
                        String friendName, String doctorAnalysis, String doctorAdvice, String feedbackResource,
                        int recordIsRead, String recordLocation,
                        int recordBabyGender, int recordbabyMotherAge, String recordBabyAge, int patientType,
                        int canAppeal, String comment, int
                                isPraise, int recSpeed, int
                                medicalLevel, int
                                serviceAttitude, int clientAssessId, int
                                score, int doctorAppealState, String evaluateTagList, String referralInfo, String rejectTitle, String rejectReason, int beenHospital,
                        String symptoms, String problem, String consulterName, String consulterAvatar, int consulterId,int consulterType, int canVoice, int isVip, int isFirstQuestion,
                        int allergyState, String allergy, int patientLabel) {
        // Calls Object's constructor, which the compiler would add anyway.
        super();
        this.sheetId = sheetId;
        this.recordState = recordState;
        this.recordLastRspTime = recordLastRspTime;
        // userId is a NOT NULL column, so a null here makes the insert fail wherever the table was
        // created from these annotations.
        this.userId = userId;
        this.friendCliendId = friendCliendId;
        this.recordContent = recordContent;
        this.recordSympList = recordSympList;
        this.recordPicList = recordPicList;
        this.recordStartTime = recordStartTime;
        this.recordDuration = recordDuration;
        // recordCreateTime is also NOT NULL, so the same rule holds for this argument.
        this.recordCreateTime = recordCreateTime;
        this.friendHeadImg = friendHeadImg;
        this.friendName = friendName;
        this.doctorAnalysis = doctorAnalysis;
        this.doctorAdvice = doctorAdvice;
        this.feedbackResource = feedbackResource;
        this.recordIsRead = recordIsRead;
        this.recordLocation = recordLocation;
        this.recordBabyGender = recordBabyGender;
        this.recordbabyMotherAge = recordbabyMotherAge;
        this.recordBabyAge = recordBabyAge;
        // The parameter patientType goes to recordPatientType; the last parameter, patientLabel,
        // goes to a separate unstored field.
        this.recordPatientType = patientType;
        this.canAppeal = canAppeal;
        this.comment = comment;
        this.isPraise = isPraise;
        this.recSpeed = recSpeed;
        this.medicalLevel = medicalLevel;
        this.serviceAttitude = serviceAttitude;
        this.clientAssessId = clientAssessId;
        this.score = score;
        this.doctorAppealState = doctorAppealState;
        // This field is declared further down next to its accessors, but it is still a stored
        // column.
        this.evaluateTagList = evaluateTagList;
        this.referralInfo = referralInfo;
        this.rejectTitle = rejectTitle;
        this.rejectReason = rejectReason;
        this.beenHospital = beenHospital;
        this.symptoms = symptoms;
        this.problem = problem;
        this.consulterName = consulterName;
        this.consulterAvatar = consulterAvatar;
        this.consulterId = consulterId;
        this.canVoice = canVoice;
        this.consulterType =consulterType;
        this.isVip = isVip;
        this.isFirstQuestion =isFirstQuestion ;
        this.allergyState = allergyState;
        this.allergy = allergy;
        // Kept only in memory, so it is lost when the row is read back.
        this.patientLabel = patientLabel;
        // The message string is built before the call whatever the log level; for example, mother
        // age 30 and baby age "2" give "recordbabyMotherAge:30,,,,,,,,,recordBabyAge:2".
        LogUtil.verbose("dev", "recordbabyMotherAge:" + recordbabyMotherAge + ",,,,,,,,,recordBabyAge:" + recordBabyAge);
    }

    /**
     * Like the other static getters below, it returns a column-name constant, not the value stored
     * in any record.
     */
    public static String getRecordFriendHeadImg() {
        return RECORD_FRIEND_HEAD_IMG;
    }

    public static String getRecordFriendName() {
        return RECORD_FRIEND_NAME;
    }

    public static String getRecordDoctorAdvice() {
        return RECORD_DOCTOR_ADVICE;
    }

    public static String getRecordDoctorAnalysis() {
        return RECORD_DOCTOR_ANALYSIS;
    }

    /**
     * Returns the column name "friendCliendId" for use in queries.
     */
    public static String getRecordFriendcliendid() {
        return RECORD_FRIENDCLIENDID;
    }

    public static String getRecordLastrsptime() {
        return RECORD_LASTRSPTIME;
    }

    public static String getRecordPiclist() {
        return RECORD_PICLIST;
    }

    public static String getRecordStarttime() {
        return RECORD_STARTTIME;
    }

    public static String getRecordSymplist() {
        return RECORD_SYMPLIST;
    }

    /**
     * Returns the name "unReadCount"; getUnReadCount returns the number.
     */
    public static String getRecordUnreadcount() {
        return RECORD_UNREADCOUNT;
    }

    public static String getRecordUserid() {
        return RECORD_USERID;
    }

    /**
     * Reads the NOT NULL long id.
     */
    public long getSheetId() {
        return sheetId;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    public int getRecordState() {
        return recordState;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    public long getRecordLastRspTime() {
        return recordLastRspTime;
    }

    public void setRecordLastRspTime(long recordLastRspTime) {
        this.recordLastRspTime = recordLastRspTime;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The parameter is named service_user_id but sets userId, which must not be null when saved.
     */
    public void setUserId(String service_user_id) {
        this.userId = service_user_id;
    }

    public long getFriendCliendId() {
        return friendCliendId;
    }

    public void setFriendCliendId(long friendCliendId) {
        this.friendCliendId = friendCliendId;
    }

    public String getRecordContent() {
        return recordContent;
    }

    public void setRecordContent(String recordContent) {
        this.recordContent = recordContent;
    }

    public String getRecordSympList() {
        return recordSympList;
    }

    public void setRecordSympList(String recordSympList) {
        this.recordSympList = recordSympList;
    }

    public String getRecordPicList() {
        return recordPicList;
    }

    public void setRecordPicList(String recordPicList) {
        this.recordPicList = recordPicList;
    }

    public String getRecordStartTime() {
        return recordStartTime;
    }

    public void setRecordStartTime(String recordStartTime) {
        this.recordStartTime = recordStartTime;
    }

    public String getRecordDuration() {
        return recordDuration;
    }

    public void setRecordDuration(String recordDuration) {
        this.recordDuration = recordDuration;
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

    public String getDoctorAnalysis() {
        return doctorAnalysis;
    }

    public void setDoctorAnalysis(String doctorAnalysis) {
        this.doctorAnalysis = doctorAnalysis;
    }

    public String getDoctorAdvice() {
        return doctorAdvice;
    }

    public void setDoctorAdvice(String doctorAdvice) {
        this.doctorAdvice = doctorAdvice;
    }

    public String getFeedbackResource() {
        return feedbackResource;
    }

    public void setFeedbackResource(String feedbackResource) {
        this.feedbackResource = feedbackResource;
    }

    /**
     * Returns the separate draft column, null unless set.
     */
    public String getFeedbackResourceDraft() {
        return feedbackResourceDraft;
    }

    public void setFeedbackResourceDraft(String feedbackResourceDraft) {
        this.feedbackResourceDraft = feedbackResourceDraft;
    }

    /**
     * 0 for a newly built record, since no constructor sets it.
     */
    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(String lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public String getRecordLocation() {
        return recordLocation;
    }

    public void setRecordLocation(String recordLocation) {
        this.recordLocation = recordLocation;
    }

    public int getRecordBabyGender() {
        return recordBabyGender;
    }

    public void setRecordBabyGender(int recordBabyGender) {
        this.recordBabyGender = recordBabyGender;
    }

    public int getCanAppeal() {
        return canAppeal;
    }

    public void setCanAppeal(int canAppeal) {
        this.canAppeal = canAppeal;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getDoctorAppealState() {
        return doctorAppealState;
    }

    public void setDoctorAppealState(int doctorAppealState) {
        this.doctorAppealState = doctorAppealState;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Reads the stored text that the constructor fills from evaluateTagList.
     */
    public String getEvaluateTagList() {
        return evaluateTagList;
    }

    public void setEvaluateTagList(String evaluateTagList) {
        this.evaluateTagList = evaluateTagList;
    }

    /**
     * Stored text column, even though it is declared far below the other stored fields.
     */
    @DatabaseField(canBeNull = true)
    private String evaluateTagList; // 评价标签列表

    /**
     * Column recordPatientType; not the same value as getPatientLabel.
     */
    public int getRecordPatientType() {
        return recordPatientType;
    }

    /**
     * The parameter patientType goes to recordPatientType.
     */
    public void setRecordPatientType(int patientType) {
        this.recordPatientType = patientType;
    }

    public int getRecordIsRead() {
        return recordIsRead;
    }

    public void setRecordIsRead(int recordIsRead) {
        this.recordIsRead = recordIsRead;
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

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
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

    public int getFromSelf() {
        return fromSelf;
    }

    public void setFromSelf(int fromSelf) {
        this.fromSelf = fromSelf;
    }

    /**
     * Reads the package-private stored field directly.
     */
    public String getLastSeconed() {
        return lastSeconed;
    }

    public void setLastSeconed(String lastSeconed) {
        this.lastSeconed = lastSeconed;
    }

    public int getBeenHospital() {
        return beenHospital;
    }

    public void setBeenHospital(int beenHospital) {
        this.beenHospital = beenHospital;
    }

    public String getSymptoms() {
        return symptoms;
    }

    public void setSymptoms(String symptoms) {
        this.symptoms = symptoms;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    /**
     * Returns the in-memory patientLabel, 0 for a loaded record.
     */
    public int getPatientLabel() {
        return patientLabel;
    }

    public void setPatientLabel(int patientLabel) {
        this.patientLabel = patientLabel;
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

    public int getConsulterId() {
        return consulterId;
    }

    public void setConsulterId(int consulterId) {
        this.consulterId = consulterId;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }
    public int getFbabyGender() {
        return fbabyGender;
    }

    public void setFbabyGender(int fbabyGender) {
        this.fbabyGender = fbabyGender;
    }
    public String getFfriendNickName() {
        return ffriendNickName;
    }

    public void setFfriendNickName(String ffriendNickName) {
        this.ffriendNickName = ffriendNickName;
    }

    public String getFfriendHeadImg() {
        return ffriendHeadImg;
    }

    public void setFfriendHeadImg(String ffriendHeadImg) {
        this.ffriendHeadImg = ffriendHeadImg;
    }

    public String getFfriendName() {
        return ffriendName;
    }

    public void setFfriendName(String ffriendName) {
        this.ffriendName = ffriendName;
    }

    public String getFbabyAge() {
        return fbabyAge;
    }

    public void setFbabyAge(String fbabyAge) {
        this.fbabyAge = fbabyAge;
    }

    /**
     * These five fields are only in memory; they are not columns and a loaded record has null or 0
     * in them.
     */
    private String ffriendNickName;
    private String ffriendHeadImg;
    private String ffriendName;
    private String fbabyAge;
    private int fbabyGender;

    /**
     * Reads the stored int with column default 0.
     */
    public int getAllergyState() {
        return allergyState;
    }

    /**
     * Sets the stored allergyState.
     */
    public void setAllergyState(int allergyState) {
        this.allergyState = allergyState;
    }

    /**
     * Reads the stored allergy text.
     */
    public String getAllergy() {
        return allergy;
    }

    /**
     * Sets the stored allergy text.
     */
    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    /**
     * Column default 0; the constructor copies its allergyState argument.
     */
    @DatabaseField(canBeNull = true,defaultValue = "0")
    private int allergyState;  //是否过敏
    /**
     * Nullable text column copied from the constructor.
     */
    @DatabaseField(canBeNull = true)
    private String allergy;   //过敏原

    /**
     * Prints only contentType, the baby and patient fields, symptoms, problem, the consulter id
     * and type, and two unstored f-prefixed fields. A null String is shown inside quotes, so a
     * null symptoms prints as symptoms='null'.
     */
    @Override
    public String toString() {
        return "RecordDbBean{" +
                "contentType=" + contentType +
                ", recordBabyGender=" + recordBabyGender +
                ", recordbabyMotherAge=" + recordbabyMotherAge +
                ", recordBabyAge='" + recordBabyAge + '\'' +
                ", recordPatientType=" + recordPatientType +
                ", symptoms='" + symptoms + '\'' +
                ", problem='" + problem + '\'' +
                ", consulterId=" + consulterId +
                ", consulterType=" + consulterType +

                ", fbabyAge='" + fbabyAge + '\'' +
                ", fbabyGender=" + fbabyGender +
                '}';
    }

}
