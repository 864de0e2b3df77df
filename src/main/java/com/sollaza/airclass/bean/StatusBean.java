/*
 * Holds a single status value, kept as a string rather than a number.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;

public class StatusBean implements Serializable {
	// 请求状态
	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
