/*
 * Holds the values of an address being edited: address id, user_id, recipients, code, tel and
 * address, all strings with plain accessors. It matches AddresesBean field for field, except that
 * it carries user_id and has no defaultad.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;

public class QueryBean implements Serializable {
	// 地址编辑参数
	private String id;
	private String user_id;
	private String recipients;
	private String code;
	private String tel;
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
