/*
 * Holds one exchangeable gift as id, name, grade and image URL strings with plain accessors. Grade
 * is a string, so nothing here compares it as a number.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;

public class ExchangegiftsBean implements Serializable {
	// 可兑换礼品
	private String id;
	private String name;
	private String grade;
	private String imgUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
}
