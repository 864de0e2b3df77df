/*
 * Serializable wrapper around the list of InformsBean notification entries, with a getter and
 * setter.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;
import java.util.List;

public class NotificationBean implements Serializable {
	/**
	 * 通知信息
	 */
	private List<InformsBean> informs;

	public List<InformsBean> getInforms() {
		return informs;
	}

	public void setInforms(List<InformsBean> informs) {
		this.informs = informs;
	}

}
