/*
 * Shows the logged-in user's member grade and points. Both values are read from
 * AriclassDataPersistence.loginUserInfo, so that object must be set before this screen opens. The
 * back button in the header only finishes the activity.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollaza.airclass.R;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.pattern.SysApplication;

/**
 * 我的积分
 *
 */
public class MyPointActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.mypoint);
        init();
    }
	
	private void init(){
		
		TextView tv_heard_title = (TextView)findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("我的积分");
		Button registration = (Button)findViewById(R.id.registration);
        // The shared header layout has a registration button that this screen does not use, so it
        // is hidden. INVISIBLE still keeps its space in the layout.
        registration.setVisibility(View.INVISIBLE);

        ImageButton drawer = (ImageButton)findViewById(R.id.drawer);
        drawer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView classs = (TextView)findViewById(R.id.classs);
		// Html.fromHtml draws only the grade number in the font colour, with the unit text after a
		// tab. If the grade is null, the word "null" is shown.
		classs.setText(Html.fromHtml("您的会员等级："+"<font color=#840073>"+AriclassDataPersistence.loginUserInfo.getGrade()+"</font>"+"\t级"));
		TextView integral = (TextView)findViewById(R.id.integral);
		integral.setText(Html.fromHtml("您的当前积分："+"<font color=#840073>"+AriclassDataPersistence.loginUserInfo.getIntegral()+"</font>"+"\t分"));
	}
}
