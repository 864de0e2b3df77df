/*
 * Member login screen: it checks the typed phone number and password, saves them to the "userInfo"
 * preferences and posts them to the login URL, closing itself when the server accepts them. init
 * wires the back, sign-up, sign-in and forgot-password controls. The sign-in handler checks, in
 * order, for an empty account, an empty password, the phone format and then the network, and only
 * after that sends the request. LaunchActivity reads the same preferences for its automatic login,
 * so what this screen stores decides whether the next launch signs in again.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.sollaza.ariclass.pattern.SysApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends Activity {
	EditText name, pwd;
	SharedPreferences settings;
	SharedPreferences.Editor edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.login_main);
		// The same file that LaunchActivity reads at startup.
		settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		 System.out.println("kank"+PushDemoReceiver.cid);
		init();
	}

	private void init() {
		TextView tv_heard_title=(TextView)findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("会员登录");

		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The back button closes this screen without signing in.
				finish();
			}
		});
		name = (EditText) findViewById(R.id.name);
		pwd = (EditText) findViewById(R.id.pwd);
		Button registration = (Button) findViewById(R.id.registration);
		registration.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("注册了么？？？");
					Intent intent = new Intent(LoginActivity.this,
							SignUpActivity.class);
					startActivity(intent);

			}
		});
		Button sign_in = (Button) findViewById(R.id.sign_in);
		sign_in.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The order of the checks below decides which message is shown: blank account
				// first, then blank password, then phone format.
				String name_string = name.getText().toString();
				String pwd_string = pwd.getText().toString();
				if (!name_string.equals("") && name_string != null) {
					if (!pwd_string.equals("") && pwd_string != null) {
						// 后台登录验证
						boolean isMobile=checkMobileNumber(name_string);
						if(isMobile){
						ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo networkInfo = connectivityManager
								.getActiveNetworkInfo();
						if (networkInfo != null) {// 已经联网
							// Credentials are written before the request is sent. They stay saved
							// even if the server rejects them or the call fails, so LaunchActivity
							// will try them again on the next launch.
							edit = settings.edit();
							edit.putString("tel", name_string);
							edit.putString("password", pwd_string);
							// Stores ANDROID_ID as clientId, while the request below sends
							// PushDemoReceiver.cid instead.
							edit.putString("clientId",Secure.getString(getContentResolver(),Secure.ANDROID_ID));
							edit.commit();
							Prompt.jiazai(LoginActivity.this, "登录中...");
							AsyncHttpClient client = new AsyncHttpClient();
							client.setTimeout(30*1000);
							RequestParams params = new RequestParams();
							params.put("tel", name_string);
							params.put("password", pwd_string);
							params.put("clientId",PushDemoReceiver.cid);
							params.put("client_device", "Android");
							client.post(httpUrl.Login_URL, params,new AirclassJsonHttpResponseHandler() {
								@Override
								public void onSuccess(String jsonData) {
									ObjectMapper mapper = new ObjectMapper();
									try {
										JSONObject arr = new JSONObject(jsonData);
										// On status "200" the user is parsed and its id and status
										// are saved. finish() then returns to the screen that
										// opened login.
										if (arr.getString("status").equals("200")) {
											LoginBean bean = mapper.readValue(arr.getString("user"),new TypeReference<LoginBean>() {});
											AriclassDataPersistence.loginUserInfo = bean;
											System.out.println("bean====="+ AriclassDataPersistence.loginUserInfo.getId());
											edit = settings.edit();
											edit.putString("id", bean.getId());
											edit.putString("zhuxiaoorzhuce",bean.getStatus());
											edit.commit();
											finish();
										} else {
											// Any other status clears id and reports a wrong
											// account or password, but leaves tel and password
											// saved.
											edit = settings.edit();
											edit.putString("id", "");
											edit.commit();
											Prompt.Toast(LoginActivity.this,"账号或密码错误！");
										}

									} catch (Exception e) {
										// A parse error shows the same network message as
										// onFailures.
										e.printStackTrace();
										Prompt.Toast(LoginActivity.this,"数据请求超时,请检查您的当前网络!");
									}
								}

								@Override
								public void onFailures() {
									Prompt.Toast(LoginActivity.this,"数据请求超时,请检查您的当前网络!");
								}
							});
						} else {
							// Without an active network, NetworkActivity opens, and nothing has
							// been saved or sent at this point.
							Intent intent = new Intent(LoginActivity.this,
									NetworkActivity.class);
							startActivity(intent);
						}
					} else {
						// Reached when checkMobileNumber returns false, with both fields filled.
						Prompt.Toast(LoginActivity.this,"手机号码格式错误！");
					}

					} else {
						Prompt.Toast(LoginActivity.this,"登录密码不能为空！");
					}
				} else {
					Prompt.Toast(LoginActivity.this,"登录账号不能为空！");
				}

			}
		});
		TextView password = (TextView) findViewById(R.id.password);
		password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
                        Forget_passwordActivity.class);
				startActivity(intent);

			}
		});
	}
	//验证手机号码格式化
	public boolean checkMobileNumber(String mobileNumber){
		boolean flag = false;
		try{
            // Accepts 11-digit mobiles beginning 130–139, 150–153, 155–159, 180, 182 or 185–189.
            // It also accepts landlines written as "0", 2 digits, a hyphen and 8 digits, or as
            // "0", 3 digits, a hyphen and 7 digits. For example, "13812345678" matches,
            // "15412345678" fails because 154 is excluded, and "010-12345678" matches. matches()
            // requires the whole string to fit one alternative.
            Pattern regex = Pattern.compile("^(((13[0-9])|(15([0-3]|[5-9]))|(18[025-9]))\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$");
            Matcher matcher = regex.matcher(mobileNumber);
            flag = matcher.matches();
		}catch(Exception e){
            // A null input makes matcher() throw NullPointerException, which is caught here and
            // reported as false.
            flag = false;
		}
       return flag;
	}
}
