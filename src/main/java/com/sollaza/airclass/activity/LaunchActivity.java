/*
 * Splash screen that sets up app-wide services, waits two seconds, then either signs the user in
 * again with saved credentials or moves on. onCreate reads push settings from the manifest
 * meta-data, starts the push SDK, sets up the shared ImageLoader and fades in the launch view.
 * onResume starts the countdown and onStop cancels it. When the countdown finishes it checks for
 * an active network and calls Loginhttp, or opens NetworkActivity when there is none. Loginhttp
 * reads the "userInfo" preferences that LoginActivity writes, and every path through it opens
 * MainActivity and finishes this activity.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.bean.LoginBean;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.airclass.push.PushDemoReceiver;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.SysApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class LaunchActivity extends Activity {
	private boolean tIsRunning = true;
	private Context mContext = null;
	private SimpleDateFormat formatter = null;
	private Date curDate = null;

	private View launch;
	private String appkey = "";
	private String appsecret = "";
	private String appid = "";
	private static final String MASTERSECRET = "YOUR_MASTER_SECRET";
	SharedPreferences settings;
	SharedPreferences.Editor edit;
	/**
	 * Counts down 2000 ms in 1000 ms ticks, and only onFinish has an effect. onStop cancels it and
	 * onResume starts it again, so coming back from NetworkActivity restarts the full two seconds
	 * and repeats the network check.
	 */
	private CountDownTimer timer = new CountDownTimer(2*1000,1000) {
		
		/*
		 * 参数 ： 
		 * 1（总的时间  单位：毫秒） 
		 * 2（间隔的时间 单位：毫秒）
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			//millisUntilFinished:单位是毫秒
			System.out.println("还剩下" + millisUntilFinished / 1000);
		}

		@Override
		public void onFinish() {
			//利用系统提供的一个服务
			//获取conectivityManager对象
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
			//返回的是NetworkInfo对象
			//判断是否已经联网
			//networkInfo对应的手机的网络信息
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, and any non-null result
			// is treated here as online.
			if (networkInfo != null) {// 已经联网
				Loginhttp();
			}else {
				Intent intent = new Intent(LaunchActivity.this,
						NetworkActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.launch);
		// The same "userInfo" file into which LoginActivity writes tel, password, id and
		// zhuxiaoorzhuce.
		settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		mContext = this;
		tIsRunning = true;
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String pName = getApplicationContext().getPackageName();
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(
							pName, PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none, and then appid, appsecret and
			// appkey keep their "" defaults.
			if (appInfo.metaData != null) {
				appid = appInfo.metaData.getString("PUSH_APPID");
				appsecret = appInfo.metaData.getString("PUSH_APPSECRET");
				// PUSH_APPKEY is read with get().toString(), so a value stored as a non-string
				// type still becomes text. A missing key sets appkey to null rather than leaving
				// it "".
				if(appInfo.metaData.get("PUSH_APPKEY") != null)
					appkey = appInfo.metaData.get("PUSH_APPKEY").toString();
				else
					appkey = null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup is only logged, and the fields keep their defaults.
			e.printStackTrace();
		}

		Log.d("GetuiSdkDemo", "initializing sdk...");
        PushManager.getInstance().initialize(this.getApplicationContext());
		// Sets up the process-wide ImageLoader so that later screens can display images through
		// ImageLoader.getInstance().
		Image_processing();
		launch = findViewById(R.id.launch);
		// The fade waits 500 ms and then runs for 2500 ms, ending 3000 ms after onCreate. The
		// timer can fire about 2000 ms after onResume, so the next screen may open before the fade
		// completes.
		slideFadeIn(launch, 2500, 500);

	}

	@Override
	protected void onResume() {
		super.onResume();
		timer.start();

	}

	@Override
	public void onDestroy() {
		Log.d("GetuiSdkDemo", "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onStop() {
		Log.d("GetuiSdkDemo", "onStop()");
		timer.cancel();

		super.onStop();
	}

	/**
	 * Configures the ImageLoader singleton for any display call that passes no options of its own.
	 * It shows ic_launcher while loading, for an empty URI and on failure, and it caches in memory
	 * and on disk. It decodes as RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888.
	 */
	private void Image_processing() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher) // 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.ic_launcher) // image连接地址为空时
				.showImageOnFail(R.drawable.ic_launcher) // image加载失败
				.cacheInMemory(true) // 加载图片时会在内存中加载缓存
				.cacheOnDisc(true) // 加载图片时会在磁盘中加载缓存
				.resetViewBeforeLoading()// 设置图片再加载前是否清空
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();// 构建完成
		// Uses three worker threads at priority NORM_PRIORITY - 2 = 3. The LIFO order loads the
		// most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				// the num of the threads
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(defaultOptions).build();
		ImageLoader.getInstance().init(config);

	}

	public void slideFadeIn(View v, long duration, long delay) {
		// Translates from 0 to 0 on both axes, so nothing moves, and the only visible effect is
		// the alpha fade from 0 to 1.
		TranslateAnimation up = new TranslateAnimation(0, 0, 0, 0);
		AlphaAnimation show = new AlphaAnimation(0f, 1.0f);
		// Passing false lets each child keep its own interpolator instead of sharing the set's.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(up);
		set.addAnimation(show);
		set.setDuration(duration);
		set.setStartOffset(delay);
		// The view is made visible before the animation starts, otherwise a hidden view would
		// animate unseen.
		v.setVisibility(View.VISIBLE);
		v.startAnimation(set);
	}

	/**
	 * Tries an automatic login only when tel and password are both non-empty and zhuxiaoorzhuce is
	 * not "6". Otherwise it goes straight to MainActivity.
	 */
	private void Loginhttp() {
		if (!settings.getString("tel","").equals("")&&!settings.getString("password", "").equals("")&&!settings.getString("zhuxiaoorzhuce","").equals("6")) {
			AsyncHttpClient client = new AsyncHttpClient();
			// Uses a 60-second timeout, twice the 30 s that LoginActivity uses.
			client.setTimeout(60 * 1000);
			RequestParams params = new RequestParams();
			params.put("tel", settings.getString("tel", ""));
			params.put("password",settings.getString("password", ""));
			params.put("clientId", PushDemoReceiver.cid);
			params.put("client_device", "Android");
			client.post(httpUrl.Login_URL, params,new AirclassJsonHttpResponseHandler() {
				@Override
				public void onSuccess(String jsonData) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						JSONObject arr = new JSONObject(jsonData);
						// Status is compared as the string "200", and any other status clears id
						// so the app starts signed out.
						if (arr.getString("status").equals("200")) {
							// The "user" field is itself a JSON string, which Jackson parses into
							// a LoginBean. The bean is kept in
							// AriclassDataPersistence.loginUserInfo so other screens can read it.
							LoginBean bean = mapper.readValue(arr.getString("user"),new TypeReference<LoginBean>() {});
							AriclassDataPersistence.loginUserInfo = bean;
							edit = settings.edit();
							// The saved status becomes the zhuxiaoorzhuce value checked on the
							// next launch. If it is "6", the next start skips the automatic login.
							edit.putString("zhuxiaoorzhuce",bean.getStatus());
							edit.putString("id",AriclassDataPersistence.loginUserInfo.getId());
							edit.commit();
						} else {
							edit = settings.edit();
							edit.putString("id", "");
							edit.commit();
						}
						Intent intent=new Intent(LaunchActivity.this,MainActivity.class);
						startActivity(intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						onFailures();
					}
				}

				@Override
				public void onFailures() {
					// onSuccess also calls this on a parse error, so this timeout message appears
					// for bad responses as well as for network failures.
					Prompt.Toast(LaunchActivity.this, "数据请求超时,请检查您的当前网络！");
					edit = settings.edit();
					edit.putString("id", "");
					edit.commit();
					startActivity(new Intent(LaunchActivity.this,MainActivity.class));
					finish();
				}
			});
		} else {
			Intent intent=new Intent(LaunchActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
		}
	
	}
}
