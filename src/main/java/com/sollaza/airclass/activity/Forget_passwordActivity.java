/*
 * Sends a password-recovery request for the login account the user types. The submit handler first
 * requires a non-empty account that passes checkMobileNumber. If ConnectivityManager reports an
 * active network, it GETs httpUrl.Forget_password_url with the account appended; otherwise it
 * opens NetworkActivity. The response's "status" picks the toast: "200" means the password was
 * sent, and any other value means the account was not found.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Forget_passwordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.forget_password);
		init();
	}

	public void init() {
		Typeface fontFace = MyApplication.fontFace;
		TextView title = (TextView) findViewById(R.id.tv_heard_title);
		title.setText("忘记密码");
		title.setTypeface(fontFace);
		Button button = (Button) findViewById(R.id.registration);
		button.setVisibility(View.INVISIBLE);
		ImageButton mBtnDrawerR = (ImageButton) findViewById(R.id.drawer);
		mBtnDrawerR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Forget_passwordActivity.this.finish();
			}
		});

		TextView text = (TextView) findViewById(R.id.text);
		text.setText(Html.fromHtml("*我们会以<font color=#840073>邮件</font>的方式将您的密码发送给您"));
		text.setTypeface(fontFace);
		TextView text1= (TextView) findViewById(R.id.text1);
		text1.setText("*请注意查收您的注册邮箱,获取登录密码");
		text1.setTypeface(fontFace);

		// Declared final so the click listener can read it when the button is pressed.
		final EditText tel = (EditText) findViewById(R.id.tel);
		final Button succedssed = (Button) findViewById(R.id.succedssed);
		succedssed.setOnClickListener(new View.OnClickListener() {// 提取密码

			@Override
			public void onClick(View v) {
				// An empty string stops here with a toast, before any format check or network
				// call.
				if (tel.getText().toString().equals("") || tel.getText() == null) {
					Prompt.Toast(Forget_passwordActivity.this, "登录账号不能为空!");
				} else if (!checkMobileNumber(tel.getText().toString())) {
					Prompt.Toast(Forget_passwordActivity.this, "登录账号格式错误！");
				} else {
					ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					// A null active-network result means no connection, which leads to
					// NetworkActivity instead of a request.
					if (cwjManager.getActiveNetworkInfo() != null) {
						// 请求getForget_password
						Prompt.jiazai(Forget_passwordActivity.this, "加载中...");
						AsyncHttpClient client = new AsyncHttpClient();
						client.setTimeout(10 * 1000);
						// Left empty because the account is sent as part of the URL, not as a
						// query parameter.
						RequestParams params = new RequestParams();
						client.get(httpUrl.Forget_password_url + tel.getText().toString(),params, new AirclassJsonHttpResponseHandler() {

							@Override
							public void onSuccess(String json) {
								try {
									JSONObject jsonObject = new JSONObject(json);
									if (jsonObject.getString("status").equals("200")) {
										Prompt.Toast(Forget_passwordActivity.this, "已经将密码发送至您注册时的邮箱账号,请注意查收!");
									} else {
										Prompt.Toast(Forget_passwordActivity.this, "该账号不存在,请重新输入!");
									}
								} catch (JSONException e) {
									// A body that is not JSON, or has no "status", shows the
									// network-timeout toast.
									e.printStackTrace();
									Prompt.Toast(Forget_passwordActivity.this, "数据请求超时,请检查您的当前网络！");
								}
							}

							@Override
							public void onFailures() {
								Prompt.Toast(Forget_passwordActivity.this, "数据请求超时,请检查您的当前网络！");
							}
						});
					} else {
						Intent intent = new Intent(Forget_passwordActivity.this, NetworkActivity.class);
						Forget_passwordActivity.this.startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Returns true only if the whole string matches one of three forms. The first is 11 digits
	 * starting 13x, 15x (but not 154) or 18 followed by 0, 2 or 5–9. The second is 0 plus two
	 * digits, a dash and eight digits. The third is 0 plus three digits, a dash and seven digits.
	 * For example, "13912345678" matches, while "14912345678" does not.
	 */
	public boolean checkMobileNumber(String mobileNumber) {
		boolean flag = false;
		try {
			String regex = "^(((13[0-9])|(15([0-3]|[5-9]))|(18[025-9]))\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(mobileNumber);
			flag = m.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
}
