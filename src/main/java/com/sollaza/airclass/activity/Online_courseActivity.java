/*
 * Shows the online classroom screen: it drops the title bar, registers with SysApplication, sets
 * the header title, relabels the header's right button and makes the back button finish the
 * activity.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollaza.airclass.R;
import com.sollaza.ariclass.pattern.SysApplication;

public class Online_courseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.online_course);
		Instantiation();
	}

	private void Instantiation() {
		TextView tv_heard_title=(TextView) findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("在线课堂");
		// The shared header's right button is reused here as a timetable label; no click handler
		// is attached to it.
		Button registration=(Button) findViewById(R.id.registration);
		registration.setText("课程表");
		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
