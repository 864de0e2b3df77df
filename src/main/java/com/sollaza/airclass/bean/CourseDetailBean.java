/*
 * Carries a course detail record as six string fields, including the video link and image URL,
 * with plain getters and setters. Even addTime is a string, so it is kept exactly as received and
 * never parsed here.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;

public class CourseDetailBean implements Serializable {
	// 课程详情
	private String title;
	private String speakers;
	private String videoLink;
	private String addTime;
	private String content;
	private String imgUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSpeakers() {
		return speakers;
	}

	public void setSpeakers(String speakers) {
		this.speakers = speakers;
	}

	public String getVideoLink() {
		return videoLink;
	}

	public void setVideoLink(String videoLink) {
		this.videoLink = videoLink;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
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
