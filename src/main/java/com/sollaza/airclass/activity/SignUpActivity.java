/*
 * Collects a member registration form, checks it locally and posts it to the sign-up URL. Tapping
 * the province or city field opens Province_City_Activity, and tapping the department field opens
 * DepartmentActivity, each with extras naming the field. Submit runs check, then a network check,
 * then signUp. Only a "200" status stores the phone and password in "userInfo", opens
 * SignUp_SuccessedActivity and finishes this screen.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.MyApplication;
import com.sollaza.ariclass.pattern.SysApplication;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员注册
 */
public class SignUpActivity extends Activity {
	EditText number, pwd, confirmation_pwd, name, mailbox, hospital, position;
	/**
	 * These three fields are static and are reassigned on every init, so other code can reach the
	 * fields of the latest instance without holding a reference to it.
	 */
	static EditText province;
	static EditText city;
	static EditText department;
	SharedPreferences settings;
	SharedPreferences.Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.signup_main);
		settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		init();
	}

	private void init() {
		Typeface typeface = MyApplication.fontFace;
		TextView tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("会员注册");
		tv_heard_title.setTypeface(typeface);
		Button registration = (Button) findViewById(R.id.registration);
		registration.setVisibility(View.INVISIBLE);
		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		number = (EditText) findViewById(R.id.number);
		pwd = (EditText) findViewById(R.id.pwd);
		confirmation_pwd = (EditText) findViewById(R.id.confirmation_pwd);
		name = (EditText) findViewById(R.id.name);
		mailbox = (EditText) findViewById(R.id.mailbox);
		hospital = (EditText) findViewById(R.id.hospital);
		position = (EditText) findViewById(R.id.position);
		// The "user" extra tells the picker which field it is filling, "province" or "city"; the
		// "class" extra is "signup" for both.
		province = provinceCity(R.id.province, "province");
		city = provinceCity(R.id.city, "city");
		department = (EditText) findViewById(R.id.department);
		department.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignUpActivity.this, DepartmentActivity.class);
				intent.putExtra("department", "department");
				startActivity(intent);
			}
		});
		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-null message stops the submit: it is shown as a toast and nothing is sent.
				String message = check();
				if (message != null) {
					Prompt.Toast(SignUpActivity.this, message);
					return;
				}
				ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// getActiveNetworkInfo returns null when no network is active; in that case
				// NetworkActivity opens instead of sending.
				if (manager.getActiveNetworkInfo() != null) {
					signUp();
				} else {
					startActivity(new Intent(SignUpActivity.this, NetworkActivity.class));
				}
			}
		});
	}

	/** 点击时打开省份或城市选择 */
	private EditText provinceCity(int id, final String user) {
		EditText field = (EditText) findViewById(id);
		field.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignUpActivity.this, Province_City_Activity.class);
				intent.putExtra("class", "signup");
				intent.putExtra("user", user);
				startActivity(intent);
			}
		});
		return field;
	}

	/** 表单检查，返回提示语；通过时返回 null */
	private String check() {
		// The rules run in a fixed order and the first failure wins. For example, a 5-character
		// password typed the same twice passes the empty checks and stops at the length rule. The
		// mailbox format is checked only after every other field is non-empty.
		if (text(number).equals("")) {
			return "登录账号不能为空！";
		} else if (!Pattern.matches("^(((13[0-9])|(15([0-3]|[5-9]))|(18[025-9]))\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$", text(number))) {
			// Reached when the number is neither an 11-digit mobile starting 13x, 150–153,
			// 155–159, 180, 182 or 185–189, nor a landline shaped 0XX-XXXXXXXX or 0XXX-XXXXXXX.
			// For example, "13812345678" and "0755-1234567" both pass.
			return "手机号码格式错误！";
		} else if (text(pwd).equals("") || text(confirmation_pwd).equals("")) {
			return "登录密码不能为空！";
		} else if (text(pwd).length() < 6) {
			return "密码位数不能小于6位！";
		} else if (!text(pwd).equals(text(confirmation_pwd))) {
			return "两次密码输入的密码不一致！";
		} else if (text(name).equals("")) {
			return "姓名不能为空!";
		} else if (text(mailbox).equals("")) {
			return "邮箱地址不能为空!";
		} else if (text(province).equals("")) {
			return "省份名称不能为空!";
		} else if (text(city).equals("")) {
			return "城市名称不能为空!";
		} else if (text(hospital).equals("")) {
			return "医院名称不能为空!";
		} else if (text(department).equals("")) {
			return "科室名称不能为空!";
		} else if (text(position).equals("")) {
			return "职务名称不能为空!";
		} else if (!Pattern.matches("^([a-zA-Z0-9_+\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$", text(mailbox))) {
			return "邮箱格式不正确!";
		}
		// null is the pass signal that the submit listener tests for.
		return null;
	}

	private String text(EditText editText) {
		// Returns the raw text with no trimming, so a field holding only spaces counts as filled.
		return editText.getText().toString();
	}

	private void signUp() {
		Prompt.jiazai(SignUpActivity.this, "注册中...");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30 * 1000);
		RequestParams params = new RequestParams();
		// Keys are the server's field names: the phone goes as "tel", and the department and
		// position go as the plural "departments" and "positions".
		params.put("tel", text(number));
		params.put("password", text(pwd));
		params.put("name", text(name));
		params.put("email", text(mailbox));
		params.put("province", text(province));
		params.put("city", text(city));
		params.put("hospital", text(hospital));
		params.put("departments", text(department));
		params.put("positions", text(position));
		client.post(httpUrl.SignUp_URL, params, new AirclassJsonHttpResponseHandler() {
			@Override
			public void onSuccess(String jsonData) {
				try {
					JSONObject arr = new JSONObject(jsonData);
					// Any status other than "200" is shown as the number being already registered.
					// A body that fails to parse only prints the stack trace.
					if (arr.getString("status").equals("200")) {
						edit = settings.edit();
						// The phone and password are written to "userInfo" only after the server
						// accepts them.
						edit.putString("tel", text(number));
						edit.putString("password", text(pwd));
						edit.commit();
						startActivity(new Intent(SignUpActivity.this, SignUp_SuccessedActivity.class));
						// finish removes the form from the back stack, so pressing back on the
						// success screen does not return here.
						finish();
					} else {
						Prompt.Toast(SignUpActivity.this, "该手机号码已注册！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailures() {
				Prompt.Toast(SignUpActivity.this, "数据请求超时,请检查您的当前网络！");
			}
		});
	}
}
