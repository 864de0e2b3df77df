/*
 * Wraps the list of MygiftsBean entries and returns the same list object it was given.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;
import java.util.List;

public class MygiftBean implements Serializable {
	// 我的礼品列表
	private List<MygiftsBean> gifts;

	public List<MygiftsBean> getGifts() {
		return gifts;
	}

	public void setGifts(List<MygiftsBean> gifts) {
		this.gifts = gifts;
	}
}
