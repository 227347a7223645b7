/*
 * Maps one row of the ORMLite table "plan_record", tied to one clientId under the account userId.
 * The row holds message content, type, direction and send result, along with planCount,
 * unReadCount, recordIsSetRedPoint, recordState, timestamps and cached friend display data. No
 * field sets a columnName, so each constant must stay equal to its field name. The class has only
 * the implicit no-arg constructor, so callers fill a record through setters, and ORMLite assigns
 * _id on insert.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = RecordPlanDbBean.RECORD_TABLE)
public class RecordPlanDbBean implements Serializable {
	/**
	 * 聊天表
	 */
	public static final String RECORD_TABLE = "plan_record";

	/**
	 * CLIENT_ID lacks the RECORD_ prefix the other constants carry, so check both naming forms
	 * when renaming columns.
	 */
	public static final String RECORD_ID = "_id";
	public static final String RECORD_USERID = "userId";
	public static final String RECORD_PLAN_COUNT = "planCount";
	public static final String RECORD_MSG_CONTENT = "msgContent";  //记录内容
	public static final String RECORD_LAST_RSP_TIME = "recordLastRspTime"; //记录最后的时间
	public static final String RECORD_LOCAL_CREATE_TIME = "recordLocalCreateTime";     //本地时间
	public static final String RECORD_LAST_ACCESS_TIME = "lastAccessTime";
	public static final String CLIENT_ID = "clientId"; // 联系人id
	public static final String RECORD_MSG_DIRECT = "msgDirect";
	public static final String RECORD_UNREADCOUNT = "unReadCount";
	public static final String RECORD_MSG_TYPE = "msgType";
	public static final String RECORD_IS_SET_RED_POINT = "recordIsSetRedPoint";
	public static final String RECORD_STATE = "recordState";

	public static final String RECORD_MSG_STR = "msgStr";
	public static final String RECORD_IS_SENDOK = "isSendOk";

	public static final String RECORD_FRIEND_HEAD_IMG = "friendHeadImg";
	public static final String RECORD_FRIEND_NAME = "friendName"; // 病人名称
	public static final String RECORD_FRIEND_LOCATION = "friendLocation";

	/**
	 * The database generates this key on insert. Unlike the other beans, this class exposes it
	 * through get_id and set_id, so a loaded row's key can be read back.
	 */
	@DatabaseField(generatedId = true)
	private int _id;
	/**
	 * recordLastRspTime is a NOT NULL long, while lastAccessTime and recordLocalCreateTime are
	 * nullable strings. The three times are therefore stored in different forms and need
	 * conversion before they can be compared.
	 */
	@DatabaseField(canBeNull = false)
	private long recordLastRspTime;
    @DatabaseField(canBeNull = false)
    private String userId;  //所属医生


	@DatabaseField(canBeNull = false)
	private long clientId;  //病人clientid

	@DatabaseField(canBeNull = false)
	private int msgDirect;

	@DatabaseField(canBeNull = true)
	private String msgContent;
	
	/**
	 * The table declares a column default of 1 here, but an object created with new still holds 0
	 * in isSendOk until setIsSendOk is called.
	 */
	@DatabaseField(canBeNull = true, defaultValue = "1")
	private int isSendOk;
	
	@DatabaseField(canBeNull = false)
	private int planCount;
	
	@DatabaseField(canBeNull = true)
	private String friendHeadImg;
	
	@DatabaseField(canBeNull = true)
	private String friendName;
	
	@DatabaseField(canBeNull = true)
	private String friendLocation; 
	                                                                                       
	@DatabaseField(canBeNull = true)
	private String lastAccessTime;        //最后查看记录的时间

	@DatabaseField(canBeNull = true, defaultValue = "")
	private String msgStr;

    /**
     * The declared column default of 0 matches what an unset primitive int already holds.
     */
    @DatabaseField(canBeNull = true ,defaultValue = "0")
	private int msgType;
    
    /**
     * This column is declared nullable, but as a primitive int the field itself can never be null.
     */
    @DatabaseField(canBeNull = true)
	private int recordIsSetRedPoint;
    
    /**
     * unReadCount and recordState are NOT NULL, so an object created without setting them stores 0
     * for both.
     */
    @DatabaseField(canBeNull = false)
	private int unReadCount;
    
    @DatabaseField(canBeNull = false)
	private int recordState;
    
    @DatabaseField(canBeNull = true)
	private String recordLocalCreateTime;

	public long getClientId() {
		return clientId;
	}

	public String getFriendHeadImg() {
		return friendHeadImg;
	}

	public String getFriendLocation() {
		return friendLocation;
	}

	public String getFriendName() {
		return friendName;
	}

	public int getIsSendOk() {
		return isSendOk;
	}

	public String getLastAccessTime() {
		return lastAccessTime;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public int getMsgDirect() {
		return msgDirect;
	}

	public String getMsgStr() {
		return msgStr;
	}

	public int getMsgType() {
		return msgType;
	}

	public int getPlanCount() {
		return planCount;
	}

	public int getRecordIsSetRedPoint() {
		return recordIsSetRedPoint;
	}

	public long getRecordLastRspTime() {
		return recordLastRspTime;
	}

	public String getRecordLocalCreateTime() {
		return recordLocalCreateTime;
	}

	public int getRecordState() {
		return recordState;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public String getUserId() {
		return userId;
	}

	public int get_id() {
		return _id;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public void setFriendHeadImg(String friendHeadImg) {
		this.friendHeadImg = friendHeadImg;
	}

	public void setFriendLocation(String friendLocation) {
		this.friendLocation = friendLocation;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public void setIsSendOk(int isSendOk) {
		this.isSendOk = isSendOk;
	}

	public void setLastAccessTime(String lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setMsgDirect(int msgDirect) {
		this.msgDirect = msgDirect;
	}

	public void setMsgStr(String msgStr) {
		this.msgStr = msgStr;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setPlanCount(int planCount) {
		this.planCount = planCount;
	}

	public void setRecordIsSetRedPoint(int recordIsSetRedPoint) {
		this.recordIsSetRedPoint = recordIsSetRedPoint;
	}

	public void setRecordLastRspTime(long recordLastRspTime) {
		this.recordLastRspTime = recordLastRspTime;
	}

	public void setRecordLocalCreateTime(String recordLocalCreateTime) {
		this.recordLocalCreateTime = recordLocalCreateTime;
	}

	public void setRecordState(int recordState) {
		this.recordState = recordState;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * ORMLite update and delete by id use this value to find the row, so it must match the stored
	 * key.
	 */
	public void set_id(int _id) {
		this._id = _id;
	}

}
