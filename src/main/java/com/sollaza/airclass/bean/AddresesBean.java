/*
 * Holds one shipping address as string fields with plain getters and setters and no checks. It is
 * Serializable, so it can pass through Java serialization such as an Intent extra, and AddressBean
 * wraps a list of these.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;

public class AddresesBean implements Serializable {
	// 寄送地址
	private String id;
	private String recipients;
	private String tel;
	private String address;
	private String code;
	private String defaultad;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDefaultad() {
		return defaultad;
	}

	public void setDefaultad(String defaultad) {
		this.defaultad = defaultad;
	}
}
