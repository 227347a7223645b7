/*
 * Maps the tel_record table through ORMLite. Each row holds call, order, consulter and message
 * fields and is owned by a userId that must not be null. ORMLite takes each column name from its
 * field name because no columnName is given, and the String constants repeat those names so query
 * code can name columns without literals. The int constants are status codes. ORMLite builds an
 * empty bean and fills it when reading rows; callers build one through the 25-argument
 * constructor, then adjust fields through plain getters and setters before handing it back to a
 * DAO.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The table name comes from RECORD_TABLE, so changing that value makes ORMLite look for a
 * different table, and rows stored under the old name are no longer read. No serialVersionUID is
 * declared, so Java derives one from the class shape, and adding or removing a field breaks
 * reading objects serialized before the change.
 */
@DatabaseTable(tableName = RecordTelDbBean.RECORD_TABLE)
public class RecordTelDbBean implements Serializable {
    /**
     * Each constant below equals the name of a field in this class, which is also its column name;
     * renaming a field without updating its constant makes queries built with the constant point
     * at a missing column.
     */
    public static final String RECORD_TABLE = "tel_record";
    /**
     * Matches the generated _id field, so lookups by RECORD_ID use the key ORMLite assigns on
     * insert.
     */
    public static final String RECORD_ID = "_id";
    public static final String RECORD_USER_ID = "userId";

    public static final String RECORD_IS_VIP = "isVip";

    /**
     * The constant is spelled RECORD_IS_OEDER, but its value is the column recordIsOrder;
     * searching for the value, not the constant name, finds the field.
     */
    public static final String RECORD_IS_OEDER = "recordIsOrder";
    public static final String RECORD_UNREAD_COUNT = "unReadCount";
    public static final String RECORD_RECORD_SORT = "recordSort";
    public static final String RECORD_STATE = "recordState";
    public static final String RECORD_PATIENT_TYPE="patientType";
    public static final String RECORD_LAST_ACCESS_TIME = "lastAccessTime";
    public static final String RECORD_LAST_MSG = "lastMsg";
    public static final String RECORD_IS_SET_RED_POINT = "recordIsSetRedPoint";
    public static final String RECORD_LOCAL_CREATE_TIME = "recordLocalCreateTime";


    /**
     * Column names for the call and order data that the 25-argument constructor copies in.
     */
    public static final String RECORD_CALL_ID = "callId";
    public static final String RECORD_CLIENT_ID = "clientId";
    public static final String RECORD_CALLER_NICK_NAME = "callerNickName";
    public static final String RECORD_CALLER_HEAD_URL = "callerHeadUrl";
    public static final String RECORD_CALLER_CREATE_TIME = "callerCreateTime";
    public static final String RECORD_CALLDES = "callDes";
    public static final String RECORD_ORDER_STATUS = "orderStatus";
    public static final String RECORD_PHONE_STATUS = "phoneStatus";
    public static final String RECORD_CLIENT_ASSESSID = "clientAssessId";
    public static final String RECORD_EVALUATION = "evaluation";
    public static final String RECORD_CASE_DESC = "caseDesc";
    public static final String RECORD_PIC_LIST = "picList";
    public static final String RECORD_CAN_APPEAL = "canAppeal";
    public static final String RECORD_APPEAL_STATE = "appealState";
    public static final String RECORD_REFUND_REASON = "refundReason";
    public static final String RECORD_CONSULTER_NAME = "consulterName";
    public static final String RECORD_CALL_MONEY = "callMoney";
    public static final String RECORD_CALL_DURATION = "callDuration";
    public static final String RECORD_CONSULTER_DATE = "consulterDate";

    /**
     * Column names for the message fields, none of which the 25-argument constructor sets; they
     * stay null or 0 until their setters run.
     */
    public static final String RECORD_MSG_CONTENT = "msgContent";
    public static final String RECORD_MSG_FROM = "fromSelf";
    public static final String RECORD_MSG_TYPE = "msgType";
    public static final String RECORD_MSG_ISSENDOK = "isSendOk";
    public static final String RECORD_MSG_TIME = "msgTime";
    /**
     * Maps to the package-private field lastSeconed, spelled as it stands.
     */
    public static final String RECORD_MSG_IS_LASTSECONED = "lastSeconed";
    public static final String RECORD_MSG_IS_VISIABLE = "isVisiable";
    public static final String RECORD_MSG_CONTENT_TYPE = "contentType";

