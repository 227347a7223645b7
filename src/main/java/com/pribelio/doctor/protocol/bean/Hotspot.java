/*
 * Holds one question-and-answer post with the answering doctor's details, a question and answer
 * text, a location, counters for comments, praises and reads, the praising user's id and head
 * image, and a list of pictures. Every value is a plain field with a getter and setter and no
 * checks, and createTime stays a String rather than a parsed time. Pictures are held as instances
 * of the nested HotspotPic class, each with a thumbnail and a source picture reference.
 */
package com.pribelio.doctor.protocol.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Hotspot implements Serializable {
	/**
	 * The class never reads these two values itself; typeIsPraise is a plain int that is not
	 * checked against them, so any value set there is kept as is.
	 */
	public static final int HAS_PRAISE = 1;
	public static final int NOT_PRAISE = 0;

	private String babyInfo;
	/**
	 * Counters are ints set from outside; nothing here increments them or keeps them in step with
	 * hotspotPic or other data.
	 */
	private int commentCount;
	private String createTime;
	private int departmentId;
	private String docDepartmentName;
	private String docHeadUrl;
	private long docId;
	private String docName;
	private String hotspotAnswer;
	private long hotspotId;
	private String hotspotLocation;
	/**
	 * Stored and returned as the same list instance, and null until set.
	 */
	private List<HotspotPic> hotspotPic;
	private String hotspotQuestion;
	private int praiseCount;
	private String docHospital;
	private String praiseDocHeadUrl; // 点赞用户的头像文件名
	private long praiseDocId; // 点赞用户的id
	private int readCount;
	private int typeIsPraise;

	public String getBabyInfo() {
		return babyInfo;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public String getDocDepartmentName() {
		return docDepartmentName;
	}

	public String getDocHeadUrl() {
		return docHeadUrl;
	}

	public String getDocHospital() {
		return docHospital;
	}

	public long getDocId() {
		return docId;
	}

	public String getDocName() {
		return docName;
	}

	public String getHotspotAnswer() {
		return hotspotAnswer;
	}

	public long getHotspotId() {
		return hotspotId;
	}

	public String getHotspotLocation() {
		return hotspotLocation;
	}

	public List<HotspotPic> getHotspotPic() {
		return hotspotPic;
	}

	public String getHotspotQuestion() {
		return hotspotQuestion;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public String getPraiseDocHeadUrl() {
		return praiseDocHeadUrl;
	}

	public long getPraiseDocId() {
		return praiseDocId;
	}

	public int getReadCount() {
		return readCount;
	}

	public int getTypeIsPraise() {
		return typeIsPraise;
	}

	public void setBabyInfo(String babyInfo) {
		this.babyInfo = babyInfo;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public void setDocDepartmentName(String docDepartmentName) {
		this.docDepartmentName = docDepartmentName;
	}

	public void setDocHeadUrl(String docHeadUrl) {
		this.docHeadUrl = docHeadUrl;
	}

	public void setDocHospital(String docHospital) {
		this.docHospital = docHospital;
	}

	public void setDocId(long docId) {
		this.docId = docId;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public void setHotspotAnswer(String hotspotAnswer) {
		this.hotspotAnswer = hotspotAnswer;
	}

	public void setHotspotId(long hotspotId) {
		this.hotspotId = hotspotId;
	}

	public void setHotspotLocation(String hotspotLocation) {
		this.hotspotLocation = hotspotLocation;
	}

	public void setHotspotPic(List<HotspotPic> hotspotPic) {
		this.hotspotPic = hotspotPic;
	}

	public void setHotspotQuestion(String hotspotQuestion) {
		this.hotspotQuestion = hotspotQuestion;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public void setPraiseDocHeadUrl(String praiseDocHeadUrl) {
		this.praiseDocHeadUrl = praiseDocHeadUrl;
	}

	public void setPraiseDocId(long praiseDocId) {
		this.praiseDocId = praiseDocId;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public void setTypeIsPraise(int typeIsPraise) {
		this.typeIsPraise = typeIsPraise;
	}

	/**
	 * A non-static inner class, so each instance holds a hidden reference to an enclosing Hotspot;
	 * it cannot be created without one, and Java serialization of a picture also serializes that
	 * Hotspot. The SerializedName values equal the field names, so they keep the Gson JSON keys
	 * fixed even if the fields are renamed.
	 */
	public class HotspotPic implements Serializable {
		@SerializedName("thumbnail")
		private String thumbnail;
		@SerializedName("sourcePic")
		private String sourcePic;

		public String getSourcePic() {
			return sourcePic;
		}

		public String getThumbnail() {
			return thumbnail;
		}

		public void setSourcePic(String sourcePic) {
			this.sourcePic = sourcePic;
		}

		public void setThumbnail(String thumbnail) {
			this.thumbnail = thumbnail;
		}
	}
}
