/*
 * Shows a static text screen in a window with no title bar. It registers itself with the
 * application-wide activity list, inflates its layout, sets the header title and the shared font,
 * hides the header's right-hand button and lets the drawer button close the screen.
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

public class ServiceActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.service);
		init();
	}

	private void init() {
		Typeface fontFace = MyApplication.fontFace;

		TextView tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("服务条款");
		tv_heard_title.setTypeface(fontFace);

		Button registration = (Button) findViewById(R.id.registration);
		// INVISIBLE rather than GONE keeps the button's space in the header, so the title keeps
		// its position.
		registration.setVisibility(View.INVISIBLE);
		
		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView mTextView = (TextView) findViewById(R.id.text);
		mTextView.setTypeface(fontFace);
	}
}
