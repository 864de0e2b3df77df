/*
 * Holds one news article's detail: title, last update time, content and image URL as strings with
 * plain accessors. Unlike the list entry, it has no id and uses lastUpdateTime in place of
 * addTime.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;

public class NewsDetailBean implements Serializable {
	// 资讯详情
	private String title;
	private String lastUpdateTime;
	private String content;
	private String imgUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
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