    public static final String RECORD_HANDLE_STATUS = "handleStatus";
    public static final String RECORD_COMPLAIN_REJECT_TITLE = "rejectTitle";
    public static final String RECORD_COMPLAIN_REJECT_REASON= "rejectReason";
    public static final String RECORD_CALL_REFUND_REASON = "callRefundReason";

    /**
     * These five constants have no RECORD_ prefix but still name columns of tel_record, e.g.
     * START_TIME is the long column startTime.
     */
    public static final String START_TIME = "startTime";
    public static final String ESTIMATED_DURATION = "estimatedDuration";
    public static final String RESERVATION_ID = "reservationId";
    public static final String REMAIN_DURATION = "remainDuration";
    public static final String RECORD_CONSULTER_ID = "consulterId";
    public static final String RECORD_CONSULTER_AVATAR = "consulterAvatar";
    public static final String RECORD_CONSULTER_AGE = "consulterAge";
    public static final String RECORD_CONSULTER_GENDER = "consulterGender";
    public static final String RECORD_CONSULTER_LOCATION = "consulterLocation";
    public static final String RECORD_CONSULTER_TYPE = "consulterType";
    public static final String RECORD_COUNT_DOWN_TIME_STATE = "countDownTimeState";


    /**
     * Codes 0 to 5 are consecutive. 3 and 4 are different codes even though both carry the same
     * note, so a test for 3 does not match a row holding 4.
     */
    public static final int CALL_STATUS_DEFAULT = 0;//默认状态
    public static final int CALL_STATUS_SERVER_FINISH = 1;//服务完成
    public static final int CALL_STATUS_APPEAL = 2;//申诉
    public static final int CALL_STATUS_RETURN_MONEY = 3;//退款
    public static final int CALL_STATUS_RETURN_MONEY_DONE = 4;//退款
    public static final int CALL_STATUS_REFER_FINISH = 5;//转诊结束

    /**
     * These codes are not ordered by stage: paid is 2, in service is 15 and finished is 3. A test
     * such as "status > paid" would treat in service and finished alike, so compare them for
     * equality only.
     */
    public static final int ORDER_STATUS_PAYED= 2;//支付完成
    public static final int ORDER_STATUS_IN_SERVICE = 15;//服务中
    public static final int ORDER_STATUS_SERVICE_FINISH = 3;//服务完成

    /**
     * Only these two phone codes are named here; any other int stored in phoneStatus is read back
     * unchanged.
     */
    public static final int PHONE_STATUS_FINISH = 6;//拨号完成
    public static final int PHONE_STATUS_DOCTOR_REFUSE = 5;//电话被拒接

    /**
     * ORMLite assigns this key on insert. A bean that has not been inserted yet holds 0.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    /**
     * Not null in the schema: inserting a bean whose userId is still null fails. The no-argument
     * constructor leaves it null.
     */
    @DatabaseField(canBeNull = false)
    private String userId;

    /**
     * Stored as an int, not a boolean, with 0 as the column default in the schema ORMLite creates.
     */
    @DatabaseField(canBeNull = true, defaultValue = "0")
    private int isVip;

    @DatabaseField(canBeNull = true, defaultValue = "0")
    private int recordIsOrder;  //电话没有
    /**
     * Column default is 0, and the constructor never sets it, so a newly built bean starts with 0
     * unread.
     */
    @DatabaseField(canBeNull = true,defaultValue = "0")
    private int unReadCount;
    @DatabaseField(canBeNull = true, defaultValue = "0")
    private int recordSort;

    /**
     * Not null with default 0, so every row has a state value even if no caller sets one.
     */
    @DatabaseField(canBeNull = false, defaultValue = "0")
    private int recordState;  // 0:普通；1: 删除

    @DatabaseField(canBeNull = true)
    private int patientType;

    /**
     * Kept as text, so SQL ordering on this column compares characters: "9" sorts after "10". Use
     * values of equal width for ordering to follow numbers.
     */
    @DatabaseField(canBeNull = true)
    private String lastAccessTime;

    @DatabaseField(canBeNull = true, defaultValue = "0")
    private int recordIsSetRedPoint;//电话没有
    /**
     * generatedId = false is the annotation default; this is an ordinary nullable text column.
     */
    @DatabaseField(generatedId = false, canBeNull = true)
    private String recordLocalCreateTime;//电话没有



