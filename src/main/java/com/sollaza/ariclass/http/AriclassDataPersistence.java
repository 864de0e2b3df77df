/*
 * Static fields shared across the whole process: one screen can store a parsed server reply here
 * for another to read. Each holds whatever was last assigned and is null until then.
 */
package com.sollaza.ariclass.http;

import com.sollaza.airclass.bean.AddressBean;
import com.sollaza.airclass.bean.ExchangegiftBean;
import com.sollaza.airclass.bean.KvBean;
import com.sollaza.airclass.bean.LoginBean;
import com.sollaza.airclass.bean.MygiftBean;
import com.sollaza.airclass.bean.NewsBean;
import com.sollaza.airclass.bean.NewsDetailBean;
import com.sollaza.airclass.bean.NotificationBean;
import com.sollaza.airclass.bean.SendGiftBean;

/**
 * 全局保存的服务器数据
 */
public class AriclassDataPersistence {
	/** 登录会员信息 */
	public static LoginBean loginUserInfo;
	public static AddressBean address;
	public static ExchangegiftBean exchangegift;
	public static MygiftBean mygift;
	public static SendGiftBean sendgift;
	public static NewsBean newsbean;
	public static NewsDetailBean newsdetail;
	public static NotificationBean notification;
	public static KvBean homeinfo;
}
