/*
 * Shows the member-center layout in a window with no title bar and registers the activity with
 * SysApplication; it has no other behaviour.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.sollaza.airclass.R;
import com.sollaza.ariclass.pattern.SysApplication;

public class Member_CenterActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.member_center);
	}

}