    /**
     * callId and clientId use the column default 0, and a bean built with the no-argument
     * constructor also holds 0 here until set.
     */
    @DatabaseField(canBeNull = true,defaultValue = "0")
    private long callId;
    @DatabaseField(canBeNull = true,defaultValue = "0")
    private long clientId;
    @DatabaseField(canBeNull = true)
    private String callerNickName;
    @DatabaseField(canBeNull = true)
    private String callerHeadUrl;
    @DatabaseField(canBeNull = true)
    private String callerCreateTime;
    @DatabaseField(canBeNull = true)
    private String callDes;
    @DatabaseField(canBeNull = true)
    private int orderStatus;
    @DatabaseField(canBeNull = true)
    private String picList;
    @DatabaseField(canBeNull = true)
    private int phoneStatus;
    @DatabaseField(canBeNull = true)
    private int clientAssessId;
    @DatabaseField(canBeNull = true)
    private String evaluation;
    @DatabaseField(canBeNull = true)
    private String lastMsg;
    @DatabaseField(canBeNull = true)
    private String caseDesc;
    @DatabaseField(canBeNull = true)
    private long callDuration;
    /**
     * Money is stored as a String, so any arithmetic on it needs parsing first.
     */
    @DatabaseField(canBeNull = true)
    private String callMoney;
    @DatabaseField(canBeNull = true)
    private String callRefundReason;
    @DatabaseField(canBeNull = true)
    private int canAppeal;//是否可以申诉
    @DatabaseField(canBeNull = true)
    private int appealState;
    @DatabaseField(canBeNull = true)
    private String refundReason;
    @DatabaseField(canBeNull = true)
    private int handleStatus;

    @DatabaseField(canBeNull = true)
    private String rejectTitle;
    @DatabaseField(canBeNull = true)
    private String rejectReason;
    private int patientLabel;




    @DatabaseField(canBeNull = true)
    private long reservationId;
    /**
     * allergy and allergyState are columns without a name constant above, so queries on them must
     * spell "allergy" and "allergyState" directly.
     */
    @DatabaseField(canBeNull = true)
    private String allergy;//    患者过敏
    @DatabaseField(canBeNull = true)
    private int allergyState;
    /**
     * startTime, estimatedDuration and remainDuration are longs read back as stored; this class
     * does no arithmetic between them.
     */
    @DatabaseField(canBeNull = true)
    private long startTime;
    @DatabaseField(canBeNull = true)
    private long estimatedDuration;//预计接诊时间
    @DatabaseField(canBeNull = true)
    private long remainDuration;
    @DatabaseField(canBeNull = true)
    private int consulterId;
    @DatabaseField(canBeNull = true)
    private String consulterName;
    @DatabaseField(canBeNull = true)
    private String consulterAvatar;
    /**
     * Age is stored as text, so numeric comparisons on it in SQL compare characters, as with
     * lastAccessTime.
     */
    @DatabaseField(canBeNull = true)
    private String consulterAge;
    @DatabaseField(canBeNull = true)
    private int consulterGender;
    @DatabaseField(canBeNull = true)
    private String consulterLocation;
    @DatabaseField(canBeNull = true)
    private int consulterType;
    /**
     * Held as a String, not an int code.
     */
    @DatabaseField(canBeNull = true)
    private String countDownTimeState;


    @DatabaseField(canBeNull = true)
    private int msgType;
    @DatabaseField(canBeNull = true)
    private String msgTime;
    @DatabaseField(canBeNull = true)
    private String msgContent;
    @DatabaseField(canBeNull = true)
    private int fromSelf;
    @DatabaseField(canBeNull = true)
    private int contentType;
    /**
     * Column default 0, as with isVip.
     */
    @DatabaseField(canBeNull = true, defaultValue = "0")
    private int isVisiable;
    @DatabaseField(canBeNull = true)
    private String consulterDate;
    @DatabaseField(canBeNull = true)
    private int isSendOk;//0 success ; 1 failed
    @DatabaseField(canBeNull = true)
    String lastSeconed;



    /**
     * ORMLite needs a no-argument constructor to build a bean for each row it reads, then sets the
     * fields itself.
     */
    public RecordTelDbBean(){}

