/*
 * Shows the feedback screen: after the usual window setup and SysApplication registration, init
 * applies the app-wide font to the header and to the single text view, hides the right header
 * button and lets the back button close the activity.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollaza.airclass.R;
import com.sollaza.ariclass.pattern.MyApplication;
import com.sollaza.ariclass.pattern.SysApplication;

public class OpinionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.opinion);
		init();
	}

	private void init() {
		final Typeface fontFace = MyApplication.fontFace;
		TextView tv_heard_title=(TextView) findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("意见反馈");
		tv_heard_title.setTypeface(fontFace);
		Button registration=(Button) findViewById(R.id.registration);
		// INVISIBLE keeps the button's space in the layout, so the header title does not shift.
		registration.setVisibility(View.INVISIBLE);
		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView textview=(TextView) findViewById(R.id.textview);
		textview.setTypeface(fontFace);
	}
}
