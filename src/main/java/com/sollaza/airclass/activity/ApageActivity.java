/*
 * Shows the about screen. init() titles the shared header, hides its registration button, makes
 * the back button finish the activity and applies the app font to the body text.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollaza.airclass.R;
import com.sollaza.ariclass.pattern.MyApplication;
import com.sollaza.ariclass.pattern.SysApplication;

public class ApageActivity extends Activity  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		SysApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.apage);
		
		init();
	}

	private void init() {
		// The font is shared across screens through MyApplication.
		Typeface fontFace = MyApplication.fontFace;

		TextView tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("关于空中课堂");
		tv_heard_title.setTypeface(fontFace);
		Button registration = (Button) findViewById(R.id.registration);
		registration.setVisibility(View.INVISIBLE);

		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ApageActivity.this.finish();
			}
		});
		

		// The body text comes from the layout; only its typeface is set here.
		TextView text = (TextView)findViewById(R.id.text);
		text.setTypeface(fontFace);
	}

}
