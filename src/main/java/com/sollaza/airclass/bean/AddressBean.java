/*
 * Wraps a list of AddresesBean entries; the list is stored and returned as given, without copying.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;
import java.util.List;

public class AddressBean implements Serializable {
	// 寄送地址列表
	private List<AddresesBean> addreses;

	public List<AddresesBean> getAddreses() {
		return addreses;
	}

	public void setAddreses(List<AddresesBean> addreses) {
		this.addreses = addreses;
	}
}
