/*
 * Holds one news list entry (id, title, add time and image URL), all as strings; NewsBean keeps a
 * list of these. The accessors store and return values unchanged.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;

public class InformationsBean implements Serializable {
	// 资讯
	private String id;
	private String title;
	private String addTime;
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
