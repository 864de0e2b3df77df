/*
 * Shows a confirmation screen after sign-up, whose button logs the user in with the tel and
 * password stored in the "userInfo" preferences. The click first checks for an active network and
 * opens NetworkActivity instead when there is none. Loginhttp posts the credentials with the push
 * client id. On a parsed reply it stores the user bean in AriclassDataPersistence, writes id and
 * status back to the preferences, opens MainActivity and finishes. settings is loaded in onCreate,
 * so it is ready before any click reaches Loginhttp.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.bean.LoginBean;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.airclass.push.PushDemoReceiver;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.MyApplication;
import com.sollaza.ariclass.pattern.SysApplication;

import org.json.JSONObject;

public class SignUp_SuccessedActivity extends Activity {
	/**
	 * Re-created from settings for each write in the response callback.
	 */
	SharedPreferences.Editor edit;
	SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.signup_successed);
		// Loaded before init because Loginhttp reads tel and password from these preferences.
		settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		init();
	}

	private void init() {
		Typeface fontFace = MyApplication.fontFace;

		TextView tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("注册成功");
		tv_heard_title.setTypeface(fontFace);

		Button registration = (Button) findViewById(R.id.registration);
		registration.setVisibility(View.INVISIBLE);
		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		// Both header buttons are hidden, so on this screen only the success button starts the
		// login.
		drawer.setVisibility(View.INVISIBLE);
		Button succedssed = (Button) findViewById(R.id.succedssed);
		succedssed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConnectivityManager manager = (ConnectivityManager) SignUp_SuccessedActivity.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				// getActiveNetworkInfo returns null when no network is active; any non-null value
				// is taken as online here, even if it is not yet connected.
				if (networkInfo != null) {
					Loginhttp();
				} else {
					Intent intent = new Intent(SignUp_SuccessedActivity.this,
							NetworkActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private void Loginhttp() {
		Prompt.jiazai(SignUp_SuccessedActivity.this, "加载中...");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// 60 * 1000 = 60000 ms, the client timeout in milliseconds.
		httpClient.setTimeout(60 * 1000); // 设置超时时间
		RequestParams params = new RequestParams();
		// Keys missing from the preferences are sent as empty strings.
		params.put("tel", settings.getString("tel", ""));
		params.put("password", settings.getString("password", ""));
		params.put("clientId", PushDemoReceiver.cid); // 推送服务的clientId
		params.put("client_device", "Android");
		httpClient.post(httpUrl.Login_URL, params,
				new AirclassJsonHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						ObjectMapper om = new ObjectMapper();
						try {
							JSONObject arr = new JSONObject(result);
							// Any status other than the string "200" clears the stored id, but the
							// flow still goes on to MainActivity.
							if (!arr.getString("status").equals("200")) { // 没查到用户信息
								edit = settings.edit();
								edit.putString("id", "");
								edit.commit();
							} else {
								// The "user" field is read as a JSON string and parsed again by
								// Jackson into LoginBean.
								LoginBean loginBean = om.readValue(
										arr.getString("user"),
										new TypeReference<LoginBean>() {
										});
								AriclassDataPersistence.loginUserInfo = loginBean;

								// 保存个人信息：ID 和 注册登注状态
								edit = settings.edit();
								edit.putString("zhuxiaoorzhuce",
										loginBean.getStatus());
								edit.putString("id",
										AriclassDataPersistence.loginUserInfo
												.getId());
								edit.commit();
							}
							// Reached from both status branches; only an exception while parsing
							// skips it and leaves the user on this screen.
							Intent intent = new Intent(
									SignUp_SuccessedActivity.this,
									MainActivity.class);
							startActivity(intent);
							SignUp_SuccessedActivity.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailures() {
						Prompt.Toast(SignUp_SuccessedActivity.this,
								"数据请求超时,请检查您的当前网络！");
					}
				});
	}
}
