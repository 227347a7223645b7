/*
 * Maps one row of the ORMLite table "shortcut_reply_label", which holds a label id and its text
 * for one user. Each column constant must equal the name of the field it refers to.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 选项表
 */
@DatabaseTable(tableName = LabelDbBean.SHORTCUT_REPLY_LABEL_TABLE)
public class LabelDbBean implements Serializable {

	public static final String SHORTCUT_REPLY_LABEL_TABLE = "shortcut_reply_label";

	public static final String SHORTCUT_REPLY_LABEL_ID = "_id";
	public static final String SHORTCUT_REPLY_LABEL_USERID = "userId";
	public static final String SHORTCUT_REPLY_LABEL_LABELID = "labelId";
	public static final String SHORTCUT_REPLY_LABEL_TEXT = "labelText";

	/**
	 * The database fills this key on insert, and this class has no accessor for it.
	 */
	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField(canBeNull = false)
	private String userId;              //所属用户id
	@DatabaseField(canBeNull = false)
	private long labelId;               //选项Id
	@DatabaseField(canBeNull = false)
	private String labelText;           //选取内容

	public LabelDbBean() {

	}

	/**
	 * This constructor leaves userId null even though that column is NOT NULL, so setUserId must
	 * be called before the bean is inserted.
	 */
	public LabelDbBean(long labelId, String labelText) {
		super();
		this.labelId = labelId;
		this.labelText = labelText;
	}

	public long getLabelId() {
		return labelId;
	}

	public String getLabelText() {
		return labelText;
	}

	public String getUserId() {
		return userId;
	}

	public void setLabelId(long labelId) {
		this.labelId = labelId;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
