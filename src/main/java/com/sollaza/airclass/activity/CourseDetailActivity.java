/*
 * Shows one course's details, fetched by the id extra in the launching intent, and turns the cover
 * image into the entry to the course video. onCreate shows a loading prompt and calls
 * Instantiation, which wires the header buttons and sends a GET. The success callback maps the
 * "course" member into a CourseDetailBean, fills the text views, sizes and loads the image, and
 * stores the video link in a field. A later tap on the image reads that field. Without a stored
 * user id, the tap opens the login screen instead.
 */
package com.sollaza.airclass.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.application.AirclassApp;
import com.sollaza.airclass.bean.CourseDetailBean;
import com.sollaza.airclass.cache.AnimateFirstDisplayListener;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.airclass.util.MD5Utils;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.MyApplication;
import com.sollaza.ariclass.pattern.SysApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * @todo  课程详情页
 */

public class CourseDetailActivity  extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.coursedetail);
		Prompt.jiazai(this, "数据加载中...");
		Instantiation();
	}	
	/**
	 * Set only in the success callback, so it stays null until a response has been parsed. Its
	 * only reader is the image click listener, which is attached in the same callback.
	 */
	private String videoLink;
	/**
	 * @todo 初始化界面数据
	 */
	private void Instantiation(){
		final Typeface fontFace = MyApplication.fontFace;
		TextView tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("课程详情");
		tv_heard_title.setTypeface(fontFace);
		
		// The header's spare button is reused here as a shortcut to the timetable screen, so it is
		// made visible and relabelled.
		Button registration = (Button) findViewById(R.id.registration);
		registration.setVisibility(View.VISIBLE);
		registration.setText("课程表");
		registration.setTypeface(fontFace);
		registration.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CourseDetailActivity.this, CourseScheduleActivity.class);
				startActivity(intent);
			}
		});
		
		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);// 设置连接超时
		RequestParams params = new RequestParams();
		// The course id is appended directly to the base URL, so the launching intent must carry
		// extras with a string "id". The params object stays empty.
		client.get(httpUrl.coursedetail+getIntent().getExtras().getString("id"), params, new AirclassJsonHttpResponseHandler() {
			@Override
			public void onSuccess(String jsonData) {
				ObjectMapper mapper = new ObjectMapper();
				try {
					JSONObject arr = new JSONObject(jsonData);
					// The body must be a JSON object whose "course" member is a string that
					// Jackson maps onto CourseDetailBean. A missing key or an unmappable field
					// throws and lands in the catch below, which shows the same toast as a network
					// failure.
					CourseDetailBean bean = mapper.readValue(arr.getString("course"),new TypeReference<CourseDetailBean>() {});
					TextView tilet = (TextView) findViewById(R.id.tilet);
					tilet.setText(bean.getTitle());
					tilet.setTypeface(fontFace);
					
					TextView name = (TextView) findViewById(R.id.name);
					name.setText("讲者:"+bean.getSpeakers());
					name.setTypeface(fontFace);
					
					videoLink = bean.getVideoLink();
					
					TextView time_text = (TextView) findViewById(R.id.time_text);
					time_text.setText("课程时间:"+bean.getAddTime());
					time_text.setTypeface(fontFace);
					
					TextView content = (TextView) findViewById(R.id.content);
					content.setText(bean.getContent());
					content.setTypeface(fontFace);
					
					ImageView imageview = (ImageView) findViewById(R.id.imageview);
					// The image width is the screen width passed through Px2Dp, reduced by 10,
					// then passed through Dp2Px.
					int w1 = getWindowManager().getDefaultDisplay().getWidth();//获取当前手机屏幕的宽度
					  //按屏幕宽度设置图片控件的宽高，高宽比为380:640
				    int w = AirclassApp.Dp2Px(CourseDetailActivity.this, 
				    		AirclassApp.Px2Dp(CourseDetailActivity.this, w1) - 10f); 
				    // h passes w*380/640f through Px2Dp and back through Dp2Px, so it tracks w at
				    // a 380:640 ratio. A w of 640 gives an input of 380, and a w of 320 gives 190.
				    int h  =AirclassApp.Dp2Px(CourseDetailActivity.this, AirclassApp.Px2Dp(CourseDetailActivity.this, w*380/640f)); 
				    System.out.println("看看高德："+w+"---"+h);
					imageview.setLayoutParams(new LinearLayout.LayoutParams(w,h));
					
					// An empty image URL or a failed load shows the launcher icon. Caching in
					// memory and on disc lets the image reappear without another fetch.
					ImageLoader.getInstance().displayImage(httpUrl.Icon+bean.getImgUrl(), imageview, new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
					.cacheOnDisc(true).build(), new AnimateFirstDisplayListener());
					
					ImageView play = (ImageView) findViewById(R.id.play);
					// The play overlay appears only once a response has parsed, at the same moment
					// the image becomes clickable.
					play.setVisibility(View.VISIBLE);
					
					imageview.setOnClickListener(new OnClickListener() {
						@SuppressLint("SimpleDateFormat")
						@Override
						public void onClick(View v) {
							
							SharedPreferences infoPrefs = getSharedPreferences("userInfo", MODE_PRIVATE);
							// An empty id, which is also the default when the key is absent,
							// routes to LoginActivity without building any URL.
							String id = infoPrefs.getString("id", "");
							
							if(id.equals("")){
								Intent intent = new Intent(CourseDetailActivity.this,LoginActivity.class);
								startActivity(intent);
								
							}else{
								// The pattern yields 12 digits, two each for year, month, day,
								// hour, minute and second, in the device's default time zone.
								SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");//设置日期格式
								System.out.println(df.format(new Date()));// new Date()为获取当前系统时间
								System.out.println("牛逼的md5:"+MD5Utils.encode("1412825393YOUR_SIGN_KEY")+"\n时间搓："+df.format(new Date()));
								
								String t = df.format(new Date()); // 时间与签名用同一个时间
								// "?" is appended directly to videoLink. The name and phone come
								// from the login info in AriclassDataPersistence, not from the
								// preferences checked above, and each is encoded with Uri.encode.
								// k is the MD5 of t followed by the signing key string, so a
								// receiver holding the same key can recompute k from t.
								String URL = videoLink+"?name="+Uri.encode(AriclassDataPersistence.loginUserInfo.getName())
										+"&mobile="+Uri.encode(AriclassDataPersistence.loginUserInfo.getTel())
										+"&t="+t
										+"&k="+MD5Utils.encode(t+"YOUR_SIGN_KEY");
								
								Intent intent = new Intent(CourseDetailActivity.this,WebviewActivity.class);
								intent.putExtra("url", URL);
								// The course title is passed under the key "tilet", spelled as the
								// receiving screen must read it.
								intent.putExtra("tilet", tilet.getText().toString());
								startActivity(intent);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Prompt.Toast(CourseDetailActivity.this, "数据请求超时,请检查您的当前网络！");
				}
			}
			
			@Override
			public void onFailures() {
				// Covers request failures such as the 60-second timeout set above. The message
				// matches the one shown for a parse failure.
				Prompt.Toast(CourseDetailActivity.this, "数据请求超时,请检查您的当前网络！");
			}
		});
	}
}
