/*
 * Shows one notification from AriclassDataPersistence.notification, using the int extra "id" as an
 * index into its list: title, send time, content and an image. The loading prompt opened in
 * onCreate is closed at the end of Instantiation, after the views are filled and the image request
 * has started. The image view takes the screen width less 10 dp and a 640:380 aspect ratio. The
 * image is loaded from httpUrl.Icon plus the item's image path, with a default drawable for an
 * empty path or a failed load.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollaza.airclass.R;
import com.sollaza.airclass.application.AirclassApp;
import com.sollaza.airclass.cache.AnimateFirstDisplayListener;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.MyApplication;
import com.sollaza.ariclass.pattern.SysApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewsDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);// 将新建的加入到堆栈
		setContentView(R.layout.newsdetail);
		// Shown before Instantiation, which closes it as its last step.
		Prompt.jiazai(NewsDetailActivity.this, "数据加载中...");
		Instantiation();
	}

	/**
	 * 初始化控件
	 */
	private void Instantiation() {
		Typeface fontFace = MyApplication.fontFace;
		TextView tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("通知详情");
		tv_heard_title.setTypeface(fontFace);
		Button registration = (Button) findViewById(R.id.registration);
		registration.setVisibility(View.INVISIBLE);
		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Bundle b = getIntent().getExtras();
		// A list index, not a notification id; NotificationActivity passes the row's position in
		// the list it just reloaded. An index outside the list makes get throw.
		int id = b.getInt("id");
		TextView tilet = (TextView) findViewById(R.id.tilet);
		tilet.setTypeface(fontFace);
		tilet.setText(AriclassDataPersistence.notification.getInforms()
				.get(id).getTitle());
		TextView time_text = (TextView) findViewById(R.id.time_text);
		time_text.setTypeface(fontFace);
		time_text.setText(AriclassDataPersistence.notification.getInforms()
				.get(id).getSendTime());
		TextView content = (TextView) findViewById(R.id.content);
		content.setText(AriclassDataPersistence.notification.getInforms()
				.get(id).getContent());
		ImageView imageview = (ImageView) findViewById(R.id.imageview);
		int m = 640;
		int n = 380;
		// Screen width in pixels is turned into dp, reduced by 10, and turned back into pixels,
		// leaving a 10 dp margin.
		int width = AirclassApp
				.Dp2Px(NewsDetailActivity.this,
						AirclassApp.Px2Dp(NewsDetailActivity.this,
								getWindowManager().getDefaultDisplay()
										.getWidth()) - 10);
		// Keeps the 640:380 ratio: a width of 640 px gives 380 px before the dp round trip.
		int height = AirclassApp.Dp2Px(NewsDetailActivity.this,
				AirclassApp.Px2Dp(NewsDetailActivity.this, width * n / (float) m));
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				width, height);
		imageview.setLayoutParams(mParams);
		ImageLoader
				.getInstance()
				.displayImage(
						httpUrl.Icon
								+ AriclassDataPersistence.notification
										.getInforms().get(id).getImgUrl(),
						imageview,
						new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.drawable.classbgdault)
								.showImageOnFail(R.drawable.classbgdault)
								.cacheInMemory(true).cacheOnDisc(true).build(),
						new AnimateFirstDisplayListener());
		Prompt.cloase();
	}
}
