/*
 * A Serializable type that declares no fields or methods of its own.
 */
package com.sollaza.airclass.bean;

import java.io.Serializable;

public class Province_City implements Serializable {
	// 省份城市
}
