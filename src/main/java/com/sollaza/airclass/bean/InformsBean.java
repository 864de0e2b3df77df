/*
 * Holds one notification, with id, title, send time, content and image URL as strings behind plain
 * getters and setters. Nothing is validated, so any field stays null until its setter runs.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;

public class InformsBean implements Serializable {
	// 通知
	private String id;
	private String title;
	private String sendTime;
	private String content;
	private String imgUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
