/*
 * Holds one home-page course entry: id, title, status, course time, speakers and image URL, each a
 * string with a plain getter and setter. Status and course time are not interpreted here; they
 * stay exactly as set.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;

public class Kv_coursesBean implements Serializable {
	// 首页课程
	private String id;
	private String title;
	private String status;
	private String courseTime;
	private String speakers;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCourseTime() {
		return courseTime;
	}

	public void setCourseTime(String courseTime) {
		this.courseTime = courseTime;
	}

	public String getSpeakers() {
		return speakers;
	}

	public void setSpeakers(String speakers) {
		this.speakers = speakers;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
