/*
 * Carries one article as plain fields, with Gson @SerializedName names tying each field to a
 * snake_case JSON key. The Java field names can change freely, but the annotation strings must
 * match the wire format. PlanMsgContentEntity nests this class under the "article_json" key.
 */
package com.pribelio.doctor.protocol.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyArticleBean implements Serializable {
	@SerializedName("article_icon")
	private String articleIcon;
	@SerializedName("article_id")
	private int articleId;
	@SerializedName("article_introduction")
	private String articleIntroduction;
	@SerializedName("article_title")
	private String articleTtile;
	@SerializedName("article_url")
	private String articleUrl;
	
	/**
	 * Arguments are positional and four of the five are Strings, so swapping icon, introduction,
	 * title or url compiles without complaint.
	 */
	public MyArticleBean(String articleIcon, int articleId,
			String articleIntroduction, String articleTtile, String articleUrl) {
		super();
		this.articleIcon = articleIcon;
		this.articleId = articleId;
		this.articleIntroduction = articleIntroduction;
		this.articleTtile = articleTtile;
		this.articleUrl = articleUrl;
	}
	public String getArticleIcon() {
		return articleIcon;
	}
	public int getArticleId() {
		return articleId;
	}
	public String getArticleIntroduction() {
		return articleIntroduction;
	}
	public String getArticleTtile() {
		return articleTtile;
	}
	public String getArticleUrl() {
		return articleUrl;
	}
	public void setArticleIcon(String articleIcon) {
		this.articleIcon = articleIcon;
	}
	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}
	public void setArticleIntroduction(String articleIntroduction) {
		this.articleIntroduction = articleIntroduction;
	}
	public void setArticleTtile(String articleTtile) {
		this.articleTtile = articleTtile;
	}
	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}
	
	
}
