/*
 * Wraps the list of InformationsBean news entries in the field informations and returns that same
 * list.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;
import java.util.List;

public class NewsBean implements Serializable {
	// 资讯列表
	private List<InformationsBean> informations;

	public List<InformationsBean> getInformations() {
		return informations;
	}

	public void setInformations(List<InformationsBean> informations) {
		this.informations = informations;
	}
}
