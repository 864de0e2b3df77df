/*
 * Each address is joined once, when the class is first initialised, so the system property must be
 * set before any code touches httpUrl; setting it later changes nothing. Addresses ending in "="
 * are prefixes that callers complete with a value, for example Medetail_url + id. The others are
 * used as they stand, and Icon is a path prefix for file names.
 */
package com.sollaza.ariclass.http;

/**
 * 服务器地址。
 * One base address, read from the system property "airclass.server" (a loopback default when it
 * is not set); every address below is built from it.
 */
public class httpUrl {
	/**
	 * Paths are appended with no separator, so a configured base must end with "/" for the joined
	 * addresses to come out right.
	 */
	public static final String BASE = System.getProperty("airclass.server", "http://localhost:8080/");

	public static final String Login_URL = BASE + "login";
	public static final String SignUp_URL = BASE + "signup";
	public static final String Forget_password_url = BASE + "forget?tel=";
	public static final String Medetail_url = BASE + "member?id=";
	public static final String medetail = BASE + "member/update";
	public static final String resetpsw = BASE + "password";
	public static final String zhuxiao = BASE + "logout?id=";
	public static final String img = BASE + "avatar?id=";
	public static final String Upload_url = BASE + "upload";
	public static final String Icon = BASE + "files/";
	public static final String KV1_url = BASE + "courses?n=";
	public static final String coursedetail = BASE + "course?id=";
	public static final String courseschedule = BASE + "schedule";
	public static final String Department_url = BASE + "departments";
	public static final String News_url = BASE + "news?n=";
	public static final String NewsDetail_url = BASE + "news/detail?id=";
	/**
	 * Already carries its query, so nothing is appended to it.
	 */
	public static final String Notification = BASE + "notifications?type=1";
	public static final String Exchangegift = BASE + "gifts";
	public static final String Exchangegift_dui = BASE + "exchange";
	public static final String Mygift = BASE + "mygifts?user_id=";
	public static final String SendGift = BASE + "sendgift/gift?id=";
	public static final String sendgift_bao = BASE + "sendgift";
	public static final String Address = BASE + "addresses?user_id=";
	public static final String Morengdizhi = BASE + "address/default";
	public static final String Delete = BASE + "address/delete?id=";
	public static final String Modify = BASE + "address/modify";
	public static final String addAddress = BASE + "address/add";
}
