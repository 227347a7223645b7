/*
 * Maps one row of the ORMLite table "friends". Each row is a contact entry owned by the account in
 * userId and carries identifiers, display fields and baby-related fields. The string constants
 * name the columns, and ORMLite reads and writes the annotated fields directly, filling id when a
 * row is created. Data enters through the full constructor or the setters. The fields
 * contactBabyDbBean and alpha have no annotation, so they exist only in memory.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = ContactFriendDbBean.CONTACT_FRIEND_TABLE)
public class ContactFriendDbBean implements Serializable {
	/**
	 * 用户好友表(好友列表)
	 */
	public static final String CONTACT_FRIEND_TABLE = "friends";

	/**
	 * No field sets a columnName, so ORMLite names each column after its field. Each string here
	 * must stay equal to its field's name, or queries built with the constant will point at a
	 * column that does not exist.
	 */
	public static final String CONTACT_FRIEND_ID                = "id";                 //id（自增主键）
	public static final String CONTACT_FRIEND_USERID            = "userId";             //区分是哪个医生的好友
	// ---Friends---
	public static final String CONTACT_FRIEND_CLIENT_ID         = "clientId";			// 联系人id
	public static final String CONTACT_FRIEND_FRIEND_ID         = "friendId";			//好友id
	public static final String CONTACT_FRIEND_FRIEND_NAME       = "friendName";			// 好友姓名
	public static final String CONTACT_FRIEND_FRIEND_TYPE       = "friendType";
	public static final String CONTACT_FRIEND_FRIEND_NICKNAME   = "friendNickName";		//好友昵称
	public static final String CONTACT_FRIEND_FRIEND_SOURCE     = "friendSource";		//好友来源
	public static final String CONTACT_FRIEND_CLIENT_INFOSEQ    = "clientInfoSeq";		//clientInfo的update seq
	public static final String CONTACT_FRIEND_FRIEND_INGROUP    = "friendInGroup";		//在不在组里
	public static final String CONTACT_FRIEND_FRIEND_AGE        = "friendAge";			// 用户年龄
	public static final String CONTACT_FRIEND_FRIEND_DESC       = "friendDesc";			// 用户描述
	public static final String CONTACT_FRIEND_FRIEND_STATE      = "friendState";		// 好友是否被删除
	public static final String CONTACT_FRIEND_CLIENT_TYPE       = "clientType";
	public static final String CONTACT_FRIEND_FRIEND_HEADIMG    = "friendHeadImg";		// 好友头像
	public static final String CONTACT_FRIEND_CITYNAME          = "cityName";			// 好友城市
	public static final String CONTACT_FRIEND_BABY_AGE          = "babyAge";			// 宝宝年龄
	public static final String CONTACT_FRIEND_EXPECTEDBIRTH     = "expectedBirth";		// 预产期
	public static final String CONTACT_FRIEND_BABY_NAME         = "babyName";			// 宝宝姓名
	public static final String CONTACT_FRIEND_BABY_BIRTH        = "babyBirth";			// 宝宝生日
	public static final String CONTACT_FRIEND_BABY_GENDER       = "babyGender";			// 宝宝性别
	public static final String CONTACT_FRIEND_BABY_HEADIMG      = "babyHeadImg";        //宝宝头像
	
	/**
	 * The database assigns this key on insert. The full constructor leaves it at 0, and the class
	 * has no getter or setter for it, so only ORMLite fills it when creating or reading a row.
	 */
	@DatabaseField(generatedId = true)
	private int id;                             //主键

	/**
	 * A table built from these annotations declares this column NOT NULL, so userId must be set
	 * before the row is created, either as the last constructor argument or through setUserId.
	 */
	@DatabaseField(canBeNull = false)
	private String userId;                      //所属医生id
	@DatabaseField(canBeNull = false)
	private long clientId;                      // 联系人id
	@DatabaseField(canBeNull = false)
	private String friendId;                    // 病人id
	@DatabaseField(canBeNull = false)
	private int friendType;
	/**
	 * LONG_STRING stores the name in a long text column instead of the default length-limited
	 * string type.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING, canBeNull = true)
	private String friendName;                  // 病人名字
	/**
	 * A primitive int can never be null in Java, so canBeNull = true only affects the column, and
	 * an object whose age was never set holds 0.
	 */
	@DatabaseField(canBeNull = true)
	private int friendAge;                      // 病人年龄
	@DatabaseField(canBeNull = true)
	private String friendDesc;                  // 病人描述

	@DatabaseField(canBeNull = true)
	private String friendInGroup;               // 是否入组
	@DatabaseField(canBeNull = true)
	private String friendNickName;              // 好友昵称
	/**
	 * friendSource, friendState and clientType are NOT NULL ints. Because an unset Java int is 0,
	 * a row created without setting them stores 0 instead of failing.
	 */
	@DatabaseField(canBeNull = false)
	private int friendSource;                  //好友来源
	@DatabaseField(canBeNull = true)
	private long clientInfoSeq;
	@DatabaseField(canBeNull = false)
	private int friendState;                    //是否被删除
	@DatabaseField(canBeNull = false)
	private int clientType;                     // 好友类型
	@DatabaseField(canBeNull = true)
	private String friendHeadImg;               // 好友头像
	@DatabaseField(canBeNull = true)
	private String cityName;                    // 好友所在城市
	@DatabaseField(canBeNull = true)
	private String babyAge;                         // 宝宝年龄
	@DatabaseField(canBeNull = true)
	private String expectedBirth;                     // 预产期
	@DatabaseField(canBeNull = true)
	private String babyName;                        // 宝宝姓名
	@DatabaseField(canBeNull = true)
	private String babyBirth;                       // 宝宝生日
	@DatabaseField(canBeNull = true)
	private int babyGender;                         // 宝宝性别
	@DatabaseField(canBeNull = true)
	private String babyHeadImg;                     // 宝宝头像

	private ContactBabyDbBean contactBabyDbBean;      //没有封装到数据库里

	/**
	 * alpha is not a column either. It is set only by the constructor or setAlpha and is not kept
	 * when the row is read back.
	 */
	private String alpha;

	/**
	 * ORMLite needs a no-arg constructor to build instances from query results.
	 */
	public ContactFriendDbBean() {
	}
	
	/**
	 * Sets every persisted column except id, plus alpha. Arguments are positional, and neighbours
	 * such as friendState and clientType share the int type, so swapping them compiles but stores
	 * the wrong values. userId is the last argument even though it is the owning column.
	 */
	public ContactFriendDbBean(String alpha, long clientId, String friendId,
			int friendType, String friendName, int friendAge,
			String friendDesc, String friendInGroup, String friendNickName,
			int friendSource, long clientInfoSeq, int friendState,
			int clientType, String friendHeadImg, String cityName,
			String babyAge, String expectedBirth, String babyName,
			String babyBirth, int babyGender, String babyHeadImg,String userId) {
		super();
		this.alpha = alpha;
		this.clientId = clientId;
		this.friendId = friendId;
		this.friendType = friendType;
		this.friendName = friendName;
		this.friendAge = friendAge;
		this.friendDesc = friendDesc;
		this.friendInGroup = friendInGroup;
		this.friendNickName = friendNickName;
		this.friendSource = friendSource;
		this.clientInfoSeq = clientInfoSeq;
		this.friendState = friendState;
		this.clientType = clientType;
		this.friendHeadImg = friendHeadImg;
		this.cityName = cityName;
		this.babyAge = babyAge;
		this.expectedBirth = expectedBirth;
		this.babyName = babyName;
		this.babyBirth = babyBirth;
		this.babyGender = babyGender;
		this.babyHeadImg = babyHeadImg;
		this.userId = userId;
	}


	public String getAlpha() {
		return alpha;
	}

	public String getBabyAge() {
		return babyAge;
	}

	public String getBabyBirth() {
		return babyBirth;
	}

	public int getBabyGender() {
		return babyGender;
	}

	public String getBabyHeadImg() {
		return babyHeadImg;
	}

	public String getBabyName() {
		return babyName;
	}

	public String getCityName() {
		return cityName;
	}

	public long getClientId() {
		return clientId;
	}

	public long getClientInfoSeq() {
		return clientInfoSeq;
	}

	public int getClientType() {
		return clientType;
	}

	public ContactBabyDbBean getContactBabyDbBean() {
		return contactBabyDbBean;
	}

	public String getExpectedBirth() {
		return expectedBirth;
	}

	public int getFriendAge() {
		return friendAge;
	}

	public String getFriendDesc() {
		return friendDesc;
	}

	public String getFriendHeadImg() {
		return friendHeadImg;
	}

	public String getFriendId() {
		return friendId;
	}

	public String getFriendInGroup() {
		return friendInGroup;
	}

	public String getFriendName() {
		return friendName;
	}

	public String getFriendNickName() {
		return friendNickName;
	}

	public int getFriendSource() {
		return friendSource;
	}

	public int getFriendState() {
		return friendState;
	}

	public int getFriendType() {
		return friendType;
	}

	public String getUserId() {
		return userId;
	}

	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

	public void setBabyAge(String babyAge) {
		this.babyAge = babyAge;
	}

	public void setBabyBirth(String babyBirth) {
		this.babyBirth = babyBirth;
	}

	public void setBabyGender(int babyGender) {
		this.babyGender = babyGender;
	}

	public void setBabyHeadImg(String babyHeadImg) {
		this.babyHeadImg = babyHeadImg;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public void setClientInfoSeq(long clientInfoSeq) {
		this.clientInfoSeq = clientInfoSeq;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public void setContactBabyDbBean(ContactBabyDbBean contactBabyDbBean) {
		this.contactBabyDbBean = contactBabyDbBean;
	}

	public void setExpectedBirth(String expectedBirth) {
		this.expectedBirth = expectedBirth;
	}

	public void setFriendAge(int friendAge) {
		this.friendAge = friendAge;
	}

	public void setFriendDesc(String friendDesc) {
		this.friendDesc = friendDesc;
	}

	public void setFriendHeadImg(String friendHeadImg) {
		this.friendHeadImg = friendHeadImg;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public void setFriendInGroup(String friendInGroup) {
		this.friendInGroup = friendInGroup;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public void setFriendNickName(String friendNickName) {
		this.friendNickName = friendNickName;
	}

	public void setFriendSource(int friendSource) {
		this.friendSource = friendSource;
	}

	public void setFriendState(int friendState) {
		this.friendState = friendState;
	}

	public void setFriendType(int friendType) {
		this.friendType = friendType;
	}

	/**
	 * Beans built with the no-arg constructor need this call before insert, because userId is NOT
	 * NULL.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

}
