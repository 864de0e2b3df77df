/*
 * Adds nothing to XListView: each constructor passes its arguments straight to the matching parent
 * constructor.
 */
package com.sollaza.airclass.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 会员中心和主界面碎片里使用的 XListView
 */
public class XXXListView extends XListView {

	public XXXListView(Context context) {
		super(context);
	}

	public XXXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XXXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