    /**
     * Copies the 25 arguments into fields. Everything else keeps the Java default: _id is 0 until
     * insert, recordState and unReadCount are 0, and the message, reservation, consulter and
     * allergy fields are null or 0. Argument order matters because many adjacent parameters share
     * a type, such as the run of Strings from rejectTitle to rejectReason, so swapped arguments
     * still compile.
     */
    public RecordTelDbBean(String userId, long clientId, long callId, String callerNickName, String callerHeadUrl,
                           String callerCreateTime, String callDes, int orderStatus, String picList, int phoneStatus, int clientAssessId, String evaluation,
                           String lastMsg,String caseDesc,long callDuration,String callMoney, String callRefundReason ,int canAppeal ,int appealState,
                           String refundReason,int handleStatus,String rejectTitle,String rejectReason,int isVip,int patientLabel) {
        this.userId = userId;
        this.clientId = clientId;
        this.callId = callId;
        this.callerNickName = callerNickName;
        this.callerHeadUrl = callerHeadUrl;
        this.callerCreateTime = callerCreateTime;
        this.callDes = callDes;
        this.orderStatus= orderStatus;
        this.picList = picList;
        this.phoneStatus = phoneStatus;
        this.clientAssessId = clientAssessId;
        this.evaluation = evaluation;
        this.lastMsg = lastMsg;
        this.caseDesc = caseDesc;
        this.callDuration = callDuration;
        this.callMoney = callMoney;
        this.callRefundReason = callRefundReason;
        this.canAppeal = canAppeal;
        this.appealState = appealState;
        this.refundReason = refundReason;
        this.handleStatus = handleStatus;
        this.rejectTitle = rejectTitle;
        this.rejectReason = rejectReason;
        this.isVip = isVip;
        // Assigned here but, as the field is not mapped, lost once the bean is saved and read
        // back.
        this.patientLabel = patientLabel;
    }

    public String getAllergy() {
        return allergy;
    }

    public int getAllergyState() {
        return allergyState;
    }

    public int getAppealState() {
        return appealState;
    }

    public String getCallDes() {
        return callDes;
    }

    public long getCallDuration() {
        return callDuration;
    }

    public long getCallId() {
        return callId;
    }

    public String getCallMoney() {
        return callMoney;
    }

    public String getCallRefundReason() {
        return callRefundReason;
    }

    public String getCallerCreateTime() {
        return callerCreateTime;
    }

    public String getCallerHeadUrl() {
        return callerHeadUrl;
    }

    public String getCallerNickName() {
        return callerNickName;
    }

    public int getCanAppeal() {
        return canAppeal;
    }

    public String getCaseDesc() {
        return caseDesc;
    }

    public int getClientAssessId() {
        return clientAssessId;
    }

    public long getClientId() {
        return clientId;
    }

    public String getConsulterAge() {
        return consulterAge;
    }

    public String getConsulterAvatar() {
        return consulterAvatar;
    }

    public String getConsulterDate() {
        return consulterDate;
    }

    public int getConsulterGender() {
        return consulterGender;
    }

    public int getConsulterId() {
        return consulterId;
    }

    public String getConsulterLocation() {
        return consulterLocation;
    }

    public String getConsulterName() {
        return consulterName;
    }

    public int getConsulterType() {
        return consulterType;
    }

    public int getContentType() {
        return contentType;
    }

    public String getCountDownTimeState() {
        return countDownTimeState;
    }

