package com.sollaza.airclass.bean;

import java.io.Serializable;

public class Kv_homeBean implements Serializable {
	// 首页 Kv 图片
}
