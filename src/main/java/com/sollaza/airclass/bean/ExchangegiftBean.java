/*
 * Wraps the list of ExchangegiftsBean entries and returns the same list object it was given.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;
import java.util.List;

public class ExchangegiftBean implements Serializable {
	// 可兑换礼品列表
	private List<ExchangegiftsBean> gifts;

	public List<ExchangegiftsBean> getGifts() {
		return gifts;
	}

	public void setGifts(List<ExchangegiftsBean> gifts) {
		this.gifts = gifts;
	}
}
