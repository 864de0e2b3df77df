/*
 * Holds a member's profile as twelve string fields, from id and status through contact details,
 * hospital, position, department, province and city, each behind a plain getter and setter. Values
 * such as integral and grade are kept as strings and never converted. The plural names positions
 * and departments match the keys that SignUpActivity posts when registering.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {
	// 登录会员信息
	private String id;
	private String status;
	private String name;
	private String integral;
	private String grade;
	private String tel;
	private String email;
	private String hospital;
	private String positions;
	private String departments;
	private String province;
	private String city;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getPositions() {
		return positions;
	}

	public void setPositions(String positions) {
		this.positions = positions;
	}

	public String getDepartments() {
		return departments;
	}

	public void setDepartments(String departments) {
		this.departments = departments;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
