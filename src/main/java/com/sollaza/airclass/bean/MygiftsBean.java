/*
 * Holds one gift the member owns: its own id, an exchanges_id, name, grade, image URL and
 * exchangesStatus, all strings with plain accessors. The two ids are separate fields, so setting
 * one never changes the other, and the status string is kept as received.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;

public class MygiftsBean implements Serializable {
	// 我的礼品
	private String id;
	private String exchanges_id;
	private String name;
	private String grade;
	private String imgUrl;
	private String exchangesStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExchanges_id() {
		return exchanges_id;
	}

	public void setExchanges_id(String exchanges_id) {
		this.exchanges_id = exchanges_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getExchangesStatus() {
		return exchangesStatus;
	}

	public void setExchangesStatus(String exchangesStatus) {
		this.exchangesStatus = exchangesStatus;
	}
}
