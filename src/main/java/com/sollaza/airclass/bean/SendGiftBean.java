/*
 * Holds one sent gift's name, add time and image URL as strings behind plain getters and setters,
 * with no id field.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;

public class SendGiftBean implements Serializable {
	// 寄送礼品
	private String name;
	private String addTime;
	private String imgUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
