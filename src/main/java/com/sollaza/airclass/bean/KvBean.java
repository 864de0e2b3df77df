/*
 * Serializable holder for the home page data: a list of course entries, a list of homeKV entries
 * and a status string, each with a plain getter and setter.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;
import java.util.List;

public class KvBean implements Serializable {
	// 首页 Kv 信息
	List<Kv_coursesBean> courses;
	List<Kv_homeBean> homeKV;
	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<Kv_homeBean> getHomeKV() {
		return homeKV;
	}

	public void setHomeKV(List<Kv_homeBean> homeKV) {
		this.homeKV = homeKV;
	}

	public List<Kv_coursesBean> getCourses() {
		return courses;
	}

	public void setCourses(List<Kv_coursesBean> courses) {
		this.courses = courses;
	}
}