    public long getEstimatedDuration() {
        return estimatedDuration;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public int getFromSelf() {
        return fromSelf;
    }

    public int getHandleStatus() {
        return handleStatus;
    }

    public int getIsSendOk() {
        return isSendOk;
    }

    public int getIsVip() {
        return isVip;
    }

    public int getIsVisiable() {
        return isVisiable;
    }

    public String getLastAccessTime() {
        return lastAccessTime;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    /**
     * Returns the package-private lastSeconed field, which the 25-argument constructor does not
     * set; null until setLastSeconed runs or a row is loaded.
     */
    public String getLastSeconed() {
        return lastSeconed;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * For a bean loaded from the table this is always 0 unless set afterwards, since the field has
     * no column.
     */
    public int getPatientLabel() {
        return patientLabel;
    }

    public int getPatientType() {
        return patientType;
    }

    public int getPhoneStatus() {
        return phoneStatus;
    }

    public String getPicList() {
        return picList;
    }

    public int getRecordIsOrder() {
        return recordIsOrder;
    }

    public int getRecordIsSetRedPoint() {
        return recordIsSetRedPoint;
    }

    public String getRecordLocalCreateTime() {
        return recordLocalCreateTime;
    }

    public int getRecordSort() {
        return recordSort;
    }

    /**
     * Reads the not-null state column; the existing note gives the meaning of 0 and 1.
     */
    public int getRecordState() {
        return recordState;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public String getRejectTitle() {
        return rejectTitle;
    }

    public long getRemainDuration() {
        return remainDuration;
    }

    public long getReservationId() {
        return reservationId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    /**
     * Null on a bean from the no-argument constructor until setUserId runs.
     */
    public String getUserId() {
        return userId;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    public void setAllergyState(int allergyState) {
        this.allergyState = allergyState;
    }

    public void setAppealState(int appealState) {
        this.appealState = appealState;
    }

    public void setCallDes(String callDes) {
        this.callDes = callDes;
    }

    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public void setCallMoney(String callMoney) {
        this.callMoney = callMoney;
    }

    public void setCallRefundReason(String callRefundReason) {
        this.callRefundReason = callRefundReason;
    }

    public void setCallerCreateTime(String callerCreateTime) {
        this.callerCreateTime = callerCreateTime;
    }

    public void setCallerHeadUrl(String callerHeadUrl) {
        this.callerHeadUrl = callerHeadUrl;
    }

    public void setCallerNickName(String callerNickName) {
        this.callerNickName = callerNickName;
    }

    public void setCanAppeal(int canAppeal) {
        this.canAppeal = canAppeal;
    }

    public void setCaseDesc(String caseDesc) {
        this.caseDesc = caseDesc;
    }

    public void setClientAssessId(int clientAssessId) {
        this.clientAssessId = clientAssessId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setConsulterAge(String consulterAge) {
        this.consulterAge = consulterAge;
    }

    public void setConsulterAvatar(String consulterAvatar) {
        this.consulterAvatar = consulterAvatar;
    }

    public void setConsulterDate(String consulterDate) {
        this.consulterDate = consulterDate;
    }

    public void setConsulterGender(int consulterGender) {
        this.consulterGender = consulterGender;
    }

    public void setConsulterId(int consulterId) {
        this.consulterId = consulterId;
    }

    public void setConsulterLocation(String consulterLocation) {
        this.consulterLocation = consulterLocation;
    }

    public void setConsulterName(String consulterName) {
        this.consulterName = consulterName;
    }

    public void setConsulterType(int consulterType) {
        this.consulterType = consulterType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setCountDownTimeState(String countDownTimeState) {
        this.countDownTimeState = countDownTimeState;
    }

    public void setEstimatedDuration(long estimatedDuration) {
        this.estimatedDuration = estimatedDuration;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public void setFromSelf(int fromSelf) {
        this.fromSelf = fromSelf;
    }

    public void setHandleStatus(int handleStatus) {
        this.handleStatus = handleStatus;
    }

    public void setIsSendOk(int isSendOk) {
        this.isSendOk = isSendOk;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setIsVisiable(int isVisiable) {
        this.isVisiable = isVisiable;
    }

    public void setLastAccessTime(String lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setLastSeconed(String lastSeconed) {
        this.lastSeconed = lastSeconed;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Changes only the in-memory value; saving the bean does not store it.
     */
    public void setPatientLabel(int patientLabel) {
        this.patientLabel = patientLabel;
    }

    public void setPatientType(int patientType) {
        this.patientType = patientType;
    }

    public void setPhoneStatus(int phoneStatus) {
        this.phoneStatus = phoneStatus;
    }

    public void setPicList(String picList) {
        this.picList = picList;
    }

    public void setRecordIsOrder(int recordIsOrder) {
        this.recordIsOrder = recordIsOrder;
    }

    public void setRecordIsSetRedPoint(int recordIsSetRedPoint) {
        this.recordIsSetRedPoint = recordIsSetRedPoint;
    }

    public void setRecordLocalCreateTime(String recordLocalCreateTime) {
        this.recordLocalCreateTime = recordLocalCreateTime;
    }

    public void setRecordSort(int recordSort) {
        this.recordSort = recordSort;
    }

    /**
     * The column is not null, so any int is accepted here, and this setter does no range check
     * against the two documented values.
     */
    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public void setRejectTitle(String rejectTitle) {
        this.rejectTitle = rejectTitle;
    }

    public void setRemainDuration(long remainDuration) {
        this.remainDuration = remainDuration;
    }

    public void setReservationId(long reservationId) {
        this.reservationId = reservationId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Accepts any int, including negatives; no bound is enforced here or in the column.
     */
    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /**
     * Must be called before inserting a bean from the no-argument constructor, since userId is a
     * not-null column.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
